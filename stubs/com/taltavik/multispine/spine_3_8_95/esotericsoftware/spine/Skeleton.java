// Stand-in for the Spine 3.8 runtime's Skeleton (see SkeletonData): its root bone, position and
// scale.
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public class Skeleton {
    final SkeletonData data;
    final Bone root;
    float x, y, scaleX = 1;

    public Skeleton(SkeletonData data) {
        this.data = data;
        root = new Bone(data.root, this);
    }

    public SkeletonData getData() {
        return data;
    }

    public Bone getRootBone() {
        return root;
    }

    public Bone findBone(String boneName) {
        // A null name gives null here; Spine 3.8 throws instead.
        return root.data.name.equals(boneName) ? root : null;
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

    public float getScaleX() {
        return scaleX;
    }
}
