package com.jalnelia.packcreatortool;

import java.util.ArrayList;

/**
 * The store product ids the open project's packs sell; emptied for each new window.
 */
public class IAPIdsManager {
    /**
     * PanelHierarchyTree.toJson adds to this list; each id appears in it once.
     */
    public static final ArrayList<String> ids = new ArrayList<>();

    public static void init() {
        ids.clear();
    }
}
