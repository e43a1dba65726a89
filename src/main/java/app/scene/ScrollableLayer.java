/*
 * Horizontal scrolling container whose children slide together. Drags set targetX through
 * adjustTarget. update eases position.coordX toward that target, then pulls the target back when
 * the first or last child passes the offset limits. It also steps StoreItem.activeItem through its
 * children. Once per reset it performs a pending level switch or game-view reset when activation
 * targets the switch screen; -999 marks a pending id as empty.
 */
package app.scene;

import app.entities.ShopScroller;
import app.hud.StoreItem;
import app.currency.GameScreen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.PathPlatform;
import com.taltavik.platform.Bitmap;

public class ScrollableLayer extends PathPlatform {
    /**
     * Position that update moves toward; it starts at the map entry's x.
     */
    public float targetX;
    public boolean activated;
    public boolean positionLocked;
    public boolean deallocating = false;
    public int pendingLevelId = -999;
    public int pendingItemId = -999;

    public void reset() {
        pendingLevelId = -999;
        activated = false;
        pendingItemId = -999;
    }

    public ScrollableLayer(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.targetX = entityMapInfo.position[0];
        movementSpeed = 10.0f;
    }

    /**
     * When the first child has ID 1009, the limit is the offset x plus that child's width: offset
     * 0, left 0 and right 500 give 500. Otherwise the limit is ShopScroller.scrollCenterX.
     * childrenList must be non-empty.
     */
    public float getMaxOffset() {
        if (((GameEntity) childrenList.get(0)).ID == 1009) {
            return LevelManager.offset.coordX + Math.abs(((GameEntity) childrenList.get(0)).left - ((GameEntity) childrenList.get(0)).right);
        }
        return ShopScroller.scrollCenterX;
    }

    /**
     * Returns -1 when the active item is not a child; selectPrevious then does nothing and
     * selectNext picks the first child.
     */
    public int getCurrentIndex() {
        return childrenList.indexOf(StoreItem.activeItem);
    }

    public void selectPrevious() {
        int newIndex = getCurrentIndex() - 1;
        if (newIndex >= 0) {
            int screenLeft = StoreItem.scrollMinX;
            StoreItem.activeItem = (StoreItem) childrenList.get(newIndex);
            StoreItem.activeItem.handleActivation();
        }
    }

    public void selectNext() {
        int newIndex = getCurrentIndex() + 1;
        if (childrenList.size() > newIndex) {
            StoreItem.activeItem = (StoreItem) childrenList.get(newIndex);
            StoreItem.activeItem.handleActivation();
        }
    }

    /**
     * Uses the same width measured back from the right screen edge: screenWidth 800, offset 0 and
     * width 500 give 300.
     */
    public float getMinOffset() {
        if (((GameEntity) childrenList.get(0)).ID == 1009) {
            return GameManager.screenWidth + LevelManager.offset.coordX - Math.abs(((GameEntity) childrenList.get(0)).left - ((GameEntity) childrenList.get(0)).right);
        }
        return ShopScroller.scrollCenterX;
    }

    public void adjustTarget(float delta, boolean force) {
        // 강제가 아니면 1007, 1009 이외의 객체를 누르고 있는 동안에는 이동하지 않는다
        if (!force) {
            LevelManager.getInstance();
            if (LevelManager.overlayObject != null) {
                LevelManager.getInstance();
                if (LevelManager.overlayObject.ID != 1007) {
                    LevelManager.getInstance();
                    if (LevelManager.overlayObject.ID != 1009) {
                        return;
                    }
                }
            }
        }
        // The target is set from the current position, not from the previous target, so several
        // calls before the next update do not add up. A locked position ignores them.
        if (!positionLocked) {
            targetX = position.coordX + delta;
        }
    }

    public boolean isAtTarget() {
        return targetX == position.coordX;
    }

    /**
     * activated is set on the first call whatever nextScreen is, so later calls do nothing until
     * reset. A pending level switch wins over a pending item, and each is cleared once used.
     */
    public void activate(int nextScreen) {
        if (!activated) {
            activated = true;
            if (nextScreen == AnimationNames.Screens.switchTarget) {
                if (pendingLevelId != -999) {
                    ((GameScreen) GameManager.currentCanvas).levelMap.switchType(pendingLevelId, null, (GameScreen) GameManager.currentCanvas);
                    pendingLevelId = -999;
                } else if (pendingItemId != -999) {
                    GameController.resetGameView(pendingItemId);
                    pendingItemId = -999;
                }
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect scalableRect) {
        return true;
    }

    @Override
    public void update() {
        if (pathWay != null) {
            moveAlongPath();
        }
        if (childrenList != null) {
            // Scroll-locked screens jump straight to the target, and screen 509 does not ease,
            // only snaps below. Elsewhere each update covers 5% of the gap: position 0 and target
            // 100 give 5, then 9.75.
            if (AnimationNames.isScrollLocked(GameManager.currentCanvas.screenId)) {
                position.coordX = targetX;
            } else if (GameManager.currentCanvas.screenId != 509) {
                Vec3 vec3 = position;
                vec3.coordX = GeometryUtil.lerp(vec3.coordX, targetX, 0.05f);
            }

            // Snaps the last sub-pixel step so that isAtTarget can become true.
            if (Math.abs(position.coordX - targetX) < 1.0f) {
                position.coordX = targetX;
            }
            if (AnimationNames.isScrollLocked(GameManager.currentCanvas.screenId) || childrenList.size() == 0) {
                return;
            }
            // If the last child is left of getMinOffset, the target moves right by the shortfall.
            // Otherwise, if the first child is right of getMaxOffset, it moves left. Both go
            // through adjustTarget unforced, so they wait while an object other than ID 1007 or
            // 1009 is held.
            if (((GameEntity) childrenList.get(childrenList.size() - 1)).position.coordX < getMinOffset()) {
                adjustTarget((-((GameEntity) childrenList.get(childrenList.size() - 1)).position.coordX) + getMinOffset(), false);
            } else if (((GameEntity) childrenList.get(0)).position.coordX > getMaxOffset()) {
                adjustTarget((-((GameEntity) childrenList.get(0)).position.coordX) + getMaxOffset(), false);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        Bitmap.drawStringDiff(polygonSpriteBatch, " .. " + position.coordX, position, vec3);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        super.paintEntity(polygonSpriteBatch, vec3);
    }
}
