/*
 * Store item that counts as purchased from construction and again when selected. For the removeAds
 * id, saving also sets GameController.isAdsDisabled, and in debug mode the third build-cost value
 * is zeroed after populate. populate matches that id ignoring case; saveLevels matches it exactly.
 */
package app.store;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameController;

public class RemoveAdsAction extends UpgradableItem {

    public RemoveAdsAction(String itemName, int initialValue) {
        super(itemName, initialValue);
        markPurchased();
    }

    @Override
    public void populate(JsonValue value, int row, JsonValue table) {
        super.populate(value, row, table);
        if ((GameController.isDebugMode) && itemId.equalsIgnoreCase("removeAds")) {
            buildCost.values[2] = 0.00f;
        }
    }

    @Override
    public void saveLevels() {
        super.saveLevels();
        if (itemId.equals("removeAds")) {
            GameController.isAdsDisabled = true;
        }
    }

    @Override
    public void onSelected() {
        markPurchased();
        saveLevels();
    }
}
