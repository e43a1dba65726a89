// Stand-in for the Spine 4.1 runtime's Skeleton (see SkeletonData): its bones, position and scale.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class Skeleton {
    final SkeletonData data;
    final Array<Bone> bones = new Array<>();
    float x, y, scaleX = 1, scaleY = 1;

    public Skeleton(SkeletonData data) {
        this.data = data;
        for (BoneData boneData : data.bones)
            bones.add(new Bone(boneData, this, boneData.parent == null ? null : bones.get(boneData.parent.index)));
    }

    public SkeletonData getData() {
        return data;
    }

    public Array<Bone> getBones() {
        return bones;
    }

    public Bone getRootBone() {
        return bones.size == 0 ? null : bones.first();
    }

    public Bone findBone(String boneName) {
        for (Bone bone : bones)
            if (bone.data.name.equals(boneName)) return bone;
        return null;
    }

    public void updateWorldTransform() {
        // Bones update in list order with no constraints; Spine 4.1 follows its update cache.
        for (Bone bone : bones)
            bone.updateWorldTransform();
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

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
