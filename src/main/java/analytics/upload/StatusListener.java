/*
 * Receives an uploader's shared progress object after every recorded step or added info key.
 */
package analytics.upload;

import org.json.JSONObject;

public interface StatusListener {
    public void onStatusChanged(final JSONObject info);
}
