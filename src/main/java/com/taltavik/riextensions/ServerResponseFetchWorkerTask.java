/*
 * Runs as a WorkManager job that posts the app's stored preferences to two server URLs and caches
 * the replies. scheduleWorker enqueues it as unique work needing a network. doWork returns retry
 * while GameContext.activity is set; otherwise it builds a request body from the REQUEST_PARAMS
 * input plus preferences gathered by getParamsFromPrefs, filtered through a shared exclusion list.
 * getStringResponseFromServer sends that body, and each reply is stamped and written to the
 * com.taltavik.non_cloud_prefs store. Only the second request decides whether the job succeeds or
 * is retried.
 */
package com.taltavik.riextensions;

import app.util.Utility2;
import app.util.Logger;
import app.common.ObjectList;
import app.common.KeyValueMap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.config.AppInitConfig;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tornelor.fast.intercept.RedirectTraffic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ServerResponseFetchWorkerTask extends Worker {
    public static final String REQUEST_PARAMS = "REQUEST_PARAMS";
    public static final String SERVER_RESPONSE_FETCH_WORKER = "server_response_fetch_worker";
    /**
     * Static and shared, yet rebuilt by every constructor, so each worker starts from the six
     * fixed names, and createPostParamExclusionList then adds the server-supplied ones.
     */
    private static ObjectList prefsRequestParametersExclusionList = null;
    Context context;

    public ServerResponseFetchWorkerTask(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;

        prefsRequestParametersExclusionList = new ObjectList();
        prefsRequestParametersExclusionList.add("appInitializeJson");
        prefsRequestParametersExclusionList.add("iap_dynamic_config");
        prefsRequestParametersExclusionList.add("promo_action_json");
        prefsRequestParametersExclusionList.add("DynamicNotificationPayload");
        prefsRequestParametersExclusionList.add("ServerResponse");
        prefsRequestParametersExclusionList.add("RI_UUID");
    }

    /**
     * Cancels by the same unique name scheduleWorker uses, so it stops both pending and running
     * instances of this job.
     */
    public static void cancelWorker(Context context) {
        try {
            WorkManager.getInstance(context).cancelUniqueWork(SERVER_RESPONSE_FETCH_WORKER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads paramExcludeList from the cached app-init JSON in com.taltavik.extension; e.g.
     * "lvl,coins" excludes lvl and coins, and names are not trimmed, so "lvl, coins" excludes "
     * coins" instead.
     */
    private void createPostParamExclusionList() {
        try {
            JSONObject obj = getCachedAppInitJSON();
            if (obj != null && obj.has("paramExcludeList")) {
                String[] paramNames = obj.getString("paramExcludeList").split(",");
                for (int i = 0; i < paramNames.length; i++) {
                    prefsRequestParametersExclusionList.add(paramNames[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getAppName() {
        return this.context.getString(this.context.getApplicationInfo().labelRes);
    }

    /**
     * Returns null when nothing is cached or the stored text is not valid JSON.
     */
    private JSONObject getCachedAppInitJSON() {
        String appInitJson = getExtensionPrefsByName("com.taltavik.extension").getString("appInitializeJson", (String) null);
        if (appInitJson != null) {
            try {
                return new JSONObject(appInitJson);
            } catch (Exception e) {
            }
        }
        return null;
    }

    private SharedPreferences getExtensionPrefsByName(String extensionName) {
        // Mode 0 is Context.MODE_PRIVATE.
        return this.context.getSharedPreferences(extensionName, 0);
    }

    /**
     * A null name falls back to the app label. Spaces become underscores, so "My Game" reads prefs
     * "com.taltavik.My_Game".
     */
    private SharedPreferences getGamePreference(String appName) {
        if (appName == null) {
            appName = getAppName();
        }
        return this.context.getSharedPreferences("com.taltavik." + appName.replace(" ", "_"), 0);
    }

    /**
     * Example: keys lvl=3 and name="a b" give "&lvl=3&name=a+b". The leading "&" lets the result
     * follow REQUEST_PARAMS directly, an empty map gives "", and a null value is sent as "null".
     */
    private String getParametersAsString(KeyValueMap parameters) {
        String data = "";
        Object[] keyArray = parameters.keys();
        for (int i = 0; i < keyArray.length; i++) {
            try {
                data = data + "&" + URLEncoder.encode((String) keyArray[i], "UTF-8") + "=" + URLEncoder.encode("" + parameters.get((String) keyArray[i]), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Sources are read in a fixed order: extension prefs, game prefs, non-cloud prefs, then remote
     * config, and a key present in more than one is put again by each later source. Only the last
     * step sees the whole map, so its removals apply to every source.
     */
    private KeyValueMap getParamsFromPrefs() {
        createPostParamExclusionList();
        KeyValueMap params = new KeyValueMap();
        Map prefsMap = new HashMap();
        try {
            prefsMap.putAll(getExtensionPrefsByName("com.taltavik.extension").getAll());
            for (Map.Entry entry : (Set<Map.Entry>) prefsMap.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getPrefsRequestParametersExclusionList().contains((String) entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + ((String) entry.getKey()));
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            // The game store is named from the appName input that scheduleWorker recorded; when
            // that input is absent, getGamePreference falls back to the app label.
            SharedPreferences pref = getGamePreference(getInputData().getString("appName"));
            prefsMap.clear();
            prefsMap.putAll(pref.getAll());
            for (Map.Entry entry : (Set<Map.Entry>) prefsMap.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getPrefsRequestParametersExclusionList().contains((String) entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + ((String) entry.getKey()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // prefsMap is not cleared first, so the game-pref entries still in it are walked and
            // put again alongside the non-cloud ones, and a key in both takes the non-cloud value.
            prefsMap.putAll(getExtensionPrefsByName("com.taltavik.non_cloud_prefs").getAll());
            for (Map.Entry entry : (Set<Map.Entry>) prefsMap.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getPrefsRequestParametersExclusionList().contains((String) entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + ((String) entry.getKey()));
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            Map remoteConfigMap = getExtensionPrefsByName("_remote_config_").getAll();
            prefsMap.clear();
            prefsMap.putAll(remoteConfigMap);
            // Remote-config entries skip the exclusion list, so a name excluded above can still be
            // sent from this store.
            for (Map.Entry entry : (Set<Map.Entry>) prefsMap.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
        }
        try {
            Object[] keyArray = params.keys();
            for (int i = 0; i < keyArray.length; i++) {
                String key = (String) keyArray[i];
                // Any key for which GameContext.isTestDevice returns true is removed from the
                // request.
                if (GameContext.isTestDevice(key)) {
                    params.remove(key);
                }
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
        return params;
    }

    private static ObjectList getPrefsRequestParametersExclusionList() {
        return prefsRequestParametersExclusionList;
    }

    /**
     * Returns null without connecting when GameContext.focusIgnored is set, and also on a 301 or
     * 302 reply or on any exception, which includes HttpURLConnection's error for 4xx and 5xx
     * codes when reading the input stream.
     */
    private String getStringResponseFromServer(String tempUrl, int connTimeout, int readTimeout, String requestBody, String method) {
        if (GameContext.focusIgnored) {
            return null;
        }
        Logger.log("connection server: " + tempUrl);
        try {
            URL li_url = RedirectTraffic.checkConnection(new URL(tempUrl.replace("http://", "https://")));
            HttpURLConnection conn = (HttpURLConnection) li_url.openConnection();
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(readTimeout);
            String[] nameValuePairStringArray = requestBody.split("&");
            int i = 0;
            // Logs each name=value pair of the body; a pair like "a=" splits into one part and is
            // not logged, and "a=b=c" logs only a ==> b.
            while (i < nameValuePairStringArray.length) {
                if (nameValuePairStringArray[i].contains("=")) {
                    String[] keyValPair = nameValuePairStringArray[i].split("=");
                    if (keyValPair.length >= 2) {
                        Logger.log(keyValPair[0] + " ==> " + keyValPair[1]);
                    }
                }
                i++;
            }
            byte[] outputInBytes = requestBody.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            os.flush();
            os.close();
            conn.connect();
            int statusCode = conn.getResponseCode();
            if (statusCode == 301 || statusCode == 302) {
                return null;
            }
            // Lines are joined without separators, so a multi-line reply loses its line breaks.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            while (true) {
                String tempStr = reader.readLine();
                if (tempStr == null) {
                    break;
                }
                buffer.append(tempStr);
            }
            reader.close();
            Logger.log("Server response: " + buffer.toString());
            return buffer.toString();
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * REPLACE under one unique name means a newer schedule cancels any pending or running fetch.
     * The job waits for a connected network, and on retry WorkManager waits 10 s, then 20 s, then
     * 30 s and so on.
     */
    public static void scheduleWorker(Context context, String param) {
        try {
            // appName is passed along so the worker can open the game preference store without an
            // activity.
            String appName = Utility2.getAppName();
            Data inputData = new Data.Builder().putString("REQUEST_PARAMS", param).putString("appName", appName).build();
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            WorkRequest build = new OneTimeWorkRequest.Builder(ServerResponseFetchWorkerTask.class).setInputData(inputData).setConstraints(constraints).setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS).build();
            WorkManager.getInstance(context).enqueueUniqueWork(SERVER_RESPONSE_FETCH_WORKER, ExistingWorkPolicy.REPLACE, (OneTimeWorkRequest) build);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @NonNull
    public ListenableWorker.Result doWork() {
        String serverResponse;
        String requestParams;
        String result;
        // While GameContext.activity is non-null, the job does no network work and asks
        // WorkManager to retry with the linear backoff.
        if (GameContext.activity != null) {
            return ListenableWorker.Result.retry();
        }
        try {
            // The body is REQUEST_PARAMS followed by "&k=v" pairs; a missing REQUEST_PARAMS input
            // makes the body start with "null".
            String requestParams2 = getInputData().getString("REQUEST_PARAMS") + getParametersAsString(getParamsFromPrefs());
            requestParams = requestParams2 + "&requestSource=server_response_fetch_worker";
            serverResponse = getStringResponseFromServer(AppInitConfig.workerAppInitUrl, 30000, 30000, requestParams, "POST");
            if (serverResponse != null) {
                try {
                    JSONObject responseJson = new JSONObject(serverResponse);
                    // response_timestamp is the key that BackEndManagerResponseUpdateThread's
                    // constructor reads to compute its head start.
                    responseJson.put("isFetchedByWorker", true);
                    responseJson.put("response_timestamp", System.currentTimeMillis());
                    // commit writes synchronously, so the cache is stored before the second
                    // request starts.
                    getExtensionPrefsByName("com.taltavik.non_cloud_prefs").edit().putString("appInitializeJson", responseJson.toString()).commit();
                    System.out.println("ServerResponseFetchWorkerTask>> Cached AppInit Response");
                } catch (Exception e) {
                }
            }
            // The same body goes to the backend URL; this result, not the app-init one, decides
            // the job's outcome.
            result = getStringResponseFromServer(AppInitConfig.workerBackendUrl, 30000, 30000, requestParams, "POST");
            if (result != null) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    responseJson.put("isFetchedByWorker", true);
                    responseJson.put("response_timestamp", System.currentTimeMillis());
                    getExtensionPrefsByName("com.taltavik.non_cloud_prefs").edit().putString("ServerResponse", responseJson.toString()).commit();
                    // Records the app version that produced this cached response next to it.
                    getExtensionPrefsByName("com.taltavik.non_cloud_prefs").edit().putString("last_cached_version_name_backendmanager", getAppVersionName()).commit();
                    System.out.println("ServerResponseFetchWorkerTask>> Cached Server Response");
                } catch (Exception e2) {
                }
            }
            // A non-null reply that fails to parse still counts as success, since the parse error
            // is swallowed above.
            if (result == null) {
                return ListenableWorker.Result.retry();
            }
            return ListenableWorker.Result.success();
        } catch (Exception e3) {
            return ListenableWorker.Result.retry();
        }
    }

    /**
     * Returns "" if the lookup throws and "null" if versionName itself is null, because of the
     * string concatenation.
     */
    public String getAppVersionName() {
        String version = "";
        try {
            version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + version;
    }
}
