// Stand-in for com.facebook.login.LoginManager (facebook-login, served only as an AAR): no sign-in
// service stands behind it, so a login ends in the registered callback's onError.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        if (callback != null) callback.onError(new FacebookException("Sign-in service not available"));
    }

    /**
     * Empty here; the real one clears the current access token.
     */
    public void logOut() {
    }
}
