package app.ui;

import com.taltavik.gamemanager.SpriteFont;

import java.io.IOException;

/**
 * Fonts of in-world texts: bonusFont shows the seconds a kill adds to the level timer, in the
 * timer HUD's font. It is loaded when first used, on the render thread.
 */
public class GameFonts {
    public static SpriteFont bonusFont;

    static {
        // A failed load is only printed, which leaves bonusFont null for every later use.
        try {
            bonusFont = new SpriteFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
