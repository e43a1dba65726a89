/*
 * Shows a crate's recharge or remaining-time text, picked by the refdata attribute (default
 * commonCrate) and refreshed on every update. Any kind other than commonCrate or rareCrate gets an
 * empty string.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.game.LootCrateTimer;
import app.game.RareLootCrateTimer;
import com.taltavik.newgameproject.EntityMapInfo;

public class CrateCostLabel extends TextLabelEntity {
    public final String crateKind;

    public CrateCostLabel(EntityMapInfo mapInfo) {
        super(mapInfo);
        crateKind = mapInfo.attributes.getOrDefault("refdata", "commonCrate");
    }


    @Override
    public void update() {
        // A hidden label returns here, so it skips both the text refresh and the base update.
        if (hideUpdateAndPaint) return;

        String text = "";
        if(crateKind.equals("commonCrate")) {
            text = LootCrateTimer.getRechargeRemainingText();
        } else if(crateKind.equals("rareCrate")){
            text = RareLootCrateTimer.getRemainingTimeText();
        }
        setText(text);
        super.update();
    }
}
