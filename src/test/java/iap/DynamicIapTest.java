/*
 * Feeds dynamic in-app offers through DynamicConfigManager and checks which become products and
 * what a purchase grants. setUp points purchase validation at a local server that always answers
 * valid, fills the billing client with three products, clears its purchases, and resets the
 * manager and the coin count. Each test then adds any owned purchases and calls process, which
 * starts billing and waits for the config to be ready. It then inspects
 * DynamicIapManager.productMap and the stored config.
 */
package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import iap2.PurchaseStore;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import testsupport.GameStart;
import testsupport.LocalServer;

/** Offers sent in the server feedback become popups; buying one grants the outputs it names. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DynamicIapTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        GameStart.begin();
        server.reply("/validate", "{\"is_valid_purchase\":\"1\"}");
        PurchaseStore.validationUrl = server.url("/validate");
        BillingClient.products.clear();
        BillingClient.purchases.clear();
        for (String id : new String[] {"chest1", "chest2", "chest3"}) {
            BillingClient.products.add(new ProductDetails("{\"productId\":\"" + id + "\",\"name\":\"Coin Chest\","
                    + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}"));
        }
        DynamicIapManager.resetState();
        GameStats.setCoinCount(0);
    }

    /**
     * Builds one offer JSON. extra is spliced in before attributes, so it must be empty or end
     * with a comma; every offer grants 500 coins.
     */
    static String offer(String id, String extra) {
        return "{\"iap_product_id\":\"" + id + "\"," + extra + "\"attributes\":{\"output_ids\":[\"coins|500\"]}}";
    }

    /**
     * Billing is started first, so the owned purchases are restored before the offers are judged;
     * process then waits for configReady.
     */
    void process(String... offers) throws Exception {
        GameStart.startBilling();
        DynamicConfigManager.process(new JSONObject("{\"iap_pack\":{\"params\":{\"iap_product\":[" + String.join(",", offers) + "]}}}"));
        assertTrue(GameStart.waitFor(() -> DynamicIAPConfigManager.configReady));
    }

    @Test
    public void offeredPackIsBoughtAndItsOutputsGranted() throws Exception {
        process(offer("chest1", "\"maximum_launch_count\":\"3\","));
        assertTrue(DynamicIapManager.productMap.containsKey("chest1"));
        DynamicIAPProduct product = (DynamicIAPProduct) DynamicIAPConfigManager.productMap.get("chest1");
        // The purchase is placed in the billing client before purchaseDefault runs, so the
        // purchase flow finds it there.
        BillingClient.purchases.add(new Purchase("{\"productId\":\"chest1\",\"purchaseToken\":\"d1\"}", ""));
        product.purchaseDefault(false);
        // The coin grant is waited for, then the first logged request must be the validation call
        // naming chest1.
        assertTrue(GameStart.waitFor(() -> GameStats.getCoinCount() == 500));
        assertTrue(server.requests.get(0).contains("product_id=chest1"));
    }

    @Test
    public void offerWithAnIconAndSpotDataIsShown() throws Exception {
        process(offer("chest1", "\"maximum_launch_count\":\"3\",\"icon\":{\"import_scale\":\"1\",\"scale\":\"1\",\"spot\":[\"menu\"]},"
                + "\"spotData\":{\"menu\":{\"enable\":true,\"iconPos\":\"0.5,0.5\",\"scale\":\"1\"}},"));
        assertTrue(DynamicIapManager.productMap.containsKey("chest1"));
    }

    @Test
    public void ownedExpiredOrSpentOffersAreNotShown() throws Exception {
        // chest2 is already owned; chest3's time ran out; chest1 has one launch left, used up now
        BillingClient.purchases.add(new Purchase("{\"productId\":\"chest2\",\"purchaseToken\":\"d2\",\"acknowledged\":true}", ""));
        process(offer("chest1", "\"maximum_launch_count\":\"1\","), offer("chest2", "\"maximum_launch_count\":\"3\","),
                offer("chest3", "\"expire_time\":1000,"));
        assertTrue(DynamicIapManager.productMap.containsKey("chest1"));
        assertFalse(DynamicIapManager.productMap.containsKey("chest2") || DynamicIapManager.productMap.containsKey("chest3"));
        // The stored config keeps chest1 first, with its launch count cut from 1 to 0 by this
        // launch.
        assertEquals(0, new JSONObject(app.util.Utility2.getExtensionString("iap_dynamic_config", "{}"))
                .getJSONArray("iap_product").getJSONObject(0).getInt("maximum_launch_count"));
    }
}
