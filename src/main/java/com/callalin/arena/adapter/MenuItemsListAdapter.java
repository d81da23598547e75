/*
 * Builds navigation drawer rows from MenuItems, choosing one of four layouts by the item's
 * getDownVisibility string: "LOGOUT", "LOGIN", "MENU_TOP" or anything else. Only the LOGOUT row
 * wires a click, on its icon, calling onWebFragmentCall(0) on the activity, which must implement
 * LoginCallListener. Every getView call inflates a new view, ignoring convertView.
 */
package com.callalin.arena.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.arena.R;
import com.callalin.arena.models.LoginCallListener;
import com.callalin.arena.models.MenuItems;

import java.util.ArrayList;

public class MenuItemsListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<MenuItems> navDrawerItems;
	private LoginCallListener LoginCall;
	private LayoutInflater mInflater;
    private Typeface nanumBarunGothicFace;
    private Typeface nanumBarunGothicBoldFace;
	
	public MenuItemsListAdapter(Context context, ArrayList<MenuItems> navDrawerItems, 
			Typeface nanumBarunGothicFace, Typeface nanumBarunGothicBoldFace, Activity activity){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		this.nanumBarunGothicFace = nanumBarunGothicFace;
		this.nanumBarunGothicBoldFace = nanumBarunGothicBoldFace;
		// Cast at construction, so an activity without LoginCallListener fails here instead of at
		// the first click.
		this.LoginCall = (LoginCallListener)activity;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, with no id taken from the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		String menuStatus = navDrawerItems.get(position).getDownVisibility();
	    // These tests use ==, which compares references. A branch is taken only when the item
	    // holds the very same String object, such as the same compile-time literal, not an equal
	    // string built at runtime.
	    if(menuStatus == "LOGOUT"){
	    	v = mInflater.inflate(R.layout.menu_list_item_top, null);
			ImageView imgIcon = (ImageView)v.findViewById(R.id.icon);	
			imgIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginCall.onWebFragmentCall(0);
				}
			});
			TextView txtTitle = (TextView) v.findViewById(R.id.title);			
			txtTitle.setText(navDrawerItems.get(position).getTitle());
		    txtTitle.setTypeface(nanumBarunGothicBoldFace); 
	        
	    }else if(menuStatus == "LOGIN"){
	    	v = mInflater.inflate(R.layout.menu_list_item_top_login, null);
			TextView txtTitle = (TextView) v.findViewById(R.id.title);			
			txtTitle.setText(navDrawerItems.get(position).getTitle());
		    txtTitle.setTypeface(nanumBarunGothicBoldFace);
			// title2 only gets the bold face; its text is whatever the layout holds.
			TextView txtTitle2 = (TextView) v.findViewById(R.id.title2);
		    txtTitle2.setTypeface(nanumBarunGothicBoldFace);
				   
	    }else if(menuStatus == "MENU_TOP"){
	    	v = mInflater.inflate(R.layout.menu_list_item, null);
			ImageView imgIcon = (ImageView)v.findViewById(R.id.icon);
			// getIcon is used as a drawable resource id.
			imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
			TextView txtTitle = (TextView) v.findViewById(R.id.title);			
			txtTitle.setText(navDrawerItems.get(position).getTitle());
			txtTitle.setTypeface(nanumBarunGothicFace);
			
	    }else{
	    	// Any other value, null included, gets the lower menu layout with the regular face.
	    	v = mInflater.inflate(R.layout.menu_list_item_down, null);
			TextView txtTitle = (TextView) v.findViewById(R.id.title);			
			txtTitle.setText(navDrawerItems.get(position).getTitle());
			txtTitle.setTypeface(nanumBarunGothicFace);
		    
	    }
		return v;
	}
}
