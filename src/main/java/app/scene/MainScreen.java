/*
 * Screen 523 keeps a static snapshot of the full-screen flag, the volumes and the input-handler
 * states, taken at construction and put back in onShow. currentMode holds the device being shown;
 * switchMode and resetMappings act on it, and notifyMode reports it to the GUI as a LevelManager
 * event. Answering 0 to dialog 2011 sets suspended, which stops drawing, and the next update shuts
 * the engine down and resets the game.
 */
package app.scene;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.camera.CameraManager;
import app.game.PlayerProgress;

import app.currency.GameScreen;
import app.currency.ItemAssets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;

public class MainScreen extends GameScreen {
    /**
     * In switchMode, 1 selects the primary mode and 2 the secondary. Any other value selects
     * neither, but notifyMode still sends 8004.
     */
    public static int currentMode = 1;
    public static boolean suspended = false;
    /**
     * Holds PlatformService2.isFullScreen(), and restoreState enters or leaves full screen from
     * it.
     */
    public static boolean savedSoundEnabled = false;
    public static float savedMusicVolume = 0.0f;
    public static float savedSfxVolume = 0.0f;
    public static KeyValueMap savedBackgroundState = null;
    public static KeyValueMap savedForegroundState = null;

    /**
     * Takes the snapshot that restoreState reapplies; the two input states are stored as the
     * results of copy().
     */
    public static void saveState() {
        savedSoundEnabled = PlatformService2.isFullScreen();
        savedMusicVolume = PlayerProgress.getMusicVolume();
        savedSfxVolume = PlayerProgress.getSfxVolume();
        savedBackgroundState = GameGDX.inputHandler.getBackgroundState().copy();
        savedForegroundState = GameGDX.inputHandler.getForegroundState().copy();
    }

    /**
     * Each input state is set and then applied, background before foreground. After releaseStatics
     * both saved states are null and are passed here as null.
     */
    public static void restoreState() {
        if (savedSoundEnabled) {
            PlatformService2.enterFullScreen();
        } else {
            PlatformService2.exitFullScreen();
        }
        PlayerProgress.setMusicVolume(savedMusicVolume, true, null);
        PlayerProgress.setSfxVolume(savedSfxVolume);
        GameGDX.inputHandler.setBackgroundState(savedBackgroundState);
        GameGDX.inputHandler.applyBackgroundState();
        GameGDX.inputHandler.setForegroundState(savedForegroundState);
        GameGDX.inputHandler.applyForegroundState();
    }

    public static void switchMode() {
        if (currentMode == 1) {
            GameGDX.inputHandler.selectPrimaryMode();
        } else if (currentMode == 2) {
            GameGDX.inputHandler.selectSecondaryMode();
        }
        notifyMode();
    }

    public static void notifyMode() {
        if (currentMode == 1) {
            // Mode 1 (keyboard) sends 8003, which labels the switches with keyboard bindings; any
            // other value sends 8004 for the gamepad ones.
            LevelManager.getInstance().onGUIExternalEvent(8003);
        } else {
            LevelManager.getInstance().onGUIExternalEvent(8004);
        }
    }

    public static void resetMappings() {
        // Only the bindings of the device being shown go back to their defaults.
        if (currentMode == 1) {
            GameGDX.inputHandler.resetKeyboard();
        } else {
            GameGDX.inputHandler.resetGamepad();
        }
        notifyMode();
    }

    /**
     * Unlike resetMappings, this saves both device mappings whatever currentMode is.
     */
    public static void saveMappings() {
        GameGDX.inputHandler.saveKeyboardMapping();
        GameGDX.inputHandler.saveGamepadMapping();
    }

    public static void releaseStatics() {
        savedBackgroundState = null;
        savedForegroundState = null;
    }

    /**
     * Clears suspended and the selected item (null id, index -999) and sets currentMode to 1
     * before saveState. Each later onShow then returns to the state as of construction.
     */
    public MainScreen() {
        super(523);

        SoundManager.loadUiSounds();
        actionList = GeometryUtil.parseActions(((AnimationNames.ScreenInfo) null).getActions(screenId), null);
        suspended = false;
        ItemAssets.setSelectedItemId(null);
        ItemAssets.setSelectedIndex(-999);
        currentMode = 1;
        saveState();
    }

    @Override
    public void onShow() {
        // The input handler is deactivated before the saved states are reapplied.
        if (GameGDX.inputHandler.isActive()) {
            GameGDX.inputHandler.deactivate();
        }

        restoreState();

        super.onShow();
    }

    @Override
    public void onExit() {
        super.onExit();
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float delta) {
        // While suspended, nothing is drawn until update shuts the engine down.
        if (suspended) {
            return;
        }
        super.render(polygonSpriteBatch, delta);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        if (suspended) {
            return;
        }
        super.drawOverlay(polygonSpriteBatch);
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        super.onTouchDown(pointerId, x, y);
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
        super.onTouchUp(pointerId, x, y);
    }

    /**
     * False until the first update, which uses it to send notifyMode once.
     */
    public boolean started;

    @Override
    public void update() {
        // notifyMode is sent on the first update only.
        if (!started) {
            started = true;
            notifyMode();
        }

        // After the exit confirmation (2011), the next update shuts the engine down.
        if (suspended) {
            shutdownEngine();
            return;
        }

        super.update();
    }

    /**
     * For dialog 2011, result 0 suspends the screen and any other result is dropped. Only other
     * dialog types reach super.
     */
    @Override
    public void onDialogResult(int type, int result, String[] values) {
        if (type == 2011) {
            if (result == 0) {
                suspended = true;
            }
        } else {
            super.onDialogResult(type, result, values);
        }

    }

    @Override
    public void reloadScreen() {
        super.reloadScreen();
        // After the reload, LevelManager.offset is rebuilt from the camera rect; onDrag adds this
        // offset to touch coordinates.
        LevelManager.offset = new Vec3(CameraManager.getRectX(), CameraManager.getRectTop());
    }

    @Override
    public void onEnterScreen() {
        super.onEnterScreen();
    }

    @Override
    public void updateScene() {

    }

    @Override
    public void initGame() {
        // The base screen gets id 2001 but the asset paths listed for this screen's own id.
        baseScreen = new GameScreenBase(2001, ((AnimationNames.ScreenInfo) null).getAssetPaths(screenId), this);
    }

    /**
     * An exception from shutdown is printed so resetGame still runs.
     */
    public final void shutdownEngine() {
        try {
            GameManager.currentCanvas.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlatformService2.resetGame();
    }

    @Override
    public int getScreenId() {
        // Returns -1 rather than screenId.
        return -1;
    }

    public boolean closing = false;

    @Override
    public void dispose() {
        // Stops re-entry while super.dispose runs.
        if (closing) return;
        closing = true;
        super.dispose();
        closing = false;
    }
}
