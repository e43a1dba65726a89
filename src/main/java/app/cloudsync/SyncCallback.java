/*
 * Contract for receiving a sync result event, or an error with its code, message and details.
 */
package app.cloudsync;

import org.json.JSONObject;

public interface SyncCallback {
    void onResult(JSONObject event, String tag);
    void onError(String code, String message, String details);
}
