package services;

import com.taltavik.riextensions.GameContext;

/**
 * What the extension knows about this device and its user: ids, build type, and the flags that
 * limit tracking. The defaults describe an ordinary device whose user decides by consent.
 */
public abstract class DeviceInfoService {
    /**
     * Both flags only turn on in this class; nothing here clears them.
     */
    public boolean sandboxPurchase, onResumeTimeout;

    public abstract String getAdvertisingId();

    public abstract String getBuildType();

    public abstract String getInstalledApps();

    public abstract boolean isTestMode();

    public abstract void resetCache();

    /** Drops what was looked up about the user, so it is looked up again. */
    public void invalidateAdId() {
        resetCache();
    }

    public String getDeviceId() {
        // The device id is the advertising id unless a subclass overrides this.
        return getAdvertisingId();
    }

    /** Called once consent is known, since the ids depend on it. */
    public void refresh() {
        invalidateAdId();
    }

    /** Hooks for a provider that tracks sessions; the ordinary device has nothing to do. */
    public void onStartSession() {
    }

    public void onFocusLost() {
    }

    public boolean isEnabled() {
        return true;
    }

    /** Child-directed mode: minimal data. */
    public boolean isMinimalized() {
        return false;
    }

    /** No SDK that tracks the user runs. */
    public boolean isRestricted() {
        return false;
    }

    public boolean isOffline() {
        return false;
    }

    public boolean isOptedOut() {
        // Follows consent: without it the user counts as opted out.
        return !GameContext.userConsent;
    }

    public boolean isTrackingBlocked() {
        // Blocked exactly when restricted, unless a subclass overrides either.
        return isRestricted();
    }

    public boolean shouldSkipConsent() {
        return false;
    }

    public void useSandboxPurchase() {
        sandboxPurchase = true;
    }

    public void enableOnResumeTimeout() {
        onResumeTimeout = true;
    }
}
