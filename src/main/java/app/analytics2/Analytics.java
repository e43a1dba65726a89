/*
 * Turns each event's parameters into strings and sends the same event to four sinks in a fixed
 * order: agent, database client, analytics service, attribution. The service step is skipped while
 * GameContext.errorReporter is null. start brings up the extension's own analytics, and startAsync
 * starts the service and fills userPseudoId. The name table, consent flag and pseudo id are static
 * and shared by every caller.
 */
package app.analytics2;

import android.content.Context;
import android.os.Bundle;

import analytics2.AnalyticsAgent;
import app.analytics.AppsFlyerEvents;
import app.common.KeyValueMap;
import app.util.Utility2;
import callbacks.ResultCallback;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.PrefKeys;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's analytics facade. Each event goes to the extension's own analytics (AnalyticsAgent
 * and the database client analytics.Logger), to the analytics service (GameContext.errorReporter)
 * under its name from the event-name table, and to the attribution service through
 * AppsFlyerEvents. trackEvent, track, sendEvent, recordEvent, trackWindowEvent, r and o are the
 * same call under the names the callers use.
 */
public abstract class Analytics {
    /**
     * Maps a game event name to the service's name; names missing from it go to the service
     * unchanged. setEventNameTable replaces it as a whole.
     */
    public static KeyValueMap eventNameTable = new KeyValueMap();
    public static KeyValueMap fbEventNameTable = new KeyValueMap(), fbStandardEvents = new KeyValueMap(), fbStandardParams = new KeyValueMap();
    public static boolean showEventLogToast, userConsent, isInitialized;
    /**
     * Stays "NA" until the service's fetchInstanceId succeeds.
     */
    public static String userPseudoId = "NA";

    public static void logEvent(String name, KeyValueMap params, boolean immediate) {
        // Every key and value goes through String.valueOf, so quantity 3 becomes "3" and a null
        // value becomes "null". Null params give an empty map, and the event is still sent.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (Object key : params.keys()) map.put(String.valueOf(key), String.valueOf(params.get(key)));
        }
        AnalyticsAgent.logEvent(name, map, null);
        // Only the database client receives the immediate flag.
        analytics.Logger.queueEvent(name, map, null, immediate);
        if (GameContext.errorReporter != null) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Keys are renamed by the service's own rule. If two keys end up with the same
                // name, Bundle keeps the last put, and HashMap order decides which one that is.
                bundle.putString(GameContext.errorReporter.sanitizeParamName(entry.getKey()), entry.getValue());
            }
            // With a table entry "ri_purchase" -> "purchase", the service logs "purchase" while
            // the other sinks keep "ri_purchase".
            Object serviceName = eventNameTable.get(name);
            GameContext.errorReporter.logEvent(serviceName != null ? serviceName.toString() : name, bundle);
        }
        // Attribution gets the original name and the unrenamed keys.
        AppsFlyerEvents.trackEventIfAllowed(name, map);
        if (showEventLogToast) Utility2.showToast("Event: " + name + " " + map, 2000);
    }

    public static void trackEvent(String name, KeyValueMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void track(String name, KeyValueMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void sendEvent(String name, KeyValueMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void recordEvent(String name, KeyValueMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void trackWindowEvent(String name, KeyValueMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    /** Events named in the remote config's critical list are uploaded at once. */
    public static boolean isCriticalEvent(String name) {
        String list = RemoteConfigManager.getConfigStringOrDefault(PrefKeys.criticalEventsKey, "");
        // Splits on runs of anything other than letters, digits and underscore, so "a, b;c" gives
        // a, b and c. The match is exact and case-sensitive.
        for (String critical : list.split("[^A-Za-z0-9_]+")) {
            if (critical.equals(name)) return true;
        }
        return false;
    }

    /** Logs each entry of the server's log_data as a parameter of one log_data event. */
    public static void logData(JSONObject data) {
        KeyValueMap params = new KeyValueMap();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt keeps the raw JSON value; logEvent then turns it into text with String.valueOf.
            // The event is always sent with immediate false.
            params.put(key, data.opt(key));
        }
        logEvent("log_data", params, false);
    }

    public static void setUserProperties(JSONObject properties) {
        if (GameContext.errorReporter == null) return;
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns numbers and booleans into their text.
            GameContext.errorReporter.setUserProperty(key, properties.optString(key));
        }
    }

    public static void setUserConsent(boolean consent) {
        // The flag is recorded even when no service is set, though it is only passed on to
        // isFeatureEnabled when one is.
        userConsent = consent;
        if (GameContext.errorReporter != null) GameContext.errorReporter.isFeatureEnabled(consent);
    }

    public static void setEventNameTable(KeyValueMap table) {
        eventNameTable = table;
    }

    public static void setFbEventNameTable(KeyValueMap table) {
        fbEventNameTable = table;
    }

    public static void setFbStandardEvents(KeyValueMap table) {
        fbStandardEvents = table;
    }

    public static void setFbStandardParams(KeyValueMap table) {
        fbStandardParams = table;
    }

    public static void setShowEventLogToast(boolean show) {
        showEventLogToast = show;
    }

    public static String getUserPseudoIdFirebase() {
        return userPseudoId;
    }

    /** Starts the analytics service and asks it for this install's id. */
    public static void startAsync() {
        if (GameContext.errorReporter == null) return;
        GameContext.errorReporter.initialize((Context) GameContext.activity);
        GameContext.errorReporter.fetchInstanceId(new ResultCallback() {
            @Override
            public void onSuccess(String... results) {
                // Only the first result is kept. It is set from the callback, so reads before it
                // arrives still see "NA".
                userPseudoId = results[0];
            }
        });
    }

    /** Starts the extension's own analytics, once the app-init config is known. */
    public static void start() {
        // The agent is set up before the database client, and isInitialized turns true only after
        // both calls return.
        AnalyticsAgent.init();
        analytics.Logger.initialize();
        isInitialized = true;
    }

    public static void startSession() {
        AnalyticsAgent.restartSession();
    }

    /** Sends what the session has queued. */
    public static void endSession() {
        // The agent is flushed before the database client's exit step.
        AnalyticsAgent.flushOnExit();
        analytics.Logger.onExit();
    }

    public static void onPermissionRequested(String permission) {
        logPermission("ri_permission_requested", permission);
    }

    public static void logPermissionGranted(String permission) {
        logPermission("ri_permission_granted", permission);
    }

    public static void logPermissionDenied(String permission) {
        logPermission("ri_permission_denied", permission);
    }

    public static void logPermission(String name, String permission) {
        KeyValueMap params = new KeyValueMap();
        params.put("permission", permission);
        logEvent(name, params, false);
    }

    public static void logPurchase(String itemName, String productId, int quantity, double price, String currency, String orderId, KeyValueMap extraParams) {
        KeyValueMap params = new KeyValueMap();
        // The extras go in first, so the fixed keys below overwrite same-named extras: an extra
        // "currency" is replaced by the currency argument. Purchases are always sent with
        // immediate true.
        if (extraParams != null) params.putAll(extraParams);
        params.put("item_name", itemName);
        params.put("item_id", productId);
        params.put("quantity", quantity);
        params.put("value", price);
        params.put("currency", currency);
        params.put("transaction_id", orderId);
        logEvent("ri_purchase", params, true);
    }
}
