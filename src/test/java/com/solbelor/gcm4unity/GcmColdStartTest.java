/*
 * Checks a push that starts the app's process when Unity never ran: there is no activity and no
 * callback. It registers a launcher activity for MAIN and LAUNCHER in the shadow package manager,
 * marks the app as in the background, and delivers the push. It expects notification 1 to carry
 * the title and to open that launcher, so the target comes from the launcher query, not from
 * settings.
 */
package com.solbelor.gcm4unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A push that starts the app's process: no Unity activity and no callback. Its own instrumentation
 * setting gives it a fresh sandbox, so Gcm4Unity is first loaded here, with no activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solbelor.gcm4unity")
public class GcmColdStartTest {
	@Test
	public void pushWithoutUnityShowsNotificationOpeningLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		// The activity exists only as a package manager entry, with no class behind it. It is
		// enough because only the launcher lookup and the intent's component are checked.
		ComponentName launcher = new ComponentName(app, "com.example.game.UnityPlayerActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		Gcm4UnityTest.setForeground(app, false);

		// No callback is loaded, so no JSON is read; deliver still checks that the wake lock was
		// let go.
		Gcm4UnityTest.deliver(app, new Intent().putExtra("title", "T").putExtra("message", "M"));

		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("T", shadowOf(shown).getContentTitle());
		assertEquals(launcher, shadowOf(shown.contentIntent).getSavedIntent().getComponent());
	}
}
