package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;

/**
 * Sign-in reply: the signed-in user reaches the listener through Skynet$1$1$1, on the UI thread.
 */
final class Skynet$1$1
	implements PluginResultHandler
{
	final Skynet$1 this$0;

	Skynet$1$1(Skynet$1 this$0)
	{
		this.this$0 = this$0;
	}

	public final void onHandlePluginResult(boolean success, Object result)
	{
		if (success)
			Skynet.runOnUiThread(new Skynet$1$1$1(this, new SkynetUser(String.valueOf(result))));
	}
}
