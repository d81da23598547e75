/*
 * Shows the "contents" string from the fragment arguments in a text view set in the app font.
 */
package com.callalin.arena.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.arena.MainActivity;
import com.callalin.arena.R;

public class MyPageTermsViewFragment extends Fragment {

	View view;
	String strTitle = "", strContents = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.mypage_preference_terms_view, null);

		// Only the contents argument is read; getArguments must be non-null, and strTitle keeps
		// its empty default here.
		strContents = getArguments().getString("contents");
		TextView contents = (TextView) view.findViewById(R.id.terms_contents);
		contents.setText(strContents);
		contents.setTypeface(MainActivity.nanumBarunGothicFace);

		return view;

	}

}
