/*
 * Wraps a skeleton from one of four Spine runtimes taken from a SpineSkeletonFacade. It exposes
 * position, flip, root bone and bone lookup so callers need not know the version. The constructor
 * fills one data field, and every method checks the fields in the order 4.1, 3.5, 3.2, 3.8 and
 * forwards to the first one set. Bone wrappers are created on demand and kept, by name in
 * boneCache and the root in rootBone.
 */
package app.skeleton;

import com.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;

import app.common.KeyValueMap;
import spine32.LegacyBone;
import skeleton.SkeletonHost;

public class SkeletonWrapper {
    public DataSet dataSet;
    public Skeleton data41;
    public com.esotericsoftware.spine.Skeleton data35;

    public SpineSkeletonFacade source;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton data38;
    public BoneWrapper rootBone;
    /**
     * Maps bone names to BoneWrapper instances, so repeated lookups return the same wrapper.
     */
    public KeyValueMap boneCache = new KeyValueMap();
    //3.2
    public SkeletonHost data32;

    /**
     * If the facade offers more than one runtime, only the first one in this order is used.
     */
    public SkeletonWrapper(SpineSkeletonFacade spineSkeletonFacade) {
        if (spineSkeletonFacade.v4Skeleton != null) {
            //4.1
            data41 = spineSkeletonFacade.v4Skeleton.skeleton;
        } else if (spineSkeletonFacade.v35Skeleton != null) {
            //3.5
            data35 = spineSkeletonFacade.v35Skeleton.skeletonRenderer;
        } else if (spineSkeletonFacade.v32Skeleton != null) {
            //3.2
            data32 = spineSkeletonFacade.v32Skeleton.skeleton;
        } else if (spineSkeletonFacade.v38Skeleton != null) {
            //3.8
            data38 = spineSkeletonFacade.v38Skeleton.skeleton;
        }
        // DataSet reads the data field chosen just above, so it must be built after that choice.
        dataSet = new DataSet(this);

        source = spineSkeletonFacade;
    }

    /**
     * Returns the cached wrapper when one exists; otherwise it searches the active runtime by
     * name. A name that is not found is stored with a null wrapper. Because the cache check only
     * accepts non-null entries, that name is searched again on the next call.
     */
    public BoneWrapper findBone(String bone) {
        if (boneCache.get(bone) != null) {
            return (BoneWrapper) boneCache.get(bone);
        }
        BoneWrapper wrapper = null;
        if (data41 != null) {
            com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone bone1 = data41.findBone(bone);
            if  (bone1 != null) {
                wrapper = new BoneWrapper(bone1, this);
            }
        } else if (data35 != null) {
            //3.5
            Bone bone35 = data35.findBone(bone);
            if (bone35 != null) {
                wrapper = new BoneWrapper(bone35, this);
            }
        } else if (data32 != null) {
            //3.2
            LegacyBone boneDataHolder = data32.findBone(bone);
            if (boneDataHolder != null) {
                wrapper = new BoneWrapper(boneDataHolder, this);
            }
        } else if (data38 != null) {
            //3.8
            com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone bone38 = data38.findBone(bone);
            if (bone38 != null) {
                wrapper = new BoneWrapper(bone38, this);
            }
        }
        boneCache.put(bone, wrapper);
        return wrapper;
    }

    /**
     * For 4.1 and 3.8, flip is taken as a negative X scale, so scaleX -1 counts as flipped and 0
     * does not. For 3.5 and 3.2, the skeleton reports its own flag.
     */
    public boolean isFlipX() {
        if (data41 != null) {
            //4.1
            return data41.getScaleX() < 0;
        } else if (data35 != null) {
            //3.5
            return data35.getFlipX();
        } else if (data32 != null) {
            //3.2
            return data32.isFlipX();
        } else if (data38 != null) {
            //3.8
            return data38.getScaleX() < 0;
        }
        return false;
    }

    /**
     * Built once and kept. When no runtime is set it stays null and is retried on each call.
     */
    public BoneWrapper getRootBone() {
        if (rootBone != null) return rootBone;
        if (data41 != null) {
            //4.1
            rootBone = new BoneWrapper(data41.getRootBone(), this);
        } else if (data35 != null) {
            //3.5
            rootBone = new BoneWrapper(data35.getRootBone(), this);
        } else if (data32 != null) {
            //3.2
            rootBone = new BoneWrapper(data32.getRootBone(), this);
        } else if (data38 != null) {
            //3.8
            rootBone = new BoneWrapper(data38.getRootBone(), this);
        }
        return rootBone;
    }

    /**
     * Returns 0 when no runtime skeleton is set; getY does the same.
     */
    public float getX() {
        if (data41 != null) {
            //4.1
            return data41.getX();
        } else if (data35 != null) {
            //3.5
            return data35.getX();
        } else if (data32 != null) {
            //3.2
            return data32.getX();
        } else if (data38 != null) {
            //3.8
            return data38.getX();
        }
        return 0;
    }

    public float getY() {
        if (data41 != null) {
            //4.1
            return data41.getY();
        } else if (data35 != null) {
            //3.5
            return data35.getY();
        } else if (data32 != null) {
            //3.2
            return data32.getY();
        } else if (data38 != null) {
            //3.8
            return data38.getY();
        }
        return 0;
    }

    /**
     * Does nothing when no runtime skeleton is set; setY behaves the same way.
     */
    public void setX(float x) {
        if (data41 != null) {
            //4.1
            data41.setX(x);
        } else if (data35 != null) {
            //3.5
            data35.setX(x);
        } else if (data32 != null) {
            //3.2
            data32.setX(x);
        } else if (data38 != null) {
            //3.8
            data38.setX(x);
        }
    }

    public void setY(float y) {
        if (data41 != null) {
            //4.1
            data41.setY(y);
        } else if (data35 != null) {
            //3.5
            data35.setY(y);
        } else if (data32 != null) {
            //3.2
            data32.setY(y);
        } else if (data38 != null) {
            //3.8
            data38.setY(y);
        }
    }
}
