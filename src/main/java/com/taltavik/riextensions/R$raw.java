/*
 * Declares a final class with no fields or methods.
 */
package com.taltavik.riextensions;

public final class R$raw {
}
