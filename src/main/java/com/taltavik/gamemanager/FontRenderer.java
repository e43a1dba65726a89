package com.taltavik.gamemanager;

import java.io.IOException;

/**
 * The SpriteFont under the name some screens use.
 */
public class FontRenderer extends SpriteFont {
    public FontRenderer(String path) throws IOException {
        super(path);
    }

    /**
     * The width comes from SpriteFont.measureWidth, in its units.
     */
    public int stringWidth(String text) {
        return measureWidth(text);
    }
}
