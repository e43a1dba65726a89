// Stand-in for the Spine 3.2 runtime's SkeletonBounds (see SkeletonData): the stand-in skeletons
// have no slots, so an update leaves no bounding boxes and no point is inside.
package skeleton;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import attachments.HitAttachment;

public class SkeletonHitTester {
    final Array<HitAttachment> boundingBoxes = new Array<>();
    final Array<FloatArray> polygons = new Array<>();

    public void update(SkeletonHost skeleton, boolean updateAabb) {
        boundingBoxes.clear();
        polygons.clear();
    }

    public boolean contains(float x, float y) {
        // This tests the polygons here; Spine 3.2 tests only the bounding rectangle.
        return findAttachment(x, y) != null;
    }

    /** The first bounding box whose polygon holds the point, or null. */
    public HitAttachment findAttachment(float x, float y) {
        for (int i = 0; i < polygons.size; i++)
            if (Intersector.isPointInPolygon(polygons.get(i).items, 0, polygons.get(i).size, x, y)) return boundingBoxes.get(i);
        return null;
    }

    public Array<FloatArray> getPolygons() {
        return polygons;
    }
}
