package com.solbelor.gcm4unity;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class Gcm4Unity {
	private static String senderId;

	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private static final String TAG = "Gcm4Unity";

	private static UnityCallBack unityCall;

	private static Class<?> targetClazz;

	private static boolean isEnablePush = true;

	static {
		// Runs on first use of the class. A push can start the process with no Unity activity; the
		// target then stays null and the notification opens the app's launch activity.
		if (UnityPlayer.currentActivity != null)
			targetClazz = UnityPlayer.currentActivity.getClass();
	}

	/**
	 * Must run before registerGCM or unregisterGCM, which call unityCall without a null check.
	 */
	public static void LoadSetting(String id, String clazzName, boolean enable, UnityCallBack call) {
		Gcm4Unity.senderId = id;
		Gcm4Unity.unityCall = call;
		Gcm4Unity.isEnablePush = enable;
		Gcm4Unity.setTargetClazz(clazzName);

	}

	/**
	 * @return the senderId
	 */
	public static String getSenderId() {
		return senderId;
	}

	/**
	 * @param id the senderId to set
	 */
	public static void setSenderId(String id) {
		senderId = id;
	}



	/**
	 * @return the targetClazz
	 */
	public static Class<?> getTargetClazz() {
		return targetClazz;
	}

	/**
	 * @param clazzName name of the class to launch; falls back to the current Unity activity's class
	 */
	public static void setTargetClazz(String clazzName) {

		Class<?> clazz;
		try {
			// A null or unknown name throws here and falls back to the current Unity activity's
			// class.
			clazz = Class.forName(clazzName);
		} catch (Exception e) {
			clazz = UnityPlayer.currentActivity.getClass();
		}

		if (clazz != null) {
			Gcm4Unity.targetClazz = clazz;
		}
	}

	public static void setEnablePush(boolean isEnable) {
		Log.i(TAG, "setEnable" + (UnityPlayer.currentActivity == null ? "null" : isEnable));
		// With no current activity the call is ignored and the previous value stays.
		if (UnityPlayer.currentActivity != null)
			isEnablePush = isEnable;
	}


	public static boolean isEnablePush() {
		return isEnablePush;

	}

	public static boolean checkPlayServices(Activity act) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
		boolean isSupported = true;
		// Both recoverable and unsupported cases return false; the user is shown no resolution
		// dialog.
		if (resultCode != ConnectionResult.SUCCESS) {
			isSupported = false;
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "Supported but has no google acount");
			} else {
				Log.i(TAG, "This device is not supported.");
			}
		}
		return isSupported;
	}

	public static void registerGCM() {
		Log.i(TAG, "#####registerForPush");

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String regid = "";
				String errorMsg = "";
				// up to three registration attempts
				for (int i = 0; i < 3; i++) {
					try {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
						regid = gcm.register(senderId);

					} catch (Throwable ex) {
						Log.d(TAG, "#####Push register is failed");
						errorMsg = ex.getMessage();
					}
					if (!regid.equals("")) {
						break;
					}
				}

				// isEmpty also covers a null id from register().
				if (TextUtils.isEmpty(regid)) {
					// Callbacks run on the AsyncTask worker thread, not the UI thread.
					unityCall.OnRegisterPushFailed(errorMsg);
				} else {
					unityCall.OnRegisterPushSucceeded(regid);
				}
				return null;
			}
		};
		task.execute(null, null);
	}



	public void unregisterGCM() throws IOException {
		Log.d(TAG, "#####unregisterGCM");

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
				String regid = "";
				try {
					gcm.unregister();
					// Success always reports an empty id.
					unityCall.OnUnregisterPushSucceeded(regid);
				} catch (IOException ex) {
					Log.d(TAG, "#####Push unregister is failed");
					unityCall.OnUnregisterPushFailed(ex.getMessage());
				}

				return null;
			}
		};
		task.execute(null, null);
	}

	public static void sendPushNotification(String obj) {
		Log.d(TAG, "#####sendPushNotification to Unity" + obj);
		// Called from GcmIntentService's worker thread; with no callback (Unity not started) there is
		// no one to hand the push to.
		if (unityCall != null)
			unityCall.OnPushNotificationsReceived(obj);
	}
}
