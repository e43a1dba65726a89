/*
 * Runs the main menu screen, id 508, on top of GameScreen. The constructor prepares menu state: it
 * enables settings, rotates timed packs unless that is disabled, loads UI sounds, clears queued
 * events and item selection, and may push a day-record screen. It then installs a shared scene
 * renderer and either shows it once or opens a pending pack dialog. A back press can open quit
 * dialog 2011; choosing Yes sets quitting, which stops render and makes the next update run
 * quitGame. dispose consumes pendingCinematic once, and updateLogic refuses re-entrant calls.
 */
package app.scene;

import app.currency.EventQueue2;
import app.currency.GameScreen;
import app.currency.GameScreen2;
import app.currency.GameScreen3;
import app.currency.ItemAssets;
import app.currency.RewardClaimPanel;
import app.camera.CameraManager;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.game.PlayerProgress;
import app.store.HudOverlay;
import app.store.PackManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.DayRecord;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.GameGDX;

/**
 * Main menu screen.
 */
public class MenuScreen extends GameScreen {
    /**
     * Set on "Yes" in the quit dialog; while true, draw and drawForeground skip all rendering and
     * every update calls quitGame instead of super.update.
     */
    public static boolean quitting;
    /**
     * Static, so it outlives MenuScreen instances; the constructor shows the scene renderer only
     * while this is false and then sets it, and resetStatics does not clear it.
     */
    public static boolean sceneShown = false;
    /**
     * Preference key that dispose consumes: it is stored as done and redeemed, then cleared.
     */
    public static String pendingCinematic = null;
    public static boolean gameRunning = false;
    /**
     * Re-entrancy guard for updateLogic.
     */
    public boolean updating = false;

    public MenuScreen() {
        super(508);
        GameSettings.setEnabled(true);
        overlayScreen = null;
        gameRunning = true;
        if (!GameController.packRotationDisabled) {
            PackManager.rotateTimedPacks();
        }
        SoundManager.loadUiSounds();
        actionList = GeometryUtil.parseActions(((AnimationNames.Lookup) null).primaryFor(screenId), null);
        mapName = "characterAnim_Cinematic_Node.027";
        EventQueue2.clear();
        quitting = false;
        ItemAssets.setSelectedItemId(null);
        ItemAssets.setSelectedIndex(-999);
        // A dirty day record makes the constructor push a GameScreen2 with id 20000 before the
        // scene renderer is created.
        if (DayRecord.flagDirty) {
            setScreen(new GameScreen2(20000, null, this));
        }
        GameScreen.sceneRenderer = new GameScreen3(2010, null, this);
        PackManager.rebuildSprites((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));
        // The scene renderer is shown only if it has not been shown yet and its controller has a
        // current offer; otherwise a pending pack, if any, gets its dialog instead.
        if (sceneShown || GameScreen.sceneRenderer.controller.currentOffer == null) {
            if (currentScreen.pendingPack != null) {
                PackManager.showPendingPackDialog(this);
            }
        } else {
            sceneShown = true;
            PackManager.resetPurchaseFlags();
            setScreen(GameScreen.sceneRenderer);
        }
        ((GameEntity) LevelManager.namedEntities.get("menu_GUI_Button.004")).hide = true;
        ((GameEntity) LevelManager.namedEntities.get("menu_new.001")).hide = true;
        GameGDX.instance.onBackgroundRequested();
    }

    @Override
    public int getMenuState() {
        return -1;
    }

    /**
     * Clears only quitting; sceneShown, pendingCinematic and gameRunning keep their values.
     */
    public static void resetStatics() {
        quitting = false;
    }

    /**
     * The first three steps share one try, so a failure prints the trace and skips the remaining
     * ones, while resetGame still runs after any caught exception.
     */
    private void quitGame() {
        try {
            GameSettings.clearState();
            GameManager.currentCanvas.advance();
            GameSettings.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PlatformService2.resetGame();
    }

    public static void releaseStatics() {
    }

    @Override
    public void onBackPressed() {
        try {
            // With no entity at that fixed point, the quit dialog opens with Yes at index 0 and No
            // at index 1; otherwise the base back handling runs. Exceptions are printed and
            // swallowed.
            if (LevelManager.getInstance().findTopEntityAt(74, 679) == null) {
                PlatformService2.showDialogWithOptions(2011, "Quit?", "Do you want to quit?", new String[]{"Yes", "No"});
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float delta) {
        if (quitting) {
            return;
        }
        super.render(polygonSpriteBatch, delta);
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (quitting) {
            return;
        }
        super.draw(polygonSpriteBatch);
        if (currentScreen.pendingPack != null) {
            PackManager.drawPackSprites(polygonSpriteBatch);
        }
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        super.onTouchDown(pointer, x, y);
        PackManager.setTouchX(x, y);
        // clipRunner is looked up in onEnterScreen, so a tap before then is not passed on.
        RewardClaimPanel panel = clipRunner;
        if (panel != null) {
            panel.onTap(x, y);
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        super.onTouchUp(pointer, x, y);
        PackManager.handleTouch(x, y);
        HudOverlay.update(pointer, x, y);
    }

    @Override
    public void dispose() {
        // Runs at most once for each pending key, because the field is cleared after the sound,
        // the preference write and the redemption.
        if (pendingCinematic != null) {
            SoundManager.playSoundBasic(153, false);
            PrefsStore.putString(pendingCinematic, "done");
            PlayerProgress.redeemPromoCode(pendingCinematic);
            pendingCinematic = null;
        }
        super.dispose();
    }

    @Override
    public void advance() {
        HudOverlay.releaseEntries();
        super.advance();
    }

    @Override
    public void reloadScreen() {
        super.reloadScreen();
        // After the base reload, moves the level offset to the camera rect's left and top.
        LevelManager.offset = new Vec3(CameraManager.getRectX(), CameraManager.getRectTop());
    }

    @Override
    public void update() {
        if (quitting) {
            quitGame();
            return;
        }
        super.update();
    }

    @Override
    public void onDialogResult(int id, int result, String[] data) {
        if (id == 2011) {
            // Result 0 is Yes in the options array from onBackPressed; No leaves the screen as it
            // is.
            if (result == 0) {
                quitting = true;
            }
        } else {
            super.onDialogResult(id, result, data);
        }
    }

    @Override
    public void initGame() {
        baseScreen = new GameScreenBase(2001, ((AnimationNames.Lookup) null).secondaryFor(screenId), this);
        pendingMap = "menu_GUI_Button.001";
        layers.add("setting_GUI_Button.004");
        layers.add("upperPanel_GUI_Button.008");
    }

    @Override
    public void onEnterScreen() {
        super.onEnterScreen();
        clipRunner = (RewardClaimPanel) LevelManager.namedEntities.get("menu_dailyPackDisplay");
    }

    @Override
    public void updateScene() {
    }

    @Override
    public void updateLogic() {
        // A nested call made while super.updateLogic is running returns at once instead of
        // recursing.
        if (updating) {
            return;
        }
        updating = true;
        super.updateLogic();
        updating = false;
    }
}
