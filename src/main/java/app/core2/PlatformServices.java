package app.core2;

import app.quaviren.Actionable;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform-specific services that GameController delegates to. Many calls there use different
 * names for the same methods, for example getPlatformFlags calls getFrameCount.
 */
public interface PlatformServices {


    int getFrameCount();

    void flush();

    /**
     * When this returns false, GameController draws its extra status text over each frame.
     */
    boolean isEnabled();

    void pause();

    void resume();

    void setMuted(boolean muted);

    Map getData();

    int getTimeout();

    void load();

    void release();

    void logEvent(String event);

    int getLevel();

    int getScore();

    Object getState();

    Map getProperties();

    void stop();


    void clearCache();

    void start();

    int getVersionCode();

    /**
     * Returns defaultValue when the key has no stored value.
     */
    String getPreference(String key, String defaultValue);

    void sendEvent(String url, String method, boolean priority, AnimationIds ... options);

    ActionHandler createRequest(String url, String method, boolean priority, AnimationIds ...options);

    void clearState();

    void setOrientation(int orientation);



    void setViewport(float ratio, float width);

    void setString(String key, String value);

    boolean isLoggedIn();

    String getLocale();

    String getUserId();

    String[] getKeys();

    String[] getTags();

    String[] getValues();

    String[] getNames();

    Object getSprite(int id, int x, int y);

    Object getTexture(int id, int x, int y);

    boolean isSupported();

    Actionable getStore();

    HashMap getCache();

    void refresh();
}
