/*
 * Checks a notification scheduled from JSON, using Robolectric's alarm shadow. start begins the
 * game, points the ping URL at the local server and schedules one entry, keyed "2", with a title
 * and one message. fireAndWaitFor checks that the next alarm is about two hours away, fires it and
 * waits for the ping that names the event; pinged scans every logged request. One test stops the
 * game so the notification is shown; the other leaves the game in front.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.util.Utility2;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.GameContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.GameStart;
import testsupport.LocalServer;

/** A notification scheduled from the remote JSON fires through the alarm, is shown while the game is away, and is pinged. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotificationSchedulerTest {
    @Rule
    public final LocalServer server = new LocalServer();
    AndroidLauncher launcher;
    ShadowAlarmManager alarms;

    @Before
    public void start() throws Exception {
        launcher = GameStart.begin();
        Utility2.putExtensionString("notificationPingURL", server.url("/ping"));
        alarms = shadowOf(launcher.getSystemService(AlarmManager.class));
        // The key "2" is read as hours: the alarm check below expects the trigger two hours from
        // now.
        NotificationScheduler.scheduleFromJson(launcher, "{\"2\":{\"title\":\"Come back\",\"message\":[\"A bonus waits\"]}}");
    }

    boolean pinged(String event) {
        return server.requests.stream().anyMatch(r -> r.contains("eventName=" + event));
    }

    void fireAndWaitFor(String event) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Within a minute of now plus 2 h, allowing for the time setup took.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 2 * 3600 * 1000) < 60000);
        alarms.fireAlarm(alarm);
        GameStart.waitFor(() -> pinged(event));
    }

    @Test
    public void alarmShowsTheNotificationAndPingsIt() throws Exception {
        server.reply("/ping", "{\"response\":\"ok\"}");
        // Marks the game as stopped, which the first test needs for the notification to be posted.
        GameContext.onStop();
        fireAndWaitFor("notificationImpression");
        assertTrue(pinged("notificationAlarmReceived"));
        // Posted under id 1000, the same number that begins the queued work's tag in the other
        // test.
        Notification shown = shadowOf(launcher.getSystemService(NotificationManager.class)).getNotification(1000);
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A bonus waits", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noNotificationWhileTheGameIsShownAndARefusedPingStaysQueued() throws Exception {
        server.reply("/ping", "{\"response\":\"error\"}");
        fireAndWaitFor("notificationImpressionFailed");
        assertNull(shadowOf(launcher.getSystemService(NotificationManager.class)).getNotification(1000));
        // The refused impression is reported with its reason, form-encoded, so its spaces appear
        // as +.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("failureReason=App+in+foreground")));
        // Gives the retry time to be enqueued before WorkManager is queried.
        Thread.sleep(200);
        WorkInfo queued = WorkManager.getInstance(launcher).getWorkInfosByTag("1000_ri_notification_received_Appinforeground").get().get(0);
        // The server answered error, so the work tagged with the id, event and reason is still
        // pending, not finished.
        assertFalse(queued.getState().isFinished());
    }
}
