/*
 * Stand-in for the Skynet SDK library's plugin registry (com.s1.lib), which can't be had here. It
 * holds one stand-in for each service behind the SDK: sign-in, payment, redeem, WeChat and QQ.
 */
package com.s1.lib.plugin;

import android.content.Context;

import java.util.HashMap;

public class d
{
	private static d registry;

	private final HashMap<String, Object> plugins = new HashMap<String, Object>();

	private d()
	{
		plugins.put("user", new SignIn());
		plugins.put("payment", new Payment());
		plugins.put("redeem", new Redeem());
		plugins.put("weixin", new com.s1.lib.plugin.leisure.interfaces.h());
		plugins.put("user_tencent", new com.s1.lib.plugin.leisure.interfaces.d());
	}

	/** The one registry, made on the first call (the SDK's, with the application). */
	public static synchronized d a(Context context)
	{
		if (registry == null)
			registry = new d();
		return registry;
	}

	public Object b(String name)
	{
		return plugins.get(name);
	}
}
