package app.gun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.action.GuiCommandAction;
import app.booster.BoosterManager;
import app.common.PrefsStore;
import app.game.EnemyEntity;
import app.game.GadgetManager;
import app.game.Wallet;
import app.screens2.PauseScreen;
import app.screens3.GameplayScreen;
import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shop.EquipButton;
import testsupport.GameStart;
import testsupport.Play;

/** The guns equipped in story mode, after a level was left, are read back after story mode resets the loadout. */
@RunWith(RobolectricTestRunner.class)
public class LoadoutResetTest {
    /**
     * Reuses PlayerGunTest's fire-rate check; its game field holds the running game so tearDown
     * can stop it.
     */
    PlayerGunTest gunTest = new PlayerGunTest();

    @After
    public void tearDown() {
        gunTest.game.stop();
    }

    /**
     * After level 1 is left from the pause screen to the level map (its view released), a gun
     * bought and equipped in story mode through the shop's actions is, after the menu selects
     * story mode again (its reset), the gun the player holds and fires in level 1.
     */
    @Test
    public void aGunEquippedInStoryModeIsHeldAfterItsReset() throws Exception {
        GameStart game = gunTest.game = GameStart.launch(0);
        Play.levelOne(game);
        // Pause button, then 30 frames for the pause screen to open before its exit box is tapped.
        game.tap(BoosterManager.pauseButton.getX(), BoosterManager.pauseButton.getY());
        game.frames(30);
        game.tapBox(((PauseScreen) GameplayScreen.pauseScreen).hitTester.bounds, "exit_box");
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 60));
        // Funds for the purchase below.
        Wallet.addCurrency(1500, 1);
        // the menu's map, where the command runs, is an engine scene, not shipped
        Play.level();
        // The first reset, before any gun is bought or equipped.
        new GuiCommandAction(null, "gameMode|Story").perform(LevelManager.getInstance(), null);
        // nothing saved: the slot the spawn reads stays empty, so the player gets the machine gun
        assertNull(ArmoryLoadout.getPrimaryAt(0));
        // the armory map's button (an engine scene, not shipped), with the data the map gives it
        EquipButton button = Play.bare(EquipButton.class);
        // The tag as the map gives it, gun name first; parseStateData reads the button's state
        // from it.
        button.tag = "laserGun|101|RC";
        button.parseStateData();
        GeometryUtil.parseActions("purchase>normalPurchase", button)[0].perform(LevelManager.getInstance(), button);
        // the first primary slot, as the armory's slot icon sets it
        button.lastAction = "0";
        GeometryUtil.parseActions("equip>0", button)[0].perform(LevelManager.getInstance(), button);
        // Equipping saves the primary list as names each followed by ", ".
        assertEquals("laserGun, ", PrefsStore.getString("savedPrimaryGunList1", null));

        // This second reset must read the saved list back, not empty the slot.
        new GuiCommandAction(null, "gameMode|Story").perform(LevelManager.getInstance(), null);
        LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
        // Level 1's map button, then the skin select's play box, as a player starts the level.
        game.tap(map.levelButtons[0].button.getX(), map.levelButtons[0].button.getY());
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof ViewSkinSelect, 60));
        game.tapBox(((ViewSkinSelect) GameManager.currentCanvas).menuHitArea.bounds, "play_box");
        EnemyEntity player = Play.levelOne(game);
        assertEquals("laserGun", GadgetManager.getCurrentObject(player).gunName);
        gunTest.firesAtItsRate(player);
    }
}
