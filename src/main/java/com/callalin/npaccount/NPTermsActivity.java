/*
 * Lists the service terms fetched through NPAccount, lets the user tick each one, and reports the
 * outcome to the calling activity. onCreate shows a blocking progress dialog and asks NPAccount
 * for the terms. The load listener stores them in terms and, on the UI thread, inflates one row
 * per term. Each checkbox flips isAgree on its own NPTerm object, the same object held in terms,
 * so Agree can check the whole list before sending it through npAccount.agree. The caller gets
 * RESULT_OK only after the server answers with error code 0; Close and Disagree return
 * RESULT_CANCELED.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetTermResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPTerm;
import kr.co.callalin.util.NXLog;

public class NPTermsActivity extends Activity {

	private NPAccount npAccount;
	private NPAccount.NPListener getTermsListener;
	/**
	 * Set by the load callback and read by Agree; the NPTerm objects in it are the ones the row
	 * checkboxes change.
	 */
	List<NPTerm> terms;
	private LinearLayout termsLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shown before the layout is set and not cancelable, so the screen stays blocked until the
		// terms callback dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));
		progressDialog.show();

		setContentView(R.layout.npterms);

		// linearlayout에 추가하기.
		makeGetTermsListener();
		npAccount = NPAccount.getInstance(this);

		this.termsLayout = (LinearLayout) findViewById(R.id.npterms_terms);

		// getCallingActivity is non-null only when this screen was started for a result, so
		// callers are expected to use startActivityForResult.
		String parentClassName = getCallingActivity().getClassName();
		//투명화
		if (parentClassName.contains("NPLoginActivity") || parentClassName.contains("NPLoginSelectActivity") || parentClassName.contains("NPTermsActivity")) {

			// Substring match: any caller whose class name contains one of the three names, this
			// class included, gets a transparent background.
			LinearLayout tempLayout = (LinearLayout) findViewById(R.id.terms_layout);

			tempLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		// Runs last, after getTermsListener and termsLayout are set, since the callback uses both.
		npAccount.loadTerms(getTermsListener);
	}

	private void makeGetTermsListener() {
		getTermsListener = new NPAccount.NPListener() {

			@Override
			public void onResult(final NPResult result) {
				// The cast ties this listener to loadTerms, which is expected to deliver an
				// NPGetTermResult.
				NPGetTermResult getTermResult = (NPGetTermResult) result;
				NXLog.debug(getTermResult.toString());

				terms = getTermResult.result.terms;

				// Dismissing the dialog and adding views go through runOnUiThread because the
				// callback may arrive off the main thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						LayoutInflater layoutInflater = getLayoutInflater();
						for (final NPTerm npTerm : terms) {
							// Inflated with no parent, so each row is attached to termsLayout
							// explicitly at the end of the loop.
							View v = layoutInflater.inflate(
									R.layout.npterms_item, null, false);
							final ImageView checkBox = (ImageView) v
									.findViewById(R.id.npterms_item_checkbox);
							TextView textView = (TextView) v
									.findViewById(R.id.npterms_item_title);
							Button showTerm = (Button) v.findViewById(R.id.npterms_item_view);
							textView.setText(npTerm.title);

							// The tag carries the term so the click listener recovers it from the
							// clicked view.
							checkBox.setTag(npTerm);

							checkBox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									
									final ImageView tmpCheckBox = (ImageView)v; 
									final NPTerm npTerm = (NPTerm) tmpCheckBox.getTag();
									// Toggle: 0 becomes 1 with check_t, and any other value
									// becomes 0 with check_n; for example 1, tap, 0.
									if (npTerm.isAgree == 0) {
										tmpCheckBox
												.setImageResource(R.drawable.check_t);
										npTerm.isAgree = 1;
									} else {
										tmpCheckBox
												.setImageResource(R.drawable.check_n);
										npTerm.isAgree = 0;
									}
									
								}
							});

							showTerm.setTag(npTerm);

							showTerm.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the term in NPTermViewActivity through title and
									// contents extras; no result is expected back.
									final NPTerm term = (NPTerm) v.getTag();

									Intent intent = new Intent(NPTermsActivity.this, NPTermViewActivity.class);
									intent.putExtra(NPTermViewActivity.TERM_TITLE, term.title);
									intent.putExtra(NPTermViewActivity.TERM_CONTENT, term.contents);
									startActivity(intent);
								}
							});

							termsLayout.addView(v);
							// Set inside the loop, so with an empty terms list the box keeps the
							// visibility its layout gives it.
							findViewById(R.id.nplogin_box).setVisibility(
									View.VISIBLE);
						}
					}
				});
			}

		};
	}

	public void Close(View v) {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Same as Close: both report RESULT_CANCELED.
	 */
	public void Disagree(View v) {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void Agree(View v) {
		NXLog.debug(terms.toString());
		// Every term must be ticked; with three terms and one still at 0, a toast is shown and
		// nothing is sent. An empty list passes.
		for (NPTerm term : terms) {
			if (term.isAgree != 1) {
				Toast.makeText(this, R.string.need_terms_agree,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		// Reuses the load dialog, blocking input until the agree call answers.
		progressDialog.show();

		NPAccount.NPListener agreeTermListener = new NPAccount.NPListener() {

			@Override
			public void onResult(final NPResult result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// Only error code 0 sets RESULT_OK and finishes; any other code shows
						// result.toString() and keeps the screen open for another try.
						if (result.errorCode == 0) {
							NPTermsActivity.this
									.setResult(Activity.RESULT_OK);
							finish();
						} else {
							Toast.makeText(NPTermsActivity.this,
									result.toString(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		};

		npAccount.agree(this, terms, agreeTermListener);

	}

}
