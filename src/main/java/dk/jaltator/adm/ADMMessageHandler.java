package dk.jaltator.adm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import dk.jaltator.player.TactilePlayerActivity;

/**
 * Background side of ADM: registration events are only logged, and each message received here
 * becomes a system notification.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase {

	// *** Push Message Handling ***
	
	private static final String TAG = "dk.jaltator.adm.ADMMessageHandler";

	public ADMMessageHandler() {
		super(ADMMessageHandler.class.getName());
	}

	@Override
	protected void onRegistered(final String newRegistrationId) {
		Log.i(TAG, "Device registered: regId = " + newRegistrationId);
	}

	@Override
	protected void onUnregistered(final String registrationId) {
		Log.i(TAG, "Device unregistered: regId = " + registrationId);
	}

	@Override
	protected void onRegistrationError(final String error) {
		Log.e(TAG, "Received registration error: " + error);
	}

	/**
	 * Will be called when a push notification is received from Amazon Device Messaging
	 *
	 * Reads the notification text from the "alert" extra and, if present, the "payload" extra.
	 */
	@SuppressWarnings("unused")
	@Override
	protected void onMessage(final Intent intent) {
		Log.i(TAG, "Received push message in background");
		String notificationText = intent.getStringExtra("alert");
		String payloadData = null;
		// The payload stays null when the extra is absent, so generateNotification then adds no
		// "payload" extra to the launch intent.
		if (intent.hasExtra("payload"))
		{
			payloadData = intent.getStringExtra("payload");
		}
		generateNotification(getApplicationContext(), notificationText, payloadData);
	}

	// Receiver that forwards ADM messages to this handler
	public static class Receiver extends ADMMessageReceiver {
		public Receiver() {
			super(ADMMessageHandler.class);
		}
	}

	// *** Notification Handling ***

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Looks a resource up by name at run time as "<package>:<type>/<name>", for example
	 * "<package>:string/app_name". It returns 0 when no such resource exists, and getString(0)
	 * then throws.
	 */
	private static int getIdentifier(Context context, String type, String identifierName) {
		String packageName = context.getPackageName();
		Resources resources = context.getResources();
		return resources.getIdentifier(packageName + ":" + type + "/" + identifierName, null, null);
	}

	private static String getStringFromIdentifier(Context context, String identifierName) {
		Resources resources = context.getResources();
		int id = getIdentifier(context, "string", identifierName);
		return resources.getString(id);
	}

	/**
	 * Generate notification for a given context, notification text and payload.
	 *
	 * Will start the player activity and pass the payload parameter along if one is defined.
	 */
	private static void generateNotification(Context context, String notificationText, String payload) {
		//Grab the notification manager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		//Prepare the notification
		SharedPreferences prefs = getPreferences(context);
		Intent notificationIntent = new Intent(context, TactilePlayerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// ADMPlugin.onResume checks for this flag to report the payload to Unity as received at
		// launch.
		notificationIntent.putExtra("LaunchedFromNotification", true);
		if (payload != null)
		{
			notificationIntent.putExtra("payload", payload);
		}
		// The notification's id is also the request code, so each notification keeps its own payload.
		int notificationId = prefs.getInt("notificationId", 1);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setDefaults(Notification.DEFAULT_ALL)
				.setContentTitle(getStringFromIdentifier(context, "app_name"))
				.setContentText(notificationText)
				.setSmallIcon(getIdentifier(context, "drawable", "notification_icon_small"))
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getIdentifier(context, "drawable", "app_icon_tactile")))
				.setAutoCancel(true)
				.setContentIntent(pendingNotificationIntent);

		Notification notification = builder.build();

		//Send the notification, using prefs to keep track of a unique notificationId
		notificationManager.notify(notificationId, notification);

		//Increment notificationId and store it in prefs
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notificationId", ++notificationId);
		// commit writes synchronously, so the next message reads the incremented id.
		editor.commit();
	}
}
