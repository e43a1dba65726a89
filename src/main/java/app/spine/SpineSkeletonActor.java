/*
 * Wraps a SkeletonHitTester around a SkeletonHost to report which attachment lies under a point.
 * When Logger.enabled is set, it can also draw the hit polygons in red; the tester is updated
 * once, through init, at construction.
 */
package app.spine;

import app.core2.Bitmap2;
import app.core2.Vec2;
import app.util.Logger;

import attachments.HitAttachment;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import skeleton.SkeletonHitTester;
import skeleton.SkeletonHost;

public class SpineSkeletonActor {

	public boolean enabled = false;
	public SkeletonHost owner;
	public Vec2 pointsA = new Vec2();
	public Vec2 pointsB = new Vec2();
	public Vec2 pointsC = new Vec2();
	public Vec2 pointsD = new Vec2();

	public SkeletonHitTester hitArea = new SkeletonHitTester();

	public SpineSkeletonActor(SkeletonHost owner, String name) {
		this.owner = owner;

		init();
	}

	public SpineSkeletonActor(SkeletonHost owner) {
		this(owner, null);
	}

	/**
	 * Returns an empty string, never null, when the point is outside the hit area or no attachment
	 * is found there.
	 */
	public String getAttachmentNameAt(float x, float y) {
		if (hitArea.contains(x, y)) {
			HitAttachment attachment = hitArea.findAttachment(x, y);
			if (attachment != null)
				return attachment.getName();
		}

		return "";
	}

	public void drawDebug(PolygonSpriteBatch spriteBatch, Vec2 cameraPos) {
		if (Logger.enabled) {
			Array<FloatArray> polygons = hitArea.getPolygons();

			for (int i = 0; i < polygons.size; i++) {
				FloatArray polygon = polygons.get(i);

				Color strokeColor = Color.RED;

				// Polygon items are x,y pairs, so size / 2 is the point count; the points are
				// offset by the negated camera position.
				Bitmap2.drawPolyline(
						spriteBatch
						, polygon.items
						, 3
						, polygon.size / 2
						, (int) (255 * strokeColor.r)
						, (int) (255 * strokeColor.g)
						, (int) (255 * strokeColor.b)
						, (int) (255 * strokeColor.a)
						, -cameraPos.x, -cameraPos.y
						);
			}
		}
	}

	public void init() {
		hitArea.update(owner, true);
	}
}
