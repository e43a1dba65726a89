// Stand-in for the Spine 4.1 runtime's SkeletonData, which the game carries renamed beside the main
// 3.5 runtime and which no served library provides. It holds what the stand-in readers give: a
// named skeleton with only its root bone and no animations or skins.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class SkeletonData {
    final String name;
    final Array<BoneData> bones = new Array<>();
    final Array<Animation> animations = new Array<>();
    Skin defaultSkin;

    SkeletonData(String name) {
        this.name = name;
        bones.add(new BoneData(0, "root", null));
    }

    public String getName() {
        return name;
    }

    public Array<Animation> getAnimations() {
        return animations;
    }

    public Animation findAnimation(String animationName) {
        // A null name gives null here; Spine 4.1 throws.
        for (Animation animation : animations)
            if (animation.name.equals(animationName)) return animation;
        return null;
    }

    public Skin getDefaultSkin() {
        return defaultSkin;
    }
}
