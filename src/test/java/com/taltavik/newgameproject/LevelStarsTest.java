package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** The campaign loads the stars a player saved, two digits a level from level 1 on. */
@RunWith(RobolectricTestRunner.class)
public class LevelStarsTest {

    /** Stars saved when the game had one level fewer load onto those levels; the new level has none. */
    @Test
    public void starsSavedForFewerLevelsLoadAndTheNewLevelHasNone() {
        GameStart.begin();
        LevelManager.initGameMode(1);
        int levels = LevelManager.levels.size();
        PrefsStore.putString("InGameRankKeyEpisode1_NEW", "03".repeat(levels - 2));

        LevelManager.initGameMode(1);
        Level lastSaved = (Level) LevelManager.levels.get(levels - 2);
        Level added = (Level) LevelManager.levels.get(levels - 1);
        assertEquals(3, lastSaved.slotCount);
        assertTrue(lastSaved.completed);
        assertEquals(0, added.slotCount);
        assertFalse(added.completed);
    }

    /** Area 1 mission 1 is the same level whether looked up by area or through its index. */
    @Test
    public void aMissionBelowTenIsFoundByAreaAsByIndex() {
        GameStart.begin();
        LevelManager.initGameMode(1);
        assertSame(LevelManager.getLevelById(LevelManager.getLevelIndex(1, 1)), LevelManager.getLevelByArea(1, 1));
    }
}
