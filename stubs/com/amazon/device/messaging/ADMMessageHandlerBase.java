/*
 * Stand-in for Amazon Device Messaging's handler service base, which can't be had here: an
 * IntentService that hands each intent that the ADM receiver passes on to the matching callback.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
	static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";

	public ADMMessageHandlerBase(String name)
	{
		super(name);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	protected abstract void onRegistrationError(String error);

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (!REGISTRATION.equals(intent.getAction()))
			onMessage(intent);
		else if (intent.hasExtra("error"))
			onRegistrationError(intent.getStringExtra("error"));
		else if (intent.hasExtra("unregistered"))
			onUnregistered(intent.getStringExtra("unregistered"));
		else
			onRegistered(intent.getStringExtra("registration_id"));
	}
}
