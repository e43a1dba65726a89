/*
 * Wraps a spine SkeletonBounds for hit testing against the bounding-box attachments of an owning
 * Skeleton. The constructor rebuilds once; getNameAt and draw read only what the last rebuild
 * captured, so rebuild must run after the skeleton's pose or position changes.
 */
package sprite;

import app.core2.Bitmap2;
import app.core2.InputState;
import app.core2.Vec2;
import app.util.Logger;

import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class PolygonHitArea {
	public Skeleton owner;
	public boolean dirty = false;
	public Vec2 worldTransform = new Vec2();
	public Vec2 localTransform = new Vec2();
	public Vec2 previousTransform = new Vec2();
	public Vec2 tempTransform = new Vec2();
	public SkeletonBounds grid;

	public InputState polygons;
	public InputState outlines;

	public PolygonHitArea(Skeleton owner, String LogTag){
		grid = new SkeletonBounds();
		polygons = new InputState();
		outlines = new InputState();
		this.owner = owner;
		this.rebuild();
	}

	public PolygonHitArea(Skeleton owner){
		this(owner, null);
	}

	// Check if a point is inside the object
	// returns hit region name
	public String getNameAt(float x, float y) {
		// The cheap bounding-rectangle test runs first and the polygon test only inside it; a miss
		// returns an empty string, never null.
		if (grid.aabbContainsPoint(x, y)) {
			BoundingBoxAttachment region = grid.containsPoint(x, y);
			if (region != null) {
				return region.getName();
			}
		}
		return "";
	}

	// Draw for debugging
	public void draw(PolygonSpriteBatch batch, Vec2 offset) {
		// Draws nothing unless Logger.enabled; each polygon's point count is half its float count,
		// and the offset is negated before drawing.
		if (Logger.enabled){
			Array polys = grid.getPolygons();
			for(int i = 0; i < polys.size; i++){
				FloatArray outline = (FloatArray)polys.get(i);
				Bitmap2.drawPolyline(batch, outline.items, 3, outline.size/2,
						(int)(Color.RED.r*255), (int)(Color.RED.g*255), (int)(Color.RED.b*255), (int)(Color.RED.a*255), -offset.x, -offset.y);
			}
		}
	}

	// Rebuild entire hit area based on owner's current state
	public void rebuild() {
		// The true argument makes SkeletonBounds recompute its bounding rectangle as well as the
		// polygons.
		grid.update(owner,true);
	}
}
