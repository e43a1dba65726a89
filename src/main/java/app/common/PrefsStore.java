package app.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.GameController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Static wrapper over two libGDX preference files: keys listed in localKeys go to localPrefs, all
 * other keys go to prefs.
 */
public abstract class PrefsStore {
    public static Preferences prefs;
    public static Preferences localPrefs;

    public static HashSet localKeys;

    public static HashMap cache = new HashMap();
    public static boolean dirty;

    /**
     * Clears the dirty flag before flushing, so if flush throws, the flag stays false while cache
     * still holds the postponed values.
     */
    public static void flushAndClear() {
        try {
            dirty = false;
            prefs.flush();
            cache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if reading fails, so callers must handle null as well as an empty map.
     */
    public static Map getAll() {
        Map values = null;
        try {
            values = prefs.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Must run before any other method, because every accessor dereferences prefs or localKeys.
     */
    public static void init() {
        localKeys = new HashSet();
        String appName = "Strike_Squad".replace(" ", "_");
        prefs = Gdx.app.getPreferences("com.taltavik." + appName);
        localPrefs = Gdx.app.getPreferences("com.taltavik." + appName + "_local");
    }

    /**
     * Cached values are checked first, because while the network flag is on they are the newest
     * writes; local keys are never cached and are read from localPrefs, where putString wrote them.
     */
    public static String getString(String key, String defaultVal) {
        try {
            if (cache.containsKey(key)) {
                return (String) cache.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String value = (localKeys.contains(key) ? localPrefs : prefs).getString(key, defaultVal);
        return value;
    }

    /**
     * Removes and flushes at once, dropping any cached value; unlike putString, this is never postponed.
     */
    public static void remove(String key) {
        if (localKeys.contains(key)) {
            localPrefs.remove(key);
            localPrefs.flush();
        } else {
            cache.remove(key);
            prefs.remove(key);
            prefs.flush();
        }
    }

    /**
     * Local keys are always flushed at once; other keys flush at once only while the network flag
     * is off.
     */
    public static void putString(String key, String value) {
        if (localKeys.contains(key)) {
            localPrefs.putString(key, value);
            localPrefs.flush();
        } else {
            prefs.putString(key, value);
            // while the network flag is on, the value is cached and the flush is postponed
            if (!GameController.isNetworkFlagOn) {
                flushAndClear();
            } else {
                dirty = true;
                cache.put(key, value);
            }
        }

    }

}
