/*
 * Collects the query parameters of an app-link launch for attribution. trackDeeplink reloads the
 * accumulated pair string from preferences and merges in each pair of the current launch URI
 * through appendQueryParam. It then saves the string and reports a trimmed copy carrying the path
 * through sendDeeplinkAttribution, with InitTracker start and completion calls around the work.
 */
package campaign;

import app.analytics2.Analytics;
import app.common.KeyValueMap;
import app.common.PrefsStore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;

public abstract class DeeplinkManager {

    /**
     * Accumulated name=value pairs joined by '&'. This static state is reloaded from preferences
     * on each trackDeeplink call.
     */
    public static String deeplinkParams = "";

    public static void appendQueryParam(String param, Uri data) {
        param+= "=" + data.getQueryParameter(param);
        // The pair is skipped when the same text already occurs anywhere in the string, so
        // repeated launches with one link add nothing.
        if (!deeplinkParams.contains(param)) deeplinkParams += param + "&";
    }

    public static void sendDeeplinkAttribution(String attribution) {
        KeyValueMap params = new KeyValueMap();
        params.put("attribution", attribution);
        Analytics.logEvent("deeplink_attribution_success", params, false);
    }


    public static void trackDeeplink() {
        deeplinkParams = PrefsStore.getString("deeplink_attribution", "");
        try {
            Intent intent = ((Activity) GameContext.activity).getIntent();
            if (intent == null || intent.getData() == null) return;

            Uri data = intent.getData();
            if (data.getPath() == null || !data.getPath().contains("applinks")) return;
            InitTracker.onModuleStart("deeplink");

            try {
                for (String param : intent.getData().getQueryParameterNames()) {
                    appendQueryParam(param, data);
                }
                // The string is saved before trimming, so the stored value keeps its trailing '&'
                // and has no pathString entry.
                PrefsStore.putString("deeplink_attribution", deeplinkParams);


                if (!deeplinkParams.equals("")) {
                    if (deeplinkParams.endsWith("&"))
                        deeplinkParams = deeplinkParams.substring(0, deeplinkParams.length() - 1);
                    if (!deeplinkParams.contains("pathString")) {
                        // Example: pairs a=1 and b=2 from an empty start are reported as
                        // a=1&b=2&pathString= followed by the URI path.
                        deeplinkParams = deeplinkParams + "&" + "pathString=" + data.getPath();
                    }
                    sendDeeplinkAttribution(deeplinkParams);
                }

                InitTracker.onModuleComplete("deeplink", InitTracker.status.success);

            }catch (Exception e){
                InitTracker.onModuleComplete("deeplink", InitTracker.status.failed);
                e.printStackTrace();
            }
        }catch (Exception e){
            System.out.println("CAMPAIGN error ");
            e.printStackTrace();
        }

    }

}
