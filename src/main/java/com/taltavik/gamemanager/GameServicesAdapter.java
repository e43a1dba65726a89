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
    /**
     * Bridges the PlatformServices calls to game, prefs and platform helpers. Many members are
     * fixed stubs.
     */
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void clearCache() {}

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public void setViewport(float width, float height) {}

    @Override
    public ActionHandler createRequest(String reason, String text, boolean includeOptional, NamedTask... items) {
        // The dialog is keyed by a hash of the reason text, so requests with the same reason share
        // a key.
        int addLayoutJSInClass = PlatformService2.hashString(reason);
        return PlatformService2.createDialogWithItems(addLayoutJSInClass, reason, text, includeOptional, items);
    }

    @Override
    public void setOrientation(int orientation) {
        GameController.resetGameView(orientation);
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public HashMap getCache() {
        return new HashMap();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        PlatformService2.resetPlatformState();
    }

    @Override
    public int getFrameCount() {
        // Returns the design height of the game view.
        return GameGDX.instance.getDesignHeight();
    }

    @Override
    public String[] getTags() {
        return new String[0];
    }

    @Override
    public void setString(String key, String value) {
        PrefsStore.putString(key, value);
    }

    @Override
    public void start() {
        GameGDX.instance.resume();
    }

    @Override
    public void stop() {

    }

    @Override
    public Object getState() {
        return null;
    }

    /**
     * Returns -1 when no canvas is active, otherwise that canvas's current screen id.
     */
    @Override
    public int getLevel() {
        final BaseScreen canvas = GameManager.currentCanvas;
        return canvas == null ? -1 : canvas.getCurrentScreenId();
    }

    @Override
    public String[] getNames() {
        return new String[0];
    }

    @Override
    public void flush() {

        // With no active canvas, the game view is rebuilt on the render thread: the view is
        // disposed, settings are reloaded, and view 999 is created. A failed reload is logged and
        // the rebuild still goes ahead.
        final BaseScreen canvas = GameManager.currentCanvas;
        if(!(canvas != null)) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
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
        // A rebuild happens only when the active canvas is screen 500 and the current gameplay
        // screen is 400, the loading screen. In every other case nothing is done.
        if (canvas.screenId != 500) {
            return;
        }

        Screen cc = GameplayScreen.currentScreen;
        if (cc == null || cc.screenId != 400) {
            return;
        }

        LoadingScreen loadingScreen = (LoadingScreen) cc;
        // postRunnable defers the swap to the next frame on the libGDX render thread, so the
        // canvas is not disposed while it is in use.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                BaseScreen canvas = GameManager.currentCanvas;
                // The global is cleared before disposal, so no code can reach the disposed canvas
                // through it.
                GameManager.currentCanvas = null;
                if (canvas != null) {
                    canvas.dispose();
                } else {
                    System.out.println("WEW");
                }
                System.gc();
                GameController.createGameView(999);
                // The new download screen starts at the loading screen's progress, so the bar does
                // not jump back to zero.
                DownloadScreen.setProgress(LoadingScreen.loadProgress);
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return GameController.isAdsEnabled;
    }

    @Override
    public void logEvent(String key) {
        PrefsStore.remove(key);
    }

    @Override
    public int getScore() {
        return 505;
    }

    @Override
    public String[] getKeys() {
        if (GameController.isVideoShowing) {
            return new String[0];
        }
        return new String[0];
    }

    @Override
    public String getLocale() {
        return "YOUR_APP_ID";
    }

    @Override
    public String[] getValues() {
        return new String[0];
    }

    @Override
    public void sendEvent(String reason, String text, boolean includeOptional, NamedTask... items) {
        PlatformService2.createDialogWithItems(PlatformService2.hashString(reason), reason, text, includeOptional, items);
    }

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
    public Actionable getStore() {
        return GameManager.currentCanvas;
    }

    /**
     * Rebuilds the game view at once on the calling thread. Progress is reset to 0 and view 505 is
     * created.
     */
    @Override
    public void refresh() {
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

    @Override
    public boolean isLoggedIn() {
        // When no product is showing, this dereferences currentCanvas, so it needs an active
        // canvas.
        if (DynamicIapManager.hasShowingProduct() || GameManager.currentCanvas.overlays.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Object getTexture(int clearType, int animated, int withItems) {
        return null;
    }

    @Override
    public void clearState() {
        PlatformService2.dismissBlankBox();
    }

    @Override
    public Object getSprite(int clearType, int w, int h) {
        return null;
    }

    @Override
    public String getPreference(String key, String def) {
        return PrefsStore.getString(key, def);
    }

    @Override
    public void release() {
        PlatformService2.showConsentBlankBox();
    }

    @Override
    public void load() {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public int getTimeout() {
        // Returns the design width of the game view.
        return GameGDX.instance.getDesignWidth();
    }
}
