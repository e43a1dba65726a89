/*
 * Collects pixmaps in a packer under path keys and copies the packed pages into one TextureAtlas,
 * where findRegion looks them up by the same key. findRegion queries only the atlas, so it sees
 * packed images after updateAtlas has run. flush refreshes the packer's page textures only.
 * dispose frees each atlas texture, then the atlas, then the packer.
 */
package com.taltavik.gamemanager;

import app.debug.DebugManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPackerModified;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;

public class AtlasManager {

    public  PixmapPackerModified packer ;
    public TextureAtlas atlas;

    public AtlasManager() {

        atlas = new TextureAtlas();
        packer = new PixmapPackerModified(4096, 4096, Pixmap.Format.RGBA8888, 12, true);

    }

    public void dispose() {
        try {

            ObjectSet<Texture> uniqueTextures = getTextureSet();
            // A failing texture is skipped silently so the rest are still freed.
            for (Texture t : uniqueTextures) {

                try {
                    t.dispose();
                }catch (Exception e ){}


            }
            uniqueTextures.clear();
            atlas.dispose();

        }catch (GdxRuntimeException e ){
            // A GdxRuntimeException is treated as the atlas being already disposed, and the packer
            // below is still disposed either way.
            DebugManager.logInfo("Atlas Already disposed !!");
        }

        try {
            packer.dispose();
        }catch (GdxRuntimeException e ){
            DebugManager.logInfo("Packer Already disposed !!");
        }
    }

    /** Uploads what was packed so far to the page textures. */
    public void flush() {
        packer.updatePageTextures(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);

    }

    public TextureAtlas.AtlasRegion findRegion(String texturePath) {

        return atlas.findRegion(texturePath);
    }
    public ObjectSet getTextureSet() {
      return atlas.getTextures();
    }

    public void addPixmap(String texturePath, Pixmap pix, float scale) {

        packer.pack(texturePath,pix,scale);
    }

    public void updateAtlas() {
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear,Texture.TextureFilter.Linear,false);
    }
}
