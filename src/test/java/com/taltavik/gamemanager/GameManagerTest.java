package com.taltavik.gamemanager;

import static org.junit.Assert.assertTrue;

import app.screens3.LevelSelectScreen;
import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.SoundManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testsupport.GameStart;
import testsupport.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class GameManagerTest {
    private GameStart game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    /** A sound played once counts as playing until the game's frames see it end, so it can be played again. */
    @Test
    public void playedSoundEndsWithTheFrames() throws Exception {
        game = GameStart.launch(1);
        // Up to 600 frames for the launch to reach level select, so the sound system is up before
        // a sound is loaded.
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
        // loadSound is given "audio/test", with no folder prefix and no extension, and is expected
        // to find this file.
        Gdx.files.local("assets_bundles_extracted/audio/test.ogg").writeString("OggS", false);
        SoundManager.loadSound(9001, "audio/test");
        long id = SoundManager.findSound(9001).play(1, 0, 0, false, null);
        // The sound counts as playing right after play(), before any frame has run.
        assertTrue(SoundManager.isSoundPlaying(9001, id));
        // The frames, not the play call, clear the playing state; 20 frames is the most allowed.
        assertTrue(game.framesUntil(() -> !SoundManager.isSoundPlaying(9001, id), 20));
    }
}
