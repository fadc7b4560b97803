/*
 * Stand-in for the Unity engine's UnityPlayer, which can't be had here. It keeps the activity that
 * the player runs in and, with no engine to receive them, logs the messages sent to the game under
 * the tag "Unity", so that a run shows what the game was sent.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
