/*
 * Shows the fixed my-page menu and passes the position of the tapped row to the hosting activity.
 * onAttach stores the activity as an AdapterCallListener, and the click handler depends on it.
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

import com.callalin.arena.MainActivity;
import com.callalin.arena.R;
import com.callalin.arena.adapter.MypageItemsListAdapter;
import com.callalin.arena.models.AdapterCallListener;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.resultset.NPTerm;

public class MyPageHeaderFragment extends Fragment {
	
	private View view;
	ListView mypageList;
	AdapterCallListener MenuCall;
	List<NPTerm> terms;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.mypage_fragment, null);

		mypageList = (ListView) view.findViewById(R.id.list_mypage);
		mypageList.setOnItemClickListener(new ItemClickListener());
		
		// The row order is what the activity receives. Position 0 is the user's name, and
		// positions 1 to 4 are alarm settings, league alarm management, terms of use and version
		// information.
		ArrayList<String> mypageItems = new ArrayList<String>();
		mypageItems.add(MainActivity.nxName + "님");
		mypageItems.add("알람설정");
		mypageItems.add("리그 알람관리");
		mypageItems.add("이용약관");
		mypageItems.add("버전정보");

		MypageItemsListAdapter adapter = new MypageItemsListAdapter(getActivity().getApplicationContext(), mypageItems, MainActivity.nanumBarunGothicFace);
		mypageList.setAdapter(adapter);

        return view;

	}

	private class ItemClickListener implements AdapterView.OnItemClickListener
	{
		public ItemClickListener()
		{
		}

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// Only the position is passed; the activity decides what each index opens.
			MenuCall.onFragmentCall(position);

		}

	}

	@Override
	public void onAttach(Activity activity) {
	       super.onAttach(activity);
	       // The cast throws ClassCastException if the hosting activity does not implement
	       // AdapterCallListener.
	       MenuCall = (AdapterCallListener)activity;
	}

}
