/*
 * Tests Gcm4Unity's settings, registration through the client stub, and the push path from
 * GcmBroadcastReceiver to GcmIntentService. The callback turns each call into one line on a
 * blocking queue, and nextCall takes the lines in order. setUp sets the current activity before
 * LoadSetting, with sender "1234" and push enabled, so every test starts from the same settings.
 * deliver and setForeground are static and package-visible so GcmColdStartTest can reuse them.
 */
package com.solbelor.gcm4unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class Gcm4UnityTest {
	/**
	 * poll gives null after ten seconds, so a callback that never comes shows up as null in the
	 * assertions.
	 */
	private final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
	private final UnityCallBack callBack = new UnityCallBack() {
		public void OnRegisterPushSucceeded(String regId) { calls.add("registered " + regId); }
		public void OnRegisterPushFailed(String error) { calls.add("register failed " + error); }
		public void OnUnregisterPushSucceeded(String regId) { calls.add("unregistered " + regId); }
		public void OnUnregisterPushFailed(String error) { calls.add("unregister failed " + error); }
		public void OnPushNotificationsReceived(String json) { calls.add(json); }
	};
	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		Gcm4Unity.LoadSetting("1234", Activity.class.getName(), true, callBack);
	}

	private String nextCall() throws InterruptedException {
		return calls.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void loadSettingKeepsSettingsAndFallsBackToActivityClass() {
		// A name that loads as a class becomes the target. "no.such.Launcher" does not load, so
		// the target is expected to fall back to the current activity's class. A null name is
		// expected to do the same, even after a valid one.
		Gcm4Unity.LoadSetting("42", "java.lang.String", false, callBack);
		assertEquals("42", Gcm4Unity.getSenderId());
		assertEquals(String.class, Gcm4Unity.getTargetClazz());
		assertFalse(Gcm4Unity.isEnablePush());
		Gcm4Unity.LoadSetting("42", "no.such.Launcher", true, callBack);
		assertEquals(activity.getClass(), Gcm4Unity.getTargetClazz());
		Gcm4Unity.setTargetClazz("java.lang.String");
		Gcm4Unity.setTargetClazz(null);
		assertEquals(activity.getClass(), Gcm4Unity.getTargetClazz());
	}

	@Test
	public void setEnablePushIsIgnoredWithoutActivity() {
		Gcm4Unity.setEnablePush(false);
		assertFalse(Gcm4Unity.isEnablePush());
		// Without an activity, setEnablePush(true) is expected to change nothing, so push stays
		// off.
		UnityPlayer.currentActivity = null;
		Gcm4Unity.setEnablePush(true);
		assertFalse(Gcm4Unity.isEnablePush());
	}

	@Test
	public void playServicesAreMissingOnThisDevice() {
		// Robolectric ships no Play services, so the check fails here.
		assertFalse(Gcm4Unity.checkPlayServices(activity));
	}

	@Test
	public void registerAndUnregisterReportToUnity() throws Exception {
		Gcm4Unity.registerGCM();
		String registered = nextCall();
		// The stub's id is package:senders:uuid, so only the prefix with "1234" can be checked.
		// The actual value serves as the failure message.
		assertTrue(registered, registered.startsWith("registered " + app.getPackageName() + ":1234:"));
		new Gcm4Unity().unregisterGCM();
		// Success is expected to report an empty id.
		assertEquals("unregistered ", nextCall());
		new Gcm4Unity().unregisterGCM();
		// The second unregister finds no id, so the stub throws NOT_REGISTERED and the message
		// reaches OnUnregisterPushFailed.
		assertEquals("unregister failed NOT_REGISTERED", nextCall());
	}

	@Test
	public void registerWithoutSenderIdFails() throws Exception {
		// A null sender makes the stub throw INVALID_SENDER.
		Gcm4Unity.LoadSetting(null, null, true, callBack);
		Gcm4Unity.registerGCM();
		assertEquals("register failed INVALID_SENDER", nextCall());
	}

	/** Delivers a push as Play services does, runs the service the receiver started and checks it let the wake lock go. */
	static void deliver(Application app, Intent push) {
		// Sets the action and category on the caller's intent itself, as Play services addresses
		// the app.
		app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		// startWakefulService took a wake lock. It is no longer held only if the service let it go
		// when it finished.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private Notification receive(Intent push) throws Exception {
		deliver(app, push);
		// Every push reaches Unity as JSON whose "message" equals the extra, whether or not a
		// notification is shown.
		assertEquals(push.getStringExtra("message"), new JSONObject(nextCall()).getString("message"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing is posted; otherwise returns notification id 1.
		return manager.getActiveNotifications().length == 0 ? null : shadowOf(manager).getNotification(1);
	}

	static void setForeground(Application app, boolean foreground) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	@Test
	public void pushReachesUnityAndStatusBar() throws Exception {
		setForeground(app, false);
		// The ticker extra becomes tickerText, and the icon is the app's ic_launcher drawable.
		Notification shown = receive(new Intent().putExtra("title", "T").putExtra("message", "M").putExtra("ticker", "K"));
		assertEquals("T", shadowOf(shown).getContentTitle());
		assertEquals("M", shadowOf(shown).getContentText());
		assertEquals("K", shown.tickerText);
		assertEquals(app.getResources().getIdentifier("ic_launcher", "drawable", app.getPackageName()), shown.getSmallIcon().getResId());
		assertEquals(Activity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void pushShowsNoNotificationInForegroundWhenOffOrWithoutTitle() throws Exception {
		setForeground(app, true);
		// These three cases block the notification: the app in the foreground, push turned off,
		// and no title. Each push still reaches Unity, which receive checks.
		assertNull(receive(new Intent().putExtra("title", "T").putExtra("message", "M1")));
		setForeground(app, false);
		Gcm4Unity.setEnablePush(false);
		assertNull(receive(new Intent().putExtra("title", "T").putExtra("message", "M2")));
		Gcm4Unity.setEnablePush(true);
		assertNull(receive(new Intent().putExtra("message", "M3")));
	}
}
