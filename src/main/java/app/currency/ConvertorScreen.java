package app.currency;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.scene.GameScreenBase;

/**
 * Hosts the convertor panel and a local Selector. The scene's own selector is disabled while this
 * screen is open.
 */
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
    public void _deallocateClass() {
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
        super._deallocateClass();

        disposed = false;
    }

    @Override
    public void activityEvent_CachePoint(int sceneIndex, float timeOnTimeline, String eventName) {

    }

    @Override
    public void activityCompleteEvent_CachePoint(int trackIndex) {
        // Animation completions are forwarded to the convertor, which drives the exchange logic
        // from them.
        convertor.animationStateComplete(trackIndex);
    }

    @Override
    public void onDeactivate(boolean fromPause) {
        convertor.deallocate();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        convertor.load(gameScreen);
        if (selector != null) {
            gameScreen.sceneManager.disable();
            // Registers the panel's boxes after load, because skeleton only exists once load has
            // run.
            selector.addBoundingBoxes(convertor.skeleton, true);
        }
    }

    @Override
    public void onExit() {
        convertor.deallocate();
        Selector sceneSelector = gameScreen.sceneManager;
        if (sceneSelector != null) {
            sceneSelector.enable();
        }
    }

    @Override
    public void onKeyReleased(int deviceId) {
        if (selector != null) {
            selector.onButtonUp(deviceId);
            // The confirm key is turned into a pointer press and release at the selection, so keys
            // reuse the touch path.
            if (deviceId == 118) {
                if (selector.getSelected() != null) {
                    pointerReleased(0, (int) selector.getSelected().getX(), (int) selector.getSelected().getY());
                }
            }
        }
    }

    @Override
    public void onKeyPressed(int deviceId) {
        if (selector != null) {
            selector.onButtonDown(deviceId);
            if (deviceId == 118) {
                if (selector.getSelected() != null) {
                    pointerPressed(0, (int) selector.getSelected().getX(), (int) selector.getSelected().getY());
                }
            }
        }

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
        super.paintOnGUI(spriteBatch);
        convertor.paintOnGUI(spriteBatch);
        if (selector != null) {
            selector.paintSelection(spriteBatch);
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        convertor.onBoxRelease(x, y);
    }

    @Override
    public boolean pointerPressed(int pointer, int x, int y) {
        convertor.handleBoxTouch(x, y);
        return false;
    }

    @Override
    public void update() {
        super.update();
        convertor.update();
        if (selector != null) {
            selector.update();
        }
    }
}
