package com.dornero.android;

import com.s1.lib.plugin.d;
import com.s1.lib.plugin.leisure.interfaces.h;

/**
 * Runnable that asks the "weixin" plugin for the share count. Skynet$68$1 gets this instance.
 */
final class Skynet$68
implements Runnable
{
  final Skynet.SkynetCallBack cb;

  Skynet$68(Skynet.SkynetCallBack cb)
  {
    this.cb = cb;
  }

  public final void run()
  {
    ((h)d.a(null).b("weixin")).getWeixinShareCount(new Skynet$68$1(this));
  }
}
