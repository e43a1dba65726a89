/*
 * A level object that makes itself the current respawn point, or defines a respawn area, depending
 * on its `activation` attribute. With `touch`, a collision with an object whose ID is 100
 * registers it as `RespawnManager.safePointObject`. With `enterScreen`, it registers once when it
 * first lies inside the paint rect; with `respawnArea`, it instead passes a rect of its collision
 * bounds to `setRespawnArea`. When `followCamera` is on, `update` and the camera-listener callback
 * keep it at a fixed offset from the camera centre, scaled by the camera's size.
 */
package respawn;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

import app.camera.CameraListener;
import app.camera.CameraManager;
import collision.PolygonShape;

public class SafePointObject extends AnimatedGameObject implements CameraListener {
    public float baseWidth;
    public float baseHeight;
    public boolean followCamera;
    public float offsetX;
    public float offsetY;
    public boolean bossSceneWithVfx;
    public String activation;
    public final String touchTrigger = "touch";
    public final String enterScreenTrigger = "enterScreen";
    public final String respawnAreaTrigger = "respawnArea";
    public boolean destroyed = false;
    public boolean pendingRespawn = true;

    public SafePointObject(EntityMapInfo parameters) {
        super(-1, parameters);
        readParameters(parameters);
        collision = new PolygonShape(this, parameters.bounds);
        collision.setLayer("layerPowerUp");
        gameObject = this;
    }

    /**
     * True when the trigger name contains the activation text, so any substring of a trigger name
     * also matches that trigger.
     */
    public final boolean hasActivation(String value) {
        return value.contains(activation);
    }

    public final void readParameters(EntityMapInfo eo) {
        // Defaults to `touch`; a `respawnArea` key of any value overrides an explicit
        // `activation`.
        activation = eo.attributes.containsKey("activation") ? eo.attributes.get("activation") : "touch";

        if(eo.attributes.containsKey("respawnArea")){
            activation = "respawnArea";
        }

        // `Boolean.parseBoolean` ignores case, so "TRUE" enables it; a missing key gives false.
        bossSceneWithVfx = eo.attributes.containsKey("isBossSceneWithVFX") && Boolean.parseBoolean(eo.attributes.get("isBossSceneWithVFX"));

        // Camera follow options
        followCamera = Boolean.parseBoolean(eo.attributes.getOrDefault("followCamera", "false"));
        // The listener is registered only here, so enabling `followCamera` later through
        // `onSwitchEvent` does not register it.
        if (followCamera) CameraManager.addListener(this);
    }

    /**
     * A zero field means the baseline is not yet captured, so each axis is recorded once. E.g.
     * camera centre X 500 with position X 450 gives offsetX 50.
     */
    public final void captureBaseline() {
        if (baseHeight == 0f) {
            baseHeight = CameraManager.getRectHeight();
            offsetY = CameraManager.getCenterY() - position.coordY;
        }
        if (baseWidth == 0f) {
            baseWidth = CameraManager.getRectWidth();
            offsetX = CameraManager.getCenterX() - position.coordX;
        }
    }

     /**
     * Updates object attributes from event values
     * @param switchObject info on the switch that sent a switch event
     * @param var attribute name
     * @param value value of the given attribute as string
     */
    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String var, String value) {
        // Only `followCamera` is handled, and only the exact lowercase text "true" enables it.
        switch (var) {
            case "followCamera":
                followCamera = value.equals("true");
                break;
        }
    }

    /**
     * Moves by the parent's translation, then rotates around the parent's position; adding the
     * difference to the rotated point is the same as assigning it. The object is then re-added to
     * the spatial grid cells.
     */
    @Override
    public void updateFromParent(float deltaX, float deltaY, float rotationDelta, float cosTheta, float sinTheta) {
        saveOldParameters();
        position.coordX += deltaX;
        position.coordY += deltaY;

        float nextX = GeometryUtil.rotatePointX(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, cosTheta, sinTheta);
        float nextY = GeometryUtil.rotatePointY(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, cosTheta, sinTheta);

        position.coordX += (nextX - position.coordX);
        position.coordY += (nextY - position.coordY);

        if(LevelManager.getInstance() != null && gameObject != null){
            LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);
        }

        this.updateChildren();
    }

    @Override
    public void _deallocateClass() {
        // The guard stops a nested call from deallocating twice while `super._deallocateClass`
        // runs; clearing it afterwards lets the object be deallocated again later.
        if(destroyed){
            return;
        }
        destroyed = true;
        if (CameraManager.listeners != null) CameraManager.listeners.remove(this);

        super._deallocateClass();

        destroyed = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // Keeps the captured offset proportional to the camera's size. E.g. baseWidth 1000,
        // offsetX 50, camera width 2000 and centre X 800 give scale 2, offset 100 and X 700.
        if (followCamera && !CameraManager.isOverrideActive()) {
            captureBaseline();

            float scaleX = CameraManager.getRectWidth() / baseWidth;
            float offsetXScaled = offsetX * scaleX;
            position.coordX = CameraManager.getCenterX() - offsetXScaled;

            float scaleY = CameraManager.getRectHeight() / baseHeight;
            float offsetYScaled = offsetY * scaleY;
            position.coordY = CameraManager.getCenterY() - offsetYScaled;
        }

        collision.updatePosition();

        if (!GeometryUtil.isInsideRect(this, LevelManager.paintRect)) {
            return;
        }

        // `pendingRespawn` makes screen-entry activation happen only once per object.
        if ((hasActivation(enterScreenTrigger) || hasActivation(respawnAreaTrigger)) && pendingRespawn) {
            pendingRespawn = false;
            if(activation.equals(respawnAreaTrigger)){
                collision.updatePosition();
                // Converts the centred collision box into a rect given by its top-left corner,
                // width and height.
                ScalableRect respawnArea = new ScalableRect(position.coordX-collision.getWidth()/2, position.coordY-collision.getHeight()/2, collision.getWidth(), collision.getHeight());
                RespawnManager.setRespawnArea(respawnArea);
            } else {
                RespawnManager.safePointObject = this;
            }
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherGameObject) {
        if(otherGameObject.ID == 100 && hasActivation(touchTrigger)){
            RespawnManager.safePointObject = this;
            return true;
        }

        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 offset) {
        collision.draw(polygonSpriteBatch, offset);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float event, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onAwake() {

    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 position) {
        // Labels only the currently registered safe point, compared by UID.
        if(RespawnManager.safePointObject != null){
            if(getUID() == RespawnManager.safePointObject.getUID()){
                Bitmap.drawStringDiff(polygonSpriteBatch,"LastKnownSafePoint",this.position,position);
            }
        }
    }

    /**
     * Repeats the camera-follow placement without capturing a baseline, then sets a 100×100 bounds
     * box around the new position.
     */
    @Override
    public void onCameraUpdate() {
        if (followCamera) {
            float scaleX = CameraManager.getRectWidth() / baseWidth;
            float offsetXScaled = offsetX * scaleX;
            if (position == null) position = new Vec3();
            position.coordX = CameraManager.getCenterX() - offsetXScaled;
            float scaleY = CameraManager.getRectHeight() / baseHeight;
            float offsetYScaled = offsetY * scaleY;
            position.coordY = CameraManager.getCenterY() - offsetYScaled;

            top = position.coordY - 50;
            bottom = position.coordY + 50;
            right = position.coordX + 50;
            left = position.coordX - 50;
        }
    }
}
