/*
 * Startup step that copies each key under remote_config.params in the JSON config into the
 * platform parameter map as a string value. It then marks itself done and reports success or
 * failure to InitTracker.
 */
package remoteconfig;

import app.config.InitTask;
import app.common.KeyValueMap;

import com.taltavik.riextensions.InitTracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigTask extends InitTask {

	@Override
	public void execute(JSONObject config, KeyValueMap platformParams) {
		try {
        InitTracker.onModuleStart("RC.fetchAndActivate");
			applyParams(config, platformParams);
			markDone();
        InitTracker.onModuleComplete("RC.fetchAndActivate", InitTracker.status.success);
		} catch (Exception e) {
			InitTracker.onModuleComplete("RC.fetchAndActivate", InitTracker.status.failed);
		}
	}

	public void applyParams(JSONObject config, KeyValueMap platformParams) {
		// A null config, or a parse error that applyParams logs itself, still lets execute mark
		// the task done and report success. For example, {"remote_config":{"params":{"a":"1"}}}
		// puts a -> "1".
		if (config == null) return;
		if (config.has("remote_config")) {
			try {
				JSONObject obj = config.getJSONObject("remote_config").getJSONObject("params");
				JSONArray names = obj.names();
				if (names != null) {
					for (int i = 0; i < names.length(); i++) {
						String key = names.getString(i);
						String value = obj.getString(key);
						platformParams.put(key, value);
					}
				}
			} catch (Exception e) {
				log("RI_RemoteConfig", "Error while parsing data");
			}
		}
	}
}
