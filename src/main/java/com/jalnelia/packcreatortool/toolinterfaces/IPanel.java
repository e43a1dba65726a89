package com.jalnelia.packcreatortool.toolinterfaces;

/**
 * Declares no members; PanelHierarchyNode implements it only as a marker.
 */
public interface IPanel {
}
