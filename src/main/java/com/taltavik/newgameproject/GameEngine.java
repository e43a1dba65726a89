package com.taltavik.newgameproject;

/**
 * Reset hook called when gameplay is torn down; it holds no state of its own.
 */
public class GameEngine {
    /**
     * Empty: there are no statics here to clear.
     */
    public static void _deallocateStatic() {
    }
}
