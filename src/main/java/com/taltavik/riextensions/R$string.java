package com.taltavik.riextensions;

/**
 * Holds five public static, non-final int fields with fixed initial values.
 */
public final class R$string {
    public static int string_7f0e001c = 2131623964;
    public static int string_7f0e001e = 2131623966;
    public static int string_7f0e003e = 2131623998;
    public static int string_7f0e003f = 2131623999;
    public static int string_7f0e0046 = 2131624006;
}
