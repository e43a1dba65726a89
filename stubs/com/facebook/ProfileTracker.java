// Stand-in for com.facebook.ProfileTracker (facebook-core, served only as an AAR): with no sign-in
// service the current profile never changes, so the hook is never called.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
    }
}
