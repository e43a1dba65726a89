// Stand-in for the Spine 3.8 runtime's SkeletonData, which the game carries renamed beside the main
// 3.5 runtime and which no served library provides. A stand-in skeleton has only its root bone and
// no animations or skins.
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public class SkeletonData {
    final String name;
    final BoneData root = new BoneData("root");
    Skin defaultSkin;

    public SkeletonData(String name) {
        this.name = name;
    }

    public Skin getDefaultSkin() {
        return defaultSkin;
    }
}
