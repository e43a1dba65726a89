/*
 * Keeps registered currency packs in two shared lists and picks the pack that best covers a
 * requested amount. Buying a pack credits coins from its item text. It then either completes a
 * waiting purchase held in PurchaseHelper or unlocks a waiting item.
 */
package app.store;

import app.common.ObjectList;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameStats;

public class CoinPack extends UpgradableItem {
    public static ObjectList goldPacks;
    public static ObjectList cashPacks;

    static {
        CoinPack.goldPacks = new ObjectList();
        CoinPack.cashPacks = new ObjectList();
    }

    public CoinPack(String name, int type) {
        super(name, type);
        this.markPurchased();
        // "smallPack" and names containing "WatchAd" join neither list; type 2 goes to goldPacks
        // and every other type goes to cashPacks.
        if (!name.equals("smallPack")) {
            if (name.contains("WatchAd")) {
                return;
            }

            if (type == 2) {
                CoinPack.goldPacks.add(this);
            }
            else {
                CoinPack.cashPacks.add(this);
            }
        }
    }

    /**
     * Currency type 0 searches goldPacks and any other value searches cashPacks. The list needs at
     * least two entries, and index 0 is never considered.
     */
    public static String findClosestPack(float amount, int currencyType) {
        ObjectList packs = CoinPack.cashPacks;
        if (currencyType == 0) {
            packs = CoinPack.goldPacks;
        }

        UpgradableItem closest = (CoinPack) packs.get(1);
        // Level-0 names are parsed as integer values, and the loop yields the smallest value above
        // amount, or the last pack if none is above it. Example with amount 150 and values 100,
        // 500, 200: 100 is below 150, so 500 takes over, and then 200 replaces it.
        for (int i = 2; i < packs.size(); ++i) {
            int packValue = Integer.parseInt(((CoinPack) packs.get(i)).getLevelName(0, 0));
            if (Integer.parseInt(closest.getLevelName(0, 0)) < amount) {
                closest = (CoinPack) packs.get(i);
            }

            if (packValue < Integer.parseInt(closest.getLevelName(0, 0)) && packValue > amount) {
                closest = (CoinPack) packs.get(i);
            }
        }

        return closest.itemId;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void upgradeLevel(int level, String value) {
    }

    @Override
    public String getDisplayName() {
        BaseScreen screen = GameManager.currentCanvas;
        if (screen != null && screen.screenId == 500) {
            if (2 == this.itemType) {
                return "Gold Pack";
            }

            return "Cash Pack";
        }

        return super.getDisplayName();
    }

    @Override
    public void saveLevels() {
        GameStats.setCoinCount(GameStats.getCoinCount() + Integer.parseInt(ShopManager.getItemText(0, this.itemId)));
        if (PurchaseHelper.pendingCallback != null) {
            // The callback runs only when the balance is strictly above pendingIndex, which is
            // deducted first; the callback is dropped either way.
            if (GameStats.getCoinCount() > PurchaseHelper.pendingIndex) {
                GameStats.setCoinCount(GameStats.getCoinCount() - PurchaseHelper.pendingIndex);
                PurchaseHelper.pendingCallback.onChoice(PurchaseHelper.pendingItem);
            }

            PurchaseHelper.pendingCallback = null;
        }
        else if (PurchaseHelper.pendingItem != null) {
            ShopManager.unlockItem(PurchaseHelper.pendingItem, 100, 0, 1);
        }

        PurchaseHelper.pendingItem = null;
    }
}
