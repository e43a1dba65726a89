/*
 * Holds one public static int field with a fixed initial value.
 */
package com.taltavik.riextensions;

public final class R$xml {
    public static int xml_7f110003 = 2131820547;
}
