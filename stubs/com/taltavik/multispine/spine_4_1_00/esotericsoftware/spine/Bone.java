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
        float pa = skeleton.scaleX, pb = 0, pc = 0, pd = skeleton.scaleY, px = skeleton.x, py = skeleton.y;
        if (parent != null) {
            pa = parent.a;
            pb = parent.b;
            pc = parent.c;
            pd = parent.d;
            px = parent.worldX;
            py = parent.worldY;
        }
        worldX = pa * x + pb * y + px;
        worldY = pc * x + pd * y + py;
        a = pa * la + pb * lc;
        b = pa * lb + pb * ld;
        c = pc * la + pd * lc;
        d = pc * lb + pd * ld;
    }

    /** Sets the applied pose from the world transform, as the local values that would give it. */
    public void updateAppliedTransform() {
        float pa = skeleton.scaleX, pb = 0, pc = 0, pd = skeleton.scaleY, px = skeleton.x, py = skeleton.y;
        if (parent != null) {
            pa = parent.a;
            pb = parent.b;
            pc = parent.c;
            pd = parent.d;
            px = parent.worldX;
            py = parent.worldY;
        }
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

    public Vector2 localToWorld(Vector2 local) {
        return local.set(a * local.x + b * local.y + worldX, c * local.x + d * local.y + worldY);
    }
}
