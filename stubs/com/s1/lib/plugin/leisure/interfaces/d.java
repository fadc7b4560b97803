/*
 * Stand-in for the Skynet SDK's QQ plugin ("user_tencent"), which can't be had here: it logs what it
 * would share.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class d
{
	public void sendQQShareMessage(Activity activity, Map<String, Object> message)
	{
		Log.i("user_tencent", "Would share to QQ: " + new TreeMap<String, Object>(message));
	}
}
