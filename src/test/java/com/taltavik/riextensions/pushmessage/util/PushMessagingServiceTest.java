package com.taltavik.riextensions.pushmessage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import app.util.Utility2;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.GameStart;
import testsupport.LocalServer;

/** A push message becomes a local notification 5 s out and a ping; tracking payloads are dropped and broken ones reported. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushMessagingServiceTest {
    @Rule
    public final LocalServer server = new LocalServer();
    AndroidLauncher launcher;
    PushMessagingService service;

    @Before
    public void start() throws Exception {
        // Pings are answered before the start, so none sent while starting fail.
        server.reply("/ping", "{\"response\":\"ok\"}");
        launcher = GameStart.begin();
        // The service reads its ping URL from this extension string, so pings reach the local
        // server.
        Utility2.putExtensionString("notificationPingURL", server.url("/ping"));
        service = Robolectric.setupService(PushMessagingService.class);
    }

    /**
     * Arguments alternate key, value. An odd count throws on the missing value.
     */
    static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(data);
    }

    void waitForPing(String event) throws Exception {
        // The ping goes out asynchronously, so this waits for any request carrying that eventName
        // parameter.
        assertTrue(GameStart.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("eventName=" + event))));
    }

    @Test
    public void messageSchedulesANotificationAndPings() throws Exception {
        service.onMessageReceived(message("title", "Sale", "message", "Half price today"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(launcher.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The alarm should fire about 5000 ms from now. The 2000 ms slack covers the time between
        // scheduling and this check.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 5000) < 2000);
        Intent shown = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Sale", shown.getStringExtra("title"));
        // The payload's "message" key reaches the notification as the "content" extra.
        assertEquals("Half price today", shown.getStringExtra("content"));
        waitForPing("fcmMessageReceived");
    }

    @Test
    public void trackingPayloadIsDroppedAndABrokenOneReported() throws Exception {
        // This payload carries the tracking key, so it is dropped although it has a title and a
        // message. The next one has no message and is reported.
        service.onMessageReceived(message("af-uinstall-tracking", "x", "title", "t", "message", "m"));
        service.onMessageReceived(message("title", "no message"));
        assertNull(shadowOf(launcher.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        waitForPing("fcmMessageError");
        // Only the error ping reached the server. The dropped payload sent no ping.
        assertEquals(1, server.requests.size());
    }
}
