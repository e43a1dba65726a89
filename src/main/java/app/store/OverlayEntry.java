package app.store;

import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.Vec3;

/**
 * An entry of HudOverlay: a menu item that rolls towards the place the overlay's layout gives it.
 */
public class OverlayEntry extends ItemMenu.MenuItem {
    public final OverlayEntry roller = this;
    public Vec3 target;

    public OverlayEntry(String textureName, float x, float y, SpriteFont font) {
        super(textureName, x, y, font);
        // Starts at rest, because the target equals the start position.
        target = new Vec3(x, y);
    }

    public void updatePosition(Vec3 target) {
        this.target = target;
    }

    public void update(int dt, Vec3 cameraPos) {
        // Moves a fifth of the remaining distance each update, so 100 away becomes 80, then 64. It
        // never lands exactly, and because dt is ignored, speed depends on the update rate.
        position.coordX += (target.coordX - position.coordX) * 0.2f;
        position.coordY += (target.coordY - position.coordY) * 0.2f;
    }
}
