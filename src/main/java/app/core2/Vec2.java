package app.core2;

/**
 * A 2D draw offset; DEFAULT and screenOffset are shared zero offsets for drawing without a camera
 * shift.
 */
public class Vec2 {
    /**
     * Both shared instances are mutable; writing their x or y shifts everyone drawing with them.
     */
    public static final Vec2 DEFAULT = new Vec2();
    public static final Vec2 screenOffset = new Vec2();
    public float x, y;
}
