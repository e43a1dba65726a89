// Stand-in for the Spine 3.2 runtime's Bone (see skeleton.SkeletonData): a root bone in its setup
// pose, whose world transform, relative to the skeleton's position, follows the skeleton's flips.
package spine32;

import com.badlogic.gdx.math.MathUtils;

import skeleton.SkeletonHost;

public class LegacyBone {
    final LegacyBoneData data;
    final SkeletonHost skeleton;
    float x, y, rotation, scaleX = 1, scaleY = 1;
    float a = 1, b, c, d = 1, worldX, worldY;

    public LegacyBone(LegacyBoneData data, SkeletonHost skeleton) {
        this.data = data;
        this.skeleton = skeleton;
    }

    /**
     * Every bone is treated as a root with no parent to compose, unlike Spine, where child bones
     * combine their parent's world transform.
     */
    public void updateWorldTransform(boolean flipX, boolean flipY) {
        float fx = flipX ? -1 : 1, fy = flipY ? -1 : 1;
        float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
        a = cos * scaleX * fx;
        b = -sin * scaleY * fx;
        c = sin * scaleX * fy;
        d = cos * scaleY * fy;
        worldX = x * fx;
        worldY = y * fy;
    }

    public LegacyBoneData getData() {
        return data;
    }

    public SkeletonHost getSkeleton() {
        return skeleton;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getA() {
        return a;
    }

    public float getB() {
        return b;
    }

    public float getC() {
        return c;
    }

    public float getD() {
        return d;
    }

    public float getWorldX() {
        return worldX;
    }

    public float getWorldY() {
        return worldY;
    }
}
