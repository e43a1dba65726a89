/*
 * Base scene that turns touch input into entity callbacks, forwards skeleton animation callbacks
 * to overridable hooks, and runs each frame's logic on the shared LevelManager and CameraManager.
 * A press picks the top entity and stores it in LevelManager.overlayObject, and drags and releases
 * are then checked against that entity. lastX turns horizontal drags into scrolling of the level
 * map's ScrollableLayer. loadAssets creates the LevelManager instance when getInstance returns
 * null, and the touch entry points do nothing until that instance exists. dispose releases
 * resources, game and currentScene once and leaves them null.
 */
package app.scene;

import app.action.Action2;
import app.common.SkeletonListener;
import app.entities.InteractiveEntity;
import app.currency.GameScreen;

import app.camera.CameraManager;
import collision.CollisionManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.NoOpCallbacks;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.PathPlatform;
import com.taltavik.platform.Bitmap;

public class GameScreenBase implements SkeletonListener {
    public int screenId;
    public ScalableRect resources;
    public PathPlatform currentScene;
    public GameScreen game;
    /**
     * Previous touch x used for drag scrolling: set on press, updated after each scrolled drag and
     * zeroed on release.
     */
    public int lastX;
    public String[] assetPaths;
    public Action2 overlay;
    public Object pendingPack;
    // 중복 호출을 방지하기 위한 플래그
    public boolean disposing = false;

    public void onEntityNamed(String type) {

    }

    /**
     * Forwarded to onSkeletonEvent so subclasses override that hook. Completion likewise goes to
     * onSkeletonComplete, and interruptions are dropped.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String type) {
        onSkeletonEvent(trackIndex, time, type);
    }

    public void onSkeletonEvent(int trackIndex, float time, String type) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int value) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        onSkeletonComplete(trackIndex);
    }

    public void onSkeletonComplete(int trackIndex) {}

    /**
     * game must be set here; onTouchDragged only checks for a LevelManager instance.
     */
    public final void onDrag(int pointerId, int x, int y) {
        if (game.levelMap != null) {
            // On scroll-locked screens this return ends the whole drag, so no entity gets
            // onDragged and the overlay checks are skipped.
            if (AnimationNames.isScrollLocked(GameManager.currentCanvas.screenId)) {
                return;
            }
            ScrollableLayer layer = game.levelMap.scrollParent;
            // The delta is the change in x since the last event times the layer's movementSpeed.
            // With the 10.0f that ScrollableLayer sets, lastX 100 and x 110 give
            // adjustTarget(100).
            layer.adjustTarget((x - lastX) * layer.movementSpeed, false);
            lastX = x;
        }

        InteractiveEntity currentEntity = LevelManager.getInstance().findTopEntityAt(x, y);
        if (currentEntity != null) {
            currentEntity.onDragged(pointerId, x, y);
        }

        // The overlay entity is the one stored by onPress, and the touch is shifted by
        // LevelManager.offset before isPointInside. While the point stays inside, an active entity
        // gets onPressedAt again; once it leaves, the entity gets onUpdateState. ID 1002 counts as
        // inside wherever the pointer is but never gets onPressedAt.
        if (LevelManager.overlayObject != null) {
            float absX = x + LevelManager.offset.coordX;
            float absY = y + LevelManager.offset.coordY;
            InteractiveEntity activeEntity = LevelManager.overlayObject;
            if (activeEntity != null &&
                    (activeEntity.isPointInside(absX, absY) ||
                            LevelManager.overlayObject.ID == 1002)) {
                if (LevelManager.overlayObject.isActive &&
                        LevelManager.overlayObject.ID != 1002) {
                    LevelManager.overlayObject.onPressedAt(pointerId, x, y);
                }
            } else {
                LevelManager.overlayObject.onUpdateState();
            }
        }
    }

    public void onScrollEvent(int x, int y) {

    }

    /**
     * Makes the hit entity the overlay object and marks it active, which onDrag and onRelease rely
     * on. If nothing is hit, the previous overlay object stays as it is.
     */
    public final void onPress(int pointerId, int x, int y) {
        if (game != null && game.levelMap != null) {
            lastX = x;
        }
        InteractiveEntity currentEntity = LevelManager.getInstance().findTopEntityAt(x, y);
        if (currentEntity != null) {
            LevelManager.overlayObject = currentEntity;
            currentEntity.isActive = true;
            currentEntity.onPressedAt(pointerId, x, y);
        }
    }

    /**
     * Returns true only when the release lands on the entity that was pressed, and only then is
     * isActive cleared. overlayObject is never cleared here. An overlay with ID 1002 gets
     * onUpdateState when the release misses it.
     */
    public final boolean onRelease(int pointerId, int x, int y) {
        if (game != null) {
            if (game.levelMap != null) {
                lastX = 0;
            }
        }
        InteractiveEntity currentEntity = LevelManager.getInstance().findTopEntityAt(x, y);
        if (currentEntity != null &&
                LevelManager.overlayObject != null &&
                LevelManager.overlayObject == currentEntity) {
            currentEntity.isActive = false;
            currentEntity.onReleasedAt(pointerId, x, y);
            return true;
        }
        if (LevelManager.overlayObject != null && LevelManager.overlayObject.ID == 1002) {
            LevelManager.overlayObject.onUpdateState();
        }
        return false;
    }

    public void onKeyDown(int keycode) {

    }

    public void onKeyUp(int keycode) {

    }

    /**
     * Refreshes level-map items only when saveInventory is set, but always drops the camera hold
     * and calls NoOpCallbacks.handle with this screen.
     */
    public void onVisibilityChanged(boolean saveInventory) {
        if (game.levelMap != null && saveInventory) {
            game.levelMap.updateItems();
        }
        CameraManager.isHeld = false;
        NoOpCallbacks.handle(this, null, false);
    }

    public void onPause() {

    }

    public void onResize(int width, int height) {

    }

    public void onShow() {

    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onResume() {
    }

    public void onMouseMoved(int x, int y) {
    }

    public void onHide() {

    }

    public void onLoaded() {

    }

    /**
     * Reloads atlases when they are empty and loads assets with packing set to NONE before and
     * after. It locks the camera on every screen whose game.screenId is not 524, and calls
     * onLoaded last so the hook sees loaded assets and a started camera. game must be non-null
     * here.
     */
    public void load() {
        if (Bitmap.isAtlasEmpty()) {
            Bitmap.reloadAtlases();
        }
        Bitmap.Packing packing = Bitmap.Packing.NONE;
        Bitmap.resetPacking(packing);
        loadAssets(assetPaths);
        Bitmap.resetPacking(packing);
        CameraManager.isLocked = (game.screenId != 524);
        onLoaded();
    }

    /**
     * Creates the LevelManager when it is absent, loads and instantiates the level objects and
     * starts the camera on them. A PathPlatform placed at the camera center then becomes the
     * camera target, and currentScene is replaced on each call.
     */
    public void loadAssets(String[] assetPaths) {
        LevelManager lm = LevelManager.getInstance();
        if (lm == null) {
            lm = LevelManager.createInstance();
        }
        Bitmap.resetPacking(Bitmap.Packing.NONE);
        lm.load(100, assetPaths, null, ".tex",
                "gameData", new EntitySpawner());
        lm.createAllObjects();
        CameraManager.start(lm);

        currentScene = new PathPlatform(CameraManager.getCenterX(), CameraManager.getCenterY());
        CameraManager.setTargetEntity(currentScene);
    }

    public void draw(PolygonSpriteBatch batch) {
        LevelManager.getInstance().paint(batch);
    }

    public void drawForeground(PolygonSpriteBatch batch) {
        LevelManager.getInstance().paintGuiEntities(batch);
    }

    public void onTick() {
        //NOP
    }

    public void updateLogic() {
        // Runs one step in order: entities, camera, follow of resources, collisions, then the
        // updateScene hook.
        LevelManager.getInstance().updateAll();
        CameraManager.updateCamera();
        CameraManager.followRect(resources);
        CollisionManager.resolveCollisions();
        updateScene();
    }

    public void updateScene() {

    }

    /**
     * The disposing flag makes a nested call during teardown return at once. Each field is nulled
     * after it is released, so a later call finds nothing left to release.
     */
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (resources != null) {
            resources.resetFlag();
        }
        resources = null;
        if (game != null) {
            game.dispose();
        }
        game = null;
        if (currentScene != null) {
            currentScene._deallocateClass();
        }
        currentScene = null;
        overlay = null;
        disposing = false;
    }

    /**
     * The touch entry points ignore input until a LevelManager instance exists; onTouchUp then
     * returns false.
     */
    public void onTouchDragged(int pointerId, int x, int y) {
        if (LevelManager.getInstance() == null) {
            return;
        }
        onDrag(pointerId, x, y);
    }

    @Override
    public String toString() {
        return "GuiScreens: " + screenId;
    }

    public void onTouchDown(int pointerId, int x, int y) {
        if (LevelManager.getInstance() == null) {
            return;
        }
        onPress(pointerId, x, y);
    }

    public boolean onTouchUp(int pointerId, int x, int y) {
        if (LevelManager.getInstance() == null) {
            return false;
        }
        return onRelease(pointerId, x, y);
    }

    public GameScreenBase(int screenId, String[] assetPaths, GameScreen gameScreen) {
        this.screenId = screenId;
        this.assetPaths = assetPaths;
        this.game = gameScreen;
        resources = new ScalableRect();
    }

    /**
     * This form leaves assetPaths null, and load then passes null to loadAssets.
     */
    public GameScreenBase(int screenId, GameScreen gameScreen) {
        this.screenId = screenId;
        this.game = gameScreen;
        resources = new ScalableRect();
    }

}
