/*
 * Holds one offset pair and a renderer, shared through the static instance.
 */
package app.core2;

public class ViewOffset {

    public static ViewOffset shared = new ViewOffset();
    public float offsetX, offsetY;
    public Bitmap2 renderer;

    public ViewOffset() {

    }
}
