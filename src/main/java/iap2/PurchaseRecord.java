/*
 * Holds one purchase as reported by the billing library, keeping the raw Purchase for calls such
 * as consumption. Building a record can have side effects. For a non-subscription item in
 * purchased state, with the init config's disableAnalyticsReports flag on, it turns off ads for
 * the purchaser and logs an analytics event.
 */
package iap2;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.admanager.AdManager;
import app.common.KeyValueMap;
import app.analytics2.Analytics;
import app.config.AppInitConfig;

public class PurchaseRecord {
    public String orderId;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String payload;
    public String token;
    public String originalJson;
    public String signature, localizedName, localizedPrice;
    public String itemType;
    /**
     * The constructor always sets this to false.
     */
    public boolean testPurchase;
    /**
     * Kept as Object; IapManager.consumePurchase and the constructor check cast it to the billing
     * library's Purchase.
     */
    public Object rawPurchase;

    public PurchaseRecord(String orderId, String productId, long purchaseTime, int purchaseState, String payload, String purchaseToken, String originalData, Object rawPurchase, String itemType, String signature) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.payload = payload;
        this.token = purchaseToken;
        this.originalJson = originalData;
        this.rawPurchase = rawPurchase;
        this.itemType = itemType;
        this.signature = signature;
        testPurchase = false;

        // A null itemType, a raw object that is not a Purchase, or any other failure silently
        // skips the ad change and the event. The record is still built.
        try {
            if (itemType.equals("subs") == false && AppInitConfig.instance().disableAnalyticsReports) {
                if (((Purchase) rawPurchase).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AdManager.disableForPurchaser();
                    KeyValueMap eventParams = new KeyValueMap();
                    eventParams.put("orderId", orderId);
                    eventParams.put("productId", productId);
                    eventParams.put("purchaseTime", purchaseTime);
                    eventParams.put("token", purchaseToken);
                    Analytics.logEvent("interstitialAdsDisabledForPurchaser", eventParams, false);
                }
            }
        }catch (Exception e){}
    }

    /**
     * The title argument is stored as the localized name.
     */
    public void setLocalizedInfo(String originalTitle, String localizedPrice) {
        this.localizedName = originalTitle;
        this.localizedPrice = localizedPrice;
    }

    @Override
    public String toString() {
        return "IAPPurchase [orderId=" + orderId + ", productId=" + productId + ", time=" + purchaseTime
                + ", state=" + purchaseState + ", payload=" + payload + ", token=" + token + ", originalData=" + originalJson+",itemType="+itemType+"]";
    }


}
