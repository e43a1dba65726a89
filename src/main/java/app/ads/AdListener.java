/*
 * Callbacks for an ad's readiness, dismissal, errors, clicks with a URL and generic events.
 */
package app.ads;

public interface AdListener {
	void onReady();

	void onDismiss();

	void onError(String error);

	void onClick(String url);

	void onEvent(String event);
}
