package com.jalnelia.packcreatortool;

import com.jalnelia.packcreatortool.toolinterfaces.IPanel;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One panel of a pack project in the hierarchy tree, with the editor of its asset.
 */
public class PanelHierarchyNode extends DefaultMutableTreeNode implements IPanel {
    public AssetEditor assetEditor;

    public PanelHierarchyNode(String name) {
        super(name);
    }
}
