/*
 * Shows one term's title and body, both read from the launching intent's TERM_TITLE and
 * TERM_CONTENT extras, and finishes when Close is tapped.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kr.co.callalin.util.NXLog;

public class NPTermViewActivity extends Activity {
	/**
	 * Extra keys; NPTermsActivity fills both from a term's title and contents when that term's
	 * view button is tapped.
	 */
	public static final String TERM_TITLE = "termTitle";
	public static final String TERM_CONTENT = "termContent";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npterms_view);

		Intent intent = getIntent();
		String termTitle = intent.getStringExtra(TERM_TITLE);
		String termContent = intent.getStringExtra(TERM_CONTENT);
		NXLog.debug(termTitle);
		NXLog.debug(termContent);

		TextView tvTermTitle = (TextView) findViewById(R.id.nptermview_title);
		TextView tvTermContent = (TextView) findViewById(R.id.nptermview_content);

		tvTermTitle.setText(termTitle);
		tvTermContent.setText(termContent);

	}

	/**
	 * Finishes without setting a result.
	 */
	public void Close(View v) {
		finish();
	}

}
