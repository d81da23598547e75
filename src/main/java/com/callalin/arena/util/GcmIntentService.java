/*
 * Handles push messages on the background worker thread of an IntentService, which a wakeful
 * broadcast receiver starts. Send-error and deleted messages, and intents with empty extras, are
 * dropped. A regular message is turned into a bracketed label plus text and posted as a system
 * notification. Its label, text and URL are then stored through ArenaDatabaseHelper. If
 * MainActivity.isAppStart is set, it shows a centered toast and updates MainActivity on the main
 * thread. Otherwise it wakes the CPU and launches NotificationActivity.
 */
package com.callalin.arena.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.callalin.arena.IntroActivity;
import com.callalin.arena.MainActivity;
import com.callalin.arena.NotificationActivity;
import com.callalin.arena.R;

public class GcmIntentService extends IntentService {

	/**
	 * Every notification is posted under this one id, so a new push replaces the previous
	 * notification instead of stacking beside it.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	public static final String TAG = "GCM Demo";

	NotificationCompat.Builder builder;
	/**
	 * Set to the service just before the main-thread Runnable is posted, so the toast has a
	 * Context; it stays null until the first regular message arrives.
	 */
	public Context context=null;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public GcmIntentService() {
			super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	   
	    // Classifies the intent as a send-error, deleted or regular message, which picks the
	    // branch below.
	    String messageType = gcm.getMessageType(intent);

	    if (!extras.isEmpty()) { // has effect of unparcelling Bundle
	        /*
	         * Filter messages based on message type. Since it is likely that
	         * GCM will be extended in the future with new message types, just
	         * ignore any message types you're not interested in, or that you
	         * don't recognize.
	         */
	        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
	                .equals(messageType)) {
	        }
	        else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
	                .equals(messageType)) {

	        } 
	        // If it's a regular GCM message, do some work.
	        else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
	                .equals(messageType)) {
	        	context=this;
	        	// Defaults for a plain message: the text is filled in below, the label keeps this
	        	// default and the URL stays empty.
	        	String tmp_resultStr = "";
	    		String tmp_reasonStr = "리그알림";
	    		String tmp_url = "";

	    		// 단순 메세지와 링크 GCM 2가지를 Reason구분하여 처리.
	    		String tmp_pushType = extras.getString("MessageType");// 푸쉬타입

	    		tmp_resultStr = extras.getString("Message");

	    		// 데이타 메세지인경우
	    		if ("2".equalsIgnoreCase(tmp_pushType)) {
	    			String tmp_reasonFlag = extras
	    					.getString("PushReasonFlag");
	    			tmp_url = extras.getString("Url");
	    			// String.valueOf turns a missing flag into "null", which matches no case, so
	    			// the switch does not throw and the default label is kept; for example, flag
	    			// "3" selects the third label.
	    			switch (String.valueOf(tmp_reasonFlag)) {
	    			case "1":
	    				tmp_reasonStr = "이벤트";
	    				break;
	    			case "2":
	    				tmp_reasonStr = "공지";
	    				break;
	    			case "3":
	    				tmp_reasonStr = "안내";
	    				break;
	    			case "4":
	    				tmp_reasonStr = "기타";
	    				break;
	    			}
	    		}

	    		// With label L and text "Hi" this gives "[L]Hi"; a missing Message extra
	    		// concatenates as "null".
	    		String SendMsg = "[" + tmp_reasonStr + "]" + tmp_resultStr;
	    		// Final copies are needed because the anonymous Runnable below captures them.
	    		final String msg=tmp_resultStr;
	    		final String reasonStr=tmp_reasonStr;
	    		
	    		// Notification전송
	    		sendNotification(SendMsg);
	    		// Historical time is recorded through SQLite Database.
	    		ArenaDatabaseHelper arenaHelper = new ArenaDatabaseHelper(this,"" ,null);
	    		// The database gets the separate label and raw text, not the bracketed
	    		// notification string.
	    		arenaHelper.insertGcm(reasonStr,msg,tmp_url);
	    		arenaHelper.close();
	    		
	    		if(MainActivity.isAppStart){
	    			// Toasts and MainActivity's views must be touched on the main thread, while
	    			// onHandleIntent runs on the worker thread.
	    			Handler handler = new Handler(getMainLooper());
	    			handler.post(new Runnable() {
	    				
	    				@Override
	    				public void run() {
	    					Toast notice = Toast.makeText(context, msg, Toast.LENGTH_LONG);
	    		    		notice.setGravity(Gravity.CENTER, 0, 0);
	    		    		notice.show();
	    		    		MainActivity.pushImageChange(1);
	    				}
	    			});
	    			
	    		}else{
	    			// Any exception from acquiring the wake lock is swallowed so the activity
	    			// below is still started.
	    			try{
	        			PushWakeLock.acquireCpuWakeLock(context);
	        		}catch (Exception e) {
	        		}
	        		Intent myIntent = new Intent(this, NotificationActivity.class);
	        		Bundle bundle = new Bundle();
	        		// NotificationActivity receives a title made of a fixed prefix plus the reason
	        		// label, and the raw message text.
	        		bundle.putString("title", "[플레이허브] "+reasonStr);
	        		bundle.putString("msg", msg);
	        		myIntent.putExtras(bundle);
	        		// Starting an activity from a Service context requires a new task.
	        		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		startActivity(myIntent);
	    		}
	        }
	    }
	    // Release the wake lock provided by the WakefulBroadcastReceiver.
	    GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		// Tapping the notification opens IntroActivity with the full bracketed text in its msg
		// extra.
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent( getApplicationContext(), IntroActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msg",msg);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so the tap always carries the latest message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Big-text style shows long messages in full; auto-cancel removes the notification on tap;
		// the vibration pattern waits 0 ms, then vibrates 500 ms.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("플레이허브")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg)
				.setAutoCancel(true)
				.setNumber(0)
				.setVibrate(new long[] { 0, 500 });
		
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
