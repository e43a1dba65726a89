// Stand-in for com.facebook.ProfileManager (facebook-core, served only as an AAR): with no sign-in
// service nobody is signed in, so there is no current profile.
package com.facebook;

public final class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();

    public static ProfileManager getInstance() {
        return instance;
    }

    public Profile getCurrentProfile() {
        return null;
    }
}
