// Stand-in for the Spine 3.8 runtime's Bone (see SkeletonData): a root bone in its setup pose,
// placed in the world at the skeleton's position.
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public class Bone {
    final BoneData data;
    final Skeleton skeleton;
    float x, y, rotation, scaleX = 1, scaleY = 1;

    Bone(BoneData data, Skeleton skeleton) {
        this.data = data;
        this.skeleton = skeleton;
    }

    public BoneData getData() {
        return data;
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

    /**
     * Spine returns the world X that updateWorldTransform caches; this stub computes it from the
     * skeleton alone.
     */
    public float getWorldX() {
        return skeleton.x + x * skeleton.scaleX;
    }

    public float getWorldY() {
        return skeleton.y + y;
    }
}
