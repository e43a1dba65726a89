package skeleton;

import app.core2.Bitmap2;
import app.core2.Vec2;
import app.util.Logger;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.h;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.j;
import mesh.Attachment2;

/**
 * Hit testing and debug drawing over a skeleton's bounding-box attachments. The scratch vectors
 * are never touched by this class.
 */
public class SkeletonHitbox {
    public Vec2 scratchA = new Vec2();
    public Vec2 scratchB = new Vec2();
    public Vec2 scratchC = new Vec2();
    public Vec2 scratchD = new Vec2();

    public j bounds = null;
    public h skeletonData;
    public boolean drawDebug = false;

    /**
     * Bounds are computed once here, so a freshly built hitbox already reflects the skeleton's
     * current pose.
     */
    public SkeletonHitbox(h skeletonData, String attachmentNameRegex) {
        bounds = new j(attachmentNameRegex);
        this.skeletonData = skeletonData;
        updateBounds();
    }

    public SkeletonHitbox(h skeletonData) {
        this(skeletonData, null);
    }

    /**
     * Returns the empty string, never null, when the point is outside the bounds or no attachment
     * is found there.
     */
    public String getNameAt(float x, float y) {
        String name = "";
        if (bounds.b(x, y)) {
            Attachment2 sat = bounds.c(x, y);
            if (sat != null) {
                name = sat.getName();
            } else {
                name = "";
            }
        }

        return name;
    }

    public void drawDebugPolygons(PolygonSpriteBatch batch, Vec2 trans) {
        if (!Logger.debugEnabled) {
            return;
        }
        // Each FloatArray holds flat x,y pairs, so the vertex count is size / 2; for example, 8
        // floats give 4 points.
        Array<FloatArray> polys = bounds.e();

        for (int i = 0; i < polys.size; i++) {
            FloatArray a = polys.get(i);
            Color color = Color.E;
            Bitmap2.drawPolyline(batch, a.items, 3, a.size / 2, (int)(color.a * 255), (int)(color.b * 255), (int)(color.c * 255), (int)(color.d * 255), -trans.x, -trans.y);
        }
    }

    /**
     * Call this after the skeleton moves or animates, otherwise hit tests use the last computed
     * pose.
     */
    public void updateBounds() {
        bounds.g(skeletonData, true);
    }
}
