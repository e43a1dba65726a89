/*
 * Null-tolerant helpers that release sprite frame images: disposeTextures walks an array of
 * frames, disposeTexture skips null frames or frames without an image, and disposeBitmap calls
 * dispose on a non-null Bitmap.
 */
package com.taltavik.newgameproject;

import app.common.SpriteFrame;
import com.taltavik.platform.Bitmap;

public class BitmapDisposal {

    public static boolean initialized;
    public boolean disposed = false;

    public static void resetInitialized() {
        initialized = false;
    }

    public static void flush() {
    }

    /**
     * Call Bitmap.dispose()
     */
    public static void disposeBitmap(Bitmap data) {
        if(data != null)
            data.dispose(); 
    }

    /**
     * Remove the frame's Bitmap
     */
    public static void disposeTexture(SpriteFrame data) {

        if (data == null || data.image == null) {
            return;
        }

        disposeBitmap(data.image);

    }

    /**
     * Loops through all frame Bitmap(s) to remove
     */
    public static void disposeTextures(SpriteFrame[] data) {

        if (data == null) {
            return;
        }

        for (int i = 0; i < data.length; i++) {
            // Null entries are skipped by disposeTexture, so partly filled arrays can be passed.
            disposeTexture(data[i]);
        }

    }
}
