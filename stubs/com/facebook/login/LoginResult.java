// Stand-in for com.facebook.login.LoginResult (facebook-login, served only as an AAR): what a
// completed login hands its callback.
package com.facebook.login;

public final class LoginResult {
}
