/*
 * Tells Skynet the application has been created before any activity starts, then logs it.
 */
package dk.jaltator.player;

import android.app.Application;
import android.util.Log;

import com.dornero.android.Skynet;

public class skylineApplication extends Application
{
	@Override
	public void onCreate ()
	{
	 	super.onCreate();

	 	Skynet.onApplicationCreate(this);
	 	Log.i("Skynettest","onApplicationCreate");
	}
}
