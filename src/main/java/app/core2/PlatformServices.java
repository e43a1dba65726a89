/*
 * Contract for the host platform, which GameController calls through its static platform field:
 * preferences, strings, viewport, screen size, event logging, data maps and view control.
 */
package app.core2;

import app.quaviren.Actionable;

import java.util.HashMap;
import java.util.Map;

public interface PlatformServices {


    /**
     * GameController.getPlatformFlags returns this value.
     */
    int getScreenHeight();

    void playLoadingView();

    /**
     * When this returns false, GameController.renderOverlay draws its diagnostic text and the
     * RenderQueue.
     */
    boolean isEnabled();

    void pause();

    void resume();

    void setTestMode(boolean muted);

    Map getData();

    /**
     * GameController.getPlatformCode returns this value.
     */
    int getScreenWidth();

    void onConnected();

    void onFormShown();

    void logEvent(String event);

    int getCurrentViewId();

    int getPromoSpot();

    Object getFocusKey();

    Map getProperties();

    void onDisconnected();


    void prepareViewChange();

    void restartApp();

    int getId();

    String getPreference(String key, String defaultValue);

    void sendEvent(String url, String method, boolean priority, NamedTask ... options);

    ActionHandler showDialog(String url, String method, boolean priority, NamedTask ...options);

    void onFormDismissed();

    void setGameView(int orientation);



    void setViewport(float ratio, float width);

    void setString(String key, String value);

    boolean isPopupShowing();

    String getInstallationId();

    String getDeviceId();

    String[] getPrimaryBundlePrefixes();

    String[] getSecondaryBundlePrefixes();

    String[] getBundleNames();

    String[] getBundleAliases();

    Object getObjectAt(int id, int x, int y);

    Object getSecondaryObjectAt(int id, int x, int y);

    boolean isInactive();

    Actionable getCurrentView();

    HashMap getServerParams();

    void showMenuView();
}
