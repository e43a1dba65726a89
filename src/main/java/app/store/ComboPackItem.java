/*
 * Bundles shop items and rewards into one purchase. Buying it equips each listed shop item, grants
 * each listed "name|value" reward, consumes the pack and activates PackManager's queued pack.
 * Selecting it equips listed items that are not yet active.
 */
package app.store;

import app.game.PlayerProgress;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtil;

public class ComboPackItem extends UpgradableItem {
    public String comboCategory;

    public ComboPackItem(String name, int type, JsonValue json) {
        super(name, type);
        this.markPurchased();
        this.comboCategory = json.get("ItemInfo").getString("comboPackCategory", null);
        if (this.comboCategory == null) {
            this.comboCategory = "utility";
        }

        // Only types 13 and 14 become consumable; every other type returns here without setting
        // the flag.
        if (type != 14) {
            if (type == 13) {
            }
            else {
                return;
            }
        }

        this.consumable = true;
    }

    @Override
    public void saveLevels() {
        int type = this.itemType;
        // Consumable types 13 and 14 skip the parent's level saving.
        if (type != 13 && type != 14) {
            super.saveLevels();
        }

        String[] contents = GeometryUtil.split(ShopManager.getItemText(0, this.itemId), ",");
        int i;
        for (i = 0; i < contents.length; ++i) {
            if (ShopManager.containsItem(contents[i])) {
                ShopManager.equipItem(contents[i]);
            }
            else {
                // Entries that are not shop items are read as "name|value"; an entry without both
                // parts is skipped.
                String[] reward = GeometryUtil.split(contents[i], "\\|");
                if (reward.length >= 2) {
                    PlayerProgress.grantReward(reward[0], reward[1]);
                }
            }
        }

        PackManager.consumePack(this.itemId);
        if (this.itemId.equalsIgnoreCase("pack70PercentOff")) {
            PackManager.triggerEvent("EVENT_CHAMPION");
        }

        PackManager.activateQueuedPack();
    }

    @Override
    public void onSelected() {
        String[] contents = GeometryUtil.split(ShopManager.getItemText(0, this.itemId), ",");
        int i;
        for (i = 0; i < contents.length; ++i) {
            if (ShopManager.containsItem(contents[i]) && !ShopManager.isItemActive(contents[i])) {
                ShopManager.equipItem(contents[i]);
            }
        }
    }

    @Override
    public void upgradeLevel(int level, String value) {
    }
}
