package com.jalnelia.packcreatortool.utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The spots (screens) a pack can show on, under the names the game reads from a pack's spot data.
 */
public class SpotManager {
    public static final ArrayList<String> spots = new ArrayList<>();

    public static void init() {
        // Cleared before adding, so calling init again leaves the same twelve spots, not
        // duplicates.
        spots.clear();
        Collections.addAll(spots, "menu", "level_select", "character_select", "level_loading", "level_pause",
                "level_complete", "level_over", "help", "credits", "gameplay", "shop", "save_me");
    }
}
