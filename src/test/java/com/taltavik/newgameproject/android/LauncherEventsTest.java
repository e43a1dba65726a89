package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import app.android.HomeKeyListener;
import app.game.PlayerProgress;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class LauncherEventsTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /**
     * Another app taking the audio for good turns the music off; a transient loss leaves it. Coming
     * back to the game after music was on asks for the audio again and, granted, turns it back on.
     */
    @Test
    public void musicStopsOnAudioLossAndComesBackWithTheFocusOnReturn() throws Exception {
        AndroidLauncher launcher = GameStart.begin();
        PlayerProgress.setMusicEnabled(true);
        PlayerProgress.setMusicAndPlay(true, false, null);
        launcher.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(PlayerProgress.isMusicEnabled());

        launcher.onPause();
        launcher.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(PlayerProgress.isMusicEnabled());
        assertFalse(PlayerProgress.isMusicAudible());

        launcher.getRunnables().clear();
        launcher.onResume();
        assertTrue(GameStart.waitFor(() -> launcher.getRunnables().size > 0));
        assertEquals(launcher, shadowOf(launcher.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener);
        for (Runnable task : launcher.getRunnables()) task.run();
        assertTrue(PlayerProgress.isMusicEnabled());
        assertTrue(PlayerProgress.isMusicAudible());
    }

    /** The Home key, told apart from Recent apps, is reported to analytics and to the focus change that follows. */
    @Test
    public void homeKeyIsReported() throws Exception {
        game = GameStart.launch(0);
        Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // the launcher's setup thread makes the receiver, then registers it
        assertTrue(game.framesUntil(() -> !shadowOf(game.launcher.getApplication()).getReceiversForIntent(closeDialogs).isEmpty(), 100));
        game.launcher.sendBroadcast(closeDialogs.putExtra("reason", "recentapps"));
        ShadowLooper.idleMainLooper();
        assertEquals("recentAppPressed", HomeKeyListener.lastPressedAction);
        game.launcher.sendBroadcast(closeDialogs.putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertEquals("HomePressed", HomeKeyListener.lastPressedAction);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("event HomePressed")));
    }
}
