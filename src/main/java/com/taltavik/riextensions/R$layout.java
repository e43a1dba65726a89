package com.taltavik.riextensions;

/**
 * Holds nine public static int fields with fixed initial values and no methods.
 */
public final class R$layout {
    /**
     * Being non-final, each can be reassigned at run time by any code.
     */
    public static int layout_7f0c001d = 2131492893;
    public static int layout_7f0c0028 = 2131492904;
    public static int layout_7f0c002c = 2131492908;
    public static int layout_7f0c002d = 2131492909;
    public static int layout_7f0c002e = 2131492910;
    public static int layout_7f0c002f = 2131492911;
    public static int layout_7f0c0032 = 2131492914;
    public static int layout_7f0c0052 = 2131492946;
    public static int layout_7f0c0055 = 2131492949;
}
