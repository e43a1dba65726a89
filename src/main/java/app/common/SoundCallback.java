/*
 * Callback interface; SoundEffect.stopInstance calls onFinished when a tracked instance ends.
 */
package app.common;

public interface SoundCallback {
	void onFinished();
}
