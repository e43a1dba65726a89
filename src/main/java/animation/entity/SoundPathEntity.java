/*
 * Runs a map platform that can follow a path, rotate in one of several modes, carry enemies
 * standing on its collider, track the camera, and play or stop a configured sound. Each frame,
 * update() first saves the previous position, then lets the parent class update and applies any
 * camera follow. After that it rotates, moves along the path, carries riders by this frame's
 * position and rotation deltas, shifts the collider by the same deltas, then handles the sound
 * delay, volume and screen enter/exit. previousX/previousY and lastRotation must be captured
 * before anything moves, because every carry and collider step is a difference from them. The
 * sound instance id arrives later through the onEvent callback; soundPending marks a looping sound
 * that was stopped for silence or sleep and should restart.
 */
package animation.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import app.game.EnemyEntity;
import app.debug.DebugManager;
import app.debug.GameLog;
import app.camera.CameraListener;
import app.camera.CameraManager;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.common.SoundEffect;
import collision.CollisionShape;
import collision.PolygonCollider;

/**
 * Acts as its own camera listener and sound callback, so the camera manager and sound manager call
 * back into this same object.
 */
public class SoundPathEntity extends ParallaxScrollPlatform implements CameraListener, SoundCallback {
    /**
     * When set, its min/max extents replace the computed bounds, and its collisionResults list is
     * the set of objects this platform carries.
     */
    public PolygonCollider physicsBody;

    /**
     * Integer degrees; the sweep modes turn back or stop when the normalized rotation comes within
     * one step of sweepFrom.
     */
    public int sweepFrom;
    public float angularVelocity;
    public int sweepTo;
    /**
     * The timed modes pause whenever the normalized rotation is within one step of a multiple of
     * this angle; with 0 the float remainder is NaN, the test is false and no pause happens.
     */
    public float cycleAngle;
    public boolean skipParentUpdate;
    public float initialRotation;
    public boolean ignoreParentRotation;
    public boolean ignoreParentX;
    public boolean ignoreParentY;
    /**
     * Set when a looping sound was stopped because it went silent or the entity slept;
     * updateSoundDelay restarts it once the volume is above zero.
     */
    public boolean soundPending;
    public float velocityX;
    public float velocityY;
    /**
     * 1 selects sweepByMode, 2 sweepWithLimit, 4 faceVelocityDirection (only with a path); any
     * other value spins continuously.
     */
    public int rotationMode;
    public float lastRotation;
    public int pathSpeed;
    public float previousX;
    public float previousY;
    /**
     * Nonzero selects the paused, reversing sweepRotation; zero selects sweepRotationStep.
     */
    public int sweepMode;
    public FrameTimer sweepTimer;
    public int maxAngle;
    public boolean hasMaxAngle;
    public int soundId;
    public int soundLoopCount;
    public float soundVolume;
    public float soundPitch;
    public FrameTimer soundDelayTimer;
    /**
     * Compared against playOnEnterScreen/playOnSwitch; it stays 0 when no soundPath is given,
     * which matches neither, so screen entry then plays nothing.
     */
    public int soundPlayType;
    public int soundStopType;
    /**
     * Counts calls to updateSoundDelay so the volume is pushed to the playing instance only every
     * 31st call.
     */
    public int volumeCheckCounter;
    /**
     * Camera rectangle size and the camera-centre-to-entity offset, captured once when following
     * starts; 0 means not yet captured.
     */
    public float cameraBaseWidth;
    public float cameraOffsetX;
    public float cameraBaseHeight;
    public float cameraOffsetY;
    public boolean scrollingTexture;
    public boolean deallocated = false;
    /**
     * -1 means no instance is known yet; it is filled in by onEvent and is not cleared when the
     * sound stops.
     */
    public long soundInstanceId = -1;
    public int playOnEnterScreen = 1;
    public int playOnSwitch = 2;
    public int stopOnExitScreen = 1;
    public int stopOnSwitch = 2;
    public Vec3 initialPosition = new Vec3();
    public boolean insideScreen;
    public boolean followCamera;
    public boolean followCameraX;
    public boolean followCameraY;

    /**
     * Camera follow axes default to true, but they are read only when followCamera is on at load
     * time, and only then is the entity registered as a camera listener.
     */
    public SoundPathEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.ID = 9991;
        this.insideScreen = false;
        loadSoundParams(entityMapInfo);
        followCamera = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            followCameraX = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCameraY", "true"));
            CameraManager.addListener(this);
        }
    }

    /**
     * Reads sound attributes from the map entry; without a soundPath attribute every sound field
     * keeps its default and nothing is loaded.
     */
    public final void loadSoundParams(EntityMapInfo entityMapInfo) {
        String soundPath = entityMapInfo.attributes.get("soundPath");
        if (soundPath == null) {
            return;
        }
        this.soundId = PlatformService2.hashString(soundPath);
        SoundManager.loadSound(soundId, soundPath);

        // Any value other than "enterScreen" (or "exitScreen" below) falls back to the
        // switch-driven type.
        String playType = entityMapInfo.attributes.getOrDefault("soundPlayType", "switch");
        this.soundPlayType = playType.equals("enterScreen") ? playOnEnterScreen : playOnSwitch;

        String stopType = entityMapInfo.attributes.getOrDefault("soundStopType", "switch");
        this.soundStopType = stopType.equals("exitScreen") ? stopOnExitScreen : stopOnSwitch;

        // A loop count of -1 makes playOneShot request a looping sound and lets updateSoundDelay
        // restart it; malformed numbers throw NumberFormatException here.
        this.soundLoopCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("soundLoopCount", "1"));
        this.soundVolume = Float.parseFloat(entityMapInfo.attributes.getOrDefault("soundVolume", "1"));
        this.soundPitch = Float.parseFloat(entityMapInfo.attributes.getOrDefault("soundPitch", "0"));

        float playDelayTime = Float.parseFloat(entityMapInfo.attributes.getOrDefault("soundPlayDelayTime", "0"));
        // A delay timer exists only for a nonzero delay; with it, playSound starts the timer
        // instead of playing at once.
        if (playDelayTime != 0) {
            this.soundDelayTimer = new FrameTimer(playDelayTime);
        }
    }

    /**
     * The frame count also becomes sweepMode, so any nonzero count selects the paused sweep in
     * sweepByMode and 0 selects the plain step.
     */
    public void startSweepTimer(int frames) {
        sweepMode = frames;
        sweepTimer = new FrameTimer(frames);
        sweepTimer.start();
    }

    /**
     * Ping-pong rotation with pauses: near each multiple of cycleAngle it holds its angle until
     * the sweep timer elapses, then steps and reverses at sweepFrom.
     */
    public final void sweepRotation() {
        float normalizedRotation = GeometryUtil.normalizeAngle(this.rotation);

        // Example: cycleAngle 90, angularVelocity 2, normalized 180.5 gives remainder 0.5 < 2, so
        // the timer advances and rotation is held until advance returns true.
        if (sweepTimer.isRunning() && normalizedRotation % this.cycleAngle < Math.abs(this.angularVelocity)) {
            if (!sweepTimer.advance(this.deltaTime)) {
                return;
            }
        }

        this.rotation += this.angularVelocity;
        normalizedRotation = GeometryUtil.normalizeAngle(this.rotation);

        // On reversal the old target becomes the next limit and the current truncated angle
        // becomes the new target, so the sweep swings back and forth between the two.
        if (GeometryUtil.angleDifference(normalizedRotation, this.sweepFrom) < Math.abs(this.angularVelocity)) {
            this.sweepFrom = this.sweepTo;
            this.sweepTo = (int) normalizedRotation;
            this.angularVelocity = -this.angularVelocity;
        }
    }

    /**
     * Derives the left/right/top/bottom box; a collider, when present, overrides whatever the
     * position-based box produced.
     */
    public final void recalculateBounds() {
        if (this.position == null || this.bounds == null) {
            DebugManager.log("nullPointer: " + this + ", pos: " + this.position + ", bounds: " + this.bounds, (short) 1);
        }
        if (this.bounds == null) {
            // Without a bounds array a fixed 200 by 200 box around the position is used.
            this.left = this.position.coordX - 100.0F;
            this.right = this.position.coordX + 100.0F;
            this.top = this.position.coordY - 100.0F;
            this.bottom = this.position.coordY + 100.0F;
        } else {
            // The bounds array holds offsets in the order left, top, right, bottom; position
            // (50,20) with bounds [-10,-5,10,5] gives left 40, right 60, top 15, bottom 25.
            this.left = this.position.coordX + this.bounds[0];
            this.right = this.position.coordX + this.bounds[2];
            this.top = this.position.coordY + this.bounds[1];
            this.bottom = this.position.coordY + this.bounds[3];
        }

        if (this.physicsBody != null) {
            this.left = this.physicsBody.minX;
            this.right = this.physicsBody.maxX;
            this.top = this.physicsBody.minY;
            this.bottom = this.physicsBody.maxY;
        }
    }

    /**
     * Moves the collider by the distance since previousX/previousY, so it relies on those being
     * saved before this frame's movement; the rotation applied is the absolute rotation about the
     * entity position.
     */
    public void updateCollisionBody() {
        if (this.physicsBody != null) {
            this.physicsBody.translate(this.position.coordX - this.previousX,
                    this.position.coordY - this.previousY);
            this.physicsBody.rotateAround(this.position, this.rotation);
        }
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if teardown is already under way, so a call that re-enters from the
        // parent class's teardown does nothing; the flag is cleared again when this call finishes.
        if (this.deallocated) {
            return;
        }

        this.deallocated = true;

        // Unregistering comes first so the camera cannot call onCameraUpdate on an entity whose
        // fields are being released.
        if (CameraManager.listeners != null) CameraManager.listeners.remove(this);

        if (this.physicsBody != null) {
            this.physicsBody.dispose();
        }
        this.physicsBody = null;

        if (this.initialPosition != null) {
            this.initialPosition.dispose();
        }
        this.initialPosition = null;

        if (this.sweepTimer != null) {
            this.sweepTimer.resetFlag();
        }
        this.sweepTimer = null;

        if (this.soundDelayTimer != null) {
            this.soundDelayTimer.resetFlag();
        }
        this.soundDelayTimer = null;

        super._deallocateClass();
        this.deallocated = false;
    }

    /**
     * Rotates the point half the enemy's collision height from its position about this entity's
     * position by the given angle, then writes the position back with the same half-height
     * removed; posX/posY are extra offsets added first.
     */
    public final void carryObject(EnemyEntity enemy, float posX, float posY, float rotation) {
        float srcX = enemy.position.coordX + posX;
        float srcY = enemy.position.coordY + posY + enemy.collision.getHeight() / 2.0F;
        float centerX = this.position.coordX;
        float centerY = this.position.coordY;
        float newX = GeometryUtil.rotatePointX(centerX, centerY, srcX, srcY, rotation);
        float newY = GeometryUtil.rotatePointY(centerX, centerY, srcX, srcY, rotation);
        enemy.setPosition(newX, newY - enemy.collision.getHeight() / 2.0F);
    }

    /**
     * Used when a parent moves this platform: every object in the collider's collision results is
     * moved by the same translation and rotation delta.
     */
    public final void carryAttachedObjects(float deltaX, float deltaY, float deltaRotation) {
        if (this.physicsBody != null) {
            if (this.physicsBody.collisionResults.size() > 0) {
                ObjectCursor iterator = this.physicsBody.collisionResults.iterator();
                while (iterator.next()) {
                    EnemyEntity enemy = (EnemyEntity) iterator.current();
                    carryObject(enemy, deltaX, deltaY, deltaRotation);
                }
            }
        }
    }

    /**
     * Moves one rider by this frame's own translation and rotation delta (rotation minus
     * lastRotation), so lastRotation and previousX/previousY must already hold the values from
     * before this frame's movement.
     */
    public final void carryObjectWithRotation(EnemyEntity enemy) {
        // If moving too fast vertically, skip
        if (this.position.coordY - this.previousY > enemy.maxVelocityY) {
            return;
        }

        float srcX = enemy.position.coordX + (this.position.coordX - this.previousX);
        float srcY = enemy.position.coordY + (this.position.coordY - this.previousY) + enemy.collision.getHeight() / 2.0F;
        float deltaRotation = this.rotation - this.lastRotation;
        float centerX = this.position.coordX;
        float centerY = this.position.coordY;
        float newX = GeometryUtil.rotatePointX(centerX, centerY, srcX, srcY, deltaRotation);
        float newY = GeometryUtil.rotatePointY(centerX, centerY, srcX, srcY, deltaRotation);
        enemy.setPosition(newX, newY - enemy.collision.getHeight() / 2.0F);
    }

    /**
     * Expects every collision result to be an EnemyEntity, since each is cast before being
     * carried.
     */
    public final void carryAllObjects() {
        if (this.physicsBody != null) {
            if (this.physicsBody.collisionResults.size() > 0) {
                ObjectCursor iterator = this.physicsBody.collisionResults.iterator();
                while (iterator.next()) {
                    EnemyEntity enemy = (EnemyEntity) iterator.current();
                    carryObjectWithRotation(enemy);
                }
            }
        }
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch batch, Vec3 camPos) {
        // Parallax offset is the factor times the distance from the update rectangle's centre to
        // this entity, per axis, and is zeroed on a locked axis.
        float parallaxOffsetX = parallaxFactor * (LevelManager.updateRect.getCenterX() - position.coordX);
        if (lockX) {
            parallaxOffsetX = 0.0f;
        }
        float parallaxOffsetY = parallaxFactor * (LevelManager.updateRect.getCenterY() - position.coordY);
        if (lockY) {
            parallaxOffsetY = 0.0f;
        }
        // Debug outline only: four edges, 3 pixels wide, each edge in its own colour, shifted by
        // parallax and into camera space.
        if (DebugManager.showGrid) {
            Bitmap.drawLine(batch, this.left + parallaxOffsetX - camPos.coordX, this.top + parallaxOffsetY - camPos.coordY, this.left + parallaxOffsetX - camPos.coordX, this.bottom + parallaxOffsetY - camPos.coordY, 3, 255, 255, 0, 255);

            Bitmap.drawLine(batch, this.right + parallaxOffsetX - camPos.coordX, this.top + parallaxOffsetY - camPos.coordY, this.right + parallaxOffsetX - camPos.coordX, this.bottom + parallaxOffsetY - camPos.coordY, 3, 255, 150, 0, 255);

            Bitmap.drawLine(batch, this.right + parallaxOffsetX - camPos.coordX, this.top + parallaxOffsetY - camPos.coordY, this.left + parallaxOffsetX - camPos.coordX, this.top + parallaxOffsetY - camPos.coordY, 3, 64, 224, 208, 255);

            Bitmap.drawLine(batch, this.right + parallaxOffsetX - camPos.coordX, this.bottom + parallaxOffsetY - camPos.coordY, this.left + parallaxOffsetX - camPos.coordX, this.bottom + parallaxOffsetY - camPos.coordY, 3, 0, 0, 255, 255);
        }
    }

    /**
     * Edge-triggered: callbacks fire only when visibility changes. insideScreen starts false, so
     * an entity visible on its first frame gets one onEnterScreen.
     */
    public final void updateScreenVisibility() {
        if (this.insideScreen) {
            if (!areObjectBoundsInsideRect(LevelManager.paintRect)) {
                onExitScreen();
                this.insideScreen = false;
            }
        } else if (areObjectBoundsInsideRect(LevelManager.paintRect)) {
            onEnterScreen();
            this.insideScreen = true;
        }
    }

    public final void updateSoundDelay() {
        if (this.soundDelayTimer != null) {
            // When the delay elapses the timer is stopped so it fires once, and playback goes
            // straight to playOneShot rather than back through playSound, which would restart the
            // timer.
            if (this.soundDelayTimer.advance(this.deltaTime)) {
                this.soundDelayTimer.stop();
                playOneShot();
            }
        }

        if (this.soundInstanceId != -1) {
            // Pre-increment with > 30 means the volume is refreshed on the 31st call and then the
            // counter restarts.
            if (++this.volumeCheckCounter > 30) {
                updateVolume();
                this.volumeCheckCounter = 0;
            }

            // Only looping sounds are resumed; a one-shot stopped for silence stays stopped.
            if (this.soundPending && this.soundLoopCount == -1) {
                float finalVolume = this.volume * this.soundVolume;
                if (finalVolume > 0.0F) {
                    playSound();
                    this.soundPending = false;
                }
            }
        }
    }

    /**
     * The four parallax edge getters share one formula; for example factor 0.5, centre Y 300 and
     * position Y 200 give offset 50, so bottom 250 becomes 300.
     */
    @Override
    public float getBottomWithParallax() {
        final float offset = parallaxFactor * (LevelManager.updateRect.getCenterY() - position.coordY);
        float parallaxOffset;
        if (lockY) {
            parallaxOffset = 0;
        } else {
            parallaxOffset = offset;
        }
        return parallaxOffset + bottom;
    }


    @Override
    public float getLeftWithParallax() {
        // Left and right use the horizontal offset and lockX, matching drawBoundsWithParallax.
        final float offset = parallaxFactor * (LevelManager.updateRect.getCenterX() - position.coordX);
        float parallaxOffset;
        if (lockX) {
            parallaxOffset = 0;
        } else {
            parallaxOffset = offset;
        }
        return left + parallaxOffset;
    }

    @Override
    public float getRightWithParallax() {
        final float offset = parallaxFactor * (LevelManager.updateRect.getCenterX() - position.coordX);
        float parallaxOffset;
        if (lockX) {
            parallaxOffset = 0;
        } else {
            parallaxOffset = offset;
        }
        return right + parallaxOffset;
    }

    @Override
    public float getTopWithParallax() {
        final float offset = parallaxFactor * (LevelManager.updateRect.getCenterY() - position.coordY);
        float parallaxOffset;
        if (lockY) {
            parallaxOffset = 0;
        } else {
            parallaxOffset = offset;
        }
        return top + parallaxOffset;
    }

    /**
     * Velocity is per unit of deltaTime; bounds are recalculated after each move so visibility and
     * collision tests see the new position.
     */
    public void moveBy(float velX, float velY) {
        this.position.coordX += velX * this.deltaTime;
        this.position.coordY += velY * this.deltaTime;
        recalculateBounds();
    }

    /**
     * velocity is the direction and movementSpeed the scale; the products are kept in
     * velocityX/velocityY.
     */
    private void applyVelocity() {
        this.velocityX = this.velocity.coordX * this.movementSpeed;
        this.velocityY = this.movementSpeed * this.velocity.coordY;
        moveBy(this.velocityX, this.velocityY);
    }

    private void updatePath() {
        // The path returns the velocity for this frame; with no path the previous velocity still
        // moves the entity.
        if (this.pathWay != null) {
            this.velocity = this.pathWay.advance(this.position, this.velocity, this.movementSpeed, this.pathSpeed);
        }
        applyVelocity();
    }

    public final void onEnterScreen() {
        if (this.soundPlayType == this.playOnEnterScreen) {
            playSound();
        }
    }

    @Override
    public boolean isCollisionWith(CollisionShape collisionShape) {
        // Requires a collider; there is no null check here.
        return physicsBody.overlaps(collisionShape);
    }

    public final void onExitScreen() {
        if (this.soundStopType == this.stopOnExitScreen) {
            stopSound();
        }
    }

    /**
     * The sound manager reports the instance it started for the request made in playOneShot, which
     * passes this object as the callback.
     */
    @Override
    public void onEvent(int actionId, long soundInstance, float volume) {
        this.soundInstanceId = soundInstance;
    }

    /**
     * Continuous spin with the same cycleAngle pause as the sweeps; sweepTimer is used without a
     * null check, so startSweepTimer must run before this mode updates.
     */
    public final void rotateByAngularVelocity() {
        float normalizedRotation = GeometryUtil.normalizeAngle(this.rotation);

        if (this.sweepTimer.isRunning() && normalizedRotation % this.cycleAngle < Math.abs(this.angularVelocity)) {
            if (!this.sweepTimer.advance(this.deltaTime)) {
                return;
            }
        }

        this.rotation += this.angularVelocity;
    }

    /**
     * Steps without pauses and reverses only when the truncated angle exactly equals sweepFrom,
     * e.g. 45.7 truncates to 45 and matches a sweepFrom of 45.
     */
    public final void sweepRotationStep() {
        this.rotation += this.angularVelocity;
        float normalizedRotation = GeometryUtil.normalizeAngle(this.rotation);

        if ((int) normalizedRotation == this.sweepFrom) {
            this.sweepFrom = this.sweepTo;
            this.sweepTo = (int) normalizedRotation;
            this.angularVelocity = -this.angularVelocity;
        }
    }

    private void faceVelocityDirection() {
        float normalizedDirection;

        // Pure vertical motion faces 90 when Y is zero or negative (this includes a zero velocity)
        // and -90 when Y is positive.
        if (this.velocity.coordX == 0.0F) {
            if (this.velocity.coordY <= 0.0F) {
                normalizedDirection = 90.0F;
            } else {
                normalizedDirection = -90.0F;
            }
        } else {
            // The angle comes from |vy/vx|, so only whether the signs match chooses its sign:
            // (1,1) and (-1,-1) give -45, while (1,-1) and (-1,1) give 45.
            normalizedDirection = GeometryUtil.atanDegrees(Math.abs(this.velocity.coordY / this.velocity.coordX));

            if (this.velocity.coordX * this.velocity.coordY > 0.0F) {
                normalizedDirection = -normalizedDirection;
            }

            // Shifts the target by a full turn when it is more than 180 degrees from the current
            // rotation, before the 5% easing step.
            if (Math.abs(this.rotation - normalizedDirection) > 180.0F) {
                normalizedDirection -= 360.0F;
            }
        }

        this.rotation = GeometryUtil.lerpAngle(this.rotation, normalizedDirection, 0.05F);
    }

    /**
     * The delay timer, when present, defers playback to updateSoundDelay.
     */
    public final void playSound() {
        if (this.soundDelayTimer != null) {
            this.soundDelayTimer.start();
        } else {
            playOneShot();
        }
    }

    private void playOneShot() {
        SoundEffect soundEffect = SoundManager.getSound(this.soundId);
        // A request is skipped while the known instance is still playing, so repeated triggers do
        // not stack copies.
        if (!soundEffect.isPlaying(this.soundInstanceId)) {
            String name = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            float scaledVolume = this.volume * this.soundVolume;
            SoundManager.postNamedSound(this.soundId, scaledVolume, this.soundLoopCount == -1, name, this);
        }
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String paramName, String value) {
        // Only the exact lowercase "true" turns following on; any other text turns it off. Other
        // parameter names go to the parent class.
        if (paramName.equals("followCamera")) {
            this.followCamera = value.equals("true");
        } else {
            super.onSwitchEvent(switch_v2, paramName, value);
        }
    }

    /**
     * One-way sweep: same pause rule as sweepRotation, but it stops instead of reversing, either
     * at maxAngle or within one step of sweepFrom.
     */
    public final void sweepWithLimit() {
        float normalizedRotation = GeometryUtil.normalizeAngle(rotation);

        if (sweepTimer.isRunning() && normalizedRotation % cycleAngle < Math.abs(angularVelocity)) {
            if (!sweepTimer.advance(deltaTime)) {
                return;
            }
        }

        rotation += angularVelocity;
        normalizedRotation = GeometryUtil.normalizeAngle(rotation);

        if (hasMaxAngle) {
            // The clamp tests the raw, not normalized, rotation: with maxAngle 90 and velocity 3,
            // a step from 89 to 92 is snapped back to 90 and movement stops.
            if (rotation <= maxAngle && angularVelocity < 0.0F || rotation > maxAngle && angularVelocity > 0.0F) {
                rotation = maxAngle;
                angularVelocity = 0.0F;
            }
        }

        if (GeometryUtil.angleDifference(normalizedRotation, sweepFrom) < Math.abs(angularVelocity)) {
            // With angularVelocity at 0 the pause and stop tests compare against 0 and fail, so
            // rotation stays put until a switch sets a new velocity.
            angularVelocity = 0.0F;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camPos) {
        // parallaxX/parallaxY are refreshed from the current rotation before the parent class
        // paints.
        this.parallaxY = GeometryUtil.sin(this.rotation);
        this.parallaxX = GeometryUtil.cos(this.rotation);

        if (this.scrollingTexture) {
            // scrollingTexture is switched on by updateAfterCinematicTimeLineUpdate when it
            // scrolls the V coordinates.
            GameGDX.instance.switchToHighpShader();
        }

        super.paint(batch, camPos);
        drawBounds(batch, camPos);

        if (this.pathWay != null) {
            this.pathWay.drawEdges(batch, camPos);
        }
    }

    @Override
    public void printDecoPolySounds() {
        // Debug listing: logs only when an instance id is known and that instance is still
        // playing.
        if (this.soundInstanceId != -1) {
            SoundEffect soundEffect = SoundManager.getSound(this.soundId);

            if (soundEffect != null && soundEffect.isPlaying(this.soundInstanceId)) {
                String message = "LOOP DECOPOLY SOUND from " + this + ", path: " + soundEffect.path;
                DebugManager.log(message, (short) 32);
            }
        }
    }

    public final void sweepByMode() {
        if (this.sweepMode != 0) {
            sweepRotation();
        } else {
            sweepRotationStep();
        }
    }

    /**
     * Restores the start rotation and position; the collider is placed absolutely with setPosition
     * because the translation since the previous position would not reflect a jump.
     */
    @Override
    public void resetEntity() {
        saveOldParameters();
        this.rotation = this.initialRotation;

        this.position.coordX = this.initialPosition.coordX;
        this.position.coordY = this.initialPosition.coordY;

        if (this.physicsBody != null) {
            this.physicsBody.setPosition(this.position.coordX, this.position.coordY);
        }

        if (this.pathWay != null) {
            this.pathWay.initialize(this, -1);
        }

        updateChildren();
    }

    public final void updateRotationMode() {
        // Saved before any rotation so carryObjectWithRotation sees exactly this frame's rotation
        // change.
        this.lastRotation = this.rotation;

        if (this.rotationMode == 1) {
            sweepByMode();
        } else if (this.rotationMode == 2) {
            sweepWithLimit();
        } else if (this.rotationMode == 4 && this.pathWay != null) {
            faceVelocityDirection();
        } else {
            rotateByAngularVelocity();
        }
    }

    /**
     * The entity keeps updating if its parent does (when the parent's ID is not -1), if its path
     * box overlaps the rectangle, if its timeline owner does, or if the parent class says so.
     */
    @Override
    public boolean shouldUpdateObject(ScalableRect rect) {
        boolean parentInside = false;

        if (parent.ID != -1) {
            parentInside = parent.shouldUpdateObject(rect);
        }

        if (parentInside) {
            return true;
        }

        boolean pathInside = false;
        if (!parentInside && pathWay != null) {
            pathInside = isPathInMap(rect);
        }

        parentInside = parentInside || pathInside;

        boolean timelineInside = false;
        if (currentEntityTimeLineManager != null) {
            timelineInside = currentEntityTimeLineManager.owner.shouldUpdateObject(rect);
        }

        parentInside = parentInside || timelineInside;
        return parentInside || super.shouldUpdateObject(rect);
    }

    /**
     * Axis-aligned overlap of the path's extents with the rectangle; the vertical test expects the
     * rectangle's top edge to be the smaller Y.
     */
    private boolean isPathInMap(ScalableRect rect) {
        return pathWay.minX < (rect.getLeftEdge() + rect.getScaledWidth()) &&
                pathWay.maxX > rect.getLeftEdge() &&
                pathWay.minY < rect.getBottomEdge() &&
                pathWay.maxY > rect.getTopEdge();
    }

    /**
     * Stops by the last known instance id; the id is kept, so updateSoundDelay can still restart a
     * pending loop.
     */
    private void stopSound() {
        SoundManager.stopSoundInstance(this.soundId, this.soundInstanceId);
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        // A sound that was playing when the entity went to sleep is marked pending so it resumes
        // later, but only if it loops.
        if (SoundManager.isSoundPlaying(this.soundId, this.soundInstanceId)) {
            stopSound();
            this.soundPending = true;
        }
    }

    private void updateVolume() {
        SoundEffect soundEffect = SoundManager.getSound(this.soundId);

        if (soundEffect.isPlaying(this.soundInstanceId)) {
            soundEffect.updateVolume(this.soundInstanceId, this.volume * this.soundVolume);

            // A silent instance is stopped rather than left playing at zero; the pending flag lets
            // updateSoundDelay restart it once the volume rises.
            if (this.volume * this.soundVolume <= 0.0F) {
                stopSound();
                this.soundPending = true;
            }
        }
    }

    public void setMovementSpeed(float speed) {
        this.movementSpeed = speed;
    }

    @Override
    public void update() {
        // Saved before the parent class's update so every later delta includes movement made by
        // the parent class as well.
        this.previousX = this.position.coordX;
        this.previousY = this.position.coordY;

        super.update();

        // Position follows the camera centre with the saved offset scaled by the change in camera
        // size. Example: base width 1000, offset 200, current width 1500 gives offset 300, so
        // centre X 800 puts the entity at X 500.
        if (this.followCamera && !CameraManager.isOverrideActive()) {
            initCameraFollowOffsets();

            if (this.followCameraX) {
                float widthRatio = CameraManager.getRectWidth() / this.cameraBaseWidth;
                float offsetX = this.cameraOffsetX * widthRatio;
                this.position.coordX = CameraManager.getCenterX() - offsetX;
            }
            if (this.followCameraY) {
                float heightRatio = CameraManager.getRectHeight() / this.cameraBaseHeight;
                float offsetY = this.cameraOffsetY * heightRatio;
                this.position.coordY = CameraManager.getCenterY() - offsetY;
            }
        }

        updateRotationMode();
        updatePath();
        // Riders are carried before the collider is moved, while previousX/previousY and
        // lastRotation still describe the start of the frame.
        carryAllObjects();
        updateCollisionBody();
        updateSoundDelay();
        updateScreenVisibility();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updatePath();
        carryAllObjects();
        updateCollisionBody();

        if (this.moveWithPlayer && this.currentEntityTimeLineManager != null && this.currentEntityTimeLineManager.hasUvs) {
            if (this.currentEntityTimeLineManager.playhead != 0) {
                this.scrollingTexture = true;
                LevelManager levelManager = LevelManager.getInstance();
                // Example: camera Y 1024 with offset 0 gives 2.0 added to every V coordinate on
                // each call.
                float scrollSpeed = (levelManager.cameraPosition.coordY - levelManager.cameraOffset.coordY) / 512.0F;

                // Every vertex takes five floats; the fifth is the V texture coordinate
                for (int i = 0; i < this.faces.length; i++) {
                    // Starting at j and stepping by five visits one vertex each time, with idx
                    // pointing at its V value.
                    for (int j = 0; j < this.faces[i].vertices.length; j += 5) {
                        int idx = j + 4;
                        float currentV = this.faces[i].vertices[idx];
                        // The V coordinate is not changed while the playhead is exactly -1 or
                        // 1800.
                        if (this.currentEntityTimeLineManager.playhead != -1.0F && this.currentEntityTimeLineManager.playhead != 1800.0F) {
                            this.faces[i].vertices[idx] = currentV + scrollSpeed;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Captures the baseline for the deltas used after the timeline has moved the entity.
        this.previousX = this.position.coordX;
        this.previousY = this.position.coordY;
        this.lastRotation = this.rotation;
    }

    /**
     * Applies a parent's motion: translate (each axis can be ignored), place via GeometryUtil
     * about the parent's position with pivotX/pivotY, then shift bounds, collider, riders and
     * children by the resulting delta.
     */
    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float pivotX, float pivotY) {
        if (this.skipParentUpdate) {
            return;
        }

        float finalDeltaX = this.ignoreParentX ? 0.0F : deltaX;
        float finalDeltaY = this.ignoreParentY ? 0.0F : deltaY;

        saveOldParameters();

        this.position.coordX += finalDeltaX;
        this.position.coordY += finalDeltaY;

        float newX = GeometryUtil.rotatePointX(this.parent.position.coordX, this.parent.position.coordY,
                this.position.coordX, this.position.coordY, pivotX, pivotY);
        float newY = GeometryUtil.rotatePointY(this.parent.position.coordX, this.parent.position.coordY,
                this.position.coordX, this.position.coordY, pivotX, pivotY);

        this.position.coordX = newX;
        this.position.coordY = newY;

        // The delta is taken from oldX/oldY saved by saveOldParameters, so it covers both the
        // translation and the rotation about the parent.
        float translateX = newX - this.oldX;
        float translateY = newY - this.oldY;

        this.left += translateX;
        this.right += translateX;
        this.top += translateY;
        this.bottom += translateY;
        this.originalLeft += translateX;
        this.originalRight += translateX;
        this.originalTop += translateY;
        this.originalBottom += translateY;

        if (this.physicsBody != null) {
            this.physicsBody.translate(translateX, translateY);
        }

        // ignoreParentRotation leaves this entity's own angle unchanged, but the position has
        // already been moved about the parent.
        if (this.ignoreParentRotation) {
            deltaRotation = 0.0F;
        }

        this.rotation += deltaRotation;

        if (this.physicsBody != null) {
            this.physicsBody.rotateAround(this.position, this.rotation);
        }

        carryAttachedObjects(translateX, translateY, deltaRotation);
        updateChildren();

        // The entity is re-registered in the spatial grid so cell lookups find it at its new
        // place.
        if (LevelManager.getInstance() != null && this.gameObject != null) {
            LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);
        }
    }

    @Override
    public void updateObjectBounds() {
        recalculateBounds();
    }

    /**
     * Overrides the baseline that the next collider translation and rider carry measure their
     * deltas from.
     */
    public void setPreviousPosition(float x, float y) {
        this.previousX = x;
        this.previousY = y;
    }

    /**
     * Zero is the "not captured" marker; the offsets are chosen so the first follow frame leaves
     * the entity where it already is, e.g. camera centre Y 500 and entity Y 400 give offset 100.
     */
    private void initCameraFollowOffsets() {
        if (this.cameraBaseHeight == 0) {
            this.cameraBaseHeight = CameraManager.getRectHeight();
            this.cameraOffsetY = CameraManager.getCenterY() - this.position.coordY;
        }

        if (this.cameraBaseWidth == 0) {
            this.cameraBaseWidth = CameraManager.getRectWidth();
            this.cameraOffsetX = CameraManager.getCenterX() - this.position.coordX;
        }
    }

    @Override
    public void onCameraUpdate() {
        if (this.followCamera) {
            float widthRatio = CameraManager.getRectWidth() / this.cameraBaseWidth;
            float scaledOffsetX = this.cameraOffsetX * widthRatio;

            if (this.position == null) {
                this.position = new Vec3();
            }

            if (this.followCameraX) {
                this.position.coordX = CameraManager.getCenterX() - scaledOffsetX;
            }

            float heightRatio = CameraManager.getRectHeight() / this.cameraBaseHeight;
            float scaledOffsetY = this.cameraOffsetY * heightRatio;

            if (this.followCameraY) {
                this.position.coordY = CameraManager.getCenterY() - scaledOffsetY;
            }

            recalculateBounds();
        }
    }

    public void setPathSpeed(int speed) {
        this.pathSpeed = speed;
    }

    /**
     * Links the collider back to this entity and marks it as a platform; moveEnemy comes from the
     * map attribute and defaults to true. entityMapInfo must already be set.
     */
    public void setPhysicsBody(PolygonCollider collider) {
        this.physicsBody = collider;
        this.physicsBody.physicsBody = this;
        this.physicsBody.isPlatform = true;
        this.physicsBody.flags |= PolygonCollider.PLATFORM_FLAG;
        this.physicsBody.moveEnemy = Boolean.parseBoolean(this.entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
    }

    /**
     * Angles are truncated to whole degrees, so 45.9 becomes 45.
     */
    public void setSweep(float sweepTo, float sweepFrom, float angularVelocity) {
        this.sweepTo = (int) sweepTo;
        this.sweepFrom = (int) sweepFrom;
        this.angularVelocity = angularVelocity;
    }

    public void setRotationMode(int mode) {
        this.rotationMode = mode;
    }

    /**
     * Every parameter name is tested separately and case-insensitively; a value of -999 makes the
     * guarded parameters do nothing.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String paramName, float value) {
        boolean perSwitchValue = true;

        if (paramName.equalsIgnoreCase("speed")) {
            this.movementSpeed = value;
        }

        if (paramName.equalsIgnoreCase("angularVelocity")) {
            this.angularVelocity = value;
        }

        if (paramName.equalsIgnoreCase("sweepAngle")) {
            // sweepAngle only moves the limit; the sweep direction and speed are left as they are.
            this.sweepFrom = (int) value;
        }

        if (paramName.equalsIgnoreCase("maxAngle") && value != -999.0F) {
            this.hasMaxAngle = true;
            this.maxAngle = (int) value;
            // Also moves sweepFrom, so sweepWithLimit stops when the angle reaches the maximum
            // from either side.
            this.sweepFrom = (int) value;
        }

        if ((paramName.equalsIgnoreCase("reverseDirection") || paramName.equalsIgnoreCase("changeDirection")) && this.velocity != null && this.pathWay != null) {
            this.velocity = this.pathWay.reverseVelocity();
        }

        if (paramName.equalsIgnoreCase("direction") && this.velocity != null && this.pathWay != null) {
            int direction = (int) value;
            // A direction other than 1 or -1 is logged but still passed to the path.
            if (Math.abs(direction) != 1) {
                GameLog.logAtLevel(switch_v2.name + " is setting direction of " + this.name + " as " + direction + ". Can either be 1 or -1", 1);
            }
            this.pathWay.setDirection(direction);
        }

        if (paramName.equalsIgnoreCase("ignoreEnemy") && value != -999.0F) {
            // Requires a collider; the flag is only ever set here, never cleared.
            this.physicsBody.ignoreEnemy = true;
        }

        if (paramName.equalsIgnoreCase("posX") && value != -999.0F) {
            // If the same switch also drives posY, the refresh is left to the posY branch so it is
            // done once, after both coordinates are written.
            for (int i = 0; i < switch_v2.getActors().length; i++) {
                if (switch_v2.getActors()[i].getName().equals("posY")) {
                    perSwitchValue = false;
                }
            }

            if (perSwitchValue) {
                saveOldParameters();
            }

            // Changes the start position used by resetEntity and path initialization; the current
            // position is not written directly.
            this.initialPosition.coordX = value;

            if (perSwitchValue) {
                updateChildren();
                if (this.pathWay != null) {
                    this.pathWay.initialize(this, -1);
                }
                if (this.physicsBody != null) {
                    updateCollisionBody();
                }
            }
        }

        if (paramName.equalsIgnoreCase("posY") && value != -999.0F) {
            saveOldParameters();
            // The value is negated before being stored, so posY 100 is stored as -100.
            this.initialPosition.coordY = -value;
            updateChildren();
            if (this.pathWay != null) {
                this.pathWay.initialize(this, -1);
            }
            if (this.physicsBody != null) {
                updateCollisionBody();
            }
        }

        if (paramName.equalsIgnoreCase("playSound")) {
            // A zero value stops the sound and clears soundPending so a looping sound is not
            // auto-restarted; any other value plays, which respects the delay timer.
            if (value == 0.0F) {
                stopSound();
                this.soundPending = false;
            } else {
                playSound();
            }
        }

        // Restores the path's saved position and then refreshes children and the collider so they
        // follow.
        if (this.pathWay != null && paramName.equalsIgnoreCase("changePos") && value != -999.0F) {
            saveOldParameters();
            this.pathWay.restoreSavedPosition();
            updateChildren();

            if (this.physicsBody != null) {
                updateCollisionBody();
            }
        }
    }
}
