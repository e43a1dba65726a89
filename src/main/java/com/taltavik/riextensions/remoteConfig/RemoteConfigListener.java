/*
 * Defines the callback through which RemoteConfigManager reports the state of each config it
 * applies.
 */
package com.taltavik.riextensions.remoteConfig;

public interface RemoteConfigListener {
    void onStateChanged(RemoteConfigManager.RemoteConfigState configState);
}
