// Stand-in for the Spine 4.1 runtime's Slot (see SkeletonData): its data and the bone it follows.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

public class Slot {
    SlotData data;
    Bone bone;

    public SlotData getData() {
        return data;
    }

    public Bone getBone() {
        return bone;
    }
}
