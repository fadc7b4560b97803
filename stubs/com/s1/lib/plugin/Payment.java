/*
 * Stand-in for the Skynet SDK's billing service, which can't be had here. It answers unpaid; only a
 * test's own call to setPaying makes it pay.
 */
package com.s1.lib.plugin;

public class Payment
{
	private static boolean paying;

	public static void setPaying(boolean pays)
	{
		paying = pays;
	}

	public void pay(String identifier, PluginResultHandler handler)
	{
		if (paying)
			handler.onHandlePluginResult(true, identifier);
		else
			handler.onHandlePluginResult(false, "Not paid: no billing service");
	}
}
