/*
 * Parallax-bounds entity with ID 348 whose bounds are centered on its position and sized by width
 * and height times the absolute scale. Both on-screen tests compare those bounds, shifted by
 * LevelManager.offset, against the screen size, ignore the rectangle argument, and treat a missing
 * offset as visible. In debug mode the entity is hidden and its hideConditions dropped when it
 * carries an isStaminaRelated attribute or its parent is an EnergyGate.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import animation.entity.ParallaxBoundsEntity;

public class StaminaBoundsEntity extends ParallaxBoundsEntity {
    public boolean deallocating = false;

    public StaminaBoundsEntity(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Set after the superclass constructor, so this value takes effect over any ID assigned
        // there.
        this.ID = 348;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested release during the superclass deallocation returns at once.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect box) {
        // With no offset yet the entity counts as on screen rather than dereferencing null.
        if (LevelManager.offset == null) {
            return true;
        }
        // The vertical lower edge subtracts offset.coordY, so the bottom test depends
        // on the vertical offset.
        if (this.left - LevelManager.offset.coordX < GameManager.screenWidth && this.right - LevelManager.offset.coordX > 0.0f && this.top - LevelManager.offset.coordY < GameManager.screenHeight && this.bottom - LevelManager.offset.coordY > 0.0f) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (GameController.isDebugMode) {
            // Either condition alone hides the entity and clears hideConditions; the parent check
            // needs a non-null parent that is an EnergyGate.
            if (this.entityMapInfo.attributes.containsKey("isStaminaRelated")) {
                this.hideConditions = null;
                this.hide = true;
            }
            if (this.parent != null && (this.parent instanceof EnergyGate)) {
                this.hide = true;
                this.hideConditions = null;
            }
        }
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        super.paintEntity(polygonSpriteBatch, vec3);
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect box) {
        // Same test as areObjectBoundsInsideRect, including treating a null offset as visible.
        if (LevelManager.offset == null) {
            return true;
        }
        if (this.left - LevelManager.offset.coordX < GameManager.screenWidth && this.right - LevelManager.offset.coordX > 0.0f && this.top - LevelManager.offset.coordY < GameManager.screenHeight && this.bottom - LevelManager.offset.coordY > 0.0f) {
            return true;
        }
        return false;
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void updateObjectBounds() {
        // Absolute scale keeps left below right for a mirrored entity. Example: x 100, width 40,
        // scaleX -2 give a half-width of 40, so left 60 and right 140.
        this.left = this.position.coordX - ((this.width / 2.0f) * Math.abs(getScaleX()));
        this.right = this.position.coordX + ((this.width / 2.0f) * Math.abs(getScaleX()));
        // The base edges copy the freshly computed bounds.
        this.baseLeft = this.left;
        this.baseRight = this.right;
        // Vertical bounds follow the same rule with top as the smaller value: y 50, height 10,
        // scaleY 1 give top 45 and bottom 55.
        this.top = this.position.coordY - ((this.height / 2.0f) * Math.abs(getScaleY()));
        this.bottom = this.position.coordY + ((this.height / 2.0f) * Math.abs(getScaleY()));
        this.baseTop = this.top;
        this.baseBottom = this.bottom;
    }
}
