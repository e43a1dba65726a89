/*
 * Holds one lazily created shared RenderQueue and a static item list, which each new instance
 * replaces with an empty one.
 */
package app.render;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

public class RenderQueue {

	public static RenderQueue instance;

	public static ArrayList items;

	public RenderQueue() {
		items = new ArrayList();
	}

	/**
	 * The instance is created on the first call only; later calls return the same object.
	 */
	public static RenderQueue getInstance() {
		if (instance == null) {
			instance = new RenderQueue();
		}
		return instance;
	}

	public void draw(PolygonSpriteBatch ps) {
		if (items.size() > 0) {
			CastUtil.requireNull(items.get(0));
			throw null;
		}
	}

}
