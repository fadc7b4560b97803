/*
 * Tests NotificationAlarmReceiver by sending it explicit broadcasts carrying a target activity
 * class name, a subtitle and an optional ID, then checking the shadow NotificationManager. It
 * covers how the ID picks and replaces notifications, and that nothing is posted while the player
 * is on top of a foreground task.
 */
package dk.jaltator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import dk.jaltator.player.PluginManager;
import dk.jaltator.player.TactilePlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void playerNotRunning()
	{
		// Cleared so the receiver does not see a player left running by an earlier test.
		UnityPlayer.currentActivity = null;
	}

	private void alarm(String subtitle, Integer id)
	{
		// Explicit intent to the receiver; contextClassName names the activity the notification
		// opens.
		Intent intent = new Intent(app, NotificationAlarmReceiver.class)
				.putExtra("contextClassName", TactilePlayerActivity.class.getName())
				.putExtra("subtitle", subtitle);
		// Left out in the no-id case, which ends up under notification id 0.
		if (id != null)
			intent.putExtra("ID", id);
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void alarmPostsANotificationUnderItsId()
	{
		alarm("Your lives are full", 7);
		Notification note = shadowOf(notifications).getNotification(7);
		assertEquals("Tactile Player", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your lives are full", note.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(TactilePlayerActivity.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

		// The same id replaces the earlier notification and the no-id alarm lands on 0, so two
		// remain, 7 showing "Come back".
		alarm("Come back", 7);
		alarm("No id", null);
		assertEquals(2, shadowOf(notifications).getAllNotifications().size());
		assertEquals("Come back", shadowOf(notifications).getNotification(7).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("No id", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void postedOnlyWhileThePlayerIsNotInFront()
	{
		// Fresh PluginManager so setup creates its own plugins.
		ReflectionHelpers.setStaticField(PluginManager.class, "_instance", null);
		Robolectric.buildActivity(TactilePlayerActivity.class).setup();
		// As since API 21, the running tasks are the app's own, in front or not.
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, TactilePlayerActivity.class);
		shadowOf(activityManager).setTasks(List.of(task));

		// With TactilePlayerActivity on top of the only task, the alarm posts nothing.
		alarm("Your lives are full", 7);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		// Marking the app's process as cached, out of the foreground, lets the same alarm through
		// even though the task is unchanged.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activityManager).setProcesses(List.of(process));
		alarm("Come back", 7);
		assertEquals("Come back", shadowOf(notifications).getNotification(7).extras.getString(Notification.EXTRA_TEXT));
	}
}
