/*
 * Starts the AppLovin SDK once, using the key from the app's string resources and the "max"
 * mediation provider. The configuration is built on the calling thread, while initialize() is
 * posted to the main thread through Utility2.runOnMainThread, so init() returns before the SDK
 * starts. There is no ready flag and no reset, so initStarted stays true for the life of the
 * process.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import app.util.Logger;
import app.util.Utility2;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.GameContext;

import java.util.Arrays;

public class AppLovinHelper {

    public static boolean initStarted = false;

    public static synchronized void init() {
        if (!initStarted) {
            // Set inside the synchronized method before any work, so repeated or concurrent calls
            // fall to the log branch.
            initStarted = true;
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                    .builder(((Context) GameContext.activity).getString(R.string.applovin_sdk_key), (Context) GameContext.activity)
                    .setTestDeviceAdvertisingIds(Arrays.asList("YOUR_TEST_DEVICE_ADVERTISING_ID")).setMediationProvider("max")
                    .build();
            Utility2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The completion listener is empty, so nothing in this class records when the
                    // SDK becomes ready.
                    AppLovinSdk.getInstance((Context) GameContext.activity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                        }
                    });
                }
            });
        } else {
            Logger.log("Init Already Called");
        }
    }
}
