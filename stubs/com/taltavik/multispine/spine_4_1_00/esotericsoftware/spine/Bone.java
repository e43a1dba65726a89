// Stand-in for the Spine 4.1 runtime's Bone (see SkeletonData): the local pose, the applied pose
// and the world transform, public because the game's TransformConstraint reads and writes them.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Bone {
    final BoneData data;
    final Skeleton skeleton;
    final Bone parent;
    float x, y, rotation, scaleX = 1, scaleY = 1, shearX, shearY;
    public float ax, ay, arotation, ascaleX, ascaleY, ashearX, ashearY;
    public float a, b, worldX, c, d, worldY;

    Bone(BoneData data, Skeleton skeleton, Bone parent) {
        this.data = data;
        this.skeleton = skeleton;
        this.parent = parent;
    }

    public BoneData getData() {
        return data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getWorldX() {
        return worldX;
    }

    public float getWorldY() {
        return worldY;
    }

    public void updateWorldTransform() {
        updateWorldTransform(x, y, rotation, scaleX, scaleY, shearX, shearY);
    }

    /** Poses the bone with the given local values and composes its world transform with the parent's. */
    public void updateWorldTransform(float x, float y, float rotation, float scaleX, float scaleY, float shearX, float shearY) {
        ax = x;
        ay = y;
        arotation = rotation;
        ascaleX = scaleX;
        ascaleY = scaleY;
        ashearX = shearX;
        ashearY = shearY;
        float la = MathUtils.cosDeg(rotation + shearX) * scaleX, lb = MathUtils.cosDeg(rotation + 90 + shearY) * scaleY;
        float lc = MathUtils.sinDeg(rotation + shearX) * scaleX, ld = MathUtils.sinDeg(rotation + 90 + shearY) * scaleY;
        // The full parent matrix is always composed here, ignoring the bone data's transform mode,
        // unlike Spine 4.1, which switches on that mode for non-root bones (only translation, no
        // rotation or reflection, no scale).
        float[] p = parentTransform();
        float pa = p[0], pb = p[1], pc = p[2], pd = p[3], px = p[4], py = p[5];
        worldX = pa * x + pb * y + px;
        worldY = pc * x + pd * y + py;
        a = pa * la + pb * lc;
        b = pa * lb + pb * ld;
        c = pc * la + pd * lc;
        d = pc * lb + pd * ld;
    }

    /** Sets the applied pose from the world transform, as the local values that would give it. */
    public void updateAppliedTransform() {
        float[] p = parentTransform();
        float pa = p[0], pb = p[1], pc = p[2], pd = p[3], px = p[4], py = p[5];
        // Inverse of the parent matrix applied to the world offset and to this bone's matrix.
        float det = pa * pd - pb * pc, dx = worldX - px, dy = worldY - py;
        ax = (pd * dx - pb * dy) / det;
        ay = (pa * dy - pc * dx) / det;
        float ra = (pd * a - pb * c) / det, rb = (pd * b - pb * d) / det;
        float rc = (pa * c - pc * a) / det, rd = (pa * d - pc * b) / det;
        arotation = MathUtils.atan2(rc, ra) * MathUtils.radDeg;
        ascaleX = (float)Math.sqrt(ra * ra + rc * rc);
        ascaleY = (float)Math.sqrt(rb * rb + rd * rd);
        ashearX = 0;
        ashearY = MathUtils.atan2(rd, rb) * MathUtils.radDeg - 90 - arotation;
        if (ra * rd - rb * rc < 0) {
            ascaleY = -ascaleY;
            ashearY -= 180;
        }
    }

    /** The parent's matrix a, b, c, d and world position; for the root, the skeleton's scale and position. */
    float[] parentTransform() {
        if (parent == null) return new float[] {skeleton.scaleX, 0, 0, skeleton.scaleY, skeleton.x, skeleton.y};
        return new float[] {parent.a, parent.b, parent.c, parent.d, parent.worldX, parent.worldY};
    }

    public Vector2 localToWorld(Vector2 local) {
        return local.set(a * local.x + b * local.y + worldX, c * local.x + d * local.y + worldY);
    }
}
