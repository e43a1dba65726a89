/*
 * Keeps an invisible marker at a fixed offset from the camera centre, with the offset scaled by
 * camera zoom, or pinned to a Spine parent bone, for other objects to hang off through
 * updateFromParent. The static base size, scale and camera centre are shared by all anchors and
 * refreshed by updateScale. update reads them each frame, and onCameraUpdate recomputes the same
 * placement straight from CameraManager when the camera moves. A parent bone, when set, overrides
 * the camera-follow position. Cinematic and switch commands toggle following, the axis locks and
 * the active flag, which in this file only changes the debug outline colour.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import app.camera.CameraListener;
import app.camera.CameraManager;
import cinematic.Cinematic;

public class CameraAnchor extends AnimatedGameObject implements CameraListener {
    /**
     * These are shared by every anchor. The base size is taken by the first updateScale after it
     * is zero, and the scale is current size over base, so a 1920-wide base seen at 960 gives
     * scaleX 0.5.
     */
    public static float baseWidth, baseHeight, scaleX, scaleY, cameraX, cameraY;
    public float offsetX, offsetY;
    public boolean lockY;
    public boolean lockX;
    public boolean offsetXSet;
    public boolean followCamera;
    public boolean offsetYSet;
    public boolean rotateWithParent;
    public boolean active;

    public CameraAnchor(EntityMapInfo mapInfo) {
        super(-1, mapInfo);
        top = position.coordY -50f;
        bottom = position.coordY +50f;
        right = position.coordX +50f;
        left = position.coordX - 50f;
        // Values are strings read with Boolean.parseBoolean, so anything but a case-insensitive
        // "true" reads as false.
        lockY = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("lockY","false"));
        lockX = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("lockX","false"));
        followCamera = Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("followCamera","false"));
        // The attribute is inverted: rotation follows the parent bone unless
        // dontRotateWithParentBone is "true".
        rotateWithParent = !Boolean.parseBoolean((String) mapInfo.attributes.getOrDefault("dontRotateWithParentBone","false"));
        active = true;
        // Only anchors that follow the camera at construction join the listeners; turning
        // followCamera on later through an event leaves update as the only thing that moves the
        // anchor.
        if(followCamera)CameraManager.addListener(this);

    }
    /**
     * Each offset is recorded once, at the first followed update, so later zoom scales the
     * original distance. Example: camera x 500 and anchor x 400 give offsetX 100.
     */
    private void initOffsets(){
        if(!offsetXSet){
            offsetX = cameraX - position.coordX;
            offsetXSet = true;
        }
        if(!offsetYSet){
            offsetY = cameraY - position.coordY;
            offsetYSet = true;
        }
    }

    /**
     * The first call fixes a scale of 1. After _deallocateClass zeroes the base, the next call
     * takes the current camera size as the new base.
     */
    public static void updateScale(){
        if (baseHeight == 0){
            baseHeight = CameraManager.getRectHeight();
        }
        if (baseWidth == 0) {
            baseWidth = CameraManager.getRectWidth();
        }
        scaleX = CameraManager.getRectWidth() / baseWidth;
        scaleY = CameraManager.getRectHeight() / baseHeight;
        cameraX = CameraManager.getCenterX();
        cameraY = CameraManager.getCenterY();
    }
    @Override
    public void deallocate() {

    }

    /**
     * Resets the shared base size, so the next updateScale takes a new base, and leaves the
     * camera's listeners. The reset also affects every other anchor.
     */
    @Override
    public void _deallocateClass() {
        baseWidth =0;
        baseHeight =0;
        if (CameraManager.listeners != null) CameraManager.listeners.remove(this);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherObject) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect cell) {
        isGlobalEntity = true;
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {

    }

    @Override
    public void update() {
        // Following pauses while a camera override is active. Continuing the example, offsetX 100
        // at scaleX 0.5 with the camera at 800 places the anchor at 750.
        if(followCamera && !CameraManager.isOverrideActive()){
            initOffsets();
            position.coordX = cameraX - (offsetX * scaleX);
            position.coordY = cameraY - (offsetY * scaleY);
        }
        // This runs after the follow step, so the bone's world position wins. Scale always copies
        // the bone, and rotation does so only when rotateWithParent is set.
        if(parentBone != null){
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            if(rotateWithParent)rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if(parentBone != null){
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            if(rotateWithParent)rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override public void onCinematicEvent(String command, String[] params, Cinematic cin) {
        switch (command)
        {
            case "activate":
                // activate and followCamera need exactly "true" in the first parameter, while
                // lockX and lockY read the second parameter with case-insensitive parseBoolean.
                active = params[0].equals("true");
                break;
            case "lockX":
                lockX = Boolean.parseBoolean(params[1]);
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(params[1]);
                break;
            case "followCamera":
                followCamera = params[0].equals("true");
                break;
        }
    }
    @Override
    public void onSwitchEvent(Switch_v2 sw, String command, String params) {
        switch (command) {
            case "activate":
                active = params.equals("true");
                break;
            case "lockX":
                lockX = Boolean.parseBoolean(params);
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(params);
                break;
            case "followCamera":
                followCamera = params.equals("true");
                break;
        }
    }

    @Override
    public void updateFromParent(float x, float y, float angle, float width, float height) {
        // Locked axes pass zero to the parent update. With a parent bone both offsets are zeroed,
        // and the angle too when rotating with the bone, since update takes those values from the
        // bone.
        if(lockY) {
            y = 0;
        }
        if(lockX) {
            x = 0;
        }
        if (parentBone != null){
            if (rotateWithParent){
                x = 0;
                y = 0;
                angle = 0;
            }
            else{
                x = 0;
                y = 0;
            }
        }
        super.updateFromParent(x, y, angle, width, height);

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // The bounds are rebuilt here because update moves the anchor without touching them. The
        // outline is drawn at 255 when active and at 96 when not.
        top = position.coordY -50f;
        bottom = position.coordY +50f;
        right = position.coordX +50f;
        left = position.coordX - 50f;
        super.paintDebug(polygonSpriteBatch, point);
        int color = 255;
        if(!active)color =96;
        Bitmap.drawLines(polygonSpriteBatch,new float[] {left,top,right,top,right,bottom,left,bottom},(int) CameraManager.pixelSize, 4,color,color,color,255,-point.coordX,-point.coordY);

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onCameraUpdate() {
        // The scale is taken from CameraManager, not from the static scaleX and scaleY, so moves
        // made between updateScale calls are tracked. The offsets are zero until initOffsets has
        // run.
        if(followCamera){
            float cameraScaleX = (CameraManager.getRectWidth() / baseWidth);
            float cameraOffsetX = (offsetX * cameraScaleX);
            if(position == null)
                position = new Vec3();
            position.coordX = CameraManager.getCenterX() - cameraOffsetX;
            float cameraScaleY = (CameraManager.getRectHeight() / baseHeight);
            float cameraOffsetY = (offsetY * cameraScaleY);
            position.coordY = CameraManager.getCenterY() - cameraOffsetY;

            top = position.coordY -50f;
            bottom = position.coordY +50f;
            right = position.coordX +50f;
            left = position.coordX - 50f;
        }
    }
}
