package app.skeleton;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.n_2;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.o_2;

import spine32.LegacySkeletonInfo;
import spine41.ModernSkeletonInfo;

/**
 * Holds the skeleton info for one runtime version; only the field matching the constructor used is
 * set.
 */
public class SkeletonDataRef {
    public ModernSkeletonInfo dataRef;

    public n_2 boneRef35;

    public o_2 boneRef38;

    public LegacySkeletonInfo boneRef32;

    public SkeletonDataRef(ModernSkeletonInfo dataRef) {
        this.dataRef = dataRef;
    }

    public SkeletonDataRef(n_2 boneRef3) {
        this.boneRef35 = boneRef3;
    }

    public SkeletonDataRef(LegacySkeletonInfo boneRef3) {
        this.boneRef32 = boneRef3;
    }

    public SkeletonDataRef(o_2 boneRef3) {
        this.boneRef38 = boneRef3;
    }

}
