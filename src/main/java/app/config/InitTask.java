/*
 * Base for startup steps: a subclass implements execute and calls markDone, after which isDone
 * reports true; log prefixes messages with a tag.
 */
package app.config;

import app.util.Logger;
import app.common.KeyValueMap;

import org.json.JSONObject;

public abstract class InitTask {
	public boolean enabled = false;
	public boolean done = false;
	public abstract void execute(JSONObject config, KeyValueMap params);

	public boolean isDone() {
		return done;
	}

	public void log(String tag, String msg) {
		Logger.write(tag+":"+msg);
	}

	public void markDone() {
		done = true;
	}
}
