/*
 * Collects an ID and password, logs in through the NPAccount instance held by MainActivity, and
 * reports the outcome by writing MainActivity's static login flags before finishing. Login checks
 * for empty fields, then reads the asynchronous result on the UI thread. That result leads to a
 * yes/no dialog for error 2012, success, or a cleared password with the error text.
 * onActivityResult handles two request codes: 38932 completes login through NPAccount with
 * loginListener, and 38934 retries Login with the current fields.
 */
package com.callalin.arena;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.arena.util.ArenaCommon;
import com.callalin.npaccount.NXSearchIDPWActivity;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

public class LoginActivity extends Activity {
	private Context context;
	
	private Typeface nanumBarunGothicFace;
	private EditText etID, etPW;
	public NPAccount npAccount;

	CheckBox loginAuto;
	/**
	 * Used only from onActivityResult; a success result runs nothing, while a failure shows a long
	 * toast on the UI thread.
	 */
	private NPAccount.NPListener loginListener = new NPAccount.NPListener() {

		@Override
		public void onResult(NPResult result) {
			if (result.errorCode == 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(LoginActivity.this, "로그인에 실패 하였습니다. 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
					}
				});

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		context = this;
		// Typeface and NPAccount come from MainActivity static fields, so MainActivity must set
		// them before this activity starts.
		nanumBarunGothicFace = MainActivity.nanumBarunGothicFace;

		etID = (EditText) findViewById(R.id.login_id);
		etPW = (EditText) findViewById(R.id.login_pw);
		// Asks the keyboard to open in English input mode for the ID field.
		etID.setPrivateImeOptions("defaultInputmode=english;");

		npAccount = MainActivity.npAccount;
		etID.setTypeface(nanumBarunGothicFace);
		etPW.setTypeface(nanumBarunGothicFace);

		// Prefills the last ID that NPAccount remembers.
		etID.setText(npAccount.getLastNexonComID());
		TextView tv1 = (TextView) findViewById(R.id.login_info_text1);
		TextView tv2 = (TextView) findViewById(R.id.login_info_text2);
		TextView tv3 = (TextView) findViewById(R.id.login_copyright);
		loginAuto = (CheckBox) findViewById(R.id.login_auto_checkbox);

		tv1.setTypeface(nanumBarunGothicFace);
		tv2.setTypeface(nanumBarunGothicFace);
		tv3.setTypeface(nanumBarunGothicFace);
		loginAuto.setTypeface(nanumBarunGothicFace);
		loginAuto.setChecked(MainActivity.isAutoLogin);

		//checkbox padding 설정
		if (Build.VERSION.SDK_INT < 17) {
			// setPadding takes raw pixels, so the extra 30 is not scaled by screen density.
			loginAuto.setPadding(loginAuto.getPaddingLeft() + 30, loginAuto.getPaddingTop(),
					loginAuto.getPaddingRight(), loginAuto.getPaddingBottom());
	    }

	}

	/**
	 * Opens the account signup page through ACTION_VIEW. The View argument is unused, fitting a
	 * click handler bound from the layout.
	 */
	public void Join(View v) {

		Intent joinSelectIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("https://account.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=1&needverify=0");
		joinSelectIntent.setData(uri);
		startActivity(joinSelectIntent);
	}

	public void SearchIDPW(View v) {
		CharSequence[] items = {getResources().getString(R.string.nplogin_searchid_btn),
								getResources().getString(R.string.nplogin_searchpw_btn)};

		new AlertDialog.Builder(LoginActivity.this).setTitle(getResources().getString(R.string.nplogin_searchidpw_desc))
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					Intent intent = new Intent(LoginActivity.this, NXSearchIDPWActivity.class);
					// Item 0 searches for the ID and item 1 for the password; the close button
					// only dismisses the dialog.
					if(item == 0) intent.putExtra("SearchType", "ID");
					else if(item == 1) intent.putExtra("SearchType", "PW");

					startActivity(intent);
				}
			}).setNegativeButton(getResources().getString(R.string.nplogin_searchidpw_close_btn), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();

	}

	/**
	 * v may be null because onActivityResult calls Login(null). The ID is checked before the
	 * password, so an empty ID hides a missing password.
	 */
	public void Login(View v) {
		String id = etID.getText().toString();
		String pw = etPW.getText().toString();

		if ("".equals(id)) {
			Toast toast = Toast.makeText(this, R.string.nplogin_need_id, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else if ("".equals(pw)) {
			Toast toast = Toast.makeText(this, R.string.nplogin_need_pw, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else {
			ArenaCommon.showLoading(context);
			try {
				npAccount.NXLogin(this, id, pw, new NPAccount.NPListener() {

					@Override
					public void onResult(final NPResult result) {
						// The loading view is hidden on the callback thread, before the switch to
						// the UI thread.
						ArenaCommon.hideLoading();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Code 2012 asks yes or no; yes passes the same result to goNXAuth
								// and hides loading once it reports back.
								if (result.errorCode == 2012) {
									AlertDialog alert = new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.alert)
										.setMessage(R.string.nxauth2_text)
										.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												ArenaCommon.showLoading(context);
												npAccount.goNXAuth(LoginActivity.this, result, new NPAccount.NPListener() {

													@Override
													public void onResult(NPResult result) {
														runOnUiThread(new Runnable() {

															@Override
															public void run() {
																ArenaCommon.hideLoading();
															}
														});
													}
												});
											}
										}).create();
									alert.show();
								} else if (result.errorCode == 0) {
									// This is already on the UI thread; the nested post only
									// queues the work once more.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// MainActivity reads these static flags; auto-login
											// follows the checkbox at the moment of success.
											MainActivity.isLoginPageCheck = true;
											MainActivity.isLogin = true;
											if (loginAuto.isChecked()) {
												MainActivity.isAutoLogin = true;
											} else {
												MainActivity.isAutoLogin = false;
											}
											finish();
										}
									});
								} else {
									// Any other error clears the password, moves focus to it and
									// shows the returned error text.
									etPW.setText("");
									// 패스워드를 한번에 지워버리고 키보드 컨트롤을 패스워드로 넘김
									// 에러메시지 toast로 표시
									etPW.setFocusable(true);
									etPW.requestFocus();
									Toast.makeText(LoginActivity.this, result.errorText, Toast.LENGTH_LONG)
											.show();
								}
							}
						});
					}
				});
			} catch (Exception e) {
				// Covers NXLogin throwing before any callback, so the loading view does not stay
				// up.
				ArenaCommon.hideLoading();
				Toast.makeText(this, "로그인에 실패 하였습니다. 잠시후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
			}
		}
	}

	// 로그인 처리
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArenaCommon.hideLoading();
		if (requestCode == 38932) {
			// On cancel, the activity stays open for another try.
			if (resultCode == RESULT_CANCELED) {
				// 로그인 취소
				return;
			} else if (resultCode == RESULT_OK) {
				// Sets the flags before forwarding the result to a fresh NPAccount instance, then
				// finishes without waiting for loginListener.
				setResult(resultCode);
				MainActivity.isLoginPageCheck = true;
				MainActivity.isLogin = true;
				if (loginAuto.isChecked()) {
					MainActivity.isAutoLogin = true;
				} else {
					MainActivity.isAutoLogin = false;
				}
				npAccount = NPAccount.getInstance(this);
				npAccount.onActivityResult(this, requestCode, resultCode, data, loginListener);

				finish();
			}
		}
		// Checked separately from the 38932 branch; it reruns Login with whatever the fields hold
		// now.
		if (requestCode == 38934) {
			Login(null);
		}
	}

	protected void onStop() {
		super.onStop();
		// Keeps the loading view from outliving the visible screen.
		ArenaCommon.hideLoading();
	}

}
