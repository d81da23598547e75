/*
 * Shows a list of strings as My Page header rows in one layout, reusing convertView when given.
 * One position is turned into a version row.
 */
package com.callalin.arena.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.arena.R;
import com.callalin.arena.util.ArenaCommon;

import java.util.ArrayList;

public class MypageItemsListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<String> mypageItems;
    private Typeface nanumBarunGothicFace;
	
	public MypageItemsListAdapter(Context context, ArrayList<String> mypageItems, 
			Typeface nanumBarunGothicFace){
		this.context = context;
		this.mypageItems = mypageItems;
		this.nanumBarunGothicFace = nanumBarunGothicFace;
	}

	@Override
	public int getCount() {
		return mypageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mypageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when there is no recycled view to reuse.
			v = vi.inflate(R.layout.mypage_header_item, null);
		}
		TextView txtTitle = (TextView) v.findViewById(R.id.mypage_header_title);
		txtTitle.setText(mypageItems.get(position));
		txtTitle.setTypeface(nanumBarunGothicFace);
		// Position 4 hides the arrow and shows "Ver " plus the app version. Other positions show the
		// arrow and hide the version, as the layout has them.
		if(position == 4){
			ImageView arrow = (ImageView) v.findViewById(R.id.list_arrow);
			arrow.setVisibility(View.GONE);
			TextView txtVer = (TextView) v.findViewById(R.id.ver_info);
			txtVer.setText("Ver " + ArenaCommon.GetAppVersion(context));
			txtVer.setTypeface(nanumBarunGothicFace);
			txtVer.setVisibility(View.VISIBLE);
		} else {
			// A recycled view may come from position 4, with the arrow gone and the version shown,
			// so both must be set back here.
			v.findViewById(R.id.list_arrow).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ver_info).setVisibility(View.GONE);
		}
		return v;
	}
}
