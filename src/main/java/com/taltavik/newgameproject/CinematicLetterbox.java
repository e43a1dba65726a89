/*
 * Drives the camera and the black screen-edge bars during scripted sequences. Switch events and
 * cinematic events turn manual control on, which suspends the game world, sets a CameraManager
 * override and registers this object as GameplayScreen.paintOverlay. Turning it off releases the
 * override and resumes the world. On each update, while both the override and manual control are
 * active, the camera eases towards this object's bounds and the bars grow towards their configured
 * fractions. The bounds come from a parent bone or from the map bounds. Otherwise the bars shrink,
 * and the overlay slot is cleared once they are near zero; paintOnGUI draws the bars in screen
 * space.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.camera.CameraManager;
import app.screens3.GameplayScreen;
import cinematic.Cinematic;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class CinematicLetterbox extends AnimatedGameObject
{
    /**
     * Passed to CameraManager.followRect, then its edges are read as the starting point of each
     * easing step.
     */
    public ScalableRect cameraViewRect;
    /**
     * The rect the camera follows while manual control is on, rebuilt every frame from the eased
     * edges. _deallocateClass sets it to null.
     */
    public ScalableRect letterboxRect;
    public ScalableRect manualRect;
    /**
     * Snapshot of letterboxRect, taken after each eased frame.
     */
    public ScalableRect historyRect;
    /**
     * Restored into lerpSpeed when a lerp event carries the value "default".
     */
    public float defaultLerpSpeed;
    public float lerpSpeed;
    /**
     * The four letterBox values are target bar sizes, given as fractions of the screen size. The
     * map attributes set them, with defaults of 0 for left and right and 0.07 for top and bottom.
     */
    public float letterBoxBottom;
    public float letterBoxLeft;
    /**
     * Bar easing speed; overlayAlpha eases at 1.5 times this value.
     */
    public float letterBoxLerpSpeed;
    public float letterBoxRight;
    public float letterBoxTop;
    /**
     * The four bar fields hold the current bar fractions. They start at 0 and ease towards the
     * letterBox targets or back to 0.
     */
    public float bottomBar;
    public boolean isDeallocating;
    /**
     * True between beginManualControl and endManualControl. Camera easing also requires the
     * CameraManager override to be active.
     */
    public boolean manualControlActive;
    public float leftBar;
    public float overlayAlpha;
    public float rightBar;
    public float topBar;
    
    public CinematicLetterbox(final EntityMapInfo entityMapInfo) {
        super(9000, entityMapInfo);
        this.isDeallocating = false;
        this.cameraViewRect = new ScalableRect();
        this.manualRect = new ScalableRect();
        this.historyRect = new ScalableRect();
        this.overlayAlpha = 0.0f;
        this.lerpSpeed = 0.1f;
        this.defaultLerpSpeed = 0.1f;
        this.setScale(1.0f, 1.0f);
        // Bounds must be computed before letterboxRect is built from left, top, right and bottom.
        this.updateBoundsFromPosition(this.entityMapInfo);
        this.letterboxRect = new ScalableRect(this.left, this.top, this.right - this.left, this.bottom - this.top);
        // Attribute values are strings parsed as floats, so a non-numeric value throws
        // NumberFormatException during construction.
        this.letterBoxLeft = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("letterBoxLeft", "0.00"));
        this.letterBoxRight = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("letterBoxRight", "0.00"));
        this.letterBoxTop = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("letterBoxTop", "0.07"));
        this.letterBoxBottom = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("letterBoxBottom", "0.07"));
        this.letterBoxLerpSpeed = Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault("letterBoxLerpSpeed", "0.05"));
    }
    
    private void updateBoundsFromPosition(final EntityMapInfo entityMapInfo) {
        final float scaleX = this.getScaleX();
        final float scaleY = this.getScaleY();
        // With a bone, the box is one screen in size, centred on the position and scaled by the
        // bone scale: a screenWidth of 1920 with scaleX 0.5 spans 480 on each side. Without a
        // bone, the map bounds supply offsets at indices 0 to 3 as left, top, right and bottom.
        if (this.parentBone != null) {
            this.left = this.position.coordX - GameManager.screenWidth / 2 * scaleX;
            this.right = this.position.coordX + GameManager.screenWidth / 2 * scaleX;
            this.top = this.position.coordY - GameManager.screenHeight / 2 * scaleY;
            this.bottom = this.position.coordY + GameManager.screenHeight / 2 * scaleY;
        }
        else {
            this.left = this.position.coordX + entityMapInfo.bounds[0] * scaleX;
            this.right = this.position.coordX + entityMapInfo.bounds[2] * scaleX;
            this.top = this.position.coordY + entityMapInfo.bounds[1] * scaleY;
            this.bottom = this.position.coordY + entityMapInfo.bounds[3] * scaleY;
        }
    }
    
    public final void fadeBarsOut() {
        this.leftBar = GeometryUtil.lerp(this.leftBar, 0.0f, this.letterBoxLerpSpeed);
        this.rightBar = GeometryUtil.lerp(this.rightBar, 0.0f, this.letterBoxLerpSpeed);
        this.topBar = GeometryUtil.lerp(this.topBar, 0.0f, this.letterBoxLerpSpeed);
        this.bottomBar = GeometryUtil.lerp(this.bottomBar, 0.0f, this.letterBoxLerpSpeed);
        this.overlayAlpha = GeometryUtil.lerp(this.overlayAlpha, 0.0f, this.letterBoxLerpSpeed * 1.5f);
        // The slot is cleared only when all four bars are within 0.01 and the overlay is still
        // this object, so an overlay that another object registered is left alone.
        if (this.leftBar <= 0.01f && this.rightBar <= 0.01f && this.topBar <= 0.01f && this.bottomBar <= 0.01f && GameplayScreen.paintOverlay != null && GameplayScreen.paintOverlay.getUID() == this.UID) {
            GameplayScreen.paintOverlay = null;
        }
    }
    
    public final void lerpBarsToLetterbox() {
        this.leftBar = GeometryUtil.lerp(this.leftBar, this.letterBoxLeft, this.letterBoxLerpSpeed);
        this.rightBar = GeometryUtil.lerp(this.rightBar, this.letterBoxRight, this.letterBoxLerpSpeed);
        this.bottomBar = GeometryUtil.lerp(this.bottomBar, this.letterBoxBottom, this.letterBoxLerpSpeed);
        this.topBar = GeometryUtil.lerp(this.topBar, this.letterBoxTop, this.letterBoxLerpSpeed);
        // Alpha aims for 255 at 1.5 times the bar speed, which is 0.075 with the default 0.05.
        this.overlayAlpha = GeometryUtil.lerp(this.overlayAlpha, 255.0f, this.letterBoxLerpSpeed * 1.5f);
    }
    
    public final void suspendGameplay() {
        GameplayScreen.gameWorld.suspend();
    }
    
    public final void endManualControl() {
        this.manualControlActive = false;
        // Reverses beginManualControl: the camera is handed manualRect and released from the
        // override before the world resumes.
        CameraManager.followRect(this.manualRect);
        CameraManager.setOverride(false);
        GameManager.clearAdFlag();
        GameplayScreen.gameWorld.resume();
    }
    
    public final void beginManualControl() {
        this.suspendGameplay();
        CameraManager.followRect(this.manualRect);
        CameraManager.setOverride(true);
        // Taking the overlay slot makes shouldUpdateObject keep this object updating while it is
        // out of view, so fadeBarsOut can later finish and release the slot.
        GameplayScreen.paintOverlay = this;
        this.manualControlActive = true;
    }
    
    @Override
    public void update() {
        // While a cinematic plays, update does nothing. updateAfterCinematicTimeLineUpdate repeats
        // the same steps, apart from syncing with the bone.
        if (this.isCinematicPlaying) {
            return;
        }
        // Position, scale and rotation are copied from the bone so that the bounds computed next
        // follow the animated bone.
        if (this.parentBone != null) {
            this.position.coordX = this.parentBone.getWorldX();
            this.position.coordY = this.parentBone.getWorldY();
            this.setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
            this.rotation = this.parentBone.getRotation();
        }
        this.updateBoundsFromPosition(this.entityMapInfo);
        if (CameraManager.isOverrideActive() && this.manualControlActive) {
            // The camera is rotated by the negated rotation of this object.
            GameManager.gameCamera.setRotation(-this.rotation);
            // Ease the current camera view towards this object's bounds
            CameraManager.followRect(this.cameraViewRect);
            final float newLeft = GeometryUtil.lerp(this.cameraViewRect.left, this.left, this.lerpSpeed);
            final float newRight = GeometryUtil.lerp(this.cameraViewRect.right, this.right, this.lerpSpeed);
            final float newTop = GeometryUtil.lerp(this.cameraViewRect.top, this.top, this.lerpSpeed);
            final float newBottom = GeometryUtil.lerp(this.cameraViewRect.bottom, this.bottom, this.lerpSpeed);
            // letterboxRect is rebuilt from the eased edges, with width equal to right minus left.
            // For example, newLeft 100 and newRight 1060 give a width of 960.
            this.letterboxRect.setBaseCenterX(newLeft);
            this.letterboxRect.setBaseCenterY(newTop);
            this.letterboxRect.setBaseWidth(newRight - newLeft);
            this.letterboxRect.setBaseHeight(newBottom - newTop);
            CameraManager.followRect(this.letterboxRect);
            this.historyRect.copyFrom(this.letterboxRect);
            this.lerpBarsToLetterbox();
        }
        else {
            // The bars shrink whenever manual control is off or the override is inactive,
            // including after another object releases the override.
            this.fadeBarsOut();
        }
    }
    
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Same steps as update, run without the cinematic check and without the bone sync.
        this.updateBoundsFromPosition(this.entityMapInfo);
        if (CameraManager.isOverrideActive() && this.manualControlActive) {
            GameManager.gameCamera.setRotation(-this.rotation);
            CameraManager.followRect(this.cameraViewRect);
            final float newLeft = GeometryUtil.lerp(this.cameraViewRect.left, this.left, this.lerpSpeed);
            final float newRight = GeometryUtil.lerp(this.cameraViewRect.right, this.right, this.lerpSpeed);
            final float newTop = GeometryUtil.lerp(this.cameraViewRect.top, this.top, this.lerpSpeed);
            final float newBottom = GeometryUtil.lerp(this.cameraViewRect.bottom, this.bottom, this.lerpSpeed);
            this.letterboxRect.setBaseCenterX(newLeft);
            this.letterboxRect.setBaseCenterY(newTop);
            this.letterboxRect.setBaseWidth(newRight - newLeft);
            this.letterboxRect.setBaseHeight(newBottom - newTop);
            CameraManager.followRect(this.letterboxRect);
            this.historyRect.copyFrom(this.letterboxRect);
            this.lerpBarsToLetterbox();
        }
        else {
            this.fadeBarsOut();
        }
    }
    
    @Override
    public boolean shouldUpdateObject(final ScalableRect scalableRect) {
        // Owning the overlay forces updates regardless of the view rect, so the fade-out can
        // complete off screen.
        return (GameplayScreen.paintOverlay != null && GameplayScreen.paintOverlay.UID == this.UID) || super.shouldUpdateObject(scalableRect);
    }
    
    @Override
    public void updateObjectBounds() {
        this.updateBoundsFromPosition(this.entityMapInfo);
    }
    
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
    }
    
    @Override
    public void paint(final PolygonSpriteBatch polygonSpriteBatch, final Vec3 vec3) {
    }
    
    @Override
    public void paintDebug(final PolygonSpriteBatch polygonSpriteBatch, final Vec3 vec3) {
        // Debug view: a yellow outline of the bounds, plus a label on letterboxRect.
        Bitmap.drawLine(polygonSpriteBatch, this.left - vec3.coordX, this.top - vec3.coordY, this.left - vec3.coordX, this.bottom - vec3.coordY, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.left - vec3.coordX, this.top - vec3.coordY, this.right - vec3.coordX, this.top - vec3.coordY, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.left - vec3.coordX, this.bottom - vec3.coordY, this.right - vec3.coordX, this.bottom - vec3.coordY, 3, 255, 255, 0, 255);
        Bitmap.drawLine(polygonSpriteBatch, this.right - vec3.coordX, this.bottom - vec3.coordY, this.right - vec3.coordX, this.top - vec3.coordY, 3, 255, 255, 0, 255);
        this.letterboxRect.drawLabel(polygonSpriteBatch, "CameraObject ", vec3, 255, 0, 0, 255, 6.0f);
    }
    
    @Override
    public void paintOnGUI(final PolygonSpriteBatch polygonSpriteBatch) {
        // Alpha is set to 255 before drawing, so the bars below use full opacity.
        this.overlayAlpha = 255.0f;
        // Each bar reaches 100 pixels past the screen edges. For example, leftBar 0.07 on a
        // 1920-wide screen covers 134.4 visible pixels, and topBar 0.07 on a 1080-high screen
        // covers 75.6.
        Bitmap.drawPixel(polygonSpriteBatch, -100.0f, -100.0f, GameManager.screenWidth * this.leftBar + 100, GameManager.screenHeight + 100, 0, 0, 0, 255);
        Bitmap.drawPixel(polygonSpriteBatch, GameManager.screenWidth - GameManager.screenWidth * this.rightBar, -100.0f, GameManager.screenWidth * this.rightBar + 100, GameManager.screenHeight + 200, 0, 0, 0, (int)this.overlayAlpha);
        Bitmap.drawPixel(polygonSpriteBatch, -100.0f, -100.0f, GameManager.screenWidth + 200, GameManager.screenHeight * this.topBar + 100, 0, 0, 0, (int)this.overlayAlpha);
        Bitmap.drawPixel(polygonSpriteBatch, -100.0f, GameManager.screenHeight - GameManager.screenHeight * this.bottomBar, GameManager.screenWidth + 200, GameManager.screenHeight * this.bottomBar + 100, 0, 0, 0, (int)this.overlayAlpha);
        Bitmap.drawString(polygonSpriteBatch, "SKIP (6)", GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);
    }
    
    @Override
    public void resetGameObject() {
    }
    
    @Override
    public void updateFromParent(final float deltaX, final float deltaY, final float deltaRot, final float rotCos, final float rotSin) {
        // With a bone, the positional deltas are zeroed because update takes the position from the
        // bone; rotation deltas still pass through.
        super.updateFromParent((this.parentBone != null) ? 0.0f : deltaX, (this.parentBone != null) ? 0.0f : deltaY, deltaRot, rotCos, rotSin);
    }
    
    @Override
    public boolean onCollision(final AnimatedGameObject animatedGameObject) {
        return false;
    }
    
    @Override
    public void animationStateComplete(final int trackIndex) {
    }
    
    @Override
    public void delayedUpdate() {
    }
    
    @Override
    public void onSwitchEvent(final Switch_v2 switch_v2, final String eventName, final float value) {
        // Names are matched with contains, so any event name holding the substring fires.
        // "manualControlOn" is tested before "manualControlOff", and neither name contains the
        // other.
        if (eventName.contains("manualControlOn")) {
            this.beginManualControl();
        }
        else if (eventName.contains("manualControlOff")) {
            this.endManualControl();
        }
        else if (eventName.contains("lerp")) {
            // In the float form, the numeric value becomes the new speed directly.
            this.lerpSpeed = value;
        }
    }
    
    @Override
    public void onSwitchEvent(final Switch_v2 switch_v2, final String eventName, final String value) {
        if (eventName.contains("manualControlOn")) {
            this.beginManualControl();
        }
        else if (eventName.contains("manualControlOff")) {
            this.endManualControl();
        }
        else if (eventName.contains("lerp")) {
            // "default" restores defaultLerpSpeed. Any other text is parsed as a float, and
            // non-numeric text throws.
            if (value.equalsIgnoreCase("default")) {
                this.lerpSpeed = this.defaultLerpSpeed;
            }
            else {
                this.lerpSpeed = Float.parseFloat(value);
            }
        }
        else if (eventName.equals("setParentBone")) {
            // Unlike the other events, this one needs an exact name match. The bone is looked up
            // by name on the parent's skeleton.
            this.parentBone = this.parent.animation.platformObject.skeleton.findBone(value);
        }
    }
    
    @Override
    public void onCreatedAllObjects() {
        // Scale is reset to 1 and the bounds are recomputed once all map objects exist.
        this.setScale(1.0f, 1.0f);
        this.updateBoundsFromPosition(this.entityMapInfo);
    }
    
    @Override
    public boolean removeWithParent() {
        return false;
    }
    
    @Override
    public void animationEvent(final int trackIndex, final float time, final String name) {
    }
    
    @Override
    public void deallocate() {
    }
    
    @Override
    public void _deallocateClass() {
        if (this.isDeallocating) {
            return;
        }
        this.isDeallocating = true;
        // The rect's flag is reset before the reference is dropped. The isDeallocating guard stops
        // a nested call from repeating this.
        if (this.letterboxRect != null) {
            this.letterboxRect.resetFlag();
        }
        this.letterboxRect = null;
        super._deallocateClass();
        this.isDeallocating = false;
    }
    
    @Override
    public void breakFromParent() {
        super.breakFromParent();
        // Clearing the bone sends updateBoundsFromPosition back to the map bounds, and lets parent
        // position deltas pass through again.
        this.parentBone = null;
    }
    
    @Override
    public void onCinematicStartEvent(final Cinematic cinematic) {
    }
    
    @Override
    public void onCinematicEvent(final String s, final String[] array, final Cinematic cinematic) {
        if (s.contains("manualControlOn")) {
            this.beginManualControl();
        }
        else if (s.contains("manualControlOff")) {
            this.endManualControl();
        }
        else if (s.contains("lerp")) {
            // The lerp value is read from the second array element, so an array with fewer than
            // two entries throws.
            if (array[1].equalsIgnoreCase("default")) {
                this.lerpSpeed = this.defaultLerpSpeed;
            }
            else {
                this.lerpSpeed = Float.parseFloat(array[1]);
            }
        }
    }
}
