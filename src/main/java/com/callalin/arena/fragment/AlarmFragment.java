/*
 * Shows the stored notification messages from the chatData table as a list that grows upward in
 * pages of ten. onCreateView updates the status of pending rows, counts all rows and finds the
 * lowest _id. ListDataChanged then builds or refreshes the adapter, while GetList reads the next
 * page and prepends it to the shared arrayList. Reaching the top of the list loads another page
 * through the scroll listener until pageCount reaches totalCount. The adapter reports deletions
 * and link taps back through onFragmentCall and onUrlCall.
 */
package com.callalin.arena.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.callalin.arena.MainActivity;
import com.callalin.arena.R;
import com.callalin.arena.adapter.AlarmListAdapter;
import com.callalin.arena.models.AdapterCallListener;
import com.callalin.arena.models.AlarmInfo;
import com.callalin.arena.models.UrlCallListener;

import java.util.ArrayList;

public class AlarmFragment extends Fragment implements AdapterCallListener, UrlCallListener {

	private View view;
	ListView alarmList;
	ArrayList<AlarmInfo> arrayList;
	private AlarmListAdapter adapter;
	/**
	 * currentfirstvisibleItem holds the first visible position recorded at the last scroll-state
	 * change; ListDataChanged scrolls relative to it after a page is prepended.
	 */
	int currentfirstvisibleItem, mLastFirst;
	public SQLiteDatabase db;

	/**
	 * pageNo counts the pages already read and pageCount is pageNo * 10, the number of rows
	 * requested so far; chatLastID gets the lowest _id and chatFirstID the highest.
	 */
	int pageCount = 10,pageNo = 0, totalCount = 0, offsetCount = 0, chatLastID = 0, chatFirstID = 0;
	/**
	 * Holds the send date of the row handled just before, kept across pages so that the first row
	 * of a new page is compared with the last row of the previous one; it stays empty until the
	 * first row is read.
	 */
	String preDate = "";
	public String strTitle = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.alarm_fragment, null);

		strTitle = getArguments().getString("title");

		//push 카운트 0으로 초기화
		MainActivity.pushCount = 0;
		MainActivity.pushImageChange(MainActivity.pushCount);

		db = MainActivity.dbhelper.getWritableDatabase();
		// Every row with status 0 is set to 1 each time this page opens.
		db.execSQL("UPDATE chatData SET status = 1 WHERE status = "+ 0);
		db = MainActivity.dbhelper.getReadableDatabase();
		Cursor totalCursor = db.rawQuery("SELECT * FROM chatData", null);
		// totalCount decides how the list stacks and whether more pages remain.
		totalCount = totalCursor.getCount();
		totalCursor.close();

		// Ascending order with LIMIT 1 yields the smallest _id, the oldest row, which GetList
		// gives a closing layout.
		Cursor c = db.rawQuery("SELECT * FROM chatData ORDER BY _id ASC LIMIT 1 OFFSET 0", null);
		while(c.moveToNext()) {chatLastID = c.getInt(c.getColumnIndex("_id"));}
		c.close();
		c = db.rawQuery("SELECT * FROM chatData ORDER BY _id DESC LIMIT 1 OFFSET 0", null);
		while(c.moveToNext()) {chatFirstID = c.getInt(c.getColumnIndex("_id"));}
		c.close();

		arrayList = new ArrayList<AlarmInfo>();
		alarmList = (ListView) view.findViewById(R.id.list_alarm);
		// With fewer than 5 rows, the list is laid out from the top instead of the bottom.
		if (totalCount < 5) alarmList.setStackFromBottom(false);
		ListDataChanged();

		alarmList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getId() == alarmList.getId()) {
					currentfirstvisibleItem = alarmList.getFirstVisiblePosition();
					// Example: with 25 rows, the requested count goes 10, 20, 30; once it is 30,
					// 25 > 30 fails and reaching the top loads nothing more.
					if (currentfirstvisibleItem == 0 && totalCount > pageCount) {
						ListDataChanged();
					}
					mLastFirst = currentfirstvisibleItem;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		return view;

	}

	public void ListDataChanged() {
		// The first call builds the adapter over arrayList; later calls add rows to arrayList and
		// then notify the existing adapter.
		if (adapter == null) {
			adapter = new AlarmListAdapter(
					getActivity().getApplicationContext(), 1,
					GetList(), AlarmFragment.this, MainActivity.nanumBarunGothicFace, MainActivity.nanumBarunGothicBoldFace);
			alarmList.setAdapter(adapter);

		} else {
			// Any exception from reading the page is dropped, and the adapter is still notified.
			try {
				GetList();
			} catch (Exception e) {}
			adapter.notifyDataSetChanged();
			alarmList.post(new Runnable() {
				@Override
				public void run() {
					// Older rows were prepended; scroll past the newly loaded page
					alarmList.smoothScrollToPosition(currentfirstvisibleItem+10);
				}
			});
		}
	}

	private ArrayList<AlarmInfo> GetList() {			
		int dateLayout;
		// Advancing pageNo before the query makes the offset (pageNo - 1) * 10, so it is 0 on the
		// first call, 10 on the second, and so on.
		pageNo++;
		pageCount = pageNo * 10;
		Cursor c;
		c = db.rawQuery("SELECT * FROM chatData ORDER BY _id DESC LIMIT 10 OFFSET "+ ((pageNo - 1) * 10), null);

		while(c.moveToNext()) {
			String sendDate = c.getString(c.getColumnIndex("sendDate"));
			int dateID = c.getInt(c.getColumnIndex("_id"));
			// Rows arrive newest first. Once preDate is set, a row whose date differs from the
			// newer row before it gets the date-separator layout; the very first row gets the
			// plain layout.
			if (!sendDate.equalsIgnoreCase(preDate)) {
				if (! preDate.equalsIgnoreCase("")) dateLayout = R.layout.alarm_list_item_date_down;
				else dateLayout = R.layout.alarm_list_item;
			} else {
				dateLayout = R.layout.alarm_list_item;
			}

			// The oldest row takes a closing variant: lastone if it had the plain layout, last if
			// it already carried a date separator.
			if (chatLastID == dateID) {
				if (dateLayout == R.layout.alarm_list_item) dateLayout = R.layout.alarm_list_item_date_lastone;
				else dateLayout = R.layout.alarm_list_item_date_last;
			}

			// Inserting at index 0 reverses the descending query, so the list runs oldest to
			// newest and each older page lands above the rows already shown; the preDate passed
			// here is the date of the newer neighbour.
			arrayList.add(0, new AlarmInfo(
					c.getInt(c.getColumnIndex("_id")),
					dateLayout,
					c.getString(c.getColumnIndex("sendDate")),
					c.getString(c.getColumnIndex("sendTime")),
					c.getString(c.getColumnIndex("msgTitle")),
					c.getString(c.getColumnIndex("msg")),
					c.getString(c.getColumnIndex("msgLink")),
					c.getInt(c.getColumnIndex("status")),
					preDate)
			);
			preDate = sendDate;
		}
		c.close();
		return arrayList;
	}

	@Override
	public void onFragmentCall(int id) {
		db = MainActivity.dbhelper.getWritableDatabase();
		// Only the table row is removed; arrayList and totalCount are left as they are.
		db.execSQL("delete from chatData where _id = " + id);
	}

	@Override
	public void onUrlCall(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}
}
