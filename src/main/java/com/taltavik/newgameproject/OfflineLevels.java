package com.taltavik.newgameproject;

import app.common.PrefsStore;
import com.taltavik.riextensions.PrefKeys;
import com.taltavik.riextensions.admanager.AdManager;
import org.json.JSONObject;

/**
 * Levels that may be played without a connection. Each level cleared online earns some, each
 * gameplay session offline spends one; when none are left the no-internet screen asks for a
 * connection. The limits come from the remote config entry PrefKeys.noInternetPopupKey.
 */
public class OfflineLevels {
    public static boolean enabled;
    public static int showAfterLevel;
    public static String removeAdsSku;
    public static int maxCount = 15;
    public static int incrementPerLevel = 2;
    public static boolean configLoaded;
    public static boolean middleAdPending;

    private static void loadConfig() {
        // Read at most once, and only after remote config has arrived; until then the defaults
        // hold.
        if (configLoaded || !GameController.isRemoteConfigReady) return;
        // Set before parsing, so a malformed entry is not parsed again every frame.
        configLoaded = true;
        try {
            JSONObject config = new JSONObject(GameController.getRemoteValue(PrefKeys.noInternetPopupKey));
            enabled = Boolean.parseBoolean(config.optString("enabled", "false"));
            removeAdsSku = config.optString("remove_ads_sku", "NA");
            showAfterLevel = Integer.parseInt(config.optString("show_after_level", "0"));
            // Missing keys keep the current value.
            maxCount = Integer.parseInt(config.optString("maxOfflineLevelCount", maxCount + ""));
            incrementPerLevel = Integer.parseInt(config.optString("OfflineLevelCountIncrementPerOnlinePlayedLevel", incrementPerLevel + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getOfflineLevelCount() {
        // Stored as text; a missing value counts as 0.
        return Integer.parseInt(PrefsStore.getString("offlineLevelCount", "0"));
    }

    private static void setOfflineLevelCount(int count) {
        // Clamped to 0..maxCount: 14 + 2 with a max of 15 stores 15, and 0 - 1 stores 0.
        PrefsStore.putString("offlineLevelCount", Math.max(0, Math.min(count, maxCount)) + "");
    }

    public static void addOfflineLevel() {
        // The config is loaded first, so the remote increment and max apply when available.
        loadConfig();
        setOfflineLevelCount(getOfflineLevelCount() + incrementPerLevel);
    }

    public static void removeOfflineLevel() {
        setOfflineLevelCount(getOfflineLevelCount() - 1);
    }

    public static boolean isAdActive() {
        return AdManager.isCachedAd("middle");
    }

    public static void showMiddleAd() {
        middleAdPending = true;
    }

    /**
     * Called every gameplay frame: reads the config once it has arrived and shows a requested
     * middle ad once one is cached.
     */
    public static void showAdIfReady() {
        loadConfig();
        if (middleAdPending && AdManager.isCachedAd("middle")) {
            // Cleared before showing, so each request shows the ad once.
            middleAdPending = false;
            AdManager.showAd("middle");
        }
    }
}
