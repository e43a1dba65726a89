/*
 * Provides a static handle hook that takes a screen, a list and a flag and does nothing.
 */
package com.taltavik.gamemanager;

import app.common.ObjectList;

/** Empty callback handler. */
public abstract class NoOpCallbacks {

    public static void handle(Object gameScreen, ObjectList cancelledAttacks,
                              boolean interrupted) {}
}
