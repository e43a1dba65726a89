/*
 * Shows the player's current stamina as label text, rewriting it every visible frame before the
 * base label update runs.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.game.PlayerProgress;
import com.taltavik.newgameproject.EntityMapInfo;

public class CountLabel extends TextLabelEntity {

    public CountLabel(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void update() {
        if (hideUpdateAndPaint) return;
        text = PlayerProgress.stamina + "";
        super.update();
    }
}
