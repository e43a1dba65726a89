package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.common.PrefsStore;
import app.currency.GameScreen3;
import app.currency.PackOfferScreen;
import app.currency.Selector;
import app.game.Wallet;
import app.scene.GameScreenBase;
import app.scene.MenuScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** Timed pack offers: an event starts its pack, which outlives a restart, gets a last chance when its time is up and then expires. */
@RunWith(RobolectricTestRunner.class)
public class PackManagerTest {

    @Before
    public void setUp() {
        GameStart.begin();
    }

    /**
     * Clears the statics and loads again from the stores, as a new start of the game would.
     */
    static void restart() {
        ShopManager.resetStatics();
        ShopManager.load();
    }

    @Test
    public void spendingStartsATimedPackThatEndsWithALastChance() {
        // Spending 20000 of currency 1 is the event that starts cashSupply.
        Wallet.addCurrency(20000, 1);
        Wallet.spend(20000, 1);
        assertEquals(1, PackManager.activePacks.size());
        TimedEvent pack = PackManager.findActivePack();
        assertEquals("cashSupply", pack.key);
        // The pack lasts a day: 24 × 3,600,000 = 86,400,000 ms.
        assertEquals(24 * 3600000L, pack.endTime - pack.startTime);
        restart();
        assertEquals("cashSupply", PackManager.findActivePack().key);
        // the day passes
        PrefsStore.putString("ACTIVE_PACK", "EVENT_CASH_SUPPLY|" + (System.currentTimeMillis() - 1));
        // A stored time 1 ms in the past ends the pack on this load and leaves it as a last
        // chance.
        restart();
        assertEquals(0, PackManager.activePacks.size());
        assertTrue(PackManager.isLastChancePack("EVENT_CASH_SUPPLY"));
        // the last-chance dialog's "Yes" turns it down for good
        PackManager.expirePack("EVENT_CASH_SUPPLY");
        restart();
        // A new trigger after expiry neither offers the pack nor keeps it as a last chance.
        PackManager.triggerEvent("EVENT_CASH_SUPPLY");
        assertTrue(PackManager.isExpired("EVENT_CASH_SUPPLY"));
        assertEquals(0, PackManager.activePacks.size() + PackManager.lastChancePacks.size());
    }

    @Test
    public void aPackLikeOneOnOfferWaitsInTheQueue() {
        // Four triggers leave two packs on offer.
        PackManager.triggerEvent("EVENT_CASH_SUPPLY");
        PackManager.triggerEvent("EVENT_DAILY_PACK_1");
        PackManager.triggerEvent("EVENT_GOLD_SUPPLY");
        PackManager.triggerEvent("EVENT_DAILY_PACK_1");
        assertEquals(2, PackManager.activePacks.size());
        // A restart restores both the offered packs and the queue, which holds dailyPackCash1.
        restart();
        assertEquals(2, PackManager.activePacks.size());
        assertEquals(1, PackManager.queuedPacks.size());
        assertEquals("dailyPackCash1", ((TimedEvent) PackManager.queuedPacks.get(0)).key);
    }

    @Test
    public void theMenuOffersTheNextDailyPackEveryTwoDays() {
        // With no recorded purchase time, rotation offers no daily pack.
        PackManager.rotateTimedPacks();
        assertFalse(PackManager.activePacks.contains(PackManager.packsByKey.get("EVENT_DAILY_PACK_1")));
        // A purchase two days ago lets rotation offer the first daily pack and store index 0.
        PrefsStore.putString("IAP_PURCHASED_TIME_LAST", "" + (System.currentTimeMillis() - 2 * 24 * 3600000L));
        PackManager.rotateTimedPacks();
        assertTrue(PackManager.activePacks.contains(PackManager.packsByKey.get("EVENT_DAILY_PACK_1")));
        assertEquals("0", PrefsStore.getString(PackManager.dailyPackIndexKey, null));
        // the menu then lays out the offered packs from their shipped icons, and they stay offered
        assertEquals(1, PackManager.rebuildSprites(72, 960).length);
        assertTrue(PackManager.activePacks.contains(PackManager.packsByKey.get("EVENT_DAILY_PACK_1")));
    }

    @Test
    public void theMenuShowsTheActivePackInItsPopUpUntilDismissed() {
        Wallet.addCurrency(20000, 1);
        Wallet.spend(20000, 1);
        // The menu view builds the pop-up in its constructor and shows it over its base screen;
        // the view itself stops at its menu map, an engine scene.
        MenuScreen menu = Play.bare(MenuScreen.class);
        // The scene manager and base screen are set by hand because the bare view stops at its
        // menu map.
        menu.sceneManager = new Selector();
        menu.baseScreen = new GameScreenBase(2013, null, menu);
        GameScreen3 offer = new GameScreen3(2010, null, menu);
        menu.setScreen(offer);
        offer.onShow();
        assertEquals("cashSupply", offer.controller.currentOffer.key);
        assertEquals(PackOfferScreen.CASH_SUPPLY_PACK, offer.controller.gui.animationId);
        // a tap beside the buy button turns the offer down for now
        offer.onTouchDown(0, 10, 10);
        // Each onShow call drives the dismissal on, with up to 60 calls to return to the base
        // screen.
        for (int i = 0; i < 60 && menu.currentScreen == offer; i++) offer.onShow();
        assertSame(menu.baseScreen, menu.currentScreen);
        // Turning the offer down for now leaves the pack active.
        assertEquals(1, PackManager.activePacks.size());
    }
}
