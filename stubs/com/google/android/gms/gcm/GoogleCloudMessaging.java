package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client (play-services-gcm), which is not served and whose
 * server can't be had: it issues and forgets registration ids on this device, with the members
 * the plug-in calls.
 */
public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	private final Context context;
	private String senders;
	private String registrationId;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/** Returns this app's registration id for the senders, the same one while registered. */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		for (String id : senderIds) {
			if (TextUtils.isEmpty(id)) {
				throw new IOException("INVALID_SENDER");
			}
		}
		String wanted = TextUtils.join(",", senderIds);
		if (registrationId == null || !wanted.equals(senders)) {
			senders = wanted;
			// The real client asks Google's server for the id over the network. This stub makes
			// the id on the device from the package name, the senders and a random UUID.
			registrationId = context.getPackageName() + ":" + wanted + ":" + UUID.randomUUID();
		}
		return registrationId;
	}

	public synchronized void unregister() throws IOException {
		if (registrationId == null) {
			throw new IOException("NOT_REGISTERED");
		}
		registrationId = null;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
