/*
 * Tests TactilePlayerActivity and PluginManager under Robolectric: plugin loading from application
 * meta-data, forwarding of lifecycle calls to plugins and static proxy classes, immersive mode,
 * the back-button exit prompt, and runSafelyOnUiThread's error reporting. Meta-data entries map a
 * class name to a kind string and are written straight into the package info before the activity
 * is created. Recorder and Proxy log into the shared static events list, which is cleared before
 * each test along with PluginManager's singleton, so each test loads plugins afresh.
 */
package dk.jaltator.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import dk.jaltator.adm.ADMPlugin;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
	/**
	 * Static because Proxy's methods are static; cleared before each test.
	 */
	static final List<String> events = new ArrayList<String>();

	/**
	 * A Plugin subclass loaded from meta-data; records the three lifecycle calls it receives.
	 */
	public static class Recorder extends Plugin
	{
		@Override protected void onCreate(Bundle b) { events.add("plugin onCreate"); }
		@Override protected void onResume() { events.add("plugin onResume"); }
		@Override protected void onWindowFocusChanged(boolean hasFocus) { events.add("plugin onWindowFocusChanged"); }
	}

	/**
	 * Not a Plugin; declared with kind UnityPlayerActivityProxy it receives onCreate and onResume
	 * but not onWindowFocusChanged.
	 */
	public static class Proxy
	{
		public static void onCreate(Bundle b) { events.add("proxy onCreate"); }
		public static void onResume() { events.add("proxy onResume"); }
		public static void onWindowFocusChanged(boolean hasFocus) { events.add("proxy onWindowFocusChanged"); }
	}

	/**
	 * Flags expected on the decor view; assertions mask with this value, so other bits on the view
	 * do not matter.
	 */
	static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	@Before
	public void freshPluginManager()
	{
		ReflectionHelpers.setStaticField(PluginManager.class, "_instance", null);
		events.clear();
	}

	static void declare(String key, Object value)
	{
		Context app = RuntimeEnvironment.getApplication();
		// Edits the installed package's meta-data directly, so it must run before the activity is
		// built for PluginManager to see the entry.
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		// Any value that is not a String is cast to Integer.
		if (value instanceof String)
			metaData.putString(key, (String) value);
		else
			metaData.putInt(key, (Integer) value);
	}

	@Test
	public void startLoadsPluginsAndSignsInToSkynet()
	{
		// Before start the static name is returned as set; after setup it is replaced by one
		// starting with "guest_".
		TactilePlayerActivity.userName = "tmpName";
		assertEquals("tmpName", PluginManager.instance().getUserName());

		TactilePlayerActivity activity = Robolectric.buildActivity(TactilePlayerActivity.class).setup().get();

		assertTrue(PluginManager.instance().getPlugin("dk.jaltator.adm.ADMPlugin") instanceof ADMPlugin);
		assertSame(activity, TactilePlayerActivity.curActivity);
		assertTrue(PluginManager.instance().getUserName().startsWith("guest_"));
		assertEquals(1, PluginManager.instance().getSkynetSoundStatus());
	}

	@Test
	public void backExitsOnlyWhenConfirmed()
	{
		TactilePlayerActivity activity = Robolectric.buildActivity(TactilePlayerActivity.class).setup().get();

		// Back opens the exit prompt; cancel keeps the activity running and confirm finishes it.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void immersiveModeOnCreateResumeAndVisibilityChange()
	{
		ActivityController<TactilePlayerActivity> controller = Robolectric.buildActivity(TactilePlayerActivity.class).create();
		View decor = controller.get().getWindow().getDecorView();
		// Already set after create alone, before start.
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		decor.setSystemUiVisibility(0);
		// Cleared flags come back on resume.
		controller.start().resume();
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		decor.setSystemUiVisibility(0);
		// A visibility change reporting 0 restores them too, with no lifecycle call.
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
	}

	@Test
	public void pluginsLoadFromMetaDataSkippingBadEntries()
	{
		// Kind strings match regardless of case: the lower-case entry still loads Recorder.
		declare(Recorder.class.getName(), "tactileplayerplugin");
		// A class that does not exist, a class that is not a Plugin, a proxy and a non-string
		// value: none becomes a plugin, and the first two are logged.
		declare("dk.jaltator.player.Missing", "TactilePlayerPlugin");
		declare("java.lang.Object", "TactilePlayerPlugin");
		declare(Proxy.class.getName(), "UnityPlayerActivityProxy");
		declare("dk.jaltator.player.NotAString", 7);

		Robolectric.buildActivity(TactilePlayerActivity.class).create();

		PluginManager manager = PluginManager.instance();
		assertTrue(manager.getPlugin(Recorder.class.getName()) instanceof Recorder);
		// ADMPlugin loads alongside the entries declared here.
		assertTrue(manager.getPlugin("dk.jaltator.adm.ADMPlugin") instanceof ADMPlugin);
		assertNull(manager.getPlugin("dk.jaltator.player.Missing"));
		assertNull(manager.getPlugin("java.lang.Object"));
		assertNull(manager.getPlugin(Proxy.class.getName()));
		// The proxy still receives onCreate though getPlugin does not return it.
		assertTrue(events.contains("proxy onCreate"));
		String log = ShadowLog.getLogsForTag("dk.jaltator.player.PluginManager").toString();
		assertTrue(log.contains("Failed to load plugin: dk.jaltator.player.Missing"));
		assertTrue(log.contains("java.lang.Object. Class instance did not inherit from dk.jaltator.player.Plugin"));
	}

	@Test
	public void lifecycleEventsReachPluginsAndProxies()
	{
		declare(Recorder.class.getName(), "TactilePlayerPlugin");
		declare(Proxy.class.getName(), "UnityPlayerActivityProxy");

		TactilePlayerActivity activity = Robolectric.buildActivity(TactilePlayerActivity.class).setup().get();
		activity.onWindowFocusChanged(true);

		assertTrue(events.containsAll(List.of("plugin onCreate", "proxy onCreate", "plugin onResume",
				"proxy onResume", "plugin onWindowFocusChanged")));
		// Proxies get onCreate and onResume but not window-focus changes.
		assertFalse(events.contains("proxy onWindowFocusChanged"));
	}

	@Test
	public void runSafelyOnUiThreadSendsFailuresToUnity()
	{
		Robolectric.buildActivity(TactilePlayerActivity.class).setup();
		Plugin plugin = PluginManager.instance().getPlugin("dk.jaltator.adm.ADMPlugin");
		Runnable failing = () -> { throw new IllegalStateException("boom"); };

		// With no target given, the exception is caught and nothing reaches Unity.
		plugin.runSafelyOnUiThread(failing);
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

		// With a target object and method, Unity gets the exception's message as the argument.
		plugin.runSafelyOnUiThread(failing, "GameManager", "onNativeError");
		assertEquals("GameManager.onNativeError(boom)", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}
}
