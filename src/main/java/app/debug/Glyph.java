/*
 * Adapts DebugLayer's callbacks to abstract hooks a subclass implements. Each override forwards
 * its arguments unchanged to one hook. The touch callbacks are the one exception: they reorder the
 * arguments so x and y come first and pass them to onTouchDown, onTouchDragged and onTouchUp.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A debug layer whose hooks go by other names: onActivate and onDeactivate on enable and
 * disable, renderDebug for render, onKeyPressed for swipes, and the pointer given last.
 */
public abstract class Glyph extends DebugLayer {

	public abstract void onActivate(String menuKey);

	public abstract void onDeactivate(String menuKey);

	public abstract void renderDebug(PolygonSpriteBatch batch, float deltaTime);

	public abstract void onKeyPressed(int keyCode, int scanCode);

	@Override
	public void onMessage(String message) {
		onActivate(message);
	}

	@Override
	public void onNotify(String message) {
		onDeactivate(message);
	}

	@Override
	public void render(PolygonSpriteBatch batch, float delta) {
		renderDebug(batch, delta);
	}

	@Override
	public void onDebugSwipe(int x, int y) {
		// The swipe's x and y are passed on as keyCode and scanCode, in that order.
		onKeyPressed(x, y);
	}

	@Override
	public void touchDown(int pointer, int x, int y) {
		onTouchDown(x, y, pointer);
	}

	@Override
	public void touchDragged(int pointer, int x, int y) {
		onTouchDragged(x, y, pointer);
	}

	@Override
	public void touchUp(int pointer, int x, int y) {
		onTouchUp(x, y, pointer);
	}
}
