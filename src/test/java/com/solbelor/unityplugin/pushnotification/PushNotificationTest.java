/*
 * Tests the local notification scheduler. showNotification sets an RTC_WAKEUP alarm. fire() fires
 * it, runs NotificationService from the recorded start intent, and returns notification 1. The
 * tests check the posted fields and that a later schedule replaces an earlier one. They also check
 * that cancel needs the current activity, which setUp provides for each test.
 */
package com.solbelor.unityplugin.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the one pending alarm and runs the service it starts; returns the posted notification. */
	private Notification fire() {
		// Requiring exactly one alarm also checks that a second showNotification replaces the
		// pending one rather than adding another.
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		ServiceController<NotificationService> service =
				Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The service must stop itself after posting; otherwise this fails.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void scheduledNotificationIsPostedWhenAlarmFires() {
		long before = System.currentTimeMillis();
		PushNotification.showNotification("tick", "T1", "X1", "ic_launcher", 60000, Activity.class);
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// before is read ahead of the call, so with a delay of 60000 ms the trigger must be at
		// least a minute after it.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000);
		Notification shown = fire();
		assertEquals("tick", shown.tickerText);
		assertEquals("T1", shadowOf(shown).getContentTitle());
		assertEquals("X1", shadowOf(shown).getContentText());
		assertEquals(app.getResources().getIdentifier("ic_launcher", "drawable", app.getPackageName()), shown.getSmallIcon().getResId());
		// defaults is exactly DEFAULT_SOUND, so there is no vibration or light, and auto-cancel
		// removes the notification when it is tapped.
		assertEquals(Notification.DEFAULT_SOUND, shown.defaults);
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Activity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void laterScheduleReplacesEarlierTexts() {
		PushNotification.showNotification("tick", "T1", "X1", "ic_launcher", 1000, Activity.class);
		// The second call comes before any alarm fires, so fire() sees one alarm and it carries
		// the second call's texts.
		PushNotification.showNotification("tick2", "T2", "X2", "ic_launcher", 2000, Activity.class);
		Notification shown = fire();
		assertEquals("tick2", shown.tickerText);
		assertEquals("T2", shadowOf(shown).getContentTitle());
		assertEquals("X2", shadowOf(shown).getContentText());
	}

	@Test
	public void cancelLeavesNoAlarmAndNeedsAnActivity() {
		PushNotification.showNotification("tick", "T1", "X1", "ic_launcher", 1000, Activity.class);
		Activity activity = UnityPlayer.currentActivity;
		UnityPlayer.currentActivity = null;
		// With no activity, cancel is expected to do nothing, and the alarm stays.
		PushNotification.cancelNotification();
		assertEquals(1, alarms.getScheduledAlarms().size());
		UnityPlayer.currentActivity = activity;
		PushNotification.cancelNotification();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
