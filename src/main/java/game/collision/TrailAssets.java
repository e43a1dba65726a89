/*
 * Loads shared trail images and animations, and pools trail effects. load creates the numbered
 * images once, then builds a name-to-animation map from animated image folders and atlas regions,
 * then preallocates the effect pool. obtain and release hand effects out and take them back, and
 * dispose frees the images and the pool. load must run before obtain or TrailEffect.setup, because
 * both read these statics.
 */
package game.collision;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.Bitmap;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.SpriteFrame;

import java.io.IOException;

public class TrailAssets {
	public static Bitmap[] frames;

	public static KeyValueMap atlasCache;
	public static ObjectPool pool;

	public static void dispose() {
		if (frames != null) {
			for (Bitmap frame : frames) {
                frame.dispose();
            }
			frames = null;
		}
		if (pool != null) pool.dispose();
		pool = null;
	}

	public static TrailEffect obtain(TrailData data, GameEntity owner) {
		TrailEffect effect;
		effect = (TrailEffect) pool.obtain(TrailEffect.class);
		if (effect == null) {
			// When the pool is exhausted this logs and returns null, so callers must check the
			// result.
			BaseBullet.logBulletPoolEmpty("BitmapTrail");
			return null;
		}
		effect.setup(data, owner);
		return effect;
	}
	/**
	 * Recurses into subfolders and records the path of every file whose extension contains "png".
	 */
	public static void collectPngs(FileHandle folder, ObjectList results) {
		for (FileHandle fileHandle : folder.list()) {
			if (fileHandle.isDirectory()) {
				collectPngs(fileHandle, results);
			} else if (fileHandle.extension().contains("png")) {
				results.add(fileHandle.path());
			}
		}
	}

	public static void load() {
		Bitmap.loadAtlas("Images/trails/package");
		// The animation map is rebuilt on every call, but the numbered images below are created
		// only once, until dispose clears them.
		atlasCache = new KeyValueMap();
		if (frames == null) {
			frames = new Bitmap[21];
			for (int i = 0; i < frames.length; i += 1) {
				frames[i] = new Bitmap("Images/trails/t" + (i + 1) + ".png");
			}
		}

		ObjectList fileNames = new ObjectList();

		collectFromFolder("Images/trails/animated", fileNames);

		// Adds atlas regions whose name contains "animated", prefixed with the trails folder, so
		// they load alongside the folder files.
		for (int i = 0; i < Bitmap.atlasPackages.keys().length; i+=1) {
			TextureAtlas atlas = ((TextureAtlas)Bitmap.atlasPackages.get((String)Bitmap.atlasPackages.keys()[i]));
			for(int j = 0; j < atlas.getRegions().size; j+=1){
				TextureAtlas.AtlasRegion region = atlas.getRegions().get(j);
				if(region.name.contains("animated")){
					fileNames.add("Images/trails/" + region.name);
				}
			}
		}

		for (int i = 0; i < fileNames.size(); i += 1) {
			FrameAnimation animation = new FrameAnimation(null);
			try {
				animation.setFrames(SpriteFrame.loadSprites((String)fileNames.get(i)), 150);
				String[] parts = ((String)fileNames.get(i)).split("/");
				// The key is the last path segment, e.g. "Images/trails/animated/foo" → "foo". A
				// load that throws is printed and its entry skipped.
				atlasCache.put(parts[parts.length - 1], animation);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// pool is assigned before preallocation, so it stays non-null even if preallocation
			// throws.
			pool = new ObjectPool();
			pool.preallocate(TrailEffect.class, 60);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void release(TrailEffect effect) {
		if (pool != null) pool.release(effect);
	}

	public static boolean collectFromFolder(String rawPath, ObjectList output) {
		// Prefers an extracted copy in local storage over the packaged internal folder, and
		// returns false on either path.
		if (Gdx.files.local("assets_bundles_extracted/" + rawPath).exists()) {
			collectPngs(Gdx.files.local("assets_bundles_extracted/" + rawPath), output);
		} else {
			collectPngs(Gdx.files.internal(rawPath), output);
		}

		return false;
	}
}
