package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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
	public final void enable(String message) {
		// Set before the callback so onMessage already sees the layer as enabled.
		this.enabled = true;
		onMessage(message);
	}

	/**
	 * Disables this debug layer and forwards a message payload.
	 */
	public final void disable(String message) {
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

	/**
	 * The hooks below are the ones DebugManager hands each enabled layer: the overlay pass, user
	 * input text, dialog results, swipes, key release and the pointer. Those that layers also take
	 * under BaseScreen's names hand on to them.
	 */
	public void renderOverlay(PolygonSpriteBatch batch) {
	}

	public void onDebugUserInput(int id, String text) {
		onEntityNamed(id, text);
	}

	public void onDebugDialogResult(int id, int result, String[] data) {
		onDialogResult(id, result, data);
	}

	public void onDebugSwipe(int x, int y) {
	}

	public void onDebugKeyUp(int keyCode, int character) {
		onKeyUp(keyCode, character);
	}

	public void touchDown(int pointer, int x, int y) {
		onTouchDown(pointer, x, y);
	}

	public void touchDragged(int pointer, int x, int y) {
		onTouchDragged(pointer, x, y);
	}

	public void touchUp(int pointer, int x, int y) {
		onTouchUp(pointer, x, y);
	}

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
