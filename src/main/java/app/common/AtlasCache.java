/*
 * Holds the shared pixmap and two texture atlases as static fields; dispose disposes each atlas
 * only when it is set, then nulls all three fields.
 */
package app.common;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public abstract class AtlasCache {
    public static Pixmap pixmap;

    public static TextureAtlas atlas;
    public static TextureAtlas uiAtlas;


    public static void dispose() {
        pixmap = null;
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        if (uiAtlas != null) {
            uiAtlas.dispose();
        }
        uiAtlas = null;
    }
}
