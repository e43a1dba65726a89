// Stand-in for the Spine 3.8 runtime's Skin; the stand-in skeletons have none (see SkeletonData).
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public class Skin {
}
