package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Rectangle;

/**
 * The game's own PixmapPacker (not part of libGDX; it sits in the package its caller, AtlasManager,
 * imports): a pixmap can be packed at a scale.
 */
public class PixmapPackerModified extends PixmapPacker {

    public PixmapPackerModified(int pageWidth, int pageHeight, Pixmap.Format format, int padding, boolean duplicateBorder) {
        super(pageWidth, pageHeight, format, padding, duplicateBorder);
    }

    /** Packs a copy of the image resized by scale; the packer keeps no reference to the image. */
    public synchronized Rectangle pack(String name, Pixmap image, float scale) {
        // Scale 1 goes straight to the plain pack, so no resized copy is made.
        if (scale == 1f) return pack(name, image);
        // Rounded and kept at least 1 pixel: a 3-pixel-wide image gives width 2 at scale 0.5 and
        // width 1 at scale 0.1.
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Pixmap scaled = new Pixmap(width, height, image.getFormat());
        // The filter is set before drawPixmap, because it applies to the stretch below.
        scaled.setFilter(Pixmap.Filter.BiLinear);
        scaled.drawPixmap(image, 0, 0, image.getWidth(), image.getHeight(), 0, 0, width, height);
        try {
            return pack(name, scaled);
        } finally {
            // Runs whether pack returns or throws, so the copy's native memory is always freed.
            scaled.dispose();
        }
    }
}
