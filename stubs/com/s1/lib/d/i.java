/*
 * Stand-in for the Skynet SDK library's key-value store (com.s1.lib), which can't be had here: it
 * keeps values for the running app.
 */
package com.s1.lib.d;

import java.util.HashMap;

public class i
{
	private static final HashMap<String, Object> values = new HashMap<String, Object>();

	public static synchronized Object a(String key)
	{
		return values.get(key);
	}

	public static synchronized void a(String key, Object value)
	{
		values.put(key, value);
	}
}
