package com.dornero.android;

import android.app.Activity;

import com.s1.lib.plugin.leisure.interfaces.d;

import java.util.HashMap;

final class Skynet$39
implements Runnable
{
  final Skynet.QQShareMessage qqShareMsg;
  final Activity activity;

  Skynet$39(Skynet.QQShareMessage qqShareMsg, Activity activity)
  {
    this.qqShareMsg = qqShareMsg;
    this.activity = activity;
  }

  public final void run()
  {
    // Keys are passed as written to the "user_tencent" plugin, so their spelling must stay exactly
    // as is. Changing one changes what the plugin receives. Later puts to the same key replace
    // earlier ones.
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("msg_type", this.qqShareMsg.msgType);
    map.put("title", this.qqShareMsg.msgTitle);
    map.put("summary", this.qqShareMsg.msgSummary);
    map.put("targetUrl", this.qqShareMsg.msgTargetUrl);
    map.put("msg_type", this.qqShareMsg.msgType);
    map.put("imgUrl", this.qqShareMsg.msgImgUrl);
    map.put("appName", this.qqShareMsg.msgAppName);
    map.put("image", this.qqShareMsg.msgImage);
    map.put("iamgeLocalPath", this.qqShareMsg.msgImgLocalPath);
    map.put("share_to", this.qqShareMsg.shareTo);
    ((d) com.s1.lib.plugin.d.a(null).b("user_tencent")).sendQQShareMessage(this.activity, map);
  }
}
