// Stand-in for com.facebook.Profile (facebook-core, served only as an AAR): a signed-in user's
// profile; with no sign-in service there is none.
package com.facebook;

public final class Profile {
}
