/*
 * Holds two public static int fields with fixed initial values.
 */
package com.taltavik.riextensions;

public final class R$drawable {
    public static int drawable_7f070082 = 2131165314;
    public static int drawable_7f07008d = 2131165325;
}
