/*
 * Tests the ADM push plugin under Robolectric with the device manufacturer set to "Amazon":
 * registration, the manifest permission check, and how an incoming message is handled depending on
 * whether the player activity is in front. Incoming messages are simulated as ordered broadcasts
 * from a sender holding SEND; when a receiver hands the message on to ADMMessageHandler, the
 * started service intent is captured and run by hand. Results are read from Unity log messages,
 * started services and the shadow NotificationManager. PluginManager's singleton is reset before
 * each test so each activity creation builds fresh plugins.
 */
package dk.jaltator.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import dk.jaltator.player.PluginManager;
import dk.jaltator.player.TactilePlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class ADMTest
{
	/**
	 * Action an incoming ADM message is broadcast with.
	 */
	private static final String RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void onAnAmazonDevice()
	{
		// Clearing the private static _instance makes the next PluginManager.instance() build a
		// new manager, so plugins from earlier tests do not carry over.
		ReflectionHelpers.setStaticField(PluginManager.class, "_instance", null);
		// Every test but unsupportedElsewhere runs as if on this manufacturer's device.
		ShadowBuild.setManufacturer("Amazon");
	}

	private static ADMPlugin plugin()
	{
		// Plugins are looked up by full class name.
		return (ADMPlugin) PluginManager.instance().getPlugin("dk.jaltator.adm.ADMPlugin");
	}

	private static String lastUnityMessage()
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Returns null rather than throwing when nothing was logged, since some tests expect no
		// message.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/** Sends an ADM message as the service, which holds SEND, does; returns what reached the handler service. */
	private Intent push(String alert, String payload)
	{
		shadowOf(app).grantPermissions("com.amazon.device.messaging.permission.SEND");
		// The category is the app's package name, so only this app's receivers match.
		Intent message = new Intent(RECEIVE).addCategory(app.getPackageName()).putExtra("alert", alert);
		if (payload != null)
			message.putExtra("payload", payload);
		app.sendOrderedBroadcast(message, null);
		ShadowLooper.idleMainLooper();
		// null means the message was handled inside the running app without starting
		// ADMMessageHandler; otherwise the started intent is returned for handle.
		return shadowOf(app).getNextStartedService();
	}

	/** Runs the handler service on an intent that the ADM receiver started it with. */
	private static void handle(Intent intent)
	{
		ADMMessageHandler handler = Robolectric.buildService(ADMMessageHandler.class, intent).create().get();
		// onHandleIntent is invoked through reflection instead of starting the service, so the
		// work finishes before handle returns.
		ReflectionHelpers.callInstanceMethod(handler, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
	}

	@Test
	public void registersOnceOnAmazonDevices()
	{
		Robolectric.buildActivity(TactilePlayerActivity.class).setup();
		// Before registration the id is the empty string, not null.
		assertEquals("", plugin().getRegistrationId());

		plugin().registerForPush();
		ShadowLooper.idleMainLooper();
		// Registration completes only when the started handler service runs; it sets the id and
		// logs it under the handler's class name.
		handle(shadowOf(app).getNextStartedService());
		String id = plugin().getRegistrationId();
		assertFalse(id.isEmpty());
		assertEquals("Device registered: regId = " + id, ShadowLog.getLogsForTag("dk.jaltator.adm.ADMMessageHandler").get(0).msg);

		// A second request with an id already set starts no service and keeps the id.
		plugin().registerForPush();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(id, plugin().getRegistrationId());
	}

	@Test
	public void unsupportedElsewhere()
	{
		// Overrides the manufacturer set before each test.
		ShadowBuild.setManufacturer("Google");
		Robolectric.buildActivity(TactilePlayerActivity.class).setup();

		assertFalse(plugin().isSupported());
		plugin().registerForPush();
		ShadowLooper.idleMainLooper();
		assertEquals("", plugin().getRegistrationId());
		assertNull(shadowOf(app).getNextStartedService());
		// When unsupported, no ADMRuntimePushReceiver is registered at run time either.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver instanceof ADMRuntimePushReceiver));
	}

	@Test
	public void onCreateChecksTheManifest()
	{
		Robolectric.buildActivity(TactilePlayerActivity.class).setup();

		ReflectionHelpers.setStaticField(PluginManager.class, "_instance", null);
		// After another reset, the package requests no permissions, so the next creation does not
		// find the RECEIVE permission and throws an IllegalStateException naming it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		IllegalStateException e = assertThrows(IllegalStateException.class,
				() -> Robolectric.buildActivity(TactilePlayerActivity.class).create());
		assertTrue(e.getMessage().contains("com.amazon.device.messaging.permission.RECEIVE"));
	}

	@Test
	public void pushWhileRunningReachesUnityUntilPaused()
	{
		ActivityController<TactilePlayerActivity> controller = Robolectric.buildActivity(TactilePlayerActivity.class).setup();

		// While the activity is resumed the message reaches Unity directly and no service starts;
		// the payload string is passed as is.
		assertNull(push("Your lives are full", "{\"lives\":5}"));
		assertEquals("ADMManager.remoteNotificationWasReceived({\"lives\":5})", lastUnityMessage());
		// A message without payload is reported with "{}".
		assertNull(push("Hello", null));
		assertEquals("ADMManager.remoteNotificationWasReceived({})", lastUnityMessage());

		// Once paused, the same kind of message starts the handler service instead and Unity hears
		// nothing.
		controller.pause();
		ShadowLog.clear();
		assertTrue(push("Later", null) != null);
		assertNull(lastUnityMessage());
	}

	@Test
	public void pushInBackgroundNotifiesAndOpensThePlayer()
	{
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No activity is running here, so each push starts the handler service, and running it
		// posts a notification.
		handle(push("Your lives are full", "{\"lives\":5}"));
		handle(push("Second", null));

		// Notifications are numbered 1 and 2 in arrival order; the text is the message's alert.
		Notification first = shadowOf(notifications).getNotification(1);
		assertEquals("Tactile Player", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your lives are full", first.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Second", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
		// The content intent carries a payload extra only when the message had one.
		assertFalse(shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent().hasExtra("payload"));

		Intent open = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(TactilePlayerActivity.class.getName(), open.getComponent().getClassName());
		// The content intent opens TactilePlayerActivity flagged LaunchedFromNotification.
		assertTrue(open.getBooleanExtra("LaunchedFromNotification", false));

		ActivityController<TactilePlayerActivity> controller = Robolectric.buildActivity(TactilePlayerActivity.class, open).setup();
		// Launching from that intent reports its payload to Unity once, as
		// remoteNotificationWasReceivedAtLaunch.
		assertEquals("ADMManager.remoteNotificationWasReceivedAtLaunch({\"lives\":5})", lastUnityMessage());
		ShadowLog.clear();
		// Pausing and resuming afterwards does not report it again.
		controller.pause().resume();
		assertNull(lastUnityMessage());

		// clearNotifications removes every posted notification.
		plugin().clearNotifications();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
