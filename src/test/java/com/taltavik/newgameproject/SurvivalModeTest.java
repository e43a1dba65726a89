package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.GuiCommandAction;
import app.common.ObjectList;
import app.game.PlayerProgress;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Picking a survival mode sends the next level load to that mode's map. */
@RunWith(RobolectricTestRunner.class)
public class SurvivalModeTest {
    Level level;

    @Before
    public void setUp() {
        GameStart.begin();
        Play.level();
        level = new Level(0);
        level.levelName = "Mission 1";
        // With version, area and mission all "1", the story map path is episode1/area01/mission1.
        level.version = level.areaId = level.mission = "1";
        LevelManager.levels = new ObjectList();
        LevelManager.levels.add(level);
        LevelManager.initGameMode(2);
    }

    @Test
    public void gameModeCommandSelectsTheModesMap() {
        // The command reads as "gameMode", a pipe, then the mode's display name; "BOSS FIGHT"
        // selects mode 1005.
        new GuiCommandAction(null, "gameMode|BOSS FIGHT").perform(com.taltavik.gamemanager.LevelManager.getInstance(), null);
        assertEquals(1005, LevelManager.currentMode.modeId);
        assertEquals("maps/survival/bossAreas/bossAreas.map", LevelManager.getMapPath(level));
    }

    @Test
    public void storyLevelsKeepTheirOwnMapsAndEachModeHasOne() {
        LevelManager.selectSurvivalMode(1001);
        // Mode 1001 keeps the story level's own map.
        assertEquals("maps/episode1/area01/mission1/mission1.map", LevelManager.getMapPath(level));
        level.levelName = "Prologue";
        // The name "Prologue" gets its own map, whatever the area and mission.
        assertEquals("maps/episode1/prologue/prologue.map", LevelManager.getMapPath(level));
        LevelManager.selectSurvivalMode(1008);
        assertEquals("maps/survival/bossRush/bossRush.map", LevelManager.getMapPath(level));
        LevelManager.selectSurvivalMode(1009);
        assertEquals("maps/survival/timeTrial/timeTrial.map", LevelManager.getMapPath(level));
    }

    @Test
    public void theMercenaryModeStartsWithItsArmoury() {
        // Lives start at 0, so a result of 3 shows the mode itself set them.
        PlayerProgress.setLives(0);
        Play.gameplay();
        new GuiCommandAction(null, "gameMode|Mercenary").perform(com.taltavik.gamemanager.LevelManager.getInstance(), null);
        assertEquals(1004, LevelManager.currentMode.modeId);
        assertEquals(3, PlayerProgress.getLives());
        assertEquals("bat", ArmoryLoadout.getMeleeGun());
        assertTrue(LevelManager.getMapPath(level).startsWith("maps/survival/mercenary"));
    }
}
