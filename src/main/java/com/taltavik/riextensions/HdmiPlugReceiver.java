/*
 * Listens for HDMI plug broadcasts and forwards connect and disconnect events to
 * GameController.platform, but only when the remote flag is on and the device reports the HDMI-CEC
 * feature.
 */
package com.taltavik.riextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core2.GameController;

import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class HdmiPlugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing remote value falls back to "false", so the listener stays inert unless the
        // flag is set to true.
        if (!Boolean.parseBoolean(RemoteConfigManager.getConfigStringOrDefault("hdmi_disconnect_listener_enabled", "false")))
            return;

        if(context.getPackageManager().hasSystemFeature("android.hardware.hdmi.cec")) {
            if ("android.intent.action.HDMI_PLUGGED".equals(intent.getAction())) {
                // A broadcast without the state extra counts as unplugged.
                final boolean plugged = intent.getBooleanExtra("state", false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!plugged) {
                            try { GameController.platform.onDisconnected(); } catch (Exception e) { e.printStackTrace(); }
                        } else {
                            try { GameController.platform.onConnected(); } catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                }).start();
            }
        }
    }
}
