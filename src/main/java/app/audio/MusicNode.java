/*
 * Level entity that starts a music track when its activator, either the player or another named
 * entity, stands inside its rectangular zone. The constructor reads the track path, volume, loop
 * count and activator from the map attributes; the named activator is looked up only in
 * onCreatedAllObjects, once every entity exists. Each update refreshes the zone and calls
 * playMusicOnce until the playing flag is set, and startMusic chooses how MusicManager takes over
 * the track. Switch and cinematic events can also start, fade or reschedule music, and the static
 * currentMusicName records the name of the node that last started playback.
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
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.screens3.GameplayScreen;
import cinematic.Cinematic;

public class MusicNode extends GameEntity {
    public ScalableRect bounds;
    public String filePath;
    public float volume;
    public int loopCount;

    /**
     * Set once music starts so that update does not restart it every frame; only a "playMusic"
     * switch event with a value other than 1 clears it.
     */
    public boolean playing;
    public GameEntity activatorEntity;
    public boolean activatedByPlayer;
    public boolean hasEntityActivator;
    /**
     * Set when the "playSuddenly" key is present, whatever its value, or when the chosen path
     * contains "bossFight"; it makes startMusic use loadTrackAndPause.
     */
    public boolean playSuddenly;

    /**
     * Shared across all music nodes. It holds the name of the node whose playMusicOnce last got
     * past the tutorial check, or null before any has.
     */
    public static String currentMusicName;//nullable
    public boolean disposed = false;

    public MusicNode(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        readProperties(entityMapInfo.attributes);
    }

    public static String getCurrentMusicName() {
        return currentMusicName;
    }

    /**
     * Bounds must be computed from the position before the ScalableRect is built from them. A
     * malformed volume or loopCount throws NumberFormatException out of the constructor.
     */
    private void readProperties(KeyValueMap properties) {
        updateBoundsFromPosition();
        bounds = new ScalableRect(left, top, right - left, bottom - top);

        filePath = (String) properties.getOrDefault("filePath", "");
        DebugManager.logInfo("MUSIC NODE: FILE PATH: " + filePath);
        // A comma-separated path lists alternatives: "a,b,c" gives three names, and the index from
        // randomIntBelow(3) picks the one this node keeps for its whole life.
        if (filePath.contains(",")) {
            String[] splitStr = GeometryUtil.splitString(filePath, ",");
            for (int i = 0; i < splitStr.length; i++) {
                DebugManager.logInfo("MUSIC NODE: SOUND NAME: " + splitStr[i]);
            }
            filePath = splitStr[PlatformService2.randomIntBelow(splitStr.length)];
        }

        volume = Float.parseFloat((String) properties.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt((String) properties.getOrDefault("loopCount","-1"));

        String activateBy = (String) properties.getOrDefault("activateBy", "");

        activatorEntity = null;
        activatedByPlayer = false;
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            hasEntityActivator = true;
        }

        if (properties.containsKey("playSuddenly")) {
            playSuddenly = true;
        }

        if (filePath.contains("bossFight")) {
            playSuddenly = true;
        }
    }

    /**
     * The disposed flag stops a second entry while the teardown, including the superclass's, is
     * running. It is cleared at the end so that a later deallocation runs in full again.
     */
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
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    /**
     * Uses strict comparisons, so a zone that only touches the camera edge counts as outside.
     */
    @Override
    public boolean shouldUpdateObject(ScalableRect cameraBounds) {
        return left < cameraBounds.right && right > cameraBounds.left && top < cameraBounds.bottom && bottom > cameraBounds.top;
    }

    @Override
    public void update() {
        bounds.updateBounds();

        if (!playing && isActivatorInside()) {
            playMusicOnce();
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect cameraBounds) {
        return shouldUpdateObject(cameraBounds);
    }

    @Override
    public void animationEvent(int arg1, float arg2, String arg3) {

    }

    @Override
    public void animationStateComplete(int arg1) {

    }

    /**
     * entityMapInfo.bounds holds left, top, right and bottom offsets, scaled and added to the
     * position. With coordX 100, bounds[0] of -10 and a scale of 2, left is 80.
     */
    public final void updateBoundsFromPosition() {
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
                if (playing) {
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
     * With playSuddenly set, the track is loaded and paused. Otherwise, if music is already
     * active, the change is scheduled; only when nothing is active does the track load and play at
     * once.
     */
    public void startMusic() {
        if (playSuddenly) {
            MusicManager.loadTrackAndPause(1.0f * volume, filePath, loopCount);
        } else if (MusicManager.isMusicActive()) {
            MusicManager.scheduleTrackChange(1.0f * volume, filePath, loopCount);
        } else {
            MusicManager.loadTrackAndPlay(1.0f * volume, filePath, loopCount);
        }
    }

    public static void stopAllMusic() {
        MusicManager.scheduleDefaultFade();
    }

    /**
     * While the current screen is the tutorial screen nothing starts and playing stays false, so
     * update retries on every later frame.
     */
    public void playMusicOnce() {
        if (isInSameArea()) return;
        startMusic();

        playing = true;
        currentMusicName = name;
    }

    public final boolean isActivatorInside() {
        GameEntity activator = activatorEntity;
        if (activatedByPlayer) {
            activator = GameplayScreen.gameWorld.getPlayer();
        }
        if (activator == null) {
            return false;
        }
        return bounds.contains(activator.position);
    }

    public final boolean isInSameArea() {
        if (GameplayScreen.currentScreen != null && GameplayScreen.tutorialScreen != null) {
            return GameplayScreen.currentScreen == GameplayScreen.tutorialScreen;
        } else {
            return false;
        }
    }

    /**
     * The pause/resume checks and the playMusic check are independent of each other. "pause" with
     * value 1 calls scheduleResume, and "resume" with value 1 calls scheduleTrackSwitch.
     * "playMusic" with 1 starts the track if it is not playing; any other value fades all music
     * and clears playing so the zone can fire again.
     */
    @Override
    public void onSwitchEvent(Switch_v2 s, String event, float value) {
        if (!event.equals("pause")) {
            if (event.equals("resume") && value == 1) {
                MusicManager.scheduleTrackSwitch();
            }
        } else if (value == 1) {
            MusicManager.scheduleResume();
        }

        if (event.equals("playMusic")) {
            if (value == 1) {
                if (!playing) playMusicOnce();
            } else {
                stopAllMusic();
                playing = false;
            }
        }
    }

    /**
     * "playMusic" here calls startMusic directly, so it skips the tutorial-screen check and sets
     * neither playing nor currentMusicName.
     */
    @Override
    public void onCinematicEvent(String event, String[] args, Cinematic cine) {
        super.onCinematicEvent(event, args, cine);
        if (event.equals("playMusic")) {

            startMusic();

        } else if (event.equals("stopMusic")) {

            MusicManager.suspendTrack();

        } else if (event.equals("pause")) {

            MusicManager.scheduleResume();

        } else if (event.equals("resume")) {

            MusicManager.scheduleTrackSwitch();

        }
    }

    /**
     * If the named entity is not found, activatorEntity stays null and the zone never fires by
     * position.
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
