/*
 * Packs the notification texts, icon name and launch class into an intent for NotificationService
 * and sets an RTC_WAKEUP alarm that starts that service after a delay. cancelNotification removes
 * that pending alarm. Both use UnityPlayer.currentActivity as their context.
 */
package com.solbelor.unityplugin.pushnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * Schedules a local notification, shown later by NotificationService.
 */
public class PushNotification {

	/**
	 * NotificationService reads the extras back under these same keys.
	 */
	public static final String KEY_CLAZZ = "launchClazz";

	public static final String KEY_TICKER = "ticker";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TEXT = "text";
	public static final String KEY_ICON_NAME = "iconName";
	
	

	/**
	 * after is milliseconds added to the wall-clock time, so after = 60000 fires about one minute
	 * later and wakes the device if it is asleep. UnityPlayer.currentActivity must be non-null
	 * here.
	 */
	public static void showNotification(String ticker, String title,
			String text, String iconName, long after, Class<?> launchClazz) {
		
		Intent myIntent = new Intent(UnityPlayer.currentActivity,NotificationService.class);
		myIntent.putExtra(KEY_TICKER, ticker);
		myIntent.putExtra(KEY_TITLE, title);
		myIntent.putExtra(KEY_TEXT, text);
		myIntent.putExtra(KEY_ICON_NAME,iconName);
		myIntent.putExtra(KEY_CLAZZ, launchClazz);
		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 matches any earlier alarm for this service, so set() replaces it and only
		// one is pending at a time; FLAG_UPDATE_CURRENT gives it this call's texts.
		PendingIntent pendIntent = PendingIntent.getService(UnityPlayer.currentActivity, 0,myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + after, pendIntent);
	}

	public static void cancelNotification() {
		if(UnityPlayer.currentActivity != null){
			Intent myIntent = new Intent(UnityPlayer.currentActivity, NotificationService.class);
			// Extras are ignored when pending intents are matched, so the same component with
			// request code 0 matches the alarm set in showNotification, whatever texts it carried.
			PendingIntent pendIntent = PendingIntent.getService(UnityPlayer.currentActivity, 0,myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendIntent);
		}
	}
}
