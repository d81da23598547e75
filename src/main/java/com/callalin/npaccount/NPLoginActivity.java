/*
 * Runs the account login form: it checks that ID and password are filled, shows a progress dialog
 * and calls NXLogin on the shared NPAccount. It then handles the listener's result on the UI
 * thread. Error code 2012 opens a confirmation dialog that, if accepted, passes the result to
 * goNXAuth, and every other code shows its error text. onActivityResult closes the form with
 * RESULT_OK after one returning flow and retries Login after another. Join and SearchIDPW only
 * start other activities, and Close returns RESULT_CANCELED.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

public class NPLoginActivity extends Activity{
	
	public LinearLayout nploginBox;
	private EditText etID;
	private EditText etPW;
	private ProgressDialog progressDialog;
	
	public NPAccount npAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nplogin);
		
		nploginBox = (LinearLayout) findViewById(R.id.nplogin_box);
		
		this.etID = (EditText)this.findViewById(R.id.nplogin_id);
		this.etPW = (EditText)this.findViewById(R.id.nplogin_pw);

		this.etID.setPrivateImeOptions("defaultInputmode=english;");
		
		this.npAccount = NPAccount.getInstance();
		
		this.etID.setText(npAccount.getLastNexonComID());
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));
		
		// Turning off the dim behind the progress dialog keeps the form fully visible under the
		// spinner.
		progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.flags &= (~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setAttributes(wlp);
		
		// getCallingActivity is set only when this activity was started for a result. When the
		// caller's class name contains NPLoginSelectActivity, the root layout turns transparent so
		// the selection screen shows through.
		if (getCallingActivity().getClassName().contains("NPLoginSelectActivity")) {
			LinearLayout tempLayout = (LinearLayout)findViewById(R.id.nplogin_layout);
			tempLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		nploginBox.setVisibility(LinearLayout.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		nploginBox.setVisibility(LinearLayout.VISIBLE);
		// The password is emptied on every resume, so it must be typed again after leaving and
		// returning.
		etPW.setText("");
	}

	public void Close(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void Join(View v) {
		Intent joinSelectIntent = new Intent(this, NXJoinSelectActivity.class);
		startActivity(joinSelectIntent);
	}
	
	public void SearchIDPW(View v) {
		final CharSequence[] items = {
				getResources().getString(R.string.nplogin_searchid_btn),
				getResources().getString(R.string.nplogin_searchpw_btn)
		};
		
		AlertDialog alert_ex = new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.nplogin_searchidpw_desc))
		.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int item) {
		    	Intent intent = new Intent(NPLoginActivity.this, NXSearchIDPWActivity.class);
				// Item 0 requests the ID search and item 1 the password search, in the order of
				// the items array.
				if (item == 0) {
					intent.putExtra("SearchType", "ID");
				} else if (item == 1) {
					intent.putExtra("SearchType", "PW");
				}
				startActivity(intent);
		    }
		})
		.setNegativeButton(getResources().getString(R.string.nplogin_searchidpw_close_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    }
		})
		.create();
  
		alert_ex.show();
	}
	
	public void Login(View v) {
		String id = etID.getText().toString();
		String pw = etPW.getText().toString();
		
		// With both fields empty only the ID message is shown, and NXLogin is called only when
		// both are non-empty.
		if ("".equals(id)) {
			Toast toast = Toast.makeText(this, R.string.nplogin_need_id, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if ("".equals(pw)) {
			Toast toast = Toast.makeText(this, R.string.nplogin_need_pw, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
		    progressDialog.show();
			npAccount.NXLogin(this, id, pw, new NPAccount.NPListener() {
	   			@Override
	   			public void onResult(final NPResult result) {
		   			if (progressDialog.isShowing()) {
		    	    	progressDialog.dismiss();
		   			}
		   			
	   		   		// All result handling is posted with runOnUiThread because it builds dialogs
	   		   		// and toasts.
	   		   		runOnUiThread(new Runnable() {
	        			@Override
	    	   			public void run() {
	                	   if (result.errorCode == 2012) { //NXAuth 버전 2로 업그레이드
	                		   AlertDialog alert = new AlertDialog.Builder(NPLoginActivity.this)
	                		   .setTitle(R.string.alert)
	                		   .setMessage(R.string.nxauth2_text)
	                		   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
	                		   })
	                		   .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Accepting reopens the progress dialog before goNXAuth. Its
									// listener only dismisses that dialog on the UI thread and
									// does not inspect the new result.
									progressDialog.show();
									npAccount.goNXAuth(NPLoginActivity.this, result, new NPAccount.NPListener() {
							    		@Override
							    		public void onResult(NPResult result) {
							    			runOnUiThread(new Runnable() {
							        			@Override
							    	   			public void run() {
							    					progressDialog.dismiss();
							    	   			}
							    	   		});
							    		}
							    	});
								}
	                		   })
	                		   .create();
	                		   
	                		   alert.show();
	                	   } else {
	    	   	            	   // Reached for every code other than 2012, success included, so
	    	   	            	   // errorText is shown in a long toast, and the form stays open.
	    	   	            	   Toast.makeText(NPLoginActivity.this, result.errorText, Toast.LENGTH_LONG).show();
	                	   }
	    	   			}
	    	   		});
	   			}

	   		});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 
		// Any returning activity first closes a spinner still open from NXLogin or goNXAuth.
		if (progressDialog.isShowing()) {
	    	progressDialog.dismiss();
		}
		
		//NXAuth2 인증이 끝나고 로그인창 자동으로 닫히게 설정
		if (requestCode == 38932) {
	    	// A canceled result leaves the form open for another try. RESULT_OK is passed up to
	    	// this form's caller before it finishes.
	    	if (resultCode == RESULT_CANCELED) {
	    		return;
	    	} else if (resultCode == RESULT_OK){
	    		setResult(resultCode);
	    		finish();
	    	}
		}
		
		//NXAuth 버전 2로 업그레이드
		if (requestCode == 38934) {
			// Login never reads its View argument, so null works here, and it resends the text
			// currently in the fields. Android calls onActivityResult before onResume, so the
			// password has not yet been cleared when this retry reads it.
			Login(null);
		}
	}
}
