/*
 * A level-clear screen that hands nearly every callback to a PauseMenu controller. The constructor
 * loads the shared transparent-screen bitmap, builds the controller and resets input. Animation,
 * pause, resume, drawing, touch and enter events are then forwarded to the controller.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.Bitmap;
import app.input.InputManager;
import app.screens2.PauseMenu;
import app.scene.GameScreenBase;

public class LevelClearScreen extends GameScreenBase {

    public boolean disposing = false;
    public PauseMenu levelClearController;

    public LevelClearScreen(int id, String[] data, GameScreen gameScreen) {
        super(id, data, gameScreen);

        // The transparent screen bitmap is shared through AnimationIds, so loading it here replaces
        // whatever was loaded before.
        AnimationIds.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");

        levelClearController = new PauseMenu(id,game);

        // Input is reset only after the controller exists, with false as the argument.
        InputManager.reset(false);
    }

    @Override
    public void dispose() {
        // Re-entry guard. The controller releases its cached screen before the base dispose runs.
        if (disposing) {
            return;
        }
        disposing = true;
        if (levelClearController != null) {
            levelClearController.releaseCachedScreen();
        }
        levelClearController = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onSkeletonEvent(int trackID, float trackTime, String event) {
        // These forwards do not null-check levelClearController, so they assume they arrive before
        // dispose clears it.
        levelClearController.onAnimationEvent(trackID, trackTime, event);
    }

    @Override
    public void onSkeletonComplete(int create) {
        levelClearController.onAnimationComplete(create);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The static exit flag is raised before the controller's own onPause runs.
        PauseMenu.exitRequested = true;
        levelClearController.onPause();
    }

    @Override
    public void onResume() {

        levelClearController.onResume();
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        super.draw(spriteBatch);

        levelClearController.drawOverlay(spriteBatch);
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
        levelClearController.onPointerDown(id, x, y);
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        levelClearController.onPointerUp(id, x, y);
    }

    @Override
    public boolean onTouchUp(int id, int x, int y) {
        levelClearController.onPointerDrag(id, x, y);
        return false;
    }

    @Override
    public void onEnter() {
    	super.onEnter();
        // Base enter runs first, then the controller's.
        levelClearController.enter();
    }

}
