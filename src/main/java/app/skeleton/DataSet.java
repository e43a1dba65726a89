/*
 * Captures the SkeletonData of whichever runtime skeleton a SkeletonWrapper holds. It wraps that
 * data's default skin, or the 3.2 info object, in a SkeletonDataRef.
 */
package app.skeleton;

import com.esotericsoftware.spine.SkeletonData;

public class DataSet {
    public SkeletonDataRef dataRef;

    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData skeletonData;

    public SkeletonData skeletonData35;

    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData skeletonData38;

    public skeleton.SkeletonData skeletonData32;

    /**
     * Checks the wrapper in the same order the wrapper fills its fields (4.1, 3.5, 3.2, 3.8). The
     * wrapper's data field must therefore be set before this runs; if none is set, every field
     * here stays null.
     */
    public DataSet(SkeletonWrapper skeleton) {
        if (skeleton.data41 != null) {
            //4.1
            skeletonData = skeleton.data41.getData();
            dataRef = new SkeletonDataRef(skeletonData.getDefaultSkin());
        } else if (skeleton.data35 != null) {
            //3.5
            skeletonData35 = skeleton.data35.getData();
            dataRef = new SkeletonDataRef(skeletonData35.getDefaultSkin());
        } else if (skeleton.data32 != null) {
            //3.2
            skeletonData32 = skeleton.data32.getData();
            dataRef = new SkeletonDataRef(skeletonData32.getInfo());
        } else if (skeleton.data38 != null) {
            //3.8
            skeletonData38 = skeleton.data38.getData();
            dataRef = new SkeletonDataRef(skeletonData38.getDefaultSkin());
        }
    }
}
