// Stand-in for the Spine 4.1 runtime's Skin; the stand-in skeletons have none (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

public class Skin {
}
