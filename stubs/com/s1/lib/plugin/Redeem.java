/*
 * Stand-in for the Skynet SDK's redeem service, which can't be had here. It accepts only the codes
 * that were issued to it, each once; only a test's own call issues one.
 */
package com.s1.lib.plugin;

import java.util.HashSet;

public class Redeem
{
	private final HashSet<String> issued = new HashSet<String>();

	public synchronized void issue(String code)
	{
		issued.add(code);
	}

	public synchronized void redeem(String code, PluginResultHandler handler)
	{
		if (issued.remove(code))
			handler.onHandlePluginResult(true, code);
		else
			handler.onHandlePluginResult(false, "Unknown or used code: " + code);
	}
}
