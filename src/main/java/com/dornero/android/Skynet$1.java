package com.dornero.android;

import com.s1.lib.plugin.SignIn;
import com.s1.lib.plugin.d;

/**
 * Runnable that completes Skynet.initialize: the listener hears that the SDK is up, then sign-in
 * starts, and Skynet$1$1 gets this instance for its reply.
 */
final class Skynet$1
	implements Runnable
{
	final Skynet.SkynetInterface val$inter;
	final SkynetSettings val$settings;

	Skynet$1(Skynet.SkynetInterface inter, SkynetSettings settings)
	{
		this.val$inter = inter;
		this.val$settings = settings;
	}

	public final void run()
	{
		this.val$inter.onSdkInitializeCompleted();
		((SignIn)d.a(null).b("user")).login(this.val$settings.appKey, new Skynet$1$1(this));
	}
}
