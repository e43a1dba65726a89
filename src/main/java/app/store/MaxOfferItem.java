/*
 * Shop offer that is marked purchased and saved as soon as it is selected; resetting it makes it
 * free and restores the player profile for its id.
 */
package app.store;

import app.common.ObjectList;
import app.game.PlayerProgress;

public class MaxOfferItem extends UpgradableItem {
    public MaxOfferItem(String name, int type) {
        super(name, type);
        // Every offer not named "max" is flagged rare.
        if (!name.equals("max")) {
            this.isRare = true;
        }
    }

    @Override
    public void onDeselected() {
    }

    @Override
    public void onReset() {
        this.isFree = true;
        PlayerProgress.restoreProfileId(this.itemId);
    }

    @Override
    public void onSelected() {
        this.markPurchased();
        this.saveLevels();
    }

    @Override
    public ObjectList getIcon() {
        return ShopManager.productCache;
    }

    @Override
    public int getPurchaseStatus(int action, int level, int type) {
        // Applies only to non-consumable types once productCache holds four or more entries. It
        // returns 10 for action 101 when purchased, 5 for action 100 at max level, and 13
        // otherwise.
        if (!ShopManager.isConsumableType(type) && ShopManager.productCache.size() >= 4) {
            if (this.isPurchased && action == 101) {
                return 10;
            }

            if (this.isMaxLevel && action == 100) {
                return 5;
            }

            return 13;
        }

        return super.getPurchaseStatus(action, level, type);
    }
}
