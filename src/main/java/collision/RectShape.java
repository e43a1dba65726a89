/*
 * Axis-aligned integer box that follows an animated game object and is the base for PolygonShape.
 * updatePosition and resizeTo center a scaled size on the object's position, then shrink it by the
 * anchor percentages through applyInset. The overlap, containment, edge and drawing methods all
 * read the resulting minX, minY, maxX and maxY. Edge tests walk the corners top-left, top-right,
 * bottom-right, bottom-left using the reused pointA and pointB vectors, which hold the last tested
 * edge after a call.
 */
package collision;

import app.camera.CameraManager;
import app.common.ObjectList;
import app.debug.DebugManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class RectShape extends CollisionShape {

    /**
     * Inset percentages per axis, used by applyInset. 0 keeps the full size and 100 collapses an
     * axis to its center.
     */
    public int anchorX;
    public int anchorY;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public float scaleX;
    public float scaleY;
    public Vec3 pointA;
    public Vec3 pointB;
    public AnimatedGameObject gameObject;
    public ObjectList intersections;
    public boolean updating = false;

    public RectShape(AnimatedGameObject gameObject) {
        this(gameObject, 0, 0);
    }

    public RectShape(AnimatedGameObject gameObject, int anchorX, int anchorY) {
        index = _nextIndex;
        _nextIndex++;

        this.gameObject = gameObject;
        this.anchorX = anchorX;
        this.anchorY = anchorY;

        // Marks this shape as a rectangle for the overlaps checks in other shapes.
        rectChild = this;
        scaleX = 1;
        scaleY = 1;

        pointA = new Vec3();
        pointB = new Vec3();

        intersections = new ObjectList();

    }

    @Override
    public void dispose(){
		// Guards against re-entry, because super.dispose calls rectChild.dispose and rectChild is
		// this shape.
		if(updating) return;
        updating = true;
        // Disposing the shape also releases its game object.
        if(gameObject!=null) gameObject._deallocateClass();
        gameObject = null;

        if(pointA!=null) pointA.dispose();
        pointA = null;
        if(pointB!=null) pointB.dispose();
        pointB = null;
        if(intersections!=null) {
            for (int i = 0; i < intersections.size(); i++) {
                if (intersections.get(i) != null) ((Vec3) intersections.get(i)).dispose();
            }
            intersections.clear();
        }
        intersections = null;
        super.dispose();
		updating = false;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public ObjectList intersectEdges(Vec3 pointA, Vec3 pointB) {
        int left = minX;
        int top = minY;
        int right = maxX;
        int bottom = maxY;
        float[] points = { left, top, right, top, right, bottom, left, bottom };
        // The returned list belongs to this shape and is cleared and refilled on each call, so
        // callers must copy any results they keep.
        this.intersections.clear();
        for (int i = 0; i < 8; i += 2) {
            this.pointA.coordX = points[i];
            this.pointA.coordY = points[i + 1];

            // The modulo wraps the last edge back to the first corner. Example: i = 6 joins (left,
            // bottom) to (left, top).
            this.pointB.coordX = points[(i + 2) % 8];
            this.pointB.coordY = points[(i + 3) % 8];

            Vec3 tempPoint = GeometryUtil.segmentIntersection(this.pointA, this.pointB, pointA, pointB);
            if (tempPoint != null) {
                this.intersections.add(tempPoint);
            }

        }
        return this.intersections;
    }

    @Override
    public boolean hitTestLine(Vec3 pointA, Vec3 pointB, Vec3 resultPointA, Vec3 resultPointB, Vec3 resultIntersection) {
        int left = minX;
        int top = minY;
        int right = maxX;
        int bottom = maxY;
        float[] points = { left, top, right, top, right, bottom, left, bottom };
        for (int i = 0; i < 8; i += 2) {
            this.pointA.coordX = points[i];
            this.pointA.coordY = points[i + 1];

            this.pointB.coordX = points[(i + 2) % 8];
            this.pointB.coordY = points[(i + 3) % 8];

            Vec3 tempPoint = GeometryUtil.segmentIntersection(this.pointA, this.pointB, pointA, pointB);
            if (tempPoint != null) {
                // Only the first edge hit in corner order is reported. Its edge end points and the
                // crossing point are copied into the caller's vectors.
                resultIntersection.copyFrom(tempPoint);
                resultPointA.copyFrom(this.pointA);
                resultPointB.copyFrom(this.pointB);
                return true;
            }

        }
        return false;
    }

    @Override
    public float[] getXRange(float multitpleOfTwo) {
        return new float[] { minX, maxX };
    }

    @Override
    public float[] getYRange(float multipleOfTwo) {
        return new float[] { minY, maxY };
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    @Override
    public boolean overlaps(CollisionShape shape) {
        if (shape.rectChild != null) {
            // The comparisons are strict, so boxes that only share an edge do not overlap. Other
            // shape kinds are asked to test against this box instead.
            return (minX < shape.rectChild.maxX) && (shape.rectChild.minX < maxX) && (minY < shape.rectChild.maxY) && (shape.rectChild.minY < maxY);
        } else if (shape.circleChild != null) {
            return shape.overlaps(this);
        } else if (shape.otherChild != null) {
            return shape.overlaps(this);
        } else if (shape.polygonChild != null) {
            return shape.overlaps(this);
        }
        return false;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Points on the border count as outside.
        if (x > minX && x < maxX && y > minY && y < maxY)
            return true;
        return false;
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Vec3 position) {
        if (!DebugManager.collisionsAndPaths)
            return;
        int left = minX;
        int top = minY;
        int right = maxX;
        int bottom = maxY;
        float[] points = { left, top, right, top, right, bottom, left, bottom };
        // Drawing is shifted by the negated position, and color channels are scaled from 0..1 to
        // 0..255.
        Bitmap.drawLines(batch, points, (int)(1 * CameraManager.pixelSize), 4, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -position.coordX, -position.coordY);
    }

    @Override
    public void updatePosition() {
        int width = (int) (gameObject.animation.getWidth() * scaleX);
        int height = (int) (gameObject.animation.getHeight() * scaleY);

        // Half sizes use integer division. Example: width 31 and x 100.7 give minX (int) 85.7 = 85
        // and maxX 100 + 15 = 115.
        minX = (int) (gameObject.position.coordX - width / 2);
        maxX = (int) gameObject.position.coordX + width / 2;
        minY = (int) gameObject.position.coordY - height / 2;
        maxY = (int) (gameObject.position.coordY + height / 2);
        applyInset(anchorX, anchorY);
    }

    public boolean isEmpty() {
        // An all-zero box and the inverted 99999/-99999 sentinel bounds both count as empty.
        return ((getMinX() == 0 && getMaxX() == 0 && getMinY() == 0 && getMaxY() == 0) || (getMinX() == 99999 && getMaxX() == -99999 && getMinY() == 99999 && getMaxY() == -99999));
    }

    public void updateAnchorY(float height) {
        // Derives the inset percentage that makes the box span the given height around the
        // position, taking effect on the next update. Example: minY 0, maxY 100, y 50 and height
        // 60 give (20 - 0) * 200 / 100 = 40, and an inset of 40 on a 100-tall box moves each side
        // in by 20.
        anchorY = (int) (((((float) (int) (gameObject.position.coordY - (height / 2)) - minY) * 200) / getHeight()));
    }

    public void setScale(float scale) {
        // Takes effect on the next updatePosition or resizeTo.
        scaleX = scale;
        scaleY = scale;
    }

    public void setScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void updateAnchorX(float width) {
        anchorX = (int) (((((float) (int) (gameObject.position.coordX - (width / 2)) - minX) * 200) / getWidth()));
    }

    // Shrinks each axis by the given percentage of its size, split evenly between both sides.
    public void applyInset(int anchorX, int anchorY) {
        int l = minX;
        int r = maxX;
        int t = minY;
        int b = maxY;
        // Integer math, with the product taken before dividing. Example: width 100 and anchorX 10
        // give an offset of 5, leaving 90. Negative percentages grow the box.
        int offsetX = (r - l) * anchorX / 2 / 100;
        minX = l + offsetX;
        maxX = r - offsetX;
        int offsetY = (b - t) * anchorY / 2 / 100;
        minY = t + offsetY;
        maxY = b - offsetY;
    }

    public void resizeTo(float width, float height) {
        // Same centering as updatePosition, but using the given size instead of the animation's.
        int scaledWidth = (int) (width * scaleX);
        int scaledHeight = (int) (height * scaleY);
        minX = (int) (gameObject.position.coordX - scaledWidth / 2);
        maxX = (int) gameObject.position.coordX + scaledWidth / 2;
        minY = (int) gameObject.position.coordY - scaledHeight / 2;
        maxY = (int) (gameObject.position.coordY + scaledHeight / 2);
        applyInset(anchorX, anchorY);
    }
}
