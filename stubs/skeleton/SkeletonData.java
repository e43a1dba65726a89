// Stand-in for the Spine 3.2 runtime's SkeletonData, which the game carries with renamed classes
// (skeleton.*, spine32.*) beside the main 3.5 runtime and which no served library provides. A
// stand-in skeleton has only its root bone and no animations or skins.
package skeleton;

import com.badlogic.gdx.utils.Array;

import spine32.LegacyBoneData;
import spine32.LegacySkeletonInfo;

public class SkeletonData {
    final String name;
    final LegacyBoneData root = new LegacyBoneData("root");
    final Array<Animation> animations = new Array<>();
    String imagesPath;
    LegacySkeletonInfo defaultSkin;

    SkeletonData(String name) {
        this.name = name;
    }

    public Array<Animation> getAnimations() {
        return animations;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    public LegacySkeletonInfo getInfo() {
        return defaultSkin;
    }
}
