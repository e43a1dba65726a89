package com.taltavik.newgameproject;

/**
 * Counts the enemies the player kills in the current session.
 */
public class Achievements {
    /**
     * Static, so it lasts for the process; nothing here resets it.
     */
    public static int playerKills;

    public static void onPlayerKill() {
        playerKills++;
    }
}
