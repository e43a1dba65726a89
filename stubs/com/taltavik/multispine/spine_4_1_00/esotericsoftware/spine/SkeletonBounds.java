// Stand-in for the Spine 4.1 runtime's SkeletonBounds (see SkeletonData): the stand-in skeletons
// have no slots, so an update leaves no bounding boxes and no point is inside.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.BoundingBoxAttachment;

public class SkeletonBounds {
    final Array<BoundingBoxAttachment> boundingBoxes = new Array<>();
    final Array<FloatArray> polygons = new Array<>();

    public void update(Skeleton skeleton, boolean updateAabb) {
        boundingBoxes.clear();
        polygons.clear();
    }

    public boolean aabbContainsPoint(float x, float y) {
        return containsPoint(x, y) != null;
    }

    /** The first bounding box whose polygon holds the point (even-odd rule), or null. */
    public BoundingBoxAttachment containsPoint(float x, float y) {
        for (int i = 0; i < polygons.size; i++) {
            float[] v = polygons.get(i).items;
            int n = polygons.get(i).size;
            boolean inside = false;
            for (int j = 0, k = n - 2; j < n; k = j, j += 2)
                if ((v[j + 1] > y) != (v[k + 1] > y) && x < (v[k] - v[j]) * (y - v[j + 1]) / (v[k + 1] - v[j + 1]) + v[j]) inside = !inside;
            if (inside) return boundingBoxes.get(i);
        }
        return null;
    }

    public Array<FloatArray> getPolygons() {
        return polygons;
    }
}
