/*
 * Pairs a texture with a private copy of a vertex array, so later changes to the caller's array do
 * not reach it.
 */
package app.debug;

import com.badlogic.gdx.graphics.Texture;

public class TextureData {
    public Texture texture;
    public float[] vertices;
    public boolean dirty = false;

    public TextureData(Texture texture, float[] fArr) {
        this.texture = texture;
        this.vertices = new float[fArr.length];
        System.arraycopy(fArr, 0, this.vertices, 0, fArr.length);
    }
}
