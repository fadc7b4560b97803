/*
 * Exposes only TAG, this class's qualified name as a string.
 */
package dk.jaltator.notifications;

public class AndroidNotificationsPlugin
{
	public static final String TAG = "dk.jaltator.notifications.AndroidNotificationsPlugin";
}
