/*
 * Lets the plug-in report back to Unity: the outcome of register and unregister calls, and each
 * push's payload as a JSON string.
 */
package com.solbelor.gcm4unity;

/**
 * Implemented on Unity's side and handed in through Gcm4Unity.LoadSetting.
 */
public interface UnityCallBack {
	void OnRegisterPushSucceeded(String regId);

	void OnRegisterPushFailed(String errorMessage);

	void OnUnregisterPushSucceeded(String regId);

	void OnUnregisterPushFailed(String errorMessage);

	void OnPushNotificationsReceived(String json);
}
