package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.KeyValueMap;
import app.common.PrefsStore;
import app.screens4.UiAssets;
import billing.InAppBillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.taltavik.gamemanager.FontRenderer;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** A subscription grants its items for each period that passed, and ends when the store no longer has it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionRenewalTest {
    /**
     * Milliseconds in a day.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void renewsElapsedPeriodsThenEndsALapsedSubscription() throws Exception {
        // UTC is the default, so day counts don't shift with the machine's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        GameStart.begin();
        // the dialog font and patches, as the start loads them before the store
        GameController.font2 = new FontRenderer("fonts/2/fonts");
        UiAssets.loadAssets();
        BillingClient.products.clear();
        BillingClient.purchases.clear();
        BillingClient.products.add(new ProductDetails("{\"productId\":\"monthly_pass\",\"type\":\"subs\",\"subscriptionOfferDetails\":[{\"offerToken\":\"m\","
                + "\"pricingPhases\":[{\"formattedPrice\":\"$1\",\"priceAmountMicros\":1000000,\"priceCurrencyCode\":\"USD\"}]}]}"));
        BillingClient.purchases.add(new Purchase("{\"productId\":\"monthly_pass\",\"purchaseToken\":\"s1\",\"acknowledged\":true}", ""));
        // Starting billing fills the purchase dictionary from the fake store's purchases.
        GameStart.startBilling();
        assertTrue(InAppBillingManager.getGlobalPurchaseDict().containsKey("monthly_pass"));
        // Coins are reset after billing starts, so counting starts from 0.
        GameStats.setCoinCount(0);
        // bought 31 days ago with 30-day periods, as SubscriptionPopup.giveRewards records it
        long start = System.currentTimeMillis() - 31 * DAY;
        KeyValueMap unlocks = new KeyValueMap();
        unlocks.put("remove_ads", "1");
        KeyValueMap daily = new KeyValueMap();
        daily.put("coins", "50");
        // Applying the first period grants one day's 50 coins and records the start date.
        SubscriptionRenewal.applySubscriptionPeriod(start, start, unlocks, daily, "monthly_pass",
                "{\"subscriptionUnlocks\":\"remove_ads|1\",\"dailyRewards\":\"coins|50\"}", true, 0, 30);
        assertEquals(50, GameStats.getCoinCount());
        // Cleared so the renewal has to set it again.
        GameController.isAdsDisabled = false;

        renew();
        // Each of the 31 elapsed days grants 50 coins on top of the first 50: 50 + 1550 = 1600.
        assertEquals(50 + 31 * 50, GameStats.getCoinCount());
        assertTrue(GameController.isAdsDisabled);
        // The start date moves forward one whole 30-day period. Day 31 falls in the next one.
        assertEquals(start + 30 * DAY, Long.parseLong(PrefsStore.getString("startDate_monthly_pass", "0")));

        // next start: the store holds no purchase of it any more
        BillingClient.purchases.clear();
        // Re-initializing with no purchase stands for the next start.
        InAppBillingManager.initBillingClient();
        renew();
        // A lapsed subscription clears its purchase and revoke records and turns ads back on.
        // Coins already granted stay.
        assertEquals("", PrefsStore.getString("dynamicSubPurchased", null));
        assertEquals("", PrefsStore.getString("revokeItems_monthly_pass", ""));
        assertFalse(GameController.isAdsDisabled);
        assertEquals(50 + 31 * 50, GameStats.getCoinCount());
    }

    /** As GameController.initAds runs it. */
    static void renew() {
        SubscriptionRenewal.renewSubscriptions();
    }
}
