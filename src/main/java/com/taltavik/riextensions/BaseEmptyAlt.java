/*
 * Declares an abstract class with no members, usable only as a base type.
 */
package com.taltavik.riextensions;

public abstract class BaseEmptyAlt {
}
