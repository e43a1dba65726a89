/*
 * Shows an item cost taken from a "refdata" attribute of the form type|level|currency. Any part
 * containing "current" uses the selected item or index instead of a literal. The attribute is
 * parsed once, at construction.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.currency.ItemAssets;
import app.game.Wallet;
import app.store.ShopManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.EntityMapInfo;

public class RefDataLabel extends TextLabelEntity {

    // Ref mode <=> 0 -> PC, 1 -> RC ...
    public int refMode;
    // Ref level <=> item index
    public int refLevel;
    // Ref type <=> id
    public String refType;
    public String refData;

    public RefDataLabel(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        text = "";
        refData = entityMapInfo.attributes.get("refdata");
        parseRefData();
    }

    public void parseRefData() {
        if (refData == null) return;
        // For "gun|current", the type is "gun", the level is the selected index and the mode stays
        // 0. A missing or "current" third part also leaves the mode at 0.
        String[] refDataArray = GeometryUtil.splitString(refData, "|");
        if (refDataArray[0].contains("current"))
            refType = ItemAssets.getSelectedItemId();
        else
            refType = refDataArray[0];
        if (refDataArray.length > 1) {
            if (refDataArray[1].contains("current"))
                refLevel = ItemAssets.getSelectedIndex();
            else refLevel = Integer.parseInt(refDataArray[1]);
        }
        if (refDataArray.length > 2) {
            if (!refDataArray[2].contains("current"))
                refMode = Wallet.currencyTypeOf(refDataArray[2]);
        }
        setLabelValue(refType, refLevel, refMode);
    }

    public void setLabelValue(String refType, int refLevel, int refMode) {
        // Mode 0 prefixes the separator glyph, and the cost is truncated to int, so mode 1 with
        // cost 250.9 gives " 250".
        text = (this.refMode == 0 ? SpriteFont.separator : "") + " " + (int) ShopManager.getItemCost(refType, refLevel, refMode);
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // A nested call during teardown returns at once; the flag is cleared afterwards.
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }
}
