// Stand-in for com.appsflyer.AppsFlyerLib (af-android-sdk, served only as an AAR): no attribution
// service stands behind it; once started, it tells the conversion listener that no conversion data
// came, and events go to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionDataListener, Context context) {
        listener = conversionDataListener;
        return this;
    }

    public void start(Context context) {
        // Answers inside start itself; AppsFlyer delivers conversion data later, once its servers
        // reply.
        if (listener != null) listener.onConversionDataFail("No attribution service");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyerLib", "event " + eventName + " " + eventValues + " user " + customerUserId);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /** The install id, made once and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getLeastSignificantBits();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d("AppsFlyerLib", "uninstall token " + token);
    }
}
