// Stand-in for the Spine 3.2 runtime's BoneData (see skeleton.SkeletonData).
package spine32;

public class LegacyBoneData {
    public final String name;

    /**
     * Accepts a null name, unlike Spine, which throws.
     */
    public LegacyBoneData(String name) {
        this.name = name;
    }
}
