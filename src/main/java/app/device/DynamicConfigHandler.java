/*
 * Maps the dynamic config service's three hooks onto DynamicConfigManager: init resets it, each
 * received JSON config goes to process, and refresh applies the IAP pack.
 */
package app.device;

import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import org.json.JSONObject;

import services.DynamicConfigService;

/**
 * Handles dynamic configuration events by delegating to DynamicConfigManager.
 */
public class DynamicConfigHandler extends DynamicConfigService {

    @Override
    public void init() {
        DynamicConfigManager.reset();
    }

    @Override
    public void onConfigReceived(JSONObject config) {
        DynamicConfigManager.process(config);
    }

    @Override
    public void refresh() {
        DynamicConfigManager.applyIapPack();
    }
}
