/*
 * Abstract base for GUI entities whose painting and updating go through the subclass hooks
 * paintContent and updateContent, skipped while hide or hideUpdateAndPaint is set. On-screen
 * checks compare the entity's bounds, shifted by LevelManager.offset, with the screen size and
 * pass only for entities flagged isGUIEntity; the rectangle argument plays no part. In debug mode
 * entities with an isStaminaRelated attribute are hidden once all objects exist.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import app.debug.DebugManager;

public abstract class GuiEntity extends GameEntity {
    public boolean deallocating = false;
    public String tag = "";

    public GuiEntity() {
    }

    public void setHidden(boolean z) {
        this.hide = z;
    }

    public abstract void paintContent(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3);

    public abstract void updateContent();

    public GuiEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        DebugManager.logInfo("1 GUIEntity: " + this.name);
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag stops a re-entrant call from releasing the entity twice; it is
        // cleared once the superclass release returns.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect box) {
        // Same test as shouldUpdateObject.
        return shouldUpdateObject(box);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Only in debug mode, and after the superclass hook: an isStaminaRelated attribute,
        // whatever its value, hides the entity.
        if (GameController.isDebugMode && this.entityMapInfo.attributes.containsKey("isStaminaRelated")) {
            this.hide = true;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        if (!this.hide) {
            paintContent(polygonSpriteBatch, vec3);
        }
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        super.paintOnGUI(polygonSpriteBatch);
    }

    @Override
    public void resetEntity() {
    }

    /**
     * Example: left 100, right 200, offset x 50 and screen width 800 give 50 < 800 and 150 > 0, so
     * the horizontal part passes.
     */
    @Override
    public boolean shouldUpdateObject(ScalableRect box) {
        // Non-GUI entities never pass. LevelManager.offset is not null-checked here, so it must be
        // set first. The bottom edge uses coordY.
        if (this.isGUIEntity && this.left - LevelManager.offset.coordX < GameManager.screenWidth && this.right - LevelManager.offset.coordX > 0.0f && this.top - LevelManager.offset.coordY < GameManager.screenHeight && this.bottom - LevelManager.offset.coordY > 0.0f) {
            return true;
        }
        return false;
    }

    @Override
    public void update() {
        // hideUpdateAndPaint stops updates while paint checks hide instead, so the two flags act
        // independently.
        if (!this.hideUpdateAndPaint) {
            updateContent();
        }
    }
}
