/*
 * Stand-in for the Skynet SDK's sign-in service, which can't be had here. It signs the device in as
 * a guest account that it makes on the first sign-in, and answers later, as a service would.
 */
package com.s1.lib.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class SignIn
{
	private String username;

	public synchronized void login(String appKey, final PluginResultHandler handler)
	{
		if (username == null)
			username = "guest_" + UUID.randomUUID().toString().substring(0, 8);
		final String user = username;
		Log.i("SignIn", user + " signed in to " + appKey);
		new Handler(Looper.getMainLooper()).post(() -> handler.onHandlePluginResult(true, user));
	}
}
