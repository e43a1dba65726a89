/*
 * Empty final class with no members, so nothing can be read from it.
 */
package com.taltavik.skyforce1945_prm;

public final class R$layout {

}
