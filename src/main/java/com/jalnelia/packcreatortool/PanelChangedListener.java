package com.jalnelia.packcreatortool;

/**
 * Told by the hierarchy tree when it builds a panel's editor and when another panel is shown.
 */
public interface PanelChangedListener {
    /**
     * Called for every node created, both loaded ones and the root of a reset.
     */
    void onAssetEditorCreated(AssetEditor assetEditor);

    void panelChanged();
}
