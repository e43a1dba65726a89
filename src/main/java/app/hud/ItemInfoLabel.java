/*
 * Fills a shop label with one fact about the selected item, chosen by the key after ">" in the
 * data attribute: its name, price, rarity mark, description or an upgrade stat name. The text is
 * recomputed on GUI events 8000 and 8001, and on every update while the current screen id is
 * listed in AnimationNames. Keys containing "price" also get their text at construction.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.currency.ItemAssets;
import app.store.ShopManager;
import app.store.UpgradeStats;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntityMapInfo;

public class ItemInfoLabel extends TextLabelEntity {
    public String infoKey;

    public ItemInfoLabel(EntityMapInfo mapInfo) {
        super(mapInfo);
        Object obj = mapInfo.attributes.get("data");
        if (obj != null) {
            infoKey = (String) obj;
            String[] parts = GeometryUtil.split(infoKey, ">");
            infoKey = parts[1];
        }
        // Price keys are filled at construction; they read only shop costs, not the selected item.
        if (infoKey.contains("price"))
            updateInfoText();
    }

    /**
     * Branches are tried in order and the first match wins. Most need a selected item, but
     * gunTryCost and priceRC do not. A key that matches no branch leaves the text unchanged.
     */
    public void updateInfoText() {
        if (ItemAssets.getSelectedItemId() != null && infoKey.equals("itemSelected")) {
            setText(ShopManager.getItemIcon(ItemAssets.getSelectedItemId()) + "");
        } else if (infoKey.contains("gunTryCost")) {
            setText((int)ShopManager.getItemCost("enterGunTryMap", 100, 1) + "");
        } else if (ItemAssets.getSelectedItemId() != null && infoKey.equals("typeOfCrate")) {
            String rarity = ShopManager.getItem(ItemAssets.getSelectedItemId()).rarity;
            // Rarity is compared without regard to case. Epic and legendary share the same mark,
            // and any other rarity keeps the previous text.
            if (rarity.toLowerCase().equals("common")) {
                setText(";");
            } else if (rarity.toLowerCase().equals("rare")) {
                setText("[");
            } else if (rarity.toLowerCase().equals("epic")) {
                setText("_");
            } else if (rarity.toLowerCase().equals("legendary")) {
                setText("_");
            }
        } else if (ItemAssets.getSelectedItemId() != null && infoKey.equals("itemSelectedWithClass")) {
            String itemId = ShopManager.getItemName(ItemAssets.getSelectedItemId()).toUpperCase();
            setText(itemId + "");
        } else if (ItemAssets.getSelectedItemId() != null && infoKey.equals("gunClassType")) {
            setText("");
        } else if (infoKey.contains("priceRC")) {
            // The key format is priceRC|itemId. The cost for that item with arguments 100 and 1 is
            // truncated to int and prefixed with a space.
            String[] key = GeometryUtil.split(infoKey, "\\|");
            setText(" " + (int)ShopManager.getItemCost(key[1], 100, 1));
        } else if (ItemAssets.getSelectedItemId() != null && infoKey.equals("unlockInfo")) {
            setText(ShopManager.getItemIcon(ItemAssets.getSelectedItemId()) + "");
        } else if (ItemAssets.getSelectedItemId() != null && infoKey.equals("description")) {
            // Only items of type 9 show a description; for any other type the label is blanked.
            if (ShopManager.getItemType(ItemAssets.getSelectedItemId()) == 9)
                setText(ShopManager.getItemDescription(ItemAssets.getSelectedItemId()) + "");
            else
                setText("");
        } else if (ItemAssets.getSelectedItemId() != null && infoKey.contains("attributeName")) {
            // The key format is attributeName|index, and the stat name key is a prefix plus the
            // index. For type 7 or 1, attributeName|2 looks up GUN_2. For types other than 7, 1, 8
            // and 0, the prefix is the item id up to its first X, so an id abcX4 gives abc_2.
            int type = ShopManager.getItemType(ItemAssets.getSelectedItemId());
            String key = GeometryUtil.split(infoKey, "\\|")[1];
            int index = Integer.parseInt(key);
            String prefix = "";
            if (type == 7 || type == 1) {
                prefix = "GUN_";
            } else if (type == 8) {
                prefix = "MELEE_";
            } else if (type == 0) {
                prefix = "CHARACTER_";
            } else {
                prefix = GeometryUtil.split(ItemAssets.getSelectedItemId(), "X")[0] + "_";
            }
            // A stat that is not available for the item is blanked and its label hidden; an
            // available one unhides the label.
            if (ShopManager.isItemAvailable(ItemAssets.getSelectedItemId(), index)) {
                setText((String) UpgradeStats.statNames.get(prefix + index) + "");
                setHidden(false);
            } else {
                setText("");
                setHidden(true);
            }
        }
    }

    public boolean isReleasing = false;

    public void _deallocateClass() {
        if(isReleasing) return;
        isReleasing = true;

        super._deallocateClass();
        isReleasing = false;
    }


    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
        // Event 8000 or 8001 triggers a refresh, but the repositioning below runs on every event.
        if (eventID == 8001 || eventID == 8000) {
            updateInfoText();
        }
        //Power Bar updation
        if (ItemAssets.getSelectedItemId() != null && infoKey.equals("power")) {
            position.coordY = entityMapInfo.position[1];
            setText("");
        } else if (ItemAssets.getSelectedItemId() != null && infoKey.equals("itemSelected")) {
            position.coordY = entityMapInfo.position[1];
        }
    }

    public void update() {

        // A hidden label skips both the base update and the screen-based refresh.
        if(hideUpdateAndPaint) return;
        super.update();

        if (AnimationNames.contains(GameManager.currentCanvas.screenId)) {
            updateInfoText();
        }
    }
}
