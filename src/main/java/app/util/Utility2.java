/*
 * Collects static helpers the game layer calls for device and screen facts, a persisted
 * installation id, preference storage, asset and file copying, HTTP GET and POST, and thread
 * dispatch, with libGDX paths taken instead when PlatformService2 reports a desktop run. Most
 * methods use GameContext.activity as their Context, so an activity must be set before they run.
 * reset must be called first: it creates the single-thread executor behind runOnBackground and
 * drops the cached preference handles. buildPostParams merges device facts, remote config, intent
 * extras and stored preferences into one KeyValueMap for server requests. sendRequest wraps each
 * reply in a ServerResponse, whose constructor applies the server's log, store, clear and
 * user-property instructions.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.tornelor.fast.intercept.RedirectTraffic;
import com.tornelor.fast.utils.SdkHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import app.analytics.AppsFlyerManager;
import app.analytics2.Analytics;
import app.cloudsync.CloudSyncManager;
import app.config.AppInitConfig;
import app.core.AppBootstrap;
import app.common.PrefsStore;
import app.core2.PlatformService2;
import app.device.ServiceFactory;
import push.NotificationHelper;
import app.common.ObjectList;
import app.common.KeyValueMap;

import org.json.JSONObject;

public abstract class Utility2 {
    /**
     * Cached result of getExtVersion; it stays null until the asset file has been read once, so a
     * failed read is tried again on the next call.
     */
    public static String extVersion = null;
    /**
     * Cached installation id, filled lazily by getUuid and cleared by resetUuid.
     */
    public static String uuid = null;
    /**
     * Preference keys that buildPostParams leaves out when copying stored preferences into the
     * request map.
     */
    public static ObjectList ignoredKeys = null;
    /**
     * Response codes recorded by postAndTrack, keyed by the caller's index; reset replaces it with
     * an empty map.
     */
    public static KeyValueMap trackingParams = null;
    /**
     * Default game-canvas size, reported in request params as gameScreenWidth and
     * gameScreenHeight; these values are separate from the device pixels measured by
     * getScreenWidth and getScreenHeight.
     */
    public static int gameScreenWidth = 800;
    public static int gameScreenHeight = 480;
    /**
     * Single background thread behind runOnBackground; it stays null until reset runs, so
     * runOnBackground fails if it is called before reset.
     */
    public static ExecutorService executor = null;

    /**
     * Lazily opened preference handles; reset sets them to null so the next getter opens them
     * again from the current GameContext.activity.
     */
    public static SharedPreferences appPrefs = null;
    public static SharedPreferences extensionPrefs = null;
    public static SharedPreferences workerStatsPrefs = null;

    /**
     * Prepares shared state for a new session, and must be called before runOnBackground is used.
     */
    public static void reset(){
        Utility2.trackingParams = new KeyValueMap();
        // getIgnoredKeys returns the existing list when one is already set, so this keeps that
        // list and does not rebuild it.
        Utility2.ignoredKeys = Utility2.getIgnoredKeys();
        if (executor != null) {
            // shutdownNow interrupts the running task and drops queued ones, so work submitted to
            // the old executor may never finish.
            executor.shutdownNow();
        }
        executor = Executors.newSingleThreadExecutor();
        Utility2.appPrefs = null;
        Utility2.extensionPrefs = null;
        Utility2.workerStatsPrefs = null;
    }

    /**
     * Adds the time since the last resume to the total kept in PrefsStore under "GameTimeSpent",
     * stored as a decimal string. Example: a stored "60000" and a session time of 5000 ms store
     * "65000" and return about 65000. Each call adds the full time since the last resume again, so
     * two calls in one session add that interval twice.
     */
    public static long getGameTimeSpent() {
        // A missing key falls back to "0"; a stored value that is not a number throws
        // NumberFormatException here.
        long previousValueInMillis = Long.parseLong(PrefsStore.getString("GameTimeSpent", "0"));
        long timeSpentInBackgroundInMillis = previousValueInMillis + Utility2.getSessionTime();
        PrefsStore.putString("GameTimeSpent", "" + timeSpentInBackgroundInMillis);
        return previousValueInMillis + Utility2.getSessionTime();
    }

    /**
     * Adds this session to the stored game time and logs the new total.
     */
    public static void sendPendingReports() {
        Logger.log("Game time spent: " + getGameTimeSpent());
    }

    /**
     * Returns the remote config string for key, or defVal when RemoteConfigManager has none.
     */
    public static String getConfigValue(String key, String defVal) {
        return RemoteConfigManager.getConfigStringOrDefault(key, defVal);
    }

    /**
     * Milliseconds since GameContext.lastResumeTime, so the result depends on that field being set
     * when the app resumes.
     */
    public static long getSessionTime() {
        return System.currentTimeMillis() - GameContext.lastResumeTime;
    }

    /**
     * Copies a bundled asset to outputPath and returns whether the target file exists afterward.
     * On desktop it hands off to copyGdxAssetToFile.
     */
    public static boolean copyAssetToFile(String inputPath, String outputPath) {

        if (PlatformService2.isDesktop()) {
            return Utility2.copyGdxAssetToFile(inputPath, outputPath);
        }

        Logger.log("Utility >>> copyFileFromAssets(" + inputPath + "," + outputPath + ")");
        String GAME_DATA_CONST = "assets/";
        // AssetManager paths are relative to the assets root, so a leading "assets/" is removed.
        // Example: "assets/data/a.bin" becomes "data/a.bin".
        inputPath = inputPath.replace(GAME_DATA_CONST, "");
        // outputPath must contain a "/": without one, lastIndexOf gives -1 and substring throws
        // outside the try blocks. Example: "files/data/a.bin" gives the directory "files/data".
        String dirPath = outputPath.substring(0, outputPath.lastIndexOf("/"));
        File new_file = new File(dirPath);
        File localFile = new File(outputPath);
        if (!new_file.exists()) {
            try {
                new_file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The empty target is created before the copy starts, so a copy that fails part way leaves
        // an empty or partial file behind, and the method returns false.
        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        InputStream out = null;
        OutputStream fos = null;
        try {
            out = ((Context) GameContext.activity).getAssets().open(inputPath);
            fos = new FileOutputStream(localFile);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = out.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false from inside the try still runs the finally block, so both streams
            // are closed.
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After a successful copy this is true; it mainly guards against the target being removed
        // in the meantime.
        return localFile.exists();
    }

    /**
     * Formats the current date as day_month_year with underscores, in the default time zone;
     * getDaysSinceFirstLaunch parses strings in the same format.
     */
    public static String todayString() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy");
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }

    /**
     * Counts whole days from the stored "firstLaunchDate" extension pref to today, returned as a
     * string. When no date is stored it defaults to today and gives "0". A stored date three days
     * before today gives "3". TimeUnit.convert truncates any partial day, and an unparseable
     * stored date ends in the catch and gives "0".
     */
    public static String getDaysSinceFirstLaunch() {
        String today = todayString();
        String firstLaunchDate = Utility2.getExtensionString("firstLaunchDate", today);
        DateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy");
        try {
            Date dateOfInstall = simpleDateFormat.parse(firstLaunchDate);
            Date endDate = simpleDateFormat.parse(today);
            long diff = endDate.getTime() - dateOfInstall.getTime();
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            return String.valueOf(days);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return "0";
    }

    public static String getDeviceInfo() {
        // The brand is joined to "Android" with no separator. Example: brand "X" gives "...;
        // XAndroid; ...", and the API level comes last.
        return Build.MODEL + "; " + Build.BRAND + "Android; " + Build.DEVICE + "; " + Build.MANUFACTURER + "; " + Build.VERSION.SDK_INT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns the model alone when it already contains the manufacturer name, which avoids a
     * repeated name; otherwise it returns "manufacturer model". The contains test is
     * case-sensitive.
     */
    public static String getDeviceName() {
        String model = getModel();
        String manufacturer = getManufacturer();
        if (model.contains(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * An interruption is caught and only printed, so the caller keeps running and the thread's
     * interrupt flag is not restored.
     */
    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides by 1024 three times, giving binary gigabytes. Example: 4294967296 bytes gives 4.0.
     */
    public static float bytesToGb(long bytes) {
        return ((float) bytes / 1024f / 1024f / 1024f);
    }

    /**
     * Total device memory from ActivityManager.MemoryInfo.totalMem, in gigabytes. It needs
     * GameContext.activity to be an Activity.
     */
    public static float getDeviceRamGb() {
        Activity act = (Activity) GameContext.activity;
        ActivityManager actManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return bytesToGb(memInfo.totalMem);
    }

    /**
     * Scales up, rounds to an int and scales back down. Example: n = 3.14159 with decimals = 2
     * gives p = 100, then 314.159, then 314, then 3.14. A scaled value beyond the int range is
     * clamped by Math.round.
     */
    public static float roundToDecimals(float n, int decimals) {
        float p = (int) Math.pow(10, decimals);
        n = n * p;
        int tmp = Math.round(n);
        return (float) tmp / p;
    }

    // Returns a copy of the array with room for extra trailing elements
    public static Object[] expandArray(Object[] array, int extra) {
        // The new trailing slots are null; a negative extra that makes the length negative throws
        // NegativeArraySizeException.
        Object[] expanded = new Object[array.length + extra];
        System.arraycopy(array, 0, expanded, 0, array.length);
        return expanded;
    }

    /**
     * Every element must be a String; any other element makes toArray throw ArrayStoreException.
     */
    public static String[] toArray(ArrayList list) {
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * Builds a URL-encoded query body from every key in map, with each pair starting with "&", so
     * a non-empty result begins with "&". Example: {a: "x y"} gives "&a=x+y", since URLEncoder
     * turns a space into "+". An empty map gives "". A pair that fails to encode is skipped, and
     * the elapsed milliseconds are reported to InitTracker.addEncTime.
     */
    public static String encodeParams(KeyValueMap map) {
        long initT = System.currentTimeMillis();

        String postParameters = "";
        Object[] keys = map.keys();
        int i = 0;
        for (i = 0; i < keys.length; i++) {
            try {
                Object key = keys[i];
                // Values go through ""+ so that non-string values, including null, are encoded
                // through their string form, and null becomes "null".
                postParameters += "&" + URLEncoder.encode((String) key, "UTF-8") + "=" + URLEncoder.encode("" + map.get((String) key), "UTF-8");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        long elapsed = System.currentTimeMillis() - initT;
        InitTracker.addEncTime(elapsed);

        return postParameters;
    }

    /**
     * Builds the parameter map sent with server requests. Fixed device and app facts come first,
     * then remote config "postParam_" keys, then intent extras. When sendUserData is set, entries
     * from the extension, app and non-cloud preference files follow, then the cached
     * "_remote_config_" entries. Sources are written in that order, so a key that appears twice is
     * put again with the later value. Test-device keys are removed last, and the build time goes
     * to InitTracker.addReqTime. The uid argument is not read.
     */
    public static KeyValueMap buildPostParams(boolean sendUserData, String uid) {
        long initT = System.currentTimeMillis();
        KeyValueMap map = new KeyValueMap();
        map.put("platform", "android");
        map.put("appName", "" + Utility2.getAppName());
        map.put("appVersion", "" + Utility2.getVersionCode());
        map.put("screenWidth", "" + Utility2.getScreenWidth());
        map.put("screenHeight", "" + Utility2.getScreenHeight());
        map.put("gameScreenWidth", "" + Utility2.getGameScreenWidth());
        map.put("gameScreenHeight", "" + Utility2.getGameScreenHeight());


        // getExtVersion returns "" rather than null when its asset file cannot be read.
        map.put("version", getExtVersion());
        {
            map.put("customUA", "" + Utility2.getDeviceInfo());
            map.put("deviceModelName", Utility2.getDeviceName());
            map.put("deviceRam", "" + Utility2.getDeviceRamGb());
            map.put("launchCount", Utility2.getExtensionString("launchCount", "1"));
        }

        map.put("appVersionName", "" + Utility2.getVersionName());


        map.put("notificationSignature", NotificationHelper.getNotificationSignature(null));
        map.put("packageName", Utility2.getPackageName());
        map.put("buildType", Utility2.getBuildType());
        map.put("deviceModel", Utility2.getModel());
        map.put("osVersion", Build.VERSION.RELEASE);
        // This calls sessionManager directly, so GameContext.sessionManager must already be set
        // here; getTrackingFlag further down creates it only when it is missing.
        map.put("isMinimalized", GameContext.sessionManager.isMinimalized());


        map.put("trackingParam", Utility2.getTrackingFlag());
        map.put("deviceLanguage", Utility2.getLanguage());
        map.put("day_num", GameContext.getDayNumber());
        map.put("installed_apps", Utility2.getInstalledApps());
        map.put("installation_id", Utility2.getUuid());
        map.put("notification_id", GameContext.getNotificationId());
        map.put("user_pseudo_id_firebase", Analytics.getUserPseudoIdFirebase());
        map.put("appsFlyerID", AppsFlyerManager.getAppsFlyerId());
        try {
            map.put("isChildDirectedGame", GameContext.sessionManager.isMinimalized());
        } catch (Exception e) {

        }

        String timestamp = GameContext.installTimestamp;
        if (timestamp != null) map.put("install_timestamp", timestamp);
        String operator = Utility2.getCountryCode();
        // getCountryCode returns null when the network country is unknown, and the request then
        // carries "not_available".
        if (operator == null) operator = "not_available";
        map.put("telephony_country", operator);
        // The Android id, app source and device UID are added only with user consent.
        if (GameContext.userConsent){
            map.put("android_id", Utility2.getAndroidId());
            map.put("appSet_id", GameContext.getAppSource());
            map.put("deviceUID", "" + Utility2.getDeviceUid());
        }



        try {
            // A non-empty requestTag replaces deviceUID while minimalized, even without consent. A
            // null requestTag throws, and the catch leaves the map unchanged.
            if (!GameContext.requestTag.equals("") && GameContext.sessionManager.isMinimalized()) {
                map.put("deviceUID", GameContext.requestTag);
            }
        } catch (Exception e) {

        }

        try {
            if (GameContext.getInstallerPackage() != null)
                map.put("installedFromSource", GameContext.getInstallerPackage());
        } catch (Throwable th) {
            th.printStackTrace();
        }

        //MARK:- Add Remote config values as post param
        try {
            //Add remote config with prefix 'postParam_'
            Set<String> remoteConfigKeys = RemoteConfigManager.getKeysWithPrefix("postParam_");
            // Example: a remote config key "postParam_level" is sent as "level" with its config
            // value.
            for (String key : remoteConfigKeys) {
                map.put(key.replace("postParam_", ""), RemoteConfigManager.getConfigString(key));
            }

        } catch (Exception e) {
            Logger.log("Failed to append Remote config post params");
        }

        //MARK:- Add Intent Extras as post param
        try {
            //Add Intent Extras keys
            Object[] intentExtrasKey = GameContext.idsDictionary.keys();
            // Every intent-extra value is sent as its toString form; a null value throws, and the
            // catch stops the rest of the extras.
            for (Object key : intentExtrasKey) {
                map.put(key.toString(), GameContext.idsDictionary.get(key).toString());
            }

        } catch (Exception e) {
            Logger.log("Failed to append intent extras post param");
        }


        Map<String, Object> allValues = new HashMap<>();
        if (sendUserData) {
            allValues.putAll(Utility2.getExtensionPrefs().getAll());
            for (Map.Entry<String, ?> tmpEntry : allValues.entrySet()) {
                // Entries with a null key are skipped, and keys found in getIgnoredKeys are logged
                // instead of sent, which keeps large stored payloads and the stored RI_UUID out of
                // the request.
                if (tmpEntry == null || tmpEntry.getKey() == null) continue;
                if (!Utility2.getIgnoredKeys().contains(tmpEntry.getKey())) {
                    map.put(tmpEntry.getKey(), tmpEntry.getValue());
                } else {
                    Log.d("PostParams", "Ignoring request parameter " + tmpEntry.getKey());
                }
            }
        }


        if (sendUserData) {
            // getAppPrefs ignores its reload argument and returns the cached handle when one
            // exists.
            SharedPreferences prefs = Utility2.getAppPrefs(true);
            allValues.clear();
            allValues.putAll(prefs.getAll());
            for (Map.Entry<String, ?> tmpEntry : allValues.entrySet()) {
                if (tmpEntry == null || tmpEntry.getKey() == null) continue;
                if (!Utility2.getIgnoredKeys().contains(tmpEntry.getKey())) {
                    map.put(tmpEntry.getKey(), tmpEntry.getValue());
                } else {
                    Log.d("PostParams", "Ignoring request parameter " + tmpEntry.getKey());
                }
            }
        }

        // Added on top of the app prefs entries already collected
        if (sendUserData) {
            SharedPreferences prefs = Utility2.getPrefs("com.taltavik.non_cloud_prefs");
            allValues.putAll(prefs.getAll());
            for (Map.Entry<String, ?> tmpEntry : allValues.entrySet()) {
                if (tmpEntry == null || tmpEntry.getKey() == null) continue;
                if (!Utility2.getIgnoredKeys().contains(tmpEntry.getKey())) {
                    map.put(tmpEntry.getKey(), tmpEntry.getValue());
                } else {
                    Log.d("PostParams", "Ignoring request parameter " + tmpEntry.getKey());
                }
            }
        }

        HashMap<String, String> remoteConfigValues = new HashMap<>();
        try {
            // Cached remote config values are copied without the ignore list. The cast to String
            // assumes every stored value is a string; a value of another type throws, and the
            // empty catch ends this block.
            SharedPreferences prefs = Utility2.getPrefs("_remote_config_");
            allValues.clear();
            allValues.putAll(prefs.getAll());
            for (Map.Entry<String, ?> tmpEntry : allValues.entrySet()) {
                if (tmpEntry == null || tmpEntry.getKey() == null) continue;

                map.put(tmpEntry.getKey(), tmpEntry.getValue());

                remoteConfigValues.put(tmpEntry.getKey(), (String) tmpEntry.getValue());

            }
        } catch (Exception e) {
        }


        try {
            // Runs last so that keys from every source above are covered; each key for which
            // GameContext.isTestDevice returns true is removed from the map.
            Object[] keys = map.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (GameContext.isTestDevice(key)) {
                    map.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("initTracker", (System.currentTimeMillis() - initT) + "");
        InitTracker.addReqTime(System.currentTimeMillis() - initT);
        return map;
    }

    /**
     * Both default builders leave out stored user preferences.
     */
    public static KeyValueMap getDefaultTrackingParams() {
        return buildTrackingParams(false);
    }
    public static KeyValueMap getDefaultTrackingParamsAlt() {
        return buildTrackingParams(false);
    }
    public static KeyValueMap buildTrackingParams(boolean sendUserData) {
        return buildPostParams(sendUserData, "");
    }

    /**
     * Resolves the installation id once per process and caches it. The order is: an id sent by the
     * server and kept in the non-cloud prefs, then the id already stored as RI_UUID in the
     * extension prefs, then a non-synced id from the non-cloud prefs, and only then a newly
     * generated one. Each id taken from the non-cloud prefs is copied into RI_UUID and its source
     * key removed, so the move happens once. "---" is the default that marks a missing key.
     */
    public static String getUuid() {
        if (uuid == null) {
            // The lock keeps two threads from both generating and storing different new ids at the
            // same time.
            synchronized (Utility2.class) {
                String tmpUid = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
                if (!tmpUid.equals("---")) {
                    Utility2.putExtensionString("RI_UUID", tmpUid);
                    uuid = tmpUid;
                    Utility2.removePrefKey("com.taltavik.non_cloud_prefs", "uidFromServer");
                    return uuid;
                }
                uuid = Utility2.getExtensionString("RI_UUID", null);
                if (uuid == null) {
                    String nonSyncedUid = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID", "---");
                    if (!nonSyncedUid.equals("---")) {
                        Utility2.putExtensionString("RI_UUID", nonSyncedUid);
                        uuid = nonSyncedUid;
                        Utility2.removePrefKey("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID");
                        return uuid;
                    }
                    String newUid = Utility2.generateUuid("");
                    Utility2.putExtensionString("RI_UUID", newUid);
                    uuid = newUid;
                }
            }
        }
        return uuid;
    }

    /**
     * Accepts the 36-character dashed form with five parts whose first part has 8 characters and
     * whose last part has 12. Example: "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" passes, while a
     * 32-character string without dashes fails the length test.
     */
    public static boolean isValidUuid(String uid) {
        if (uid == null) return false;

        try {
            if (uid.length() == 36) {
                String[] parts = uid.split("-");
                if (parts.length == 5) {
                    if (parts[0].length() == 8 && parts[4].length() == 12) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns a random UUID with its dashes removed, 32 hex characters. If that throws, it falls
     * back to a non-negative hashString of uid plus three random numbers below 100, written in
     * decimal.
     */
    public static String generateUuid(String uid) {
        String uuid;
        try {
            uuid = UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            uuid = Utility2.hashString(uid + Utility2.randomDigits(100)) + "";
        }
        return uuid;
    }

    /**
     * The next getUuid call resolves the id again from preferences.
     */
    public static void resetUuid() {
        uuid = null;
    }

    public static boolean isNetworkConnected() {
        // Throws if GameContext.activity is not set; isWifiConnected catches that case and returns
        // false instead.
        ConnectivityManager cm = (ConnectivityManager) ((Activity) GameContext.activity).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) ((Activity) GameContext.activity).getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return false;
        }
        // Only the type of the active network is checked, and false is returned when there is no
        // active network.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Falls back to this app's own package name when the session manager fails.
     */
    public static String getInstalledApps() {
        try {
            return GameContext.sessionManager.getInstalledApps();
        } catch (Exception e) {
            e.printStackTrace();
            return Utility2.getPackageName();
        }
    }

    public static String getLanguage() {
        try {
            // Uses the first locale of the current configuration. The default-locale branch runs
            // only when that entry is null, and any exception gives "".
            Locale current = ((Context) GameContext.activity).getResources().getConfiguration().getLocales().get(0);
            if (current != null) {
                return current.getLanguage();
            }
            return SdkHelper.getDefault().getLanguage();
        } catch (Exception e) {

        }
        return "";
    }

    public static String getAppName() {
        if (PlatformService2.isDesktop()) {
            return AppBootstrap.info.appName;
        }

        // The app label is read from its string resource id in the ApplicationInfo.
        int stringId = ((Context) GameContext.activity).getApplicationInfo().labelRes;

        return ((Context) GameContext.activity).getString(stringId);
    }

    public static String getVersionCode() {
        if (PlatformService2.isDesktop()) {
            return AppBootstrap.info.versionCode;
        }

        // -1 is returned as "-1" when the package lookup fails.
        int versionCode = -1;
        try {
            versionCode = ((Context) GameContext.activity).getPackageManager().getPackageInfo(((Context) GameContext.activity).getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + versionCode;
    }

    public static String getVersionName() {
        String versionName = null;
        try {
            versionName = ((Context) GameContext.activity).getPackageManager().getPackageInfo(((Context) GameContext.activity).getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        // A null versionName becomes the text "null" through the string concatenation.
        return "" + versionName;
    }

    /**
     * Measures the real display height in pixels, including the system bars. On Android Q and
     * later it subtracts the top cutout. Example: heightPixels 2400 with an 80-pixel top cutout
     * gives 2320. With no cutout at the top, the top rect is empty and nothing is subtracted. If
     * this fails, the catch measures again without the cutout.
     */
    public static int getScreenHeight() {
        int screenHeight = 0;
        Utility2.getGameScreenHeight();
        DisplayMetrics dm = null;
        try {
            dm = new DisplayMetrics();
            ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);

            // Leave out the display cutout at the top
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getCutout() != null) {
                int cutoutHeight = ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectTop().height();
                screenHeight = dm.heightPixels - cutoutHeight;
            } else {
                screenHeight = dm.heightPixels;
            }

        } catch (Exception e) {
            ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenHeight = dm.heightPixels;
        }

        return screenHeight;
    }

    /**
     * Measures the real display width in pixels. On Android Q and later it subtracts the left
     * cutout width, or the right one when the left is empty. Example: widthPixels 2400 with no
     * left cutout and a 90-pixel right cutout gives 2310.
     */
    public static int getScreenWidth() {
        int screenWidth = 0;
        Utility2.getGameScreenWidth();
        DisplayMetrics dm = null;
        try {
            dm = new DisplayMetrics();
            ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);

            // Leave out the display cutout on the left, or else on the right
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getCutout() != null) {

                Rect cutoutRect = null;

                if (((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft().width() != 0) {
                    cutoutRect = ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft();
                } else {
                    cutoutRect = ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectRight();
                }

                screenWidth = dm.widthPixels - cutoutRect.width();
            } else {
                screenWidth = dm.widthPixels;
            }

        } catch (Exception e) {
            ((Activity) GameContext.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenWidth = dm.widthPixels;
        }

        return screenWidth;
    }

    /**
     * Returns "" without user consent or when reading the secure setting fails.
     */
    public static String getAndroidId() {
        if (GameContext.userConsent) {
            try {
                ContentResolver cr = ((Context) GameContext.activity).getContentResolver();
                String androidID = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
                return androidID;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * max must be positive, since Random.nextInt throws for zero or a negative bound; the result
     * lies in the range 0 to max - 1.
     */
    public static int randomInt(int max) {
        Random generator = new Random();
        int randomIndex = generator.nextInt(max);
        return randomIndex;
    }

    /**
     * Joins three random numbers without separators, so with max = 100 the result has 3 to 6
     * digits. Example: 7, 42 and 0 give "7420".
     */
    public static String randomDigits(int max) {
        String digits = "";
        for (int i = 0; i < 3; i++) {
            digits += randomInt(max);
        }
        return digits;
    }

    /**
     * Creates GameContext.sessionManager on first use, so later callers such as getBuildType can
     * rely on it.
     */
    public static String getDeviceUid() {
        if (GameContext.sessionManager == null) {
            GameContext.sessionManager = ServiceFactory.createDeviceInfoService();
        }
        return GameContext.sessionManager.getDeviceId();
    }

    /**
     * Polynomial hash seeded with 17 and multiplied by 31 per character. A one-character string's
     * hashCode is its char value, so "ab" gives 31*17+97 = 624, then 31*624+98 = 19442. Negative
     * results are negated, and int overflow wraps.
     */
    public static int hashString(String string) {
        int h = 17;
        int length = string.length();
        for (int i = 0; i < length; i++) {
            h = 31 * h + string.substring(i, i + 1).hashCode();
        }
        if (h < 0) h = -h;
        return h;
    }

    /**
     * Shows the toast on the main thread. A duration of 2000 maps to LENGTH_SHORT, and 3000 is
     * passed through as the raw value 3000; every other value, including 4000, uses LENGTH_LONG.
     */
    public static void showToast(final String message, final int duration) {
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int toastLength = Toast.LENGTH_LONG;
                if (duration == 2000) {
                    toastLength = Toast.LENGTH_SHORT;
                } else if (duration == 4000) {
                    toastLength = Toast.LENGTH_LONG;
                } else if (duration == 3000) {
                    toastLength = 3000;
                }
                Toast.makeText(((Context) GameContext.activity), " " + message, toastLength).show();
            }
        });
    }

    /**
     * Deletes children before their parent because File.delete fails on a non-empty directory;
     * each delete result is ignored.
     */
    public static void deleteRecursively(File file) {
        Logger.log("Deleting " + file.getPath());
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                Utility2.deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean downloadFile(String fileAddress, String path) {
        if (fileAddress != null) {
            if (fileAddress.startsWith("http://")) {
                fileAddress = fileAddress.replace("http://", "https://");
            }
        }
        Logger.log("Utility.java >>> downloadFileFromServer(" + fileAddress + ", " + path + ")");
        File downloadingFile = new File(path);
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(fileAddress);

            connection = (HttpURLConnection) RedirectTraffic.checkConnection(url).openConnection();
            connection.setDoInput(true);
            connection.connect();

            in = connection.getInputStream();
            // A path with no parent directory makes getParentFile return null, which throws here
            // and returns false.
            downloadingFile.getParentFile().mkdirs();
            downloadingFile.createNewFile();
            out = new FileOutputStream(path);
            byte data[] = new byte[16 * 1024];
            int count;
            while ((count = in.read(data)) > 0) {
                out.write(data, 0, count);
            }
            return downloadingFile.exists();

        } catch (Exception e) {
            Logger.log("Utility>> Exception while downloading file from server");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches an image with 15-second connect and read timeouts and decodes it. It returns null on
     * any failure, and BitmapFactory also returns null for data it cannot decode.
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        Logger.log("Downloading bitmap:" + imageUrl);
        try {
            String onlineURL = imageUrl != null && imageUrl.startsWith("http://") ? imageUrl.replace("http://", "https://") : imageUrl;
            URLConnection connection = (HttpURLConnection) RedirectTraffic.checkConnection(new URL(onlineURL)).openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * The current thread is the main thread exactly when its Looper is the main Looper; threads
     * without a Looper get null and return false.
     */
    public static boolean isMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On the main thread the runnable runs inline and has finished on return. From any other
     * thread it is posted to the activity's UI thread and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            ((Activity) GameContext.activity).runOnUiThread(runnable);
        }
    }

    /**
     * Behaves the same as runOnMainThread.
     */
    public static void runOnUi(Runnable r2) {
        if (isMainThread()) {
            r2.run();
            return;
        }
        ((Activity) GameContext.activity).runOnUiThread(r2);
    }

    public static void logAndRunOnMainThread(String hash, Runnable runnable) {
        // Logs the hash followed by "_true" or "_false" for whether the call came from the main
        // thread.
        EventLogger.log(hash + "_" + isMainThread());
        if (isMainThread()) {
            runnable.run();
        } else {
            ((Activity) GameContext.activity).runOnUiThread(runnable);
        }
    }

    /**
     * Queued on the single executor thread, so background tasks run one at a time in submission
     * order.
     */
    public static void runOnBackground(Runnable r) {
        executor.execute(r);
    }

    /**
     * Builds the default list of six preference keys on first use; the same list object is
     * returned until ignoredKeys is replaced.
     */
    public static ObjectList getIgnoredKeys() {
        if (Utility2.ignoredKeys == null) {
            Utility2.ignoredKeys = new ObjectList();
            Utility2.ignoredKeys.add("appInitializeJson");
            Utility2.ignoredKeys.add("iap_dynamic_config");
            Utility2.ignoredKeys.add("promo_action_json");
            Utility2.ignoredKeys.add("DynamicNotificationPayload");
            Utility2.ignoredKeys.add("ServerResponse");
            Utility2.ignoredKeys.add("RI_UUID");
        }
        return Utility2.ignoredKeys;
    }

    public static KeyValueMap getTrackingParams() {
        return Utility2.trackingParams;
    }

    /**
     * Reads the extension version from the "extVerInfo.txt" asset once: every "M" is removed, the
     * text is split on ":", and the second part is kept when one exists. Example: "build:1.2.3M"
     * gives "1.2.3", and "1.2.3" stays "1.2.3". The trim removes the newline that readStream adds
     * after each line, and a failed read gives "".
     */
    public static String getExtVersion() {
        try {
            if (extVersion == null) {
                String verTmp = Utility2.readAssetText("extVerInfo.txt").replace("M", "");
                String[] arr = verTmp.split(":");
                if (arr.length == 1) {
                    extVersion = arr[0];
                } else {
                    extVersion = arr[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Utility2.extVersion == null ? "" : Utility2.extVersion.trim();
    }

    /**
     * readStream closes its reader; the stream is closed here as well once the text has been read.
     */
    public static String readAssetText(String filename) throws IOException {
        Activity act = (Activity) GameContext.activity;
        InputStream inputStream = act.getAssets().open(filename);
        String text = readStream(inputStream);
        inputStream.close();
        return text;
    }

    public static String getNetworkOperator() {
        try {
            TelephonyManager tel = (TelephonyManager) ((Context) GameContext.activity).getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                String operator = tel.getNetworkOperatorName();
                return operator;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "NA" is returned when there is no telephony service or the lookup throws.
        return "NA";
    }

    /**
     * Returns "0" only when the device UID is exactly "NA"; any other value, including null, gives
     * "1".
     */
    public static String getTrackingFlag() {
        String uid = Utility2.getDeviceUid();
        if (uid != null && uid.equals("NA")) {
            return "0";
        }
        return "1";
    }

    public static void logThrowable(String method, Throwable th) {
    }

    /**
     * Nothing is cleared for a null name or the literal "null". When
     * CloudSyncManager.shouldSkipSync returns true the editor is never committed, and an Editor
     * change takes effect only on commit or apply, so the preferences stay as they were.
     */
    public static void clearPrefs(String prefsName) {
        if (prefsName == null || prefsName.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences prefs = Utility2.getPrefs(prefsName);
        SharedPreferences.Editor edt = prefs.edit();
        edt.clear();
        if (CloudSyncManager.shouldSkipSync(prefsName)) {
            return;
        }
        edt.commit();
    }

    /**
     * Clears the preferences like clearPrefs, then deletes their XML file. Both steps are skipped
     * when sync is skipped for this name.
     */
    public static void clearPrefsAndFile(String prefsName) {

        SharedPreferences prefs = Utility2.getPrefs(prefsName);

        if (prefsName == null || prefsName.equalsIgnoreCase("null")) {
            return;
        }

        SharedPreferences.Editor edt = prefs.edit();
        edt.clear();

        if (CloudSyncManager.shouldSkipSync(prefsName)) {
            return;
        }

        edt.commit();
        // delete file
        deletePrefsFile((Context) GameContext.activity, prefsName);

    }

    /**
     * Builds the path from the app data directory, the parent of getFilesDir. Example: name "abc"
     * gives "<data dir>/shared_prefs/abc.xml". A missing file is ignored, because the result of
     * delete is not checked.
     */
    public static void deletePrefsFile(Context context, String prefsName) {
        String workingDirStr = context.getFilesDir().getParent();
        String prefFilePath = workingDirStr + "/shared_prefs/" + prefsName + ".xml";
        File prefFile = new File(prefFilePath);
        prefFile.delete();
    }

    /**
     * Null or "null" keys are ignored; the removal is dropped without a commit when sync is
     * skipped for prefsName.
     */
    public static void removePrefKey(String prefsName, String key) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences prefs = Utility2.getPrefs(prefsName);
        SharedPreferences.Editor edt = prefs.edit();
        edt.remove(key);
        if (CloudSyncManager.shouldSkipSync(prefsName)) {
            return;
        }
        edt.commit();
    }

    /**
     * Unlike the other editors here, this commits without asking CloudSyncManager.
     */
    public static void removeExtensionKey(String key) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences prefs = Utility2.getExtensionPrefs();
        SharedPreferences.Editor edt = prefs.edit();
        edt.remove(key);
        edt.commit();
    }

    /**
     * A null or "null" key returns defVal without opening the extension preferences.
     */
    public static String getExtensionString(String key, String defVal) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defVal;
        }

        SharedPreferences prefs = Utility2.getExtensionPrefs();
        String result = prefs.getString(key, defVal);
        return result;
    }

    public static void putExtensionString(String key, String value) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }

        SharedPreferences prefs = Utility2.getExtensionPrefs();
        SharedPreferences.Editor edt = prefs.edit();
        edt.putString(key, value);
        // Sync is checked with a null name here, so CloudSyncManager's answer for null decides
        // whether extension writes are committed; getUuid relies on these writes to keep RI_UUID.
        if (CloudSyncManager.shouldSkipSync(null)) {
            return;
        }
        edt.commit();
    }

    public static String getPackageName() {
        if (PlatformService2.isDesktop()) {
            return AppBootstrap.info.packageName;
        }

        return ((Context) GameContext.activity).getPackageName();
    }

    /**
     * A null or "null" key returns defVal; the preference file is chosen by getPrefs.
     */
    public static String getPrefString(String prefsName, String key, String defVal) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defVal;
        }
        SharedPreferences prefs = Utility2.getPrefs(prefsName);
        String result = prefs.getString(key, defVal);
        return result;
    }

    /**
     * Same as getPrefString but opens the file through the given Context, so it works when
     * GameContext has no activity.
     */
    public static String getPrefStringFor(String prefsName, String key, String defVal, Context c) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defVal;
        }
        SharedPreferences prefs = Utility2.getPrefsFor(prefsName, c);
        String result = prefs.getString(key, defVal);
        return result;
    }

    /**
     * The write is dropped without a commit when sync is skipped for prefsName.
     */
    public static void putPrefString(String prefsName, String key, String value) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences prefs = Utility2.getPrefs(prefsName);
        SharedPreferences.Editor edt = prefs.edit();
        edt.putString(key, value);
        if (CloudSyncManager.shouldSkipSync(prefsName)) {
            return;
        }
        edt.commit();
    }

    /**
     * Names the app preference file after "appNameKey" from GameContext.initDictionary, or after
     * the app label, with spaces replaced by underscores. Example: "My Game" gives a name ending
     * in "My_Game". The handle is cached until reset, and reload is not read.
     */
    public static SharedPreferences getAppPrefs(boolean reload) {
        if (appPrefs == null) {
            String tmpAppName = GameContext.initDictionary.containsKey("appNameKey") ? GameContext.initDictionary.get("appNameKey").toString() : Utility2.getAppName();
            tmpAppName = tmpAppName.replace(" ", "_");
            appPrefs = ((Context) GameContext.activity).getSharedPreferences("com.taltavik." + tmpAppName, Context.MODE_PRIVATE);
        }
        return appPrefs;
    }

    public static int getGameScreenWidth() {
        return Utility2.gameScreenWidth;
    }

    public static int getGameScreenHeight() {
        return Utility2.gameScreenHeight;
    }

    public static SharedPreferences getExtensionPrefs() {
        if (Utility2.extensionPrefs == null) {
            Utility2.extensionPrefs = ((Context) GameContext.activity).getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        }
        return Utility2.extensionPrefs;
    }

    public static SharedPreferences getWorkerStatsPrefs() {
        if (Utility2.workerStatsPrefs == null) {
            Utility2.workerStatsPrefs = ((Context) GameContext.activity).getSharedPreferences("com.taltavik.db_worker_stats", Context.MODE_PRIVATE);
        }
        return Utility2.workerStatsPrefs;
    }

    public static String getBuildType() {
        return GameContext.sessionManager.getBuildType();
    }

    /**
     * Parses the text form of a list. Example: "[a, b, c]" gives ["a", "b", "c"], and "[x]" gives
     * ["x"]. Null and "[]" give an empty list. The input must start and end with one bracket
     * character each, since the first and last characters are cut off without being checked.
     */
    public static ArrayList parseStringList(String s) {
        if (s == null || s.equals("[]")) {
            return new ArrayList();
        }

        //Remove first/last brackets
        s = s.substring(1, s.length() - 1);

        //Elements are separated by comma and space (, )
        String elements[] = s.split(", ");
        // Catches bracketed input with nothing between the brackets, which would otherwise give a
        // single empty element.
        if (elements.length == 1 && elements[0].isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(elements));
        return list;
    }

    // Falls back to the application context when no activity is available
    public static SharedPreferences getPrefs(String prefsName) {
        // Prefers the activity and otherwise uses the application context; if both are null, this
        // throws.
        Context ct = GameContext.getActivity();
        if (ct == null) {
            ct = GameContext.getAppContext();
        }
        return ct.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefsFor(String prefsName, Context c) {
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Reads "log_data" as text, parses it into its own JSONObject and passes it to
     * Analytics.logData. A missing key does nothing, and a parse failure is printed.
     */
    public static void processLogData(JSONObject jsonServerResponse) {
        try {
            if (jsonServerResponse.has("log_data")) {
                String logData = jsonServerResponse.getString("log_data");
                JSONObject object = new JSONObject(logData);
                Analytics.logData(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores each "store_data" entry through RemoteConfigManager.storeConfig. Each value is cast
     * to String, so a value of another type throws and the remaining keys are not stored.
     */
    public static void processStoreData(JSONObject jsonServerResponse) {
        try {
            if (jsonServerResponse.has("store_data")) {
                String storeData = jsonServerResponse.getString("store_data");
                JSONObject object = new JSONObject(storeData);
                KeyValueMap map = RemoteConfigManager.jsonToMap(object);
                if (map != null) {
                    final Object[] keys = map.keys();
                    for (Object key : keys) {
                        Logger.log("STORE_DATA |---- Key: " + key + ", Value: " + map.get(key));

                        if (map.containsKey(key.toString())) {
                            RemoteConfigManager.storeConfig((String) key, (String) map.get(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Store Data");
        }
    }


    /**
     * Removes the stored config for each key under "clear_data"; only the keys are used, and the
     * values are only logged.
     */
    public static void processClearData(JSONObject jsonServerResponse) {
        try {
            if (jsonServerResponse.has("clear_data")) {
                String clearData = jsonServerResponse.getString("clear_data");
                JSONObject object = new JSONObject(clearData);
                KeyValueMap map = RemoteConfigManager.jsonToMap(object);
                if (map != null) {
                    final Object[] keys = map.keys();
                    for (Object key : keys) {
                        Logger.log("CLEAR_DATA |---- Key: " + key + ", Value: " + map.get(key));

                        if (map.containsKey(key.toString())) {
                            RemoteConfigManager.removeStoredConfig((String)key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Clear Data");
        }
    }

    /**
     * The mere presence of "clear_all" clears all stored config; its value is not read.
     */
    public static void processClearAll(JSONObject jsonServerResponse) {
        try {
            if (jsonServerResponse.has("clear_all")) {
                RemoteConfigManager.clearAllStoredConfig(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Clear All Data");
        }
    }

    /**
     * Reads "user_property" as text, parses it as a JSON object and passes it to
     * Analytics.setUserProperties.
     */
    public static void processUserProperties(JSONObject jsonServerResponse) {
        try {
            if (jsonServerResponse.has("user_property")) {
                String data = jsonServerResponse.getString("user_property");
                JSONObject object = new JSONObject(data);
                Analytics.setUserProperties(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception while tagging user properties");
        }
    }

    public static void dispatchLogData(JSONObject jsonServerResponse) {
        Utility2.processLogData(jsonServerResponse);
    }

    public static void dispatchStoreData(JSONObject jsonServerResponse) {
        Utility2.processStoreData(jsonServerResponse);
    }

    public static void dispatchClearData(JSONObject jsonServerResponse) {
        Utility2.processClearData(jsonServerResponse);
    }

    public static void dispatchClearAll(JSONObject jsonServerResponse) {
        Utility2.processClearAll(jsonServerResponse);
    }


    /**
     * Prefers the network country from telephony, upper-cased. It falls back to the country in
     * AppInitConfig, upper-cased when non-empty, and may return null or "" when neither is known.
     */
    public static String getLocation() {
        System.out.println("<<Permission>> Asking for location");
        String country = getCountryCode();
        if (country != null) return country;
        System.out.println("<<Permission>> Asking for location via app init config..." );
        country = AppInitConfig.instance().getCountry();
        if (country != null && !country.isEmpty()) {
            System.out.println("<<Permission>> got country via app init config ..." + country );
            return country.toUpperCase();
        } else {
            return country;
        }
    }



    public static void openStoreUrl(String uri) {
        try {
            if (uri != null) {
                if (uri.startsWith("http://")) {
                    uri = uri.replace("http://", "https://");
                }
            }
            uri = RedirectTraffic.checkConnectionUri(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            ComponentName componentName = resolveMarketComponent(uri, intent);
            if (componentName != null) intent.setComponent(componentName);
            ((Context) GameContext.activity).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static ComponentName resolveMarketComponent(String uri, Intent intent) {
        try {
            if (uri.contains("market://")) {
                PackageManager packageManager = ((Context) GameContext.activity).getPackageManager();
                List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, 0);
                for (ResolveInfo info : appList) {
                    ApplicationInfo ai = info.activityInfo.applicationInfo;
                    String pckgName = ai.packageName;
                    if (!pckgName.contains("android")) continue;
                    return new ComponentName(pckgName, info.activityInfo.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }


    /**
     * Holds the URL, body and status text of one request. Building one with a non-null url also
     * applies the instructions in its JSON body.
     */
    public static class ServerResponse {

        public String url;
        public String body;
        /**
         * Holds the HTTP status as text, null for a plain GET, or the exception message after a
         * failure.
         */
        public String code;

        public ServerResponse(String url, String body, String code) {
            this.url = url;
            this.body = body;
            this.code = code;

            // A null url, as in the error results of sendRequest, skips all processing, and so
            // does the dynamic config URL.
            if (url != null) try {
                if (!url.equals(AppInitConfig.dynamicConfigUrl)) {
                    JSONObject jsonServerResponse = new JSONObject(body); // fails if the body is not JSON
                    // The order matters: clear_data runs after store_data, so a key named in both
                    // ends up removed, and clear_all runs after both.
                    Utility2.dispatchLogData(jsonServerResponse);
                    Utility2.dispatchStoreData(jsonServerResponse);
                    Utility2.dispatchClearData(jsonServerResponse);
                    Utility2.dispatchClearAll(jsonServerResponse);
                    Utility2.processUserProperties(jsonServerResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns the network country ISO code upper-cased, or null when telephony is unavailable, the
     * code is empty, or the lookup throws.
     */
    public static String getCountryCode() {
        try {
            TelephonyManager tel = (TelephonyManager) ((Context) GameContext.activity).getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                String operator = tel.getNetworkCountryIso();
                if (operator != null && !operator.isEmpty()) return operator.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Strips everything except digits, commas and dots, drops a trailing ".00", removes commas and
     * parses the rest. Example: "$1,299.00" becomes "1,299.00", then "1,299", then "1299", and the
     * result is 1299.0. Parsing uses float precision before widening to double.
     */
    public static double parsePrice(String money) {
        String rate = "";
        rate = money.replaceAll("[^\\d,.]+", "").trim();
        if (money.endsWith(".00")) {
            rate = rate.substring(0, rate.lastIndexOf("."));
        }
        if (money.contains(",")) {
            rate = rate.replace(",", "");
        }
        return Float.parseFloat(rate);
    }

    /**
     * Performs a GET and returns the body with line breaks removed, since readLine strips them and
     * lines are appended directly. It returns null when focus is ignored or on any exception. 301
     * and 302 responses are followed by calling this method again on the Location header, and a
     * missing Location header throws and gives null.
     */
    public static String downloadUrl(String targetUrl) {
        if (GameContext.focusIgnored) {
            return null;
        }
        String response = "";
        String onlineURL = targetUrl;

        if (onlineURL != null) {
            if (onlineURL.startsWith("http://")) {
                onlineURL = onlineURL.replace("http://", "https://");
            }
        }
        try {
            URL url = new URL(onlineURL);
            // The opened connection is cast to HttpsURLConnection, so the URL opened must use
            // https.
            HttpsURLConnection conn = (HttpsURLConnection) RedirectTraffic.checkConnection(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == 301 || responseCode == 302) {
                Map<String, List<String>> map = conn.getHeaderFields();
                if (map == null || map.size() == 0) {
                    return null;
                }
                // The header value is a List, so its first entry is what gets passed on.
                String urlString = map.get("Location").get(0);
                return Utility2.downloadUrl(urlString);
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();
                br.close();
            }
            return response;
        } catch (Exception e) {
            System.out.println("error in conn0:" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the request like postToServer and also records its status text in trackingParams under
     * index. trackingParams is created here when it is null, so this works before reset.
     */
    public static String postAndTrack(String url, String data, String method, int index) {
        if (trackingParams == null) {
            trackingParams = new KeyValueMap();
        }

        if (GameContext.focusIgnored) {
            return null;
        }

        ServerResponse serverResponse = sendRequest(url, data, method);
        // sendRequest returns null only when focus is ignored, which was already checked above, so
        // serverResponse is non-null here.
        if (serverResponse.code != null) {
            trackingParams.put(index, serverResponse.code);
        }
        return serverResponse.body;
    }


    /**
     * Returns only the body; failures give a null body, and so does an ignored focus.
     */
    public static String postToServer(final String url, final String data, String method) {
        if (GameContext.focusIgnored) {
            return null;
        }

        return sendRequest(url, data, method).body;
    }

    /**
     * Reads an asset, or a file under the app's files directory, as text; null means the local
     * file is missing or the read failed. On desktop it reads through readGdxFile.
     */
    public static String readTextFile(boolean fromAsset, String fName) {
        if (PlatformService2.isDesktop()) {
            return Utility2.readGdxFile(fromAsset, fName);
        }

        byte[] buffer = null;
        InputStream is = null;
        try {
            File externalFile = new File(((Context) GameContext.activity).getFilesDir(), fName);
            if (fromAsset) {
                is = ((Context) GameContext.activity).getAssets().open(fName);
                // The asset buffer is sized from available(), and a single read fills it.
                int size = is.available();
                buffer = new byte[size];
            } else {
                if (externalFile.exists()) {
                    buffer = new byte[(int) externalFile.length()];
                    is = new FileInputStream(externalFile);
                } else {
                    return null;
                }
            }
            try {
                is.read(buffer);
            } finally {
                is.close();
            }
            if (fromAsset) {
                return new String(buffer, "UTF-8");
            }
            // For a local file the returned text comes from a Scanner: the "\A" delimiter matches
            // only at the start of input, so next() returns the whole file. An empty file makes
            // next() throw, and the method then returns null.
            return new Scanner(externalFile).useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors readTextFile for libGDX: assets come from Gdx.files.internal and local files from
     * the libGDX local storage path.
     */
    public static String readGdxFile(boolean fromAsset, String fName) {
        byte[] buffer = null;
        InputStream is = null;
        try {
            File externalFile = new File(new File(Gdx.files.getLocalStoragePath()), fName);
            if (fromAsset) {
                is = Gdx.files.internal(fName).read();
                int size = is.available();
                buffer = new byte[size];
            } else {
                if (externalFile.exists()) {
                    buffer = new byte[(int) externalFile.length()];
                    is = new FileInputStream(externalFile);
                } else {
                    return null;
                }
            }
            try {
                is.read(buffer);
            } finally {
                is.close();
            }
            if (fromAsset) {
                return new String(buffer, "UTF-8");
            }
            return new Scanner(externalFile).useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Mirrors the Android copy using Gdx.files.internal as the source, with the same "assets/"
     * stripping and the same requirement that outputPath contains a "/".
     */
    public static boolean copyGdxAssetToFile(String inputPath, String outputPath) {
        Logger.log("Utility >>> copyFileFromAssets(" + inputPath + "," + outputPath + ")");
        String GAME_DATA_CONST = "assets/";
        inputPath = inputPath.replace(GAME_DATA_CONST, "");
        String dirPath = outputPath.substring(0, outputPath.lastIndexOf("/"));
        File new_file = new File(dirPath);
        File localFile = new File(outputPath);
        if (!new_file.exists()) {
            try {
                new_file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        InputStream out = null;
        OutputStream fos = null;
        try {
            out = Gdx.files.internal(inputPath).read();
            fos = new FileOutputStream(localFile);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = out.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return localFile.exists();
    }

    /**
     * Sends data as the UTF-8 request body with the given method and timeouts from AppInitConfig.
     * A null data falls back to a GET through downloadUrl, with a null status code. A 301 or 302
     * is followed with a GET to its Location, and the redirect code is kept. An exception gives a
     * response with a null body and the message as its code. Every path after the focus check
     * returns a non-null ServerResponse.
     */
    public static ServerResponse sendRequest(final String postUrl, final String data, final String method) {
        if (GameContext.focusIgnored) {
            return null;
        }

        String onlineURL = postUrl;
        if (onlineURL != null) {
            if (onlineURL.startsWith("http://")) {
                onlineURL = onlineURL.replace("http://", "https://");
            }
        }
        Logger.log("connection server: " + onlineURL);
        String response = "";
        URL url = null;
        if (data == null) {
            response = Utility2.downloadUrl(onlineURL);
            return new ServerResponse(onlineURL, response, null);
        } else {
            try {
                url = new URL(onlineURL);
                HttpsURLConnection conn = (HttpsURLConnection) RedirectTraffic.checkConnection(url).openConnection();
                conn.setRequestMethod(method);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setConnectTimeout(AppInitConfig.instance().getResponseConnectionTimeout());
                conn.setReadTimeout(AppInitConfig.instance().getResponseReadTimeout());
                // -----------------------------------------------
                String[] aryData = data.split("&");
                // Logs each pair from the split data only when logging is on; a pair such as
                // "a=b=c" is logged as "a ==> b".
                if (Logger.enabled) {
                    int i = 0;
                    for (i = 0; i < aryData.length; i++) {
                        if (aryData[i].contains("=")) {
                            String[] kv = aryData[i].split("=");
                            if (kv.length >= 2) {
                                Logger.log(kv[0] + " ==> " + kv[1]);
                            }
                        }
                    }
                }
                // -----------------------------------------------

                byte[] input = data.getBytes("utf-8");
                // Writing the body before connect() is fine, because getOutputStream opens the
                // connection itself.
                OutputStream os = conn.getOutputStream();
                os.write(input, 0, input.length);
                os.flush();
                os.close();

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 301 || responseCode == 302) {
                    Map<String, List<String>> map = conn.getHeaderFields();
                    if (map == null || map.size() == 0) {
                        // A response with no url skips the JSON processing in the ServerResponse
                        // constructor.
                        return new ServerResponse(null, null, null);
                    }
                    String urlString = map.get("Location").get(0);
                    if (urlString == null)
                        return new ServerResponse(null, null, null);

                    return new ServerResponse(urlString, Utility2.downloadUrl(urlString), "" + responseCode);

                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();
                    br.close();
                }

                Logger.log("Server response: " + onlineURL + ": " + response);
                return new ServerResponse(onlineURL, response, "" + responseCode);
            } catch (Exception e) {
                System.out.println("error in conn1:" + e);
                e.printStackTrace();
                return new ServerResponse(onlineURL, null, e.getMessage());
            }
        }
    }

    /**
     * Reads the whole stream with the platform default charset and ends every line with "\n", the
     * last one included. Example: "a\nb" gives "a\nb\n". It closes the reader, and with it the
     * stream.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line).append("\n");
        }
        reader.close();
        return stringBuilder.toString();
    }


}
