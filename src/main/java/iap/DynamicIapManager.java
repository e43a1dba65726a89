/*
 * Links dynamic-config products to on-screen popups and to player rewards. As the config listener,
 * onProductAvailable wraps each product in an IapPopup or SubscriptionPopup, caches it in
 * productMap by packId and puts displayable ones in activeProducts. drawProducts syncs that list
 * with the current screen each frame and paints it, while handlePress and isPointInAnyProduct
 * route touches to it. grantPurchase gives skins, boosters, coins or ad removal, and
 * consumeProduct takes back grants flagged in PrefsStore as subscription-based. All state is
 * static and shared; resetState rebuilds it and registers a new listener.
 */
package iap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.PlayerPurchases;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import iap2.IapManager;
import iap2.ProductInfo;
import iap2.PurchaseRecord;
import app.common.KeyValueMap;
import app.common.IapCatalog;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicIapManager extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {

    public static ArrayList pendingProducts;
    /**
     * Popups drawn and hit-tested on the current screen; emptied whenever the screen id changes.
     */
    public static ArrayList activeProducts = new ArrayList();
    /**
     * Every popup created so far, keyed by packId; kept across screen changes so a returning
     * product reuses its popup.
     */
    public static KeyValueMap productMap = new KeyValueMap();
    public static boolean drawLocked = false;
    /**
     * Spot name returned by updateSpot for the current screen; onProductAvailable matches product
     * spot tags against it.
     */
    public static String currentSpot2 = null;
    /**
     * Set while handlePress scans the popups; a call that finds it already set returns false and
     * clears it.
     */
    public static boolean isChecking = false;
    /**
     * Last screen id seen by refreshActiveProducts; -1 means none yet.
     */
    public static int currentSpotId = -1;

    /**
     * Offers a touch to the active popups in list order; the first whose onTouchDown accepts it
     * ends the scan with true. Nothing is checked while ad-free or while any overlay is open.
     */
    public static boolean handlePress(int x, int y) {
        if (GameController.isAdFree) return false;
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getOverlays().size() >= 1) return false;
        if (!isChecking) {
            isChecking = true;
            for (IapPopup p : (ArrayList<IapPopup>) activeProducts) {
                if (p.onTouchDown(x, y)) {
                    isChecking = false;
                    return true;
                }
            }
        } else {
            isChecking = false;
            return false;
        }
        isChecking = false;
        return false;
    }

    public static boolean isPointInAnyProduct(int x, int y) {
        if (GameController.isAdFree) return false;
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getOverlays().size() >= 1) return false;
        for (IapPopup p : (ArrayList<IapPopup>) activeProducts) {
            if (p.isTouchOver(x, y)) return true;
        }
        return false;
    }

    public static void drawProducts(PolygonSpriteBatch polygonSpriteBatch) {
        if (GameController.isAdFree) return;
        if (drawLocked) return;
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getOverlays().size() >= 1)
            return;
        // Refreshed before painting so the list matches the current screen.
        refreshActiveProducts();

        if (activeProducts.isEmpty()) return;
        // Two passes: every minimized view is painted before any full view, so full popups land on
        // top.
        for (IapPopup p : (ArrayList<IapPopup>) activeProducts) {
            IapPopup.instance.onBeforeShow();
            p.paintMinimized(polygonSpriteBatch);
        }
        for (IapPopup p : (ArrayList<IapPopup>) activeProducts) {
            IapPopup.instance.onBeforeShow();
            p.paint(polygonSpriteBatch);
        }
    }

    /**
     * Takes back what grantPurchase gave through a subscription. A skin is revoked only when its
     * "_purchaseWithSubscription" pref is "true". A booster's count is always refreshed and that
     * flag is dropped. For remove_ads the flag is re-read from the catalog, and interstitials come
     * back when ads are no longer removed.
     */
    public static void consumeProduct(String packId) {

        if (packId.startsWith("PlayerSkin")) {
            if (PrefsStore.getString(packId + "_purchaseWithSubscription", "false").equals("true")) {
                // The skin number is the id with the prefix removed case-insensitively:
                // "PlayerSkin12" becomes "playerskin12", then "12". A non-numeric rest throws
                // NumberFormatException out of this method.
                PlayerPurchases.revokeSkin(Integer.parseInt(packId.toLowerCase().replace("PlayerSkin".toLowerCase(), "")));

                PlayerPurchases.saveSkinPurchases();
                PrefsStore.remove(packId + "_purchaseWithSubscription");
            }
        } else if (packId.equalsIgnoreCase("airstrike") || packId.equalsIgnoreCase("magnet") || packId.equalsIgnoreCase("shield") || packId.equalsIgnoreCase("laser") || packId.equalsIgnoreCase("drone")) {
            PlayerPurchases.refreshBoosterCount(packId);
            if (PrefsStore.getString(packId + "_purchaseWithSubscription", "false").equals("true")) {
                PrefsStore.remove(packId + "_purchaseWithSubscription");
            }
        } else if (packId.equals("remove_ads")) {
            GameController.isAdsDisabled = IapCatalog.isAdsRemoved();
            if (!GameController.isAdsDisabled) {
                AdManager.enableInterstitials();
            }
        }
    }

    /**
     * Syncs activeProducts with the current screen: a new screen id empties the list, and id -1
     * clears the spot and the list. Popups whose product is PURCHASED are dropped. Does nothing
     * while input is blocked.
     */
    public static void refreshActiveProducts() {
        if (isInputBlocked()) return;
        int spotId = GameManager.currentCanvas.getCurrentScreenId();

        if (spotId != -1) {
            if (currentSpotId != spotId) {
                currentSpotId = spotId;
                activeProducts.clear();
            }
            currentSpot2 = DynamicConfigManager.updateSpot(spotId);

            if (currentSpot2 != null) {
                if (activeProducts.isEmpty()) return;
                for (Iterator<IapPopup> iterator = ((ArrayList<IapPopup>) activeProducts).iterator(); iterator.hasNext(); ) {
                    IapPopup activeProduct = iterator.next();
                    activeProduct.update();
                    // Removed through the iterator, since removing from the list mid-loop would
                    // throw ConcurrentModificationException.
                    if (activeProduct.getProductWith(true) != null && activeProduct.getProductWith(true).state == DynamicIAPProduct.State.PURCHASED) {
                        iterator.remove();
                    }
                }
            }
        } else {
            DynamicConfigManager.currentSpotName = null;
            DynamicConfigManager.currentSpot = -1;
            activeProducts.clear();
        }
    }

    /**
     * Queries the three subscription ids and consumes each purchase record found; a failure on one
     * product is printed and the loop goes on.
     */
    public static void checkSubscriptions() {
        String[] subscriptions = new String[]{"weekly_skyforce1945", "monthly_skyforce1945", "annual_skyforce1945"};
        ProductInfo[] products = IapManager.queryProductDetails(subscriptions);
        for (int i1 = 0; i1 < products.length; i1++) {
            try {
                PurchaseRecord purchaseRecord1 = products[i1].purchases;
                if (purchaseRecord1 != null) {
                    IapManager.consumePurchase(purchaseRecord1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each key of allSubs is a product id, and its value is the pack string handed to
     * grantPurchase: for example "coins" -> "250" adds 250 coins. Every grant is marked fulfilled
     * and non-subscription, and inventory is saved once after all of them.
     */
    public static void fulfillPurchases(KeyValueMap allSubs, boolean isSubscription, int spotId) {
        Object[] subscription_Ids = allSubs.keys();
        String[] prodIds = new String[subscription_Ids.length];
        for (int i1 = 0; i1 < subscription_Ids.length; i1++) {
            prodIds[i1] = (String) subscription_Ids[i1];
        }
        System.out.println("Dynamic Purchase fullFillPurchase ");
        for (int i2 = 0; i2 < prodIds.length; i2++) {
            String packId = (String) allSubs.get(prodIds[i2]);
            grantPurchase(prodIds[i2], packId, true, false);
        }
        BagInventory.saveAll();
    }

    /**
     * Collects the packIds of cached popups whose product displays as POPUP, queries those
     * products and consumes any purchase record they carry.
     */
    public static void prefetchPopupProducts() {
        Object[] dynProduct_Ids = productMap.keys();
        ArrayList<String> productIds = new ArrayList<String>();
        for (int i = 0; i < dynProduct_Ids.length; i++) {
            if (((IapPopup) productMap.get(dynProduct_Ids[i])).product.displayType == DynamicIAPProduct.DisplayType.POPUP) {
                productIds.add(((IapPopup) productMap.get(dynProduct_Ids[i])).product.packId);
            }
        }
        ProductInfo[] products = IapManager.queryProducts(productIds.toArray(new String[0]));
        for (int i1 = 0; i1 < products.length; i1++) {
            try {
                PurchaseRecord purchaseRecord1 = products[i1].purchases;
                if (purchaseRecord1 != null) {
                    IapManager.consumePurchase(purchaseRecord1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies one purchase by prodId. A subscription grant sets a "_purchaseWithSubscription" flag
     * only when the item is not already owned outright, so consumeProduct later revokes only
     * subscription-only items; direct purchases clear that flag. Coins are added only when
     * isFullfilled is true.
     */
    public static void grantPurchase(String prodId, String packId, boolean isFullfilled, boolean isSubscription) {
        if (prodId.startsWith("PlayerSkin")) {
            try {
                if (isSubscription) {
                    if (PrefsStore.getString(prodId + "Purchased", "false").equals("false")) {
                        PrefsStore.putString(prodId + "_purchaseWithSubscription", "true");
                    }
                } else {
                    PrefsStore.remove(prodId + "_purchaseWithSubscription");
                }
                // Parse errors are caught below and silently skip the grant; the pref change above
                // still stands.
                PlayerPurchases.grantSkin(Integer.parseInt(prodId.toLowerCase().replace("PlayerSkin".toLowerCase(), "")));
                PlayerPurchases.saveSkinPurchases();
            } catch (Exception e) {
            }
        } else if (prodId.equals("remove_ads")) {
            // A subscription only sets the in-memory flag; a direct purchase goes through
            // removeAds.
            if (isSubscription) {
                GameController.isAdsDisabled = true;
            } else {
                GameController.removeAds();
            }
        } else if (isFullfilled && prodId.equalsIgnoreCase("coins")) {
            // packId holds the coin amount, so "500" adds 500; it is parsed again for
            // sendCurrencySource, with level "1-1" when no level is loaded.
            GameStats.setCoinCount(GameStats.getCoinCount() + Integer.parseInt(
                    packId));
            String levelId;
            if (LevelManager.getCurrentLevel() == null)
                levelId = "1-1";
            else {
                levelId = LevelManager.getCurrentLevel().getName();
            }
            if (isSubscription) {
                GameStats.sendCurrencySource("subscription", Integer.parseInt(packId), levelId);
            } else {
                GameStats.sendCurrencySource("dynamicIAP", Integer.parseInt(packId), levelId);
            }
        } else if (prodId.equalsIgnoreCase("airstrike") || prodId.equalsIgnoreCase("magnet") || prodId.equalsIgnoreCase("shield") || prodId.equalsIgnoreCase("laser") || prodId.equalsIgnoreCase("drone")) {
            if (isSubscription) {
                if (!PlayerPurchases.isBoosterPurchased(prodId)) {
                    PrefsStore.putString(prodId + "_purchaseWithSubscription", "true");
                }
            } else {
                PrefsStore.remove(prodId + "_purchaseWithSubscription");
            }
            // packId is the booster count; a direct purchase also records it under
            // "_DynamicIapBoosterCount".
            int count = Integer.parseInt(packId);
            PlayerPurchases.grantBooster(prodId, count);

            if (!isSubscription) {
                PrefsStore.putString(prodId + "_DynamicIapBoosterCount", "" + count);
            }
        }
    }

    /**
     * Blocked while any overlay is open or the screen id is -999.
     */
    public static boolean isInputBlocked() {
        ObjectList canvas = GameManager.currentCanvas.overlays;
        return (canvas != null && canvas.size() > 0) || (GameManager.currentCanvas.getCurrentScreenId() == -999);
    }

    public static void resetState() {
        pendingProducts = new ArrayList();
        activeProducts = new ArrayList();
        productMap = new KeyValueMap();
        currentSpot2 = null;
        isChecking = false;
        currentSpotId = -1;
        // Registers a fresh instance as listener; the static state above is shared by every
        // instance.
        DynamicConfigManager.setListener(new DynamicIapManager());

    }

    /**
     * True when an active popup's product has no lantaRelPallet and is SHOWING; an exception
     * during the scan is printed and gives false.
     */
    public static boolean hasShowingProduct() {
        if (activeProducts == null) return false;
        try {
            for (int i = 0; i < activeProducts.size(); i++) {
                if (((IapPopup) activeProducts.get(i)).product != null && ((IapPopup) activeProducts.get(i)).product.lantaRelPallet == null) {
                    if (((IapPopup) activeProducts.get(i)).product.state == DynamicIAPProduct.State.SHOWING)
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only SHOWING and MINIMIZED products send an event: a full impression flagged
     * isAutoImpression, or a sticker impression. Other states send nothing.
     */
    public void sendImpression(DynamicIAPProduct p) {
        if (p.state == DynamicIAPProduct.State.SHOWING) {
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.put("isAutoImpression", Boolean.TRUE);
            p.sendEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, p.packId, eventParams);
        } else if (p.state == DynamicIAPProduct.State.MINIMIZED) {
            p.sendEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, p.packId);
        }
    }

    /**
     * Three paths. A packId already in productMap reuses its popup, adds it when its settings are
     * valid, and for a SHOWING product sets targetAlpha from the product's scale. A new product
     * with isProductAdded gets a popup by display type and is shown only when its "spot" tags
     * contain currentSpot2. Any other new product is shown whenever its settings are valid. Errors
     * are printed, not thrown.
     */
    @Override
    public void onProductAvailable(DynamicIAPProduct dynamicIAPProduct, boolean isProductAdded) {
        try {
            if (productMap.containsKey(dynamicIAPProduct.packId)) {
                IapPopup overridePopup = ((IapPopup) productMap.get(dynamicIAPProduct.packId));
                if (overridePopup.isSettingsValid()) {
                    sendImpression(dynamicIAPProduct);
                    activeProducts.add(overridePopup);
                }
                if (overridePopup.product.state == DynamicIAPProduct.State.SHOWING) {
                    overridePopup.targetAlpha = dynamicIAPProduct.scale;
                }
                return;

            }
            if (isProductAdded || productMap.containsKey(dynamicIAPProduct.packId)) {
                IapPopup popup;
                if (dynamicIAPProduct.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                    popup = new SubscriptionPopup(dynamicIAPProduct);
                } else {
                    popup = new IapPopup(dynamicIAPProduct);
                }
                productMap.put(dynamicIAPProduct.packId, popup);
                // For example, tags {"spot": ["shop", "menu"]} with currentSpot2 "menu" show the
                // popup; the break stops after the first match, so the popup is added once.
                if (dynamicIAPProduct.spotTags != null && dynamicIAPProduct.spotTags.get("spot") != null) {
                    String[] s = (String[]) dynamicIAPProduct.spotTags.get("spot");
                    for (int i1 = 0; i1 < s.length; i1++) {
                        if (s[i1].equals(DynamicIapManager.currentSpot2)) {
                            if (popup.isSettingsValid()) {
                                sendImpression(dynamicIAPProduct);
                                activeProducts.add(popup);
                            }
                            break;
                        }
                    }
                }
            } else {
                IapPopup popup;
                if (dynamicIAPProduct.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION) {
                    popup = new SubscriptionPopup(dynamicIAPProduct);
                } else {
                    popup = new IapPopup(dynamicIAPProduct);
                }
                if (popup.isSettingsValid()) {
                    sendImpression(dynamicIAPProduct);
                    activeProducts.add(popup);
                }
                productMap.put(dynamicIAPProduct.packId, popup);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storage is flushed first; then each cached popup with the event's packId grants its rewards
     * and clears IapPopup.isShowing. A null product only flushes.
     */
    @Override
    public void onProductEvent(DynamicIAPProduct product, String eventType) {
        PlatformService2.flushStorage();
        if (product != null) {

            Object[] dynProduct_Ids = productMap.keys();
            for (int i = 0; i < dynProduct_Ids.length; i++) {
                IapPopup obj = ((IapPopup) productMap.get(dynProduct_Ids[i]));
                if (obj.product.packId.equals(product.packId)) {
                    obj.giveRewards(product.packId);
                    IapPopup.isShowing = false;
                }
            }


        }
    }

    @Override
    public void onSpotChanged(String spotName) {

    }

    /**
     * Flushes storage and answers false for every product.
     */
    @Override
    public boolean canShowProduct(DynamicIAPProduct dynamicIAPProduct, PurchaseRecord purchaseRecord) {

        PlatformService2.flushStorage();
        return false;
    }

    @Override
    public void onConfigUpdated() {

    }

    @Override
    public void onIapPackLoaded(JSONObject jsonObject) {

    }

    @Override
    public void onProductUpdated(DynamicIAPProduct dynamicIAPProduct) {
        PlatformService2.flushStorage();

    }
}
