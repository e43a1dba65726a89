/*
 * Wraps the Google Play Billing client in static helpers so game code can connect, query products,
 * buy, restore, acknowledge and consume purchases with blocking calls. Each blocking helper starts
 * an asynchronous billing request, has the listener set a flag in a one-element array, and polls
 * that flag with short sleeps until it flips. Three product-id-keyed maps hold shared state: owned
 * purchases, purchases whose verification or acknowledgement did not complete, and purchases whose
 * consumption is in flight. initBillingClient must run first, because it creates these maps, the
 * PurchaseFlowListener and the client that the other methods use. Purchase outcomes go back to
 * PurchaseStore tracking calls and to dialogs shown through IapManager.
 */
package billing;

import iap2.IapManager;
import iap2.ProductInfo;
import iap2.PurchaseRecord;
import iap2.PurchaseStore;

import app.analytics2.Analytics;
import app.dialog.DialogCallback;
import app.util.Utility2;

import app.common.ObjectList;
import app.common.KeyValueMap;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.ui.dialogbox.implementations.SynchronousAlertDialog;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.taltavik.riextensions.iap.billing.BillingParamsList;

import java.util.List;

/**
 * Holds no instance state; every member is static, so all callers share one client, one
 * purchase-flow listener and one set of purchase maps.
 */
public abstract class InAppBillingManager {

    /**
     * Null until initBillingClient builds it, and set back to null by endBillingConnection after
     * the connection ends.
     */
    public static BillingClient billingClient;
    /**
     * Set only through setBillingReady, from the connection listener; it stays false if setup
     * never reports OK.
     */
    public static boolean billingReady;
    /**
     * Counts connection attempts in initBillingClient, which stops after three.
     */
    public static int billingRetryCount;
    public static IapManager.PurchaseCallback purchaseListener;
    /**
     * Maps a product id (the first product of a purchase) to its record once the purchase is
     * acknowledged or verified; entries are removed when the purchase is consumed.
     */
    public static KeyValueMap<String, PurchaseRecord> globalPurchaseDict;
    /**
     * Holds purchases whose consume call has been sent but not yet confirmed OK; while a product
     * id is here, addToGlobalDict will not add it back.
     */
    public static KeyValueMap<String, Purchase> consumedPurchaseDict;
    /**
     * Holds records that failed server verification or acknowledgement, keyed by product id, so
     * getUnverifiedPurchase can return the raw Purchase for a later retry.
     */
    public static KeyValueMap<String, PurchaseRecord> unverifiedPurchaseDict;
    /**
     * Serves as the client's purchase-update listener and also carries the per-purchase response
     * callback that purchaseProduct waits on.
     */
    public static PurchaseFlowListener purchaseFlow;
    /**
     * Set by purchaseProduct once it passes the busy check and cleared on each of its later return
     * paths, so a second purchase started meanwhile is turned away.
     */
    public static boolean purchaseInProgress;

    /**
     * Returns the value just stored so the caller can use the assignment as an expression.
     */
    public static boolean setBillingReady(boolean ready) {
        billingReady = ready;
        return billingReady;
    }

    public static BillingClient getBillingClient() {
        return billingClient;
    }

    public static KeyValueMap<String, Purchase> getConsumedPurchaseDict() {
        return consumedPurchaseDict;
    }

    public static void setPurchaseListener(IapManager.PurchaseCallback listener) {
        purchaseListener = listener;
    }

    /**
     * Acknowledges the purchase under the record's product id; the result is true only if
     * acknowledgement succeeded or was not needed.
     */
    public static boolean verifyPurchase(PurchaseRecord purchaseRecord, Purchase purchase, boolean isRealTime) {
        return verifyAndAcknowledgePurchase(purchaseRecord.productId, purchase, isRealTime);
    }

    /**
     * Any exception that escapes purchaseProduct becomes a response with no purchase and code 105,
     * with no dialog shown here.
     */
    public static PurchaseResponse purchaseInAppProduct(final String productId, boolean isPurchaseOfferUpdated) {
        try {
            return purchaseProduct(productId, BillingClient.ProductType.INAPP, isPurchaseOfferUpdated);
        } catch (Exception e) {
            e.printStackTrace();
            return new PurchaseResponse(null, 105, null);
        }
    }

    public static PurchaseResponse purchaseSubscription(final String productId, boolean isPurchaseOfferUpdated) {
        try {
            return purchaseProduct(productId, BillingClient.ProductType.SUBS, isPurchaseOfferUpdated);
        } catch (Exception e) {
            e.printStackTrace();
            return new PurchaseResponse(null, 105, null);
        }
    }

    /**
     * Ends the purchase flow and logs the product as cancelled after showing the
     * connection-failure dialog; purchaseFlow must already exist, so initBillingClient has to have
     * run.
     */
    public static PurchaseResponse failPurchase(String productId) {
        String message = "Purchase Failed, Please connect to the internet and try again";
        IapManager.showDialog(100010, "Failed", message, new String[]{"OK"}, null);
        purchaseFlow.endPurchaseFlow();
        PurchaseStore.trackPurchaseCancelled(productId);
        return new PurchaseResponse(null, 105, null);
    }

    public static PurchaseFlowListener getPurchaseFlow() {
        return purchaseFlow;
    }

    /**
     * Resets all shared state and then connects, blocking the caller for as long as each
     * connection attempt takes to answer.
     */
    public static void initBillingClient() {
        purchaseInProgress = false;
        billingReady = false;
        billingRetryCount = 0;
        globalPurchaseDict = new KeyValueMap<>();
        unverifiedPurchaseDict = new KeyValueMap<>();
        consumedPurchaseDict = new KeyValueMap<>();
        // The listener is created before the client because the builder registers it as the
        // purchase-update listener.
        purchaseFlow = new PurchaseFlowListener();
        billingClient = BillingClient.newBuilder((Context) GameContext.activity)
                .setListener(purchaseFlow)
                .enablePendingPurchases()
                .build();
        // Makes at most three attempts: if the first setup reports a non-OK code, the count
        // becomes 1, and if the second reports OK, the count becomes 2 and the next check of
        // billingReady leaves the loop.
        while (billingRetryCount < 3) {
            if (billingReady) {
                break;
            } else {
                billingRetryCount++;
            }
            // A fresh flag per attempt, so an answer from an earlier connection attempt cannot end
            // the wait for this one.
            final boolean[] hasResponded = {false};
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    hasResponded[0] = true;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setBillingReady(true);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    hasResponded[0] = true;
                    setBillingReady(false);
                }
            });
            // Waits in 100 ms steps until either setup finishes or the service disconnects; there
            // is no timeout, so an attempt that never answers blocks here.
            while (!hasResponded[0]) {
                Utility2.sleepMillis(100);
            }
        }
        // Nothing is logged or thrown when all three attempts fail; callers must check
        // isBillingReady.
        if (billingReady) {
            logBilling("Billing is Ready...");
        }
    }

    public static KeyValueMap<String, PurchaseRecord> getGlobalPurchaseDict() {
        return globalPurchaseDict;
    }

    /**
     * Returns null when no consume call is in flight for the product.
     */
    public static Purchase getConsumedPurchase(String productId) {
        if (consumedPurchaseDict.containsKey(productId)) {
            return consumedPurchaseDict.get(productId);
        }
        return null;
    }

    /**
     * The raw purchase stored in the record is the Purchase handed to buildPurchaseRecord, so the
     * cast holds for records built there.
     */
    public static Purchase getUnverifiedPurchase(String productId) {
        if (unverifiedPurchaseDict.containsKey(productId)) {
            return (Purchase) unverifiedPurchaseDict.get(productId).rawPurchase;
        }
        return null;
    }

    /**
     * The title argument is used only as the key for looking up an owned purchase in
     * globalPurchaseDict; callers in this class pass the product id. Any exception is printed and
     * yields null.
     */
    public static ProductInfo buildProductInfo(String title, ProductDetails productDetails, String productType) {
        ProductInfo productInfo = null;
        try {
            // For one-time products the price fields fall back to "0", an empty currency code and
            // 0 micros when the details carry no one-time offer.
            if (productType.equals(BillingClient.ProductType.INAPP)) {
                String formattedPrice = "0";
                String currencyCode = "";
                long longPrice = 0;
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    // Prices come in micros, so a price of 1.99 arrives as 1990000.
                    longPrice = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                }
                productInfo = new ProductInfo(productDetails.getName(), productDetails.getProductId(), productDetails.getDescription(),
                        formattedPrice, currencyCode, globalPurchaseDict.get(title), productType, longPrice);
            } else {
                // Subscriptions are priced from the first pricing phase of the first offer; a
                // product with no offers throws here and the method returns null.
                ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                productInfo = new ProductInfo(productDetails.getName(), productDetails.getProductId(), productDetails.getDescription(),
                        pricingPhase.getFormattedPrice(), pricingPhase.getPriceCurrencyCode(), globalPurchaseDict.get(title), productType, pricingPhase.getPriceAmountMicros());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productInfo;
    }

    /**
     * Copies the fields of a Play purchase into a PurchaseRecord and keeps the Purchase itself as
     * the raw purchase, so getUnverifiedPurchase can cast it back later.
     */
    public static PurchaseRecord buildPurchaseRecord(Purchase paramPurchase, String productType) {
        long purchaseTime = paramPurchase.getPurchaseTime();
        int purchaseState = paramPurchase.getPurchaseState();
        String orderID = paramPurchase.getOrderId();
        // Only the first product id of the purchase is kept; it is also the key used in all three
        // maps.
        String productID = paramPurchase.getProducts().get(0);
        String packageName = paramPurchase.getDeveloperPayload();
        String purchaseToken = paramPurchase.getPurchaseToken();
        String jsonDetails = paramPurchase.getOriginalJson();
        String signature = paramPurchase.getPackageName();
        PurchaseRecord purchaseRecord = new PurchaseRecord(
                orderID,
                productID,
                purchaseTime,
                purchaseState,
                packageName,
                purchaseToken,
                jsonDetails,
                paramPurchase,
                productType, signature);
        return purchaseRecord;
    }

    /**
     * Linear scan that returns the first entry whose product id matches, or null when none does or
     * when the list or an entry's id is null and the scan throws.
     */
    public static ProductInfo findProductById(String id, ObjectList<ProductInfo> itemList) {
        try {
            for (int i = 0; i < itemList.size(); i++) {
                if (itemList.get(i).productId.equals(id)) {
                    return itemList.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static boolean isBillingReady() {
        return billingReady;
    }

    /**
     * Writes to standard output with a fixed prefix, so every billing log line can be filtered by
     * it.
     */
    public static void logBilling(String log) {
        System.out.println("InAppBillingV5 :" + log);
    }

    /**
     * Any exception from ending the connection is swallowed.
     */
    public static void endBillingConnection() {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
            billingClient = null;
        } catch (Exception ignored) {

        }
    }



    public static ProductInfo[] queryInAppProducts(String[] productIds) {
        return queryProducts(productIds, BillingClient.ProductType.INAPP);
    }

    public static ProductInfo[] querySubscriptionProducts(String[] productIds) {
        return queryProducts(productIds, BillingClient.ProductType.SUBS);
    }

    /**
     * Blocks until the details query answers, then returns an array that is parallel to
     * productIds, not to the response.
     */
    public static ProductInfo[] queryProducts(String[] productIds, String productType) {
        final ObjectList<ProductInfo> productList = new ObjectList<>();
        // Starts true and is cleared by the listener on every response code, so the wait below
        // ends whether the query succeeds or fails.
        final boolean[] synchronizer = {true};
        // One product entry is added per requested id, all with the same product type.
        BillingParamsList<QueryProductDetailsParams.Product> productList2 = new BillingParamsList<QueryProductDetailsParams.Product>();
        for (int i = 0; i < productIds.length; i++) {
            QueryProductDetailsParams.Product pr1 = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("" + productIds[i])
                    .setProductType(productType)
                    .build();
            productList2.add(pr1);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList2)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // Only a zero response code, the OK code, fills the list; any other code leaves it
                // empty, so every slot of the result becomes null.
                if (billingResult.getResponseCode() == 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // The product id doubles as the lookup key for an owned purchase, so owned
                        // items come back with their purchase record attached.
                        ProductInfo temp = buildProductInfo(list.get(i).getProductId(), list.get(i), productType);
                        productList.add(temp);
                    }
                    synchronizer[0] = false;
                } else {
                    synchronizer[0] = false;
                }
            }
        });

        // Polls every 32 ms; there is no timeout, so a query that never answers blocks the caller.
        while (synchronizer[0]) {
            Utility2.sleepMillis(32);
        }

        // Places results by request order: for ids ["a", "b"] with only "b" returned, the array is
        // [null, info for b].
        ProductInfo[] productInfo = new ProductInfo[productIds.length];

        for (int i = 0; i < productIds.length; i++) {
            productInfo[i] = findProductById(productIds[i], productList);
        }

        return productInfo;
    }


    /**
     * Restoring is the waiting form of queryPurchases, rebuilding the maps from what Play reports
     * as owned.
     */
    public static void restorePurchases() {
        queryPurchases(true);
    }


    /**
     * Sends two asynchronous queries, one for in-app products and one for subscriptions, and files
     * each purchased item into the owned or unverified map after verifying and acknowledging it
     * when needed.
     */
    public static void queryPurchases(boolean shouldWait) {
        // The flag is only raised when the caller asked to wait, and only the in-app callback
        // clears it.
        boolean[] synchronizer = {false};
        synchronizer[0] = shouldWait;
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (Utility2.isMainThread()) {
                    logBilling("Is on Main Thread...");
                }
                // A non-OK code or an empty list leaves the maps untouched but still clears the
                // wait flag below.
                if (billingResult.getResponseCode() == 0 && list.size() > 0) {
                    logBilling("Billing Has Purchases = " + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        PurchaseRecord purchaseRecord;
                        ProductInfo productInfo = null;
                        // Runs a blocking product-details query from inside this callback, once
                        // for each purchase in the list.
                        ProductInfo[] productList = InAppBillingManager.queryInAppProducts(new String[]{purchase.getProducts().get(0)});
                        // Only purchased items are filed; pending items are logged and left out of
                        // both maps.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { //Add to Global Dict
                            purchaseRecord = buildPurchaseRecord(purchase, BillingClient.ProductType.INAPP);
                            // The details are used only if the lookup found the same product id as
                            // the purchase.
                            if (productList.length > 0 && productList[0] != null && productList[0].productId.equals(purchase.getProducts().get(0))) {
                                productInfo = productList[0];
                            }
                            if (productInfo != null) {
                                purchaseRecord.setLocalizedInfo(productInfo.name, productInfo.description);
                            }
                            // An unacknowledged purchase must pass both server verification and
                            // acknowledgement before it counts as owned.
                            if (!purchase.isAcknowledged()) { //if not ack then check for verification
                                logBilling("purchase is not verified :" + purchase);
                                // The verifier runs first; a false result sends the record to the
                                // unverified map without any acknowledgement attempt.
                                boolean verifierResponse = PurchaseStore.verifyPurchase(purchaseRecord, purchaseRecord.itemType, false).valid;
                                if (verifierResponse) {
                                    logBilling("purchase is verified And Ready to be fulfilled:" + purchase);
                                    // Both acknowledgement and found product details are needed to
                                    // report the purchase as finished; if either is missing, the
                                    // record goes to the unverified map and the loop moves on
                                    // without adding it to the owned map.
                                    if (verifyPurchase(purchaseRecord, purchase, false) && productInfo != null) {
                                        productInfo.purchases = purchaseRecord;
                                        PurchaseStore.trackPurchaseFinished(productInfo);
                                    } else {
                                        logBilling("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                        addToUnverifiedDict(purchaseRecord);
                                        continue;
                                    }
                                } else {
                                    logBilling("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                    addToUnverifiedDict(purchaseRecord);
                                    continue;
                                }
                            } else {
                                logBilling("purchase is acknowledged :" + purchase.getProducts().get(0));
                            }
                            logBilling("<<GlobalPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                            // Reached for already acknowledged purchases and for ones just
                            // verified and finished; addToGlobalDict still skips ids whose
                            // consumption is in flight.
                            addToGlobalDict(purchaseRecord.productId, purchaseRecord);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            logBilling("Purchase is Pending :" + purchase);
                        }
                    }
                }
                // Cleared whatever the response was, so a waiting caller is released even on
                // error.
                synchronizer[0] = false;
            }
        });

        // The subscription query reuses the variable but has its own listener, which does not
        // touch the wait flag.
        queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (Utility2.isMainThread())
                    logBilling("Subs Response on Main thread....");
                if (billingResult.getResponseCode() == 0 && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        PurchaseRecord purchaseRecord;
                        boolean verifierResponse;
                        // Subscriptions follow the same filing rules as in-app items, except that
                        // product details are fetched after acknowledgement rather than before.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { //Add to Global Dict

                            purchaseRecord = buildPurchaseRecord(purchase, BillingClient.ProductType.SUBS);
                            if (!purchase.isAcknowledged()) {
                                logBilling("purchase is not acknowledged :" + purchase);
                                // A failed server check sends the record straight to the
                                // unverified map, with no acknowledgement attempt.
                                verifierResponse = PurchaseStore.verifyPurchase(purchaseRecord, purchaseRecord.itemType, false).valid;
                                if (verifierResponse) {
                                    logBilling("purchase is verified :" + purchase);
                                    // Acknowledgement runs before the details query, so a purchase
                                    // can be acknowledged and still land in the unverified map
                                    // when no matching details come back.
                                    boolean verifyResponse = verifyPurchase(purchaseRecord, purchase, false);
                                    ProductInfo[] queriedProductList = InAppBillingManager.querySubscriptionProducts(new String[]{purchase.getProducts().get(0)});
                                    // Requires acknowledgement success and details whose product
                                    // id matches the purchase before reporting the subscription as
                                    // finished.
                                    if (verifyResponse && queriedProductList.length > 0 && queriedProductList[0] != null && queriedProductList[0].productId.equals(purchase.getProducts().get(0))) {
                                        ProductInfo queriedProduct = queriedProductList[0];
                                        queriedProduct.purchases = purchaseRecord;
                                        PurchaseStore.trackPurchaseFinished(queriedProduct);
                                    } else {
                                        logBilling("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                        addToUnverifiedDict(purchaseRecord);
                                        continue;
                                    }
                                } else {
                                    logBilling("<<UnverifiedPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                                    addToUnverifiedDict(purchaseRecord);
                                    continue;
                                }
                            } else {
                                logBilling("purchase is acknowledged :" + purchase);
                            }
                            logBilling("<<GlobalPurchaseDict>> Adding to dict query : " + purchase.getProducts().get(0));
                            // Acknowledged and newly finished subscriptions share the owned map
                            // with in-app items, keyed by product id.
                            addToGlobalDict(purchaseRecord.productId, purchaseRecord);
                        }
                    }
                }
            }
        });
        // When the caller asked to wait and the in-app callback has not yet cleared the flag, this
        // sleeps a single 32 ms interval before returning.
        if (synchronizer[0]) {
            Utility2.sleepMillis(32);
        }
    }

    /**
     * Returns right after sending both queries; the maps fill in later as the callbacks run.
     */
    public static void queryPurchasesWithoutWait() {
        queryPurchases(false);
    }

    public static IapManager.PurchaseCallback getPurchaseListener() {
        return purchaseListener;
    }

    /**
     * Marks the product as consumed locally before the consume call is sent. With useCache false,
     * a product already marked as consumed is skipped; useCache true sends the consume call again.
     */
    public static void consumePurchase(Purchase purchase, boolean useCache) {
        final String productId = purchase.getProducts().get(0);
        if (consumedPurchaseDict.containsKey(productId) && !useCache) {
            logBilling("Purchase is Already Consumed: " + productId);
            return;
        }
        logBilling("<<GlobalPurchaseDict>> Removing from Dict: " + productId);
        // Recording the purchase first means a purchase query that answers while the consume is in
        // flight cannot put the item back into the owned map.
        consumedPurchaseDict.put(productId, purchase);
        // The owned entry is removed whether or not the consume later succeeds; only the log line
        // differs when nothing was there.
        PurchaseRecord purchaseRecord = globalPurchaseDict.remove(productId);
        if (purchaseRecord != null) {
            logBilling("Removed Complete...." + productId);
        } else {
            logBilling("Removed Failed...." + productId);
        }

        ConsumeParams consumeParams= ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Only an OK consume response clears the in-flight entry, so after a failed consume the
        // product stays marked and a later call with useCache false does nothing.
        ConsumeResponseListener listener=new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                logBilling("Purchase Consume Response : "+billingResult.getResponseCode()+"-"+billingResult.getDebugMessage()+"- ID :"+productId+" Token : "+purchaseToken);
                if (billingResult.getResponseCode() == 0) {
                    InAppBillingManager.getConsumedPurchaseDict().remove(productId);
                }
            }
        };
        logBilling("Purchase Consume Ack Status : " + purchase.isAcknowledged());
        // Returns at once; the consume result is seen only through the listener above.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Skips products present in consumedPurchaseDict, so an item being consumed is not reported as
     * owned again; an existing entry for the same id is replaced.
     */
    public static void addToGlobalDict(String productId, PurchaseRecord purchaseRecord) {
        try {
            if (!consumedPurchaseDict.containsKey(productId)) {
                globalPurchaseDict.put(productId, purchaseRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A later record for the same product id replaces the earlier one.
     */
    public static void addToUnverifiedDict(PurchaseRecord purchaseRecord) {
        try {
            unverifiedPurchaseDict.put(purchaseRecord.productId, purchaseRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges a purchased, unacknowledged purchase and blocks for up to 60 s on the answer.
     * It returns true when the acknowledgement came back OK or was not needed, and removes the
     * product from the unverified map in that case.
     */
    public static boolean verifyAndAcknowledgePurchase(String productId, Purchase purchase, boolean isRealTimePurchase) {
        // Starts true, so paths that send no acknowledgement keep a true result.
        final boolean[] successFullyAcknowledged = {true};
        final boolean[] purchaseAcknowledgeFlowReceived = {false};
        // Stays "timeout" unless the listener records "code-message"; that string is what the
        // failure analytics event reports.
        final String[] verificationResp = {"timeout"};
        DialogCallback loaderDialog = null;
        try {
            // Only live purchases show a blocking "Verifying Purchase..." dialog; a failure to
            // create it is ignored and the acknowledgement goes ahead.
            if (isRealTimePurchase) {
                try {
                    loaderDialog = new SynchronousAlertDialog();
                    loaderDialog.setMessage("Verifying Purchase...");
                    loaderDialog.setVisible(true);
                } catch (Exception ignored) {

                }
                logBilling("Purchase is a real time purchase");

            } else {
                logBilling("Purchase is a not a real time purchase");
            }

            // Sets the outcome before marking the flow as received, so the wait loop below sees
            // the final result once it stops.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    verificationResp[0] = billingResult.getResponseCode() + "-" + billingResult.getDebugMessage();
                    logBilling("purchase ack response :" + verificationResp[0]);
                    // only an OK response counts as a successful acknowledgement
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        successFullyAcknowledged[0] = true;
                    } else {
                        successFullyAcknowledged[0] = false;
                    }
                    purchaseAcknowledgeFlowReceived[0] = true;
                    logBilling("purchase ack on response " + purchase.isAcknowledged());
                }
            };
            logBilling("PURCHASE STATE: " + purchase.getPurchaseState());
            // Only purchases in the PURCHASED state can be acknowledged; others, such as pending
            // ones, skip acknowledgement.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                logBilling("PURCHASE STATE IS PURCHASED: " + purchase.getPurchaseState());


                // An acknowledgement request is sent only when Play reports the purchase as not
                // yet acknowledged.
                if (!purchase.isAcknowledged()) {
                    logBilling("purchase is not ack " + purchase);
                    AcknowledgePurchaseParams ackPurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(ackPurchaseParams, acknowledgePurchaseResponseListener);
                } else {
                    // An already acknowledged purchase counts as success without a network call.
                    successFullyAcknowledged[0] = true;
                    purchaseAcknowledgeFlowReceived[0] = true;
                }
            }
            else{
                // Non-purchased states mark the flow as done with the result left at its initial
                // true value.
                logBilling("purchase is Already ack " + purchase);
                purchaseAcknowledgeFlowReceived[0]=true;
            }
            // Counts elapsed time in 50 ms steps, so the loop sleeps at most 1200 times, 60000 ms
            // in total.
            int timeOut=0;
            while (!purchaseAcknowledgeFlowReceived[0] && timeOut<60000) {
                timeOut+=50;
                Utility2.sleepMillis(50);
            }
            // A listener that has not answered within 60 s counts as a failed acknowledgement.
            if (!purchaseAcknowledgeFlowReceived[0]) {
                successFullyAcknowledged[0] = false;
            }
            // The loader is closed only after the wait, so it stays on screen for the whole
            // acknowledgement.
            if (loaderDialog != null) {
                loaderDialog.setVisible(false);
                loaderDialog.dismiss();
            }
            try {
                // On success the product no longer needs a retry, so its unverified entry is
                // dropped.
                if (successFullyAcknowledged[0]) {
                    unverifiedPurchaseDict.remove(productId);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // A failed or timed-out acknowledgement is reported with the product id, order id,
            // network state and the recorded response string.
            if (!successFullyAcknowledged[0]) {
                KeyValueMap params = new KeyValueMap();
                params.put("productId", productId);
                params.put("productTransactionId", purchase.getOrderId());
                params.put("isInternetConnected", Utility2.isNetworkConnected());
                params.put("acknowledgementResponse", verificationResp[0]);
                Analytics.logEvent("ri_iap_acknowledge_failed", params, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return successFullyAcknowledged[0];
    }


    /**
     * Runs one purchase end to end on the calling thread: checks that no purchase is running,
     * fetches product details, launches the Play purchase screen on the main thread, waits for
     * PurchaseFlowListener's callback, then maps the response code to a dialog, map updates and
     * tracking. Returns the response, null after a cancel, or the failPurchase response.
     */
    public static PurchaseResponse purchaseProduct(String productId, String productType, boolean isPurchaseOfferUpdated) {

        try {
            // The start is tracked before the busy check, so a rejected attempt shows up as
            // started and then cancelled.
            PurchaseStore.trackPurchaseStarted(productId);
            // Turns away a new purchase while either the flow listener or this method reports one
            // running; the "Please Wait" dialog appears only when isPurchaseOfferUpdated is true.
            if (purchaseFlow.isPurchaseFlowRunning() || purchaseInProgress) {
                if (isPurchaseOfferUpdated) {
                    IapManager.showDialog(100010, "Please Wait", "Purchase already in progress", new String[]{"OK"}, null);
                }
                PurchaseStore.trackPurchaseCancelled(productId);
                return new PurchaseResponse(null, 105, null);
            }
            // From here on each return path clears this flag again.
            purchaseInProgress = true;
            // One-element arrays let the anonymous listeners write results that this thread polls.
            boolean[] hasResponded = {false};
            ProductDetails[] productDetails = {null};
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build();

            BillingParamsList<QueryProductDetailsParams.Product> product2 = new BillingParamsList<QueryProductDetailsParams.Product>();
            product2.addParam(product);
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(product2).build();

            // Any response, including an error with an empty list, releases the wait; only a
            // non-empty list supplies details.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (list.size() > 0) {
                        productDetails[0] = list.get(0);
                    }
                    hasResponded[0] = true;
                }
            });

            // Polls every 32 ms with no timeout until the details query answers.
            while (!hasResponded[0]) {
                Utility2.sleepMillis(32);
            }

            BillingFlowParams.ProductDetailsParams productDetailsParams = null;
            // Missing details, from an error or an unknown id, end in the connection-failure
            // dialog and response.
            if (productDetails[0] == null) {
                purchaseInProgress = false;
                return failPurchase(productId);
            }
            try {
                // Subscriptions need an offer token in the flow parameters; one-time products are
                // launched with the details alone.
                if (productType.equals(BillingClient.ProductType.SUBS)) {

                    // Always the first offer, so the subscription is bought at whatever base plan
                    // or offer Play lists first.
                    int offerPos = 0;
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails[0].getSubscriptionOfferDetails();
                    ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.size() > 0 ? subscriptionOfferDetailsList.get(offerPos) : null;
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails[0])
                            .setOfferToken(offerDetails.getOfferToken())
                            .build();
                } else {
                    productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails[0])
                            .build();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (productDetails[0] == null) {
                    purchaseInProgress = false;
                    return failPurchase(productId);
                }
            }

            // The flow launches a single product per purchase.
            final BillingParamsList<BillingFlowParams.ProductDetailsParams> billingParamsList = new BillingParamsList<BillingFlowParams.ProductDetailsParams>();
            billingParamsList.addParam(productDetailsParams);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(billingParamsList)
                    .build();

            logBilling("Waiting for Purchase Flow Response...");
            PurchaseResponse[] purchaseResponses = new PurchaseResponse[1];
            purchaseResponses[0] = null;
            boolean[] allClear = new boolean[1];
            allClear[0] = false;
            // The callback must be registered before the flow is launched so that the listener
            // knows which product id and type the result belongs to.
            purchaseFlow.setResponseCallback(new PurchaseResponseCallback() {
                @Override
                public void onResponse(PurchaseResponse purchaseResponse) {
                    if (Utility2.isMainThread()) {
                        logBilling("is on main thread...");
                    }
                    logBilling("Purchase flow response received...");
                    purchaseResponses[0] = purchaseResponse;
                    allClear[0] = true;
                }
            }, productId, productType);


            // The purchase screen is launched on the main thread with the game activity while this
            // thread keeps polling for the result.
            Utility2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BillingResult billingResult = getBillingClient().launchBillingFlow((Activity) GameContext.activity, billingFlowParams);
                    logBilling("Billing Result " + billingResult.getResponseCode());
                }
            });
            // Polls until the flow listener delivers a response; there is no timeout, so the
            // caller stays blocked until Play reports back.
            while (!allClear[0]) {
                Utility2.sleepMillis(32);
            }
            logBilling("Response Code is..." + purchaseResponses[0].responseCode);
            // Code 106 is checked before any purchase, so a 106 response always shows the pending
            // dialog and is returned as 105 with 106 as the secondary code.
            if (purchaseResponses[0].responseCode == 106) {
            	purchaseResponses[0].responseCode = 105;
                purchaseResponses[0].secondaryResponseCode = 106;
                IapManager.showDialog(100010, "Pending", "Purchase Pending, it will be completed in few minutes..", new String[]{"OK"}, null);
            } else if (purchaseResponses[0].responseCode == 103) {
                // For code 103 the owned map decides: a known purchase is attached to the response
                // and reported finished with fresh product info.
                purchaseResponses[0].purchase = globalPurchaseDict.get(productId);
                if (purchaseResponses[0].purchase != null) {
                    IapManager.showDialog(100010, "Already Owned", "You Already Own this item", new String[]{"OK"}, null);
                    ProductInfo productInfo = buildProductInfo(productDetails[0].getProductId(), productDetails[0], productType);
                    PurchaseStore.trackPurchaseFinished(productInfo);
                } else {
                    // When the owned map has no entry, the owned list is refreshed in the
                    // background, and the dialog depends on the secondary code, with "Already
                    // Owned" only when it is 103.
                    queryPurchasesWithoutWait();
                    if (purchaseResponses[0].secondaryResponseCode == 103) {
                        IapManager.showDialog(100010, "Already Owned", "You Already Own this item", new String[]{"OK"}, null);
                    } else {
                        IapManager.showDialog(100010, "Pending", "Purchase Pending, try again in few mins..", new String[]{"OK"}, null);
                    }
                    // Either dialog path then returns 105 with secondary 106, the same shape as a
                    // pending purchase.
                    purchaseResponses[0].responseCode = 105;
                    purchaseResponses[0].secondaryResponseCode = 106;
                }

            } else if (purchaseResponses[0].purchase != null) {
                // Code 101 shows the success message; any other code that arrives with a purchase
                // shows the already-purchased message.
                if (purchaseResponses[0].responseCode == 101) {
                    IapManager.showDialog(100010, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null);
                } else {
                    IapManager.showDialog(100010, "Success", "You have already purchased this item", new String[]{"Ok"}, null);
                }

                // The purchase is stored as owned unless its consumption is in flight.
                addToGlobalDict(productId, purchaseResponses[0].purchase);
                logBilling("<<GlobalPurchaseDict>> Adding to Dict flow: " + productId);
                ProductInfo productInfo = buildProductInfo(productDetails[0].getProductId(), productDetails[0], productType);

                if (productInfo != null) {
                    // A purchase already found in the owned map by buildProductInfo is kept;
                    // otherwise the flow's purchase is attached before tracking.
                    if (productInfo.purchases == null) {
                        productInfo.purchases = purchaseResponses[0].purchase;
                    }
                    PurchaseStore.trackPurchaseFinished(productInfo);
                }
            } else if (purchaseResponses[0].responseCode == 105) {
                // A 105 response that carries a server verification response gets the
                // verification-problem dialog; one without it gets the generic failure dialog.
                if (purchaseResponses[0].serverVerificationResponse != null) {
                    IapManager.showDialog(100010, "Failed", "There is an issue while verifying the purchase, please connect to the internet to complete the purchase and get your rewards", new String[]{"OK"}, null);
                } else {
                    IapManager.showDialog(100010, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"OK"}, null);
                }

            } else if (purchaseResponses[0].responseCode == 102) {
                // Cancellation cleans up and returns null itself, so it never reaches the shared
                // cleanup below.
                PurchaseStore.trackPurchaseCancelled(productId);
                purchaseFlow.endPurchaseFlow();
                purchaseInProgress = false;
                IapManager.showDialog(100010, "Cancelled", "Purchase Cancelled, if this is an error, please contact us at support@studio.example", new String[]{"OK"}, null);
                return null;
            }
            // Every other handled code, and any code not matched above, ends the flow, clears the
            // busy flag and returns the response as is.
            purchaseFlow.endPurchaseFlow();
            purchaseInProgress = false;
            return purchaseResponses[0];
        } catch (Exception ex) {
            // Any exception during the flow ends the purchase flow before the failure dialog.
            purchaseFlow.endPurchaseFlow();
            ex.printStackTrace();
        }
        // Clears the busy flag before failPurchase, which shows the failure dialog, tracks a
        // cancellation and returns code 105 with no purchase.
        purchaseInProgress = false;
        return failPurchase(productId);
    }

}
