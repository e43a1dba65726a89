package com.taltavik.gamemanager;

import app.core2.Color2;

/**
 * A 0-255 RGBA colour: app.core2.Color2 under the name the game uses.
 */
public class Color8 extends Color2 {
    /**
     * Channels run 0-255, in red, green, blue, alpha order. Each constant here is a single shared
     * static instance.
     */
    public static final Color8 BLACK = new Color8(0, 0, 0, 255);
    public static final Color8 WHITE = new Color8(255, 255, 255, 255);
    public static final Color8 RED = new Color8(255, 0, 0, 255);
    public static final Color8 GREEN = new Color8(0, 255, 0, 255);
    public static final Color8 BLUE = new Color8(0, 0, 255, 255);
    public static final Color8 YELLOW = new Color8(255, 255, 0, 255);

    /**
     * Values are handed to Color2 as given, with no range check here.
     */
    public Color8(int red, int green, int blue, int alpha) {
        super(red, green, blue, alpha);
    }
}
