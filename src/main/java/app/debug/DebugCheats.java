package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.GameGDX;
import app.common.PlatformService2;

/**
 * Debug overlay that injects controlled performance stress and optional thread stalls.
 */
public class DebugCheats extends DebugLayer {

	public static DebugCheats instance;
	public boolean resetting = false;
	public int panelWidth = 400;
	public int panelHeight = 80;

	/**
	 * Both flags start false and are forced back to false by onNotify whenever the layer is
	 * disabled.
	 */
	public boolean sleepEnabled;
	public boolean stressEnabled;

	/**
	 * Returns the singleton cheats overlay instance.
	 */
	public static DebugCheats getInstance() {
		// Lazy creation with no locking; only safe when first called from a single thread.
		if (instance == null) {
			instance = new DebugCheats();
		}

		return instance;
	}

	@Override
	/**
	 * Called when this debug layer becomes visible.
	 */
	public void onShow() {
	}

	@Override
	/**
	 * Renders any layer-specific pre-overlay effects.
	 */
	public void render(PolygonSpriteBatch spriteBatch, float delta) {
	}

	@Override
	/**
	 * Renders this debug layer in 3D space when required.
	 */
	public void render3D(ModelBatch renderPipeline) {
	}

	@Override
	/**
	 * This layer draws no overlay.
	 */
	public void renderOverlay(PolygonSpriteBatch spriteBatch) {
	}

	@Override
	/**
	 * Called just before this debug layer is hidden.
	 */
	public void onHide() {
	}

	@Override
	/**
	 * Handles a swipe while this layer is active.
	 */
	public void onDebugSwipe(int screenX, int screenY) {
	}

	@Override
	/**
	 * Handles keyboard input for toggling cheat modes.
	 */
	public void onKeyDown(int keyCode, int character) {

		// 110 toggles the thread stall, 111 toggles the extra canvas updates
		if (keyCode == 110) {
			// Each matching key press flips the flag, so pressing twice restores the previous
			// state.
			sleepEnabled = !sleepEnabled;
		} else if (keyCode == 111) {
			stressEnabled = !stressEnabled;
		}
	}

	@Override
	/**
	 * Handles a key release while this layer is active.
	 */
	public void onDebugKeyUp(int keyCode, int character) {
	}

	@Override
	/**
	 * Handles touch-drag input while this layer is active.
	 */
	public void touchDragged(int screenX, int screenY, int pointer) {
	}

	@Override
	/**
	 * Handles touch-down input while this layer is active.
	 */
	public void touchDown(int x, int y, int pointer) {

	}

	@Override
	/**
	 * Handles touch-up input while this layer is active.
	 */
	public void touchUp(int x, int y, int pointer) {
	}

	@Override
	/**
	 * Called when the application resumes while this layer is active.
	 */
	public void onResume() {
	}

	@Override
	/**
	 * Runs per-frame cheat behavior (sleep and stress updates).
	 */
	public void update() {

		if (sleepEnabled) {
			// Stalls the calling thread for 450 ms on every update while enabled, capping the loop
			// at roughly two frames per second.
			PlatformService2.sleepThread(450);
		}

		if (stressEnabled) {
			// Eight extra updates on top of the normal one make game logic run nine times per
			// frame while stress is on.
			GameGDX.instance.gameManager.currentCanvas.update();
			GameGDX.instance.gameManager.currentCanvas.update();
			GameGDX.instance.gameManager.currentCanvas.update();
			GameGDX.instance.gameManager.currentCanvas.update();
			GameGDX.instance.gameManager.currentCanvas.update();
			GameGDX.instance.gameManager.currentCanvas.update();
			GameGDX.instance.gameManager.currentCanvas.update();
			GameGDX.instance.gameManager.currentCanvas.update();
		}

	}

	@Override
	/**
	 * Handles text the user entered in an input dialog.
	 */
	public void onDebugUserInput(int code, String value) {
	}

	@Override
	/**
	 * Handles the result of a dialog.
	 */
	public void onDebugDialogResult(int code, int action, String[] tokens) {
	}

	@Override
	/**
	 * Called when this layer is enabled.
	 */
	public void onMessage(String message) {
	}

	@Override
	/**
	 * Turns both cheat modes off when the layer is disabled.
	 */
	public void onNotify(String message) {
		// Disabling the layer always turns off both stall and stress, so they never stay on after
		// the overlay is closed.
		sleepEnabled = false;
		stressEnabled = false;
	}

	@Override
	/**
	 * Advances layer-specific debug state on each tick.
	 */
	public void advance() {
	}

	@Override
	/**
	 * Disposes the layer, ignoring re-entrant calls.
	 */
	public void dispose() {
		// The flag makes a nested dispose during super.dispose return at once instead of
		// recursing.
		if (resetting)
			return;
		else
			resetting = true;

		super.dispose();
		// Cleared afterwards so a later, separate dispose still runs.
		resetting = false;
	}

}
