/*
 * Plays Unity's part from start to end and prints what happens instead of asserting anything. It
 * sets the current activity, loads settings with a callback that prints every call, then runs
 * registration, a push in the background, a scheduled local notification, a cancel and an
 * unregister. Each asynchronous step waits on the semaphore through awaitCallback. Robolectric
 * runs no broadcasts or services by itself, so after each trigger the test idles the main looper
 * or builds the recorded service by hand. printNotification then shows what reached the status
 * bar.
 */
package com.solbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solbelor.gcm4unity.Gcm4Unity;
import com.solbelor.gcm4unity.GcmIntentService;
import com.solbelor.gcm4unity.UnityCallBack;
import com.solbelor.unityplugin.pushnotification.NotificationService;
import com.solbelor.unityplugin.pushnotification.PushNotification;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Does Unity's part under Robolectric: sets the current activity, hands in a callback and calls
 * the plug-ins' public methods; Android's part (broadcast, alarm, services) runs as the manifest
 * joins it. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStartExample {
	/**
	 * Starts with no permits. Each callback releases one and each awaitCallback takes one, so
	 * every wait consumes exactly one callback in arrival order.
	 */
	private final Semaphore called = new Semaphore(0);
	private final Application app = RuntimeEnvironment.getApplication();

	private void print(String line) {
		System.out.println("[unity] " + line);
		called.release();
	}

	private void awaitCallback() throws InterruptedException {
		// tryAcquire gives false after ten seconds instead of throwing, and the result is ignored,
		// so a callback that never comes only slows the run; it does not fail it.
		called.tryAcquire(10, TimeUnit.SECONDS);
	}

	private void printNotification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// getActiveNotifications lists every notification still posted, so each call prints all of
		// them, not just the newest.
		for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("[status bar] title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " ticker=" + n.tickerText);
		}
	}

	@Test
	public void run() throws Exception {
		// Set before LoadSetting: the tests show Gcm4Unity falls back to this activity's class and
		// ignores setEnablePush when no activity is set.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Gcm4Unity.LoadSetting("1234", Activity.class.getName(), true, new UnityCallBack() {
			public void OnRegisterPushSucceeded(String regId) { print("OnRegisterPushSucceeded " + regId); }
			public void OnRegisterPushFailed(String error) { print("OnRegisterPushFailed " + error); }
			public void OnUnregisterPushSucceeded(String regId) { print("OnUnregisterPushSucceeded " + regId); }
			public void OnUnregisterPushFailed(String error) { print("OnUnregisterPushFailed " + error); }
			public void OnPushNotificationsReceived(String json) { print("OnPushNotificationsReceived " + json); }
		});
		// Robolectric has no Play services, so this prints false, as Gcm4UnityTest asserts, yet
		// registration below still runs against the client stub.
		System.out.println("[unity] checkPlayServices " + Gcm4Unity.checkPlayServices(UnityPlayer.currentActivity));
		Gcm4Unity.registerGCM();
		awaitCallback();

		// The game goes to the background and a push arrives the way Play services delivers it.
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		// A cached importance makes the app count as not in the foreground, which the tests show
		// is needed for a status-bar notification.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// The package-name category targets this app's receiver. The title, message and ticker
		// extras become the notification's fields.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("title", "New level").putExtra("message", "Level 7 is open").putExtra("ticker", "Level 7"));
		// Runs the queued broadcast, so the receiver records a start of GcmIntentService.
		shadowOf(Looper.getMainLooper()).idle();
		// handleIntent runs onHandleIntent synchronously on the intent that was started, and it
		// ends in OnPushNotificationsReceived.
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		awaitCallback();
		printNotification();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// With a 60000 ms delay, only an alarm is scheduled here; nothing is posted until the
		// alarm fires.
		PushNotification.showNotification("Energy full", "Energy", "Your energy is full", "ic_launcher", 60000, Activity.class);
		// Firing sends the alarm's PendingIntent, which records a start of NotificationService;
		// startCommand then runs it and posts the notification.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		printNotification();
		PushNotification.showNotification("Reward", "Reward", "Come back for a reward", "ic_launcher", 3600000, Activity.class);
		// Cancels the alarm that was just scheduled for an hour ahead; PushNotificationTest
		// expects the count printed next to be 0.
		PushNotification.cancelNotification();
		System.out.println("[unity] cancelNotification, alarms pending: " + alarms.getScheduledAlarms().size());

		// unregisterGCM is an instance method, unlike the static registerGCM, so it needs an
		// instance.
		new Gcm4Unity().unregisterGCM();
		awaitCallback();
	}
}
