/*
 * Fans the host activity's lifecycle callbacks out to two kinds of add-ons found in manifest
 * meta-data: Plugin instances, which are built once and called directly, and proxy classes, whose
 * public static methods of the same name are found and called by reflection. Discovery happens
 * only in onCreate through LoadPlugins, so every other callback just walks the two maps filled
 * there. Before onCreate, those callbacks reach nobody. Each callback goes to all Plugin instances
 * first and then to all proxy classes, each group in HashMap order rather than manifest order. The
 * remaining methods wrap Skynet purchase, redeem, exit and sound calls, reading static fields of
 * TactilePlayerActivity and reporting results to Unity through UnitySendMessage.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.dornero.android.Skynet;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager
{
	/**
	 * Lazily created by instance(). The one object, and so both maps, outlives any single
	 * activity, which is why LoadPlugins skips names it already holds.
	 */
	private static PluginManager _instance;
	private static final String TAG = "dk.jaltator.player.PluginManager";
	
	/**
	 * Keyed by the fully qualified class name taken from the manifest key. Each value is the
	 * single instance built by that class's public no-argument constructor.
	 */
	private HashMap<String, Plugin> plugins;
	/**
	 * Holds classes, not instances. Callbacks must be public static methods, because they are
	 * invoked with a null receiver.
	 */
	private HashMap<String, Class<?>> prime31Plugins;	// Plugins for forwarding events from original proxy classes used by Prime31
	
	/**
	 * Creates the manager on the first call and returns that same object on every later call.
	 */
	public static PluginManager instance()
	{
		if(_instance == null)
			_instance = new PluginManager();
		
		return _instance;
	}
	
	public PluginManager()
	{
		plugins = new HashMap<String, Plugin>();
		prime31Plugins = new HashMap<String, Class<?>>();
	}
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	Log.d(TAG, "onCreate");
    	
    	// Loading happens in the same call, so each plugin's own onCreate receives this bundle
    	// straight after it is built. On a re-created activity, names already loaded are skipped,
    	// and the existing instances simply get onCreate again.
    	LoadPlugins();
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onCreate(savedInstanceState);
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onCreate", new Class<?>[]{ Bundle.class }, new Object[]{ savedInstanceState });
	}
    
	protected void onNewIntent(Intent intent)
	{
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onNewIntent(intent);
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onNewIntent", new Class<?>[]{ Intent.class }, new Object[]{ intent });
	}
	
	/**
	 * The codes pass through unchanged. For proxies the two ints are boxed into the argument array
	 * and unboxed by reflection, so a proxy must declare exactly onActivityResult(int, int,
	 * Intent) to be found.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d(TAG, "onActivityResult");
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onActivityResult(requestCode, resultCode, data);
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onActivityResult", new Class<?>[]{ int.class, int.class, Intent.class }, new Object[]{ requestCode, resultCode, data });
	}
	
	/**
	 * Parameterless callbacks like this one pass empty type and argument arrays, so a proxy's
	 * static method must take no arguments or it is silently not called.
	 */
	public void onStart()
	{
		Log.d(TAG, "onStart");
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onStart();
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onStart", new Class<?>[]{ }, new Object[]{ });
	}
	
	public void onStop()
	{
		Log.d(TAG, "onStop");
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onStop();
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onStop", new Class<?>[]{ }, new Object[]{ });
	}
	
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onDestroy();
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onDestroy", new Class<?>[]{ }, new Object[]{ });
	}
	
	public void onRestart()
	{
		Log.d(TAG, "onRestart");
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onRestart();
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onRestart", new Class<?>[]{ }, new Object[]{ });
	}
	
	public void onPause()
	{
		Log.d(TAG, "onPause");
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onPause();
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onPause", new Class<?>[]{ }, new Object[]{ });
	}
	
	public void onResume()
	{
		Log.d(TAG, "onResume");
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onResume();
		
		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onResume", new Class<?>[]{ }, new Object[]{ });
	}
	
	public void onBackPressed()
	{
		Log.d(TAG, "onBackPressed");
		for(Map.Entry<String, Plugin> e : plugins.entrySet())
		    e.getValue().onBackPressed();

		// Prime31 plugins
		for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onBackPressed", new Class<?>[]{ }, new Object[]{ });
	}
	
	/**
	 * The same Bundle goes to every plugin and then every proxy in turn. They all share one key
	 * space, so a later one can overwrite a key an earlier one wrote.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    Log.d(TAG, "onSaveInstanceState");
	    for(Map.Entry<String, Plugin> e : plugins.entrySet())
	    	e.getValue().onSaveInstanceState(savedInstanceState);
	    
		// Prime31 plugins
	    for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onSaveInstanceState", new Class<?>[]{ Bundle.class }, new Object[]{ savedInstanceState });
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    Log.d(TAG, "onRestoreInstanceState");
	    for(Map.Entry<String, Plugin> e : plugins.entrySet())
	    	e.getValue().onRestoreInstanceState(savedInstanceState);
	    
		// Prime31 plugins
	    for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onRestoreInstanceState", new Class<?>[]{ Bundle.class }, new Object[]{ savedInstanceState });
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
	    Log.d(TAG, "onConfigurationChanged");
	    for(Map.Entry<String, Plugin> e : plugins.entrySet())
	    	e.getValue().onConfigurationChanged(newConfig);
	    
	    // Prime31 plugins
	    for(Map.Entry<String, Class<?>> e : prime31Plugins.entrySet())
			InvokePrime31Callback(e.getValue(), "onConfigurationChanged", new Class<?>[]{ Configuration.class }, new Object[]{ newConfig });
	}
	
	/**
	 * Only Plugin instances hear about focus changes; no proxy method is looked up for this
	 * callback.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    Log.d(TAG, "onWindowFocusChanged");
	    for(Map.Entry<String, Plugin> e : plugins.entrySet())
	    	e.getValue().onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Looks up by the fully qualified class name used as the manifest key. Returns null for an
	 * unknown name, or for any name before onCreate has loaded plugins.
	 */
	public Plugin getPlugin(String name)
	{
		return plugins.get(name);
	}

  /**
   * Used for package manager access during discovery. If UnityPlayer.currentActivity is null at
   * that point, the resulting exception is caught in getPluginClasses and no plugins load.
   */
  private Activity getActivity() {
	return UnityPlayer.currentActivity;
  }
	
	// Invokes a static callback method using reflection.
    private void InvokePrime31Callback(Class<?> klass, String methodName, Class[] methodInterface, Object[] arguments)
    {
        try
        {
			// getMethod matches only public methods, inherited ones included, whose parameter
			// types equal methodInterface exactly. A mismatch throws NoSuchMethodException.
			Method method = klass.getMethod(methodName, methodInterface);
			// A null receiver works only for static methods, so an instance method throws here.
			// Anything the callback itself throws arrives wrapped in InvocationTargetException,
			// and all of these are swallowed below.
			method.invoke(null, arguments);
        }
        catch (Exception ex)
        {
        	// Do nothing - if the plugin doesn't contain the method, simply don't invoke it.
        }
    }
    
	// Returns a list of all the names of classes that should be loaded as plugins.
	// Any meta data key added to the manifest file with the value specified by the
	// metaDataValue parameter will be considered a plugin. 
	//
	// The name put in the meta data key field must be the full path to the class, including packages.
	//
	// The class referenced by the key must have a default constructor, and must be
	// an authentic instance of dk.jaltator.player.Plugin.
	private List<String> getPluginClasses(String metaDataValue)
	{
		// Starts empty and is returned even on failure, so callers always get a list, never null.
		List<String> pluginClasses = new ArrayList<String>();
		try
		{
			// GET_META_DATA is needed for ai.metaData to be filled. It is null when the
			// application declares no meta-data; keySet then throws, and the outer catch leaves
			// the list empty.
			ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
		    Bundle bundle = ai.metaData;
		    for (String key : bundle.keySet())
		    {
		    	try
		    	{
			    	Object bundleValue = bundle.get(key);
			    	// Only string values qualify, so an integer or boolean meta-data entry never
			    	// marks a plugin.
			    	if(bundleValue instanceof String)
			    	{
			    		String value = (String) bundleValue;
				    	// The match ignores case, so a value of tactileplayerplugin selects its
				    	// key just as TactilePlayerPlugin does. The key, not the value, is the
				    	// class name that gets loaded.
				    	if(value.equalsIgnoreCase(metaDataValue))
				    		pluginClasses.add(key);
			    	}
		    	}
		    	catch(Exception ex)
		    	{
		    		// Ignore
		    	}
		    }
		}
		catch(Exception ex)
		{
			// Only the requested value is logged, not the exception itself.
			Log.e(TAG, "Failed to get plugin classes for meta data value: " + metaDataValue);
		}
		
	    return pluginClasses;
	}
	
	// Loads classes declared in AndroidManifest.xml as plugins.
	private void LoadPlugins()
	{
		// Native Tactile Player plugins.
		List<String> pluginNames = getPluginClasses("TactilePlayerPlugin");
		for(String pluginName : pluginNames)
		{
			try
			{
				// Bundle keys are unique within one call, so this fires only when onCreate runs
				// again on the shared instance. The first-loaded object is kept.
				if(plugins.containsKey(pluginName))
				{
					Log.w(TAG, "Tactile Player Plugin named " + pluginName + " included twice - skipping");
					continue;
				}
				
				Log.d(TAG, "Loading Tactile Player Plugin class: " + pluginName);
				// An unknown name throws ClassNotFoundException, which lands in the catch below
				// and skips just this entry.
				Class<?> klass = Class.forName(pluginName);
				if(klass != null)
				{
					// getConstructor() with no arguments finds only a public no-argument
					// constructor. Without one it throws NoSuchMethodException, which is caught
					// below.
					Constructor<?> ctor = klass.getConstructor();
					if(ctor != null)
					{
						Object o = ctor.newInstance();
						// The object is built before the type check, so a class that is not a
						// Plugin still runs its constructor and is then dropped.
						if(o instanceof Plugin)
						{
							plugins.put(pluginName, (Plugin) o);
							Log.i(TAG, "Loaded Tactile Player Plugin: " + pluginName + ".");
						}
						else
							Log.e(TAG, "Failed to load Tactile Player Plugin: " + pluginName + ". Class instance did not inherit from dk.jaltator.player.Plugin!");
					}
					else
						Log.e(TAG, "Failed to load Tactile Player Plugin: " + pluginName + ". Class instance did not have a default constructor!");
				}
				else
					Log.e(TAG, "Failed to load Tactile Player Plugin: " + pluginName + ". Could get class for plugin name!");
			}
			catch(Exception ex)
			{
				// Any failure drops only this plugin, and the loop carries on with the next name.
				Log.e(TAG, "Failed to load plugin: " + pluginName + ". Exception: " + ex);
			}
		}
		
		// Proxy classes from Prime31.
		List<String> proxyNames = getPluginClasses("UnityPlayerActivityProxy");
		// Proxy classes are resolved but never instantiated. Class.forName does initialize them,
		// though, so their static initializers run here.
		for(String proxyName : proxyNames)
		{
			if(prime31Plugins.containsKey(proxyName))
			{
				Log.w(TAG, "Prime31 Activiy Proxy Plugin named " + proxyName + " included twice - skipping");
				continue;
			}
			
			// Only ClassNotFoundException is handled here, a narrower catch than the one used for
			// Plugin classes.
			try
			{
				Class<?> klass = Class.forName(proxyName);
				prime31Plugins.put(proxyName, klass);
				Log.i(TAG, "Loaded Prime31 Activiy Proxy Plugin: " + proxyName + ".");
			}
			catch(ClassNotFoundException e)
			{
				Log.e(TAG, "Failed to load Prime31 Activiy Proxy Plugin: " + proxyName + ". Could get class for plugin name!");
			}
		}
	}	


	/**
	 * The result comes back asynchronously through the Skynet callback, not as a return value.
	 * Unity's sdkObject receives purchaseProductSuccess or purchaseProductFail, with the product
	 * identifier as the message.
	 */
	public void purchaseProduct(String identifier)
	{
		Log.i("purchaseProduct",identifier);

		// Relies on TactilePlayerActivity.curActivity, which stays null until that activity's
		// onCreate has finished its Skynet setup.
		Skynet.purchaseProduct(TactilePlayerActivity.curActivity, identifier, new Skynet.PurchaseCallback() {
			@Override
			public void onPurchaseSucceeded(String identifier) {
				Log.i("purchaseProduct","java purchaseProduct success, identifier:"+identifier);
				UnityPlayer.UnitySendMessage("sdkObject","purchaseProductSuccess",identifier);
			}
			
			@Override
			public void onPurchaseFailed(String identifier, String errorMsg) {
				Log.i("purchaseProduct","java purchaseProduct fail, identifier:"+identifier);
				// errorMsg is neither logged nor forwarded, so Unity learns which product failed
				// but not why.
				UnityPlayer.UnitySendMessage("sdkObject","purchaseProductFail",identifier);
			}
		});
	}
	
	/**
	 * Returns tmpName until the Skynet login callback in TactilePlayerActivity assigns the
	 * signed-in username.
	 */
	public String getUserName ()
	{
		return TactilePlayerActivity.userName;
	}

	public void showRedeemView()
	{
		Log.i("showRedeemView","showRedeemView");

	       // Success sends the redeemed code to redeemCallbackSuccess. Failure sends the error
	       // message, not a code, to redeemCallbackFail.
	       Skynet.showRedeemView(TactilePlayerActivity.curActivity, new Skynet.RedeemListener() {
	                @Override
	                public void onRedeemSucceed(String reddem_code) {
						UnityPlayer.UnitySendMessage("sdkObject","redeemCallbackSuccess",reddem_code);
	                }

	                @Override
	                public void onRedeemFail(String err_msg) {
						UnityPlayer.UnitySendMessage("sdkObject","redeemCallbackFail",err_msg);
	                }
	            });
	}

	public int getSkynetSoundStatus()
	{
		return  Skynet.getSoundStatus();
	}

	/**
	 * Only shows the prompt and does not finish the activity. Unity receives
	 * onExitCallbackConfirmed or onExitCallbackCanceled with a fixed string, and any actual exit
	 * is left to the receiver.
	 */
	public void showExit()
	{
		Log.i("showExit","showExit");
		Skynet.showExit(TactilePlayerActivity.curActivity, new Skynet.ExitCallback() {
			@Override
			public void onExitConfirmed() {
				UnityPlayer.UnitySendMessage("sdkObject","onExitCallbackConfirmed","Confirmed");
			}

			@Override
			public void onExitCanceled() {
				UnityPlayer.UnitySendMessage("sdkObject","onExitCallbackCanceled","Canceled");
			}
		});
	}

	}
