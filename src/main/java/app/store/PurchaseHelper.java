/*
 * Static helpers for the store's purchase flow: opening the gold or cash purchase view, working
 * out prices through ShopManager, asking for confirmation, and showing dialogs when the wallet
 * falls short. The insufficient-credits path logs an impression and keeps its place in placement,
 * so a later click event reports the same place. setPending and reset fill and clear a pending
 * item, index and ChoiceListener for code that resolves a choice later. Debug mode swaps in
 * currency 1 or simpler dialogs at several points.
 */
package app.store;

import app.action.Action2;
import app.analytics2.Analytics;
import app.common.PlatformService2;
import app.currency.GameScreen;
import app.entities.InteractiveEntity;
import app.common.KeyValueMap;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.screens4.UiAssets;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.DialogIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;

public abstract class PurchaseHelper {
    public static int pendingIndex;
    public static String pendingItem;
    public static ChoiceListener pendingCallback;
    /**
     * Holds NA until an impression is tracked; click events read it.
     */
    public static String placement="NA";

    /**
     * On a GameScreen, tag[0] names an entity in LevelManager.namedEntities and tag[1] picks the
     * view. Any value containing PC opens goldPurchase; anything else opens cashPurchase. On other
     * screens the tag is forwarded unchanged to onDialogResult with 0 as the second argument. tag
     * needs two elements, and the named entity must exist.
     */
    public static void openPurchaseView(int pointIndex, String[] tag) {
        BaseScreen currentScreen = GameManager.currentCanvas;

        if (currentScreen instanceof GameScreen) {
            String pointText = tag[0];
            String entityId = pointText;
            InteractiveEntity entity = (InteractiveEntity) LevelManager.namedEntities.get(entityId);
            entity.onTap();
            String type = tag[1];
            Action2[] actions;
            if (type.contains("PC")) {
                actions = GeometryUtil.parseActions("exitCurrentViewAndSetView>goldPurchase", entity);
            } else {
                actions = GeometryUtil.parseActions("exitCurrentViewAndSetView>cashPurchase", entity);
            }
            // Only the first parsed action runs.
            actions[0].perform(LevelManager.getInstance(), entity);
        } else {
            currentScreen.onDialogResult(pointIndex, 0, tag);
        }
    }

    /**
     * Debug mode forces currency 1. The last argument to unlockItem is 3 for currency 2 and 1
     * otherwise, so currency 2 passes (2, 3) normally but (1, 1) in debug.
     */
    public static int getBaseCost(String itemNamne, int quantity, int currency) {
        currency = GameController.isDebugMode ? 1:currency;
        return (int) ShopManager.unlockItem(itemNamne, quantity, currency, currency == 2 ? 3 : 1);
    }

    /**
     * Stores type in placement before logging. Exceptions from logging are caught and printed
     * instead of reaching the caller.
     */
    public static void trackInsufficientImpression(String type, String packName) {
        try {
            placement = type;
            KeyValueMap params = new KeyValueMap();
            params.put("place", type);
            params.put("pack_id", packName);
            Analytics.logEvent("insufficientCreditsImpression", params,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the place saved by the most recent impression, so the two events pair up only if an
     * impression was tracked first.
     */
    public static void trackInsufficientClick(String packId, String action) {
        try {
            KeyValueMap params = new KeyValueMap();
            params.put("place", placement);
            params.put("pack_id", packId);
            params.put("action", action);
            Analytics.logEvent("insufficientCreditsClick", params,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void purchaseWithCredits(String itemName, int quantity, int currency) {
        ShopManager.startBuilding(itemName, quantity, currency, 2);
    }

    /**
     * Instant items, whose time reads 0 or Instant, go through getBaseCost with its debug
     * override. Timed items call unlockItem directly with 3 for currency 2 and 0 otherwise,
     * without that override.
     */
    public static int getCost(String itemName, int quantity, int currency) {
        int requiredGems = 0;
        if (ShopManager.getItemTime(itemName, quantity, currency).equals("0") || ShopManager.getItemTime(itemName, quantity, currency).equals("Instant")) {
            requiredGems = getBaseCost(itemName, quantity, currency);
        } else {
            requiredGems = (int) ShopManager.unlockItem(itemName, quantity, currency, (currency == 2) ? 3 : 0);
        }
        return requiredGems;
    }

    public static void reset() {
        pendingIndex = 0;
        pendingItem = null;
        setCallback(null);
    }

    /**
     * pendingIndex receives the currency argument.
     */
    public static void setPending(String itemName, int currency, ChoiceListener listener) {
        pendingIndex = currency;
        pendingItem = itemName;
        setCallback(listener);
    }

    public static void setCallback(ChoiceListener listener) {
        pendingCallback = listener;
    }

    /**
     * Prices use quantity 100 and currency 0, or currency 1 in debug mode. If the wallet can pay,
     * dialog 2008 offers Yes/No and carries the item name and action as its tag. Otherwise the
     * shortfall dialog is shown for that currency.
     */
    public static void confirmPurchase(String itemName, String action) {
        int currency = GameController.isDebugMode?1:0;
        int gemPrice = (int) ShopManager.getItemCost(itemName, 100, currency);
        if (Wallet.canAfford(gemPrice, currency)) {
            PlatformService2.createDialogWithButtons(2008, "Purchase \"" + ShopManager.getItemIcon(itemName) + "\"?", "Do you wish to purchase \"" + ShopManager.getItemIcon(itemName) + "\"?\nCost: " + currency+gemPrice, new String[]{"Yes", "No"}, new String[]{itemName, action});
        } else {
            showInsufficientFunds(currency, action, ((int) ShopManager.getItemCost(itemName, 100, currency)));
        }
    }

    /**
     * Works like confirmPurchase but is fixed to currency 1 and uses dialog 2007.
     */
    public static void confirmCoinPurchase(String itemName, String action) {
        int gemPrice = (int) ShopManager.getItemCost(itemName, 100, 1);

        if (Wallet.canAfford(gemPrice, 1)) {
            PlatformService2.createDialogWithButtons(2007, "Purchase \"" + ShopManager.getItemIcon(itemName) + "\"?", "Do you wish to purchase \"" + ShopManager.getItemIcon(itemName) + "\"?\nCost: ~" + gemPrice, new String[]{"Yes", "No"}, new String[]{itemName, action});
        } else {
            showInsufficientFunds(1, action, ((int) ShopManager.getItemCost(itemName, 100, 1)));
        }
    }

    public static void showInsufficientFunds(int buildType, String itemName, float gemPrice) {

        if (GameController.isDebugMode || !PlayerProgress.loaded) {
            //generic dialog in debug mode or when player progress is not loaded
            SoundManager.playSoundBasic(152, false);
            PlatformService2.showMessageDialog("Insufficient Currency",
                    "You don't have sufficient currency to purchase this product");
        } else {
            // The shortfall is the price minus the current balance; the dialog offers the closest
            // pack.
            float currencyNeeded = gemPrice - Wallet.getBalance(buildType);
            // buildType 0 is gold, and every other value, including 2, takes the cash branch. With
            // a price of 120 and a balance of 45, the pack search gets 75.
            if (buildType == 0) {
                String pack = CoinPack.findClosestPack(currencyNeeded, 0);
                //dialog when gold is not available
                PlatformService2.showBitmapDialog(2013, "You do not have enough gold", "Insufficient Gold", new String[]{"OK"}, new String[]{pack}, UiAssets.pauseImage);
            } else {
                String pack = CoinPack.findClosestPack(currencyNeeded, 1);
                //dialog when cash is not available
                PlatformService2.showBitmapDialog(2013, "You do not have enough Cash", "Insufficient Cash", new String[]{"OK"}, new String[]{pack}, UiAssets.dialogImage);
            }
        }
    }
    /**
     * Searches packs by the full price rather than by a shortfall. The offer button shows the
     * pack's formatted currency-2 cost and store price, and carries the pack id with
     * insufficientFruits as its tag. The impression is logged with place, which sets placement for
     * the click event.
     */
    public static void showInsufficientCredits(int buildType, float gemPrice, String place) {

            // The plain text dialog appears when isAdFree is true; the localized pack
            // offer appears only when it is false.
            if(GameController.isAdFree){
                PlatformService2.showMessageDialog("Insufficient Credits", "You do not have suficient coins to purchase");
            }
            else {
                String name = CoinPack.findClosestPack(gemPrice,buildType);
                String desc = ShopManager.getItemInfo(0, name, 0);
                String gems;
                gems = GeometryUtil.formatCountTrimmed(ShopManager.getItemCost(name, 100, 2) + "");
                String buildPackId = name;
                PlatformService2.showDialogNow(DialogIds.insufficientCredits, LocalizationManager.localize("Insufficient Credits"), LocalizationManager.localize("Add") + " " + desc + " "+LocalizationManager.localize("Coins")+"?", new String[]{gems + " " + ShopManager.getPrice(buildPackId)}, new String[]{buildPackId, "insufficientFruits"});
                trackInsufficientImpression(place,name);
            }
        }

}
