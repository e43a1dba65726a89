/*
 * Wraps the billing layer for the game. initialize registers a lifecycle listener and, on one
 * background thread, starts the billing client, loads the purchase store and restores purchases.
 * Purchase calls save a pending record under a "pending_" preference key before buying, and clear
 * it only when the response shows the flow finished. restorePendingPurchases can then hand
 * unfinished purchases to the PurchaseCallback set through setPendingListener. Most calls block on
 * waitForBillingReady, holding their calling thread until the client reports ready.
 */
package iap2;

import listeners.AdListener;
import app.common.KeyValueMap;
import app.dialog.DialogManager;
import app.dialog.DialogResultListener;
import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;
import billing.InAppBillingManager;
import billing.PurchaseResponse;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point and pending purchase handling
 */

public class IapManager implements AdListener{
    public static boolean initialized;
    public static boolean showMultiSubWarning;
    /**
     * Single-thread executor that runs the init sequence; it is replaced on each initialize call.
     */
    public static ExecutorService executor;

    public static void initialize(){
        log("init");
        // A repeat call cancels the previous init thread before starting a new one, but the next
        // line still adds another listener instance on every call.
        if(executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        GameContext.listeners.add(new IapManager());
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The steps run in this order because the store loads and purchases are
                    // restored only after the billing client exists. Any exception marks the
                    // module failed and skips the remaining steps.
                    InitTracker.onModuleStart("InAppBilling");
                    InAppBillingManager.initBillingClient();

                    PurchaseStore.initialize();

                    InAppBillingManager.restorePurchases();

                    InitTracker.onModuleComplete("InAppBilling", InitTracker.status.success);
                } catch (Exception e) {
                    InitTracker.onModuleComplete("InAppBilling", InitTracker.status.failed);
                }
            }
        });
    }

    /**
     * A null response counts as complete. With a server verification result, only the no-internet
     * status counts as incomplete. Without one, only secondary code 106 does, so every other code,
     * failures included, counts as complete.
     */
    public static boolean isPurchaseComplete(PurchaseResponse purchaseResponse){
        if(purchaseResponse == null)
            return true;
        if(purchaseResponse.serverVerificationResponse != null){
            return !purchaseResponse.serverVerificationResponse.status.equals(VerificationResponse.STATUS_NO_INTERNET);
        }else {
            return purchaseResponse.secondaryResponseCode != 106;
        }
    }

    /**
     * Polls once a second with no timeout, blocking the calling thread until billing is ready. It
     * returns at once when billing is already ready.
     */
    public static void waitForBillingReady(){
        if(!InAppBillingManager.isBillingReady()){
            log("IAP not initialized, waiting...");
        }
        while (!InAppBillingManager.isBillingReady()){
            Utility2.sleepMillis(1000);
        }
    }

    public static PurchaseResponse purchaseSubscription(String productId, boolean isTest){
        // When billing is not ready, returns a response with code 105 instead of starting a
        // purchase.
        if(!InAppBillingManager.isBillingReady()){
            return(new PurchaseResponse(null, 105,null));
        }
        log("purchaseSubscription "+productId);
        waitForBillingReady();
        return InAppBillingManager.purchaseSubscription(productId,isTest);
    }

    public static void consumePurchase(PurchaseRecord purchase){
        log("consume "+purchase.productId);
        waitForBillingReady();
        // Casts rawPurchase to the billing library Purchase, so a record holding another raw type
        // throws ClassCastException here.
        InAppBillingManager.consumePurchase((Purchase) purchase.rawPurchase,false);
    }

    /**
     * Returns null rather than an empty array when the id array is empty or the query throws.
     * Errors, including a null id array, are logged and not rethrown.
     */
    public static ProductInfo[] queryProducts(String[] productId){
        log("getProductInfoById: called");

            ProductInfo[] iapProducts = null;
            waitForBillingReady();
            try {
                if (productId.length > 0) {
                    iapProducts = InAppBillingManager.queryInAppProducts(productId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Utility2.logThrowable("IAP->getProductInfoById", e);
            }

        if (iapProducts != null) {
            return iapProducts;
        }
        return null;
    }

    /**
     * Works like queryProducts but asks for subscription products and sends an empty id array to
     * the query instead of skipping it.
     */
    public static ProductInfo[] queryProductDetails(String[] productId){
        log("getProductInfoById: called");
        waitForBillingReady();
        ProductInfo[] iapProducts = null;
        try {
            iapProducts = InAppBillingManager.querySubscriptionProducts(productId);
        } catch (Throwable e) {
            e.printStackTrace();
            Utility2.logThrowable("IAP->getProductInfoById", e);
        }

        if (iapProducts!=null) {
            return iapProducts;
        }
        return null;
    }

    public static PurchaseResponse purchaseProduct(String productId, IapRequest purchaseRequest, boolean skipAlerts) {
        if(!InAppBillingManager.isBillingReady()){
            return(new PurchaseResponse(null, 105,null));
        }
        // Read before createPendingPurchase overwrites the stored entry, so it tells whether an
        // earlier attempt for this product was left unfinished.
        boolean wasPending = getPendingData(productId)!=null;
        createPendingPurchase(productId,purchaseRequest.persistent,purchaseRequest.extras);
        // A listener must be set through setPendingListener; when this throws, the pending entry
        // has already been saved.
        if(InAppBillingManager.getPurchaseListener()==null) {
            throw new NullPointerException("Pending Purchase Listener Cannot be null");
        }
        log("purchaseProduct "+productId);
        waitForBillingReady();
        PurchaseResponse response = InAppBillingManager.purchaseInAppProduct(productId, skipAlerts);
        // A finished response clears the entry only for a fresh attempt. If an older attempt was
        // pending, the entry is cleared only when the returned purchase is in purchased state.
        // Example: a retry whose purchase is not in purchased state keeps its entry for
        // restorePendingPurchases.
        if(isPurchaseComplete(response) && !wasPending){
            clearPending(productId);
        }else if(!(response == null) && PurchaseStore.isPurchasedState(response.purchase)){
            clearPending(productId);
        }

        return response;
    }
    /**
     * Same flow as purchaseProduct, but the pending entry carries no extras.
     */
    public static PurchaseResponse purchaseProductDirect(String productId,boolean persistent, boolean skipAlerts) {
        if(!InAppBillingManager.isBillingReady()){
            return(new PurchaseResponse(null, 105,null));
        }
        boolean wasPending = getPendingData(productId)!=null;
        createPendingPurchase(productId,persistent,null);
        if(InAppBillingManager.getPurchaseListener()==null) {
            throw new NullPointerException("Pending Purchase Listener Cannot be null");
        }
        log("purchaseProduct "+productId);
        waitForBillingReady();
        PurchaseResponse response = InAppBillingManager.purchaseInAppProduct(productId, skipAlerts);
        if(isPurchaseComplete(response) && !wasPending){
            clearPending(productId);
        }else if(!(response == null) && PurchaseStore.isPurchasedState(response.purchase)){
            clearPending(productId);
        }

        return response;
    }



    /**
     * When set, showDialog routes messages here instead of opening a native dialog.
     */
    public static IapMessageListener messageListener;
    public static void setMessageListener(IapMessageListener messageListener) {
        IapManager.messageListener = messageListener;
    }

    /**
     * With a message listener set, only the title and message are passed on. The icon, button
     * labels and result listener are ignored, so that result listener is not called.
     */
    public static void showDialog(int iconId, String title, String message, String[] buttonLabels, DialogResultListener listener){
        if(messageListener != null){
            messageListener.onMessage(title, message);
        }else {
            DialogManager.showAndroidDialog(iconId,title,message,buttonLabels,listener);
        }
    }

    public static interface PurchaseCallback {
        void onPendingPurchases(KeyValueMap purchases);
    }

    /**
     * The billing manager holds this callback. The purchase methods throw without it, and
     * restorePendingPurchases then skips delivery.
     */
    public static void setPendingListener(PurchaseCallback callback) {
        InAppBillingManager.setPurchaseListener(callback);
    }

    /**
     * Queues every product that has both a purchase in the global dictionary and a stored pending
     * entry, then delivers the queue to the pending callback.
     */
    public static void restorePendingPurchases(){
        try {
            if(!InAppBillingManager.isBillingReady()){
                return;
            }

            KeyValueMap acknowledgeQueue = new KeyValueMap();
            Object[] keyArray = InAppBillingManager.getGlobalPurchaseDict().keys();
            for (int i = 0; i <keyArray.length ; i++) {
                PurchaseRecord purchaseRecord = (PurchaseRecord) InAppBillingManager.getGlobalPurchaseDict().get((String) keyArray[i]);
                String productId = (String)keyArray[i];
                String pending = getPendingData(productId);
                if(pending!=null){
                    //We have pending purchase record for this
                    InAppBillingManager.logBilling("<<PendingPurchase>> has data for pending purchase "+pending);

                    IapRequest request = new IapRequest(purchaseRecord, pending);
                    // A product absent from the dynamic config is always queued. A configured
                    // product is queued only when it reports the purchase as not purchasable.
                    if(DynamicIAPConfigManager.productMap==null || DynamicIAPConfigManager.productMap.get(productId)==null){
                        acknowledgeQueue.put(productId, request);
                    }
                    else {
                        Object[] keyArraydyn = DynamicIAPConfigManager.productMap.keys();
                        for (int i1 = 0; i1 < keyArraydyn.length; i1++) {
                            if(keyArraydyn[i1].equals(productId)) {
                                if (!((DynamicIAPProduct) DynamicIAPConfigManager.productMap.get(keyArraydyn[i1])).isPurchasable(request.purchase)) {
                                    acknowledgeQueue.put(productId, request);
                                }
                            }
                        }
                    }
                }
            }

            // If the queue has entries but no listener is set, nothing is delivered and no new
            // purchase query runs.
            if(InAppBillingManager.getPurchaseListener()!=null &&acknowledgeQueue.size()>0){
                InAppBillingManager.getPurchaseListener().onPendingPurchases(acknowledgeQueue);
            }
            // Only an empty queue triggers a fresh purchase query.
            if(acknowledgeQueue.size()==0){
                InAppBillingManager.queryPurchasesWithoutWait();
            }

        }catch (Exception e){
            // Any failure, such as a dictionary value that is not a PurchaseRecord, is printed and
            // swallowed.
            e.printStackTrace();
        }

    }

    //REGION PENDING PURCHASE
    static final String PENDING_PURCHASE_PREFIX = "pending_";

    /**
     * Entries live in preferences under "pending_" plus the product id, with the
     * IapRequest.toString form productId|persistent|extras as the value. Returns null when no
     * entry is stored.
     */
    public static String getPendingData(String localProdID){
        return PrefsStore.getString(PENDING_PURCHASE_PREFIX+localProdID,null);
    }
    /**
     * Overwrites any entry already stored for the same product.
     */
    public static void savePendingPurchase(IapRequest request){
        PrefsStore.putString(PENDING_PURCHASE_PREFIX+request.productId,request.toString());
        InAppBillingManager.logBilling("<<PendingPurchase>> Adding to list "+request.productId);
    }
    public static void clearPending(String localProdId){
        removePendingData(localProdId);
    }
    public static void removePendingData(String localProdID){
        PrefsStore.remove(PENDING_PURCHASE_PREFIX +localProdID);
        InAppBillingManager.logBilling("<<PendingPurchase>> Removing From List "+localProdID);
    }
    /**
     * Builds the request and saves it at once, before any billing call is made.
     */
    public static IapRequest createPendingPurchase(String localProdId, boolean persistent, KeyValueMap extras){
        IapRequest pendingPurchase = new IapRequest(localProdId,persistent,extras);
        savePendingPurchase(pendingPurchase);
        return pendingPurchase;
    }

    private static void log(String logData){
        Logger.log("IAP >> "+logData);
    }

    /**
     * Among these lifecycle callbacks only onExit acts; the rest are empty.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onPause(Object args) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object args) {

    }

    @Override
    public void onActivityResult(int adType, int error, Object args) {

    }

    @Override
    public void onBackKey(Object args) {

    }

    @Override
    public void onFocusChanged(boolean isRewarded, String adNetworkName) {

    }

    @Override
    public void onExit(Object args){
        // Closes the billing client connection when the game exits.
        InAppBillingManager.endBillingConnection();
    }

}
