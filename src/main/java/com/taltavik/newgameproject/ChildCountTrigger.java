/*
 * A map entity that watches how many children it has and, once its condition holds, activates its
 * linked switch and asks to be removed. The "triggerCondition" attribute picks the condition: mode
 * 1 fires when no children remain, and mode 2 fires when fewer remain than the count captured in
 * onCreatedAllObjects. On each update the entity first follows parentBone, when one is set, and
 * then checks isTriggered. Its bounds come from the map's bounds array, offset by its position.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import app.common.PlatformService2;
import app.debug.GameLog;
import app.screens3.GameplayScreen;

public class ChildCountTrigger extends AnimatedGameObject {


    /**
     * 1 means "zeroChildren" and 2 means "reduceChildren"; any other condition string leaves 0,
     * and isTriggered then never returns true.
     */
    public int triggerMode;
    public Vec3 cachedPosition;
    public int initialChildCount;
    public Switch_v2 linkedSwitch;
    public boolean removeChildrenOnDie;
    public boolean deallocating = false;


    public ChildCountTrigger(int i, EntityMapInfo entityMapInfo) {
        super(i, entityMapInfo);
        initialize();
        readTriggerConfig(entityMapInfo);
        setBoundsFromConfig(entityMapInfo);
    }

    private void setBoundsFromConfig(EntityMapInfo entityMapInfo) {
        Vec3 vec3 = position;
        // Bounds are offsets from the position in the order left, top, right, bottom; for example,
        // x 100 with bounds[0] of -20 gives left 80.
        left = vec3.coordX + entityMapInfo.bounds[0];
        right = vec3.coordX + entityMapInfo.bounds[2];
        top = vec3.coordY + entityMapInfo.bounds[1];
        bottom = vec3.coordY + entityMapInfo.bounds[3];
    }

    private void readTriggerConfig(EntityMapInfo entityMapInfo) {
        // A missing attribute falls back to "zeroChildren", which is mode 1.
        String triggerCondition = (String) entityMapInfo.attributes.getOrDefault("triggerCondition", "zeroChildren");
        if (triggerCondition.equals("zeroChildren")) triggerMode = 1;
        else if (triggerCondition.equals("reduceChildren")) triggerMode = 2;

        // parseBoolean gives true only for "true" in any letter case, so a missing attribute keeps
        // the children removal on.
        removeChildrenOnDie = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("removeChildrenOnDie", "true"));
    }

    public final boolean isTriggered() {
        //when there is no children
        if (triggerMode == 1 && childrenList.size() == 0) return true;
        //when there are fewer children than after all objects were created
        return triggerMode == 2 && childrenList.size() < initialChildCount;
    }


    public void initialize() {

    }

    @Override
    public void _deallocateClass() {

        // Returns at once if a teardown of this object is already running, so a nested call during
        // the switch or superclass teardown does nothing; the flag is cleared at the end so a
        // later call can proceed.
        if (deallocating) return;
        deallocating = true;

        if (linkedSwitch != null) linkedSwitch._deallocateClass();
        linkedSwitch = null;
        if (cachedPosition != null) cachedPosition.dispose();
        cachedPosition = null;



        super._deallocateClass();
        deallocating = false ;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Captured only after all objects exist, so mode 2 compares against the full starting set;
        // for example, 3 children at creation and one removed gives 2 < 3, and the trigger fires.
        initialChildCount = childrenList.size();
    }

    @Override
    public void removeChildrenOnSelfRemove() {
        // When the flag is false, the children stay in the level after this trigger is removed.
        if (removeChildrenOnDie)
            super.removeChildrenOnSelfRemove();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        if (parentBone != null) {
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if (isTriggered()) {
            if (linkedSwitch == null) {
                // Without a switch, the error is reported and logged, and removal is still
                // requested.
                PlatformService2.reportError(name + ": Switch Missing", null);
                GameLog.logAtLevel(name + ": Switch Missing", 1);
            } else linkedSwitch.activate();
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {

    }

    @Override
    public void animationEvent(final int trackIndex, final float time, final String name) {
    }

    @Override
    public void animationStateComplete(final int trackIndex) {
    }

    @Override
    public void updateFromParent(float dX, float dY, float dRotation, float parentCos, float parentSin) {
        // Nothing changes when the parent neither moved nor rotated.
        if (dRotation == 0 && dY == 0 && dX == 0) return;

        // The old parameters are saved before the position changes, so they hold the values from
        // before this parent move.
        saveOldParameters();

        position.coordX += dX;
        position.coordY += dY;

        // Rotate the child position around the parent
        float rotatedX = GeometryUtil.rotatePointX(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, parentCos, parentSin);
        float rotatedY = GeometryUtil.rotatePointY(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, parentCos, parentSin);

        // Calculate the new child position directly
        float newChild1X = position.coordX + (rotatedX - position.coordX);
        float newChild1Y = position.coordY + (rotatedY - position.coordY);

        // Update the child position
        position.coordX = newChild1X;
        position.coordY = newChild1Y;

        rotation = rotation + dRotation;

        // The trigger is put into the spatial grid cells for its new place only when a level
        // manager exists and gameObject is set.
        if (LevelManager.getInstance() != null && gameObject != null)
            LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);

        // Children are updated last, after this trigger's own position and rotation are final.
        updateChildren();
    }

    @Override
    public void resetGameObject() {

    }
}
