/*
 * Handles a scheduled notification alarm by checking that the intent carries a delay, that the
 * game is paused and that notifications are enabled, then loading images and posting a styled
 * notification. onReceive keeps the broadcast alive with goAsync and runs its checks on a new
 * thread. NotificationTask downloads or decodes images into a KeyValueMap in the background, and
 * showNotification builds the notification from that map. Outcomes are reported as schedule pings,
 * either an impression or an impression failure with a reason. The shared pendingResult is
 * finished from those reporting methods.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import notifications.CompletionCallback;
import notifications.NoOpHelper;
import notifications.NotificationScheduler;

import app.util.Logger;
import app.util.Utility2;

import app.common.KeyValueMap;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.R;
import com.tornelor.fast.utils.SdkHelper;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Receives broadcast intents whose extras (ID, delay, title, content, payload_data, image_url and
 * several style JSON strings) decide whether and how a notification is shown.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Set by goAsync on each onReceive call of this instance and read by both reporting methods,
     * which call finish on it.
     */
    public PendingResult pendingResult;

    /**
     * Records the reason on the intent as failureReason and sends a notificationImpressionFailed
     * ping. The broadcast is finished only inside the callback, once the ping reports completion.
     * Exceptions while sending are swallowed.
     */
    public final void reportImpressionFailure(Intent intent,String error,Context context){
        try {
            intent.putExtra("failureReason",error);
            CompletionCallback callback = new CompletionCallback() {
                @Override
                public void onComplete() {
                    if (pendingResult != null) {
                        Logger.log("<<ALARM>> Finishing Broadcast receiver , Impression Failed , Reason : " + error);
                        pendingResult.finish();
                    }
                }
            };
            // The ping id joins the ID extra and the reason with its spaces removed; ID 7 with
            // "Permission Denied" gives "7_ri_notification_received_PermissionDenied".
            NotificationScheduler.sendSchedulePing("notificationImpressionFailed", context, intent, 8L, intent.getIntExtra("ID", 0) + "_ri_notification_received_" + error.replace(" ",""), callback);
        }
        catch (Exception ignore){

        }
    }
    /**
     * Sends a notificationImpression ping with no callback and finishes the broadcast right away
     * rather than waiting for the ping.
     */
    public final void reportImpressionSuccess(Intent intent,Context context){
        try {
            // With ID 7 the ping id is "7_async_task_completed".
            NotificationScheduler.sendSchedulePing("notificationImpression", context, intent, 8L, intent.getIntExtra("ID", 0) + "_async_task_completed", null);
            if (pendingResult != null) {
                Logger.log("<<ALARM>> Finishing Broadcast receiver , Impression successful");
                pendingResult.finish();
            }
        }
        catch (Exception ignore){

        }
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.log("<<ALARM>>Received pending intent with context = " + context + " and intent = " +  intent);
        Logger.log("<<ALARM>>ID = " +  intent.getIntExtra("ID", 999));
        // goAsync must be called inside onReceive. It keeps the broadcast alive after onReceive
        // returns, so the background thread can work until finish is called on the result.
        pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An alarm without a delay extra is reported as "delay param missing" and
                    // nothing is shown.
                    if(intent.getStringExtra("delay") != null){

                        // Send alarm received event
                        try {
                            // Sent for every alarm that has a delay, before the foreground and
                            // permission checks. Its errors are ignored so they cannot stop the
                            // notification.
                            NotificationScheduler.sendSchedulePing("notificationAlarmReceived", context, intent, 8L, intent.getIntExtra("ID", 0) + "_ri_notification_received_onReceiveAlarm",null);
                        }
                        catch (Exception ignore){

                        }

                        // The notification is shown only while GameContext.isPaused is true;
                        // otherwise the alarm is reported as "App in foreground".
                        if(!GameContext.isPaused){
                            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
                            // If notifications are turned off for the app, nothing is posted and
                            // the failure reason is "Permission Denied".
                            if(managerCompat.areNotificationsEnabled()){

                                SharedPreferences pref = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // Stores what was received under alarm_notification_received_<ID>
                                // as delay|title|content|payload_data, for example "60|Hi|Come
                                // back|{}". commit writes synchronously, which happens here on the
                                // background thread.
                                editor.putString("alarm_notification_received_"+ intent.getIntExtra("ID", 999), intent.getStringExtra("delay") + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content") + "|" + intent.getStringExtra("payload_data"));
                                editor.commit();
                                try {
                                   // Missing or non-JSON payload_data throws and is ignored, so
                                   // only the legacy ping is skipped and the notification still
                                   // proceeds.
                                   JSONObject payloadJSON = new JSONObject(intent.getStringExtra("payload_data"));
                                   // The legacy ping needs both a fireLegacyEvent key in the
                                   // payload and a scheduleTime extra. It is handed a copy of the
                                   // intent.
                                   if(payloadJSON.has("fireLegacyEvent") && intent.getStringExtra("scheduleTime") != null){
                                       NotificationScheduler.sendLegacyPing(context,new Intent(intent));
                                   }
                                }
                                catch (Exception ignore){

                                }
                                // The task keeps its own copy of the intent, loads images in
                                // doInBackground and shows the notification in onPostExecute.
                                new NotificationTask(context,intent).execute(new Void[0]);
                            }
                            else{
                                reportImpressionFailure(intent,"Permission Denied",context);
                            }
                        }
                        else {
                            reportImpressionFailure(intent,"App in foreground",context);
                        }
                    }
                    else {
                        reportImpressionFailure(intent,"delay param missing",context);
                    }

                }
                catch (Exception e){
                    // An unexpected error still ends in a failure report, whose callback is where
                    // the pending broadcast gets finished.
                    reportImpressionFailure(intent,e.getMessage(),context);
                }

            }
        }).start();

    }

    /**
     * A raw AsyncTask: doInBackground returns the image map and onPostExecute casts it back to
     * KeyValueMap.
     */
    public class NotificationTask extends AsyncTask {
        public Context context;
        public Intent intent;
        /**
         * Written by loadStyleImages from the image_url picture and read by showNotification as
         * the colorized notification's color. It stays 0 when no such image loads.
         */
        public int accentColor;
        public NotificationTask(Context context,Intent intent){
            this.context = context;
            // Keeps its own copy so extras added later, such as downloadedImages and
            // failureReason, go onto this copy and not onto the caller's intent.
            this.intent = new Intent(intent);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return loadStyleImages((Void[]) objects);
        }

        @Override
        public void onPostExecute(Object object) {
            showNotification((KeyValueMap) object);
        }

        /**
         * Scaling to a single pixel with filtering blends the whole picture, so that pixel
         * approximates the average ARGB color. The temporary bitmap is recycled at once.
         */
        public final int dominantColor(Bitmap bitmap) {
            int color = 0;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            color = scaledBitmap.getPixel(0, 0);
            scaledBitmap.recycle();
            return color;
        }

        /**
         * Builds a map of bitmaps under the keys background, icon, image_url, tv_banner, banner
         * and banner_expanded. A style key is put only when its spec names a url or base64 source,
         * and image_url only when a bitmap came back. Each image group has its own try, so bad
         * JSON or a failed download in one group drops only that image. Within a spec, "url" is
         * preferred over "base64".
         */
        public KeyValueMap loadStyleImages(Void... voids) {
            try {
                KeyValueMap timeline = new KeyValueMap();
                Bitmap background = null,icon = null;
                try{
                    if(intent.hasExtra("customStyle") & intent.getStringExtra("customStyle") != null){
                        // customStyle is JSON with optional background and icon objects, each
                        // holding either a url or base64 text.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("customStyle"));
                        if(jsonObject.has("background")){
                            JSONObject backgroundData = jsonObject.getJSONObject("background");
                            if(backgroundData.has("url")){
                                background = Utility2.downloadBitmap(backgroundData.getString("url"));
                                timeline.put("background", background);
                            }
                            else if(backgroundData.has("base64")){
                                // The base64 text is decoded to bytes and then to a bitmap; bytes
                                // that are not an image give a null bitmap.
                                byte[] decodedString = Base64.decode(backgroundData.getString("base64"), Base64.DEFAULT);
                                background = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                timeline.put("background", background);
                            }
                        }
                        if(jsonObject.has("icon")){
                            JSONObject iconData = jsonObject.getJSONObject("icon");
                            if(iconData.has("url")){
                                icon = Utility2.downloadBitmap(iconData.getString("url"));
                                timeline.put("icon", icon);
                            }
                            else if(iconData.has("base64")){
                                byte[] decodedString = Base64.decode(iconData.getString("base64"), Base64.DEFAULT);
                                icon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                timeline.put("icon", icon);
                            }
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    Bitmap image = null;
                    // image_url is a plain URL string, unlike the other images, which arrive as
                    // JSON specs.
                    String image_url = intent.hasExtra("image_url") ? intent.getStringExtra("image_url") : null;
                    if(image_url != null){
                        image = Utility2.downloadBitmap(image_url);
                    }

                    if(image != null){
                        // Computing the accent color
                        accentColor = dominantColor(image);
                        timeline.put("image_url", image);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    Bitmap tvBanner = null;
                    // tv_banner is only read by the Fire TV branch of showNotification.
                    if(intent.hasExtra("tv_banner") & intent.getStringExtra("tv_banner") != null){
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("tv_banner"));
                        if(jsonObject.has("url")){
                            tvBanner = Utility2.downloadBitmap(jsonObject.getString("url"));
                            timeline.put("tv_banner", tvBanner);
                        }
                        else if(jsonObject.has("base64")){
                            byte[] decodedString = Base64.decode(jsonObject.getString("base64"), Base64.DEFAULT);
                            tvBanner = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            timeline.put("tv_banner", tvBanner);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    Bitmap computedBitmap = null;

                    // banner fills the heads-up and collapsed layouts, while banner_expanded in
                    // the next block fills the expanded layout.
                    if(intent.hasExtra("banner") & intent.getStringExtra("banner") != null){
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("banner"));
                        if(jsonObject.has("url")){
                            computedBitmap = Utility2.downloadBitmap(jsonObject.getString("url"));
                            timeline.put("banner", computedBitmap);
                        }
                        else if(jsonObject.has("base64")){
                            byte[] decodedString = Base64.decode(jsonObject.getString("base64"), Base64.DEFAULT);
                            computedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            timeline.put("banner", computedBitmap);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    Bitmap computedBitmap = null;

                    if(intent.hasExtra("banner_expanded") && intent.getStringExtra("banner_expanded") != null){
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("banner_expanded"));
                        if(jsonObject.has("url")){
                            computedBitmap = Utility2.downloadBitmap(jsonObject.getString("url"));
                            timeline.put("banner_expanded", computedBitmap);
                        }
                        else if(jsonObject.has("base64")){
                            byte[] decodedString = Base64.decode(jsonObject.getString("base64"), Base64.DEFAULT);
                            computedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            timeline.put("banner_expanded", computedBitmap);
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                return timeline;
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Reached only if building the map itself fails, because each per-image failure is
            // caught above.
            return null;
        }

        /**
         * Chooses one of several layouts from the loaded images, attaches a launch intent and
         * posts the notification under the ID extra, then reports success or failure.
         */
        public void showNotification(KeyValueMap timeline){
            super.onPostExecute(timeline);

            try {

                // Masking keeps the low 28 bits, so the value is a non-negative int that changes
                // with time. It is used only as the PendingIntent request code, which gives each
                // posted notification its own PendingIntent.
                int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel channel;
                NotificationCompat.Builder builder;
                String CHANNEL_ID = "default";

                // Notification channels exist from Android O onward. The "default" channel created
                // here matches the CHANNEL_ID given to the builder, and its importance is raised
                // to high before it is created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NoOpHelper.doNothing();
                    String description = "Default";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    channel = new NotificationChannel("default", "General Updates", importance);
                    channel.setDescription(description);
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }

                String title = intent.getStringExtra("title");
                String content = intent.getStringExtra("content");

                builder = new NotificationCompat.Builder(context, CHANNEL_ID);
                // Fire TV is detected either by a model name of exactly "AFTN" (matches requires
                // the whole string) or by the Fire TV system feature.
                if (Build.MODEL.matches("AFTN") || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {

                    // On TV the tv_banner is shown as a big picture. Without it, the full text is
                    // shown with the bundled large icon.
                    if (timeline.get("tv_banner") != null) {
                        Bitmap tvBanner = (Bitmap) timeline.get("tv_banner");
                        builder.setContentText(intent.getStringExtra("content"));
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(tvBanner).bigLargeIcon((Bitmap) null));
                    } else {
                        builder.setContentText(intent.getStringExtra("content"));
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),  R.drawable.notification_large_icon));
                    }

                    builder.setSmallIcon(R.drawable.notification_small_icon);
                    builder.setContentTitle(title);

                } else {
                    //phone notification here
                    if (intent.hasExtra("customStyle") && intent.getStringExtra("customStyle") != null && timeline.get("background") != null) {
                        RemoteViews customView = null;
                        // The layout with an icon slot is picked only when an icon bitmap loaded.
                        if (timeline.get("icon") != null)
                            customView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_with_icon);
                        else
                            customView = new RemoteViews(context.getPackageName(), R.layout.notification_custom);

                        customView.setTextViewText(R.id.notification_title, title);
                        customView.setTextViewText(R.id.notification_message, content);

                        if (timeline.get("background") != null)
                            customView.setImageViewBitmap(R.id.notification_background, (Bitmap) timeline.get("background"));

                        if (timeline.get("icon") != null)
                            customView.setImageViewBitmap(R.id.notification_icon, (Bitmap) timeline.get("icon"));

                        try {

                            // Colors are strings accepted by Color.parseColor, such as "#FF0000".
                            // An unparsable value stops the remaining colors from being applied,
                            // but the notification is still shown.
                            JSONObject jsonObject = new JSONObject(intent.getStringExtra("customStyle"));
                            JSONObject background = jsonObject.getJSONObject("background");
                            if (background.has("color")) {
                                customView.setInt(R.id.notification_layout, "setBackgroundColor", Color.parseColor(background.getString("color")));  //Sets your layouts views backgroundColor for eg. CustomLayout.setBackgroundColor(Color.BLACK);
                            }
                            if (jsonObject.has("titleColor")) {
                                customView.setTextColor(R.id.notification_title, Color.parseColor(jsonObject.getString("titleColor")));
                            }
                            if (jsonObject.has("messageColor")) {
                                customView.setTextColor(R.id.notification_message, Color.parseColor(jsonObject.getString("messageColor")));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),  R.drawable.notification_large_icon));
                        builder.setSmallIcon(R.drawable.notification_small_icon);

                        // The same view serves as both the collapsed and the expanded content.
                        builder.setCustomContentView(customView);
                        builder.setCustomBigContentView(customView);

                        builder.setContentTitle(title);
                        builder.setContentText(content);

                        builder.build();
                    }

                    else {
                        if (timeline != null && timeline.size() > 0) {

                            // A loaded image_url picture is used only with non-empty content. It
                            // becomes both the big picture and the large icon, tinted with the
                            // accent color.
                            if ((timeline.get("image_url") != null) && content != null && !content.equals("")) {
                                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture((Bitmap) timeline.get("image_url")).bigLargeIcon((Bitmap) null));
                                builder.setColorized(true);
                                builder.setColor(accentColor);
                                builder.setContentText(intent.getStringExtra("content"));
                                builder.setLargeIcon((Bitmap) timeline.get("image_url"));

                            } else {

                                // With neither banner loaded, the plain big-text style with the
                                // bundled large icon is used.
                                if ((timeline.get("banner") == null) && (timeline.get("banner_expanded") == null)) {

                                    builder.setContentText(intent.getStringExtra("content"));
                                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),  R.drawable.notification_large_icon));
                                } else {

                                    Bitmap b = (Bitmap) timeline.get("banner");
                                    Bitmap b2 = (Bitmap) timeline.get("banner_expanded");
                                    RemoteViews headView = new RemoteViews(context.getPackageName(), R.layout.notification_banner_heads_up);
                                    RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.notification_banner_collapsed);
                                    RemoteViews fullView = new RemoteViews(context.getPackageName(), R.layout.notification_banner_expanded);
                                    headView.setImageViewBitmap(R.id.notification_banner, b);
                                    collapsedView.setImageViewBitmap(R.id.notification_banner, b);
                                    fullView.setImageViewBitmap(R.id.notification_banner, b2);

                                    // With both banners, separate custom heads-up, collapsed and
                                    // expanded views are set. With only banner, the collapsed view
                                    // serves for both sizes. With only banner_expanded, a standard
                                    // big picture with the content text is used.
                                    if ((b != null) && (b2 != null)) {

                                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                                        builder.setStyle(bigStyle);
                                        builder.setCustomHeadsUpContentView(headView);
                                        builder.setCustomContentView(collapsedView);
                                        builder.setCustomBigContentView(fullView);

                                    } else if (b != null) {
                                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                                        builder.setStyle(bigStyle);
                                        builder.setCustomHeadsUpContentView(headView);
                                        builder.setContent(collapsedView);
                                        builder.setCustomBigContentView(collapsedView);
                                    } else if (b2 != null) {
                                        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle().bigPicture(b2).bigLargeIcon((Bitmap) null);
                                        builder.setStyle(bigStyle);
                                        builder.setContentText(intent.getStringExtra("content"));
                                    }
                                }

                            }

                        } else {
                            // A null or empty image map falls back to the plain big-text style.
                            builder.setContentText(intent.getStringExtra("content"));
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),  R.drawable.notification_large_icon));
                        }

                        builder.setContentTitle(title);
                        builder.setSmallIcon(R.drawable.notification_small_icon);
                    }
                    //remote view/custom code end
                }

                // Max priority and auto-cancel apply to every layout above, so tapping the
                // notification also removes it.
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                builder.setAutoCancel(true);

                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                        context.getPackageName());
                if (launchIntent != null) {
                    // CLEAR_TOP with SINGLE_TOP brings an existing launcher activity forward
                    // instead of stacking a new one. The extras tell it which notification was
                    // tapped.
                    launchIntent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    launchIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                    launchIntent.putExtra("title", intent.getStringExtra("title"));
                    launchIntent.putExtra("content", intent.getStringExtra("content"));
                    launchIntent.putExtra("delay", intent.getStringExtra("delay"));

                    if (intent.hasExtra("payload_data")) {
                        String payloadData = intent.getStringExtra("payload_data");

                        // payload_data is forwarded only when it is non-empty.
                        if (payloadData != null && !payloadData.isEmpty()) {
                            launchIntent.putExtra("payload_data", payloadData);
                        }
                    }

                }

                // Because of FLAG_UPDATE_CURRENT, a later PendingIntent with the same request code
                // would replace these extras.
                PendingIntent pendingIntent = SdkHelper.getPendingActivity(context.getApplicationContext(), notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

                if (notificationManager != null) {
                    // Posting under the ID extra means a new alarm with the same ID replaces the
                    // earlier notification.
                    notificationManager.notify(intent.getIntExtra("ID", 0), builder.build());
                    if (timeline != null) {
                        // Lists the loaded image keys for the impression ping, so keys icon and
                        // banner give "icon,banner".
                        intent.putExtra("downloadedImages", Arrays.toString(timeline.keys()).replace("[", "").replace("]", "").replace(" ", ""));
                    }
                    reportImpressionSuccess(intent,context);
                }
            }
            catch(Exception e){
                // Prefixing with "" turns a null message into the text "null", so the reason
                // passed on is never null.
                reportImpressionFailure(intent,"" + e.getMessage(),context);
                e.printStackTrace();
            }

        }

    }

}
