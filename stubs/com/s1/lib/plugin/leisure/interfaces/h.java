/*
 * Stand-in for the Skynet SDK's WeChat plugin ("weixin"), which can't be had here. It logs what it
 * would send, counts it, and answers with the count of messages sent.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.util.Log;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public class h
{
	private int sent;

	public void sendWeixinMessage(int shareType, String templetType, Map extra, PluginResultHandler handler)
	{
		send("message " + templetType + " " + extra + " to " + shareType, handler);
	}

	public void sendWXRedPackageMessage(int shareType, int redBagNum, PluginResultHandler handler)
	{
		send("red package of " + redBagNum + " to " + shareType, handler);
	}

	public synchronized void getWeixinShareCount(PluginResultHandler handler)
	{
		handler.onHandlePluginResult(true, sent);
	}

	private synchronized void send(String what, PluginResultHandler handler)
	{
		Log.i("weixin", "Would send WeChat " + what);
		handler.onHandlePluginResult(true, ++sent);
	}
}
