package billing;

import iap2.PurchaseRecord;
import iap2.PurchaseStore;
import iap2.VerificationResponse;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Takes the store's answer to a launched billing flow, verifies and acknowledges a bought product
 * and hands the result, as IAP codes (101 bought, 102 cancelled, 103 owned, 105 failed, 106
 * pending), to the callback of the running flow.
 */
public class PurchaseFlowListener implements PurchasesUpdatedListener {
    PurchaseResponseCallback callback;
    String productId;
    String productType;

    /**
     * A non-null callback marks a flow as running until endPurchaseFlow clears it.
     */
    public void setResponseCallback(PurchaseResponseCallback callback, String productId, String productType) {
        this.callback = callback;
        this.productId = productId;
        this.productType = productType;
    }

    public boolean isPurchaseFlowRunning() {
        return callback != null;
    }

    public void endPurchaseFlow() {
        callback = null;
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        // Read once, so an endPurchaseFlow during the worker cannot null the callback this update
        // answers.
        final PurchaseResponseCallback flowCallback = callback;
        if (flowCallback == null) {
            // an update outside a flow (a pending purchase that completed) is picked up by a query
            InAppBillingManager.queryPurchasesWithoutWait();
            return;
        }
        // verification talks to the server and waits for the acknowledgement, so it runs off the
        // thread that delivers store callbacks
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts from the store result mapped to an IAP code; only 101 goes on to inspect
                // purchases.
                PurchaseResponse response = new PurchaseResponse(null, PurchaseStore.toIapErrorCode(billingResult.getResponseCode()), null);
                for (int i = 0; response.responseCode == 101 && purchases != null && i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    // Purchases of other products in the same update are skipped.
                    if (!purchase.getProducts().contains(productId)) {
                        continue;
                    }
                    PurchaseRecord record = InAppBillingManager.buildPurchaseRecord(purchase, productType);
                    // A matching purchase that is not yet PURCHASED ends the loop as 106, pending.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        response.responseCode = 106;
                        break;
                    }
                    VerificationResponse verification = PurchaseStore.verifyPurchase(record, productType, true);
                    // Both the server check and the local check must pass; on failure the server's
                    // answer goes back with 105.
                    if (verification.valid && InAppBillingManager.verifyPurchase(record, purchase, true)) {
                        response.purchase = record;
                    } else {
                        response.responseCode = 105;
                        response.serverVerificationResponse = verification;
                    }
                }
                // A 101 with a null list or no matching product is reported as 105, failed.
                if (response.responseCode == 101 && response.purchase == null) {
                    response.responseCode = 105;
                }
                flowCallback.onResponse(response);
            }
        }).start();
    }
}
