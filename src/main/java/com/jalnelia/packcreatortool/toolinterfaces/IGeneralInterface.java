package com.jalnelia.packcreatortool.toolinterfaces;

import java.util.ArrayList;

/**
 * What the host program gives the pack maker: stored settings, and skeletons read on its render
 * thread.
 */
public interface IGeneralInterface {
    /**
     * The launcher returns the id of the thread that ran its create.
     */
    long getRenderThreadId();

    /**
     * Returns defaultValue when the key was never saved or storage was cleared since.
     */
    String getString(String key, String defaultValue);

    void saveString(String key, String value);

    /**
     * Forgets every stored setting.
     */
    void clearStorage();

    /**
     * Reads the skeleton in the folder at path (skeleton.json when json is set, else
     * skeleton.skel) and adds its animation, bone and slot names to the lists.
     */
    void loadSkeleton(String path, float scale, boolean json, ArrayList animationNames, ArrayList boneNames, ArrayList slotNames);
}
