/*
 * Passes each incoming push intent on to GcmIntentService and starts it through
 * startWakefulService, which holds a wake lock while the service runs.
 */
package com.solbelor.gcm4unity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives each GCM message and hands it to GcmIntentService under a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
	}
}
