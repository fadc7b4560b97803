package com.dornero.android;

import com.s1.lib.plugin.d;
import com.s1.lib.plugin.leisure.interfaces.h;

/**
 * Runnable that sends a red package message through the "weixin" plugin. Skynet$38$1 gets this
 * instance for the reply.
 */
final class Skynet$38
	implements Runnable
{
	final int shareType;
	final int redBagNum;
	final Skynet.CallBack cb;

	Skynet$38(int shareType, int redBagNum, Skynet.CallBack cb)
	{
		this.shareType = shareType;
		this.redBagNum = redBagNum;
		this.cb = cb;
	}

	public final void run()
	{
		((h)d.a(null).b("weixin")).sendWXRedPackageMessage(this.shareType, this.redBagNum, new Skynet$38$1(this));
	}
}
