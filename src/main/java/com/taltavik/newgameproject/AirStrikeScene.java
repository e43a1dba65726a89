/*
 * Plays a Spine scene animation taken from map attributes, scaled by the map scale, with a
 * rectangle collision shape that is only drawn for debugging. The constructor loads the scene
 * skeleton, then initialize picks the animation by hashing the "sceneName" attribute and falls
 * back to "airStrike" if setting it throws. After the first run completes, animationStateComplete
 * sets the same animation again with true and -1. External event 12 clears visible and takes the
 * removal flag from the intro backdrop's hide field. Update and paint do nothing while visible is
 * false.
 */
package com.taltavik.newgameproject;

import app.common.PlatformService2;
import app.debug.DebugManager;
import app.screens2.DroneIntroScene;
import collision.RectShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class AirStrikeScene extends com.taltavik.gamemanager.AnimatedGameObject {

    /**
     * Counter used to give each instance a distinct name; each constructor increments it and
     * _initStatic resets it to 0.
     */
    public static int sceneCounter;
    public boolean visible;
    public int sceneAnimId;

    public AirStrikeScene(EntityMapInfo entityMapInfo) {
        super(430, entityMapInfo);
        // Names run TutorialScene0, TutorialScene1 and so on in construction order.
        this.name = "TutorialScene" + (sceneCounter++);
        AnimationIds.loadTutorialScene();
        initialize();
        updateObjectBounds();
    }

    public static void _initStatic() {
        sceneCounter = 0;
    }

    public static void _deallocateStatic() {

    }

    @Override
    public void onExternalEvent(int eventId, com.taltavik.gamemanager.GameEntity gameObject) {
        if (eventId == 12) {
            // The scene is flagged for removal only if the intro backdrop is currently hidden, but
            // it stops updating and drawing in either case.
            setRemove(DroneIntroScene.backdrop.hide);
            this.visible = false;
        }
    }

    public boolean isHidden() {
        return false;
    }

    @Override
    public void _deallocateClass() {
        // The disposing flag stops re-entry if the superclass teardown calls back into this
        // method, and it is cleared afterwards so a later call can run again.
        if (disposing) {
            return;
        }
        disposing = true;
        super._deallocateClass();
        disposing = false;
    }


    @Override
    public void animationStateComplete(int animationId) {
        this.animation.setAnimation(this.sceneAnimId, true, -1);
    }

    public void initialize() {
        this.animation = new com.taltavik.gamemanager.BoneBoundEntity(this, AnimationIds.tutorialSceneSkeleton);
        // Only the x component of the map scale is used, applied uniformly to the root bone.
        this.animation.platformObject.skeleton.getRootBone().setScale(this.entityMapInfo.scale[0]);
        // Defaults to 3 cycles; a non-numeric attribute throws NumberFormatException out of the
        // constructor.
        int minLoopCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("minLoopCount", "3"));

        this.sceneAnimId = PlatformService2.hashString((String) entityMapInfo.attributes.getOrDefault("sceneName", "airStrike"));
        try {
            this.animation.setAnimation(sceneAnimId, false, minLoopCount);
        } catch (Exception e) {
            this.sceneAnimId = PlatformService2.hashString("airStrike");
            this.animation.setAnimation(this.sceneAnimId, false, minLoopCount);
        }
        this.collision = new RectShape(this);
    }

    @Override
    public void update() {
        if (!visible) return;
        this.animation.updateTransform();
        this.collision.updatePosition();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // isHidden always returns false here, so only visible gates drawing.
        if (isHidden()) {
            return;
        }

        if (!visible) return;
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, this.animation.platformObject.skeleton, point);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {

        // The outline is drawn whenever the debug flag is set, even while the scene is not
        // visible.
        if (DebugManager.collisionsAndPaths) {
            this.collision.draw(polygonSpriteBatch, point);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int _animID, float _time, String _event) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(com.taltavik.gamemanager.AnimatedGameObject collider) {
        return false;

    }


    public boolean disposing = false;

}
