package dk.jaltator.adm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.development.ADMManifest;

import dk.jaltator.player.Plugin;

@SuppressWarnings({"unused", "Convert2Diamond"})
public class ADMPlugin extends Plugin {

	/******************************************************
	 * Private Properties
	 ******************************************************/

	private static final String TAG = "dk.jaltator.adm.ADMPlugin";

	private BroadcastReceiver _onPushMessage;

	/******************************************************
	 * Public API
	 ******************************************************/

	public ADMPlugin() {
		// Created once so that the same instance registered in onResume is the one unregistered in
		// onPause.
		_onPushMessage = new ADMRuntimePushReceiver();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Skipped where ADM is unavailable, so devices without it never reach ADMManifest.
		if (isSupported()) {
			// Verify that the AndroidManifest.xml was authored properly for ADM and required permissions.
			ADMManifest.checkManifestAuthoredProperly(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		if (isSupported()) {
			Log.i(TAG, "Registering intent filter to intercept ADM messages - com.amazon.device.messaging.intent.RECEIVE - " + getActivity().getPackageName());

			// Intent filter used to intercept ADM messages the app is subscribed to
			IntentFilter iFilter = new IntentFilter("com.amazon.device.messaging.intent.RECEIVE");
			// The category is the package name, which limits the filter to ADM messages addressed
			// to this app.
			iFilter.addCategory(getActivity().getPackageName());

			// Raised priority so the running-app receiver gets the ADM messages first
			iFilter.setPriority(2);

			// Register an intent filter to intercept ADM messages - this is done on every 'onResume' so there is always a receiver to respond to ADM messages
			getActivity().registerReceiver(_onPushMessage, iFilter, "com.amazon.device.messaging.permission.SEND", null);

			// Handle any notifications that opened the app
			Intent currentIntent = getActivity().getIntent();
			// This extra is set only by ADMMessageHandler on intents started from its
			// notifications.
			if (currentIntent.hasExtra("LaunchedFromNotification"))
				// App was launch from a push notification
			{
				// Same "{}" default as ADMRuntimePushReceiver, so Unity never receives null.
				String payload = "{}";
				if (currentIntent.hasExtra("payload")) {
					payload = currentIntent.getStringExtra("payload");
				}
				remoteNotificationWasReceivedAtLaunch(payload);
				// Reported once: later resumes of the same launch send nothing.
				currentIntent.removeExtra("LaunchedFromNotification");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");

		// Gated by the same isSupported check as the registration in onResume, so every unregister
		// has a matching register.
		if (isSupported()) {
			// Stop listening for push messages when the app is paused
			getActivity().unregisterReceiver(_onPushMessage);
		}
	}

	// Class.forName runs before the ADM constructor, so a build without the ADM library returns
	// false instead of failing.
	public boolean isSupported() {
		boolean isSupported = false;
		try {
			Class.forName("com.amazon.device.messaging.ADM");
			ADM adm = new ADM(getActivity());
			isSupported = adm.isSupported();
		} catch (ClassNotFoundException e) {
			return false;
		}
		return isSupported;
	}

	public String getRegistrationId() {
		Log.d(TAG, "getRegistrationId");

		if (isSupported()) {
			ADM adm = new ADM(getActivity());
			String regId = adm.getRegistrationId();

			if (regId != null)
				return regId;
		}
		// Returns "" rather than null when ADM is unsupported or not yet registered.
		return "";
	}

	public void registerForPush() {
		Log.d(TAG, "registerForPush");
		if (isSupported()) {
			ADM adm = new ADM(getActivity());
			String regId = adm.getRegistrationId();

			// Registration starts only when no id exists. The result arrives asynchronously
			// through ADMMessageHandler's registration callbacks.
			if (regId == null || regId.equals("")) {
				adm.startRegister();
			}
			else
			{
				Log.d(TAG, "Already registered");
			}
		}
	}

	public void clearNotifications() {
		Log.d(TAG, "clearNotifications");
		NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification of this app, including those posted by ADMMessageHandler and
		// NotificationAlarmReceiver.
		notificationManager.cancelAll();
	}

	// *** Callback Methods ***

	public void remoteNotificationWasReceivedAtLaunch(String data) {
		Log.d(TAG, "remoteNotificationWasReceivedAtLaunch");
		// The object and method names must match the Unity side exactly.
		UnitySendMessage("ADMManager", "remoteNotificationWasReceivedAtLaunch", data);
	}

	public void remoteNotificationWasReceived(String data) {
		Log.d(TAG, "remoteNotificationWasReceived");
		UnitySendMessage("ADMManager", "remoteNotificationWasReceived", data);
	}
}
