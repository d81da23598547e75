/*
 * Lists games, each with a push-alarm checkbox, built from a JSONArray whose objects carry
 * strGameName, n4GameCode and isPush. Three parallel lists hold name, code and checked state by
 * index. getView fills a new or recycled row and reports checkbox changes to the fragment's
 * PushCallListener with the game code and new state. The fragment must implement PushCallListener.
 */
package com.callalin.arena.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callalin.arena.R;
import com.callalin.arena.fragment.MyPageAlarmFragment;
import com.callalin.arena.models.PushCallListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MypageAlarmItemsListAdapter extends BaseAdapter {
	
	private Context context;
	private PushCallListener checkCall;
	private ArrayList<String> GameItems;
	private ArrayList<Integer> GameCodeItems;
	private ArrayList<Boolean> CheckedItems;
    private Typeface nanumBarunGothicFace;
	
	public MypageAlarmItemsListAdapter(Context context, MyPageAlarmFragment fragment, JSONArray pushGameItems, Typeface nanumBarunGothicFace){
		this.context = context;
		this.checkCall = (PushCallListener)fragment;
		this.nanumBarunGothicFace = nanumBarunGothicFace;
		GameItems = new ArrayList<String>();
		GameCodeItems = new ArrayList<Integer>();
		CheckedItems = new ArrayList<Boolean>();
		  for(int i = 0; i <  pushGameItems.length(); i++)
		    {
			  // A JSONException on one object skips the rest of that object and the loop goes on
			  // with the next one.
			  try {				  	
					GameItems.add(pushGameItems.getJSONObject(i).getString("strGameName"));
					GameCodeItems.add(pushGameItems.getJSONObject(i).getInt("n4GameCode"));
					CheckedItems.add(pushGameItems.getJSONObject(i).getBoolean("isPush"));
			  } catch (JSONException e) {
				}
		    }				
	}

	@Override
	public int getCount() {
		// The row count comes from the codes list, and getItem returns the game code, not the
		// name.
		return GameCodeItems.size();
	}

	@Override
	public Object getItem(int position) {
		return GameCodeItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when there is no recycled view to reuse.
			v = vi.inflate(R.layout.mypage_preference_alarm_items, null);
		}

		TextView gameTitle =(TextView) v.findViewById(R.id.game_title);
		gameTitle.setText(GameItems.get(position));
		gameTitle.setTypeface(nanumBarunGothicFace);
		CheckBox gameCheck = (CheckBox) v.findViewById(R.id.game_checkbox);
		// The new listener is set before setChecked. On a recycled row, any change setChecked
		// fires then reaches this position's listener, which stores the value already held, not
		// the listener of the row the view showed before.
		gameCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The state is stored before reporting, so a later redraw of this position shows
				// the new value.
				CheckedItems.set(position, isChecked);
				// Only report changes made while the checkbox is visible
				if(buttonView.isShown()){
					// The fragment gets the game code at this position, not the list position.
					checkCall.onFragmentCall(GameCodeItems.get(position), isChecked);
				}
			}

		});
		
		// CheckedItems starts from isPush and keeps each toggle, so a row shown again keeps the
		// user's choice.
		gameCheck.setChecked(CheckedItems.get(position));


		return v;
	}
}
