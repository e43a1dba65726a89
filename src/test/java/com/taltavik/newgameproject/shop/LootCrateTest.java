/*
 * Tests buying and opening common loot crates and the roll table behind them. Buying stores the
 * crate count in PrefsStore and takes the coins. generateCrate then rolls three items and pays
 * each one at once, so the wallet and the item's parts count are set by the rolls. pickItemByRoll
 * maps a roll to a band of the table: on the common table, 60 gives coins and 61 gives a laserGun
 * part. Once every part is collected, a part roll is moved to the table's other entries.
 */
package com.taltavik.newgameproject.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import com.badlogic.gdx.utils.JsonReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** Crates bought with coins and opened: each of the three rolls pays its reward at once. */
@RunWith(RobolectricTestRunner.class)
public class LootCrateTest {

    @Before
    public void setUp() {
        GameStart.begin();
        // The crate count is static and is cleared so the bought crate is the only one.
        PlayerProgress.commonCrates = 0;
    }

    @Test
    public void boughtCrateOpensIntoThreePaidRewards() {
        Wallet.addCurrency(100, 1);
        // OpenCrateAction with no crate owned buys one, then CrateScreen opens it
        assertEquals(2, PurchaseHelper.getBaseCost("commonCrate", 100, 1));
        assertEquals("1", PrefsStore.getString("commonLootCrate", null));
        // The whole 100 is spent, so after opening, the balance equals exactly the coins the rolls
        // paid.
        assertEquals(0, Wallet.getBalance(1), 0);
        LootCrate crate = LootCrate.generateCrate(LootCrate.CrateRarity.Common);
        PlayerProgress.removeCommonCrates(1);
        assertEquals("0", PrefsStore.getString("commonLootCrate", null));
        int coins = 0;
        int parts = 0;
        for (LootCrate.RolledItem item : crate.items) {
            assertNotNull(item);
            if (item.itemName.equals("RegularCurrency")) coins += item.amount;
            if (item.itemName.equals("laserGun")) parts++;
        }
        assertEquals(coins, Wallet.getBalance(1), 0);
        assertEquals(parts, ShopManager.getItem("laserGun").parts);
    }

    @Test
    public void rollsFallInTheirBandsAndPartsCompleteAWeapon() {
        assertEquals("RegularCurrency", LootCrate.pickItemByRoll(LootTables.commonItemTable, LootCrate.ItemRarity.Common, 60).itemName);
        // A coin roll pays at once, taking the fresh balance from 0 to 100.
        assertEquals(100, Wallet.getBalance(1), 0);
        for (int part = 1; part <= 3; part++) {
            LootCrate.RolledItem item = LootCrate.pickItemByRoll(LootTables.commonItemTable, LootCrate.ItemRarity.Common, 61);
            assertEquals("laserGun", item.itemName);
            assertEquals(part, item.amount);
        }
        // Three part rolls give amounts 1, 2 and 3 and store "3", and that completed count makes
        // the gun visible in the shop.
        assertEquals("3", PrefsStore.getString("laserGun_parts", null));
        assertTrue(ShopManager.isItemVisible("laserGun"));
        // with every part collected, a part roll goes to the other entries of the table
        assertEquals("RegularCurrency", LootCrate.pickItemByRoll(LootTables.commonItemTable, LootCrate.ItemRarity.Common, 100).itemName);
        assertEquals("lives", LootCrate.pickItemByRoll(LootTables.rareItemTable, LootCrate.ItemRarity.Rare, 51).itemName);
        // also when the part entry comes first in its table
        LootTables.ItemTable partsFirst = new LootTables.ItemTable(new JsonReader().parse("{\"WeaponPart|1\": \"40%\", \"RegularCurrency|100\": \"60%\"}"));
        // Roll 1 falls in the 40% part band, which comes first, and still resolves to the currency
        // entry.
        assertEquals("RegularCurrency", LootCrate.pickItemByRoll(partsFirst, LootCrate.ItemRarity.Common, 1).itemName);
    }
}
