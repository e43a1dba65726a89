/*
 * Hit-tests points against the bounding-box attachments of a spine skeleton, and can draw those
 * boxes as debug polylines. The constructor computes the bounds once. getNameAt only reads the
 * stored bounds, so updateBounds has to run again after the skeleton's pose changes. An optional
 * regular expression narrows which bounding boxes take part.
 */
package skeleton;

import app.core2.Bitmap2;
import app.core2.Vec2;
import app.util.Logger;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.Attachment;

public class SkeletonHitbox {
    public Vec2 scratchA = new Vec2();
    public Vec2 scratchB = new Vec2();
    public Vec2 scratchC = new Vec2();
    public Vec2 scratchD = new Vec2();

    public SkeletonBounds bounds = null;
    public String attachmentNameRegex;
    public Skeleton skeletonData;
    public boolean drawDebug = false;

    public SkeletonHitbox(Skeleton skeletonData, String attachmentNameRegex) {
        bounds = new SkeletonBounds();
        this.attachmentNameRegex = attachmentNameRegex;
        this.skeletonData = skeletonData;
        updateBounds();
    }

    public SkeletonHitbox(Skeleton skeletonData) {
        this(skeletonData, null);
    }

    /**
     * Runs the cheap axis-aligned box test first. It returns the name of the polygon attachment
     * hit, or the empty string when the point is outside the overall box or inside no polygon.
     */
    public String getNameAt(float x, float y) {
        String name = "";
        if (bounds.aabbContainsPoint(x, y)) {
            Attachment sat = bounds.containsPoint(x, y);
            if (sat != null) {
                name = sat.getName();
            } else {
                name = "";
            }
        }

        return name;
    }

    /**
     * Draws nothing unless debug logging is enabled. Each polygon's float array holds x,y pairs,
     * so a.size / 2 is its point count. The color components run from 0 to 1 and are scaled to
     * 0..255.
     */
    public void drawDebugPolygons(PolygonSpriteBatch batch, Vec2 trans) {
        if (!Logger.debugEnabled) {
            return;
        }
        Array<FloatArray> polys = bounds.getPolygons();

        for (int i = 0; i < polys.size; i++) {
            FloatArray a = polys.get(i);
            Color color = Color.RED;
            Bitmap2.drawPolyline(batch, a.items, 3, a.size / 2, (int)(color.r * 255), (int)(color.g * 255), (int)(color.b * 255), (int)(color.a * 255), -trans.x, -trans.y);
        }
    }

    /**
     * The list is walked backwards so that removing an index doesn't shift entries not yet
     * checked. Boxes and polygons are removed at the same index to keep the two lists aligned.
     * String.matches needs the whole name to match, so "hit.*" keeps "hit_head" but drops
     * "head_hit".
     */
    public void updateBounds() {
        bounds.update(skeletonData, true);
        if (attachmentNameRegex == null) return;
        // With a pattern, only bounding boxes whose name matches it take part in hit tests.
        for (int i = bounds.getBoundingBoxes().size - 1; i >= 0; i--) {
            if (!bounds.getBoundingBoxes().get(i).getName().matches(attachmentNameRegex)) {
                bounds.getBoundingBoxes().removeIndex(i);
                bounds.getPolygons().removeIndex(i);
            }
        }
    }
}
