package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;

/**
 * The "weixin" plugin's reply to Skynet$37, passed on to its cb.
 */
final class Skynet$37$1
	implements PluginResultHandler
{
	final Skynet$37 outer;

	Skynet$37$1(Skynet$37 outer)
	{
		this.outer = outer;
	}

	public final void onHandlePluginResult(boolean success, Object result)
	{
		if (success)
			this.outer.cb.onSuccess(String.valueOf(result));
		else
			this.outer.cb.onFail(String.valueOf(result));
	}
}
