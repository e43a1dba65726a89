/*
 * Shows how many crates of one rarity the player owns, as "x N", and draws nothing while the count
 * is zero. The rarity comes from the refdata attribute (common, rare or legendary). The count is
 * read again from PlayerProgress on every paint.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.game.PlayerProgress;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.LootCrate;

public class CrateRarityCount extends TextLabelEntity {

    public LootCrate.CrateRarity rarity;

    public CrateRarityCount(EntityMapInfo mapInfo) {
        super(mapInfo);
        String data = mapInfo.attributes.get("refdata");
        if (data.equals("common")) {
            rarity = LootCrate.CrateRarity.Common;
        } else if (data.equals("rare")) {
            rarity = LootCrate.CrateRarity.Rare;
        } else if (data.equals("legendary")) {
            rarity = LootCrate.CrateRarity.Legendary;
        }
    }

    /**
     * Maps each rarity to its PlayerProgress counter; any other value gives 0.
     */
    public final int countForRarity(LootCrate.CrateRarity rarity) {
        switch (rarity) {
            case Common:
                return PlayerProgress.getCommonCrates();
            case Rare:
                return PlayerProgress.getRareCrates();
            case Legendary:
                return PlayerProgress.getLegendaryCrates();
            default:
                return 0;
        }
    }

    public boolean isReleasing = false;

    /**
     * Guarded against nested calls in the same way as the other HUD labels. The rarity is cleared
     * before the base release.
     */
    public void _deallocateClass() {
        if(isReleasing) return;
        isReleasing = true;
        rarity = null;
        super._deallocateClass();
        isReleasing = false;
    }

    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }


    @Override
    public void paint(PolygonSpriteBatch ppb,Vec3 cameraPos) {
        int count = countForRarity(rarity);
        // Returning early skips both the text update and the base paint, so nothing is drawn for a
        // zero count.
        if (count == 0)
            return;

        setText("x " + count);
        super.paint(ppb,cameraPos);
    }

}
