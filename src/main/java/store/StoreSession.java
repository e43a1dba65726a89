package store;

import app.cloudsync.SyncCallback;
import app.cloudsync.SyncSession;
import org.json.JSONObject;

/**
 * Stand-in for the Google sign-in session that cloud sync signs in through (a sign-in service is
 * not rebuilt): no account is available, so a sign-in ends in the callback's onError and request
 * finds no account info.
 */
public class StoreSession extends SyncSession {
    private SyncCallback callback;

    @Override
    public void start() {
    }

    @Override
    public JSONObject request(String params, String tag) {
        // Null: there is no account whose info could be returned.
        return null;
    }

    @Override
    public void setCallback(SyncCallback callback) {
        this.callback = callback;
        // Reported at once on registration, so callers learn sign-in failed without calling start.
        if (callback != null) callback.onError("SIGN_IN_UNAVAILABLE", "StoreSession", "no sign-in service");
    }

    @Override
    public void stop() {
        callback = null;
    }
}
