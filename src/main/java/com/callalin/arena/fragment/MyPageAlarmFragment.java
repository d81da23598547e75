/*
 * Shows the per-game push settings fetched through ArenaAPI and sends changes back. onCreateView
 * shows the loading indicator and requests the list. onComplete fills the list from a tag 3
 * response or checks a tag 4 response, and onFragmentCall sends an update for one game.
 * Completions and errors both hide the loading indicator again. api is created in onCreateView, so
 * onFragmentCall depends on onCreateView having run first.
 */
package com.callalin.arena.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.arena.MainActivity;
import com.callalin.arena.R;
import com.callalin.arena.adapter.MypageAlarmItemsListAdapter;
import com.callalin.arena.models.PushCallListener;
import com.callalin.arena.util.ArenaAPI;
import com.callalin.arena.util.ArenaCommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageAlarmFragment extends Fragment implements ArenaAPI.ArenaAPIListener, PushCallListener {
	
	private View view;
	ListView gameList;
	ArenaAPI api;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.mypage_preference_alarm, null);

		TextView title = (TextView) view.findViewById(R.id.alarm_title);
		title.setTypeface(MainActivity.nanumBarunGothicFace);

		TextView info_text = (TextView) view.findViewById(R.id.alarm_info_text);
		info_text.setTypeface(MainActivity.nanumBarunGothicFace);

		TextView option_text = (TextView) view.findViewById(R.id.alarm_option_text);
		option_text.setTypeface(MainActivity.nanumBarunGothicFace);

		gameList = (ListView) view.findViewById(R.id.alarm_game_list);

		ArenaCommon.showLoading(getActivity());

		HashMap<String, Object> parmaMap = new HashMap<String, Object>();
		// The request carries the user number kept on MainActivity.
		parmaMap.put("n8NexonSN", MainActivity.nxSN);
		api = new ArenaAPI(MainActivity.context);
		api.AppGamePushList(this, parmaMap);
		
		return view;

	}

	@Override
	public void onComplete(String resultJsonString, int tag, Map<String, List<String>> responseHeaders) {
		// A tag 3 response is parsed as the game list: its "result" array goes straight into a new
		// adapter, and a parse failure leaves the list without an adapter.
		if (tag == 3) {
			JSONObject jsonObj;
			JSONArray jsonArray = null;
			try {
				jsonObj = new JSONObject(resultJsonString);
				jsonArray = jsonObj.getJSONArray("result");

				MypageAlarmItemsListAdapter adapter = new MypageAlarmItemsListAdapter(getActivity(), this, jsonArray, MainActivity.nanumBarunGothicFace);
				gameList.setAdapter(adapter);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (tag == 4) {
			// isPush starts false, so a response that fails to parse is handled the same as a
			// Result of false and shows the failure toast.
			Boolean isPush = false;
			try {
				JSONObject jsonObj;
				jsonObj = new JSONObject(resultJsonString);
				isPush = jsonObj.getBoolean("Result");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!isPush) {
				// The Korean message says the alarm setting failed.
				Toast toast = Toast.makeText(getActivity(), "알람설정에 실패하였습니다.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		// This line is reached whichever tag arrives, including tags neither branch handles.
		ArenaCommon.hideLoading();
	}

	@Override
	public void onError(String errorCode, String errorMsg, Exception paramException, int tag) {
		// An error only closes the loading indicator; no message is shown.
		ArenaCommon.hideLoading();
	}
	
	@Override
	public void onFragmentCall(int n4GameCode, Boolean isPush) {

		// Each toggle shows the loading indicator, which onComplete or onError hides when the API
		// reports back.
		ArenaCommon.showLoading(getActivity());
		HashMap<String, Object> parmaMap = new HashMap<String, Object>();
		parmaMap.put("n8NexonSN", MainActivity.nxSN);
		parmaMap.put("n4GameCode", n4GameCode);
		parmaMap.put("isPush", isPush);
		api.AppGamePushUpdate(this, parmaMap);

	}

}
