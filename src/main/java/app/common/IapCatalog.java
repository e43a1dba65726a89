/*
 * Maps game item names to store product ids and runs purchases on background threads. init must
 * run first, because it fills packIds (item name to product id for the gold packs) and storeIds
 * (store product id to item name, with a separate set of ids for some packs when the game is
 * localized). buyPack resolves the product id, buys, consumes the record and reports the response
 * code through TaskRunner. purchase does a direct purchase and hands the product id to a listener.
 * Both skip the store: purchase does so on desktop, and buyPack in debug builds.
 */
package app.common;

import app.core.StringListener;
import app.debug.DebugManager;
import app.store.ShopManager;
import app.store.TaskRunner;
import app.store.TaskState;
import iap2.IapManager;
import iap2.IapRequest;
import iap2.PurchaseRecord;
import billing.PurchaseResponse;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;

public abstract class IapCatalog {
    /**
     * Item name to store product id; getIapIds and buyPack read its values.
     */
    public static KeyValueMap packIds;
    /**
     * Store product id to item name, the reverse direction of packIds, so a lookup by item name
     * has to go through productIdOf.
     */
    public static KeyValueMap storeIds;

    /**
     * Copies the values of packIds into a String array and logs each one; the order is the
     * HashMap's iteration order, not the order of the puts.
     */
    public static String[] getIapIds() {
        Object[] ids = packIds.values();
        String[] newIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            newIds[i] = (String) ids[i];
            DebugManager.logInfo("IAP=> getIapIds " + newIds[i]);
        }
        return newIds;
    }

    /**
     * Builds both maps anew, so calling this again discards anything added since the last call.
     */
    public static void init() {
        packIds = new KeyValueMap();
        storeIds = new KeyValueMap();

        packIds.put("GoldPack1", "goldpack1");
        packIds.put("GoldPack2", "goldpack2");
        packIds.put("GoldPack3", "goldpack3");
        packIds.put("GoldPack4", "goldpack4");
        packIds.put("GoldPack5", "goldpack5");

        // When isLocalized is set, the first six items map from ids ending in _india; otherwise
        // they map from the plain ids. Only one of the two sets is registered.
        if (GameController.isLocalized) {
            storeIds.put("cash_pack_1_india", "CashPack1");
            storeIds.put("cash_pack_2_india", "CashPack2");
            storeIds.put("gold_pack_1_india", "GoldPack1");
            storeIds.put("gold_pack_2_india", "GoldPack2");
            storeIds.put("dailypackcash1_india", "dailyPackCash1");
            storeIds.put("dailypackgold1_india", "dailyPackGold1");

        } else {
            storeIds.put("cash_pack_1", "CashPack1");
            storeIds.put("cash_pack_2", "CashPack2");
            storeIds.put("goldpack1", "GoldPack1");
            storeIds.put("goldpack2", "GoldPack2");
            storeIds.put("dailypackcash1", "dailyPackCash1");
            storeIds.put("dailypackgold1", "dailyPackGold1");
        }
        // The entries from here on are registered in both variants.
        storeIds.put("supplypack", "supplyPack");
        storeIds.put("cash_pack_3", "CashPack3");
        storeIds.put("cash_pack_4", "CashPack4");
        storeIds.put("cash_pack_5", "CashPack5");
        storeIds.put("cash_pack_7", "CashPack7");
        storeIds.put("goldpack3", "GoldPack3");
        storeIds.put("goldpack4", "GoldPack4");
        storeIds.put("goldpack5", "GoldPack5");
        storeIds.put("gold_pack_7", "GoldPack7");
        storeIds.put("double_jump", "doubleJump");
        storeIds.put("ninja_jump", "ninjaJump");
        storeIds.put("double_cash", "doubleCash");
        storeIds.put("double_damage", "doubleDamage");
        storeIds.put("remove_ads", "removeAds");
        storeIds.put("firegun", "fireGun");
        storeIds.put("grenadelauncher", "grenadeLauncher");
        storeIds.put("hammergun", "hammerGun");
        storeIds.put("hominggun", "homingGun");
        storeIds.put("lasergun", "laserGun");
        storeIds.put("machinegun5", "machineGun5");
        storeIds.put("rocketlauncher1", "rocketLauncher1");
        storeIds.put("shotgun5", "shotGun5");
        storeIds.put("weaponx", "weaponX");
        storeIds.put("widegun", "wideGun");
        storeIds.put("smg4", "smg4");
        storeIds.put("plasmagun", "plasmaGun");

        storeIds.put("bat", "bat");
        storeIds.put("crowbar", "crowbar");
        storeIds.put("karambit", "karambit");
        storeIds.put("machete", "machete");
        storeIds.put("sword", "sword");

        storeIds.put("starterpack70", "pack70PercentOff");
        storeIds.put("starterpack70india", "pack70PercentOffIndia");
        storeIds.put("cashsupplypack", "cashComboPack");
        storeIds.put("goldsupplypack", "goldComboPack");

        storeIds.put("ultrapack", "ultraPackSticker");
        storeIds.put("killerpack", "killerPackSticker");
        storeIds.put("destructionpack", "destructionPack");

        storeIds.put("hunterpack", "hunterPack");

        // Both keys are put again just below, and put replaces the value, so smallcashpack ends as
        // smallPack and smallgoldpack ends as smallPackGold.
        storeIds.put("smallcashpack", "smallPack");
        storeIds.put("smallgoldpack", "smallPack");

        storeIds.put("smallcashpack", "smallPack");
        storeIds.put("smallgoldpack", "smallPackGold");

        storeIds.put("supersaver", "superSaverPack");
        storeIds.put("supersaverindia", "superSaverPackIndia");
        storeIds.put("championspacks", "championsPacks");

        storeIds.put("hunterpackindia", "hunterPackIndia");

        storeIds.put("bigsaverpack", "bigSaverPack");

        storeIds.put("survivalpack", "survivalPack");

        storeIds.put("hammerpack", "hammerPack");
        storeIds.put("utility", "utility");

        storeIds.put("alien", "alien");

        storeIds.put("cashsupply", "cashSupply");
        storeIds.put("goldsupply", "goldSupply");

        //golden ones
        storeIds.put("golddailydeals1", "goldDailyDeal1");
        storeIds.put("golddailydeals2", "goldDailyDeal2");
        storeIds.put("goldcashdailydeal", "goldCashDailyDeal1");

        //cash type
        storeIds.put("cashdailydeals1", "cashDailyDeal1");
        storeIds.put("cashdailydeals2", "cashDailyDeal2");

        //utility
        storeIds.put("utilitydailydeal", "utilityDailyDeal1");

        //gold weekly deals
        storeIds.put("goldweeklydeals1", "weekGoldDeal");
        storeIds.put("goldcashweeklydeal", "weekGoldCashDeal");

        //cash weekly deals
        storeIds.put("cashweeklydeals1", "weekCashDeal");

        //utility
        storeIds.put("utilityweeklydeal", "weekgoldUtilityDeal");

    }

    /** The store product id that storeIds maps to the item, or null. */
    public static String productIdOf(String itemName) {
        // Scans the keys linearly; if several ids mapped to the same item, the first match in the
        // HashMap's key order would be returned.
        Object[] ids = storeIds.keys();
        for (int i = 0; i < ids.length; i++) {
            if (itemName.equals(storeIds.get(ids[i]))) return (String) ids[i];
        }
        return null;
    }

    /**
     * Only the text "true", in any letter case, counts as removed; a missing key reads as "false".
     */
    public static boolean isAdsRemoved() {
        return Boolean.parseBoolean(PrefsStore.getString("REMOVE_ADS", "false"));
    }

    /**
     * On desktop the listener is told of success at once and no store call is made. Elsewhere the
     * purchase runs on a new thread, so the listener is called from that thread rather than the
     * caller's. It fires only when the store returns a purchase record, and when consume is true
     * that record is consumed first.
     */
    public static void purchase(final String productId, final StringListener listener, final boolean consume) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (listener != null) {
                listener.onValue(productId);
            }
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // The response comes back directly from this call, so this worker
                            // thread waits for the store.
                            PurchaseResponse verification = IapManager.purchaseProductDirect(productId, consume, true);
                            PurchaseRecord purchase = verification.purchase;
                            DebugManager.logInfo(" IAPResponse = " + verification.responseCode);
                            // With a null record the response code is only logged; the listener is
                            // not called and storage is not flushed.
                            if (purchase != null) {
                                if (consume) {
                                    IapManager.consumePurchase(purchase);
                                }
                                if (listener != null) {
                                    listener.onValue(productId);
                                }
                                PlatformService2.flushStorage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Buys the item named by task.name and passes the store's response code to
     * TaskRunner.notifyCallback from a worker thread; the caller returns at once.
     */
    public static void buyPack(final TaskState task, final String loadingText) {
        // debug builds report the purchase as done at once
        if (DebugManager.topLevelDebug) {
            TaskRunner.notifyCallback(task, 101);
            return;
        }
        // Pack names resolve through packIds and anything else through productIdOf. For example,
        // GoldPack3 gives goldpack3 from packIds, while removeAds is found by reverse lookup as
        // remove_ads. An unknown name gives null.
        final String productId = IapCatalog.packIds.get(task.name) != null ? (String) IapCatalog.packIds.get(task.name) : productIdOf(task.name);
        DebugManager.log("IAP request made : " + productId, (short) 1);

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // The request carries whether the item is already owned and the
                            // purchase info built from the task.
                            IapRequest request = new IapRequest(productId, ShopManager.isItemOwned(task.name), ShopManager.buildPurchaseInfo(task));

                            PurchaseResponse response = IapManager.purchaseProduct(productId, request, false);
                            PurchaseRecord purchaseRecord = response.purchase;
                            int r = response.responseCode;
                            DebugManager.logInfo(" IAPResponse = " + r);
                            // When the store returns no record, no callback runs, so the task gets
                            // no notification.
                            if (purchaseRecord != null) {
                                // The record is handed to the task before it is consumed and
                                // before the callback runs.
                                task.setListener(purchaseRecord);
                                IapManager.consumePurchase(purchaseRecord);
                                TaskRunner.notifyCallback(task, r);
                            }
                            PlatformService2.flushStorage();
                        } catch (Exception e) {
                            // Storage is flushed on an exception as well as after a normal return.
                            PlatformService2.flushStorage();
                            e.printStackTrace();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).start();
            // Runs on the calling thread right after the worker starts, passing the screen centre;
            // it does not wait for the purchase.
            PlatformService2.sendPlatformEvent(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Error e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }
}
