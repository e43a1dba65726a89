package services;

import org.json.JSONObject;

/**
 * Applies the dynamic (server-sent) configuration: init clears it, onConfigReceived applies a
 * server response and refresh re-applies what it holds.
 */
public abstract class DynamicConfigService {

    public abstract void init();

    public abstract void onConfigReceived(JSONObject config);

    /**
     * Applies the held configuration again without a new server response.
     */
    public abstract void refresh();
}
