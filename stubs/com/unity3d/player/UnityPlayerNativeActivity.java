/*
 * Stand-in for the Unity engine's UnityPlayerNativeActivity, which can't be had here: an activity
 * that, like the engine's, makes itself UnityPlayer.currentActivity when it is created.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Unlike Unity's activity, this one makes no player view and sets no content view.
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
