/*
 * Binds alarm messages from a database cursor to list rows. Each row gets one of three layouts: a
 * "last" layout for the row whose _id equals the id given to the constructor, a date-header layout
 * where sendDate differs from the previous row's, and a plain layout otherwise. newView picks and
 * inflates the layout and stores the row's TextViews in a ViewHolder tag. bindView then fills them
 * from the msgTitle, msg, msgLink and sendDate columns. getItemViewType repeats the newView rule,
 * and both step the cursor back one row to read the previous date and then return it to the
 * current row.
 */
package com.callalin.arena.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.arena.R;

public class AlarmItemsListAdapter extends CursorAdapter  {
	
	/**
	 * Holds the sendDate of the row before the one newView is making, or "" for the first row.
	 */
	String msgDate = "";
	Boolean isList = false;    
	/**
	 * The _id of the row that gets the "last" layout, matched against each row's _id in newView
	 * and getItemViewType.
	 */
	int cursorLastID;
    Typeface nanumBarunGothicFace;
    Typeface nanumBarunGothicBoldFace;
    
	public AlarmItemsListAdapter(Context context, Cursor c, Typeface nanumBarunGothicFace, Typeface nanumBarunGothicBoldFace, int cursorLastID) {
		// Flags 0 sets neither auto-requery nor content-observer registration, so the cursor is
		// not refreshed by the adapter itself.
		super(context, c,0);
		this.nanumBarunGothicFace = nanumBarunGothicFace;
		this.nanumBarunGothicBoldFace = nanumBarunGothicBoldFace;
		this.cursorLastID = cursorLastID;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder is the tag newView set, so bindView relies on every view it gets having been
		// made by newView.
		ViewHolder holder = (ViewHolder)view.getTag();
		String strTitle = cursor.getString(cursor.getColumnIndex("msgTitle"));
		String strMsgLink = cursor.getString(cursor.getColumnIndex("msgLink"));
		String strMsgDate = cursor.getString(cursor.getColumnIndex("sendDate"));
		holder.title.setText(strTitle);
		holder.msg.setText(cursor.getString(cursor.getColumnIndex("msg")));
        if(strMsgLink.equalsIgnoreCase("")){
        	holder.urlTitle.setVisibility(View.GONE);
        	holder.url.setVisibility(View.GONE);
        }else{
        	holder.urlTitle.setVisibility(View.VISIBLE);
        	holder.url.setVisibility(View.VISIBLE);
        	// For example, a title "Event" shows as "+ Event 바로가기 +".
        	holder.urlTitle.setText("+ " + strTitle + " 바로가기 +");
        	holder.url.setText(cursor.getString(cursor.getColumnIndex("msgLink")));
        	holder.urlTitle.setTypeface(nanumBarunGothicBoldFace);
		    holder.url.setTypeface(nanumBarunGothicFace);
        }   
        holder.title.setTypeface(nanumBarunGothicBoldFace);
	    holder.msg.setTypeface(nanumBarunGothicFace);
		// The same sendDate text goes to both the time label and, when present, the date label.
		holder.alarmTime.setText(strMsgDate);
		// Only the date layouts have alarm_date.
		if(holder.alarmDate != null){
			holder.alarmDate.setText(strMsgDate);
		}
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the plain layout, 1 the date-header layout and 2 the last layout, as returned
		// by getItemViewType.
		return 3;
	}

	/**
	 * The same rule as newView, by the row's place in the cursor, so a recycled view only goes to a
	 * row of its own layout.
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = (Cursor) getItem(position);
		String strMsgDate = cursor.getString(cursor.getColumnIndex("sendDate"));
		int cLastID = cursor.getInt(cursor.getColumnIndex("_id"));
		// On the first row moveToPrevious returns false, so preDate is "" and that row can only be
		// type 0 or 2.
		String preDate = cursor.moveToPrevious() ? cursor.getString(cursor.getColumnIndex("sendDate")) : "";
		// getItem leaves the cursor on this position, and callers read from it afterwards, so it
		// must be put back after the step backwards.
		cursor.moveToPosition(position);
		if(cLastID == cursorLastID) {
			return 2;
		}
		// For example, with dates A, A, B, row 0 has preDate "" and gets 0, row 1 matches A and
		// gets 0, and row 2 differs from a non-empty A and gets 1.
		return !strMsgDate.equalsIgnoreCase(preDate) && !preDate.equalsIgnoreCase("") ? 1 : 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = null;
		String strMsgDate = cursor.getString(cursor.getColumnIndex("sendDate"));
		int cLastID = cursor.getInt(cursor.getColumnIndex("_id"));
		// At position 0 moveToPrevious fails and leaves the cursor before the first row. In that
		// case moveToNext lands on row 0, and in every other case it undoes the step back.
		msgDate = cursor.moveToPrevious() ? cursor.getString(cursor.getColumnIndex("sendDate")) : "";
		cursor.moveToNext();
		// The last row and rows where the date changes get a layout with a date header
		if(cLastID == cursorLastID ) {
			v = inflater.inflate(R.layout.alarm_list_item_date_last, viewGroup, false);
			
		}else if(!strMsgDate.equalsIgnoreCase(msgDate)) {
			// The first row, whose msgDate is empty, gets the plain layout.
			if(!msgDate.equalsIgnoreCase("")){
				v = inflater.inflate(R.layout.alarm_list_item_date_down, viewGroup, false);				
			}else{
				v = inflater.inflate(R.layout.alarm_list_item, viewGroup, false);
			}
		} else {
			v = inflater.inflate(R.layout.alarm_list_item, viewGroup, false);
		}
		
		// Finding the views once here lets bindView fill recycled rows without searching the
		// layout again.
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView)v.findViewById(R.id.alarm_header_title);
        holder.msg = (TextView)v.findViewById(R.id.alarm_contents);
        holder.urlTitle = (TextView)v.findViewById(R.id.alarm_url_title);
        holder.url = (TextView)v.findViewById(R.id.alarm_url);
        holder.alarmTime = (TextView)v.findViewById(R.id.alarm_time);
        holder.alarmDate = (TextView)v.findViewById(R.id.alarm_date);
        v.setTag(holder);
		return v;
	}
}
