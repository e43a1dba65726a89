package app.gun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.GuiCommandAction;
import app.booster.BoosterManager;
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

/** A gun the armory equips after a level has been left is the gun the player holds in the next one. */
@RunWith(RobolectricTestRunner.class)
public class EquipAfterLevelTest {
    PlayerGunTest gunTest = new PlayerGunTest();

    @After
    public void tearDown() {
        gunTest.game.stop();
    }

    /**
     * Level 1 left from the pause screen to the level map (its view released), then a gun bought
     * and equipped through the shop's actions is stored, held and fired in level 1 entered again.
     */
    @Test
    public void aGunEquippedAfterLeavingALevelIsHeldInTheNext() throws Exception {
        GameStart game = gunTest.game = GameStart.launch(0);
        Play.levelOne(game);
        game.tap(BoosterManager.pauseButton.getX(), BoosterManager.pauseButton.getY());
        game.frames(30);
        game.tapBox(((PauseScreen) GameplayScreen.pauseScreen).hitTester.bounds, "exit_box");
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 60));
        Wallet.addCurrency(1500, 1);
        // the menu's map, where the command runs, is an engine scene, not shipped
        Play.level();
        new GuiCommandAction(null, "gameMode|Story").perform(LevelManager.getInstance(), null);
        // the armory map's button (an engine scene, not shipped), with the data the map gives it
        EquipButton button = Play.bare(EquipButton.class);
        button.tag = "laserGun|101|RC";
        button.parseStateData();
        GeometryUtil.parseActions("purchase>normalPurchase", button)[0].perform(LevelManager.getInstance(), button);
        button.lastAction = "0";
        GeometryUtil.parseActions("equip>0", button)[0].perform(LevelManager.getInstance(), button);
        assertEquals("laserGun", ArmoryLoadout.getPrimaryAt(0).gunName);

        LevelSelectScreen map = (LevelSelectScreen) GameManager.currentCanvas;
        game.tap(map.levelButtons[0].button.getX(), map.levelButtons[0].button.getY());
        assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof ViewSkinSelect, 60));
        game.tapBox(((ViewSkinSelect) GameManager.currentCanvas).menuHitArea.bounds, "play_box");
        EnemyEntity player = Play.levelOne(game);
        assertEquals("laserGun", GadgetManager.getCurrentObject(player).gunName);
        gunTest.firesAtItsRate(player);
    }
}
