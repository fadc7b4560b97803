/*
 * Stand-in for Amazon Device Messaging's manifest check, which can't be had here: it throws when
 * the app's manifest lacks what ADM needs to deliver to it.
 */
package com.amazon.device.messaging.development;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ADMManifest
{
	public static void checkManifestAuthoredProperly(Context context)
	{
		String packageName = context.getPackageName();
		String ownPermission = packageName + ".permission.RECEIVE_ADM_MESSAGE";
		PackageInfo info;
		try
		{
			info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		List<String> used = info.requestedPermissions == null
				? Collections.<String>emptyList() : Arrays.asList(info.requestedPermissions);
		require(used.contains("com.amazon.device.messaging.permission.RECEIVE"),
				"<uses-permission> com.amazon.device.messaging.permission.RECEIVE");
		require(used.contains(ownPermission), "<uses-permission> " + ownPermission);
		boolean declared = false;
		for (PermissionInfo permission : info.permissions == null ? new PermissionInfo[0] : info.permissions)
			declared |= permission.name.equals(ownPermission);
		require(declared, "<permission> " + ownPermission);
		boolean receiver = false;
		for (ActivityInfo r : info.receivers == null ? new ActivityInfo[0] : info.receivers)
			receiver |= "com.amazon.device.messaging.permission.SEND".equals(r.permission);
		require(receiver, "a <receiver> with permission com.amazon.device.messaging.permission.SEND");
	}

	private static void require(boolean present, String what)
	{
		if (!present)
			throw new IllegalStateException("ADM: the manifest lacks " + what);
	}
}
