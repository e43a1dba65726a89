/*
 * Shows stamina recharge status: while recharging, the label text plus the remaining time;
 * otherwise the fixed "FULLY RECHARGED".
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.game.StaminaTimer;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;

public class RechargeLabel extends TextLabelEntity {

    public RechargeLabel(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // Every "bar" in the map text is replaced with "block", once at construction.
        text = text.replace("bar", "block");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        if (StaminaTimer.isRecharging()) {
            // Uses the base label's anchor arithmetic: anchorX times the scaled text width is
            // moved left of the position, and anchorY times the scaled line height is moved up.
            font.drawTintedStretched(text + " " + StaminaTimer.getRemainingTimeText(), polygonSpriteBatch, position.coordX - font.measureWidth(text) * getScaleX() * anchorX - point.coordX, position.coordY - anchorY * font.getLineHeight() * getScaleY() - point.coordY, 255, 255, 255, 255, getScaleX(), getScaleY());
        } else {
            font.drawTintedStretched("FULLY RECHARGED", polygonSpriteBatch, position.coordX - font.measureWidth(text) * getScaleX() * anchorX - point.coordX, position.coordY - anchorY * font.getLineHeight() * getScaleY() - point.coordY, 255, 255, 255, 255, getScaleX(), getScaleY());
        }
    }

    @Override
    public void update() {
        if (hideUpdateAndPaint) return;
        super.update();
    }
}
