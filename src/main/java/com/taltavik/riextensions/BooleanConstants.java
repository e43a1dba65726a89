/*
 * Exposes one shared boxed Boolean, trueFlag, fixed to true.
 */
package com.taltavik.riextensions;

public abstract class BooleanConstants {
    public static final Boolean trueFlag = true;

}
