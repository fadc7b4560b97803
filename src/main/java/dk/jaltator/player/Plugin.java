/*
 * Base class for player plugins. It forwards messages to the Unity player, exposes the player's
 * current activity, and supplies empty lifecycle hooks for subclasses to override. The UI-thread
 * helper runs a task on that activity and reports any exception back to a named game object.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Plugin
{
	/******************************************************
	 * Private Properties
	 ******************************************************/

	private static final String TAG = Plugin.class.getName();

	/******************************************************
	 * Public API
	 ******************************************************/

	public void UnitySendMessage(String go, String m)
	{
		// Sends an empty string as the parameter.
		UnitySendMessage(go, m, "");
	}

	public void UnitySendMessage(String go, String m, String p)
	{
		UnityPlayer.UnitySendMessage(go, m, p);
	}

	public Activity getActivity()
	{
		// Returns whatever activity the player currently holds, which can be null.
		return UnityPlayer.currentActivity;
	}

	protected void onCreate(Bundle savedInstanceState)
	{

	}

	protected void onNewIntent(Intent intent)
	{

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	protected void onStart()
	{

	}

	protected void onStop()
	{

	}

	protected void onDestroy()
	{

	}

	protected void onRestart()
	{

	}

	protected void onPause()
	{

	}

	protected void onResume()
	{

	}

	protected void onBackPressed()
	{

	}

	protected void onSaveInstanceState(Bundle savedInstanceState)
	{

	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{

	}

	protected void onConfigurationChanged(Configuration newConfig)
	{

	}

	protected void onWindowFocusChanged(boolean hasFocus)
	{

	}

	// Helper methods
	protected void runSafelyOnUiThread(final Runnable r)
	{
		// With no object or method name given, exceptions are only logged.
		runSafelyOnUiThread(r, null, null);
	}

	protected void runSafelyOnUiThread(final Runnable r, final String go, final String m)
	{
		// Posts the task and returns at once; the task runs later on the activity's UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					r.run();
				}
				catch (Exception e)
				{
					// The exception message goes to the named method only when both names are set;
					// it is logged in every case.
					if (go != null && m != null)
					{
						UnitySendMessage(go, m, e.getMessage());
					}
					Log.e(TAG, "Exception running command on UI thread: " + e.getMessage());
				}
			}
		});
	}
}
