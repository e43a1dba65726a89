/*
 * Provides draw-order slots. Each instance joins a static registry kept in ascending drawOrder,
 * and other code queues entities or skeletons into a slot by its registry index. When a slot is
 * painted, it draws everything queued, restores the batch's blend functions and empties its
 * queues, so items must be queued again before each paint. It never joins grid cells and always
 * reports itself as inside any rect.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.ObjectList;
import cinematic.Cinematic;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class DrawOrderObject extends AnimatedGameObject {

    /**
     * Entities queued for the next paint, which draws each one's gameObject skeleton and then
     * clears the list.
     */
    public ObjectList objectList;
    public ObjectList spriteList;

    /**
     * Registry order is fixed at construction; later drawOrder changes from cinematic or switch
     * events do not move an entry.
     */
    public static ObjectList registry = new ObjectList();

    public DrawOrderObject(EntityMapInfo entityMapInfo) {
        super(426, entityMapInfo);
        this.initialize();

        // Inserts before the first entry with a higher draw order, so the registry stays sorted.
        for (int i = 0; i < registry.size(); ++i) {
            if (drawOrder < ((DrawOrderObject)registry.get(i)).drawOrder) {
                registry.insert(i, this);
                break;
            }
        }
        // Appends when no entry has a higher draw order, which covers an empty registry and ties.
        // With orders [1, 3], a new 2 goes to index 1, and a new 3 goes after the existing 3.
        if (!registry.contains(this)) {
            registry.add(this);
        }
        updateObjectBounds();
    }

    /**
     * The index is a position in the sorted registry, not a drawOrder value.
     */
    public static void addObject(int index, GameEntity gameEntity) {
        ((DrawOrderObject)registry.get(index)).objectList.add(gameEntity);
    }

    public static void addSprite(int index, SpineSkeleton spineSkeleton) {
        ((DrawOrderObject)registry.get(index)).spriteList.add(spineSkeleton);
    }

    public static void _initStatic() {
        // Replaces the registry with an empty list, dropping every slot from earlier use.
        DrawOrderObject.registry = new ObjectList();
    }

    public void initialize() {
        this.objectList = new ObjectList();
        this.spriteList = new ObjectList();
    }

    public void onCinematicEvent(String eventName , String[] array , Cinematic cinematic) {
        super.onCinematicEvent(eventName, array, cinematic);
        if (eventName.equalsIgnoreCase("drawOrder")) {
            this.drawOrder = Float.parseFloat(array[0]);
        }
    }

    public void onSwitchEvent(Switch_v2 switch_v2 , String eventName , float drawOrder) {
        if (eventName.equalsIgnoreCase("drawOrder")) {
            this.drawOrder = drawOrder;
        }
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch , Vec3 vec3) {
        // Blend functions are saved because the skeleton draws may change them; they are restored
        // after both lists are drawn.
        int z = polygonSpriteBatch.getBlendSrcFunc();
        int y = polygonSpriteBatch.getBlendDstFunc();
        for (int i = 0; i < this.objectList.size(); ++i) {
            SpineSkeleton.drawSkeletonFull(polygonSpriteBatch,
                    ((GameEntity)this.objectList.get(i)).gameObject.animation.platformObject.skeleton, vec3, true);
        }
        for (int i = 0; i < this.spriteList.size(); ++i) {
            SpineSkeleton.drawSkeletonFull(polygonSpriteBatch, ((SpineSkeleton)this.spriteList.get(i)).skeleton, vec3, true);
        }
        polygonSpriteBatch.setBlendFunction(z, y);
        // Clearing here means each queued item is drawn once per paint.
        this.objectList.clear();
        this.spriteList.clear();
    }

    public void update() {
    }

    public void deallocate() {
    }

    public void updateObjectBounds() {
        // Fixed 20-by-20 box around the position.
        this.left = this.position.coordX - 10.0f;
        this.right = this.position.coordX + 10.0f;
        this.top = this.position.coordY - 10.0f;
        this.bottom = this.position.coordY + 10.0f;
    }

    public void delayedUpdate() {
    }

    /**
     * These overrides keep the slot updated and treated as in view wherever the camera is, without
     * placing it in grid cells.
     */
    public boolean shouldUpdateObject(ScalableRect scalableRect) {
        return true;
    }

    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public boolean shouldUpdateGridCell() {
        return false;
    }

    public boolean areObjectBoundsInsideRect(ScalableRect scalableRect) {
        return true;
    }

    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    public void resetGameObject() {
    }

    public void animationEvent(int trackIndex , float time , String name) {
    }

    public void animationStateComplete(int trackIndex) {
    }
}
