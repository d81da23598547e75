/*
 * Presents a choice of sign-in methods and shows only the buttons that the launching intent
 * enables through boolean extras. Each button either calls NPAccount.login with its own numeric
 * code, or opens NPLoginActivity for a result. One button first checks Google Play services. Every
 * activity result is forwarded to NPAccount.onActivityResult, whose listener finishes this screen
 * with RESULT_OK when errorCode is 0. A shared non-cancelable progress dialog covers the
 * asynchronous calls and is dismissed on errors or when a forwarded result is reported.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

public class NPLoginSelectActivity extends Activity {
	public NPAccount npAccount;
	
	public LinearLayout nploginBox;
	
	public ProgressDialog progressDialog;
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nplogin_select);
		
		// Must run after setContentView, because it looks up the buttons in the inflated layout.
		checkLayout();
		
		nploginBox = (LinearLayout) findViewById(R.id.nplogin_box);
		
		npAccount = NPAccount.getInstance(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));
		progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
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
   	}
   	
	private void checkLayout() {
		Intent args = getIntent();
		
		if (args != null) {
			// getBooleanExtra defaults to false, so a missing extra hides its button, and an
			// intent carrying none of the four extras leaves no sign-in button visible.
			if (!args.getBooleanExtra("useNexonCom", false)) {
				View tempView = findViewById(R.id.nplogin_nxcom_btn);
				tempView.setVisibility(View.GONE);
			}
			
			if (!args.getBooleanExtra("useFacebook", false)) {
				View tempView = findViewById(R.id.nplogin_fb_btn);
				tempView.setVisibility(View.GONE);
			}
			
			if (!args.getBooleanExtra("useGPlus", false)) {
				View tempView = findViewById(R.id.nplogin_gplus_btn);
				tempView.setVisibility(View.GONE);
			}
			
			if (!args.getBooleanExtra("useGuest", false)) {
				View tempView = findViewById(R.id.nplogin_guest_btn);
				tempView.setVisibility(View.GONE);
			}
		}
	}
	
   	public void Close(View v) {
   		setResult(RESULT_CANCELED);
   		finish();
   	}
   	
   	public void FBLogin(View v) {
	   progressDialog.show();
       // Every result, success or failure, dismisses the dialog and toasts errorText.
       npAccount.login(this, 101, new NPAccount.NPListener() {
   			@Override
   			public void onResult(final NPResult result) {
   				   runOnUiThread(new Runnable() {
   	        			@Override
   	    	   			public void run() {
   	       					if (progressDialog.isShowing()) {
   					    	    progressDialog.dismiss();
   	    			   		}
   		                   
	    	   	           	Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
   	    	   			}
   	    		   });
   			}
       });
	}
   	
   	public void GuestLogin(View v) {
   		progressDialog.show();
   		
   		npAccount.login(this, 9999, new NPAccount.NPListener() {
   			@Override
   			public void onResult(final NPResult result) {
   	   			// On errorCode 0 this listener does nothing, so the progress dialog stays showing
   	   			// until something else dismisses it.
   	   			if (result.errorCode != 0) {
   	   				if (progressDialog.isShowing()) {
   			    	    progressDialog.dismiss();
   	   				}
   	
   	   	           	Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
   	   			}
   			}
       });
   	}
   	
   	public void GPlusLogin(View v) {
   		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(NPLoginSelectActivity.this); 
		// A recoverable status shows the platform's error dialog under
		// PLAY_SERVICES_RESOLUTION_REQUEST, and its outcome arrives through onActivityResult. Any
		// other failure only writes a log line, and no login is attempted.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GooglePlusLogin", "This device is not supported.");
			}
		} else {
	   		// This path does not open the progress dialog itself, so the isShowing check below
	   		// only closes one already open.
	   		npAccount.login(this, 103, new NPAccount.NPListener() {
	   			@Override
	   			public void onResult(final NPResult result) {
	   	           	runOnUiThread(new Runnable() {
		    			@Override
		    			public void run() {
		    				if (result.errorCode != 0) {
		    	   				if (progressDialog.isShowing()) {
		    			    	    progressDialog.dismiss();
		    	   				}
		    	   				Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
		    	   			}
	   	           	}
	   	           });
	   			}
	       });
		}
   	}
   	
   	public void ShowNXComLogin(View v) {
   		Intent intent = new Intent(this, NPLoginActivity.class);
   		// The NPLoginActivity result returns under request code 38931 and, like every other code,
   		// is forwarded in onActivityResult below.
   		startActivityForResult(intent, 38931);
   	}
   	
   	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
   		
   		// The NPAccount instance is fetched again with this activity, and every request code is
   		// passed on unfiltered.
   		npAccount = NPAccount.getInstance(this);
   		npAccount.onActivityResult(this, requestCode, resultCode, data, new NPAccount.NPListener() {

			@Override
			public void onResult(NPResult result) {
				if (progressDialog.isShowing()) {
	    	    	progressDialog.dismiss();
	   			}
				// Only errorCode 0 finishes with RESULT_OK. On failure the screen stays open for
				// another choice.
				if(result.errorCode == 0) {
					setResult(RESULT_OK);
					finish();
				}
			}
   		});
   	}
}
