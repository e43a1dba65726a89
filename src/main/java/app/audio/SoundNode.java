/*
 * Level entity that plays a sound effect once when the player or a named entity enters its
 * rectangular zone, and keeps looping sounds in step with volume. The constructor picks the path,
 * hashes it to a sound id and loads it through SoundManager. The SoundCallback onEvent then
 * reports the id of each started instance, which later checks, volume updates and stops all use.
 * Each update refreshes the zone and fires the one-time trigger; looping sounds also get the
 * combined volume reapplied every 31 frames, stopping at zero and restarting once volume returns.
 * Sleep, switch and cinematic events can also stop or play the sound.
 */
package app.audio;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.common.SoundEffect;
import app.debug.DebugManager;
import app.screens3.GameplayScreen;
import cinematic.Cinematic;

public class SoundNode extends GameEntity implements SoundCallback {
    public ScalableRect bounds;
    public String filePath;
    public float volume;
    public float pitch;
    public int loopCount;
    public int soundId;
    /**
     * Stays -1 until onEvent reports a started instance; volume handling in updateLoopingSound
     * waits for it.
     */
    public long soundInstanceId = -1;

    public boolean hasPlayedOnce;
    /**
     * True when the sound was stopped by sleep or by a zero volume, so that updateLoopingSound may
     * restart it. Explicit stops clear it so the sound stays off.
     */
    public boolean pausedByVolume;
    public GameEntity activatorEntity;
    public boolean activatedByPlayer;
    public boolean hasEntityActivator;
    /**
     * Frames since the last volume update; it is reset after each update.
     */
    public int loopTickCounter;

    public boolean disposed = false;

    public SoundNode(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        readProperties(entityMapInfo.attributes);
    }

    @Override
    public void onEvent(int typeID, long instanceID, float playBackTime) {
        soundInstanceId = instanceID;
    }

    /**
     * Moves the zone with the parent by shifting its base rect by the deltas while keeping its
     * scaled size; scale and angle changes reach only the superclass.
     */
    @Override
    public void updateFromParent(float deltaX, float deltaY, float scaleX, float scaleY, float angle) {
        super.updateFromParent(deltaX, deltaY, scaleX, scaleY, angle);
        float left = bounds.getLeftEdge();
        float top = bounds.getTopEdge();
        float scaledWidth = bounds.getScaledWidth();
        float scaledHeight = bounds.getScaledHeight();

        bounds.setBaseRect(left + deltaX, top + deltaY, scaledWidth, scaledHeight);

    }

    private void readProperties(KeyValueMap properties) {
        updateBoundsFromPosition();
        bounds = new ScalableRect(left, top, right - left, bottom - top);

        filePath = (String) properties.getOrDefault("filePath", "");
        if (filePath.contains(",")) {
            String[] splitStr = GeometryUtil.splitString(filePath, ",");
            filePath = splitStr[PlatformService2.randomIntBelow(splitStr.length)];
        }

        // The id is derived from the path, so nodes naming the same file share one id.
        soundId = PlatformService2.hashString(filePath);
        SoundManager.loadSound(soundId, filePath);

        volume = Float.parseFloat((String) properties.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt((String) properties.getOrDefault("loopCount", "-1"));
        pitch = Float.parseFloat((String) properties.getOrDefault("pitch", "0"));

        String activateBy = (String) properties.getOrDefault("activateBy", "");

        activatorEntity = null;
        activatedByPlayer = false;
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            hasEntityActivator = true;
        }
    }

    /**
     * Marks the sound as paused only when it was actually playing, so a sleeping node does not
     * later restart a sound that had already ended.
     */
    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        if (SoundManager.isSoundPlaying(soundId, soundInstanceId)) {
            stopSoundInstance();
            pausedByVolume = true;
        }
    }

    /**
     * The counter must exceed 30, so volume is reapplied on the 31st call and then every 31 calls.
     * For a restart, take loopCount -1, an entity volume of 0.5 and a node volume of 0.8: the
     * product 0.4 is above zero, so a paused sound is posted again.
     */
    private void updateLoopingSound() {
        if (soundInstanceId != -1) {
            loopTickCounter++;
            if (loopTickCounter > 30) {
                fadeSoundVolume();
                loopTickCounter = 0;
            }
            if (pausedByVolume && loopCount == -1 && super.volume * volume > 0) {
                playSoundOnce();
                pausedByVolume = false;
            }
        }
    }

    @Override
    public void printDecoPolySounds() {
        if (soundInstanceId != -1) {
            SoundEffect sound = SoundManager.getSound(soundId);
            if (sound != null && sound.isPlaying(soundInstanceId)) {

                DebugManager.log("LOOP DECOPOLY SOUND from " + this + ", path: " + sound.path, (short) 32);
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (disposed) return;
        disposed = true;

        if (bounds != null) {
            bounds.resetFlag();
        }
        bounds = null;

        activatorEntity = null;
        super._deallocateClass();
        disposed = false;
    }

    @Override
    public void updateObjectBounds() {
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    /**
     * hasPlayedOnce is set even when playSoundOnce posts nothing because the instance is still
     * playing, so entering the zone again does not retrigger.
     */
    @Override
    public void update() {
        bounds.updateBounds();
        if (!hasPlayedOnce && isActivatorInside()) {
            playSoundOnce();
            hasPlayedOnce = true;
        }
        updateLoopingSound();
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect r) {
        return left < r.right && right > r.left && top < r.bottom && bottom > r.top;
    }

    @Override
    public void animationEvent(int arg1, float arg2, String arg3) {

    }

    @Override
    public void animationStateComplete(int arg1) {

    }

    private void updateBoundsFromPosition() {
        left = position.coordX + entityMapInfo.bounds[0] * getScaleX();
        right = position.coordX +entityMapInfo. bounds[2] * getScaleX();
        top = position.coordY + entityMapInfo.bounds[1] * getScaleY();
        bottom = position.coordY + entityMapInfo.bounds[3] * getScaleY();
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 point) {
        if (DebugManager.topLevelDebug) {
            if (DebugManager.collisionsAndPaths) {
                int bRed = 128;
                int bGreen = 128;
                int bBlue = 128;
                if (hasPlayedOnce) {
                    bRed = 72;
                    bGreen = 61;
                    bBlue = 139;
                }
                Bitmap.drawPixel(polyBatch, bounds.getLeft() - point.coordX, bounds.getTop() - point.coordY, bounds.getScaledWidth(), bounds.getScaledHeight(), bRed, bGreen, bBlue, 100);
                Bitmap.drawStringColoredScaled(polyBatch, "path:  " + filePath, (bounds.getLeft() - point.coordX), bounds.getTop() - point.coordY, 255, 255, 255, 100, 0.5f);

            }
        }
    }

    /**
     * Posts a new instance only when the last known one is not playing, so calls from update,
     * switches and cinematics never stack copies. loopCount -1 requests looping; any other count
     * plays once. Passing this as the callback makes onEvent record the new instance id.
     */
    private void playSoundOnce() {
        SoundEffect soundEffect = SoundManager.getSound(soundId);
        if (!soundEffect.isPlaying(soundInstanceId)) {
            SoundManager.postNamedSound(soundId, super.volume * volume, loopCount == -1,
                    "ONCE DECOPOLY SOUND from " + this + ", path: ", this);
        }
    }

    /**
     * Pushes the current product of entity and node volume to the playing instance. When that
     * product has fallen to zero or below, the instance is stopped and marked for restart.
     */
    private void fadeSoundVolume() {
        SoundEffect soundEffect = SoundManager.getSound(soundId);
        if (soundEffect.isPlaying(soundInstanceId)) {
            soundEffect.updateVolume(soundInstanceId, super.volume * volume);
            if (super.volume * volume <= 0) {
                stopSoundInstance();
                pausedByVolume = true;
            }
        }
    }

    /**
     * Stopping is done through SoundManager.stopSoundInstance.
     */
    private void stopSoundInstance() {
        // soundInstanceId is kept, so it still names the stopped instance afterwards.
        SoundManager.stopSoundInstance(soundId, soundInstanceId);
    }

    private boolean isActivatorInside() {
        GameEntity activator = activatorEntity;
        if (activatedByPlayer) activator = GameplayScreen.gameWorld.getPlayer();

        if (activator == null) return false;

        return bounds.contains(activator.position);
    }

    /**
     * The event name is matched case-insensitively. A value of 0 stops the sound and clears
     * pausedByVolume so a looping sound is not restarted; any other value plays it.
     */
    @Override
    public void onSwitchEvent(Switch_v2 s, String event, float value) {
        if (event.equalsIgnoreCase("playSound")) {
            if (value == 0) {
                stopSoundInstance();
                pausedByVolume = false;
            } else {
                playSoundOnce();
            }
        }
    }

    /**
     * Unlike in the switch handler, these event names are matched exactly.
     */
    @Override
    public void onCinematicEvent(String event, String[] args, Cinematic cine) {
        super.onCinematicEvent(event, args, cine);
        if (event.equals("playSound")) {
            playSoundOnce();
        } else if (event.equals("stopSound")) {
            stopSoundInstance();
            pausedByVolume = false;
        }
    }

    /**
     * The lookup waits until all entities exist; an unknown name leaves the activator null, so the
     * zone never fires.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (hasEntityActivator) {
            activatorEntity = (GameEntity) LevelManager.namedEntities.get(entityMapInfo.attributes.get("activateBy"));
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

}
