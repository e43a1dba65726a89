package app.debug;

import com.taltavik.gamemanager.BaseScreen;

/**
 * Base class for overlay/debug screens rendered above the active gameplay screen.
 * Tracks enable state and a busy flag checked by dispose.
 */
public abstract class DebugLayer extends BaseScreen {

	/** Whether this debug layer is currently active. */
	public boolean enabled = false;

	/** While set, dispose returns early. */
	public boolean busy = false;

	/**
	 * Enables this debug layer and forwards a message payload.
	 */
	public final void enableLayer(String message) {
		// Set before the callback so onMessage already sees the layer as enabled.
		this.enabled = true;
		onMessage(message);
	}

	/**
	 * Disables this debug layer and forwards a message payload.
	 */
	public final void disableLayer(String message) {
		// Cleared before onNotify runs, so the callback sees the layer as disabled.
		this.enabled = false;
		onNotify(message);
	}

	/**
	 * Called when this layer is enabled.
	 */
	public abstract void onMessage(String message);

	/**
	 * Called when this layer is disabled.
	 */
	public abstract void onNotify(String message);

	@Override
	/**
	 * Returns early while busy; otherwise clears the busy flag.
	 */
	public void dispose() {
		// Both branches leave busy unchanged, so this method never changes state; subclasses
		// override it to add their own guard.
		if (busy)
			return;
		else
			busy = false;

	}
}
