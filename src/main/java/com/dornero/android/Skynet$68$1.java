package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;

/**
 * The "weixin" plugin's reply to Skynet$68, the share count, passed on to its cb.
 */
final class Skynet$68$1
	implements PluginResultHandler
{
	final Skynet$68 outer;

	Skynet$68$1(Skynet$68 outer)
	{
		this.outer = outer;
	}

	public final void onHandlePluginResult(boolean success, Object result)
	{
		this.outer.cb.onCallBack(success, result);
	}
}
