package app.skeleton;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.k_2;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.l_2;

import spine32.LegacySkeletonData;
import spine41.ModernSkeletonData;

/**
 * Holds skeleton data for the single runtime version present in the wrapper; dataRef stays null if
 * none is set.
 */
public class DataSet {
    public SkeletonDataRef dataRef;

    public ModernSkeletonData skeletonData;

    public k_2 skeletonData35;

    public l_2 skeletonData38;

    public LegacySkeletonData skeletonData32;

    /**
     * Must run after the wrapper's runtime field is assigned, since it reads skeleton.data41
     * through data38.
     */
    public DataSet(SkeletonWrapper skeleton) {
        if (skeleton.data41 != null) {
            //4.1
            skeletonData = skeleton.data41.getData();
            dataRef = new SkeletonDataRef(skeletonData.getInfo());
        } else if (skeleton.data35 != null) {
            //3.5
            skeletonData35 = skeleton.data35.h();
            dataRef = new SkeletonDataRef(skeletonData35.j());
        } else if (skeleton.data32 != null) {
            //3.2
            skeletonData32 = skeleton.data32.getData();
            dataRef = new SkeletonDataRef(skeletonData32.getInfo());
        } else if (skeleton.data38 != null) {
            //3.8
            skeletonData38 = skeleton.data38.e();
            dataRef = new SkeletonDataRef(skeletonData38.k());
        }
    }
}
