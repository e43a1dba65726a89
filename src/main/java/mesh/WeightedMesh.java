/*
 * A Spine attachment whose mesh vertices are turned into world coordinates for a slot. When bones
 * is null, vertices holds x,y pairs moved by the slot's bone. Otherwise bones is a run of counts,
 * each followed by that many bone indices, and vertices holds an x, y, weight triple per
 * influence. Non-empty attachment vertices on the slot act as deform data: they replace the local
 * pairs in the unweighted case and are added as x,y offsets in the weighted case.
 */
package mesh;

import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

public abstract class WeightedMesh extends Attachment {
    /**
     * For each vertex, the number of influencing bones followed by their indices into the
     * skeleton's bone list; null means unweighted.
     */
    public int[] bones;
    public float[] vertices;
    /**
     * computeWorldVerticesAll passes this as length, so it counts output floats, two per vertex.
     */
    public int vertexCount;

    public WeightedMesh(String name) {
        super(name);
    }

    /**
     * True only for the very same instance; equal contents do not count.
     */
    public boolean isSameMesh(WeightedMesh other) {
        return this == other;
    }

    /**
     * start and length count floats, two per vertex, and results are written from offset. For
     * example, start 4 skips two vertices.
     */
    public void computeWorldVertices(Slot glyph, int start, int length, float[] worldVertices, int offset) {
        int count = offset + length;  // Calculate and store the final count value in an int variable
        Skeleton skeleton = glyph.getSkeleton();
        FloatArray mesh = glyph.getAttachmentVertices();
        float[] ver = this.vertices;
        int[] bones = this.bones;
        if (bones == null) {
            // Unweighted: transform by the slot's bone, using deformed vertices when present
            if (mesh.size > 0) {
                ver = mesh.items;
            }
            Bone be = glyph.getBone();
            float x = be.getWorldX();
            float y = be.getWorldY();
            float a = be.getA();
            float b1 = be.getB();
            float c = be.getC();
            float d = be.getD();
            int w = start;
            for (int v = offset; v < count; v += 2) {
                float vx = ver[w];
                float vy = ver[w + 1];
                // Applies the bone's affine transform: world x is a*vx + b*vy + worldX, and world
                // y is c*vx + d*vy + worldY.
                worldVertices[v] = (vx * a) + (vy * b1) + x;
                worldVertices[v + 1] = (vx * c) + (vy * d) + y;
                w += 2;
            }
            return;
        }
        // Skip the bone entries and weighted vertices that come before start
        int v = 0;
        int w = 0;
        // Each skipped vertex moves v past its count and indices and moves w by its bone count.
        // With counts 2 then 1 and start 4, v ends at 5 and w at 3.
        for (int bb = 0; bb < start; bb += 2) {
            int ii = bones[v];
            v += ii + 1;
            w += ii;
        }
        Object[] skeletonBones = skeleton.getBones().items;
        if (mesh.size == 0) {
            // w becomes a float index, since each influence takes three floats: x, y and weight.
            w = w * 3;
            for (int ii = offset; ii < count; ii += 2) {
                // bones[v] holds how many bones influence this vertex
                int n = bones[v] + v + 1;
                v++;
                float x2 = 0.0f;
                float x3 = 0.0f;

                while (v < n) {
                    Bone bone = (Bone) skeletonBones[bones[v]];
                    float wx = ver[w];
                    float wy2 = ver[w + 1];
                    float ww = ver[w + 2];
                    // Each bone's transformed point is scaled by its weight and summed. For
                    // weights 0.25 and 0.75, the result is a quarter of one bone's point plus
                    // three quarters of the other's.
                    x2 += ((((bone.getA() * wx) + (bone.getB() * wy2)) + bone.getWorldX()) * ww);
                    x3 += ((((bone.getC() * wx) + (bone.getD() * wy2)) + bone.getWorldY()) * ww);
                    v++;
                    w += 3;
                }

                worldVertices[ii] = x2;
                worldVertices[ii + 1] = x3;
            }
        } else {
            float[] deform = mesh.items;
            // Deform data has two floats per influence, so it is indexed at w*2 while the vertices
            // are indexed at w*3.
            int wd = w << 1;
            int wv = w * 3;
            for (int ii = offset; ii < count; ii += 2) {
                int n = bones[v] + v + 1;
                v++;
                float x2 = 0.0f;
                float y2 = 0.0f;
                while (v < n) {
                    Bone bone = (Bone) skeletonBones[bones[v]];
                    float wx = ver[wv] + deform[wd];
                    float wy = ver[wv + 1] + deform[wd + 1];
                    float ww = ver[wv + 2];
                    x2 += ((((bone.getA() * wx) + (bone.getB() * wy)) + bone.getWorldX()) * ww);
                    y2 += ((((bone.getC() * wx) + (bone.getD() * wy)) + bone.getWorldY()) * ww);
                    v++;
                    wv += 3;
                    wd += 2;
                }
                worldVertices[ii] = x2;
                worldVertices[ii + 1] = y2;
            }
        }
    }

    public void computeWorldVerticesAll(Slot glyph, float[] worldVertices) {
        // Transforms the whole mesh, writing from the start of worldVertices.
        computeWorldVertices(glyph, 0, this.vertexCount, worldVertices, 0);
    }

    public int[] getBones() {
        return this.bones;
    }

    public float[] getVertices() {
        return this.vertices;
    }

    public int getVertexCount() {
        return this.vertexCount;
    }

    public void setBones(int[] bones) {
        this.bones = bones;
    }

    public void setVertices(float[] vertices) {
        this.vertices = vertices;
    }

    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }
}
