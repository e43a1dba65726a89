/*
 * Collects skeleton loaders, texture atlases and sprites into three static lists, but only while
 * enabled is true. Each list is created on its first add, so it stays null until something of its
 * kind is tracked while enabled.
 */
package app.core2;

import app.common.ObjectList;
import app.skeleton.SkeletonLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public abstract class ResourceTracker {
	public static boolean enabled = false;
	public static ObjectList trackedItems;
	public static ObjectList trackedAtlases;
	public static ObjectList trackedSprites;

	public static void trackItem(SkeletonLoader item) {
		if (!enabled) {
			return;
		}
		if (trackedItems == null) {
			trackedItems = new ObjectList();
		}
		trackedItems.add(item);
	}

	public static void trackAtlas(TextureAtlas atlas) {
		if (!enabled) {
			return;
		}
		if (trackedAtlases == null) {
			trackedAtlases = new ObjectList();
		}
		trackedAtlases.add(atlas);
	}

	public static void trackSprite(Bitmap2 sprite) {
		if (!enabled) {
			return;
		}
		if (trackedSprites == null) {
			trackedSprites = new ObjectList();
		}
		trackedSprites.add(sprite);
	}
}
