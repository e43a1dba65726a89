/*
 * Base for a named, layered view. Subclasses supply the update, render, hide, touch and key
 * handlers, and the final render and update methods only forward to them. Each construction
 * records an analytics event named after the view.
 */
package app.core2;

import app.common.KeyValueMap;
import app.analytics2.Analytics;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class GameView {
	public int layer;
	public String name;
	public final KeyValueMap settings;
	public boolean active;
	public GameView(String name, int layer, KeyValueMap settings) {
		this.settings = settings;
		this.layer = layer;
		this.name = name;
		// Runs after name is assigned, so the event name carries the view's name rather than null.
		registerView();
	}

	public final void registerView() {
		KeyValueMap params = new KeyValueMap();
		Analytics.recordEvent("ext_game_view_"+name, params, false);
	}

	public final void render(PolygonSpriteBatch batch) {
		onRender(batch);
	}
	public final void update() {
		onUpdate();
	}
	public abstract void onUpdate();
	public abstract void onRender(PolygonSpriteBatch batch);
	public abstract void onHide();
	
	public abstract boolean onTouchDown(int pointer, float screenX, float screenY);
	public abstract boolean onTouchUp(int pointer, float screenX, float screenY);

	public abstract boolean onKeyDown(int keycode);
	public abstract boolean onKeyUp(int keycode);
}
