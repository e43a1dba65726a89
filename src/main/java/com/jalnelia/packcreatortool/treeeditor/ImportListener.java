package com.jalnelia.packcreatortool.treeeditor;

/**
 * Told by an AssetEditor after an asset was imported.
 */
public interface ImportListener {
    /**
     * Carries no data; the listener has to read what changed itself.
     */
    void assetImported();
}
