/*
 * Abstract sync session that is started, sends tagged requests for JSON results, reports through a
 * SyncCallback, and is stopped.
 */
package app.cloudsync;

import org.json.JSONObject;

public abstract class SyncSession {
    public abstract void start();
    public abstract JSONObject request(String params, String tag);
    public abstract void setCallback(SyncCallback callback);
    public abstract void stop();
}
