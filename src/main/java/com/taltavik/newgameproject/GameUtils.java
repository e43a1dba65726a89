/*
 * Offers a static load hook whose body is empty, so calling it does nothing.
 */
package com.taltavik.newgameproject;

public class GameUtils {

    public static void load() {

    }
}
