/*
 * Tests equipping guns: currency is credited, both guns go through PurchaseHelper.getCost, and
 * then the equip action reads a gun name from a button's actionData. The gun goes into the
 * armory's current primary slot, and the primary list is saved under savedPrimaryGunList1. The
 * setSlot command moves the target to the second slot, so the next equip fills it and the saved
 * list names both guns.
 */
package app.gun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.action.Action2;
import app.action.GuiCommandAction;
import app.common.PrefsStore;
import app.core.GameModeConfig;
import app.entities.StateButton;
import app.game.Wallet;
import app.store.PurchaseHelper;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.LevelManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A gun bought in the shop and equipped from the armory takes the slot in the loadout. */
@RunWith(RobolectricTestRunner.class)
public class LoadoutTest {

    @Test
    public void equippingABoughtGunPutsThatGunInTheLoadout() {
        GameStart.begin();
        Play.gameplay();
        LevelManager.currentMode = new GameModeConfig(1001);
        ArmoryLoadout.resetLoadout();
        // 1200 of currency 1 are credited before both getCost calls, so each gun has funds before
        // it is equipped.
        Wallet.addCurrency(1200, 1);
        PurchaseHelper.getCost("laserGun", 101, 1);
        PurchaseHelper.getCost("grenadeLauncher", 101, 1);
        // the armory map's equip button: the map (an engine scene) builds it on its own art
        StateButton button = Play.bare(StateButton.class);

        button.actionData = "laserGun";
        // The equip action reads the gun name from the button's actionData; with no slot chosen
        // yet, it fills primary slot 0.
        Action2.create("equip", "0", null).perform(Play.level(), button);
        // assertSame: the slot holds the same instance that LaserGun.create returns.
        assertSame(LaserGun.create(null), ArmoryLoadout.getPrimaryAt(0));
        assertEquals("laserGun", ArmoryLoadout.getPrimaryAt(0).gunName);

        button.actionData = "grenadeLauncher";
        Action2.create("equip", "0", null).perform(Play.level(), button);
        // Equipping a second gun in the same slot replaces the first gun there.
        assertEquals("grenadeLauncher", ArmoryLoadout.getPrimaryAt(0).gunName);
        // With one slot filled the saved string is "grenadeLauncher, ", a comma followed by a
        // blank second entry.
        assertEquals("grenadeLauncher, ", PrefsStore.getString("savedPrimaryGunList1", null));

        // the armory's second primary slot, as its slot icon selects it
        new GuiCommandAction(null, "setSlot|2").perform(Play.level(), button);
        button.actionData = "laserGun";
        Action2.create("equip", "0", null).perform(Play.level(), button);
        assertEquals("laserGun", ArmoryLoadout.getPrimaryAt(1).gunName);
        assertEquals("grenadeLauncher,laserGun", PrefsStore.getString("savedPrimaryGunList1", null));
    }
}
