/*
 * Holds an RGBA color as four 0 to 255 channels stored in shorts, with preset constants and a
 * comma-separated text form.
 */
package app.core2;

public class Color2 {

    public short red;
    public short blue;
    public short green;
    public short alpha;
    public boolean dirty = false;

    static public final Color2 WHITE = new Color2(255, 255, 255, 255);
    static public final Color2 RED = new Color2(255, 0, 0, 255);
    static public final Color2 BLUE = new Color2(0, 0, 255, 255);
    static public final Color2 YELLOW = new Color2(255, 255, 0, 255);
    static public final Color2 LIGHT_GRAY = new Color2(211, 211, 211, 255);
    static public final Color2 BLACK = new Color2(0, 0, 0, 255);
    static public final Color2 MAROON = new Color2(128, 0, 0, 255);
    static public final Color2 GREEN = new Color2(0, 255, 0, 255);
    static public final Color2 DARK_GRAY = new Color2(40, 40, 40, 255);
    static public final Color2 OPAQUE_BLACK = new Color2(0, 0, 0, 255);
    static public final Color2 CLEAR = new Color2(0, 0, 0, 0);

    /**
     * Defaults to opaque white.
     */
    public Color2() {
        this.alpha = 255;
        this.blue = 255;
        this.green = 255;
        this.red = 255;
    }

    @Override
    public String toString() {
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }

    /**
     * Values are cast without clamping, so 300 stays 300.
     */
    public Color2(int r, int g, int b, int a) {
        this.red = (short) r;
        this.green = (short) g;
        this.blue = (short) b;
        this.alpha = (short) a;
    }

    /**
     * Expects at least four comma-separated integers in red, green, blue, alpha order, such as
     * 255,0,0,255 for red. Fewer parts, or spaces around a number, make parsing throw.
     */
    public Color2(String rgba) {
        var parts = rgba.split(",");
        red = Short.parseShort(parts[0]);
        green = Short.parseShort(parts[1]);
        blue = Short.parseShort(parts[2]);
        alpha = Short.parseShort(parts[3]);
    }

}
