/*
 * Holds one runtime's skin, or for 3.2 a LegacySkeletonInfo, in the field matching the constructor
 * called; the other fields stay null. DataSet fills it from the default skin of the loaded
 * skeleton data.
 */
package app.skeleton;

import com.esotericsoftware.spine.Skin;

import spine32.LegacySkeletonInfo;

public class SkeletonDataRef {
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skin dataRef;

    public Skin boneRef35;

    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skin boneRef38;

    public LegacySkeletonInfo boneRef32;

    public SkeletonDataRef(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skin dataRef) {
        this.dataRef = dataRef;
    }

    public SkeletonDataRef(Skin boneRef3) {
        this.boneRef35 = boneRef3;
    }

    public SkeletonDataRef(LegacySkeletonInfo boneRef3) {
        this.boneRef32 = boneRef3;
    }

    public SkeletonDataRef(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skin boneRef3) {
        this.boneRef38 = boneRef3;
    }

}
