// Stand-in for the Spine 4.1 runtime's BoundingBoxAttachment (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments;

public class BoundingBoxAttachment {
    String name;

    public String getName() {
        return name;
    }
}
