/*
 * Lets the user enter a coupon code and submits it through the NPAccount singleton. A progress
 * dialog covers each attempt. Codes of five characters or fewer are rejected locally with an
 * alert. Longer codes go to putCoupon. On success the result goes to account.couponListener and
 * the screen closes; on failure the server's error text is shown in an alert and logged.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

public class NPCouponActivity extends Activity {
	
	private TextView textView;

	private NPAccount account;
	
	private ProgressDialog progressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		account = NPAccount.getInstance(this);


		progressDialog = new ProgressDialog(NPCouponActivity.this);
		progressDialog.setOwnerActivity(NPCouponActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));

		// The progress dialog does not dim the screen behind it, and the activity window drops
		// FLAG_LAYOUT_IN_SCREEN.
		progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		getWindow().setAttributes(wlp);


		textView = (TextView) findViewById(R.id.npcoupon_reg_number);
		// Asks keyboards that honor this private option to start in English input mode.
		textView.setPrivateImeOptions("defaultInputmode=english;");
	}
	
	/**
	 * Confirm and Cancel take a View, matching the signature a layout onClick handler needs.
	 */
	public void Confirm(View v){
		progressDialog.show();
		// Length check: "12345" is rejected and "123456" is submitted; the progress dialog shown
		// above is dismissed again at once.
		if(textView.getText()==null||textView.getText().length()<=5){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(NPCouponActivity.this).setTitle(getResources().getText(R.string.npcoupon_reg_error_desc))
							.setNegativeButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create().show();
				}
			});
			NXLog.error(getResources().getText(R.string.npcoupon_reg_error_desc).toString());
			
		}else{
			// The callback may arrive off the UI thread, so its dialogs and toasts are posted
			// through runOnUiThread.
			account.putCoupon(textView.getText().toString(), new NPAccount.NPListener() {
				public void onResult(final NPResult result) {
					
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					if(result.errorCode==0){
						// Success is only forwarded when a listener is registered; otherwise a
						// short toast appears and the screen stays open.
						if(account.couponListener!=null){
							account.couponListener.onResult(result);
							NPCouponActivity.this.finish();
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Listener is null", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else{
						runOnUiThread(new Runnable() {
							public void run() {
								new AlertDialog.Builder(NPCouponActivity.this).setTitle(result.errorText)
										.setNegativeButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												
											}
										}).create().show();
							}
						});
						NXLog.error(result.toString());
					}
				}
			});
		}
	}
	public void Cancel(View v){
		finish();
	}
	
}
