/*
 * Stand-in for the Skynet SDK library's plugin reply (com.s1.lib), which can't be had here: a
 * plugin answers with success or failure and its result, or a reason when it failed.
 */
package com.s1.lib.plugin;

public interface PluginResultHandler
{
	void onHandlePluginResult(boolean success, Object result);
}
