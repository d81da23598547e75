/*
 * Shows the title and msg extras in a dialog that cannot be cancelled. The activity finishes when
 * the dialog's single button is pressed, and it sets no layout of its own.
 */
package com.callalin.arena;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 앱이 실행중이 아닐 때 받은 푸쉬를 보여준다 (extras: title, msg)
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle(getIntent().getStringExtra("title"))
				.setMessage(getIntent().getStringExtra("msg")).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}
}
