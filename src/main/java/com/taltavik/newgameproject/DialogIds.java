package com.taltavik.newgameproject;

/**
 * Ids of the native dialogs whose answers GameManager dispatches.
 */
public class DialogIds {
    /**
     * Must match the id the native dialog was opened with.
     */
    public static final int insufficientCredits = 2007;
}
