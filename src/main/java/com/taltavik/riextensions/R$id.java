/*
 * Holds thirteen public static int fields with fixed initial values and no methods.
 */
package com.taltavik.riextensions;

public final class R$id {
    /**
     * These are not final, so readers get whatever value was last assigned at run time.
     */
    public static int id_7f090045 = 2131296325;
    public static int id_7f09004a = 2131296330;
    public static int id_7f090057 = 2131296343;
    public static int id_7f09005e = 2131296350;
    public static int id_7f090078 = 2131296376;
    public static int id_7f090088 = 2131296392;
    public static int id_7f090091 = 2131296401;
    public static int id_7f09009a = 2131296410;
    public static int id_7f09009b = 2131296411;
    public static int id_7f0900a7 = 2131296423;
    public static int id_7f0900bd = 2131296445;
    public static int id_7f0900e5 = 2131296485;
    public static int id_7f0900f8 = 2131296504;
}
