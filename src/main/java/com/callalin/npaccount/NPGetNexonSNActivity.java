/*
 * Shows an ID and password form that, once both fields are filled, asks the shared NPAccount
 * instance for the account's serial number and returns it to the calling activity. onCreate wires
 * the views, pre-fills the ID and prepares a non-cancelable progress dialog. Login shows that
 * dialog before the asynchronous getNexonSN call, and the listener dismisses it. Success finishes
 * with RESULT_OK and a "nexonSN" extra, and Close finishes with RESULT_CANCELED.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResult;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResultSet;
import kr.co.callalin.npaccount.resultset.NPResult;

public class NPGetNexonSNActivity extends Activity {
	
	public LinearLayout nploginBox;
	private EditText etID;
	private EditText etPW;
	private ProgressDialog progressDialog;
	
	public NPAccount npAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npgetnexonsn);
		
		nploginBox = (LinearLayout) findViewById(R.id.nplogin_box);
		
		this.etID = (EditText)this.findViewById(R.id.nplogin_id);
		this.etPW = (EditText)this.findViewById(R.id.nplogin_pw);

		// Asks the input method, through a private IME option, to start the ID field in English
		// input mode.
		this.etID.setPrivateImeOptions("defaultInputmode=english;");
		
		this.npAccount = NPAccount.getInstance();
		
		// The ID field starts with whatever getLastNexonComID returns, so a returning user often
		// only types the password.
		this.etID.setText(npAccount.getLastNexonComID());
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		// Back cannot close the spinner while a request runs; only the result listener dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));
		
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		// ANDing with the complement clears just FLAG_LAYOUT_IN_SCREEN and keeps every other
		// window flag.
		wlp.flags &= (~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setAttributes(wlp);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The form is hidden while paused; onResume shows it again and empties the password, so a
		// typed password is not shown on return.
		nploginBox.setVisibility(LinearLayout.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		nploginBox.setVisibility(LinearLayout.VISIBLE);
		etPW.setText("");
	}

	public void Close(View v) {
		setResult(RESULT_CANCELED);
		finish();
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
		    	Intent intent = new Intent(NPGetNexonSNActivity.this, NXSearchIDPWActivity.class);
				// Item 0 is the ID search and item 1 the password search, in the order of items
				// above; "SearchType" tells NXSearchIDPWActivity which one to run.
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
		
		// The checks run in order, so with both fields empty only the ID message appears, and no
		// request is sent until both are non-empty.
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
			npAccount.getNexonSN(id, pw, new NPAccount.NPListener() {
	    		@Override
	    		public void onResult(final NPResult result) {
	    			if (progressDialog.isShowing()) {
	    		    	progressDialog.dismiss();
	    			}
	    			
	    			// errorCode 0 means success, and only then is the result cast to
	    			// NPGetNexonSNResult to read nexonSN.
	    			if (result.errorCode == 0) {
	    				NPGetNexonSNResultSet getNexonSNResult = ((NPGetNexonSNResult)result).result;
	    				
	    				Intent intent = new Intent();
                        intent.putExtra("nexonSN", getNexonSNResult.nexonSN);
                        setResult(RESULT_OK, intent);
                        finish();
			        } else {
			        	// The error toast is posted with runOnUiThread so it runs on the UI thread
			        	// whichever thread delivers the callback.
			        	runOnUiThread(new Runnable() {
		        			@Override
		    	   			public void run() {
	    	   	            	   Toast.makeText(NPGetNexonSNActivity.this, result.errorText, Toast.LENGTH_SHORT).show();
		    	   			}
		    	   		});
	    			}
	    		}
	    	});
		}
	}
}
