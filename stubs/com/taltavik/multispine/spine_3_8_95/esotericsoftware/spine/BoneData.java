// Stand-in for the Spine 3.8 runtime's BoneData (see SkeletonData).
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public class BoneData {
    final String name;

    BoneData(String name) {
        this.name = name;
    }
}
