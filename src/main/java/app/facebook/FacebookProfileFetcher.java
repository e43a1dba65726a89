/*
 * Fetches the user's profile by appending the access token to CloudSyncManager.facebookProfileUrl
 * and sending a GET request. It then passes the parsed JSON to facebookListener, or passes a
 * reason prefixed fga_ when the reply is not valid JSON.
 */
package app.facebook;

import app.cloudsync.CloudSyncManager;
import app.cloudsync.AnalyticsLogger;
import app.util.Utility2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookProfileFetcher {
    public static void fetchProfile(String accessToken) {
		String url = CloudSyncManager.facebookProfileUrl;
        // The token is appended as it is, so the configured URL must end exactly where the token
        // value belongs.
        url += accessToken;
        String userInfoResponse = Utility2.postToServer(url, (String) null, "GET");
        AnalyticsLogger.debugLog(userInfoResponse, FacebookProfileFetcher.class);
        try {
            JSONObject userInfoJson = new JSONObject(userInfoResponse);
            CloudSyncManager.facebookListener.onResult(userInfoJson, null);
        } catch (JSONException e) {
            CloudSyncManager.facebookListener.onResult(null, "fga_" + e.getMessage());
            e.printStackTrace();
        }
    }
}
