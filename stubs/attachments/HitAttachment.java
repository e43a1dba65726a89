// Stand-in for the Spine 3.2 runtime's BoundingBoxAttachment (see skeleton.SkeletonData).
package attachments;

public class HitAttachment {
    String name;

    public String getName() {
        return name;
    }
}
