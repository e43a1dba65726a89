/*
 * Builds SpriteFrame arrays from a text descriptor and a sprite sheet, and releases their bitmaps.
 * loadSprites reads path.sprites, counts its "<spr" tags, loads path.png once and crops one image
 * per tag from x, y, w, h, keeping fx, fy, fw, fh as trim values. releaseFrames and
 * releaseFrameGroups dispose each frame's image and sheet and null the references.
 */
package app.common;

import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class SpriteFrame {
	public static ObjectList shared = new ObjectList();
	public int trimX;
	public int trimY;
	public int trimWidth;
	public int trimHeight;
	public Bitmap image;
	public Bitmap sheet;

	/**
	 * Disposes and nulls each frame's cropped image and sheet; a null element throws when its
	 * fields are read.
	 */
	public static void releaseFrames(Object[] groups) {
		int activeSize = groups.length;
		for (int i = 0; i < activeSize; i++) {
			SpriteFrame cp = (SpriteFrame) groups[i];
			if (cp.image != null) {
				cp.image.dispose();
				cp.image = null;
			}
			if (cp.sheet != null) {
				cp.sheet.dispose();
				cp.sheet = null;
			}
		}
	}

	/**
	 * Same release as releaseFrames, applied to every group of a two-dimensional array.
	 */
	public static void releaseFrameGroups(Object[][] frames) {
		for (Object[] group: frames) {
			int activeSize = group.length;
			for (int i = 0; i < activeSize; i++) {
				SpriteFrame cp = (SpriteFrame) group[i];
				if (cp.image != null) {
					cp.image.dispose();
					cp.image = null;
				}
				if (cp.sheet != null) {
					cp.sheet.dispose();
					cp.sheet = null;
				}
			}
		}

	}

	public static SpriteFrame[] loadSprites(String path) throws IOException {
		// A trailing slash is removed, so "dir/" reads dir.sprites and dir.png.
		if (path.endsWith("/")) {path = path.substring(0, path.length() - 1);}
		String source = ResourceLoader.readText(path + ".sprites");

		int i = 0;
		int count = 0;
		// Sizes the array by counting "<spr" matches, with each search starting one past the
		// previous match.
		while ((i = source.indexOf("<spr", i + 1)) != -1) {count++;}

		SpriteFrame[] frames = new SpriteFrame[count];
		// One sheet bitmap is shared by every frame in the array.
		Bitmap sheet = new Bitmap(path + ".png");

		i = 0;
		for (int j = 0; j < frames.length; j++) {
			frames[j] = new SpriteFrame();
			frames[j].sheet = sheet;

			// Attributes are read in the fixed order name, x, y, w, h, fx, fy, fw, fh, each search
			// starting where the previous value began, so a tag must list them in that order;
			// parseInt throws NumberFormatException on non-numeric text.
			i = source.indexOf("<spr", i);
			i = source.indexOf("name=\"", i) + 6;
			String name = source.substring(i, source.indexOf("\"", i));

			i = source.indexOf("x=\"", i) + 3;
			int x = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

			i = source.indexOf("y=\"", i) + 3;
			int y = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

			i = source.indexOf("w=\"", i) + 3;
			int w = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

			i = source.indexOf("h=\"", i) + 3;
			int h = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

			// fx, fy, fw, fh are stored as trim values, while x, y, w, h only select the crop
			// rectangle.
			i = source.indexOf("fx=\"", i) + 4;
			frames[j].trimX = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

			i = source.indexOf("fy=\"", i) + 4;
			frames[j].trimY = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

			i = source.indexOf("fw=\"", i) + 4;
			frames[j].trimWidth = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

			i = source.indexOf("fh=\"", i) + 4;
			frames[j].trimHeight = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

			frames[j].image = Bitmap.cropBitmap(sheet, x, y, w, h);
			// The frame name is appended to the cropped bitmap's path after a slash.
			frames[j].image.path += ("/" + name);
		}

		return frames;
	}
}
