/*
 * Started service that posts one notification built from the extras PushNotification puts on its
 * intent (ticker, title, text, icon name and launch class), then stops itself. It uses the older
 * Notification constructor and setLatestEventInfo. Returning START_NOT_STICKY means the system
 * does not restart it after it is killed.
 */
package com.solbelor.unityplugin.pushnotification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.e("PushNotification", "StartNotificationService");
		
		// The launch class was stored as a Serializable extra, so it is read back through
		// getExtras().get and cast.
		showNotification(intent.getStringExtra(PushNotification.KEY_TICKER),
						intent.getStringExtra(PushNotification.KEY_TITLE), 
						intent.getStringExtra(PushNotification.KEY_TEXT),
						intent.getStringExtra(PushNotification.KEY_ICON_NAME),
						(Class<?>)intent.getExtras().get(PushNotification.KEY_CLAZZ));
		
		// Posting is finished by this point, so the service stops at once instead of staying alive
		// between alarms.
		stopSelf();
		
		return START_NOT_STICKY;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void showNotification(String ticker, String title, String text, String smallIconName, Class<?> launchActivityClazz) {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Resolves the icon name to a drawable id in this package; an unknown name gives 0.
		int id = this.getResources().getIdentifier(smallIconName, "drawable", this.getPackageName());
		Log.e("pushNotification","iconName="+smallIconName+",iconID="+id);
		Notification noti = new Notification(id, ticker,System.currentTimeMillis());

		noti.defaults = Notification.DEFAULT_SOUND;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The same drawable also serves as the large icon.
		noti.largeIcon = BitmapFactory.decodeResource(getResources(), id);
		
		Intent notificationIntent = new Intent(this, launchActivityClazz);

		// With SINGLE_TOP, a target activity already on top of its task receives the intent
		// instead of being created again.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT  
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		
		// FLAG_UPDATE_CURRENT makes a matching pending intent take this intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		noti.contentIntent = contentIntent;
		
		noti.setLatestEventInfo(this, title, text, contentIntent);
		// Both posting and clearNotification use id 1, so a new notification replaces the previous
		// one.
		int NOTIFICATION_ID = 1;
		notificationManager.notify(NOTIFICATION_ID, noti);
	}

	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}

}
