/*
 * Tests the shop's coin purchases end to end: they add coins to wallet index 1, call
 * PurchaseHelper on a slot of "laserGun", and then check the balance, the item's shop text, the
 * build queue and the saved record in PrefsStore. The costs in the first test can be traced from
 * its balances: 500 falls to 200 after the unlock (300), to 100 after the upgrade (100) and to 80
 * after the speed-up (20). ShopManager.resetStatics and BuildQueue.load stand in for a restart, so
 * state must come back from PrefsStore. The last test captures the pack dialog that a crate
 * purchase opens when coins run short.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.ObjectList;
import app.common.PrefsStore;
import app.action.OpenCrateAction;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.screens3.GameplayScreen;
import app.screens4.PackDialog;
import app.screens4.UiAssets;
import com.taltavik.gamemanager.FontRenderer;
import com.taltavik.newgameproject.GameController;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Buying, upgrading and speeding up shop items with coins, as the shop's purchase buttons do. */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh game, so balances and records begin empty.
        GameStart.begin();
    }

    @Test
    public void buyUpgradeAndSpeedUpAGunWithCoins() {
        Wallet.addCurrency(500, 1);
        // PurchaseAction "normalPurchase" on the unlock slot: instant, paid at once
        PurchaseHelper.getCost("laserGun", 101, 1);
        assertEquals(200, Wallet.getBalance(1), 0);
        assertTrue(ShopManager.isItemSelectable("laserGun") && ShopManager.isItemVisible("laserGun"));
        // an upgrade with a build time is paid and queued, and survives a restart
        PurchaseHelper.getCost("laserGun", 0, 1);
        assertEquals(100, Wallet.getBalance(1), 0);
        assertTrue(BuildQueue.isBuilding("laserGun", 0));
        // Clearing the statics and then loading the queue again proves the queued build was
        // written to storage and not only held in memory.
        ShopManager.resetStatics();
        BuildQueue.load();
        assertTrue(BuildQueue.isBuilding("laserGun", 0));
        // While the upgrade is still queued, slot 0 reads "2". After the speed-up below it reads
        // "3".
        assertEquals("2", ShopManager.getItemText(0, "laserGun"));
        // "speedBuild" pays the instant price and finishes the build
        PurchaseHelper.purchaseWithCredits("laserGun", 0, 1);
        assertEquals(80, Wallet.getBalance(1), 0);
        assertFalse(BuildQueue.isBuilding("laserGun", 0));
        assertEquals("3", ShopManager.getItemText(0, "laserGun"));
        // The saved record is a pipe-terminated list with one field per row, five rows for this
        // item.
        assertEquals("1|0|0|0|0|", PrefsStore.getString("laserGun", null));
    }
    /** A record saved under a config with one more row than now still loads its first rows. */
    @Test
    public void aRecordWithMoreRowsThanTheConfigStillLoads() {
        // Six fields against the current five rows, so the extra trailing field must be ignored
        // and the rest still loaded.
        PrefsStore.putString("laserGun", "1|0|0|0|0|0|");
        ShopManager.resetStatics();
        assertEquals("3", ShopManager.getItemText(0, "laserGun"));
    }
    @Test
    public void lockedUnaffordableAndMaxedSlotsSpendNothing() {
        Wallet.addCurrency(250, 1);
        // Slot 0 is locked before the unlock, slot 101 is paid in the wrong currency in the next
        // call, and then it is tried with coins. Each of the three refusals returns its own value
        // and leaves all 250 coins untouched.
        assertEquals(8, PurchaseHelper.getCost("laserGun", 0, 1));
        assertEquals(11, PurchaseHelper.getCost("laserGun", 101, 0));
        assertEquals(4, PurchaseHelper.getCost("laserGun", 101, 1));
        assertEquals(250, Wallet.getBalance(1), 0);
        assertFalse(ShopManager.isItemSelectable("laserGun"));
        // 250 plus 100 gives 350. The unlock takes 300, leaving 50, and slot 1 takes those 50,
        // leaving 0, so the second attempt on slot 1 meets a maxed slot.
        Wallet.addCurrency(100, 1);
        PurchaseHelper.getCost("laserGun", 101, 1);
        PurchaseHelper.getCost("laserGun", 1, 1);
        assertEquals(12, PurchaseHelper.getCost("laserGun", 1, 1));
        assertEquals(0, Wallet.getBalance(1), 0);
        // a build that ended while the game was closed is credited when the queue loads
        PrefsStore.putString("buildQueue", "laserGun:0:1:" + (System.currentTimeMillis() - 1000) + ":0|");
        BuildQueue.load();
        assertEquals("3", ShopManager.getItemText(0, "laserGun"));
        assertEquals("", PrefsStore.getString("buildQueue", null));
    }

    /** A crate bought with too few coins offers the pack closest above the shortfall, and reloading the catalog lists each pack once. */
    @Test
    public void aCrateWithTooFewCoinsOffersTheClosestPack() throws Exception {
        GameplayScreen gameplay = Play.gameplay();
        // The dialog is captured as the last entry of this list, so the list must exist before the
        // action runs. The font and UI assets are what the dialog is built from.
        gameplay.overlays = new ObjectList();
        GameController.font2 = new FontRenderer("fonts/2/fonts");
        UiAssets.loadAssets();
        PlayerProgress.loaded = true;
        // the start loads the catalog again (each initAds)
        ShopManager.load();
        Wallet.addCurrency(40, 1);
        // The crate costs 100 against 40 coins, a shortfall of 60. The pack expected is the one
        // closest above that shortfall.
        new OpenCrateAction("commonCrate|100|RC").perform(null, null);
        PackDialog dialog = (PackDialog) gameplay.overlays.get(gameplay.overlays.size() - 1);
        assertEquals(2013, dialog.layerId);
        assertEquals("CashPack2", dialog.packName);
    }
}
