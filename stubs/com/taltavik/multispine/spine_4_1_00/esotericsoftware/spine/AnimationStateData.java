// Stand-in for the Spine 4.1 runtime's AnimationStateData (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

public class AnimationStateData {
    final SkeletonData skeletonData;

    public AnimationStateData(SkeletonData skeletonData) {
        this.skeletonData = skeletonData;
    }
}
