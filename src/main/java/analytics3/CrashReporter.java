/*
 * Declares the contract for a crash and event reporting backend: initialization, enable and debug
 * switches, screen, property and Bundle event logging, exception logging, a user id lookup by key,
 * and CallbackListener registration.
 */
package analytics3;

import android.content.Context;
import android.os.Bundle;

import app.callback.CallbackListener;

public interface CrashReporter {
	public void initialize(Context context);

	public void setEnabled(boolean enable);

	public void setDebug(boolean enable);

	public boolean applyOption(boolean enable);

	public void setScreen(String name);

	public void setProperty(String key, String value);

	public void logEvent(String key, Bundle bundle);

	public void logException(Throwable e);

	public String getUserId(String key);

	public void addListener(CallbackListener listener);

	public void removeListener(CallbackListener listener);
}
