// Stand-in for the Spine 3.2 runtime's Skeleton (see SkeletonData): its bones (the root bone
// only), colour, position and flips.
package skeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

import spine32.LegacyBone;

public class SkeletonHost {
    final SkeletonData data;
    final Array<LegacyBone> bones = new Array<>();
    final Color color = new Color(1, 1, 1, 1);
    float x, y;
    boolean flipX, flipY;

    public SkeletonHost(SkeletonData data) {
        this.data = data;
        bones.add(new LegacyBone(data.root, this));
    }

    public SkeletonData getData() {
        return data;
    }

    public Array<LegacyBone> getBones() {
        return bones;
    }

    public LegacyBone getRootBone() {
        return bones.first();
    }

    /**
     * A null name gives null here, unlike Spine, which throws.
     */
    public LegacyBone findBone(String boneName) {
        for (LegacyBone bone : bones)
            if (bone.getData().name.equals(boneName)) return bone;
        return null;
    }

    public void updateTransform() {
        for (LegacyBone bone : bones)
            bone.updateWorldTransform(flipX, flipY);
    }

    public Color getColor() {
        return color;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }
}
