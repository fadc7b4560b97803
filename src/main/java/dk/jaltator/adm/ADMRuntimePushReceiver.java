package dk.jaltator.adm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dk.jaltator.player.PluginManager;

/**
 * Registered by ADMPlugin only between onResume and onPause, so it handles messages only while the
 * app is in front.
 */
public class ADMRuntimePushReceiver extends BroadcastReceiver {

    private static final String TAG = "dk.jaltator.adm.ADMRuntimePushReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // This method will be called whenever ADM broadcasts a message while the app is running.
        Log.i(TAG, "Received push message while running");

        if (intent != null) {
            // Only handle ADM receive broadcasts.
            if (intent.getAction().equals("com.amazon.device.messaging.intent.RECEIVE")) {
                // Forward the message payload to the plugin and stop further delivery.
                String payload = "{}";
                if (intent.hasExtra("payload")) {
                    payload = intent.getStringExtra("payload");
                }
                // The plugin is looked up by its full class name, and the cast assumes it was
                // registered under that name.
                ADMPlugin plugin = (ADMPlugin) PluginManager.instance().getPlugin("dk.jaltator.adm.ADMPlugin");
                plugin.remoteNotificationWasReceived(payload);
                // Ends this ordered broadcast here, so receivers with lower priority do not also
                // handle the message.
                abortBroadcast();
            }
        } else {
            Log.i(TAG, "Intent was null for ADMRuntimePushReceiver.onReceive");
        }
    }
}
