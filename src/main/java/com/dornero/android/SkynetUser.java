/*
 * Carries the sign-in result's text as username to onUserLoggedIn.
 */
package com.dornero.android;

public class SkynetUser
{
	public final String username;

	public SkynetUser(String username)
	{
		this.username = username;
	}
}
