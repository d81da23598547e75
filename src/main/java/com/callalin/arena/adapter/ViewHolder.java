/*
 * Holds the TextViews that AlarmItemsListAdapter.newView finds once and tags onto each row.
 */
package com.callalin.arena.adapter;

import android.widget.TextView;

class ViewHolder {
	TextView title;
	TextView msg;
	TextView urlTitle;
	TextView url;
	TextView alarmDate;
	TextView alarmTime;
}
