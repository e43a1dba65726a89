// Stand-in for the Spine 4.1 runtime's SlotData (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

public class SlotData {
}
