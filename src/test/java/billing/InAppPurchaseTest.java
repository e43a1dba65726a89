package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import app.common.PrefsStore;
import app.common.IapCatalog;
import app.game.Wallet;
import app.store.PurchaseHelper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.taltavik.newgameproject.GameStats;
import iap2.IapManager;
import iap2.PurchaseRecord;
import iap2.PurchaseStore;
import iap2.VerificationResponse;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import testsupport.GameStart;
import testsupport.LocalServer;

/** A real-money pack bought through Play Billing, verified by the purchase server before it is granted. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InAppPurchaseTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        GameStart.begin();
        // Verification requests go to the test's local server, so each test's replies decide
        // whether a purchase is valid.
        PurchaseStore.validationUrl = server.url("/validate");
        // These product and purchase lists are static, so they are emptied to keep one test's
        // purchases out of the next.
        BillingClient.products.clear();
        BillingClient.purchases.clear();
        BillingClient.products.add(new ProductDetails("{\"productId\":\"goldpack1\",\"name\":\"Gold Pack\"}"));
        IapCatalog.init();
        GameStart.startBilling();
        // Coins start at zero so the 100-coin grant reads as exactly 100.
        GameStats.setCoinCount(0);
    }

    @Test
    public void verifiedPackPurchaseIsGrantedAndConsumed() throws Exception {
        server.reply("/validate", "{\"is_valid_purchase\":\"1\"}");
        BillingClient.purchases.add(purchase("t1"));
        // The item name "GoldPack1" differs in case from the product id, while the request at 59
        // carries "goldpack1".
        PurchaseHelper.getCost("GoldPack1", 100, 2);
        // The flow runs asynchronously. An empty purchase list shows the purchase was consumed
        // after it was granted.
        assertTrue(GameStart.waitFor(() -> GameStats.getCoinCount() == 100 && BillingClient.purchases.isEmpty()));
        // The body is form-encoded with the product id and the purchase token, and the trailing
        // "&" means more fields follow.
        assertTrue(server.requests.get(0).contains("product_id=goldpack1&purchase_id=t1&"));
        // a pack offer: its product id is the one the catalog maps to the item
        BillingClient.products.add(new ProductDetails("{\"productId\":\"cashsupply\",\"name\":\"Cash Supply\"}"));
        // The grant for this offer goes to wallet balance 1 as 5000, not to the coin count.
        BillingClient.purchases.add(new Purchase("{\"productId\":\"cashsupply\",\"purchaseToken\":\"t5\"}", ""));
        PurchaseHelper.getCost("cashSupply", 100, 2);
        assertTrue(GameStart.waitFor(() -> Wallet.getBalance(1) == 5000 && BillingClient.purchases.isEmpty()));
    }
    @Test
    public void purchaseTheServerRejectsOrTheUserCancelsIsNotGranted() throws Exception {
        server.reply("/validate", "{\"is_valid_purchase\":\"0\"}");
        BillingClient.purchases.add(purchase("t2"));
        PurchaseHelper.getCost("GoldPack1", 100, 2);
        // Waits for exactly one verification request and for the flow to end before checking that
        // nothing was granted.
        assertTrue(GameStart.waitFor(() -> server.requests.size() == 1 && !InAppBillingManager.purchaseInProgress));
        assertEquals(0, GameStats.getCoinCount());
        // A rejected purchase is left unacknowledged.
        assertFalse(BillingClient.purchases.get(0).isAcknowledged());
        // the store answers the flow as cancelled when the account gets no purchase
        BillingClient.purchases.clear();
        // The slot starts non-null, so the null checked at 80 can only come from the flow's return
        // value.
        PurchaseResponse[] response = {new PurchaseResponse(null, 0, null)};
        // The flow runs off the test thread, and the test waits for that thread to end.
        Thread flow = new Thread(() -> response[0] = IapManager.purchaseProductDirect("goldpack1", true, true));
        flow.start();
        assertTrue(GameStart.waitFor(() -> !flow.isAlive()));
        assertNull(response[0]);
        // With no purchase, no second verification request is sent.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void verificationBranches() throws Exception {
        PurchaseRecord record = InAppBillingManager.buildPurchaseRecord(purchase("t3"), "inapp");
        server.reply("/validate", "not json");
        // A reply that is not JSON gives STATUS_EXCEPTION.
        assertEquals(VerificationResponse.STATUS_EXCEPTION, PurchaseStore.verifyPurchase(record, "inapp", false).status);
        // no answer: granted for now, kept to verify again at the next start
        server.replies.clear();
        // With no reply the purchase counts as valid under STATUS_SERVER_FAILED, and it is stored
        // as "productId@token=".
        VerificationResponse failed = PurchaseStore.verifyPurchase(record, "inapp", false);
        assertTrue(failed.valid && failed.status.equals(VerificationResponse.STATUS_SERVER_FAILED));
        assertTrue(PrefsStore.getString("unverifiedPurchases", "").contains("goldpack1@t3="));
        server.reply("/validate", "{\"is_valid_purchase\":\"1\"}");
        // Initializing starts verifyThread, which checks the stored purchases again. Once they
        // pass, the store is left as "{}".
        PurchaseStore.initialize();
        PurchaseStore.verifyThread.join();
        assertEquals("{}", PrefsStore.getString("unverifiedPurchases", ""));
        // With no active network the result is invalid with STATUS_NO_INTERNET.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VerificationResponse offline = PurchaseStore.verifyPurchase(record, "inapp", false);
        assertFalse(offline.valid);
        assertEquals(VerificationResponse.STATUS_NO_INTERNET, offline.status);
    }

    @Test
    public void ownedPurchasesAreRestoredOnlyWhenVerified() throws Exception {
        server.reply("/validate", "{\"is_valid_purchase\":\"0\"}");
        BillingClient.purchases.add(purchase("t4"));
        InAppBillingManager.restorePurchases();
        // A restored purchase the server rejects goes to unverifiedPurchaseDict and never into the
        // global dict.
        assertTrue(GameStart.waitFor(() -> InAppBillingManager.unverifiedPurchaseDict.containsKey("goldpack1")));
        assertFalse(InAppBillingManager.getGlobalPurchaseDict().containsKey("goldpack1"));
        server.reply("/validate", "{\"is_valid_purchase\":\"1\"}");
        InAppBillingManager.restorePurchases();
        assertTrue(GameStart.waitFor(() -> InAppBillingManager.getGlobalPurchaseDict().containsKey("goldpack1")));
    }

    static Purchase purchase(String token) throws Exception {
        // The order id is the token prefixed with "o-".
        return new Purchase("{\"productId\":\"goldpack1\",\"purchaseToken\":\"" + token + "\",\"orderId\":\"o-" + token + "\"}", "");
    }
}
