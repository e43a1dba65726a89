/*
 * Defines the common contract for collision shapes. Bounds, edge intersection, line hit tests,
 * overlap and point tests, debug drawing and position updates are left to subclasses. Left, right,
 * top and bottom map onto the min and max bounds, with top being the smaller y. Each shape carries
 * a layer index and its color from CollisionManager, plus typed child references that subclasses
 * point at themselves so overlap checks can tell shape kinds apart.
 */
package collision;

import app.common.ObjectList;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;

public abstract class CollisionShape {

    public abstract float getHeight();

    public abstract float getMaxX();

    public abstract float getMaxY();

    public abstract float getMinX();

    public abstract float getMinY();

    public abstract float getWidth();

    public ObjectList findIntersection(Vec3 pointA, Vec3 pointB) {
        return intersectEdges(pointA, pointB);
    }

    public abstract float[] getXRange(float multitpleOfTwo);

    public abstract float[] getYRange(float multipleOfTwo);

    public abstract ObjectList intersectEdges(Vec3 pointA, Vec3 pointB);

    public abstract boolean hitTestLine(Vec3 pointA, Vec3 pointB, Vec3 resultPointA, Vec3 resultPointB, Vec3 resultIntersection);
    public abstract boolean overlaps(CollisionShape shape);
    public abstract boolean containsPoint(float x, float y);

    public abstract void draw(PolygonSpriteBatch batch, Vec3 vec);

    public abstract void updatePosition();

    public void update() {
        updatePosition();
    }

    public float getLeft() {
        return getMinX();
    }

    public float getRight() {
        return getMaxX();
    }

    public float getTop() {
        return getMinY();
    }

    public float getBottom() {
        return getMaxY();
    }

    public int index;
    public String name;
    /**
     * Re-entry guard for dispose. A child reference can be the shape itself, and that child's
     * dispose calls back into this one.
     */
    public boolean disposing = false;
    public RectShape rectChild;
    public SkeletonCollider circleChild;
    public CompositeCollider polygonChild;
    public PolygonCollider otherChild;
    public int layer = CollisionManager.getLayerIndex("defaultLayer");
    public Color color = CollisionManager.getLayerColor(layer);
    /**
     * Shared counter that RectShape constructors copy into index and then increment.
     */
    public static int _nextIndex = 1;

    public void setLayer(String name) {
        this.layer = CollisionManager.getLayerIndex(name);
        // The color is refreshed along with the layer, so debug drawing uses the new layer's
        // color.
        color = CollisionManager.getLayerColor(layer);
    }

    public CollisionShape() {

    }

	public void dispose() {
		if(disposing) return;
        disposing = true;
		color = null;

		if (rectChild != null) rectChild.dispose();
        rectChild = null;
        if (circleChild != null) circleChild.dispose();
        circleChild = null;
        if (polygonChild != null) polygonChild.dispose();
        polygonChild = null;
        if (otherChild != null) otherChild.dispose();
        otherChild = null;
		disposing = false;
	}

	public void clearReferences(){
		rectChild = null;
        circleChild = null;
        polygonChild = null;
        otherChild = null;
        name = null;
	}

    public static void clearStatic(){
    }

}
