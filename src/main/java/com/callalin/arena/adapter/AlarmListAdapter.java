/*
 * Shows a list of AlarmInfo items. Each row inflates the layout resource the item returns from
 * getDateLayout, then fills in title, message, time, date labels and an optional link. The
 * fragment given to the constructor must implement both AdapterCallListener and UrlCallListener. A
 * delete click passes the item's ID to onFragmentCall and then hides the row's contents in place,
 * and a link click passes the link to onUrlCall. convertView is not reused, so every getView call
 * inflates a new view.
 */
package com.callalin.arena.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.arena.R;
import com.callalin.arena.models.AdapterCallListener;
import com.callalin.arena.models.AlarmInfo;
import com.callalin.arena.models.UrlCallListener;

import java.util.ArrayList;

public class AlarmListAdapter extends ArrayAdapter<AlarmInfo> {
 
    private LayoutInflater mInflater;
    private UrlCallListener urlCall;
    /**
     * The same list handed to the ArrayAdapter super constructor, so a position indexes both
     * alike.
     */
    private ArrayList<AlarmInfo> alarmInfo;
    private AdapterCallListener setDel;
	private Typeface nanumBarunGothicFace;
	private Typeface nanumBarunGothicBoldFace;

    public AlarmListAdapter(Context context,int resource,ArrayList<AlarmInfo> objects,
    		Fragment setDel, Typeface nanumBarunGothicFace, Typeface nanumBarunGothicBoldFace){
        super(context,resource,objects);
 
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alarmInfo =  objects;
        // One fragment object is cast to two interfaces here; if it lacks either, the constructor
        // throws ClassCastException.
        this.setDel = (AdapterCallListener)setDel;
        urlCall = (UrlCallListener)setDel;
		this.nanumBarunGothicFace = nanumBarunGothicFace;
		this.nanumBarunGothicBoldFace = nanumBarunGothicBoldFace;
    }
    
    @Override
    public View getView(final int vPosition, View convertView, ViewGroup parent){
        // The layout resource id decides both which layout is inflated and which of the date
        // labels exist in it.
        final int dateLayout = alarmInfo.get(vPosition).getDateLayout();
        final View vConvertView = mInflater.inflate(dateLayout, null);
 
        TextView title = (TextView)vConvertView.findViewById(R.id.alarm_header_title);
		TextView msg = (TextView)vConvertView.findViewById(R.id.alarm_contents);
        final TextView alarmTime = (TextView)vConvertView.findViewById(R.id.alarm_time);      
        final TextView urlTitle = (TextView)vConvertView.findViewById(R.id.alarm_url_title);
        final TextView url = (TextView)vConvertView.findViewById(R.id.alarm_url);
        
        // For example, a title "Notice" shows as "[Notice]".
        title.setText("[" + alarmInfo.get(vPosition).getMsgTitle() + "]");
        msg.setText(alarmInfo.get(vPosition).getMsg());        
        alarmTime.setText(alarmInfo.get(vPosition).getSendTime());      
        
        // Only the two "last" layouts contain alarm_date_last, which shows this item's send date.
        if(dateLayout == R.layout.alarm_list_item_date_last || dateLayout == R.layout.alarm_list_item_date_lastone ){
        	final TextView alarmDateLast = (TextView)vConvertView.findViewById(R.id.alarm_date_last);
        	alarmDateLast.setText(alarmInfo.get(vPosition).getSendDate());
		    alarmDateLast.setTypeface(nanumBarunGothicFace);
        }
        
        
        // The down and last layouts contain alarm_date, which is filled from getPreDate rather
        // than getSendDate; the last layout thus shows both dates.
        if(dateLayout == R.layout.alarm_list_item_date_down || dateLayout == R.layout.alarm_list_item_date_last){      
        	final TextView alarmDate = (TextView)vConvertView.findViewById(R.id.alarm_date);
        	alarmDate.setText(alarmInfo.get(vPosition).getPreDate());
		    alarmDate.setTypeface(nanumBarunGothicFace);
        }
        
        String msgLink = alarmInfo.get(vPosition).getmsgLink();
        // The null test runs first so the string calls never see null, and the literal text "null"
        // counts as no link as well.
        if(msgLink == null || msgLink.equalsIgnoreCase("") || msgLink.isEmpty() || msgLink.equalsIgnoreCase("null")){
        	urlTitle.setVisibility(View.GONE);
        	url.setVisibility(View.GONE);
        }else{
            urlTitle.setText("+ " + alarmInfo.get(vPosition).getMsgTitle() + " 바로가기 +");
            url.setText(alarmInfo.get(vPosition).getmsgLink());
            urlTitle.setVisibility(View.VISIBLE);
            url.setVisibility(View.VISIBLE);            
        }
        
        title.setTypeface(nanumBarunGothicBoldFace);
	    msg.setTypeface(nanumBarunGothicFace);
	    alarmTime.setTypeface(nanumBarunGothicFace);
	    urlTitle.setTypeface(nanumBarunGothicBoldFace);
        url.setTypeface(nanumBarunGothicFace);
        
        ImageButton del = (ImageButton)vConvertView.findViewById(R.id.btn_alarm_del);
        del.setOnClickListener(new View.OnClickListener(){ 
            @Override
            public void onClick(View v){
            	try{
            		// The listener is told before any hiding. Any exception in this block is
            		// caught and dropped, so a failure stops the hiding steps that follow it.
            		setDel.onFragmentCall(alarmInfo.get(vPosition).getID());
            		LinearLayout charLayout = (LinearLayout)vConvertView.findViewById(R.id.chat_item);
            		LinearLayout timeLayout = (LinearLayout)vConvertView.findViewById(R.id.alarmtime_layout);
            		// Same layout checks as binding, so findViewById is only used for labels this
            		// layout has.
            		if(dateLayout == R.layout.alarm_list_item_date_down || dateLayout == R.layout.alarm_list_item_date_last){
            			TextView alarmDate = (TextView)vConvertView.findViewById(R.id.alarm_date);
            			alarmDate.setVisibility(View.GONE);
            		}
            		// The row view stays in the list but its message and time areas are hidden.
            		charLayout.setVisibility(View.GONE);
            		timeLayout.setVisibility(View.GONE);
            		if(dateLayout == R.layout.alarm_list_item_date_last || dateLayout == R.layout.alarm_list_item_date_lastone){
            			TextView alarmDateLast = (TextView)vConvertView.findViewById(R.id.alarm_date_last);
            			alarmDateLast.setVisibility(View.GONE);
            		}
            	}catch(Exception ee){
            		
            	}
            }
        });
        url.setOnClickListener(new View.OnClickListener(){ 
            @Override
            public void onClick(View v){            	
            	// The link is read from the list when clicked, not taken from the text shown at
            	// bind time.
            	urlCall.onUrlCall(alarmInfo.get(vPosition).getmsgLink());
            }
        });
        return vConvertView;
    }
}
