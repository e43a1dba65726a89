/*
 * Runs a chase sequence as a camera node, using a small state machine in `state` that is driven by
 * its sliding animation. attachTo merges the node's settings into the overview camera and makes it
 * current. In state 0 the node waits for the animation to reach stage 1, and state 1 then respawns
 * the world at spawnPosition and applies the node's camera. State 2 waits for animation stage 3
 * and starts the countdown, and state 3 runs normal camera updates plus the timer. The chase is
 * lost when the timer goes below zero.
 */
package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;

import animation.AnimationState2;
import animation.SlidingState;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import respawn.RespawnManager;

public class ChaseTrigger extends CameraNode {
    /**
     * 0 is idle, 1 is starting, 2 is waiting for the animation to end, and 3 is timed play; only
     * state 3 allows activation.
     */
    public byte state;

    public Vec3 startPosition;
    public AnimationState2 animState;
    public boolean ownedByPlayer;
    public boolean gameLost;

    public Vec3 debugPosition = new Vec3();
    public boolean disposing = false;
    /**
     * Starts at 3000; paintAnchorLabel sets it to -16.666 on each frame that the loss banner is
     * shown.
     */
    public float loseTimer = 3000;
    public float elapsedTime;

    /**
     * Read from config when the node is built and given to the world as its spawn point when the
     * chase starts.
     */
    public Vec3 spawnPosition;

    public ChaseTrigger(String name, Vec3 position, KeyValueMap baseData, KeyValueMap configData) {
        super(name, position, baseData, configData);
        id = 9993;

        spawnPosition = new Vec3();
        spawnPosition.coordX = Float.parseFloat((String) configData.get("spawnX"));
        // The configured Y is negated, so "120" becomes -120.
        spawnPosition.coordY = Float.parseFloat((String) configData.get("spawnY")) * -1;
    }

    @Override
    public void dispose() {
        // Guards against nested dispose calls. The node's own objects are released before the base
        // class disposes its shared parts.
        if(disposing) return;
        disposing = true;

        if(startPosition != null) startPosition.dispose(); startPosition = null;
        if(spawnPosition != null) spawnPosition.dispose(); spawnPosition = null;
        if(animState != null) animState.dispose(); animState = null;
        if(debugPosition != null) debugPosition.dispose(); debugPosition = null;

        super.dispose();

        disposing = false;
    }

    @Override
    public void attachTo(CameraNode link) {
        // The node's settings are merged into the overview config before anything else, so the
        // bonus-area override below applies to the merged scale.
        CameraManager.overviewRect.merge(this.settings);

        startPosition = new Vec3();
        startPosition.coordX = CameraManager.targetEntity.position.coordX;
        startPosition.coordY = CameraManager.targetEntity.position.coordY;
        state = 0;

        animState = new SlidingState();
        animState.setState(0);

        // The chase counts as owned by the player when the linking node names this node as its
        // trigger.
        ownedByPlayer = this.equals(link.settings.trigger);
        gameLost = false;
        CameraManager.setCurrentNode(this);

        // A bonus area can activate only once, and its maximum scale is pinned to its current
        // scale.
        if(settings.isBonusArea) {
            settings.maxActivation = 1;
            CameraManager.overviewRect.scaleMax = CameraManager.overviewRect.camScale;
        }
        // The music fades unless continueMusic is set, and only when the current mode's id is
        // 1008.
        if(!(settings.continueMusic) && LevelManager.currentMode != null && LevelManager.currentMode.modeId == 1008)    MusicManager.scheduleFadeTo(0.01f);

        if(settings.camPosition != null) {
            // Result is discarded
            new ScalableRect(settings.camPosition.coordX, settings.camPosition.coordY, GameManager.screenWidth * settings.camScale, GameManager.screenHeight * settings.camScale).getScaledWidth();
            float offsetX = settings.offsetX;
        }

        // The elapsed time restarts from 0 on each attach.
        this.elapsedTime = 0;

        updateCount++;
    }

    @Override
    public boolean canActivate() {
        // Returns true only once the chase has reached timed play (state 3).
        if(state != 3) return false;
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // Draws a translucent grey box when this node is not current and a green one when it is.
        // The settings text is then drawn from the box's top-left edge.
        if(CameraManager.currentNode == null || !(CameraManager.currentNode.equals(this)))    Bitmap.drawPixel(polygonSpriteBatch, bounds.getLeft() - point.coordX, bounds.getTop() - point.coordY, bounds.getScaledWidth(),  bounds.getScaledHeight(), 128, 128, 128, 100);
        else            Bitmap.drawPixel(polygonSpriteBatch, bounds.getLeft() - point.coordX, bounds.getTop() - point.coordY, bounds.getScaledWidth(),  bounds.getScaledHeight(), 0,    255, 0,   150);

        debugPosition.coordX = bounds.getLeftEdge();
        debugPosition.coordY = bounds.getTopEdge();
        settings.paintDebug(polygonSpriteBatch, point, debugPosition);
    }

    @Override
    public void paintAnchorLabel(PolygonSpriteBatch polygonSpriteBatch) {
        // animState is first created in attachTo, so this assumes attachTo has run.
        animState.render(polygonSpriteBatch);

        if(settings.timer != null) {
            settings.timer.paintOnGUI(polygonSpriteBatch);
            if (gameLost) {
                Bitmap.drawStringColoredScaled(polygonSpriteBatch, "YOU LOSE!!!", 400, 240, 255, 255, 255, 255, 2f);
                // Runs on every frame that the banner is drawn.
                loseTimer = -16.666f;
            }
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void update() {
        // The animation advances before the switch, so a stage change is acted on in the same
        // frame.
        animState.update();

        switch(state) {
            case 0:
                handleIdle();
                break;
            case 1:
                handleStart();

                break;
            case 2:
                handleEnd();

                break;
            case 3:
                updateTimerState();
                break;
        }
    }

    /**
     * The base camera update runs only in state 3. Once the timer is below zero, it is stopped and
     * set back to forward.
     */
    public final void updateTimerState() {
        super.update();
        if(settings.timer != null) {
            settings.timer.updateEntity();
            // The timer is stopped, and the chase lost, when it runs out during plain gameplay,
            // that is while no overlay screen is current.
            if(settings.timer.getRemainingTime() < 0 && GameplayScreen.currentScreen == null) {
                gameLost = true;
                settings.timer.stop();
                settings.timer.setReversed(false);
            }
        }

    }

    public final void handleStart() {
        ObjectList objects = GameplayScreen.gameWorld.getObjects();
        // Every object in the world list is cast to EnemyEntity, so any other type throws
        // ClassCastException.
        for (int i = 0; i < objects.size(); i++) {
            RespawnManager.clearSafePoint((EnemyEntity) objects.get(i));
        }
        animState.setState(1);

        // The spawn point is set before initWorld, so the rebuilt world starts the player there.
        // The camera is reset before this node's position and scale are applied.
        GameplayScreen.gameWorld.setSpawnPosition(spawnPosition);
        GameplayScreen.gameWorld.initWorld();
        GameplayScreen.gameWorld.prepareObjects();
        GameplayScreen.gameWorld.startWorld();

        GameplayScreen.gameWorld.resetCamera();

        // If camera data is missing, the camera setup is skipped and the chase still proceeds.
        if(!(CameraManager.cameraRect == null || CameraManager.overviewRect == null || settings == null || settings.camPosition == null)) {
        // The width is screenWidth divided by the reciprocal scale. For example, with a configured
        // scale 2, camScale is 0.5, so an 800-pixel screen gives a 1600-wide view.
        CameraManager.cameraRect.setBaseBounds(settings.camPosition.coordX, settings.camPosition.coordY, (GameManager.screenWidth / settings.camScale), (GameManager.screenHeight / settings.camScale));
        CameraManager.overviewRect.camScale = settings.camScale;
        zoom = settings.camScale;
        }

        animState.setState(2);

        // The world holds no effect for an owned chase or a bonus area, so like a boss area they
        // reach the empty hook.
        if(ownedByPlayer)             GameplayScreen.emptyHook();
        else if(settings.isBonusArea) GameplayScreen.emptyHook();
        else if(settings.isBossArea)  GameplayScreen.emptyHook();

        // handleStart runs for a single frame before the node moves on to state 2.
        state = 2;
    }

    public final void handleEnd() {
        // The node waits until the sliding animation reaches stage 3. It then starts the
        // countdown, marks the timer reversed, enters timed play and notifies the listeners once.
        if(animState.getState() == 3) {
            if(settings.timer != null) {
                settings.timer.start();
                settings.timer.setReversed(true);
            }
            state = 3;
            animState.finish();

            CameraManager.updateListeners();
        }
    }

    public final void handleIdle() {
        // Advances to the start step once the animation reports stage 1.
        if(animState.getState() == 1) state = 1;
    }
}
