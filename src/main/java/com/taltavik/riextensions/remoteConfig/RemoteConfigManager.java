/*
 * Builds the game's active remote configuration and pushes its values into the rest of the game.
 * initConfig resets the shared static state, creates a RemoteConfigTask as configSource and
 * preloads configMap with bundled defaults. Each accepted applyConfig call builds a fresh map from
 * those defaults and lets configSource merge the incoming JSON into it. It then swaps that map
 * into configMap, feeds its keys to the analytics, ad, IAP, notification, storage and recorder
 * code, prepares remote assets and notifies the listener. Once any config has been applied, cached
 * and offline data are refused, while online and refetched data still replace it. Readers use
 * getConfigString or getConfigStringOrDefault, which treat an empty value like a missing key.
 */
package com.taltavik.riextensions.remoteConfig;

import app.cloudsync.CloudSyncIdMenu;

import notifications.NotificationConfig;

import app.config.InitTask;

import app.util.Logger;
import app.common.PrefsStore;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import app.util.Utility2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.PrefKeys;
import com.taltavik.riextensions.GameContext;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.core2.GameController;
import app.core2.PlatformService2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.cloudsync.CloudSyncManager;
import notifications.NotificationScheduler;
import app.analytics2.Analytics;
import app.quaviren.QuaviRenManager;
import app.common.KeyValueMap;
import app.remoteconfig.RecorderConfig;
import recorder.RecorderController;
import remoteconfig.RemoteConfigTask;
import iap2.IapManager;

public abstract class RemoteConfigManager {

    /**
     * Merges incoming data into a new map during applyConfig, and its isDone gates
     * getKeysWithPrefix; initConfig must set it before any config is applied, or execute is called
     * on null.
     */
    public static InitTask configSource;
    /**
     * Keeps the data last applied with the refetched state instead of passing it to
     * initRemoteAssets; initConfig resets it to null.
     */
    public static JSONObject refetchedConfig;
    /**
     * Replaced as a whole by applyConfig only after configSource has merged into the new map,
     * rather than filled in place.
     */
    public static KeyValueMap configMap;
    /**
     * Read from the "enabled" field of the JSON under PrefKeys.noInternetPopupKey; the Android
     * default JSON gives "true".
     */
    public static boolean remoteConfigEnabled;
    /**
     * Stays -999 until a "subPopUpAfterAdImp" value parses as an int.
     */
    public static int subPopUpAfterAdImp = -999;
    /**
     * Once true, applyConfig refuses cached and offline data; applyConfig and applyOnlineConfig
     * set it, and initConfig clears it.
     */
    public static boolean loaded;
    /**
     * notifyListener polls every 100 ms until this is non-null, so applying a config blocks until
     * a listener is registered.
     */
    public static RemoteConfigListener listener;
    /**
     * Set by markStartTime; handleConfig measures elapsed time from this value.
     */
    public static long startTimeMillis;
    /**
     * Holds a state name and elapsed milliseconds once a config is applied, for example "online
     * 350ms".
     */
    public static String configStatus = "loading";

    /**
     * Applies the given config and, if applied, records the state and the time since {@link #markStartTime()} as status.
     * */
    public static synchronized void handleConfig(JSONObject data, RemoteConfigState state) {
        boolean applied = applyConfig(data, state);
        if(applied) {
            long endTimeMillis = System.currentTimeMillis();
            // For example, with startTimeMillis 1000 and an end time of 1350, the online state
            // gives "online 350ms"; a refused config leaves the status unchanged.
            setConfigStatus(state + " " + (endTimeMillis - startTimeMillis) + "ms");
        }
    }

    /**
     * Online data is never refused by applyConfig, so this always applies
     * GameContext.serverFeedback, but unlike handleConfig it does not update configStatus.
     */
    public static void applyOnlineConfig() {
        applyConfig(GameContext.serverFeedback, RemoteConfigState.online);
        loaded = true;
    }

    public static synchronized void applyCachedConfig(long cachedTime) {

        // With no cached response, the state falls back to offline and applyConfig receives null
        // data.
        final RemoteConfigState state = GameContext.cachedServerResponse == null ? RemoteConfigState.offline : RemoteConfigState.cached;
        boolean applied = applyConfig(GameContext.cachedServerResponse, state);
        if(applied) {
            long endTimeMillis = System.currentTimeMillis();
            // Elapsed time is measured from the caller's cachedTime, not from startTimeMillis.
            setConfigStatus(state + " " + (endTimeMillis - cachedTime) + "ms");
        }
    }

    /**
     * Copies each top-level key with its value read through getString; an object with no keys
     * (names() returns null) gives an empty map, and any exception, for example from a null json,
     * gives null instead of a partial map.
     */
    public static KeyValueMap jsonToMap(JSONObject json) {
        try {
            KeyValueMap data = new KeyValueMap();
            JSONArray names = json.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    String value = json.getString(key);
                    data.put(key, value);
                }
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On Android this runs before the XML defaults are merged, so an XML entry under the same key
     * replaces this JSON.
     */
    public static void loadDefaultConfig(KeyValueMap map) {
        String json = "{\n" +
                "    \"enabled\": \"true\",\n" +
                "    \"remove_ads_sku\": \"NA\",\n" +
                "    \"show_after_level\": \"2\",\n" +
                "    \"maxOfflineLevelCount\": \"15\",\n" +
                "    \"OfflineLevelCountIncrementPerOnlinePlayedLevel\": \"2\"\n" +
                "  }";
        try {
            map.put(PrefKeys.noInternetPopupKey, json);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void setListener(RemoteConfigListener listener) {
        RemoteConfigManager.listener = listener;
    }

    /**
     * Applies config and also return true if applied, false if not applied
     */
    public static boolean applyConfig(JSONObject data, RemoteConfigState state) {
        // Cached and offline data are accepted only as the first config; for example, if online
        // data arrives first, a later cached call returns false and changes nothing.
        if (loaded && (state == RemoteConfigState.cached || state == RemoteConfigState.offline )) {
            return false;
        }
        loaded = true;
        // Starting from a new map means keys from the previous configMap are not carried over;
        // only the defaults and whatever configSource merges in remain.
        KeyValueMap map = new KeyValueMap();
        fetchOfflineConfig(map);
        configSource.execute(data, map);
        configMap = map;
        // applyRemoteSettings reads through getConfigStringOrDefault, which reads configMap, so
        // the assignment above must come first.
        applyRemoteSettings();
        // Refetched data is only stored, so it skips the asset step, which can block until the
        // game is paused.
        if (state != RemoteConfigState.refetched) {
            initRemoteAssets(data);
        } else {
            refetchedConfig = data;
        }
        // This may block until a listener has been set.
        notifyListener(state);
        CloudSyncManager.onSplashViewTimeExpired();
        return true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public enum RemoteConfigState {
        offline, online, cached, refetched, NO_STUB, loading;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static RemoteConfigState[] allStates() {
            return new RemoteConfigState[]{offline, online, cached, refetched, NO_STUB, loading};
        }
    }

    public static void log(String message) {
        Logger.log("<<RemoteConfig>> " + message);
    }

    /**
     * Most keys are handled in their own try block, so a malformed value only skips that setting;
     * a key that is missing or empty is skipped, and whatever the target code already held stays
     * as it was.
     */
    public static void applyRemoteSettings() {
        try {
            if(getConfigStringOrDefault(PrefKeys.eventNameTableKey, null) != null) {
                JSONObject data = new JSONObject(getConfigStringOrDefault(PrefKeys.eventNameTableKey, null));
                Analytics.setEventNameTable(jsonToMap(data));
            }
        } catch (Exception ignored) {
        }
        // The value must be a JSON object string; anything else throws and is only printed.
        if(getConfigStringOrDefault("maxAdPerNetworkCount",null) != null) {
            try {
                AdManager.loadMaxShowCounts(new JSONObject(getConfigString("maxAdPerNetworkCount")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if(getConfigStringOrDefault(PrefKeys.fbEventNameTableKey, null) != null) {
                JSONObject data = new JSONObject(getConfigStringOrDefault(PrefKeys.fbEventNameTableKey, null));
                Analytics.setFbEventNameTable(jsonToMap(data));
            }
        } catch (Exception ignored) {
        }

        // useSandboxPurchase and modelsToHaveOnResumeTimeoutForIap only apply on test devices
        try {
            // Sandbox purchases and the on-resume timeout are applied only when
            // GameContext.isTestDevice is true.
            if (GameContext.isTestDevice) {
                if (getConfigStringOrDefault("useSandboxPurchase", "false").equals("true")) {
                    GameContext.sessionManager.useSandboxPurchase();
                }
            }
            if (GameContext.isTestDevice) {
                if (getConfigStringOrDefault("modelsToHaveOnResumeTimeoutForIap", null) != null) {
                    String modelsToHaveOnResumeTimeoutForIap = getConfigStringOrDefault("modelsToHaveOnResumeTimeoutForIap", "");
                    // Comma-separated model names with no trimming; for "A1,all" the timeout is
                    // enabled on every device, and for "A1, B2" the second entry is compared as "
                    // B2".
                    String[] models = modelsToHaveOnResumeTimeoutForIap.split(",");
                    for (int i = 0; i < models.length; i++) {
                        if (Utility2.getModel().equals(models[i]) || models[i].equals("all")) {
                            GameContext.sessionManager.enableOnResumeTimeout();
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        try {
            if (getConfigStringOrDefault("showMultiSubWarning", null) != null) {
                // parseBoolean yields false for anything other than a case-insensitive "true".
                IapManager.showMultiSubWarning = Boolean.parseBoolean(getConfigStringOrDefault("showMultiSubWarning", "false"));
            }
        }catch (Exception e){}

        try{
            if (getConfigStringOrDefault("realUserLoadingButtonPos", null) != null) {
                // Expects "x,y" integers, for example "120,300" gives onDrag(120, 300); a missing
                // second part or a non-integer throws and is ignored.
                String pos = getConfigStringOrDefault("realUserLoadingButtonPos", "0,0");
                String[] posArr = pos.split(",");
                CloudSyncIdMenu.onDrag(Integer.parseInt(posArr[0]), Integer.parseInt(posArr[1]));
            }
        }catch (Exception e){}

        try {
            if (getConfigStringOrDefault(PrefKeys.fbStandardEventsKey, null) != null) {
                JSONObject data = new JSONObject(getConfigStringOrDefault(PrefKeys.fbStandardEventsKey, null));
                Analytics.setFbStandardEvents(jsonToMap(data));
            }
        } catch (Exception ignored) {
        }

        try {
            if (getConfigStringOrDefault(PrefKeys.fbStandardParamsKey, null) != null) {
                JSONObject data = new JSONObject(getConfigStringOrDefault(PrefKeys.fbStandardParamsKey, null));
                Analytics.setFbStandardParams(jsonToMap(data));
            }
        } catch (Exception e1) {
        }

        try {
            if (getConfigStringOrDefault(PrefKeys.noInternetPopupKey, null) != null) {
                JSONObject data = new JSONObject(getConfigStringOrDefault(PrefKeys.noInternetPopupKey, null));
                // A missing "enabled" field throws, so remoteConfigEnabled keeps its previous
                // value.
                remoteConfigEnabled = Boolean.parseBoolean(data.getString("enabled"));
            }
        } catch (Exception e1) {
        }

        try {
            if (getConfigStringOrDefault("show_event_log_toast", null) != null) {
                boolean log = false;
                try{
                    log = Boolean.parseBoolean(getConfigStringOrDefault("show_event_log_toast", "false"));
                }catch (Exception ignore){}
                Analytics.setShowEventLogToast(log);
            }
        } catch (Exception e1) {
        }

        try {
            if (getConfigStringOrDefault("subPopUpAfterAdImp", null) != null) {
                try {
                    // A non-integer value leaves subPopUpAfterAdImp at its previous value,
                    // initially -999.
                    subPopUpAfterAdImp = Integer.parseInt(getConfigStringOrDefault("subPopUpAfterAdImp", "-999"));
                }catch (Exception e){}
                Analytics.setShowEventLogToast(false);
            }
        } catch (Exception e1) {
        }
        try{
            // Each entry of the "store_data" JSON object is persisted under the "_remote_config_"
            // prefs with its value turned into a string by jsonToMap.
            if (getConfigStringOrDefault("store_data",null)!=null) {
                KeyValueMap params = jsonToMap(new JSONObject(getConfigStringOrDefault("store_data", null)));
                if(params != null) {
                    for(Object key:params.keys()){
                        log("|---- Key: " + key + ", Value: " + params.get(key));
                        if(params.containsKey(key.toString()))
                            storeConfig((String) key, (String)params.get(key));
                    }
                }
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
            Logger.log("Store Data");
        }

        try{
            // Only the keys of the "clear_data" object matter; each key is removed from the
            // "_remote_config_" prefs and its value is ignored.
            if (getConfigStringOrDefault("clear_data",null)!=null) {
                KeyValueMap params = jsonToMap(new JSONObject(getConfigStringOrDefault("clear_data", null)));
                if(params != null) {
                    for(Object key:params.keys()){
                        log("|---- Key: " + key + ", Value: " + params.get(key));
                        if(params.containsKey(key.toString()))
                            removeStoredConfig((String)key);
                    }
                }
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
            Logger.log("Clear Data");
        }

        try{
            // Any non-empty value triggers the clear, and passing false clears only the prefs, not
            // the file; because this runs after store_data, entries stored by the same config are
            // wiped too.
            if (getConfigStringOrDefault("clear_all",null)!=null) {
                clearAllStoredConfig(false);
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
            Logger.log("Clear All Data");
        }

        try{
            if (getConfigStringOrDefault("adInterval",null)!=null) {
                AdManager.setAdInterval(Integer.parseInt(getConfigStringOrDefault("adInterval", "60")));
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
            Logger.log("Failed to set Ad Interval..");
        }

        try {
            if (getConfigStringOrDefault("log_data", null) != null) {
                JSONObject data = new JSONObject(getConfigStringOrDefault("log_data", "{}"));
                Analytics.logData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getConfigStringOrDefault("user_property", null) != null) {
                JSONObject data = new JSONObject(getConfigStringOrDefault("user_property", "{}"));
                Analytics.setUserProperties(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            if (getConfigStringOrDefault("DELETE_OLD_LEVELS_BUFFER",null) != null) {
                // Sets QuaviRenManager.cleanupMargin; a non-integer value leaves it unchanged.
                QuaviRenManager.cleanupMargin = Integer.parseInt(getConfigStringOrDefault("DELETE_OLD_LEVELS_BUFFER","10"));
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
            Logger.log("Failed to set Ad Interval..");
        }

        try{
            if (getConfigStringOrDefault("CHAINING_LEVELS",null) != null) {
                QuaviRenManager.setBatchSize(Integer.parseInt(getConfigStringOrDefault("CHAINING_LEVELS","10")));
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
            Logger.log("Failed to set Ad Interval..");
        }

        try{
            if (getConfigStringOrDefault("checksum_changed_preload_count",null) != null) {
                // The raw string is stored as-is, without checking that it is a number.
                PrefsStore.putString("checksum_changed_preload_count",getConfigStringOrDefault("checksum_changed_preload_count","3"));
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
            Logger.log("Failed to set Ad Interval..");
        }

        try{
            if (getConfigStringOrDefault("perSessionFirstAdTime", null) != null) {
                AdManager.firstAdIntervalSec = Integer.parseInt(getConfigStringOrDefault("perSessionFirstAdTime", "0"));
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log("Failed to set perSessionFirstAdTime..");
        }

        try{
            if (getConfigStringOrDefault("sleepDownloadAdWhileShowing", null) != null) {
                AdManager.waitForShowing = Boolean.parseBoolean(getConfigStringOrDefault("sleepDownloadAdWhileShowing", "false"));
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log("Failed to set perSessionFirstAdTime..");
        }

        try {
            if (getConfigStringOrDefault("notificationConfig", null) != null) {
                // The whole notificationConfig string is handed to the scheduler unparsed.
                NotificationScheduler.scheduleFromJsonDefault( getConfigStringOrDefault("notificationConfig",""));
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log("Failed to schedule Notifications from remote config..");
        }

        try {
            if (getConfigStringOrDefault("showAutoNotificationPermission", "false").equals("true")) {
                // POST_NOTIFICATIONS is requested only on API 33 (TIRAMISU) and above, and only
                // when shouldShowRequestPermissionRationale returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean showDialog = ActivityCompat.shouldShowRequestPermissionRationale((Activity) GameContext.activity, "android.permission.POST_NOTIFICATIONS");
                    if (!showDialog) {
                        NotificationScheduler.requestNotificationPermission();
                    }
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

        try {
            // Runs even when the key is absent, in which case loadConfig receives null.
            NotificationConfig.loadConfig( getConfigStringOrDefault("conditionForNotificationPermission",null));
        }catch (Exception e){
            e.printStackTrace();

        }

        // Runs on every apply, whatever keys are present.
        CloudSyncManager.loadRemoteConfig();
        if (!PlatformService2.isEnabled()) {
            try {
                // A missing key gives "", and new JSONObject("") throws, so without this key the
                // recorder is left untouched and finishRecording is not called.
                String recorderConfigJson = getConfigString("ri_recorder_config");
                boolean enabled = RecorderConfig.applyRemoteConfig(new JSONObject(recorderConfigJson));
                // The current recording is finished before the new settings take effect, whether
                // or not the recorder stays enabled.
                RecorderController.finishRecording();
                if (enabled) {
                    // initialize runs on a background thread, and startSession is then posted back
                    // to the libGDX application thread through postRunnable.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RecorderController.initialize();
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    RecorderController.startSession();
                                }
                            });
                        }
                    }).start();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when PlatformService2 is enabled; otherwise it blocks the caller until the game
     * is paused, then applies remote checksums for every bundle.
     */
    public static void initRemoteAssets(JSONObject data) {
        if (PlatformService2.isEnabled()) {
            return;
        }

        long totalSleep = 0;
        try {
            // Waits until the GameController reports that it is paused.
            while (!GameController.isPaused()) {
                totalSleep += 10;
                Utility2.sleepMillis(10);
            }
            System.out.println("Total Sleep for Remote Asset init " + totalSleep);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            QuaviRenManager.BundleList bundleList = QuaviRenManager.buildBundleList();
            // Without a "remote_asset" object, or with null data, the checksums are applied with
            // null asset data.
            if (data != null && data.has("remote_asset")) {
                JSONObject assetData = data.getJSONObject("remote_asset");
                QuaviRenManager.applyRemoteChecksums(bundleList.names, assetData, false);
            } else {
                QuaviRenManager.applyRemoteChecksums(bundleList.names, null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits for a listener, logs a "remote_config_callback" analytics event with the state, then
     * calls the listener; any exception from the listener is swallowed.
     */
    public static void notifyListener(RemoteConfigState configState) {
        try {
            while (listener == null) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                KeyValueMap map = new KeyValueMap();
                map.put("configState", configState);
                Analytics.logEvent("remote_config_callback", map, false);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            listener.onStateChanged(configState);
        } catch (Exception ignore) {}
    }

    public static boolean isRemoteConfigEnabled() {
        return remoteConfigEnabled;
    }

    public static void fetchOfflineConfig(KeyValueMap map) {
        try {
            //PC
            if (PlatformService2.isDesktop()) {
                // Cuts the local storage path at its last "/assets" segment and looks for
                // res/xml/remote_config_defaults.xml beside it; for example
                // "/proj/android/assets/" becomes
                // "/proj/android/res/xml/remote_config_defaults.xml".
                String filePath = Gdx.files.getLocalStoragePath();
                int lastAssetsInd = filePath.lastIndexOf(File.separator + "assets");
                // If the path has no "assets" segment, lastIndexOf returns -1, substring throws,
                // and the outer catch leaves the map unchanged.
                filePath = filePath.substring(0, lastAssetsInd);
                File inputFile = new File(filePath + File.separator + "res" + File.separator + "xml" + File.separator + "remote_config_defaults.xml");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                //disable DTD if possible
                dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                try {
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignore) {
                }
                DocumentBuilder dBuilder = null;
                dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(inputFile);
                Element root = doc.getDocumentElement();
                final NodeList entries = root.getElementsByTagName("entry");
                Element privacyPolicyElement = (Element) entries.item(44);
                NodeList value = privacyPolicyElement.getElementsByTagName("value");
                String privacyPolicyUrl = value.item(0).getTextContent();

                // Each entry contributes its first key and first value text; a later duplicate key
                // overwrites an earlier one.
                for (int i = 0; i < entries.getLength(); i++) {
                    Element entry = (Element) entries.item(i);
                    String key = entry.getElementsByTagName("key").item(0).getTextContent();
                    String val = entry.getElementsByTagName("value").item(0).getTextContent();
                    map.put(key, val);
                }
            }
            //ANROID
            else {
                try {
                    // The JSON default goes in first, and the XML defaults below then overwrite
                    // any entry with the same key.
                    loadDefaultConfig(map);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
                try {
                    final Map<String, ?> all = DefaultsXmlParser.getDefaultsFromXml((Context) GameContext.activity, R.xml.remote_config_defaults);
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Call this before handleConfig so its elapsed time is measured from a meaningful start.
     */
    public static void markStartTime() {
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Returns "" when there is no map, when the key is missing or when the value is empty; other
     * values are returned through toString.
     */
    public static String getConfigString(String key) {
        if (configMap == null || !configMap.containsKey(key) || configMap.get(key).toString().equalsIgnoreCase(""))
            return "";
        return configMap.get(key).toString();
    }

    /**
     * An empty configured value counts as absent, so for a key set to "" the call with "5" returns
     * "5".
     */
    public static String getConfigStringOrDefault(String key, String defaultValue) {
        if (configMap == null || !configMap.containsKey(key) || configMap.get(key).toString().equalsIgnoreCase(""))
            return defaultValue;
        return configMap.get(key).toString();
    }

    /**
     * Builds a new KeyValueMap and puts all of configMap's entries into it.
     */
    public static KeyValueMap copyConfig() {
        KeyValueMap replica = new KeyValueMap();
        replica.putAll(configMap);
        return replica;
    }

    public static String getConfigStatus() {
        return configStatus;
    }

    public static void setConfigStatus(String configStatus) {
        RemoteConfigManager.configStatus = configStatus;
    }

    /**
     * Returns an empty set until configSource reports done; a non-String key throws, and the keys
     * gathered before it are returned.
     */
    public static Set getKeysWithPrefix(String prefix) {
        Set<String> keys = new HashSet();
        if (configSource != null && configSource.isDone()) {
            try {
                Object[] obj = configMap.keys();
                for (int i = 0; i < obj.length; i++) {
                    String key = (String) obj[i];
                    if (key.startsWith(prefix))
                        keys.add(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keys;

    }
    /**
     * Must run before any apply call, since applyConfig calls configSource.execute; preloading the
     * defaults lets reads made before the first apply return bundled values.
     */
    public static void initConfig() {
        refetchedConfig = null;
        remoteConfigEnabled = false;
        loaded = false;
        configSource = new RemoteConfigTask();
        configMap = new KeyValueMap();
        fetchOfflineConfig(configMap);
    }

    /**
     * true clears both the "_remote_config_" prefs and their file, while false clears only the
     * prefs.
     */
    public static void clearAllStoredConfig(boolean clearCompleteFile) {
        log("removeAllConfigDataFromStorage");
        if(clearCompleteFile){
            Utility2.clearPrefsAndFile("_remote_config_");
        }else {
            Utility2.clearPrefs("_remote_config_");
        }
    }

    public static void removeStoredConfig(String key){
        log("removeConfigDataFromStorage");
        // Removes a single key from the "_remote_config_" prefs namespace, which storeConfig
        // writes to.
        Utility2.removePrefKey("_remote_config_",key);
    }

    public static void storeConfig(String key, String value) {
        log("Storing Config Data - Key: " + key + ", Value: " + value);
        Utility2.putPrefString("_remote_config_",key,value);
    }
}
