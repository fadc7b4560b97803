package com.dornero.android;

import com.s1.lib.d.i;

class Skynet$1$1$1
	implements Runnable
{
	final Skynet$1$1 outer;
	final SkynetUser user;

	Skynet$1$1$1(Skynet$1$1 outer, SkynetUser user)
	{
		this.outer = outer;
		this.user = user;
	}

	public void run()
	{
		// Login is reported first, so the listener always sees the user before any inviter info
		// from this run.
		this.outer.this$0.val$inter.onUserLoggedIn(this.user);
		// Forward extra info the app was started with, if any
		Object extraInfo = i.a("start_this_app_extra_info");
		if (extraInfo != null)
			this.outer.this$0.val$inter.onSnsInviterInfo(String.valueOf(extraInfo));
	}
}
