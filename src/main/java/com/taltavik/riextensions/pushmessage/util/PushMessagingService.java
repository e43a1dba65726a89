/*
 * Handles Firebase Cloud Messaging callbacks for the app. A received data message is skipped if it
 * carries the uninstall-tracking key. Otherwise all its pairs go to NotificationHelper.onEvent,
 * and handleRemoteMessage then schedules a custom notification and sends a received ping through
 * NotificationScheduler. If that fails, an error ping carries the raw payload instead, and the
 * failure is recorded in Crashlytics. Deleted-message callbacks send their own ping on a
 * background thread, and new tokens are stored through GameContext.setNotificationId. A receipt
 * can also set GameContext.activity to this service.
 */
package com.taltavik.riextensions.pushmessage.util;

import app.common.KeyValueMap;

import push.NotificationHelper;

import app.util.Logger;

import notifications.NotificationScheduler;

import com.taltavik.riextensions.GameContext;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService {
    /**
     * Every line is prefixed with the class tag so service output can be filtered in the shared
     * log.
     */
    public static void log(String txt) {
        Logger.log("PushMessagingService >>> " + txt);

    }

    /**
     * Returns defaultValue both when the key is absent and when getString throws; the exception is
     * printed, not rethrown, so callers never see a JSON error for optional fields.
     */
    public static String getStringOrDefault(JSONObject object, String key, String defaultValue)
    {
        if(object.has(key))
        {
            try{return object.getString(key); }catch (Exception e){e.printStackTrace();}
        }
        return defaultValue;
    }
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        // The ping runs on a new thread, so onDeletedMessages returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Masking with 0xfffffff keeps the low 28 bits of the clock, so the id is always
                // between 0 and 268435455 and the int cast can never go negative.
                String notificationIdStr = ((int)(System.currentTimeMillis() & 0xfffffffL)) + "";
                NotificationScheduler.sendSchedulePing("fcmMessageDeleted", PushMessagingService.this,buildDeletedIntent(), 8L , notificationIdStr + "_ri_notification_received" + "_onDeletedMessage", null);
            }

            // Only ID, delay and scheduleTime carry values here, because a deleted-messages
            // callback has no payload; the content extras are set to empty strings.
            public final Intent buildDeletedIntent()
            {
                Intent intent = new Intent();
                intent.putExtra("ID", (int)(System.currentTimeMillis() & 0xfffffffL));
                intent.putExtra("title", "");
                intent.putExtra("content", "");
                intent.putExtra("image_url", "");
                intent.putExtra("banner", "");
                intent.putExtra("banner_expanded","");
                intent.putExtra("payload_data","");
                intent.putExtra("delay", "5000");
                intent.putExtra("scheduleTime", ""+System.currentTimeMillis());
                return intent;
            }
        }).start();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("MESSAGE RECEIVED: " + remoteMessage.getData());
        super.onMessageReceived(remoteMessage);

        // Messages carrying the af-uinstall-tracking key stop here, before any event or
        // notification. If reading the data throws, the error is printed and processing goes on.
        try {
            //Filter out payloadAf Notifications
            if(remoteMessage.getData().containsKey("af-uinstall-tracking"))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The service stands in as the context only when the game is not paused and no activity
        // has been set; an existing activity is never replaced.
        if(!GameContext.isPaused && GameContext.activity  == null)
            GameContext.activity = this;
        // Every data pair is copied, so NotificationHelper.onEvent sees the full payload,
        // including keys that handleRemoteMessage ignores.
        KeyValueMap eventParams = new KeyValueMap();
        final Set<String> KEYS = remoteMessage.getData().keySet();
        for (String key : KEYS) {
            eventParams.put(key,remoteMessage.getData().get(key));
        }

        log("payload received via FCM "+eventParams);

        NotificationHelper.onEvent(eventParams);
        // The same 28-bit masking as in onDeletedMessages, here producing an int id that
        // handleRemoteMessage uses for both the notification and its ping.
        int notificationIdStr = (int)(System.currentTimeMillis() & 0xfffffffL);
        handleRemoteMessage(remoteMessage,notificationIdStr);
    }

    @Override
    public void onNewToken(String token)  {
        super.onNewToken(token);
        System.out.println("PushMessagingService:-> New Token Generated:-> " +token);
        // The token is passed to GameContext each time it is generated, so the stored value
        // follows the latest token.
        GameContext.setNotificationId(token);
    }

    /**
     * Title and message are required, and the other fields are optional. Any exception before or
     * during scheduling, such as a missing title, goes to the error branch instead of the received
     * ping.
     */
    public final void handleRemoteMessage(RemoteMessage remoteMessage, int notificationId)
    {
        try {
            JSONObject payloadJson = new JSONObject(remoteMessage.getData());
            // getString throws when title or message is missing, which sends the whole message
            // down the error branch.
            String title = payloadJson.getString("title");
            String message = payloadJson.getString("message");
            // Optional fields default to null, so the notification and the intent extras get null
            // rather than an empty string when a key is absent.
            String imagePath = getStringOrDefault(payloadJson, "image_url",null);
            String tvBanner = getStringOrDefault(payloadJson,"tv_banner",null);
            String banner = getStringOrDefault(payloadJson,"banner",null);
            String banner_expanded = getStringOrDefault(payloadJson,"banner_expanded",null);
            String customStyle = getStringOrDefault(payloadJson,"customStyle",null);
            String payloadData = getStringOrDefault(payloadJson,"payload_data",null);

            NotificationScheduler.scheduleCustomNotification(this,notificationId, 5000L,title,message,imagePath,tvBanner,banner,banner_expanded,customStyle,payloadData);

            // run() is called directly, not on a Thread, so the ping happens on the calling thread
            // before handleRemoteMessage returns.
            new Runnable(){
                @Override
                public void run() {
                    String notificationIdStr = (notificationId) + "";
                    // With notificationId 123 the ping key is
                    // "123_ri_notification_received_onMessageReceived"; the error branch builds
                    // the same key.
                    NotificationScheduler.sendSchedulePing("fcmMessageReceived", PushMessagingService.this,buildReceivedIntent(notificationId), 8L , notificationIdStr + "_ri_notification_received" + "_onMessageReceived", null);
                }

                public final Intent buildReceivedIntent(int id)
                {
                    Intent intent = new Intent();
                    intent.putExtra("ID", id);
                    intent.putExtra("title", title);
                    intent.putExtra("content", message);
                    intent.putExtra("image_url", imagePath);
                    intent.putExtra("banner", banner);
                    intent.putExtra("banner_expanded",banner_expanded);
                    intent.putExtra("payload_data",payloadData);
                    intent.putExtra("delay", "5000");
                    intent.putExtra("scheduleTime", ""+System.currentTimeMillis());
                    return intent;
                }

            }.run();

        } catch (Exception e) {
            try {
                // Also run synchronously; the error ping carries every raw payload pair because
                // required fields may be missing.
                new Runnable(){
                    @Override
                    public void run() {
                        String notificationIdStr = notificationId + "";
                        NotificationScheduler.sendSchedulePing("fcmMessageError", PushMessagingService.this,buildErrorIntent(notificationId), 8L, notificationIdStr + "_ri_notification_received" + "_onMessageReceived", null);
                    }

                    public final Intent buildErrorIntent(int id)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("ID", id);
                        intent.putExtra("delay", "5000");

                        // Each payload key becomes an intent extra of the same name. An extra
                        // named ID or delay would overwrite the values set above, while
                        // scheduleTime is written last and always wins.
                        final Map<String, String> PAYLOAD = remoteMessage.getData();
                        final Set<String> KEYS = PAYLOAD.keySet();

                        for (String key: KEYS)
                        {
                            String data = PAYLOAD.get(key);
                            try {
                                intent.putExtra(key,data);
                            } catch (Exception ex) {
                                // A failing putExtra escapes as a RuntimeException to the outer
                                // catch below, which prints it and skips the Crashlytics record.
                                throw new RuntimeException(ex);
                            }
                        }

                        intent.putExtra("scheduleTime", ""+System.currentTimeMillis());
                        return intent;
                    }


                }.run();

                // Only the message of the original exception is kept; the new Throwable has this
                // line's stack, not the failing one.
                FirebaseCrashlytics.getInstance().recordException(new Throwable(e.getMessage()));
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }
}
