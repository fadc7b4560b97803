package com.dornero.android;

import com.s1.lib.plugin.PluginResultHandler;

/**
 * The "weixin" plugin's reply to Skynet$38, passed on to its cb.
 */
final class Skynet$38$1
	implements PluginResultHandler
{
	final Skynet$38 outer;

	Skynet$38$1(Skynet$38 outer)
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
