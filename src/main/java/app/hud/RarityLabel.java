/*
 * Shows "Parts: n / max" for the currently selected shop item, tinted by its rarity. The text and
 * tint are recomputed in paint on every frame, and drawing happens only when the item has parts.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.currency.ItemAssets;
import app.store.ShopManager;
import app.store.UpgradableItem;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;

public class RarityLabel extends TextLabelEntity {

    public RarityLabel(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    /**
     * Compares case-insensitively by upper-casing both sides; "Rare" gives the tint (5, 220, 237).
     * Any other value keeps the previous tint.
     */
    public final void setRarityColor(UpgradableItem upgradableItem) {
        if (upgradableItem.weaponType.toUpperCase().equals("common".toUpperCase())) {
            tintRed = 255;
            tintGreen = 255;
            tintBlue = 255;
        } else if (upgradableItem.weaponType.toUpperCase().equals("rare".toUpperCase())) {
            tintRed = 5;
            tintGreen = 220;
            tintBlue = 237;
        } else if (upgradableItem.weaponType.toUpperCase().equals("legendary".toUpperCase())) {
            tintRed = 232;
            tintGreen = 199;
            tintBlue = 0;
        } else if (upgradableItem.weaponType.toUpperCase().equals("epic".toUpperCase())) {
            tintRed = 115;
            tintGreen = 50;
            tintBlue = 189;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        UpgradableItem upgradableItem = ShopManager.getItem(ItemAssets.getSelectedItemId());
        setRarityColor(upgradableItem);
        setText("Parts: " + upgradableItem.parts + " / " + upgradableItem.maxParts);
        // Text and tint are set even when nothing is drawn, so they are current on the next frame
        // that draws.
        if (upgradableItem.hasParts()) {
            super.paint(polygonSpriteBatch, point);
        }
    }
}
