package collision;

import app.camera.CameraManager;
import app.common.ObjectList;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

/**
 * Collision shape made of the bounding-box attachments of a Spine skeleton, in world space after
 * updatePosition. Also answers which box lies under a touch point.
 */
public class SkeletonCollider extends CollisionShape {
    public Skeleton skeleton;
    public SkeletonBounds bounds = new SkeletonBounds();
    public ObjectList intersections = new ObjectList();
    public Vec3 pointA = new Vec3();
    public Vec3 pointB = new Vec3();

    public SkeletonCollider(Skeleton skeleton) {
        index = _nextIndex++;
        this.skeleton = skeleton;
        // Other shapes reach this collider through circleChild; overlaps reads a collider's bounds
        // there.
        circleChild = this;
        // Bounds are filled at once, so queries work before the first frame update.
        updatePosition();
    }

    @Override
    public void updatePosition() {
        // Must follow every skeleton move. true also recomputes the AABB that the aabb tests and
        // getMinX to getHeight read.
        bounds.update(skeleton, true);
    }

    /**
     * Name of the first bounding box holding the point, or "" when none does.
     */
    public String getAttachmentAt(float x, float y) {
        // The cheap AABB test runs first. containsPoint then returns the first box whose polygon
        // holds the point.
        BoundingBoxAttachment box = bounds.aabbContainsPoint(x, y) ? bounds.containsPoint(x, y) : null;
        return box == null ? "" : box.getName();
    }

    public String getBoxNameAt(int x, int y) {
        return getAttachmentAt(x, y);
    }

    public String getHitBoxName(int x, int y) {
        return getAttachmentAt(x, y);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    @Override
    public float getMinX() {
        // These bounds reflect the last updatePosition, not the live skeleton.
        return bounds.getMinX();
    }

    @Override
    public float getMinY() {
        return bounds.getMinY();
    }

    @Override
    public float getMaxX() {
        return bounds.getMaxX();
    }

    @Override
    public float getMaxY() {
        return bounds.getMaxY();
    }

    @Override
    public float getWidth() {
        return bounds.getWidth();
    }

    @Override
    public float getHeight() {
        return bounds.getHeight();
    }

    @Override
    public ObjectList intersectEdges(Vec3 start, Vec3 end) {
        // The list is reused by the next call, as with the other shapes.
        intersections.clear();
        edgeHits(start, end, false);
        return intersections;
    }

    @Override
    public boolean hitTestLine(Vec3 start, Vec3 end, Vec3 edgeStart, Vec3 edgeEnd, Vec3 intersection) {
        // pointA and pointB still hold the hit's edge, because edgeHits returns before moving to
        // the next edge.
        Vec3 hit = edgeHits(start, end, true);
        if (hit == null) return false;
        intersection.copyFrom(hit);
        edgeStart.copyFrom(pointA);
        edgeEnd.copyFrom(pointB);
        return true;
    }

    // With first: the first edge hit, its edge left in pointA/pointB; else every hit, in intersections.
    public Vec3 edgeHits(Vec3 start, Vec3 end, boolean first) {
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int j = 0; j < polygons.size; j++) {
            FloatArray poly = polygons.get(j);
            for (int i = 0; i < poly.size; i += 2) {
                pointA.setXY(poly.get(i), poly.get(i + 1));
                // Modulo wraps the last vertex to the first and closes the polygon. With size 8
                // and i 6, indices 8 and 9 become 0 and 1.
                pointB.setXY(poly.get((i + 2) % poly.size), poly.get((i + 3) % poly.size));
                Vec3 hit = GeometryUtil.segmentIntersection(pointA, pointB, start, end);
                if (hit != null && first) return hit;
                // With first false, every hit is collected and null is returned.
                if (hit != null) intersections.add(hit);
            }
        }
        return null;
    }

    /**
     * X values where the line at height y crosses the box edges, padded with Float.MAX_VALUE up
     * to eight entries like the other shapes.
     */
    @Override
    public float[] getXRange(float y) {
        return crossings(y, 1);
    }

    @Override
    public float[] getYRange(float x) {
        return crossings(x, 0);
    }

    // axis 1: crossings of a horizontal line (returns x); axis 0: of a vertical line (returns y)
    public final float[] crossings(float value, int axis) {
        // Crossings past the eighth are dropped. Unused slots stay Float.MAX_VALUE.
        float[] results = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int count = 0;
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int j = 0; j < polygons.size && count < 8; j++) {
            FloatArray poly = polygons.get(j);
            for (int i = 0; i < poly.size && count < 8; i += 2) {
                // axis is the offset of the compared coordinate in each x,y pair. With axis 1, a1
                // and a2 are the y values of the edge ends.
                float a1 = poly.get(i + axis), a2 = poly.get((i + 2 + axis) % poly.size);
                // Strict comparisons skip edges that lie on the line or only touch it at a vertex,
                // so a2 - a1 is never zero below.
                if ((a1 < value && a2 > value) || (a1 > value && a2 < value)) {
                    float b1 = poly.get(i + 1 - axis), b2 = poly.get((i + 3 - axis) % poly.size);
                    // Linear interpolation along the edge. Edge (0,0)-(10,4) at y 2 gives x = 0 +
                    // 10 * (2 - 0) / 4 = 5.
                    results[count++] = b1 + (b2 - b1) * (value - a1) / (a2 - a1);
                }
            }
        }
        return results;
    }

    @Override
    public boolean overlaps(CollisionShape shape) {
        if (shape.rectChild != null) {
            RectShape rect = shape.rectChild;
            // Disjoint AABBs rule out any overlap before the edge tests.
            if (rect.minX > getMaxX() || rect.maxX < getMinX() || rect.minY > getMaxY() || rect.maxY < getMinY()) return false;
            // An edge crossing, the rectangle inside a box, or a box vertex inside the rectangle
            if (bounds.intersectsSegment(rect.minX, rect.minY, rect.maxX, rect.minY) != null
                    || bounds.intersectsSegment(rect.maxX, rect.minY, rect.maxX, rect.maxY) != null
                    || bounds.intersectsSegment(rect.maxX, rect.maxY, rect.minX, rect.maxY) != null
                    || bounds.intersectsSegment(rect.minX, rect.maxY, rect.minX, rect.minY) != null
                    || bounds.containsPoint(rect.minX, rect.minY) != null) return true;
            // A box lying wholly inside the rectangle crosses no edge, so its vertices are tested.
            return anyVertexInside(bounds, rect);
        } else if (shape.circleChild != null) {
            SkeletonBounds other = shape.circleChild.bounds;
            // A failed AABB test ends the check before any per-edge work.
            if (!bounds.aabbIntersectsSkeleton(other)) return false;
            Array<FloatArray> polygons = other.getPolygons();
            for (int j = 0; j < polygons.size; j++) {
                FloatArray poly = polygons.get(j);
                for (int i = 0; i < poly.size; i += 2) {
                    // These catch edge crossings and the other collider's vertices inside our
                    // boxes.
                    if (bounds.intersectsSegment(poly.get(i), poly.get(i + 1), poly.get((i + 2) % poly.size), poly.get((i + 3) % poly.size)) != null
                            || bounds.containsPoint(poly.get(i), poly.get(i + 1)) != null) return true;
                }
            }
            // This covers our boxes lying wholly inside the other collider's boxes.
            return anyVertexInside(bounds, shape.circleChild);
        } else if (shape.otherChild != null || shape.polygonChild != null) {
            // Polygon and composite shapes test against the skeleton boxes themselves.
            return shape.overlaps(this);
        }
        return false;
    }

    public static boolean anyVertexInside(SkeletonBounds source, CollisionShape shape) {
        Array<FloatArray> polygons = source.getPolygons();
        for (int j = 0; j < polygons.size; j++) {
            FloatArray poly = polygons.get(j);
            for (int i = 0; i < poly.size; i += 2) {
                if (shape.containsPoint(poly.get(i), poly.get(i + 1))) return true;
            }
        }
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Vec3 camera) {
        if (!DebugManager.collisionsAndPaths) return;
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int j = 0; j < polygons.size; j++) {
            FloatArray poly = polygons.get(j);
            // One closed outline per box. The vertex count is half the float count, and the lines
            // are shifted by the camera.
            Bitmap.drawLines(batch, poly.toArray(), (int) (1 * CameraManager.pixelSize), poly.size / 2, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -camera.coordX, -camera.coordY);
        }
    }

    @Override
    public void dispose() {
        // Returns at once when disposing is already set, leaving the fields untouched.
        if (disposing) return;
        // After this, any query that reads bounds throws a NullPointerException.
        skeleton = null;
        bounds = null;
        intersections = null;
        super.dispose();
    }

    @Override
    public void clearReferences() {
        // Only the skeleton is dropped, so bounds keep their last shape, but updatePosition would
        // then throw.
        skeleton = null;
        super.clearReferences();
    }
}
