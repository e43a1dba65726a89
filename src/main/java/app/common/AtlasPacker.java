/*
 * Wraps a libGDX PixmapPacker and an empty TextureAtlas under a name, and writes the atlas
 * textures out as numbered PNG files. dispose releases both and sets them to null, so no other
 * method may run on the instance afterwards.
 */
package app.common;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class AtlasPacker {
    public PixmapPacker packer;
    public TextureAtlas atlas;
    public String name;
    public boolean disposed = false;

    public AtlasPacker(String name, int width, int height, int padding, boolean duplicateBorder, boolean useSkylineStrategy) {
        this.name = name;
        // The boolean picks the packing strategy: skyline when true, guillotine otherwise; pixmaps
        // are always RGBA8888.
        this.packer = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, padding, duplicateBorder, useSkylineStrategy ? new PixmapPacker.SkylineStrategy() : new PixmapPacker.GuillotineStrategy() );
        this.atlas =  new TextureAtlas();
    }

    public void dispose(){
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;
    }

    public String getName() {
        return name;
    }

    public void exportTextures(String directory) {
        ObjectSet.ObjectSetIterator<Texture> it = atlas.getTextures().iterator();
        int textureCount = 0;
        while(it.hasNext) {
            // Names are the directory string plus a running index, so for "out/" the first texture
            // goes to out/0.png; the directory string must end with its own separator.
            FileHandle handle = new FileHandle(directory + textureCount++ + ".png");
            Texture t = it.next();
            if (!t.getTextureData().isPrepared()) {
                t.getTextureData().prepare();
            }
            PixmapIO.writePNG(handle, t.getTextureData().consumePixmap());
        }
    }

}
