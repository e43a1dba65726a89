package app.consent;

/**
 * Receives the outcome of the consent step: consent given or declined.
 */
public interface ConsentListener {

	void onConsentGiven();

	void onConsentDeclined();
}
