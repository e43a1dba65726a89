/*
 * Sets its text once, after all objects are created, for the level whose id is stored in the
 * parent's levelName attribute. Data containing "levelName" shows the level's name; any other data
 * shows a rank name derived from the level's slotCount.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.currency.EnergyGate;
import app.currency.RankUtils;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelManager;

public class LevelNameLabel extends TextLabelEntity {

    public LevelNameLabel(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if(entityMapInfo.attributes.getOrDefault("data", "").contains("levelName")) {
            // Under an EnergyGate parent, the name label keeps its existing text.
            if(parent != null && parent instanceof EnergyGate) return;
            // The parent's levelName must parse as an int, or parseInt throws
            // NumberFormatException.
            setText(LevelManager.findLevelById(Integer.parseInt(parent.entityMapInfo.attributes.get("levelName"))).getName());
        } else {
            setText(RankUtils.rankName(LevelManager.findLevelById(Integer.parseInt(parent.entityMapInfo.attributes.get("levelName"))).slotCount));

        }
    }

    @Override
    public void paint(PolygonSpriteBatch ppb,Vec3 cameraPos) {

        super.paint(ppb,cameraPos);
    }

}
