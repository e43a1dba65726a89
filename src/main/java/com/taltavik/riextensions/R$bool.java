/*
 * Holds one public static int field with a fixed initial value.
 */
package com.taltavik.riextensions;

public final class R$bool {
    public static int bool_7f040006 = 2130968582;
}
