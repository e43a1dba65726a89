/*
 * Draws a textured ribbon that follows a bone or entity. setup binds a pooled effect to TrailData
 * and an owner, picks a static texture or an animation, and seeds every point at the owner. update
 * then moves the chain each frame, and draw turns each neighbouring pair of points into a textured
 * quad. pointCount picks the mode: below 10 each point eases toward its predecessor; at 10 or more
 * the origin is sampled into a reused ring and replayed newest first.
 */
package game.collision;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import app.common.ObjectList;
import app.debug.DebugManager;

public class TrailEffect {
	/**
	 * The next ring slot to overwrite in the sampled mode.
	 */
	public int headIndex = 0;
    public FrameTimer timer = new FrameTimer(0.01f);
	/**
	 * Half-width of the ribbon: each edge point sits width units left or right of its centre point
	 * before draw rotates it.
	 */
	public int width = 8;
	public float fadeStep = 0.01f;
	public float tension = 0.2f;
	public int pointCount = 5;
	public int alpha = 255;
	public com.taltavik.gamemanager.Vec3 origin = new com.taltavik.gamemanager.Vec3();
	/**
	 * The centre line, with index 0 at the head. It is sized 16 in the constructor, so pointCount
	 * must stay at or below 16.
	 */
	public com.taltavik.gamemanager.Vec3[] points;
	public com.taltavik.gamemanager.Vec3[] leftPoints;
	public com.taltavik.gamemanager.Vec3[] rightPoints;
	/**
	 * Samples in time order, oldest first. The entries are references into ringPoints, not
	 * separate vectors.
	 */
	public ObjectList history;
    public ObjectList ringPoints;
	public Bitmap texture;
	public FrameAnimation animation;
	public Bone bone;
	public GameEntity owner;
	
	/**
	 * Splits each quad (0 left-near, 1 left-far, 2 right-far, 3 right-near) into the triangles
	 * 0-1-3 and 3-1-2.
	 */
	public static final short[] indices = {0, 1, 3, 3, 1, 2};
    /**
     * Scratch buffer for one quad: four vertices of five floats each (x, y, packed colour, two
     * texture coordinates). It is static, so every effect overwrites it for each segment it draws.
     */
    public static final float[] vertices = new float[4 * 5];

	public TrailEffect() {
		// All three arrays are filled with vectors here, so setup and update only overwrite
		// coordinates and never allocate.
		points = new com.taltavik.gamemanager.Vec3[16];
		leftPoints = new com.taltavik.gamemanager.Vec3[16];
		rightPoints = new com.taltavik.gamemanager.Vec3[16];
		for (int i = 0; i < points.length; i += 1) {
			points[i] = new com.taltavik.gamemanager.Vec3(0, 0);
			leftPoints[i] = new com.taltavik.gamemanager.Vec3(0, 0);
			rightPoints[i] = new com.taltavik.gamemanager.Vec3(0, 0);
		}
		history = new ObjectList();
        ringPoints = new ObjectList();
	}
	
	public void release() {
		origin = null;
		points = null;
		leftPoints = null;
		rightPoints = null;
	}
	
	/**
	 * Requires TrailAssets.load to have filled atlasCache and frames.
	 */
	public void setup(TrailData emitter, GameEntity owner) {
		
		timer.start();
		this.bone = emitter.bone;
		this.owner = owner;
		try {
			// An animation found under the name takes priority. Otherwise the name is read as a
			// number, e.g. "trail3" → frames[2]. Any exception, including from a non-numeric or
			// out-of-range name, falls back to frames[0].
			animation = (FrameAnimation) TrailAssets.atlasCache.get(emitter.name);
			if (animation == null) {
				texture = TrailAssets.frames[Integer.parseInt(emitter.name.replace("trail", "")) - 1];
			} else {
				texture = null;
			}
		}catch (Exception e) {
			texture = TrailAssets.frames[0];
		}

		// type serves both as the point count and as the mode switch used by update.
		pointCount = emitter.type;
		// Every point starts at the owner, so the first frame draws a collapsed trail rather than
		// streaks from the origin of the world.
		for (int i = 0; i < points.length; i += 1) {
			points[i].coordX = owner.position.coordX;
			points[i].coordY = owner.position.coordY;
			leftPoints[i].coordX = owner.position.coordX;
			leftPoints[i].coordY = owner.position.coordY;
			rightPoints[i].coordX = owner.position.coordX;
			rightPoints[i].coordY = owner.position.coordY;
		}

        // Type 2 has a single follower point, which then eases with t = 0.04 − 0.01 = 0.03 per
        // frame and lags far behind.
        if (emitter.type == 2) tension = 0.04f;
        else tension = 0.2f;
		alpha = emitter.alpha;

        // Clearing the history keeps a reused effect from replaying the path of its previous
        // owner.
        history.clear();
		width = emitter.segmentLength;

		// The ring is rebuilt only when its size changes. Its size must equal pointCount so that
		// update's modulo and the history cap line up.
		if (ringPoints.size() != pointCount) {
            ringPoints.clear();
            for (int i = 0; i < pointCount; i++) {
                ringPoints.add(new com.taltavik.gamemanager.Vec3(0, 0));
            }
		}
	}
	
	/**
	 * Reads the state that update last wrote; cam is subtracted to reach screen space.
	 */
	public void draw(PolygonSpriteBatch spriteBatch, com.taltavik.gamemanager.Vec3 cam) {
		// Debug overlay: for each segment, draws the rotated crossbar through point i and the
		// centre line to point i+1.
		if (DebugManager.topLevelDebug) {
			for (int i = 0; i < (pointCount - 1); i += 1) {
				float rot;
				rot = (float) GeometryUtil.angleBetween(points[i], points[i + 1]) + 90;
				Bitmap.drawLine(spriteBatch, GeometryUtil.rotatePointX(points[i].coordX, points[i].coordY, leftPoints[i].coordX, leftPoints[i].coordY, rot) - cam.coordX, GeometryUtil.rotatePointY(points[i].coordX, points[i].coordY, leftPoints[i].coordX, leftPoints[i].coordY, rot) - cam.coordY, GeometryUtil.rotatePointX(points[i].coordX, points[i].coordY, rightPoints[i].coordX, rightPoints[i].coordY, rot) - cam.coordX, GeometryUtil.rotatePointY(points[i].coordX, points[i].coordY, rightPoints[i].coordX, rightPoints[i].coordY, rot) - cam.coordY, 5, 0, 255, 0, 255);
				Bitmap.drawLine(spriteBatch, points[i].coordX - cam.coordX, points[i].coordY - cam.coordY, points[i + 1].coordX - cam.coordX, points[i + 1].coordY - cam.coordY, 5, 0, 255, 0, 255);
			}
		}
		float color = Color.WHITE.toFloatBits();
		// For each segment, rot is the angle from points[i] to points[i+1] plus 90. The ±width
		// edge points are rotated by rot around their centre points, so the ribbon stays
		// perpendicular to the path; both ends of the quad use this one angle.
		for (int i = 0; i < (pointCount - 1); i += 1) {
			float rot;
			rot = (float) GeometryUtil.angleBetween(points[i], points[i + 1]) + 90;
			// Positions are stored relative to origin, and origin minus cam is passed as the draw
			// offset.
			vertices[0] = GeometryUtil.rotatePointX(points[i].coordX, points[i].coordY, leftPoints[i].coordX, leftPoints[i].coordY, rot) - origin.coordX;
			vertices[1] = GeometryUtil.rotatePointY(points[i].coordX, points[i].coordY, leftPoints[i].coordX, leftPoints[i].coordY, rot) - origin.coordY;
			vertices[2] = color;
			// u runs from 0 at the head to 1 at the tail: with pointCount 5, segment 1 spans u
			// 0.25 to 0.5. v is 0 on the left edge and 1 on the right.
			vertices[3] = (float) i * (1.0f / (pointCount - 1));
			vertices[4] = 0;
			vertices[5] = GeometryUtil.rotatePointX(points[i + 1].coordX, points[i + 1].coordY, leftPoints[i + 1].coordX, leftPoints[i + 1].coordY, rot) - origin.coordX;
			vertices[6] = GeometryUtil.rotatePointY(points[i + 1].coordX, points[i + 1].coordY, leftPoints[i + 1].coordX, leftPoints[i + 1].coordY, rot) - origin.coordY;
			vertices[7] = color;
			vertices[8] = (float) (i + 1) * (1.0f / (pointCount - 1));
			vertices[9] = 0;
			vertices[10] = GeometryUtil.rotatePointX(points[i + 1].coordX, points[i + 1].coordY, rightPoints[i + 1].coordX, rightPoints[i + 1].coordY, rot) - origin.coordX;
			vertices[11] = GeometryUtil.rotatePointY(points[i + 1].coordX, points[i + 1].coordY, rightPoints[i + 1].coordX, rightPoints[i + 1].coordY, rot) - origin.coordY;
			vertices[12] = color;
			vertices[13] = (float) (i + 1) * (1.0f / (pointCount - 1));
			vertices[14] = 1;
			vertices[15] = GeometryUtil.rotatePointX(points[i].coordX, points[i].coordY, rightPoints[i].coordX, rightPoints[i].coordY, rot) - origin.coordX;
			vertices[16] = GeometryUtil.rotatePointY(points[i].coordX, points[i].coordY, rightPoints[i].coordX, rightPoints[i].coordY, rot) - origin.coordY;
			vertices[17] = color;
			vertices[18] = (float) i * (1.0f / (pointCount - 1));
			vertices[19] = 1;
			// Uses the static texture when setup found no animation; otherwise uses the
			// animation's current frame image.
			if (texture != null) {
				Bitmap.drawBoundsLabel(spriteBatch, vertices, origin.coordX - cam.coordX, origin.coordY - cam.coordY, 0, 0, 1, 1, indices, texture, 255, 255, 255, alpha);
			} else {
				Bitmap.drawBoundsLabel(spriteBatch, vertices, origin.coordX - cam.coordX, origin.coordY - cam.coordY, 0, 0, 1, 1, indices, animation.frames[animation.animationId][animation.loopCount].image, 255, 255, 255, alpha);
			}
		}
	}

	/**
	 * Call once per frame after setup. origin follows the bone's world position, or the owner's
	 * position when there is no bone.
	 */
	public void update() {
		if (animation != null) {
			animation.updateTransform();
		}
        if (pointCount < 10) {
            if (bone != null) {
                origin.coordX = bone.getWorldX();
                origin.coordY = bone.getWorldY();
            } else {
                origin.coordX = owner.position.coordX;
                origin.coordY = owner.position.coordY;
            }
            // The head sits exactly at origin; its edges are laid out horizontally here and turned
            // perpendicular only in draw.
            points[0].coordX = origin.coordX;
            points[0].coordY = origin.coordY;
            leftPoints[0].coordX = origin.coordX - width;
            leftPoints[0].coordY = origin.coordY;
            rightPoints[0].coordX = origin.coordX + width;
            rightPoints[0].coordY = origin.coordY;
            // each point eases toward the one before it, more slowly down the trail
            float t = tension;
            // t drops by fadeStep before each point. With tension 0.2 and fadeStep 0.01, point 1
            // closes 19% of its gap per frame and point 2 closes 18%.
            for (int i = 1; i < pointCount; ++i) {
                t -= fadeStep;
                points[i].coordX = GeometryUtil.lerp(points[i].coordX, points[i - 1].coordX, t);
                points[i].coordY = GeometryUtil.lerp(points[i].coordY, points[i - 1].coordY, t);
                leftPoints[i].coordX = points[i].coordX - width;
                leftPoints[i].coordY = points[i].coordY;
                rightPoints[i].coordX = points[i].coordX + width;
                rightPoints[i].coordY = points[i].coordY;
            }
        } else {
            if (bone != null) {
                origin.coordX = bone.getWorldX();
                origin.coordY = bone.getWorldY();
            } else {
                origin.coordX = owner.position.coordX;
                origin.coordY = owner.position.coordY;
            }
            // sample the origin into reused ring points, keeping at most pointCount samples
            if (timer.tick()){
                int size = ringPoints.size();
                // Overwrites the ring slot at headIndex, so no vector is allocated per sample.
                com.taltavik.gamemanager.Vec3 p = (com.taltavik.gamemanager.Vec3)ringPoints.get(headIndex % size);
                p.coordX = origin.coordX;
                p.coordY = origin.coordY;
                history.add(p);
                headIndex++;

                // Because the ring size equals pointCount, the slot just overwritten is also the
                // oldest history entry. Trimming index 0 drops that earlier reference and keeps
                // the new one at the end: [r0..r11] becomes [r1..r11, r0].
                if (history.size() > pointCount) {
                    history.removeAt(0);
                }
                // Resets the head once it reaches the ring size, so with 12 ring points the head
                // cycles 0..11.
                if (headIndex >= size) {
                    headIndex = 0;
                }
            }
            // Before the first sample the history is empty, and the points keep the values set in
            // setup.
            if(history.count() > 0){
				// origin snaps back to the newest sample, so the head is drawn at the last sample
				// rather than at the live bone position.
				origin.coordX = ((Vec3)history.get(history.count() - 1)).coordX;
				origin.coordY = ((Vec3)history.get(history.count() - 1)).coordY;

				points[0].coordX = (origin.coordX);
				points[0].coordY = (origin.coordY);
				leftPoints[0].coordX = (origin.coordX - width);
				leftPoints[0].coordY = (origin.coordY);
				rightPoints[0].coordX = (origin.coordX + width);
				rightPoints[0].coordY = (origin.coordY);
			}
			// Walks the history from the second newest entry to the oldest, so points[1] is the
			// previous sample. Points beyond history.count() − 1 keep their earlier values.
			int j = history.count() - 2;
			for (int i = 1; j >=0; i+=1, j-=1) {
				points[i].coordX = ((Vec3)history.get(j)).coordX;
				points[i].coordY = ((Vec3)history.get(j)).coordY;
				leftPoints[i].coordX = points[i].coordX - width;
				leftPoints[i].coordY = points[i].coordY;
				rightPoints[i].coordX = points[i].coordX + width;
				rightPoints[i].coordY = points[i].coordY;
            }
        }
    }
}
