package adevents;

public interface AdEventListener {
	/**
	 * Callbacks for the lifecycle of a single ad display.
	 */
	void onInitialized();

	void onReturnFromAdEvent();

	void onAdShowEvent(String spot);

	void onAdDownloadEvent(String spot);

	void onAdDownloadFailed(String spot);
}
