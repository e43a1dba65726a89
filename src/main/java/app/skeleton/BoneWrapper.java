/*
 * Wraps a bone from one of four Spine runtimes (3.2 legacy, 3.5, 3.8, 4.1) behind a single set of
 * getters. Each constructor stores its bone in the matching field, builds a BoneDataRef from that
 * bone's data, and records the owning SkeletonWrapper. That wrapper creates these objects in
 * findBone and getRootBone. Every getter checks the fields in a fixed order and forwards to the
 * first bone that is set.
 */
package app.skeleton;

import com.esotericsoftware.spine.Bone;

import spine32.LegacyBone;

public class BoneWrapper {
    public BoneDataRef boneDataRef;
    public LegacyBone dataHolder;
    public Bone bone35;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone bone38;
    public SkeletonWrapper owner;
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone bone41;

    /**
     * The bone must not be null, since its data is read right away; the same holds for the other
     * three constructors.
     */
    public BoneWrapper(Bone bone, SkeletonWrapper owner) {
        this.bone35 = bone;
        boneDataRef = new BoneDataRef(this.bone35.getData());
        this.owner = owner;
    }

    public BoneWrapper(LegacyBone dataHolder, SkeletonWrapper owner) {
        this.dataHolder = dataHolder;
        boneDataRef = new BoneDataRef(this.dataHolder.getData());
        this.owner = owner;
    }

    public BoneWrapper(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone bone, SkeletonWrapper skeletonWrapper) {
        this.bone38 = bone;
        boneDataRef = new BoneDataRef(bone38.getData());
        this.owner = skeletonWrapper;
    }

    public BoneWrapper(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone bone, SkeletonWrapper skeletonWrapper) {
        this.bone41 = bone;
        boneDataRef = new BoneDataRef(bone41.getData());
        this.owner = skeletonWrapper;
    }

    /**
     * Each constructor sets exactly one bone field, so exactly one branch answers. The method
     * returns 0 only if that public field has been cleared afterwards. The same order and fallback
     * apply to every getter below.
     */
    public float getX() {
        if (bone41 != null) {
            return bone41.getX();
        }
        if (bone35 != null) {
            return bone35.getX();
        }
        if (dataHolder != null) {
            return dataHolder.getX();
        }
        if (bone38 != null) {
            return bone38.getX();
        }
        return 0;
    }

    public float getY() {
        if (bone41 != null) {
            return bone41.getY();
        }
        if (bone35 != null) {
            return bone35.getY();
        }
        if (dataHolder != null) {
            return dataHolder.getY();
        }
        if (bone38 != null) {
            return bone38.getY();
        }
        return 0;
    }

    public float getScaleX() {
        if (bone41 != null) {
            return bone41.getScaleX();
        }
        if (bone35 != null) {
            return bone35.getScaleX();
        }
        if (dataHolder != null) {
            return dataHolder.getScaleX();
        }
        if (bone38 != null) {
            return bone38.getScaleX();
        }
        // With no bone set, the reported scale is 0, not the neutral 1; getScaleY does the same.
        return 0;
    }

    public float getScaleY() {
        if (bone41 != null) {
            return bone41.getScaleY();
        }
        if (bone35 != null) {
            return bone35.getScaleY();
        }
        if (dataHolder != null) {
            return dataHolder.getScaleY();
        }
        if (bone38 != null) {
            return bone38.getScaleY();
        }
        return 0;
    }

    public float getRotation() {
        if (bone41 != null) {
            return bone41.getRotation();
        }
        if (bone35 != null) {
            return bone35.getRotation();
        }
        if (dataHolder != null) {
            return dataHolder.getRotation();
        }
        if (bone38 != null) {
            return bone38.getRotation();
        }
        return 0;
    }

    /**
     * For the 4.1, 3.5 and 3.8 bones, the runtime's world X is returned unchanged.
     */
    public float getWorldX() {
        if (bone41 != null) {
            return bone41.getWorldX();
        }
        if (bone35 != null) {
            return bone35.getWorldX();
        }
        if (dataHolder != null) {
            // The legacy bone's world X is offset by its skeleton's X; for example, world X 12 on
            // a skeleton at X 100 gives 112.
            return dataHolder.getWorldX() + dataHolder.getSkeleton().getX();
        }
        if (bone38 != null) {
            return bone38.getWorldX();
        }
        return 0;
    }

    public float getWorldY() {
        if (bone41 != null) {
            return bone41.getWorldY();
        }
        if (bone35 != null) {
            return bone35.getWorldY();
        }
        if (dataHolder != null) {
            // Same offset as getWorldX, using the skeleton's Y.
            return dataHolder.getWorldY() + dataHolder.getSkeleton().getY();
        }
        if (bone38 != null) {
            return bone38.getWorldY();
        }
        return 0;
    }
}
