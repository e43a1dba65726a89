/*
 * Implements PlatformServices for the game by forwarding calls to GameController, GameManager,
 * GameGDX, PrefsStore and PlatformService2, while many methods return fixed values such as null, 0
 * or empty arrays, or do nothing. Key-value calls read, write or remove PrefsStore entries.
 * Connection changes pause or resume GameGDX on the render thread through Gdx.app.postRunnable.
 * The two view-switch methods dispose a BaseScreen, reload GameSettings and ask GameController to
 * build a new game view by numeric id.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import app.quaviren.Actionable;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.core2.ActionHandler;
import app.core2.NamedTask;
import app.core2.PlatformServices;
import app.screens2.LoadingScreen;
import app.screens3.GameplayScreen;
import iap.DynamicIapManager;
import com.taltavik.newgameproject.DownloadScreen;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.GameGDX;

import java.util.HashMap;
import java.util.Map;

/** Game implementation of the PlatformServices interface. */
public class GameServicesAdapter implements PlatformServices {
    @Override
    public boolean isInactive() {
        return false;
    }

    @Override
    public void prepareViewChange() {}

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void setViewport(float width, float height) {}

    /**
     * The dialog id is computed from a hash of the reason string, and the created handler is
     * returned to the caller.
     */
    @Override
    public ActionHandler showDialog(String reason, String text, boolean includeOptional, NamedTask... items) {
        int addLayoutJSInClass = PlatformService2.hashString(reason);
        return PlatformService2.createDialogWithItems(addLayoutJSInClass, reason, text, includeOptional, items);
    }

    @Override
    public void setGameView(int orientation) {
        GameController.resetGameView(orientation);
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public HashMap getServerParams() {
        return new HashMap();
    }

    @Override
    public void pause() {

    }

    /**
     * Only resume has work: it resets PlatformService2's platform state, while pause is empty.
     */
    @Override
    public void resume() {
        PlatformService2.resetPlatformState();
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.getDesignHeight();
    }

    @Override
    public String[] getSecondaryBundlePrefixes() {
        return new String[0];
    }

    @Override
    public void setString(String key, String value) {
        PrefsStore.putString(key, value);
    }

    @Override
    public void restartApp() {
        // The platform's bridge relaunches the app in a new process (AndroidPlatform.restartApp).
        GameGDX.instance.platformBridge.onPause();
    }

    @Override
    public void onDisconnected() {
        // postRunnable defers the pause to the libGDX render thread, so it runs there rather than
        // on the calling thread.
        Gdx.app.postRunnable(GameGDX.instance::pause);
    }

    @Override
    public Object getFocusKey() {
        return null;
    }

    /**
     * Returns -1 when no canvas is active, and otherwise the canvas's own current screen id.
     */
    @Override
    public int getCurrentViewId() {
        final BaseScreen canvas = GameManager.currentCanvas;
        return canvas == null ? -1 : canvas.getCurrentScreenId();
    }

    @Override
    public String[] getBundleAliases() {
        return new String[0];
    }

    /**
     * Without a current canvas, it schedules a full rebuild into view 999. With one, it acts only
     * when that canvas is screen 500 and GameplayScreen.currentScreen is screen 400.
     */
    @Override
    public void playLoadingView() {

        final BaseScreen canvas = GameManager.currentCanvas;
        if(!(canvas != null)) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // This branch disposes GameController.currentGameView rather than the null
                    // canvas checked above, and a reload failure is printed while the view is
                    // still created.
                    BaseScreen canvas = GameController.currentGameView;
                    if (canvas != null) canvas.dispose();

                    try {
                        GameSettings.reload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    GameController.createGameView(999);
                }
            });
            return;
        }
        if (canvas.screenId != 500) {
            return;
        }

        Screen cc = GameplayScreen.currentScreen;
        if (cc == null || cc.screenId != 400) {
            return;
        }

        // The cast relies on screen id 400 identifying a LoadingScreen.
        LoadingScreen loadingScreen = (LoadingScreen) cc;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The canvas is read again on the render thread and the static field is cleared
                // before dispose, so later reads find no canvas. The new view then starts from
                // LoadingScreen's static progress.
                BaseScreen canvas = GameManager.currentCanvas;
                GameManager.currentCanvas = null;
                if (canvas != null) {
                    canvas.dispose();
                } else {
                    System.out.println("WEW");
                }
                System.gc();
                GameController.createGameView(999);
                DownloadScreen.setProgress(LoadingScreen.loadProgress);
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return GameController.isAdsEnabled;
    }

    /**
     * Deletes the PrefsStore entry for key instead of recording anything.
     */
    @Override
    public void logEvent(String key) {
        PrefsStore.remove(key);
    }

    @Override
    public int getPromoSpot() {
        return GameManager.currentCanvas == null ? -1 : GameManager.currentCanvas.getMenuState();
    }

    /**
     * Both branches return an empty array, so the video flag does not change the result.
     */
    @Override
    public String[] getPrimaryBundlePrefixes() {
        if (GameController.isVideoShowing) {
            return new String[0];
        }
        return new String[0];
    }

    @Override
    public String getInstallationId() {
        return "YOUR_APP_ID";
    }

    @Override
    public String[] getBundleNames() {
        return new String[0];
    }

    @Override
    public void sendEvent(String reason, String text, boolean includeOptional, NamedTask... items) {
        PlatformService2.createDialogWithItems(PlatformService2.hashString(reason), reason, text, includeOptional, items);
    }

    /**
     * Fixed text scale factors stored as string values, with a new map built on every call.
     */
    @Override
    public Map getProperties() {
        Map properties = new HashMap();
        properties.put("infoStringScale", "0.85");
        properties.put("lastPlayedStringScale", "0.85");
        return properties;
    }

    @Override
    public Map getData() {
        return PrefsStore.getAll();
    }

    @Override
    public Actionable getCurrentView() {
        return GameManager.currentCanvas;
    }

    /**
     * Unlike playLoadingView, this runs on the calling thread. It clears and disposes the canvas,
     * resets download progress to zero, and reloads settings, printing any failure so the switch
     * still proceeds. It then creates view 505.
     */
    @Override
    public void showMenuView() {
        final BaseScreen canvas = GameManager.currentCanvas;
        GameManager.currentCanvas = null;

        if (canvas != null) {
            canvas.dispose();
        }

        DownloadScreen.setProgress(0.00f);

        try {
            GameSettings.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        GameController.createGameView(505);
    }

    /**
     * True when an in-app product is showing or the canvas has any overlays. currentCanvas must be
     * set whenever no product is showing, since it is dereferenced then.
     */
    @Override
    public boolean isPopupShowing() {
        if (DynamicIapManager.hasShowingProduct() || GameManager.currentCanvas.overlays.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Object getSecondaryObjectAt(int clearType, int animated, int withItems) {
        return null;
    }

    @Override
    public void onFormDismissed() {
        PlatformService2.dismissBlankBox();
    }

    @Override
    public Object getObjectAt(int clearType, int w, int h) {
        return null;
    }

    @Override
    public String getPreference(String key, String def) {
        return PrefsStore.getString(key, def);
    }

    /**
     * Showing and dismissing the form toggle PlatformService2's consent blank box.
     */
    @Override
    public void onFormShown() {
        PlatformService2.showConsentBlankBox();
    }

    @Override
    public void onConnected() {
        Gdx.app.postRunnable(GameGDX.instance::resume);
    }

    @Override
    public void setTestMode(boolean muted) {

    }

    @Override
    public int getScreenWidth() {
        return GameGDX.instance.getDesignWidth();
    }
}
