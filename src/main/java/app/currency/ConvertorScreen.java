/*
 * Hosts the currency exchange panel as a screen. It creates a CurrencyConvertor and a Selector,
 * loads the panel on enter, and forwards frame updates, drawing, animation completions and input
 * to them. Key input goes to the Selector first. The code that Selector passes to onConfirmDown
 * (118) is then replayed as a touch at the selected box's point, so keys and touches reach the
 * convertor through the same handlers. While this screen is active the owner's sceneManager
 * selector is disabled, and onExit enables it again.
 */
package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.scene.GameScreenBase;

public class ConvertorScreen extends GameScreenBase {
    public CurrencyConvertor convertor;

    public boolean disposed = false;

    public Selector selector;

    public ConvertorScreen(int screenIndex, String[] sceneNames, GameScreen owner) {
        super(screenIndex, sceneNames, owner);
        convertor  = new CurrencyConvertor();
        selector = new Selector();
    }

    @Override
    public void dispose() {
        // disposed is true only while teardown runs, so a nested dispose made during it returns at
        // once; it is cleared at the end so a later call tears down again.
        if (disposed) {
            return;
        }
        disposed = true;
        if (convertor != null) {
            convertor._deallocateClass();

        }
        convertor = null;
        if (selector != null) {
            selector.dispose();
        }
        selector = null;
        super.dispose();

        disposed = false;
    }

    @Override
    public void onSkeletonEvent(int sceneIndex, float timeOnTimeline, String eventName) {

    }

    @Override
    public void onSkeletonComplete(int trackIndex) {
        // The convertor matches trackIndex against its hashed animation names to decide what the
        // finished press or panel animation does.
        convertor.animationStateComplete(trackIndex);
    }

    @Override
    public void onVisibilityChanged(boolean fromPause) {
        convertor.deallocate();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // load creates the skeleton, bones, background and font that the convertor's update and
        // paintOnGUI read.
        convertor.load(game);
        if (selector != null) {
            // Disabling the owner's selector leaves only this screen's selector reacting to keys;
            // the panel's boxes are added with autoselect so one starts highlighted.
            game.sceneManager.disable();
            selector.addBoundingBoxes(convertor.skeleton, true);
        }
    }

    @Override
    public void onExit() {
        convertor.deallocate();
        // Undoes the disable done in onEnter.
        Selector sceneSelector = game.sceneManager;
        if (sceneSelector != null) {
            sceneSelector.enable();
        }
    }

    @Override
    public void onKeyDown(int deviceId) {
        if (selector != null) {
            selector.onButtonDown(deviceId);
            // On key down only onBoxRelease is reached through onTouchDown; the box action itself
            // starts on key up.
            if (deviceId == 118) {
                if (selector.getSelected() != null) {
                    onTouchDown(0, (int) selector.getSelected().getSelectX(), (int) selector.getSelected().getSelectY());
                }
            }
        }
    }

    @Override
    public void onKeyUp(int deviceId) {
        if (selector != null) {
            selector.onButtonUp(deviceId);
            if (deviceId == 118) {
                if (selector.getSelected() != null) {
                    onTouchUp(0, (int) selector.getSelected().getSelectX(), (int) selector.getSelected().getSelectY());
                }
            }
        }

    }

    @Override
    public void drawForeground(PolygonSpriteBatch spriteBatch) {
        super.drawForeground(spriteBatch);
        convertor.paintOnGUI(spriteBatch);
        if (selector != null) {
            selector.paintSelection(spriteBatch);
        }
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // A press does nothing visible here; the button action starts on touch up.
        convertor.onBoxRelease(x, y);
    }

    @Override
    public boolean onTouchUp(int pointer, int x, int y) {
        // Starts the press animation of the box containing (x, y); the count or exchange change
        // happens only when that animation completes.
        convertor.handleBoxTouch(x, y);
        return false;
    }

    @Override
    public void updateLogic() {
        super.updateLogic();
        convertor.update();
        if (selector != null) {
            selector.update();
        }
    }
}
