/*
 * A Unity host activity that calls its superclass first, then forwards each lifecycle callback to
 * the PluginManager singleton. It also keeps the window in immersive full-screen and drives the
 * Skynet SDK alongside the plugins. onCreate initializes Skynet and publishes this activity and
 * the logged-in username through static fields, which PluginManager reads for purchase, redeem and
 * exit calls. A back press first shows Skynet's exit prompt and runs the default back action only
 * on confirmation.
 */
package dk.jaltator.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.dornero.android.SkynetUser;
import com.unity3d.player.UnityPlayerNativeActivity;

public class TactilePlayerActivity extends UnityPlayerNativeActivity
{
	protected static final String TAG = "dk.jaltator.player.TactilePlayerActivity";

	/**
	 * Assigned at the end of onCreate and never cleared. PluginManager passes it to every Skynet
	 * call it makes.
	 */
	public static Activity curActivity;
	/**
	 * Overwritten by the Skynet login callback and read by PluginManager.getUserName.
	 */
	public static  String userName = "tmpName";

	@SuppressLint("NewApi")
	private void EnableImmersiveMode()
	{
		// IMMERSIVE_STICKY and its companion flags exist only from API 19; older devices keep the
		// normal system bars.
		if(Build.VERSION.SDK_INT >= 19)
		{
			Log.d(TAG, "Enabling immersive sticky mode on KitKat+");
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// Enable immersive mode by default, before the plugins are initialized.
    	EnableImmersiveMode();
    	
    	// Initialize all plugins
    	PluginManager.instance().onCreate(savedInstanceState);
    
    	// The listener re-applies the flags whenever system UI visibility changes, so bars that
    	// the system brings back are hidden again.
    	if(Build.VERSION.SDK_INT >= 19)
    	{
    		View decorView = getWindow().getDecorView();
    		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() 
    		{
    		    @Override
    		    public void onSystemUiVisibilityChange(int visibility) 
    		    {
    		    	Log.d(TAG, "onSystemUiVisibilityChange");
    		    	EnableImmersiveMode();
    		    }
    		});
    	}

     	// skynetsdk init!!
        Log.i("Skynettest","onCreate");
        Skynet.initialize(this, new SkynetSettings("YOUR_SKYNET_APP_KEY", "YOUR_SKYNET_APP_SECRET"), new Skynet.SkynetInterface() {
            @Override
            public void onUserLoggedIn(SkynetUser skynetUser) {
            	Log.i("Skynettest", skynetUser.username);
            	// Runs inside Skynet's callback, so getUserName keeps returning tmpName until a
            	// login has been reported.
            	userName =  skynetUser.username;
            }

            @Override
            public void onSdkInitializeCompleted() {
            	Log.i("Skynettest","onSdkInitializeCompleted");
            }
        }, true);
        
        Skynet.onActivityCreate(this);
        // Published only after Skynet is set up. PluginManager calls made before this point see
        // null, or an earlier activity.
        TactilePlayerActivity.curActivity = this;
    	Log.i("Skynettest","onActivityCreate");
    }

	@Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	PluginManager.instance().onNewIntent(intent);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		PluginManager.instance().onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    protected void onStart()
    {
        super.onStart();
        PluginManager.instance().onStart();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        PluginManager.instance().onStop();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
        PluginManager.instance().onDestroy();
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        PluginManager.instance().onRestart();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Plugins are paused before Skynet is told.
        PluginManager.instance().onPause();
        
    	// skynetsdk onpause!!
        Skynet.onPause(this);
        Log.i("Skynettest","onPause");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();        
        // Re-applied on every resume, because the visibility flags can be lost while the activity
        // is in the background.
        EnableImmersiveMode();        
        PluginManager.instance().onResume();

    	// skynetsdk onresume!!
        Skynet.onResume(this);
        // Points Skynet back at this activity after each resume.
        Skynet.setCurrentActivity(this);
    	Log.i("Skynettest","onResume");
    	Log.i("Skynettest","setCurrentActivity");
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back asks first; only a confirmed exit goes on to the default back action.
    	Skynet.showExit(this, new Skynet.ExitCallback() {

            @Override
            public void onExitConfirmed() {
                Log.i("Skynettest","onExitConfirmed");
                // The qualified super reaches the activity's superclass from inside the anonymous
                // callback. A plain super there would refer to the callback's own superclass.
                TactilePlayerActivity.super.onBackPressed();
            }
            @Override
            public void onExitCanceled() {
                Log.i("Skynettest","onExitCanceled");
            }
        });
    	// Runs as soon as showExit returns, not inside either callback. Plugins therefore hear of
    	// every back press, whether or not the exit is confirmed.
    	PluginManager.instance().onBackPressed();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The order here is reversed compared with the other callbacks: plugins write into the
        // bundle before the superclass saves its own state.
        PluginManager.instance().onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        PluginManager.instance().onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);

        PluginManager.instance().onConfigurationChanged(newConfig);
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		PluginManager.instance().onWindowFocusChanged(hasFocus);
	}
}
