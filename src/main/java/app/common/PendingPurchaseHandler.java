/*
 * Receives purchases that the store reports as pending and completes them on a background thread.
 * For each entry with extras, it removes ads, equips the item found through storeIds and clears
 * the pending mark. It then consumes the purchase or stores "true" under the product id, and shows
 * a success dialog when gameplay is not on screen. register installs the single shared instance
 * with IapManager.
 */
package app.common;

import iap2.IapManager;
import iap2.IapRequest;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import app.screens3.GameplayScreen;
import app.store.ShopManager;

public class PendingPurchaseHandler implements IapManager.PurchaseCallback {
    public static PendingPurchaseHandler instance;

    /**
     * Created lazily without locking; register is the call that installs it with IapManager.
     */
    public static PendingPurchaseHandler getInstance() {
        if (instance == null) {
            instance = new PendingPurchaseHandler();
        }
        return instance;
    }

    public static void register() {
        IapManager.setPendingListener(getInstance());
    }

    @Override
    public void onPendingPurchases(final KeyValueMap entries) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object[] keys = entries.getKeys();
                    for (int i = 0; i < keys.length; i++) {
                        IapRequest entry = (IapRequest) entries.get((String) keys[i]);
                        KeyValueMap params = entry.extras;
                        // Entries with missing or empty extras are skipped, and clearPending is
                        // not called for them.
                        if (params != null && params.size() > 0) {
                            GameController.removeAds();
                            // storeIds turns the store product id back into the item name to
                            // equip.
                            ShopManager.equipItem((String) IapCatalog.storeIds.get(entry.productId));
                            IapManager.clearPending(entry.productId);
                            // Persistent entries are consumed; all others are remembered by
                            // storing the string "true" under their product id.
                            if (entry.persistent) {
                                IapManager.consumePurchase(entry.purchase);
                            } else {
                                PrefsStore.putString(entry.productId, true + "");
                            }
                            // The dialog is not shown while the gameplay screen is current.
                            if (!(GameManager.currentCanvas instanceof GameplayScreen)) {
                                PlatformService2.showOkDialog(PlatformService2.hashString(entry.purchase.localizedName), "Success", "Your Purchase of " + entry.purchase.localizedName
                                        + " is Complete, If Rewards are not received, re-purchase the same pack again to automatically get the rewards without paying");
                            }
                            System.out.println("Pending Purchase Complete ... " + entry.productId);
                        }
                    }
                } catch (Exception e) {
                    // An exception on one entry ends the loop, so the entries after it are not
                    // processed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
