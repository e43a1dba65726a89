package com.taltavik.platform.inputmapping;

import app.common.KeyValueMap;

/**
 * Images of keys and gamepad inputs by code, for input prompts.
 */
public class KeyBitmapCache {
    /**
     * Static, so every mapping shares one keyboard table and one gamepad table.
     */
    public static KeyValueMap keyboardBitmaps = new KeyValueMap();
    public static KeyValueMap xboxBitmaps = new KeyValueMap();
}
