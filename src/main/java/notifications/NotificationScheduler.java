/*
 * Schedules local notifications as AlarmManager broadcasts to AlarmReceiver and reports them to a
 * ping endpoint. Scheduling builds an Intent that carries the ID, text, delay and scheduling time,
 * and setAlarm keys its PendingIntent by the ID, so rescheduling or cancelling an ID acts on the
 * same alarm. scheduleFromJson numbers its alarms from 1000 and stores the next free ID under
 * custom_notif_ids for cancelAllCustomNotifications. The ping methods turn intent extras into a
 * JSON payload and enqueue a network-constrained WorkManager job. sendSchedulePing also posts the
 * payload directly and cancels that job by tag on an ok reply. Async scheduling needs
 * resetExecutor to create the executor first.
 */
package notifications;

import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.AlarmReceiver;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorker;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorkerLegacy;
import com.tornelor.fast.utils.SdkHelper;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.core2.MathUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics2.Analytics;
import analytics2.AnalyticsHelper;
import app.common.KeyValueMap;

public abstract class NotificationScheduler {
    /**
     * Single-thread executor that scheduleNotificationInternal uses when async is true. It is null
     * until resetExecutor runs.
     */
    public static ExecutorService executor;
    /**
     * Fallback ping URL used only by sendSchedulePing when the notificationPingURL preference is
     * absent. The enqueue methods use an empty default instead, and with it they skip the work.
     */
    public static String defaultPingUrl = "https://notifications.example/Analytics/push_notification.php";

    /**
     * Builds the alarm intent against the game activity and schedules it for now plus delayInMS.
     * The delay and the scheduling time are stored as strings, and the ping methods copy them into
     * their JSON payload unchanged.
     */
    public static void scheduleNotification(int ID, long delayInMS, String title, String content) {
        String formattedDIM = formatDelay(delayInMS);
        System.out.println("Scheduling Notification: " + ID + " Title : " + title + " Content: " + content + " delayInMillis: " + formattedDIM);

        Intent notificationIntent = new Intent((Context) GameContext.activity, AlarmReceiver.class);
        notificationIntent.putExtra("ID", ID);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("content", content);
        notificationIntent.putExtra("delay", "" + delayInMS);
        notificationIntent.putExtra("scheduleTime", "" + System.currentTimeMillis());

        setAlarm((Context) GameContext.activity, ID, notificationIntent, delayInMS);
    }

    /**
     * Runs scheduling on the calling thread. scheduleNotificationInternal submits this method to
     * the executor.
     */
    public static void scheduleNotificationNow(int ID, long delayInMS, String title, String content) {
        scheduleNotification(ID, delayInMS, title, content);
    }

    public static boolean isOkResponse(String response) {
        return parseOkResponse(response);
    }

    /**
     * Rebuilds the intent with the same target class and ID and passes the same flags as setAlarm,
     * so the PendingIntent handed to AlarmManager.cancel corresponds to the one the alarm was set
     * with; extras are not part of PendingIntent matching.
     */
    public static void cancelNotification(int ID) {
        System.out.println("Cancelling notification with id = " + ID);

        Intent notificationIntent = new Intent((Context) GameContext.activity, AlarmReceiver.class);
        notificationIntent.putExtra("ID", ID);

        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        pendingFlags = pendingFlags | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent = SdkHelper.getPendingBroadcast((Context) GameContext.activity, ID, notificationIntent, pendingFlags);

        AlarmManager alarmManager = (AlarmManager) ((Context) GameContext.activity).getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Cancels every WorkManager job that carries the tag. sendSchedulePing calls it to drop the
     * backup ping after a direct delivery succeeded. Exceptions are printed and swallowed.
     */
    public static void cancelWorkByTag(Context context, String tag) {
        try {
            WorkManager.getInstance(context).cancelAllWorkByTag(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * scheduleFromJson stores the next unused ID, so this loop covers each ID it handed out: a
     * stored 1003 cancels 1000, 1001 and 1002. With nothing stored, the default 1000 leaves the
     * loop empty. A non-numeric stored value makes parseInt throw.
     */
    public static void cancelAllCustomNotifications() {
        String startID = "1000";
        int endID = Integer.parseInt(PrefsStore.getString("custom_notif_ids", startID));
        for (int i = 1000; i < endID; i++) {
            cancelNotification(i);
        }
    }

    /**
     * Reads the ping URL on the calling thread, then starts a new thread for the rest. That thread
     * builds the payload from the intent extras, enqueues a backup worker with the given tag and
     * delay, and posts the same data directly. callback runs in finally, so it fires after
     * success, failure or an exception.
     */
    public static void sendSchedulePing(final String eventName, final Context context, final Intent intent, final long delayInMS, final String tag, final CompletionCallback callback) {
        final String pingUrl = getPrefString(context, "notificationPingURL", defaultPingUrl);
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    Logger.log("<<ALARM>>SCHEDULING NOTIFICATION PING " + tag);
                    JSONObject jsonParams = new JSONObject();
                    // A missing ID falls back to 999, and missing string extras are null;
                    // org.json's put with a null value removes the key, so those fields are left
                    // out of the payload.
                    jsonParams.put("ID", intent.getIntExtra("ID", 999));
                    jsonParams.put("scheduleTime", intent.getStringExtra("scheduleTime"));
                    jsonParams.put("shownTime", System.currentTimeMillis());
                    jsonParams.put("delayInMS", intent.getStringExtra("delay"));
                    jsonParams.put("title", intent.getStringExtra("title"));
                    jsonParams.put("content", intent.getStringExtra("content"));

                    if (intent.hasExtra("downloadedImages") && intent.getStringExtra("downloadedImages") != null) {
                        jsonParams.put("downloadedImages", intent.getStringExtra("downloadedImages"));
                    }

                    if (intent.hasExtra("payload_data") && intent.getStringExtra("payload_data") != null) {
                        jsonParams.put("payload_data", intent.getStringExtra("payload_data"));
                    }

                    // eventName and the optional failureReason go into the form parameters, not
                    // into the JSON payload.
                    KeyValueMap params = Utility2.getDefaultTrackingParams();
                    params.put("eventName", eventName);
                    if (intent.hasExtra("failureReason")) {
                        params.put("failureReason", intent.getStringExtra("failureReason"));
                    }
                    
                    String requestParams = Utility2.encodeParams(params);
                    Logger.log("<<ALARM>>PARAMS: " + requestParams);

                    String payload = jsonParams.toString();

                    // Enqueue the data sending request in a worker
                    enqueuePingWork(context, payload, requestParams, delayInMS, tag);

                    // Add the payload to the request params
                    String params_ = requestParams + "&payload=" + URLEncoder.encode(payload, "UTF-8");
                    // Add the source of the request
                    params_ = params_ + "&requestSource=postRequest_" + tag;
                    // Add the flag to indicate that the response should be simplified
                    params_ = params_ + "&simplifiedJSONResponse=true";
                    // When the notificationPingURL preference is set, the backup worker is already
                    // enqueued before this blocking POST. If the request throws or the reply is
                    // not ok, that worker still sends the payload once a network is available.
                    String response = AnalyticsHelper.sendHttpRequest(pingUrl, 10000, 10000, params_, "POST");

                    Logger.log("<<ALARM>>Response: " + response);

                    boolean okResponse = isOkResponse(response);

                    if (okResponse) {
                        // Cancel the queued work since the ping was delivered directly
                        cancelWorkByTag(context, tag);
                    }

                } catch (Exception e) {
                    // Any JSON, encoding or network failure ends up here. Errors thrown while
                    // recording the exception are caught and printed, so they do not escape the
                    // thread.
                    Logger.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
                    try {
                        GameContext.errorReporter.recordException(e);
                    } catch (Error throwable) {
                        throwable.printStackTrace();
                    }
                    e.printStackTrace();
                } finally {
                    if (callback != null) callback.onComplete();
                }
            }
        };
        // Starts a new plain thread for each call instead of using the shared executor, so calls
        // run in parallel and do not depend on resetExecutor.
        new Thread(runnable).start();
    }

    /**
     * Unlike sendSchedulePing, this makes no direct HTTP request. It only enqueues a
     * NotificationPingWorkerLegacy job with a fixed tag and a fixed 5-second delay. It returns
     * before starting any thread when the preference URL is empty.
     */
    public static void sendLegacyPing(final Context context, final Intent intent) {
        String pingUrl = getPrefString(context, "notificationPingURL", "");

        if (pingUrl.equals("")) {
            Logger.log("<<ALARM>>NOT SCHEDULING NOTIFICATION PING, URL undefined");
            return;
        }

        Thread requestThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Logger.log("<<ALARM>>SCHEDULING NOTIFICATION PING");

                    JSONObject jsonParams = new JSONObject();
                    jsonParams.put("ID", intent.getIntExtra("ID", 999));
                    jsonParams.put("scheduleTime", intent.getStringExtra("scheduleTime"));

                    jsonParams.put("shownTime", System.currentTimeMillis());

                    // The delay is stored under the key delay here, while sendSchedulePing stores
                    // it under delayInMS.
                    jsonParams.put("delay", intent.getStringExtra("delay"));

                    jsonParams.put("title", intent.getStringExtra("title"));

                    jsonParams.put("content", intent.getStringExtra("content"));

                    if (intent.hasExtra("payload_data") && intent.getStringExtra("payload_data") != null) {
                        jsonParams.put("payload_data", intent.getStringExtra("payload_data"));
                    }

                    KeyValueMap params = Utility2.getDefaultTrackingParams();
                    // When the default tracking parameters are null, no work is enqueued.
                    if (params != null) {
                        String requestParams = Utility2.encodeParams(params);
                        Logger.log("<<ALARM>>PARAMS: " + requestParams);

                        String payload = jsonParams.toString();

                        // Enqueue the data sending request in a worker
                        enqueueLegacyPingWork(context, payload, requestParams, "ri_notification_received_legacy");
                    }
                } catch (Exception e) {
                    Logger.log("<<ALARM>>ERROR FETCHING REQ PARAMS");

                    e.printStackTrace();
                }
            }
        });
        requestThread.start();
    }

    /**
     * Returns null when getSharedPreferences throws. getPrefString then catches the exception that
     * the null causes.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences pref = null;
        try {
            pref = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pref;
    }

    /**
     * Splits the delay into whole hours, minutes and seconds. For example, 3725000 ms is 3725 s,
     * which is 1 hour, 2 minutes and 5 seconds, and returns 1h:2m with the seconds dropped. 125000
     * gives 2m:5s, and 5000 gives 5s. Under one second it returns "0." followed by delayInMS/100,
     * so 500 gives 0.5s.
     */
    public static String formatDelay(long delayInMS) {
        int secs = (int) (delayInMS / 1000);
        int hours = secs / 3600;
        secs = secs - hours * 3600;
        int mins = secs / 60;
        secs = secs - mins * 60;

        String showH = hours + "";
        String showM = mins + "";
        String showS = secs + "";

        int ms = (int) (delayInMS / 100);

        if (hours == 0) {
            if (mins == 0) {
                if (secs > 0) {
                    return showS + "s";
                } else {
                    return "0." + ms + "s";
                }
            } else {
                return showM + "m:" + showS + "s";
            }
        } else {
            return showH + "h:" + showM + "m";
        }
    }

    /**
     * Cancels the custom alarms recorded by scheduleFromJson, then replaces the executor.
     * shutdownNow interrupts a running task and discards queued ones, so async schedules submitted
     * before the reset do not run.
     */
    public static void resetExecutor() {
        cancelAllCustomNotifications();

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns true only when the reply parses as a JSON object whose response field is "ok". Null
     * input, text that is not JSON, or any other value returns false.
     */
    public static boolean parseOkResponse(String response) {
        if (response != null) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("response") && jsonResponse.getString("response").equals("ok")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A null key, or the text null in any case, returns defValue without a lookup. Any exception
     * returns an empty string rather than defValue; this includes the NullPointerException thrown
     * when getPreferences returned null.
     */
    public static String getPrefString(Context context, String key, String defValue) {
        try {
            if (key != null && !key.equalsIgnoreCase("null"))
                return getPreferences(context).getString(key, defValue);
            else
                return defValue;
        } catch (Exception n) {
            return "";
        }
    }

    public static void scheduleNotificationAsync(int ID, long delayInMS, String title, String content) {
        scheduleNotificationInternal(ID, delayInMS, title, content, true);
    }

    /**
     * With async true, the work goes to the shared executor. resetExecutor must have run first, or
     * executor.submit throws NullPointerException. With async false, scheduling happens on the
     * calling thread.
     */
    public static void scheduleNotificationInternal(int ID, long delayInMS, String title, String content, boolean async) {
        if (async) {
            executor.submit(new Runnable() {
                public void run() {
                    scheduleNotificationNow(ID, delayInMS, title, content);
                }
            });
        } else {
            scheduleNotification(ID, delayInMS, title, content);
        }
    }

    /**
     * Follows the same alarm path as scheduleNotification. The intent also carries image and
     * banner URLs, a style name and a JSON payload string for AlarmReceiver. The passed context is
     * used for AlarmManager, while the intent itself still targets the game activity.
     */
    public static void scheduleCustomNotification(Context context, int ID, long delayInMS, String title, String content, String image_url, String tv_banner, String banner, String banner_expanded, String customStyle, String payloadString) {
        String formattedDIM = formatDelay(delayInMS);
        System.out.println("Scheduling Notification: " + ID + " Title : " + title + " Content: " + content + " delayInMillis: " + formattedDIM);

        Intent notificationIntent = new Intent((Context) GameContext.activity, AlarmReceiver.class);
        notificationIntent.putExtra("ID", ID);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("content", content);
        notificationIntent.putExtra("image_url", image_url);
        notificationIntent.putExtra("tv_banner", tv_banner);
        notificationIntent.putExtra("banner", banner);
        notificationIntent.putExtra("banner_expanded", banner_expanded);
        notificationIntent.putExtra("payload_data", payloadString);

        notificationIntent.putExtra("delay", "" + delayInMS);
        notificationIntent.putExtra("scheduleTime", "" + System.currentTimeMillis());
        notificationIntent.putExtra("customStyle", customStyle);

        setAlarm(context, ID, notificationIntent, delayInMS);
    }

    /**
     * FLAG_UPDATE_CURRENT, with the ID as request code, asks for an existing PendingIntent with
     * that ID to be reused with fresh extras. Setting an alarm with it again then replaces the
     * earlier alarm instead of adding one. FLAG_IMMUTABLE is required for PendingIntents on
     * Android 12 and later.
     */
    public static void setAlarm(Context context, int ID, Intent intent, long delayInMS) {
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        pendingFlags = pendingFlags | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = SdkHelper.getPendingBroadcast((Context) GameContext.activity, ID, intent, pendingFlags);

        // RTC_WAKEUP uses wall-clock time and wakes the device. From API 19, AlarmManager.set is
        // inexact, so delivery may come later than future. For example, a delay of 3600000 fires
        // about an hour from now.
        long future = System.currentTimeMillis() + delayInMS;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, future, pendingIntent);
        }
    }

    /**
     * Each top-level key is a delay in hours, and each value is an object with a title, a message
     * array and optional image, banner, style and payload fields. IDs are assigned from 1000 in
     * key iteration order. The next free ID is stored only after the loop, so an exception midway
     * leaves the earlier alarms set but custom_notif_ids unchanged.
     */
    public static void scheduleFromJson(Context context, String jsonString) {
        try {
            JSONObject baseObject = new JSONObject(jsonString);
            Iterator<String> keys = baseObject.keys();

            int startingID = 1000;
            int currentID = startingID;
            while (keys.hasNext()) {
                String currentKey = keys.next();

                // Get Delay (key is in hours)
                Float delay = Float.parseFloat(currentKey);
                // Converts hours to milliseconds: the key 1.5 gives 1.5 × 60 × 60 × 1000 = 5400000
                // ms. A key that is not a number throws NumberFormatException, which ends the
                // loop.
                long delayMS = (long) (delay * 60f * 60f * 1000f);

                // Get Title, Message & image_url
                JSONObject notificationObject = baseObject.getJSONObject(currentKey);

                String title = notificationObject.getString("title");
                JSONArray messageArray = notificationObject.getJSONArray("message");
                // Picks one message from the array at the index that MathUtils2.randomInt returns
                // for its length. An empty array ends in an exception.
                int ind = MathUtils2.randomInt(messageArray.length());
                String message = messageArray.getString(ind);

                String image_url = null;
                if (notificationObject.has("image_url")) {
                    image_url = notificationObject.getString("image_url");
                }

                String tv_banner = null;
                if (notificationObject.has("tv_banner")) {
                    tv_banner = notificationObject.getString("tv_banner");
                }

                String banner = null;
                if (notificationObject.has("banner")) {
                    banner = notificationObject.getString("banner");
                }

                String banner_expanded = null;
                if (notificationObject.has("banner_expanded")) {
                    banner_expanded = notificationObject.getString("banner_expanded");
                }

                String customStyle = null;
                if (notificationObject.has("customStyle")) {
                    customStyle = notificationObject.getString("customStyle");
                }

                // Without payload_data, the intent gets the text of an empty JSON object, so that
                // extra is not null.
                JSONObject payloadData = new JSONObject();
                if (notificationObject.has("payload_data")) {
                    payloadData = notificationObject.getJSONObject("payload_data");
                }

                scheduleCustomNotification(context, currentID, delayMS, title, message, image_url, tv_banner, banner, banner_expanded, customStyle, payloadData.toString());
                currentID++;
            }

            // Stores the next unused ID for cancelAllCustomNotifications; for example, 1003 after
            // three notifications.
            PrefsStore.putString("custom_notif_ids", "" + currentID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scheduleFromJsonDefault(String jsonString) {
        scheduleFromJson((Context) GameContext.activity, jsonString);
    }

    /**
     * Returns true on every path: after enqueueing, after a caught failure, and when skipped
     * because the payload is null or the notificationPingURL preference is empty. The worker
     * receives the URL, payload, enqueue time and form parameters. It runs only on a connected
     * network after the initial delay, and its tags let cancelWorkByTag drop it.
     */
    public static boolean enqueuePingWork(Context context, String payload, String requestParams, long delayInMS, String... tags) {
        try {
            String pingUrl = getPrefString(context, "notificationPingURL", "");

            if (payload == null || pingUrl.equals("")) {
                return true;
            }
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(NotificationPingWorker.class);

            // Create the input data for the worker
            Data dataToSend = new Data.Builder()
                    .putString("url", getPrefString(context, "notificationPingURL", ""))
                    .putString("payload", payload)
                    .putString("scheduleTime", "" + System.currentTimeMillis())
                    .putString("requestParams", requestParams)
                    .build();

            // Set the input data for the request
            requestBuilder.setInputData(dataToSend);

            // Add tags to the work request
            for (int i = 0; i < tags.length; i++) {
                requestBuilder.addTag(tags[i]);
            }

            // Build the final work request
            OneTimeWorkRequest oneTimeNotificationPingWork = requestBuilder.setConstraints(constraints).setInitialDelay(delayInMS, TimeUnit.SECONDS).build();

            // Enqueue the work request
            WorkManager.getInstance(context).enqueue(oneTimeNotificationPingWork);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Works like enqueuePingWork but builds the legacy worker with a fixed 5-second delay. It
     * enqueues through the game activity rather than the passed context.
     */
    public static boolean enqueueLegacyPingWork(Context context, String payload, String requestParams, String... tags) {
        try {
            String pingUrl = getPrefString(context, "notificationPingURL", "");

            if (payload == null || pingUrl.equals("")) {
                return true;
            }
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(NotificationPingWorkerLegacy.class);

            // Create the input data for the worker
            Data dataToSend = new Data.Builder()
                    .putString("url", getPrefString(context, "notificationPingURL", ""))
                    .putString("payload", payload)
                    .putString("scheduleTime", "" + System.currentTimeMillis())
                    .putString("requestParams", requestParams)
                    .build();

            // Set the input data for the request
            requestBuilder.setInputData(dataToSend);

            // Add tags to the work request
            for (int i = 0; i < tags.length; i++) {
                requestBuilder.addTag(tags[i]);
            }

            // Build the final work request
            OneTimeWorkRequest oneTimeNotificationPingWork = requestBuilder.setConstraints(constraints).setInitialDelay(5, TimeUnit.SECONDS).build();

            // Enqueue the work request
            WorkManager.getInstance((Context) GameContext.activity).enqueue(oneTimeNotificationPingWork);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Prompts only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission, and only
     * when it is not yet granted. The analytics event is logged before the system dialog, and the
     * result returns to the activity with request code 501.
     */
    public static void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission((Activity) GameContext.activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                String permission = "android.permission.POST_NOTIFICATIONS";
                Analytics.onPermissionRequested(permission);
                ActivityCompat.requestPermissions((Activity) GameContext.activity, new String[]{permission}, 501);
            }
        }
    }

    /**
     * True when the system suggests explaining the notification permission first, typically after
     * an earlier denial. False before any request and after a permanent denial.
     */
    public static boolean shouldShowPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) GameContext.activity, Manifest.permission.POST_NOTIFICATIONS);
    }
}
