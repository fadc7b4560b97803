/*
 * Stand-in for Amazon Device Messaging's on-device client and the messaging service behind it,
 * which can't be had here. ADM is supported on Amazon's devices; registering makes an id, keeps it
 * and delivers it to the app's ADM receiver, as the service would.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class ADM
{
	private static final String REGISTRATION_ID = "registration_id";

	private final Context context;

	public ADM(Context context)
	{
		this.context = context;
	}

	public boolean isSupported()
	{
		return "Amazon".equals(Build.MANUFACTURER);
	}

	public String getRegistrationId()
	{
		return preferences().getString(REGISTRATION_ID, null);
	}

	public void startRegister()
	{
		// The id is made at random on the device, whereas the real client gets its registration id
		// from Amazon's messaging servers.
		String registrationId = UUID.randomUUID().toString();
		preferences().edit().putString(REGISTRATION_ID, registrationId).commit();
		String packageName = context.getPackageName();
		context.sendBroadcast(new Intent(ADMMessageHandlerBase.REGISTRATION).addCategory(packageName)
				.setPackage(packageName).putExtra(REGISTRATION_ID, registrationId));
	}

	private SharedPreferences preferences()
	{
		return context.getSharedPreferences(ADM.class.getName(), Context.MODE_PRIVATE);
	}
}
