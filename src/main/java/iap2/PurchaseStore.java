/*
 * Keeps a shared, persisted map of purchases whose server validation could not finish, posts
 * purchase data to a validation endpoint, and logs purchase analytics events. initialize must run
 * first: it creates the map, refills it from preferences and starts a background thread that
 * resends each saved request body. verifyPurchase posts a live purchase. When no reply comes back
 * it saves the request tail under productId@token through addUnverified, and it removes that key
 * on a valid reply. Every add or remove rewrites the whole map's string form to preferences, and
 * parseUnverifiedPurchases reads that form back.
 */
package iap2;

import app.dialog.DialogCallback;
import app.dialog.DialogManager;
import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;
import app.common.ObjectList;
import app.common.KeyValueMap;
import app.analytics2.Analytics;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.ui.dialogbox.implementations.SynchronousAlertDialog;

import org.json.JSONObject;

/**
 * Contains methods to save, load and verify purchases
 */

public abstract class PurchaseStore {

    /**
     * Maps productId@purchaseToken keys to the query-string tail sent to the server. It is shared
     * by caller threads and verifyThread, and stays null until initialize runs.
     */
    public static KeyValueMap unverifiedPurchases;
    public static String validationUrl = "https://validator.example/iap/validate_iap/validate.php";

    /**
     * When true, every add or remove logs the map's full contents.
     */
    public static boolean debugLogging;
    public static KeyValueMap getUnverifiedPurchases(){
        return unverifiedPurchases;
    }

    /**
     * Holds the latest re-verification thread so that the next start can interrupt it.
     */
    public static Thread verifyThread;

    public static void log(String text){
        logIapMessage(text);
    }


    /**
     * Persists at once, so a purchase that failed validation survives a restart. The map's
     * toString form is what parseUnverifiedPurchases expects.
     */
    public static void addUnverified(String key, String data){
        unverifiedPurchases.put(key,data);
        PrefsStore.putString("unverifiedPurchases",unverifiedPurchases.toString());
        if(debugLogging){
            logIapMessage("UnverifiedPurchases: "+unverifiedPurchases.toString());
        }
    }

    public static void logIapMessage(String logData){
        Logger.log("IapUtil >> "+logData);
    }


    public static void trackPurchaseCancelled(String productId){
        KeyValueMap eventParams = new KeyValueMap();
        eventParams = new KeyValueMap();
        eventParams.put("productID", productId);
        eventParams.put("isInternetConnected", Utility2.isNetworkConnected());
        Analytics.logEvent("ri_iap_purchaseCancelled", eventParams, false);
    }


    public static void trackPurchaseStarted(String countryProductId){
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("productID", countryProductId);

        Analytics.logEvent("ri_iap_purchase", eventParams, false);
    }

    // maps a billing response code to the IAP error code
    public static int toIapErrorCode(int billingResponseCode) {
        // Billing codes 0, 1, 7 and 8 map in order to 101–104. Any other code, for example 3,
        // falls to 105.
        switch (billingResponseCode) {
            case 0: {
                return 101;
            }
            case 1: {
                return 102;
            }
            case 7: {
                return 103;
            }
            case 8: {
                return 104;
            }
            default: {
                return 105;
            }
        }
    }

    public static String buildPurchaseKey(PurchaseRecord purchaseRecord, Purchase rawPurchase){
        // The key joins product id and token with '@', e.g. "gems@tok1".
        return purchaseRecord.productId+"@"+rawPurchase.getPurchaseToken();
    }

    public static void parseUnverifiedPurchases(String unverifiedPurchases_str){
        try {
            // Expects a form like {k1=v1, k2=v2}: braces and all spaces are stripped, entries are
            // split on commas, and each entry is cut at its first '='. The value therefore keeps
            // the later '=' signs of the query string, e.g. "{a@t=&app_id=x}" gives key "a@t" and
            // value "&app_id=x".
            String pm = unverifiedPurchases_str.replace("{", "").replace("}", "").replace(" ", "");
            String[] params = pm.split(",");

            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                int indexOfEq = param.indexOf("=");
                String prName = param.substring(0, indexOfEq);
                String prData = param.substring(indexOfEq + 1);
                unverifiedPurchases.put(prName, prData);
            }
        }catch (Exception e){
            // An empty stored string splits into one entry with no '=', so substring(0, -1)
            // throws. That case is logged as nothing saved instead of printing a trace.
            if(unverifiedPurchases_str.length()==0){
                Logger.log("no unverified purchases");

            }else {
                e.printStackTrace();
            }
        }
    }

    public static void initialize(){
        // A fresh map on each call, so entries come back only from preferences.
        unverifiedPurchases = new KeyValueMap();
        String unverifiedPurchases_str = PrefsStore.getString("unverifiedPurchases","");
        parseUnverifiedPurchases(unverifiedPurchases_str);
        // Starts after parsing so the thread sees the restored entries.
        startVerifyingSaved();
    }

    static public boolean isPurchasedState(PurchaseRecord purchaseRecord){
        if(purchaseRecord!=null) {
            // A null record, or any state other than PURCHASED such as pending, returns false.
            if(((Purchase)purchaseRecord.rawPurchase).getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                return true;
            }
        }
        return false;
    }

    public static void trackPurchaseFinished(ProductInfo product) {
        // The price stays 0 when parsing fails, so the events still fire.
        double priceDouble = 0;
        try {
            priceDouble = Utility2.parsePrice(product.price);
        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyValueMap analyticsParams = new KeyValueMap();
        analyticsParams.put("productName", product.name);
        analyticsParams.put("productId",product.productId);
        analyticsParams.put("productPrice",priceDouble);

        // The event gets a placeholder when orderId is null, while logPurchase still receives the
        // raw value.
        if(product.purchases.orderId!=null){
            analyticsParams.put("productTransactionId", product.purchases.orderId);
        }else{
            analyticsParams.put("productTransactionId", "null_or_promo_code");
        }

        analyticsParams.put("currencyCode",product.currencyCode);
        analyticsParams.put("countryCode",GameContext.country);

        Analytics.logEvent("ri_iap_purchase_finished", analyticsParams,false);

        // Only the "inapp" item type logs this second event.
        if(product.itemType.equals("inapp")) {
            Analytics.logEvent("ri_iap_only_finished", analyticsParams, false);
        }
        KeyValueMap extraParams = new KeyValueMap();
        extraParams.put("currencyCode",product.currencyCode);

        Analytics.logPurchase(product.name, product.productId, 1, priceDouble,product.currencyCode, product.purchases.orderId, extraParams);
    }


    public static void removeUnverified(String verifyKey){
        unverifiedPurchases.remove(verifyKey);
        // Rewrites preferences even when the key was absent.
        PrefsStore.putString("unverifiedPurchases",unverifiedPurchases.toString());
        if(debugLogging){
            logIapMessage("UnverifiedPurchases: "+unverifiedPurchases.toString());
        }
    }

    /**
     * The flag is false for no internet and invalid replies, and true for valid, server-failed and
     * exception results. A null str_type throws before any dialog or network work.
     */
    public static VerificationResponse verifyPurchase(PurchaseRecord purchaseRecord,String str_type, boolean silentMode) {
        if(str_type == null){
            throw new IllegalArgumentException("Item Type cannot be null..");
        }

        Purchase purchase = (Purchase) purchaseRecord.rawPurchase;

        // The wait dialog is shown only in silentMode, but every path that reaches the server
        // hides and dismisses it.
        DialogCallback noInternetDialog = new SynchronousAlertDialog();
        if (silentMode) {
            noInternetDialog.setMessage("Please wait...");
            noInternetDialog.setVisible(true);
        }

        if (!Utility2.isNetworkConnected()) {
            if (silentMode) {
                // Nothing is saved to the unverified map on this path, so the background thread
                // never retries it.
                DialogManager.showAndroidDialog(-1, "Error", "Purchase failed to complete, Please connect to the internet and restart your game to claim your rewards", new String[]{"OK"}, null);
                noInternetDialog.setVisible(false);
                noInternetDialog.dismiss();
            }
            return new VerificationResponse(VerificationResponse.STATUS_NO_INTERNET, false);
        }

        logIapMessage("Utility.java >>> Verifying purchase");
        String payload = purchase.getDeveloperPayload();

        // fall back to the device id when the purchase carries no developer payload
        if (payload == null || payload.equals("")) {
            payload = Utility2.getDeviceUid();
        }

        // Only urlb is saved for retry. Tracking params are rebuilt fresh in verifySavedPurchase.
        String urla = Utility2.encodeParams(Utility2.buildTrackingParams(true));

        // Only the purchase's first product id is sent.
        String urlb = "&app_id=" + purchase.getPackageName()
                + "&product_id=" + purchase.getProducts().get(0)
                + "&purchase_id=" + purchase.getPurchaseToken()
                + "&developer_payload=" + payload
                + "&item_type=" + str_type
                + "&appVersionIap=" + Utility2.getVersionCode();

        String result = Utility2.postToServer(validationUrl, urla+urlb, "POST");
        System.out.println("InAppBillingV5 : Validate Response Realtime: " + result);
        noInternetDialog.setVisible(false);
        noInternetDialog.dismiss();

        try {
            if (result == null) {
                // A null reply means the server gave no answer, so the tail is saved under
                // productId@token for startVerifyingSaved to resend.
                addUnverified(buildPurchaseKey(purchaseRecord,purchase), urlb);
                return new VerificationResponse(VerificationResponse.STATUS_SERVER_FAILED, true);
            }

            JSONObject json = new JSONObject(result);
            // Compared as the string "1": a JSON number 1 is an Integer and does not match, so it
            // ends as invalid. A missing key throws and gives STATUS_EXCEPTION.
            if (json.get("is_valid_purchase").equals("1")) {

                //Parse isTest purchase
                try{
                    if(json.has("is_test_purchase")){
                        // A failure here is swallowed so that the purchase still counts as valid.
                        purchaseRecord.testPurchase = json.getBoolean("is_test_purchase");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                logIapMessage("Verifying purchase successful");
                // Clears any entry saved by an earlier failed attempt with the same key.
                removeUnverified(buildPurchaseKey(purchaseRecord,purchase));
                return new VerificationResponse(VerificationResponse.STATUS_VALID, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new VerificationResponse(VerificationResponse.STATUS_EXCEPTION, true);
        }

        logIapMessage("Verifying purchase failed");
        return new VerificationResponse(VerificationResponse.STATUS_INVALID, false);
    }

    /**
     * Returns true only when is_valid_purchase is the string "1". A null reply, a parse error, a
     * missing key or any other value returns false and leaves the entry saved.
     */
    public static boolean verifySavedPurchase(String urlb) {
        logIapMessage("Utility.java >>> Verifying saved Unverified purchase");
        String urla = Utility2.encodeParams(Utility2.buildTrackingParams(true));

        String result = Utility2.postToServer(validationUrl, urla + urlb, "POST");
        System.out.println("InAppBillingV5 : Validate Response: " + result);
        if(result == null){
            return false;
        }


        try {

            JSONObject json = new JSONObject(result);
            if (json.get("is_valid_purchase").equals("1")) {

                try{
                    json.has("is_test_purchase");
                }catch (Exception e){
                    e.printStackTrace();
                }

                logIapMessage("Verifying purchase successful");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        logIapMessage("Verifying purchase failed");
        return false;
    }


    public static void startVerifyingSaved(){
        try {
            // interrupt only sets the old thread's flag, and run never checks it.
            if(verifyThread!=null && verifyThread.isAlive()){
                verifyThread.interrupt();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        verifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without network the thread ends at once, and entries wait for the next start.
                if (Utility2.isNetworkConnected()) {
                    ObjectList verifiedList = new ObjectList();
                    // Keys are copied to an array and successes are removed only after the loop,
                    // so the map is not changed while it is being walked.
                    Object[] keyArray = getUnverifiedPurchases().keys();
                    for (int i = 0; i < keyArray.length; i++) {
                        String name = (String) keyArray[i];
                        String data = (String) getUnverifiedPurchases().get(name);
                        // Requests are sent one after another on this thread, each blocking until
                        // its reply.
                        boolean verified = verifySavedPurchase(data);
                        if (verified) {
                            log("Utility.java >>> Verifying success for " + name);
                            verifiedList.add(name);
                        }
                    }

                    for (int i = 0; i < verifiedList.size(); i++) {
                        removeUnverified((String) verifiedList.get(i));
                    }
                }
            }
        });
        verifyThread.start();
    }
}
