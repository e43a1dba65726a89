/*
 * Declares the operations each platform backend supplies: lifecycle hooks, storage and
 * preferences, device details, error logging, events and counters, which PlatformService2 reaches
 * by calls of these names on GameGDX.instance.platformBridge.
 */
package app.common;

import com.badlogic.gdx.utils.Array;

public interface PlatformBridge {
    void onResume();
    void onPause();
    void disposeResources();
    void initAds();

    float getBatteryLevel();
    void flushPlatformStorage();
    String getPlatformName();
    Object getPreference(String key);
    void saveObject(Object obj);
    void putObject(Object obj, String key);
    Array listEntries();
    String getStoragePath();
    void sendEvent(int eventType, String data);
    String getDeviceIdentifier();
    void logError(String message, Throwable t);
    void refreshDisplay();
    boolean scanQuaviRen(String resourcesFolder, ObjectList list, boolean isParticles);
    void resetPlatform();
    void shutdown();
    boolean isConnected();
    void setGameValue(int key, int value);
    int getCounter(String prefsKey);
}
