/*
 * Wraps one bounding-box attachment of a skeleton collider so the Selector can treat it as a
 * selectable item. Every position and size getter reads the collider's polygon again through
 * extent, so the values follow whatever polygon the collider holds at that moment. A box with no
 * polygon reports zeros and counts as hidden. Highlight, confirm and dispose do nothing here.
 */
package app.currency;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import collision.SkeletonCollider;

/**
 * A skeleton's bounding box as an item the Selector moves between: its centre and size come from
 * the collider's current polygon.
 */
public class BoundingBoxSelectable implements TimedProgress {
    public final BoundingBoxAttachment box;
    public final SkeletonCollider collider;
    /** Set by Selector.addLockedBoxes; autoselect passes over such boxes. */
    public boolean locked;
    /** Its place in the selector's order (getSelectOrder). */
    public int order;

    public BoundingBoxSelectable(SkeletonCollider collider, BoundingBoxAttachment box) {
        this.collider = collider;
        this.box = box;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /** min x, min y, max x, max y of the box's polygon; null while the box is not shown. */
    public float[] extent() {
        FloatArray polygon = collider.bounds.getPolygon(box);
        // At least one x, y pair is needed to give an extent.
        if (polygon == null || polygon.size < 2) return null;
        // Starting at MAX_VALUE and -MAX_VALUE lets the first point replace all four.
        // Float.MIN_VALUE would not work here, because it is the smallest positive float, not the
        // most negative.
        float[] e = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        // Walks x, y pairs; an odd trailing float is skipped. For points (0,0), (4,0), (4,2) it
        // gives [0, 0, 4, 2], so the centre is (2, 1), the width 4 and the height 2.
        for (int i = 0; i + 1 < polygon.size; i += 2) {
            e[0] = Math.min(e[0], polygon.get(i));
            e[1] = Math.min(e[1], polygon.get(i + 1));
            e[2] = Math.max(e[2], polygon.get(i));
            e[3] = Math.max(e[3], polygon.get(i + 1));
        }
        return e;
    }

    /** The box's centre x (Selector reads getSelectX and getSelectY as the position). */
    @Override
    public float getSelectX() {
        float[] e = extent();
        // Each getter calls extent again, so reading x, y, width and height walks the polygon four
        // times.
        return e == null ? 0 : (e[0] + e[2]) / 2;
    }

    /** The box's centre y. */
    @Override
    public float getSelectY() {
        float[] e = extent();
        return e == null ? 0 : (e[1] + e[3]) / 2;
    }

    /** The box's width. */
    @Override
    public float getSelectWidth() {
        float[] e = extent();
        return e == null ? 0 : e[2] - e[0];
    }

    /** The box's height. */
    @Override
    public float getSelectHeight() {
        float[] e = extent();
        return e == null ? 0 : e[3] - e[1];
    }

    /** Hidden: the box shows no polygon. */
    @Override
    public boolean isHidden() {
        return extent() == null;
    }

    /** The confirm key: the screen that owns the box taps its centre itself. */
    @Override
    public void onConfirmDown() {
    }

    @Override
    public float getSelectOrder() {
        // The int order widens to a float.
        return order;
    }

    @Override
    public boolean isBlackLayer() {
        return false;
    }

    @Override
    public boolean isGuiItem() {
        return true;
    }

    @Override
    public void setHighlightScale(float target) {
    }

    @Override
    public void setHighlighted(boolean paused) {
    }

    @Override
    public void dispose() {
    }
}
