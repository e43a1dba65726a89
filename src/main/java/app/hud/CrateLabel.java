/*
 * Shows the price or "FREE" on a crate button, and recomputes the text on every paint. The refdata
 * attribute gives the crate type, amount and currency. A crate the player already holds shows
 * FREE, and a locked rare or legendary crate shows nothing. Otherwise the label shows the shop
 * cost.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.currency.ItemAssets;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.store.ShopManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;

public class CrateLabel extends TextLabelEntity {
    public String crateType;
    public int amount;
    public int currencyType;

    public CrateLabel(EntityMapInfo mapInfo) {
        super(mapInfo);
        parseRefData(mapInfo.attributes.get("refdata"));
    }

    /**
     * Expects refdata split on the pipe as type|amount|currency. The second field must be an
     * integer, or parseInt throws NumberFormatException. Wallet maps the third field to a currency
     * code.
     */
    public final void parseRefData(String data) {
        String[] parts = GeometryUtil.split(data, "\\|");
        crateType = parts[0];
        amount = Integer.parseInt(parts[1]);
        currencyType = Wallet.currencyTypeOf(parts[2]);
    }

    /**
     * A crateType other than the three handled values leaves the current text unchanged.
     */
    public void updateCrateLabel() {
        if (crateType.equals("commonCrate")) {
            if (PlayerProgress.getCommonCrates() > 0) {
                setText("FREE");
            } else {
                if (GameController.isDebugMode) {
                    setPriceText(crateType, amount, currencyType);
                } else {
                    setPriceText(crateType, amount, currencyType);
                }
            }
        } else if (crateType.equals("rareCrate")) {
            if (ItemAssets.isRareCrateLocked()) {
                setText("");
            } else {
                if (PlayerProgress.getRareCrates() > 0) {
                    setText("FREE");
                } else {
                    setPriceText(crateType, amount, currencyType);
                }
            }
        } else if (crateType.equals("legendaryCrate")) {
            if (ItemAssets.isLegendaryCrateLocked()) {
                setText("");
            } else {
                if (PlayerProgress.getLegendaryCrates() > 0) {
                    setText("FREE");
                } else {
                    setPriceText(crateType, amount, currencyType);
                }
            }
        }
    }

    /**
     * Callers pass their amount as skuType. Currency 0 gets the SpriteFont separator prefix, and
     * the cost is truncated to int: a cost of 149.9 in currency 1 gives " 149". This writes the
     * text field directly instead of going through setText.
     */
    public void setPriceText(String crateType, int skuType, int currencyType) {
        text = (currencyType == 0 ? SpriteFont.separator : "") + " " + (int)ShopManager.getItemCost(crateType, skuType, currencyType);
    }

    public boolean isReleasing = false;

    /**
     * The flag turns a nested call during release into a no-op. It is cleared afterwards so a
     * later release runs again.
     */
    public void _deallocateClass() {
        if(isReleasing) return;
        isReleasing = true;

        super._deallocateClass();
        isReleasing = false;
    }

    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }


    @Override
    public void paint(PolygonSpriteBatch ppb,Vec3 cameraPos) {
        // Refreshing here keeps the text in step with crate counts and locks, because this class
        // does not override update.
        updateCrateLabel();
        super.paint(ppb,cameraPos);
    }

}
