/*
 * Signs a user in to Facebook by one of two paths chosen in login: when GameContext.isAmazonDevice
 * is set, a background thread runs a device-code flow that requests a code, shows it with a QR
 * texture on the render thread, and polls a status URL until it gets a token or a failure, or
 * until the listener is cleared; otherwise LoginManager signs in with the current activity.
 * Results and errors go to CloudSyncManager.facebookListener, which login sets and which the
 * polling loop also reads as its keep-running flag. init wires a CallbackManager to activity
 * results so SDK login results can reach it.
 */
package app.facebook;

import app.cloudsync.CloudSyncManager;
import app.cloudsync.AnalyticsLogger;
import app.cloudsync.SyncCallback;
import app.core2.PlatformService2;
import app.util.Utility2;

import app.common.KeyValueMap;

import listeners.AdListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileManager;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {

	/**
	 * Blocks the calling thread for the whole device flow, so login calls it from a new thread.
	 */
	public static void startDeviceLoginFlow(final FacebookLogin login) {
		login.runDeviceLoginFlow();
	}

	/**
	 * Posts the app token and the requested scopes, form-encoded, to the device login URL and
	 * parses the reply as JSON. A null reply is reported to facebookListener as
	 * signInTV_loginResponse null, and the null return makes callers end the flow.
	 */
	public final JsonValue requestDeviceCode(String token) {
		KeyValueMap pingRequestBody = new KeyValueMap();
		pingRequestBody.put("access_token", token);
		pingRequestBody.put("scope", "public_profile,email");
		String requestBody = Utility2.encodeParams(pingRequestBody);
		String deviceCodeResponse = Utility2.postToServer(CloudSyncManager.facebookDeviceLoginUrl, requestBody, "POST");
		AnalyticsLogger.debugLog("fb res:" + (deviceCodeResponse == null ? "null" : "received"), FacebookLogin.class);
		if (deviceCodeResponse == null) {
			CloudSyncManager.facebookListener.onResult(null, "signInTV_loginResponse null");
			return null;
		}
		return new JsonReader().parse(deviceCodeResponse);
	}

	public final void runDeviceLoginFlow() {
		try {
			Context context = (Context) GameContext.activity;
			// The app token is the app id and the client token joined by a pipe, read from string
			// resources; the same token goes into the code request and into every status poll.
			String token = context.getString(R.string.facebook_app_id) + "|" + context.getString(R.string.facebook_client_token);
			JsonValue json = requestDeviceCode(token);
			if (json == null) return;
			
			// A missing field makes get return null and the asString call throw, which lands in
			// the catch at the end and is reported as a signInTV_ error.
			String deviceCode = json.get("code").asString();
			String userCode = json.get("user_code").asString();
			String verificationUri = json.get("verification_uri").asString();
			int expiresIn = json.get("expires_in").asInt();
			int interval = json.get("interval").asInt();

			// check server overide for poll interval
			{
				// A value of -1 means no override; any other value replaces the server's interval
				// in seconds, so 5 spaces polls at least 5000 ms apart.
				int _interval = CloudSyncManager.statusCode;
				if(_interval != -1) interval = _interval;
			}

			final String _userCode = userCode;
			final String _uri = verificationUri.replace("https://", "").replace("www.", "");

			// A raw HashMap of display values, handed to signInListener.render together with the
			// QR texture.
			final HashMap qrInfo = new HashMap();
			qrInfo.put("title", "Log In With Facebook");
			qrInfo.put("user_code", _userCode);
			qrInfo.put("URL", _uri);
			qrInfo.put("expires_in", "" + expiresIn);

			// handle QR
			{
				final String qrValue = "https://www.facebook.com/device?user_code=" + _userCode;

				// Texture creation and rendering are posted to the libGDX render thread because
				// this method runs on a background thread; after render, the pixmap behind the
				// texture is consumed and disposed.
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						Texture qrTex = CloudSyncManager.createQrCode(qrValue);
						CloudSyncManager.signInListener.render(qrInfo, qrTex);
						qrTex.getTextureData().consumePixmap().dispose();
					}
				});

			}

			KeyValueMap loginRequestBody = new KeyValueMap();
			loginRequestBody.put("access_token", token);
			loginRequestBody.put("code", deviceCode);

			long started = System.currentTimeMillis();
			// Expiry is in wall-clock milliseconds: an expires_in of 420 gives started plus
			// 420000.
			long expiry = started + (1000 * expiresIn);
			// A lastPing of 0 makes the first pass through the loop ping at once.
			long lastPing = 0;

			// these stay when the listener is cleared while polling
			int loginStatus = 3;
			// The token is only set on success; loginStatus 1 is the only outcome that leads to
			// the profile fetch.
			String status_accessToken = null;
			String status_type = "userCancelled";

			// poll API with code
			while(CloudSyncManager.facebookListener != null) {
				// The loop ends by break on success or failure, by return when a fresh code cannot
				// be fetched, or when facebookListener becomes null; each idle pass sleeps 500 ms.
				long now = System.currentTimeMillis();

				// check for exp
				if(now > expiry) {
					// code expired: request a new one

					json = requestDeviceCode(token);
					// A failed renewal has already been reported by requestDeviceCode, so the
					// thread just stops.
					if (json == null) return;

					deviceCode = json.get("code").asString();
					userCode = json.get("user_code").asString();
					verificationUri = json.get("verification_uri").asString();
					expiresIn = json.get("expires_in").asInt();
					interval = json.get("interval").asInt();

					// check server overide for poll interval
					{
						int _interval = CloudSyncManager.statusCode;
						if(_interval != -1) interval = _interval;
					}


					// Fresh final copies are needed because the runnable below captures them while
					// the outer locals keep changing.
					final String _userCode2 = userCode;
					final String _uri2 = verificationUri.replace("https://", "").replace("www.", "");

					final HashMap _qrInfo = new HashMap();
					_qrInfo.put("title", "Log In With Facebook");
					_qrInfo.put("user_code", _userCode2);
					_qrInfo.put("URL", _uri2);
					_qrInfo.put("expires_in", "" + expiresIn);

					// handle QR
					{
						final String _qrValue = "https://www.facebook.com/device?user_code=" + _userCode2;
						Gdx.app.postRunnable(new Runnable(){
							public void run() {
								Texture qrTex = CloudSyncManager.createQrCode(_qrValue);
								CloudSyncManager.signInListener.render(_qrInfo, qrTex);
								qrTex.getTextureData().consumePixmap().dispose();
							}
						});
					}

					// set up for poll loop
					now = System.currentTimeMillis();
					// Resetting started, expiry and lastPing measures the new code's lifetime from
					// now and makes the next pass ping at once.
					started = now;
					expiry = started + (1000 * expiresIn);
					lastPing = 0;
					// A new body is built because the old one still holds the expired code.
					loginRequestBody = new KeyValueMap();
					loginRequestBody.put("access_token", token);
					loginRequestBody.put("code", deviceCode);

					continue;
				}

				// check for next ping
				if((now - lastPing) > (1000 * interval)) {
					// Pings are spaced at least interval seconds apart, with 500 ms sleeps between
					// passes, so an interval of 5 gives about ten idle passes between pings.
					lastPing = now;

					String loginStatusResponse = Utility2.postToServer(CloudSyncManager.facebookDeviceLoginStatusUrl, Utility2.encodeParams(loginRequestBody), "POST");
					AnalyticsLogger.debugLog("fb loginStatusResponse :" + (loginStatusResponse == null ? "null" : "received"), FacebookLogin.class);

					// no response: try again
					if(loginStatusResponse == null){
						PlatformService2.sleepThread(500);
						// A null reply is retried, not reported; lastPing already moved, so the
						// retry still waits a full interval.
						continue;
					}
					JsonValue loginStatusBody = new JsonReader().parse(loginStatusResponse);

					if (loginStatusBody.has("access_token")) {
						// The token is kept for the profile fetch after the loop.
						status_accessToken = loginStatusBody.get("access_token").asString();
						loginStatus = 1;
						AnalyticsLogger.debugLog("fb login status: SUCCESS", FacebookLogin.class);
						break; // loop done: success
					} else if (loginStatusBody.has("error")) {
						JsonValue err = loginStatusBody.get("error");
						// The subcode picks the action; any subcode not handled below is treated
						// like waiting, and polling goes on.
						int errSubCode = err.get("error_subcode").asInt();
						if (1349174 == errSubCode) {
							// 1349174: still waiting for the user
							AnalyticsLogger.debugLog("fb login status: waiting", FacebookLogin.class);
							PlatformService2.sleepThread(500);
							continue;
						}
						if (1349172 == errSubCode) {
							// 1349172: you are pinging too quick!
							AnalyticsLogger.debugLog("fb login status: ping too quick", FacebookLogin.class);
							PlatformService2.sleepThread(500);
							continue;
						}
						if (1349152 == errSubCode) {
							// 1349152: login failed
							status_type = err.asString();
							loginStatus = 3;
							AnalyticsLogger.debugLog("fb login status: fail", FacebookLogin.class);
							break; // loop done: fail
						}
						PlatformService2.sleepThread(500);
						continue;
					} else {
						// unknown status
						PlatformService2.sleepThread(500);
						continue;
					}
				} else {
					// wait a bit
					PlatformService2.sleepThread(500);
					continue;
				}

			}

			// On success the spinner is shown and the profile is fetched on this same thread; the
			// fetcher reports to facebookListener.
			if (loginStatus == 1) {
				CloudSyncManager.showProgressSpinner();
				FacebookProfileFetcher.fetchProfile(status_accessToken);
			} else {
				// The listener is read once into a local so the null check and the call see the
				// same value.
				SyncCallback callback = CloudSyncManager.facebookListener;
				if(callback != null) {
					callback.onResult(null, "signInTV_status:" + loginStatus +  "_" + status_type);
				}
			}
		} catch(Exception e) {
			SyncCallback callback = CloudSyncManager.facebookListener;
			if(callback != null) {
				callback.onResult(null, "signInTV_:" + e.getMessage());
			}
			e.printStackTrace();
		}
	}

	public void logout() {
		// LoginManager logout is skipped when the device-code flow is in use, since that flow
		// never signs in through LoginManager.
		if(!GameContext.isAmazonDevice) {
			LoginManager.getInstance().logOut();
		}
	}

	public final void startProfileTracking() {
		ProfileTracker tracker = new ProfileTracker() {
			protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
			}
		};
		tracker.startTracking();
	}

	/**
	 * Registers the CallbackManager for activity results and for the login callback, so results
	 * from the LoginManager path can reach it only after this has run.
	 */
	public void init() {
		CallbackManager manager = CallbackManager.Factory.create();
		registerActivityResult(manager);
		registerLoginCallback(manager);
		startProfileTracking();
		ProfileManager.getInstance().getCurrentProfile();
	}

	/**
	 * Copies id, name and email into a new object under facebookID, facebookName and
	 * facebookEmail; a missing name or email becomes NA, while a missing id throws JSONException,
	 * which makes the method return null.
	 */
	public JSONObject buildUserInfo(JSONObject fetchResult) {
		if (fetchResult == null) return null;
		try {
			String facebookID = (String) fetchResult.get("id");
			String facebookName = fetchResult.has("name") ? (String) fetchResult.get("name") : "NA";
			String facebookEmail = fetchResult.has("email") ? (String) fetchResult.get("email") : "NA";

			JSONObject userInfo = new JSONObject();
            userInfo.put("facebookID", facebookID);
            userInfo.put("facebookName", facebookName);
            userInfo.put("facebookEmail", facebookEmail);
            return userInfo;
           
		} catch (JSONException e) {
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Adds a lifecycle listener to GameContext.listeners that forwards activity results to the
	 * CallbackManager, but only while a login listener is set; every other hook is empty.
	 */
	public final void registerActivityResult(final CallbackManager manager) {
		AdListener adListener = new AdListener() {
			@Override
			public void onStop() { }

			@Override
			public void onPause(Object bundle) { }

			@Override
			public void onActivityResult(int requestCode, int responseCode, Object intent) {
				if (CloudSyncManager.facebookListener == null) {
					return;
				}
				manager.onActivityResult(requestCode, responseCode, (Intent) intent);
			}

			@Override
			public void onResume(Object intent) { }

			@Override
			public void onBackKey(Object bundle) { }

			@Override
			public void onFocusChanged(boolean b, String state) { }

			@Override
			public void onExit(Object bundle) { }

			@Override
			public void onStart() { }
		};
		GameContext.listeners.add(adListener);
	}

	public final void registerLoginCallback(CallbackManager manager) {
		LoginManager.getInstance().registerCallback(manager, new FacebookCallback() {
			public void onSuccess(Object loginResult) {}

			public void onCancel() {}

			public void onError(FacebookException exception) {}
		});
	}

	public void login(SyncCallback callback) {
		// The callback is stored first because both paths report through
		// CloudSyncManager.facebookListener.
		CloudSyncManager.facebookListener = callback;
		if (GameContext.isAmazonDevice) {
			Thread loginThread = new Thread(new Runnable() {
				public void run() {
					FacebookLogin.startDeviceLoginFlow(FacebookLogin.this);
				}
			});
			loginThread.start();
		} else {
			CloudSyncManager.showProgressSpinner();
			// Logging out first drops any earlier session before the new sign-in.
			LoginManager.getInstance().logOut();
			// A timeout here is reported as timeOut, but the login below still starts.
			if (CloudSyncManager.checkTimeout("beforeLogIn")) {
				CloudSyncManager.facebookListener.onResult(null, "timeOut");
			}

			// Requests the same two permissions as the device flow's scope.
			LoginManager.getInstance().logIn((Activity) GameContext.activity, Arrays.asList(new String[]{"public_profile", "email"}));
		}
	}
}
