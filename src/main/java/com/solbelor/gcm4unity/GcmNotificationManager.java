/*
 * Builds and posts an auto-cancelling status-bar notification. Tapping it opens targetClass, or
 * the package's launch activity when targetClass is null.
 */
package com.solbelor.gcm4unity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class GcmNotificationManager {
	
	public static void showNotificationArea(
			Context context, 
			String title, String message, 
			String smallIconName,
			String tickerName, Class<?> targetClass) {
		NotificationManager notificationManager = 
				(NotificationManager)context.getSystemService(
						Context.NOTIFICATION_SERVICE);
		Log.d("GcmIntentService", "#####notification");
		if (notificationManager != null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentTitle(title)
				.setContentText(message)
				.setTicker(tickerName)
				.setAutoCancel(true);
			
			Resources res = context.getResources();
			// The icon is looked up by name among the package's drawables, and getIdentifier
			// yields 0 when no such drawable exists.
			builder.setSmallIcon(
					res.getIdentifier(
							smallIconName, "drawable", 
							context.getPackageName()));
			
			PendingIntent contentIntent = PendingIntent.getActivity(
				context, 
				0,
				targetClass != null ? new Intent(context, targetClass)
						: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
				0);
			
			builder.setContentIntent(contentIntent);
			// Id 1 is fixed, so each call replaces the notification from the previous call instead
			// of adding another.
			notificationManager.notify(1, builder.build());
		}
	}

}
