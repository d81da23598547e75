/*
 * Lists the terms documents loaded through NPAccount and opens the one tapped. onCreateView starts
 * loadTerms with the listener from makeGetTermsListener, which stores the terms and fills the list
 * with their titles. A tap matches the row's title back to a term and passes that term's title and
 * contents to the activity through MenuCall, set in onAttach.
 */
package com.callalin.arena.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.arena.MainActivity;
import com.callalin.arena.R;
import com.callalin.arena.adapter.MypageItemsListAdapter;
import com.callalin.arena.models.TermsCallListener;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetTermResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPTerm;

public class MyPageTermsFragment extends Fragment {
	
	private View view;
	ListView mypageList;

	private NPAccount npAccount;

	private NPAccount.NPListener getTermsListener;
	TermsCallListener MenuCall;
	List<NPTerm> terms;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.mypage_fragment, null);

		getTermsListener = makeGetTermsListener();

		npAccount = MainActivity.npAccount;
		// The list stays empty until the terms arrive.
		npAccount.loadTerms(getTermsListener);

		mypageList = (ListView) view.findViewById(R.id.list_mypage);
		mypageList.setOnItemClickListener(new ItemClickListener());

        return view;

	}

	@Override
	public void onAttach(Activity activity) {
	       super.onAttach(activity);
	    // The cast throws ClassCastException if the hosting activity does not implement
	    // TermsCallListener.
	    MenuCall = (TermsCallListener)activity;
	}

	public NPAccount.NPListener makeGetTermsListener() {
		return new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult result) {

				// Any exception while reading the terms from the result sets terms to null, and
				// the list then stays empty.
				NPGetTermResult getTermResult = (NPGetTermResult)result;

				try {
					terms = getTermResult.result.terms;
				} catch (Exception e) {
					terms = null;
				}

				// The adapter is set on the main thread because the result may arrive on another
				// thread. A page left before the result came has no activity, and nothing to fill.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Each row shows only a term's title; the contents stay in terms for the
						// click handler.
						if ( terms != null) {

							ArrayList<String> mypageItems = new ArrayList<String>();
							for (NPTerm npTerm : terms) {
								mypageItems.add(npTerm.title);
				            }

							MypageItemsListAdapter adapter = new MypageItemsListAdapter(activity.getApplicationContext(), mypageItems, MainActivity.nanumBarunGothicFace);
							mypageList.setAdapter(adapter);

						}
					}
				});


			}
		};
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener
	{
		public ItemClickListener()
		{
		}

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// The row is identified by its displayed text, not by its position, and that text is
			// compared case-insensitively with every title.
			TextView title = (TextView) v.findViewById(R.id.mypage_header_title);
			String strTitle = (String) title.getText();

			for (NPTerm npTerm : terms) {
				if ( strTitle.equalsIgnoreCase(npTerm.title) ) {
					// Every term whose title matches triggers a call, so two terms with the same
					// title would open twice.
					MenuCall.onCall( npTerm.title, npTerm.contents);
				}
            }
		}

	}	

}
