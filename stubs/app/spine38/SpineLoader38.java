// Stand-in for the game's loader of Spine 3.8 skeletons, which the first commit lacks together
// with the 3.8 runtime it reads with. It reads no file: it gives a skeleton named after the folder
// with only its root bone (see the 3.8 SkeletonData stand-in).
package app.spine38;

import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData;

public class SpineLoader38 {
    public String path;
    public SkeletonData skeletonData;

    public SpineLoader38(String path, float scale, boolean json, boolean createEvents) {
        this.path = path;
        skeletonData = new SkeletonData(path);
    }

    public void dispose() {
        skeletonData = null;
    }
}
