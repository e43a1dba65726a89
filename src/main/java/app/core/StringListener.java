/*
 * Callback that receives a single string value.
 */
package app.core;

public interface StringListener {
	void onValue(String value);
}
