package com.taltavik.newgameproject;

import app.common.PlatformService2;

/**
 * Styles of the text that the camera shows on screen, as hashes of their names.
 */
public class HudText {
    public static class Style {
        /**
         * Compared by hash, so the style name must match exactly.
         */
        public static final int primary = PlatformService2.hashString("primary");
    }
}
