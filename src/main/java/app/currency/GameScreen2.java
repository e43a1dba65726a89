/*
 * Hosts a DailyRewardPanel on a screen and adds key-driven selection through a Selector. Drawing,
 * touch and enter events go to the panel, while key events move the Selector. Keycode 118 is
 * turned into a touch at the selected item's position, so a press and release of that key act like
 * a tap. Pausing hides the panel, disables the scene manager and links the panel's collect button
 * into the Selector, and resuming re-enables the scene manager.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.DailyRewardPanel;
import app.scene.GameScreenBase;
import app.store.PackManager;

public class GameScreen2 extends GameScreenBase {

    public boolean disposing = false;
    public DailyRewardPanel gameManager;
    public Selector hud;

    public GameScreen2(int id, String[] data, GameScreen gameScreen) {
        super(id, data, gameScreen);

        // Load assets
        DailyRewardPanel.loadAssets();
        gameManager = new DailyRewardPanel();
        hud = new Selector();
    }

    /**
     * Switches the current GameScreen back to its base screen unless PackManager reports that it
     * showed a pending pack dialog.
     */
    public static void resumeGameIfNeeded() {
        if(!PackManager.showPendingPackDialog((GameScreen) GameManager.currentCanvas)) {
            if (GameManager.currentCanvas != null)
                ((GameScreen) GameManager.currentCanvas).switchToBaseScreen();
        }
    }

    @Override
    public void dispose() {
        // Re-entry guard. The fields are nulled afterwards, so later callbacks, which all
        // null-check them, do nothing.
        if (disposing) {
            return;
        }
        disposing = true;
        if (gameManager != null) {
            gameManager.dispose();
        }
        gameManager = null;
        if (hud != null) {
            hud.dispose();
        }
        hud = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void onSkeletonEvent(int trackID, float trackTime, String event) {
    }

    @Override
    public void onSkeletonComplete(int create) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // enter is called on every visibility change, whether isVisible is true or false.
        if (gameManager != null) {
            gameManager.enter();
        }
        super.onVisibilityChanged(isVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameManager != null) {
            gameManager.hide();
        }

        if (hud != null) {
            game.sceneManager.disable();
            hud.addLink(DailyRewardPanel.collectButton);
        }
    }

    @Override
    public void onResume() {
        // Checks sceneManager rather than hud, so resuming re-enables scenes even when onPause
        // skipped disabling them.
        if (game.sceneManager != null) {
            game.sceneManager.enable();

        }
    }

    @Override
    public void onKeyDown(int keycode) {
        if (hud != null) {
            // The Selector handles the key first, so getSelected below already reflects any move
            // it caused.
            hud.onButtonDown(keycode);

            if (keycode == 118) {
                if (hud.getSelected() != null) {
                    // Float selection coordinates are truncated to int and sent as touch id 0. The
                    // panel's hitDetector boxes are then added to the Selector again.
                    onTouchDown(0, (int) hud.getSelected().getSelectX(), (int) hud.getSelected().getSelectY());
                    hud.addBoundingBoxes(DailyRewardPanel.hitDetector, false);
                }
            }
        }
    }

    @Override
    public void onKeyUp(int keycode) {
        if (hud != null) {
            hud.onButtonUp(keycode);

            if (keycode == 118) {
                if (hud.getSelected() != null) {
                    onTouchUp(0, (int) hud.getSelected().getSelectX(), (int) hud.getSelected().getSelectY());
                }
            }
        }
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {
        // The base screen draws first, the panel over it, and the selection highlight on top.
        super.draw(spriteBatch);
        if (gameManager != null) {
            gameManager.render(spriteBatch);
        }
        if (hud != null) {
            hud.paintSelection(spriteBatch);
        }
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        if (gameManager != null) {
            gameManager.onTouchDown(x, y);
        }
    }

    @Override
    public boolean onTouchUp(int id, int x, int y) {
        if (gameManager != null) {
            gameManager.onTouchUp(x, y);
        }
        return false;
    }

    @Override
    public void onEnter() {
    	super.onEnter();

        if (hud != null) {
            hud.update();
        }
        if (gameManager != null) {
            gameManager.update();
        }
    }

}
