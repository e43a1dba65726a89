/*
 * Handles notifications delivered in the server feedback JSON and the actions they carry.
 * restartWorker starts a thread that waits for GameContext.serverFeedback and passes it to
 * receiveNotification, which validates the notification object and hands it to
 * handleNewNotification. That method keeps one notification in extension storage under
 * "notification", matched by its signature. processSimplifiedPromo runs its simplified_promo
 * action through doAction only while it is not expired and its maximum_launch_count is above zero,
 * and decrements the count on each call. Separately, connectFcm and fetchFirebaseToken obtain a
 * push token, store it and pass it to GameContext, while setPushEnabled switches collection on or
 * off.
 */
package push;

import callbacks.ResultCallback;
import app.dialog.DialogManager;

import app.common.KeyValueMap;
import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;
import app.config.AppInitConfig;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationHelper {

    /**
     * Thread running fetchNotificationFromServer, replaced on each restartWorker; the thread
     * started in fetchFirebaseToken uses a local variable of the same name and is not stored here.
     */
    public static Thread worker;

    /**
     * Interrupts a still-running worker before starting a new one, so a restart begins the fetch
     * again from the waiting loop; the old reference is overwritten without joining the old
     * thread.
     */
    public static void restartWorker() {
        try
        {
            if (worker != null && worker.isAlive()) {
                worker.interrupt();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    fetchNotificationFromServer();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        worker.start();
    }


    /**
     * Returns true only when obj has a notification object with the keys that validateNotification
     * checks. A "Notification already exists" error clears
     * PromoAnimationManager.awaitingRegistration instead, and the method then returns false
     * because notification stays null.
     */
    public static boolean receiveNotification(JSONObject obj) {
        try
        {
            JSONObject notification = null;
            String source = "server";
            boolean isNewNotification = false;

            if (obj.has("notification")) {
                try {
                    notification = obj.getJSONObject("notification");
                    isNewNotification = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else{
                if(obj.has("notification_ERROR"))
                {
                    try
                    {
                        if(obj.getString("notification_ERROR").equals("Notification already exists"))
                        {
                            PromoAnimationManager.awaitingRegistration = false;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // source is always "server" here, and isNewNotification is true on this path because
            // only a notification read from the key can pass validation.
            if (validateNotification(notification)) {
                log("Received notification via " + source.toUpperCase());
                handleNewNotification(notification, isNewNotification);
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * notificationType is the storage key to remove; the callers in this class pass
     * "notification".
     */
    public static void clearStoredNotification(String notificationType) {
        try
        {
            Utility2.removeExtensionKey(notificationType);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NoClassDefFoundError is an Error, not an Exception, so the Exception handlers elsewhere
     * would not stop it; it is raised when a class that the token fetch links against is absent at
     * runtime.
     */
    public static void connectFcm() {
        try
        {
            Logger.log("Connecting to FCM");
            fetchFirebaseToken();
        }
        catch (NoClassDefFoundError e){
            Logger.log("Firebase is not implemented for this project");
            e.printStackTrace();
        }
    }

    public static void log(String message) {
        Logger.log("PushMessageManager >>> " + message);
    }


    // Actions Handler
    public static void doAction(final JSONObject action, boolean isThisPromoNotification) {
        log("doAction(" + action + ")");
        String type = "Unknown";
        try {
            type = action.getString("type");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        boolean isUiThreadNeeded = false;

        try {
            if(action.has("thread"))
                isUiThreadNeeded = action.getString("thread").equals("ui");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (type.equals("dialogbox")) {
            try {
                DialogManager.showButtonDialog(action.getJSONObject("dialogbox"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("url")) {
            Runnable urlOpener = new Runnable() {
                @Override
                public void run() {
                    try {
                        openUrl(action.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            if(isUiThreadNeeded)
                Utility2.runOnMainThread(urlOpener);
            else urlOpener.run();

        } else if (type.equals("exit")) {
            log("inside exit");
            Utility2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        log("ExitListener NULL");

                        ((Activity) GameContext.activity).finish();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else if(type.equals("promo"))
        {
            if(isThisPromoNotification)
            {
                try
                {
                    PromoAnimationManager.registerAction(action);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            log("Unknown action type : " + type);
        }
    }
    /**
     * A non-object entry is logged and skipped without stopping the remaining actions.
     */
    public static void doActions(final JSONArray actions, boolean isThisPromoNotification) {
        log("doActions(" + actions + ")");
        for (int i = 0; i < actions.length(); i++) {
            try {
                JSONObject action = actions.getJSONObject(i);
                doAction(action, isThisPromoNotification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * On the main thread the URL is opened with openStoreUrl; from any other thread it is sent
     * with postToServer as a POST, so a url action without "thread": "ui" that runs off the main
     * thread posts it rather than opening it.
     */
    public static void openUrl(String url) {
        log("startURL(" + url + ")");
        if (Utility2.isMainThread()) {
            Utility2.openStoreUrl(url);
        } else {
            Utility2.postToServer(url, null, "POST");
        }
    }
    public static String getStoredNotification() {
        return Utility2.getExtensionString("notification", null);
    }

    // Returns the signature of the given notification JSON, or of the stored one when null; "null" if unavailable.
    public static String getNotificationSignature(String notification) {
        try {
            // Disabled notifications also give the string "null", the same result as a missing or
            // unparsable notification, so callers cannot tell these cases apart.
            if (GameContext.notificationsDisabled) {
                return "null";
            }
            JSONObject parsed;
            if (notification == null) {
                String stored = getStoredNotification();
                if (stored == null) {
                    return "null";
                }
                parsed = new JSONObject(stored);
            } else {
                parsed = new JSONObject(notification);
            }
            return parsed.getString("signature");
        } catch (Exception e) {
            e.printStackTrace();
            return "null";
        }
    }

    public static void fetchNotificationFromServer() {
        // wait for the server response
        long timeOut = 30000;
        // The loop counts timeOut down once per sleepMillis(1000), so it gives up after 30000
        // polls.
        while (GameContext.serverFeedback == null && timeOut > 0) {
            timeOut--;
            Utility2.sleepMillis(1000);
        }

        // Module tracking starts only after the wait, and it is completed on both paths below even
        // when no feedback arrived.
        InitTracker.onModuleStart("getNotifFromServer");

        if (GameContext.serverFeedback == null) {
            log("Failed to get ad orders from server");
        }

        //fetching Notification
        if(GameContext.serverFeedback!=null) {
            receiveNotification(GameContext.serverFeedback);

            //fetching dialog
            try {
                JSONObject dialog = null;
                if(GameContext.serverFeedback.has("dialog"))
                    dialog = GameContext.serverFeedback.getJSONObject("dialog");

                // A dialog passes the same key checks as a notification before DialogManager
                // receives it.
                if (validateNotification(dialog)) {
                    log("Has Dialog to process");
                    DialogManager.receiveDialog(dialog);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Success is reported only if PromoAnimationManager.initialize returns without an
        // exception.
        try
        {
            PromoAnimationManager.initialize();
            InitTracker.onModuleComplete("getNotifFromServer", InitTracker.status.success);
        }
        catch (Exception e) {
            InitTracker.onModuleComplete("getNotifFromServer", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * Collects a message for each missing key and logs them together; it returns true only when
     * signature, maximum_launch_count, expire_on_time and notification_type are all present. Only
     * presence is checked, not types or values.
     */
    public static boolean validateNotification(JSONObject notification) {
        if (notification == null) {
            return false;
        }
        String validationErrors = "";
        try {
            if (!notification.has("signature")) {
                validationErrors += "signature key is missing.\n";
            }
            if (!notification.has("maximum_launch_count")  ||  !notification.has("expire_on_time")) {
                validationErrors += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            }
            if (!notification.has("notification_type")) {
                validationErrors += "notification_type key is missing.\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (validationErrors.length() > 0) {
            log("******************************Notification has following problems******************************************* : \n"+validationErrors);
        }


        return validationErrors.equals("");
    }

    public static void fetchFirebaseToken() {

                // onFailure has no body, so a failed fetch leaves the notification id as it was.
                GameContext.errorReporter.fetchToken(new ResultCallback(){

                    @Override
                    public void onFailure(String... results) {

                    }
                    @Override
                    public void onSuccess(final String... results) {

                        // Only the first result is used as the token.
                        final String token = results[0];

                        GameContext.setNotificationId(token);
                        // Storing the token and updating GameContext.logger run on a new thread;
                        // the logger update is skipped when the session is opted out or the
                        // AppInitConfig flag checked here is off.
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PrefsStore.putString("last_fetched_firebase_token",token);
                                Logger.log("Token Obtained : " + token);
                                try {
                                    if (!GameContext.sessionManager.isOptedOut() && AppInitConfig.instance().enabledAppsFlyerUninstallService
                                    ) {
                                        GameContext.logger.updateToken(token);
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                        worker.start();
                    }
                });
    }

    /**
     * Turning push on reconnects and fetches a token again; turning it off sets the notification
     * id to "NA".
     */
    public static void setPushEnabled(boolean isPushOn) {
        try
        {
            GameContext.errorReporter.setCollectionEnabled(isPushOn);
            if(isPushOn)
            {
                connectFcm();
            }
            else {
                GameContext.setNotificationId("NA");
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the count from its string form and reports the limit as reached when the count is 0
     * or less. With shouldDecrement, count minus one is written back and the whole JSON is stored
     * under source, even when the limit is already reached. For example, a count of 1 returns
     * false and stores 0, and the next call returns true and stores -1. Any parse or storage
     * failure returns true.
     */
    public static boolean isLaunchLimitReached(JSONObject notification, String source, boolean shouldDecrement) {

        boolean reachedLimit = true;
        try {
            int maximum_launch_count = Integer.parseInt(notification.getString("maximum_launch_count"));
            reachedLimit =  maximum_launch_count<=0;

            if(shouldDecrement)
            {
                notification.put("maximum_launch_count", maximum_launch_count-1);
                Utility2.putExtensionString(source, notification.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return reachedLimit;
    }

    /**
     * Expired means the current time in milliseconds is past expire_on_time; an unparsable value
     * counts as expired and clears the stored copy even when removeIfTrue is false.
     */
    public static boolean isExpired(JSONObject notification, String source, boolean removeIfTrue) {
        boolean expired = true;
        try {
            long expire_on_time = Long.parseLong(notification.getString("expire_on_time"));
            expired =  (System.currentTimeMillis() > expire_on_time);

            if(expired && removeIfTrue)
            {
                clearStoredNotification(source);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            clearStoredNotification(source);
        }
        return expired;
    }

    public static void onEvent(KeyValueMap eventParams)
    {

    }

    public static void onActionEvent(Object creditGroup)
    {

    }

    public static void onPromoEvent(Object eventType)
    {
    }

    public static void processSimplifiedPromo(JSONObject notification, boolean isThisPromoNotification) {
        // both checks always run so the launch count is decremented even when expired
        boolean expired = isExpired(notification, "notification", true);
        // When the notification is expired, isExpired has already removed the stored copy, and
        // this call writes the decremented notification back under the same key.
        boolean limitReached = isLaunchLimitReached(notification, "notification", true);
        if(!expired && !limitReached) {
            try {
                doAction(notification.getJSONObject("simplified_promo"), isThisPromoNotification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps a single stored notification. If the stored one has a different signature, compared
     * ignoring case, it is dropped and awaitingRegistration is set; otherwise the stored copy,
     * with its decremented count, is the one processed. The incoming notification is stored only
     * when nothing remains stored.
     */
    public static void handleNewNotification(JSONObject notification, boolean isNewNotification) {
        log("receivedNewNotification(" + notification + ")");
        try {

            log("isAppInForeground : "+GameContext.isPaused);

            JSONObject storedNotification = null;
            // If reading or comparing throws, nothing new is stored, and whatever
            // storedNotification holds at that point decides which object is processed.
            try {
                if(Utility2.getExtensionString("notification", null)!=null)
                {
                    storedNotification =  new JSONObject(Utility2.getExtensionString("notification", null));
                    if(!storedNotification.getString("signature").equalsIgnoreCase(notification.getString("signature")))
                    {
                        PromoAnimationManager.awaitingRegistration = true;
                        clearStoredNotification("notification");
                        storedNotification = null;
                    }
                    else
                    {
                        PromoAnimationManager.awaitingRegistration = false;
                    }
                }

                if(storedNotification == null)
                {
                    try {
                        Utility2.putExtensionString("notification", notification.toString());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            JSONObject notificationToBeProcessed;

            if (storedNotification != null) {
                notificationToBeProcessed = storedNotification;
            }
            else {
                notificationToBeProcessed = notification;
            }

            // isNewNotification becomes isThisPromoNotification, which decides whether doAction
            // registers promo actions.
            processSimplifiedPromo(notificationToBeProcessed, isNewNotification);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
