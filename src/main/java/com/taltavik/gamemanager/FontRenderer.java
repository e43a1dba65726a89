package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

/**
 * The SpriteFont under the name some screens use.
 */
public class FontRenderer extends SpriteFont {
    public FontRenderer(String path) throws IOException {
        super(path);
    }

    public int stringWidth(String text) {
        return measureWidth(text);
    }

    public void drawString(String text, PolygonSpriteBatch batch, float x, float y) {
        drawAt(text, batch, x, y);
    }
}
