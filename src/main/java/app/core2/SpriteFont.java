/*
 * Loads a bitmap font from a ".sprites" description and a ".png" image at the same path. It cuts
 * one texture region per glyph and stores it with its advance and vertical offset under its name.
 * Measuring and drawing map text to glyphs one character at a time: characters with no glyph
 * advance by spaceWidth, and tabs jump to fixed stops. Every draw variant ends in drawScaledXY,
 * which passes the text to RecorderController before drawing.
 */
package app.core2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.common.ObjectList;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.skeleton.BoneWrapper;
import java.io.IOException;
import recorder.RecorderController;

public class SpriteFont {
	public KeyValueMap glyphs = new KeyValueMap();
	public int spaceWidth;
	public Bitmap2 texture;
	public int lineHeight;
	public final int tabWidth = 50;
	public float baseline;

	public SpriteFont(String path) throws IOException {
		String spriteData = AssetLoader.readFileText(path+".sprites");
		int i = 0;
		int nSprites = 0;
		// Counts the "<spr" entries so the parse loop below knows how many to read.
		while ((i=spriteData.indexOf("<spr", i+1)) != -1) {
			nSprites++;
		}
		texture = new Bitmap2(path+".png");
		i = 0;

		for (int s = 0; s < nSprites; s++) {
			// 11 is the length of "<spr name=\"", so o points at the first character of the name.
			int o = spriteData.indexOf("<spr name=\"", i) + 11;
			// The name runs up to the last quote before "x=", and an empty name is taken as the
			// quote glyph.
			i = spriteData.indexOf("x=", o);
			i = spriteData.lastIndexOf('"', i); // Solves for glyphs that are a quote mark
			String name = spriteData.substring(o, i);
			if (name.equals("")) {
				name = "\"";
			} else {
				// Skip names that are only whitespace
				if (name.trim().equals("")) {
					continue;
				}
			}

			// Each attribute is searched from the previous one's position, so entries must list x,
			// y, w, h, fx and fy in that order.
			o = spriteData.indexOf("x=\"", o) + 3;
			int x = Integer.parseInt(spriteData.substring(o, spriteData.indexOf("\"", o)));

			o = spriteData.indexOf("y=\"", o) + 3;
			int y = Integer.parseInt(spriteData.substring(o, spriteData.indexOf("\"", o)));

			o = spriteData.indexOf("w=\"", o) + 3;
			int w = Integer.parseInt(spriteData.substring(o, spriteData.indexOf("\"", o)));

			o = spriteData.indexOf("h=\"", o) + 3;
			int h = Integer.parseInt(spriteData.substring(o, spriteData.indexOf("\"", o)));

			o = spriteData.indexOf("fx=\"", o) + 4;
			int fx = Integer.parseInt(spriteData.substring(o, spriteData.indexOf("\"", o)));

			o = spriteData.indexOf("fy=\"", o) + 4;
			// i is left on the closing quote of fy, so the next entry's search starts after this
			// one.
			i = spriteData.indexOf("\"", o);
			int fy = Integer.parseInt(spriteData.substring(o, i));

			// A zero-width or zero-height region stores no glyph, so that character later counts
			// as spaceWidth.
			if (w == 0 || h == 0) {
				continue;
			}

			ViewOffset viewOffset = new ViewOffset();
			viewOffset.renderer = Bitmap2.cloneRegion(texture, x, y, w, h);
			viewOffset.renderer.path += " > " + name;
			// offsetX serves as the glyph's advance and offsetY as its vertical offset. When the
			// region reports ready, both are scaled by 2/3, so fx 30 becomes 20.
			if (viewOffset.renderer.ready) {
				viewOffset.offsetX = fx * 2 / 3f;
				viewOffset.offsetY = fy * 2 / 3f;
			} else {
				viewOffset.offsetX = fx;
				viewOffset.offsetY = fy;
			}
			glyphs.put(name, viewOffset);
		}


		// Set character widths
		try {
			// A missing "1" glyph makes this throw, and the catch takes the height of "B" instead;
			// without "B" the constructor fails.
			spaceWidth = ((ViewOffset)glyphs.get("1")).renderer.getHeight();
		} catch (Exception e) {
			spaceWidth = ((ViewOffset)glyphs.get("B")).renderer.getHeight();
		}
		// Line height is taken from the height of "B" and the baseline from its y offset.
		lineHeight = ((ViewOffset)glyphs.get("B")).renderer.getHeight();
		baseline = ((ViewOffset)glyphs.get("B")).offsetY;
	}

	public ViewOffset[] toGlyphs(String text) {
		ViewOffset glyphList[] = new ViewOffset[text.length()];
		for (int i = 0; i < text.length(); i++) {
			// The tab check runs after the lookup, so a tab always maps to the ViewOffset.shared
			// marker, which drawScaledXY tests by identity.
			glyphList[i] = (ViewOffset)glyphs.get(String.valueOf(text.charAt(i)));
			if (text.charAt(i) == '\t') {
				glyphList[i] = ViewOffset.shared;
			}
		}
		return glyphList;
	}

	public int measureWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			// Adds up advances and counts spaceWidth for null glyphs, tabs included. The int +=
			// truncates at each step, so two advances of 6.67 give 6 and then 12.
			ViewOffset glyph = (ViewOffset)glyphs.get(String.valueOf(text.charAt(i)));
			if (glyph == null) {
				width += spaceWidth;
			} else {
				width += glyph.offsetX;
			}
		}
		return width;
	}

	public void draw(PolygonSpriteBatch batch, String text, float x, float y, float size) {
		drawScaled(text, batch, x, y, 255, 255, 255, 255, size);
	}

	public void drawInBounds(PolygonSpriteBatch batch, String text, BoneWrapper skeleton) {
		// The scale is read from the bone's scale and the text is centred on the bone's world
		// position.
		float width = measureWidth(text) * skeleton.getScaleY();
		float height = getLineHeight() * skeleton.getScaleY();
		draw(batch, text, skeleton.getWorldX() - width/2, skeleton.getWorldY() - height/2, skeleton.getScaleY());
	}
	
	public int getLineHeight() {
		return lineHeight;
	}

	public void drawColored(PolygonSpriteBatch batch, String text, float x, float y, float size, int red, int green, int blue, int alpha) {
		drawScaled(text, batch, x, y, red, green, blue, alpha, size);
	}

	public void drawScaled(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float size) {
		drawScaledXY(text, batch, x, y, red, green, blue, alpha, size, size);
	}

	public void drawScaledXY(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float sizeX, float sizeY) {
		RecorderController.recordText(text, x, y, sizeX, spaceWidth);
		ViewOffset[] glyphList = toGlyphs(text);
		float offset = 0;
		int tabs = 0;
		for (int i = 0; i < glyphList.length; i++) {
			if (glyphList[i] == null) {
				offset += spaceWidth*sizeX;
			} else if (glyphList[i] == ViewOffset.shared) {
				tabs++;
				// A tab sets the relative offset to the tab stop, and the stop is not scaled by
				// sizeX.
				offset = (tabs * tabWidth);
			} else {
				// Subtracting the scaled baseline puts a glyph whose offsetY equals that of "B"
				// exactly at y. For example, offsetY 10, baseline 8 and sizeY 2 draw at y + 4.
				Bitmap2.drawTinted(batch, glyphList[i].renderer, x + offset, y + glyphList[i].offsetY * sizeY - baseline*sizeY, -1, -1, -1, -1, red, green,  blue,  alpha, 0, 0, 0, sizeX, sizeY);
				offset += glyphList[i].offsetX * sizeX;
			}
		}
	}

	public void drawAt(String text, PolygonSpriteBatch batch, int x, int y, int red, int green, int blue, int alphaValue) {
		drawScaledXY(text, batch, x, y, red, green, blue, alphaValue, 1, 1);
	}

	public void drawCentered(PolygonSpriteBatch batch, String text, float x, float y, float size, Color2 color) {
		// Subtracts half the scaled measured width from x and half the scaled line height from y,
		// so x, y become the text's centre.
		drawScaled(text, batch, x - measureWidth(text)*size/2, y - getLineHeight()*size/2, color.red, color.green, color.blue, color.alpha, size);
	}

	public void dispose() {
		// glyphs is set to null at the end, so a second call does nothing, but any later measure
		// or draw call fails on the null map.
		if (glyphs != null) {
			ObjectCursor it = glyphs.keyIterator();
			while(it.next()) {
				((ViewOffset)glyphs.get((String)it.current())).renderer.dispose();
				((ViewOffset)glyphs.get((String)it.current())).renderer = null;
			}
			texture.dispose();
			glyphs.clear();
			glyphs = null;
		}
	}

	public static String[] wrapText(String text, int width,  SpriteFont font, char splitChar, float scale) {
		if (text == null) {
			return null;
		}
		try {
			ObjectList list = new ObjectList();
			String items[] = MathUtils2.split(text, "\n");
			for (int i = 0; i < items.length; i++) {
				String line = items[i];
				int offset = 0;
				int end = -1;
				boolean keep = true;
				// offset marks the start of the current piece and end marks the last separator
				// that still fits, and each outer pass emits one piece. If "aa bb" fits but "aa bb
				// cc" does not, splitting on ' ' gives "aa bb" and then "cc".
				while(keep) {
					int next;
					while (true) {
						// end reaching the line length means the last piece was taken, so this line
						// ends.
						if (end == line.length()) {
							keep = false;
							next = end;
							break;
						}
						next = line.indexOf(splitChar, end+1);
						if (next == -1) {
							next = line.length();
						}
						int w = (int) (font.measureWidth(line.substring(offset, next))*scale);
						// A single word wider than width still ends up on its own line, since end
						// only moves forward.
						if (w > width) {
							break;
						}
						end = next;
					}
					// Emit the part that fits and continue after the separator
					list.add(line.substring(offset, end));
					offset = end+1;
					// end moves to the separator that overflowed, so the word that did not fit
					// opens the next piece.
					end = next;
				}
			}
			return (String[]) list.toArray();
		} catch (Exception e) {
			// If the first piece of a line is already too wide, end is still -1 and
			// substring(offset, -1) throws, which lands here.
			return wrapTextSimple(text, width, font, splitChar, scale);
		}
	}

	public static String[] wrapTextSimple(String text, int width, SpriteFont font, char splitChar, float scale) {
		if (text == null) {
			return null;
		}
		ObjectList list = new ObjectList();
		String items[] = MathUtils2.split(text, "\n");
		for (int i = 0; i < items.length; i++) {
			String line = items[i];
			int offset = 0;
			int end = -1;
			boolean keep = true;
			while(keep) {
				int next;
				while (true) {
					// Here end and next stop one index earlier, and the end++ below keeps the
					// separator on the piece, giving "aa bb " then "cc" when "aa bb c" measures
					// too wide.
					if (end == line.length()-1) {
						keep = false;
						next = end;
						break;
					}
					next = line.indexOf(splitChar, end+1);
					if (next == -1) {
						next = line.length()-1;
					}
					int w = (int) (font.measureWidth(line.substring(offset, next))*scale);
					if (w > width) {
						break;
					}
					end = next;
				}
				// Includes the character at end in the emitted piece.
				end++;
				list.add(line.substring(offset, end));
				offset = end;
				end = next;
			}
		}
		return (String[]) list.toArray();
	}
}
