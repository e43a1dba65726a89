// Stand-in for the Spine 4.1 runtime's SkeletonBounds (see SkeletonData): the stand-in skeletons
// have no slots, so an update leaves no bounding boxes and no point is inside.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.math.Intersector;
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
        // This tests the polygons here; Spine 4.1 tests only the bounding rectangle.
        return containsPoint(x, y) != null;
    }

    /** The first bounding box whose polygon holds the point, or null. */
    public BoundingBoxAttachment containsPoint(float x, float y) {
        for (int i = 0; i < polygons.size; i++)
            if (Intersector.isPointInPolygon(polygons.get(i).items, 0, polygons.get(i).size, x, y)) return boundingBoxes.get(i);
        return null;
    }

    public Array<FloatArray> getPolygons() {
        return polygons;
    }
}
