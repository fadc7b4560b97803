/*
 * Turns an alarm broadcast into a status-bar notification that opens the activity named in the
 * alarm's extras, but posts it only when the app is not in front. onReceive builds the
 * notification from the "contextClassName", "subtitle" and "ID" extras plus the app's own string
 * and drawable resources, then asks isActive. isActive checks by reflection for a current player
 * activity, then the importance of this process. getIdentifier resolves resources by name at
 * runtime.
 */
package dk.jaltator.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.Field;

public class NotificationAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();

		Log.d(AndroidNotificationsPlugin.TAG, "Received alarm");

		// Tapping the notification launches the activity whose class name the alarm carried,
		// inside this app's package.
		ComponentName comp = new ComponentName(context.getPackageName(), bundle.getString("contextClassName"));
		Intent notificationIntent = new Intent().setComponent(comp);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
		// PendingIntent, each new one updating the last; this intent carries no extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification note = new NotificationCompat.Builder(context)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentTitle(context.getResources().getString(getIdentifier(context, "string", "app_name")))
				.setContentText(bundle.getString("subtitle"))
				.setSmallIcon(getIdentifier(context, "drawable", "notification_icon_small"))
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();

		// The "ID" extra becomes the notification id, so a later alarm with the same ID replaces
		// the earlier notification instead of adding a second one.
		int id = bundle.getInt("ID");

		// The notification is built either way, but it is posted only while the app is not in
		// front.
		if (!isActive(context))
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, note);
		}
	}

	/**
	 * True only when the player has a current activity and this app's process is in front. Any
	 * exception, such as UnityPlayer being absent, counts as not active.
	 */
	public boolean isActive(Context context)
	{
		try
		{
			Class<?> playerClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field currentActivity = playerClass.getField("currentActivity");
			if (currentActivity.get(null) == null)
			{
				Log.d(AndroidNotificationsPlugin.TAG, "Application NOT is alive");
				return false;
			}

			Log.d(AndroidNotificationsPlugin.TAG, "Application is alive");

			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Since API 21 the running tasks are only the app's own, so the importance of this
			// process tells whether the app is in front.
			boolean inFront = false;
			// One matching entry sets inFront, and later entries never clear it.
			for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses())
				inFront |= process.pid == android.os.Process.myPid() && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

			if (inFront) {
				Log.d(AndroidNotificationsPlugin.TAG, "Application is in foreground");
				return true;
			} else {
				Log.d(AndroidNotificationsPlugin.TAG, "Application is in background");
				return false;
			}
		} catch (Exception e) {
			Log.d(AndroidNotificationsPlugin.TAG, "got an exception: " + e.getMessage());
			Log.d(AndroidNotificationsPlugin.TAG, "Application not active");
			return false;
		}
	}

	/**
	 * Looks up a resource id from a name of the form package:type/name, such as the package
	 * followed by ":drawable/notification_icon_small"; yields 0 when no such resource exists.
	 */
	private static int getIdentifier(Context context, String type, String identifierName) {
		String packageName = context.getPackageName();
		Resources resources = context.getResources();
		return resources.getIdentifier(packageName + ":" + type + "/" + identifierName, null, null);
	}
}
