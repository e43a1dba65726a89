package app.consent;

/**
 * Receives one of two outcomes of a consent step: ready or error.
 */
public interface ConsentListener {

	void onReady();

	void onError();
}
