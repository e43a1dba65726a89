/*
 * Empty abstract base class with no fields or methods; subclasses inherit nothing from it.
 */
package com.jalnelia.packcreatortool;

public abstract class AbstractAssetBase {
}
