// Stand-in for the Spine 3.2 runtime's AnimationStateData (see SkeletonData).
package skeleton;

public class AreaRegistry {
    final SkeletonData skeletonData;

    public AreaRegistry(SkeletonData skeletonData) {
        this.skeletonData = skeletonData;
    }
}
