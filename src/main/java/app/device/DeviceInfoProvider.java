/*
 * Supplies device facts to the shared device info service: build type, advertising id, installed
 * apps, network state and profile restrictions. The advertising id is cached in a field.
 * invalidateAdId only raises a stale flag, and the next off-main-thread getAdvertisingId consumes
 * that flag, drops the cache and queries Google Play services again. isMinimalized reads the
 * profile's account restriction, and both isRestricted and shouldSkipConsent return its result.
 */
package app.device;

import app.util.Utility2;

import android.content.Context;
import android.os.UserManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taltavik.riextensions.BooleanConstants;
import com.taltavik.riextensions.GameContext;

import org.json.JSONException;
import org.json.JSONObject;

import services.DeviceInfoService;

public class DeviceInfoProvider extends DeviceInfoService {
    /**
     * Holds the last id read from Play services. It is null until one is fetched, and again after
     * the stale flag is consumed.
     */
    public String advertisingId = null;
    /**
     * Set by invalidateAdId and cleared under the lock in getAdvertisingId, which then discards
     * the cached id.
     */
    public boolean adIdStale = false;

    @Override
    public String getBuildType() {
        // Falls back to NA when initDictionary has no buildType entry.
        return GameContext.initDictionary.get("buildType") != null
               ? (String) GameContext.initDictionary.get("buildType")
               : "NA";
    }

    @Override
    public void resetCache() {
    }

    @Override
    public void invalidateAdId() {
        super.invalidateAdId();
        adIdStale = true;
    }

    @Override
    public String getAdvertisingId() {
        // On the main thread only the cached id, or NA, is returned, because the Play services
        // lookup must not run on the main thread.
        if (Utility2.isMainThread())
            return advertisingId == null ? "NA" : advertisingId;

        String id;
        // The lock makes the stale check, the reset and the fetch a single step for concurrent
        // callers.
        synchronized (this) {
            if (adIdStale) {
                adIdStale = false;
                advertisingId = null;
            }
            id = advertisingId;
            if (advertisingId == null) {
                // Without user consent nothing is fetched and NA is returned. The cache stays
                // null, so a later call made with consent can still fetch.
                if (GameContext.userConsent) {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) GameContext.activity);
                        // With limited ad tracking the id is not cached, so every later call
                        // queries again and returns NA.
                        if (adInfo.isLimitAdTrackingEnabled())
                            return "NA";
                        return advertisingId = adInfo.getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "NA";
                    }
                }
                return "NA";
            }
        }
        return id;
    }

    @Override
    public String getInstalledApps() {
        // The app's own package name is the default when nothing else is known.
        String apps = Utility2.getPackageName();
        JSONObject feedback = GameContext.serverFeedback;
        // A server-feedback value wins and is saved as an extension string. Otherwise the last
        // saved value is returned, or the package name if none was saved. If getString throws, the
        // package name is what gets saved.
        if (feedback != null && feedback.has("installedApps")) {
            try {
                apps = GameContext.serverFeedback.getString("installedApps");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Utility2.putExtensionString("installedApps", apps);
        } else {
            apps = Utility2.getExtensionString("installedApps", apps);
        }
        return apps;
    }

    /** The device has no connected network. */
    @Override
    public boolean isOffline() {
        return !Utility2.isNetworkConnected();
    }

    /**
     * The device's user may not change its accounts: a restricted or supervised profile, as one
     * set up for a child.
     */
    @Override
    public boolean isMinimalized() {
        Context context = (Context) GameContext.activity;
        // Without an activity the profile counts as unrestricted.
        if (context == null) return false;
        UserManager users = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return users.getUserRestrictions().getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }

    /** A child's profile runs no SDK that tracks the user. */
    @Override
    public boolean isRestricted() {
        return isMinimalized();
    }

    /** With nothing tracking the user there is nothing to consent to; the consent is stored as denied. */
    @Override
    public boolean shouldSkipConsent() {
        return isRestricted();
    }

    @Override
    public boolean isTestMode() {
        // Returns a constant from BooleanConstants instead of checking anything at run time.
        return BooleanConstants.trueFlag;
    }
}
