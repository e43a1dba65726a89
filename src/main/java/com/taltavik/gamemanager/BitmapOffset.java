/*
 * Pairs a bitmap with an x and y offset. DEFAULT is one shared instance with no bitmap and zero
 * offsets.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * Bitmap with an offset.
 */
public class BitmapOffset {
    public float offsetX;
    public float offsetY;
    public Bitmap bitmap;

    public static BitmapOffset DEFAULT = new BitmapOffset();
}
