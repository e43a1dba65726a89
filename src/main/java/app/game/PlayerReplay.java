/*
 * Plays back a player's recorded motion a fixed number of updates late, drawing a tinted copy of
 * the player skeleton. recordFrame writes each pose into a ring buffer of delay + 2 frames, and
 * playAnimation tags the slot about to be written with an animation request. Once enough updates
 * have passed, update applies and resets one frame per call. Playback runs only while playing is
 * set and stops itself when the gameplay time scale is back at 1.
 */
package app.game;

import app.screens3.GameplayScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationControl;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;

public class PlayerReplay extends AnimatedGameObject implements AnimationControl {
    /**
     * Number of updates counted before the first recorded frame is applied.
     */
    public final int delay;
    public Frame[] frames;
    public int frameCounter;
    public boolean playing;
    /**
     * Ring positions into frames; both wrap to 0 at the end.
     */
    public int writeIndex, readIndex;
    /**
     * Looked up by name once; applyFrame sets its rotation each frame.
     */
    public final Bone torso;


    public PlayerReplay(int delay, Color tintColor) {
        super(-1);

        this.animation = new BoneBoundEntity(this, AnimationIds.playerSkeleton);
        // Example: delay 3 gives 5 slots. update applies nothing for the first 4 playing updates
        // (frameCounter rising from 0 to 4) and reads frames from the fifth on.
        frames = new Frame[delay + 2];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new Frame();
            // reset leaves animTrack at -1, so a frame with no animation request changes nothing
            // in applyFrame.
            frames[i].reset();
        }

        writeIndex = 0;
        readIndex = 0;
        this.delay = delay;
        this.tintColor = tintColor;

        torso = animation.platformObject.skeleton.findBone("torso1");
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject otherGameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 cameraPosition) {
        if (!playing) return;
        if (tintColor != null) {
            animation.platformObject.skeleton.setColor(tintColor);
        }
        SpineSkeleton.drawSkeletonFull(spriteBatch, animation.platformObject.skeleton, cameraPosition, false);
    }

    @Override
    public void resetGameObject() {

    }

    public final void applyFrame(Frame f) {
        position.coordX = f.posX;
        position.coordY = f.posY;
        rotation = f.rotation;
        animation.platformObject.skeleton.setFlipX(f.flipped);
        setDeltaTime(f.deltaTime);
        // -1 means no animation change was recorded with this pose.
        if (f.animTrack != -1) {
            animation.setAnimation(f.animTrack, f.animLoop, f.animStart);
        }
        // recordFrame does not fill torsoRotation, so a reset frame carries 0.
        torso.setRotation(f.torsoRotation);
    }

    public void stop() {
        playing = false;
    }

    /**
     * Animation fields are left as they are, so a request from playAnimation for this slot stays
     * with the pose.
     */
    public void recordFrame(float posX, float posY, float rotation, boolean flipped, float deltaTime) {
        frames[writeIndex].posX = posX;
        frames[writeIndex].posY = posY;
        frames[writeIndex].rotation = rotation;
        frames[writeIndex].flipped = flipped;
        frames[writeIndex].deltaTime = deltaTime;

        writeIndex++;
        if (writeIndex >= frames.length) writeIndex = 0;
    }

    @Override
    public void update() {
        if (!playing) return;
        // Exact comparison: only a scale of exactly 1 stops playback.
        if (GameplayScreen.getTimeScale() == 1) {
            stop();
            return;
        }
        if (frameCounter > delay) {
            applyFrame(frames[readIndex]);
            // Cleared after use so the slot carries no old animation request when the writer
            // reaches it again.
            frames[readIndex].reset();
            readIndex++;
            if (readIndex >= frames.length) readIndex = 0;
        } else {
            frameCounter++;
        }
        // Runs on every playing update, also while still counting toward the delay.
        animation.updateTransform();
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float delay, String eventName) {

    }

    /**
     * Writes to frames[writeIndex], the slot the next recordFrame fills, so the request replays
     * together with that pose.
     */
    @Override
    public void playAnimation(int track, boolean loop, int tranitionAnimIndex) {
        Frame frame = frames[writeIndex];
        frame.animTrack = track;
        frame.animLoop = loop;
        frame.animStart = tranitionAnimIndex;
    }

    /**
     * Applied straight away, not recorded for playback.
     */
    @Override
    public void setMix(Animation from, Animation to, float duration) {
        animation.platformObject.mixAnimations(from, to, duration);
    }

    public class Frame {
        public float posX, posY;
        public float rotation;
        public boolean flipped;
        public float deltaTime;
        public int animTrack;
        public boolean animLoop;
        public float torsoRotation;
        public int animStart;

        public void reset() {
            posX = 0;
            posY = 0;
            rotation = 0;
            flipped = false;
            deltaTime = 1;
            animTrack = -1;
            animLoop = false;
            animStart = -1;
        }
    }

}
