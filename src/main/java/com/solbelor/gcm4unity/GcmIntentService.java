/*
 * Handles each incoming GCM delivery on the IntentService worker thread. It copies every extra of
 * the intent into a JSON object and forwards its string to Unity through
 * Gcm4Unity.sendPushNotification. When push display is enabled and the app is not in the
 * foreground, it posts a status-bar notification through GcmNotificationManager. It finishes by
 * passing the intent to GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.solbelor.gcm4unity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {


	private static final String TAG = "GcmIntentService";


	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "#####onHandleIntent");
		Bundle extras;
		JSONObject jsonObject;

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		Log.d(TAG, "#####messageType=" + messageType);
		extras = intent.getExtras();
		jsonObject = new JSONObject();
		try {
			// Values are copied as-is. If put throws, Unity is not sent anything, and the display
			// step below still reads the partly filled object.
			for (String key : extras.keySet()) {
				jsonObject.put(key, extras.get(key));
			}
			Gcm4Unity.sendPushNotification(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (Gcm4Unity.isEnablePush()) {

			try {
				// A title is required: without one, the JSONException is caught below and nothing
				// is shown. The message defaults to empty and the ticker to the title, so
				// {"title":"Hi"} gives message "" and ticker "Hi".
				String title = jsonObject.getString("title");
				String message = "";
				try {
					message = jsonObject.getString("message");
				} catch (JSONException e) {
					// do nothing
				}
				String ticker = title;
				try {
					ticker = jsonObject.getString("ticker");
				} catch (JSONException e) {
					//do nothing
				}



				String iconName = "ic_launcher";
				Class<?> target = Gcm4Unity.getTargetClazz();
				
				// Unity already got the data above, so a status-bar entry is only added while the
				// app is in the background.
				if(!isForeground()){
					GcmNotificationManager.showNotificationArea(this, title, message, iconName, ticker, target);
				}
			} catch (JSONException e) {
				Log.v(TAG, "No title specified, not showing anything in Android status bar");
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}


	
	/**
	 * True only when a running process named exactly as this package has foreground importance.
	 */
	private boolean isForeground(){
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
		for(RunningAppProcessInfo info : processInfoList){
			if(info.processName.equals(this.getPackageName())){
				if(info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					return true;
			}
		}
		return false;
	}
}
