package com.dornero.android;

import com.s1.lib.plugin.d;
import com.s1.lib.plugin.leisure.interfaces.h;

import java.util.Map;

/**
 * Runnable that sends a Weixin message through the "weixin" plugin. Skynet$37$1 receives this
 * instance, so the captured fields stay reachable from the reply.
 */
final class Skynet$37
	implements Runnable
{
	final int shareType;
	final String templetType;
	final Map extra;
	final Skynet.CallBack cb;

	Skynet$37(int shareType, String templetType, Map extra, Skynet.CallBack cb)
	{
		this.shareType = shareType;
		this.templetType = templetType;
		this.extra = extra;
		this.cb = cb;
	}

	public final void run()
	{
		((h)d.a(null).b("weixin")).sendWeixinMessage(this.shareType, this.templetType, this.extra, new Skynet$37$1(this));
	}
}
