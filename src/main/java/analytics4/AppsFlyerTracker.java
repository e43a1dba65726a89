/*
 * Static wrapper around the AppsFlyer SDK singleton. Each method forwards to
 * AppsFlyerLib.getInstance(), so init, start, event logging, the customer id and uninstall-token
 * updates all act on one shared SDK instance.
 */
package analytics4;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public abstract class AppsFlyerTracker {
    public static String getAppsFlyerUid(Context context) { return AppsFlyerLib.getInstance().getAppsFlyerUID(context); }

    /**
     * init must run before start; the SDK starts with the values given here.
     */
    public static void initialize(String str, AppsFlyerConversionListener appsFlyerConversionListener, Context context) {
        AppsFlyerLib.getInstance().init(str, appsFlyerConversionListener, context);
    }

    /**
     * The raw Map goes to the SDK unchanged as the event's values.
     */
    public static void logEvent(Context context, String str, Map map) { AppsFlyerLib.getInstance().logEvent(context, str, map); }

    public static void setCustomerUserId(String str) { AppsFlyerLib.getInstance().setCustomerUserId(str); }

    public static void start(Context context) { AppsFlyerLib.getInstance().start(context); }

    public static void updateServerUninstallToken(Context context, String str) { AppsFlyerLib.getInstance().updateServerUninstallToken(context, str); }
}
