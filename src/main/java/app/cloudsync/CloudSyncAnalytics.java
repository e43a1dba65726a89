/*
 * Reports cloud sync events to Analytics, either at once through Analytics.logEvent or, for events
 * that must survive a data-clearing restart, by queueing them in one string preference of the
 * non-cloud preferences file. queueAnalyticEvent serialises an event's name and String parameters
 * into that string. sendStoredAnalyticEvents, called directly or through resendPendingAnalytics,
 * parses the string back, sends each event marked analyticSentInNextSession and empties the queue.
 * The verboseLogging flag gates the raw upload response details.
 */
package app.cloudsync;

import app.common.KeyValueMap;
import app.analytics2.Analytics;
import app.common.ObjectCursor;
import app.util.Utility2;

import java.util.Map;

public abstract class CloudSyncAnalytics
{
    /**
     * Gates the response text in reportUploadFailed and the whole of reportUploadResponse.
     */
    public static boolean verboseLogging = false; //don't log uploadResponse info by default


    /**
     * The failure event is sent whatever verboseLogging says; only the uploadResponse parameter
     * depends on it, and a null response becomes the text "null".
     */
    public static void reportUploadFailed(String responseCodeOrErrStr)
    {
        if (responseCodeOrErrStr == null)
            responseCodeOrErrStr = "null";

        KeyValueMap params = new KeyValueMap();

        if (verboseLogging)
            params.put("uploadResponse", responseCodeOrErrStr);
        Analytics.logEvent("cloudDataUploadFailed", params, false);
    }



    /**
     * The event is queued rather than sent, so it goes out after the restart. When no previous ID
     * is stored, queueAnalyticEvent drops the empty value and only the event name is saved.
     */
    public static void reportClearDataAndRestart()
    {
        String uidBeforeCloudRestart = Utility2.getPrefString ("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "");
        KeyValueMap params = new KeyValueMap();
        params.put("prev_installation_id", uidBeforeCloudRestart);
        CloudSyncAnalytics.queueAnalyticEvent("cloudSyncClearDataAndRestart", params);
    }


    public static void reportSyncConflict()
    {
        Analytics.logEvent("cloudSyncConflict", new KeyValueMap(), false);
    }



    public static void reportDataUploaded(SyncParams info)
    {
        KeyValueMap params = new KeyValueMap();
        params.put("cloudSyncSpot", ""+info.getSyncSpot());
        Analytics.logEvent("cloudSyncDataUploaded", params, false);


    }


    /**
     * The platform comes from whichever sign-in info object on info is non-null, checked in code
     * order. When all are null, it falls back to the stored storage strings, where "---" means not
     * set, and these are checked in a different order. If nothing matches, no platform parameter
     * is sent.
     */
    public static void reportDataUploading(SyncParams info)
    {

        KeyValueMap params = new KeyValueMap();


        params.put("cloudSyncSpot", ""+info.getSyncSpot());
        if (info.amazonInfo != null)
            params.put("platform", "Amazon");
        else if (info.googleInfo != null)
            params.put("platform", "Google");
        else if (info.facebookInfo != null)
            params.put("platform", "Facebook");
        else
        {
            String facebookStorageStr = Utility2.getPrefString ("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleStorageStr = Utility2.getPrefString ("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amazonStorageStr = Utility2.getPrefString ("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
            if (!facebookStorageStr.equalsIgnoreCase("---"))
                params.put("platform", "Facebook");
            else if (!googleStorageStr.equalsIgnoreCase("---"))
                params.put("platform", "Google");
            else if (!amazonStorageStr.equalsIgnoreCase("---"))
                params.put("platform", "Amazon");
        }

        Analytics.logEvent("cloudSyncDataUploading", params, false);



    }

    // restart after restoring
    public static void reportDataRestoredAndRestart()
    {
        String uidBeforeCloudRestart = Utility2.getPrefString ("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "");
        KeyValueMap params = new KeyValueMap();
        params.put("prev_installation_id", uidBeforeCloudRestart);
        CloudSyncAnalytics.queueAnalyticEvent("cloudSyncDataRestoredAndRestart", params);
    }


    /**
     * When delayed, the current device UUID is added and the event is queued for the next session;
     * the immediate path sends only next_installation_id.
     */
    public static void reportRestoring(String remoteUuid, boolean delayedUntilNextSession)
    {
        KeyValueMap params = new KeyValueMap();
        params.put("next_installation_id", remoteUuid);
        if (delayedUntilNextSession)
        {
            String deviceId = Utility2.getUuid();
            params.put("deviceIdentifier", deviceId);
            queueAnalyticEvent("cloudSyncRestoring", params);
        } else
        {
            Analytics.logEvent("cloudSyncRestoring", params, false);
        }

    }


    /**
     * Does nothing unless verboseLogging is on.
     */
    public static void reportUploadResponse(String responseCodeOrErrStr, SyncParams info)
    {
        if (!verboseLogging)
            return;

        if (responseCodeOrErrStr == null)
            responseCodeOrErrStr = "null";

        KeyValueMap params = new KeyValueMap();
        params.put("response", responseCodeOrErrStr);
        params.put("cloudSyncSpot", ""+info.getSyncSpot());

        Analytics.logEvent("cloudUploadResponseReceived", params, false);
    }


    /**
     * The map itself becomes the parameter value. queueAnalyticEvent casts every value to String,
     * so it could not take a map; this is why reportRestoredBackup passes map.toString() instead.
     */
    public static void reportCustomEvent(String eventName, Map report)
    {
        KeyValueMap params = new KeyValueMap();
        params.put("report", report);
        Analytics.logEvent(eventName, params, false);
    }

    public static void reportDataQuery(SyncParams info)
    {
        KeyValueMap pm = new KeyValueMap();
        pm.put("info", info.describe());
        pm.put("cloudSyncSpot", ""+info.getSyncSpot());
        Analytics.logEvent("cloudSyncDataQuery", pm, false);
    }



    public static void resendPendingAnalytics()
    {
        sendStoredAnalyticEvents();
    }

    /**
     * In the queue, events are joined by "_abcevent_", parameters within an event by "_xyzparam_",
     * and each key is joined to its value by "_dfgequals_". The event name travels as the
     * parameter analyticEventName. Keys and values must not contain these separators, since
     * parsing simply splits on them.
     */
    public static void sendStoredAnalyticEvents()
    {
        String allEventsString = Utility2.getPrefString ("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
        if (allEventsString != null && !allEventsString.equals(""))
        {
            String oneEventString[] = allEventsString.split("_abcevent_");
            for (int i = 0; i < oneEventString.length; i++)
            {
                String ev = oneEventString[i];
                KeyValueMap params = new KeyValueMap();
                String paramStrings[] = ev.split("_xyzparam_");
                for (int j = 0; j < paramStrings.length; j++)
                {
                    String paramString = paramStrings[j];
                    // split in key and value
                    String keyAndVal[] = paramString.split("_dfgequals_");
                    // queueAnalyticEvent writes only pairs with a non-empty value, so each piece
                    // splits into exactly a key and a value.
                    params.put(keyAndVal[0], keyAndVal[1]);
                }

                String eventName = (String) params.get("analyticEventName");
                // The name is taken out so that it is not sent as a parameter, and
                // analyticSentInNextSession marks the event as replayed.
                params.remove("analyticEventName");
                params.put("analyticSentInNextSession", "true");
                AnalyticsLogger.debugLog("sent analytic "+eventName+"_"+params.toString(), CloudSyncAnalytics.class);
                Analytics.logEvent(eventName, params, false);
            }
        }

        // The queue is emptied after the loop, even when nothing was stored, so the same events
        // are not replayed by a later call.
        Utility2.putPrefString ("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
    }


    public static void reportRestoredBackup(Map map)
    {
        String deviceId = Utility2.getUuid();
        AnalyticsLogger.debugLog("setting restoredBackup event in "+deviceId, CloudSyncAnalytics.class);
        KeyValueMap params = new KeyValueMap();
        params.put("report", map.toString());
        CloudSyncAnalytics.queueAnalyticEvent("restoredBackup", params);
    }


    /**
     * Appends one event to the persisted queue; every value in params must be a String because of
     * the cast below. For example, name "x" with prev_installation_id "abc" stores
     * analyticEventName_dfgequals_x_xyzparam_prev_installation_id_dfgequals_abc. The pair order
     * follows the map's key iteration, and the event is joined to earlier ones with _abcevent_.
     */
    public static void queueAnalyticEvent(String eventName, KeyValueMap params)
    {
        KeyValueMap storeParams = new KeyValueMap();
        storeParams.put("analyticEventName", eventName);
        Object[] paramKeys = params.keys();
        for (int j = 0; j < paramKeys.length; j++)
        {
            String paramKey = (String)paramKeys[j];
            String paramValue = (String) params.get(paramKey);
            storeParams.put(paramKey, paramValue);
        }

        //Save event in shared prefs for next restart
        String paramsStringForThisEventOnly = null;
        for (ObjectCursor i = storeParams.keyIterator(); i.next(); )
        {
            String key = (String)i.current();
            String value = (String) storeParams.get(key);

            // Null or empty values are skipped, because a trailing "key_dfgequals_" would split
            // into a single piece with no value.
            if ((value == null) || value.equals("")) {
                continue;
            }
            String keyValueString = key + "_dfgequals_" + value;

            if (paramsStringForThisEventOnly == null)
                paramsStringForThisEventOnly = keyValueString;
            else
                paramsStringForThisEventOnly = paramsStringForThisEventOnly + "_xyzparam_" + keyValueString;
        }
        String isNullString = paramsStringForThisEventOnly;
        // This is reached only when every value, the event name included, was empty; nothing is
        // stored then.
        if (isNullString == null)
            return;

        String allEventsString = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
        if (!allEventsString.equals(""))
            paramsStringForThisEventOnly = allEventsString + "_abcevent_" + paramsStringForThisEventOnly;

        AnalyticsLogger.debugLog("save event analytic in storage " + paramsStringForThisEventOnly, CloudSyncAnalytics.class);
        Utility2.putPrefString("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", paramsStringForThisEventOnly );
    }


    public static void reportSignInClicked(String platform)
    {
        if (platform == null)
            platform = "null";

        KeyValueMap params = new KeyValueMap();
        params.put("platform", platform);
        Analytics.logEvent("cloudSyncSignInClicked", params, false);
    }

    public static void reportSignInFailed(String platform, String reason)
    {
        if (platform == null)
            platform = "null";

        KeyValueMap params = new KeyValueMap();
        params.put("platform", platform);
        params.put("reason", reason);
        Analytics.logEvent("cloudSyncSignInFailed", params, false);

    }


    public static void reportSignInSuccess(String platform, boolean queue)
    {
        if (platform == null)
            platform = "null";

        KeyValueMap params = new KeyValueMap();
        params.put("platform", platform);
        Analytics.logEvent("cloudSyncSignInSuccess", params, false);

    }

    public static void reportSignOutClicked(String platform)
    {
        if (platform == null)
            platform = "null";

        KeyValueMap params = new KeyValueMap();
        params.put("platform", platform);
        Analytics.logEvent("cloudSyncSignOutClicked", params, false);
    }


    /**
     * delayedUntilNextSession chooses between sending now and queueing for after the restart, and
     * reportSignOutSuccess follows the same pattern.
     */
    public static void reportSignOutFail(String platform, boolean delayedUntilNextSession)
    {
        if (platform == null)
            platform = "null";

        KeyValueMap params = new KeyValueMap();
        params.put("platform", platform);

        // call immediately
        if (!delayedUntilNextSession)
            Analytics.logEvent("cloudSyncSignOutFail", params, false);
            // call after restart
        else
            queueAnalyticEvent("cloudSyncSignOutFail", params);

    }



    public static void reportSignOutSuccess(String platform, boolean delayedUntilNextSession)
    {
        if (platform == null)
            platform = "null";

        KeyValueMap params = new KeyValueMap();
        params.put("platform", platform);
        // call immediately
        if (!delayedUntilNextSession)
            Analytics.logEvent("cloudSyncSignOutSuccess", params, false);
            // call after restart
        else
            queueAnalyticEvent("cloudSyncSignOutSuccess", params);

    }


    public static void reportTimeOutDetected()
    {
        Analytics.logEvent("cloudSyncTimeOutDetectedFromClient", new KeyValueMap(), false);
    }


}
