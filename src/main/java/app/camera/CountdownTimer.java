/*
 * Counts down milliseconds on screen, removing a fixed 16.666 per update while running (about one
 * 60 Hz frame). Below 9000 ms it marks itself finished and from then on also steps its own
 * animation. On each running update it copies a source bone's scale, rotation and world position
 * onto a target bone. Most engine callbacks are left empty.
 */
package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class CountdownTimer extends AnimatedGameObject {
    public boolean deallocating = false;

    public float initialTime;
    public float remainingTime;
    public boolean running;
    public boolean finished;
    public boolean reversed;
    public float elapsedMillis;

    public BoneBoundEntity controller;
    public Bone targetBone;
    public Bone sourceBone;
    public Vec3 anchor = new Vec3(0,0,0);

    public CountdownTimer(int millis) {
        super(356);
        // The timer's position is fixed at 750,100, while paintOnGUI draws its text at 650,200.
        position = new Vec3(750, 100);
        initialTime = millis;
        remainingTime = millis;
        running = false;
        finished = false;
    }

    public float getRemainingTime() {
        return remainingTime;
    }
    public void setReversed(boolean value) {
        reversed = value;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Shows remainingTime in whole seconds.
        Bitmap.drawString(polygonSpriteBatch, "Time : " + (int)(remainingTime/1000), 650, 200);
    }

    public final void updateAnimation() {
        animation.update();
    }

    @Override
    public void update() {
        // A stopped timer neither counts down nor updates its bones.
        if(!running) return;

        // For example, starting at 10000, the value after 60 updates is 9000.04, so the 61st
        // update (8983.37) is the first to set finished.
        remainingTime -= 16.666;
        if (remainingTime < 9000) {
            finished = true;
        }
        // controller, targetBone and sourceBone must be set before the timer runs, or these calls
        // throw NullPointerException.
        controller.updateTransform();
        if (finished)
            updateAnimation();
        
        targetBone.setScale(sourceBone.getScaleX(),sourceBone.getScaleY());
        targetBone.setRotation(sourceBone.getRotation());
        // The Y world position is negated when copied onto the target bone.
        targetBone.setPosition(sourceBone.getWorldX(),-sourceBone.getWorldY()-0f);
    }

    @Override
    public void onExternalEvent(int eventCode, GameEntity arg) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean shouldUpdateObject(ScalableRect camRect) {
        return true;
    }

    @Override
    public boolean onCollision(AnimatedGameObject e) {
        return false;
    }
    @Override
    public void _deallocateClass() {
        // Guards against nested calls. The bone references are cleared and the controller released
        // before the base class deallocates.
        if (deallocating) return;
        deallocating = true;
        targetBone = null;
        sourceBone = null;
        if (controller != null) controller.release();controller = null;
        super._deallocateClass();
        deallocating = false;
    }

}
