package com.jalnelia.packcreatortool;

import com.jalnelia.packcreatortool.toolinterfaces.IPanel;

import java.util.LinkedHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One panel of a pack project in the hierarchy tree, with the editor of its asset.
 */
public class PanelHierarchyNode extends DefaultMutableTreeNode implements IPanel {
    /**
     * Set by PanelHierarchyTree.newNode right after the node is made, after its maps are filled.
     */
    public AssetEditor assetEditor;
    /** Runtime variable -> the value it must have for the panel to show. */
    public final LinkedHashMap<String, String> conditions = new LinkedHashMap<>();
    /** Slot of the panel's skeleton -> the store product id a tap on it buys. */
    public final LinkedHashMap<String, String> actions = new LinkedHashMap<>();

    public PanelHierarchyNode(String name) {
        // The name is the user object, which toString and the tree show.
        super(name);
    }
}
