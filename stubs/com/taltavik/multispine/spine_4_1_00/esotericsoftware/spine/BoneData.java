// Stand-in for the Spine 4.1 runtime's BoneData (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

public class BoneData {
    final int index;
    final String name;
    final BoneData parent;

    BoneData(int index, String name, BoneData parent) {
        this.index = index;
        this.name = name;
        this.parent = parent;
    }

    public int getIndex() {
        return index;
    }
}
