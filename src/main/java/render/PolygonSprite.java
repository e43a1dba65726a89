/*
 * A Spine attachment that draws a textured polygon whose vertices are weighted to skeleton bones.
 * worldVertices interleaves five floats per vertex: x, y, packed color, u, v. updateWorldVertices
 * allocates the array and fills the texture coordinates, then draw fills position and color from
 * the bones, optional deform offsets and the combined tint. updateWorldVertices must run first,
 * because draw writes into the array without allocating it.
 */
package render;

import skeleton.BatchContext;
import skeleton.SkeletonHost;
import spine32.LegacyBone;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.NumberUtils;
import com.esotericsoftware.spine.attachments.Attachment;

public class PolygonSprite extends Attachment {
    public TextureRegion region;
    public String name;

    /**
     * Bone weight data read by draw: for each vertex, a bone count followed by that many bone
     * indices.
     */
    public int[] triangles;
    /**
     * Three floats per bone influence (local x, local y, weight), in the same order as the entries
     * in triangles.
     */
    public float[] vertices;
    /**
     * Pairs of 0..1 coordinates within the texture region, one pair per vertex.
     */
    public float[] localVertices;
    public short[] indices;

    public float[] worldVertices;
    public int vertexCount;

    public int[] holes;
    public float originX;
    public float originY;

    /**
     * Final tint multiplied with the skeleton and batch colors; change it through getColor, since
     * the field cannot be replaced.
     */
    public final Color color = new Color(1, 1, 1, 1);

    public PolygonSprite (String name) {
        super(name);
    }
    public Color getColor() {
        return color;
    }

    public void updateWorldVertices () {
        float[] localVertices = this.localVertices;
        int localVerticesCount = localVertices.length;
        // Example: 4 vertices give 8 local floats and 20 world floats. The array is replaced only
        // when its length differs.
        int verticesCount = localVerticesCount / 2 * 5;
        float[] worldVertices = this.worldVertices;
        if (worldVertices == null || worldVertices.length != verticesCount) worldVertices = this.worldVertices = new float[verticesCount];

        // UV bounds of the region; the whole 0..1 range when no region is set
        float u = 0;
        float v = 0;
        float width = 1;
        float height = 1;
        if (region == null) {
            u = v = 0;
            width = height = 1;
        } else {
            u = region.getU();
            v = region.getV();
            width = region.getU2() - u;
            height = region.getV2() - v;
        }
        // A region rotated in the atlas swaps axes: u follows local y, and v runs down from the
        // top with local x. Example with u=0, v=0, width 1, height 1: local (0.2, 0.6) gives u
        // 0.6, v 0.8 here, but u 0.2, v 0.6 unrotated.
        if (region instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion) region).rotate) {
            for (int i = 0, w = 3; i < localVerticesCount; i += 2, w += 5) {
                worldVertices[w] = u + width * localVertices[i + 1];
                worldVertices[w + 1] = v + height - height * localVertices[i];
            }
        } else {
            for (int i = 0, w = 3; i < localVerticesCount; i += 2, w += 5) {
                worldVertices[w] = u + width * localVertices[i];
                worldVertices[w + 1] = v + height * localVertices[i + 1];
            }
        }
    }

    public float[] getWorldVertices(){
        return worldVertices;
    }

    public void setVertices (float[] vertices) {
        this.vertices = vertices;
    }

    public void setName(String _name){
        name = _name;
    }

    public TextureRegion getRegion () {
        // updateWorldVertices falls back to 0..1 UVs without a region, but this getter rejects a
        // missing one.
        if (region == null) throw new IllegalStateException("Region has not been set: " + this);
        return region;
    }

    public short[] getIndices () {
        return indices;
    }

    public float[] getVertices () {
        return vertices;
    }

    public void setRegion (TextureRegion region) {
        if (region == null) throw new IllegalArgumentException("region cannot be null.");
        this.region = region;
    }

    public void setIndices (short[] triangles) {
        indices = triangles;
    }

    public void setTriangles (int[] triangles) {
        this.triangles = triangles;
    }

    public void setLocalVertices (float[] localVertices) {
        this.localVertices = localVertices;
    }

    public void setVertexCount (int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public void setOriginX (float originX) {
        this.originX = originX;
    }

    public void setOriginY (float originY) {
        this.originY = originY;
    }

    public void setHoles (int[] holes) {
        this.holes = holes;
    }

    public void draw(final BatchContext batchContext , boolean pma) {
        final SkeletonHost host = batchContext.getSkeleton();
        Color skeletonColor = host.getColor();
        Color batchColor = batchContext.getColor();

        float alpha = skeletonColor.a * batchColor.a * this.color.a;
        // with premultiplied alpha the color channels are scaled by alpha as well
        float multiplier = pma ? alpha * 255 : 255;

        int a = (int) (alpha * 255);
        int b = (int) (skeletonColor.b * batchColor.b * this.color.b * multiplier);
        int g = (int) (skeletonColor.g * batchColor.g * this.color.g * multiplier);
        int r = (int) (skeletonColor.r * batchColor.r * this.color.r * multiplier);
        // Packed as alpha, blue, green, red from high to low byte, then reinterpreted as a float
        // so it fits the float vertex array.
        float color = NumberUtils.intToFloatColor((a << 24) | (b << 16) | (g << 8) | r);

        final float[] worldVertices = this.worldVertices;
        float x = host.getX();
        float y = host.getY();
        final Object[] bones = host.getBones().items;
        final float[] vertices = this.vertices;
        final int[] triangles = this.triangles;
        final FloatArray deformArray = batchContext.getDeform();
        int vertexOffset, vertexIndex;
        // triangles holds, per vertex, a bone count followed by that many bone indices;
        // vertices holds x, y and weight for each bone influence
        if (deformArray.size == 0) {
            for (int t = 0, w = 0, v = 0, n = triangles.length; t < n; w += 5) {
                // After t++, t points just past the count, so count plus t is the index after this
                // vertex's bone list. Example: triangles starting 2, 0, 3 give vertexOffset 3,
                // reading bones 0 and 3 and six floats of vertices.
                vertexOffset = triangles[t++] + t;
                float wx = 0, wy = 0;
                for (vertexIndex = vertexOffset; t < vertexIndex; t++, v += 3) {
                    LegacyBone bone = (LegacyBone) bones[triangles[t]];
                    float vx = vertices[v], vy = vertices[v + 1], weight = vertices[v + 2];
                    // Each influence transforms the local point by the bone's 2x2 matrix and world
                    // translation and adds it scaled by its weight. The sum is then shifted by the
                    // skeleton position.
                    wx += (vx * bone.getA() + vy * bone.getB() + bone.getWorldX()) * weight;
                    wy += (vx * bone.getC() + vy * bone.getD() + bone.getWorldY()) * weight;
                }
                // Only x, y and color are written; u and v at offsets 3 and 4 keep what
                // updateWorldVertices set.
                worldVertices[w] = wx + x;
                worldVertices[w + 1] = wy + y;
                worldVertices[w + 2] = color;

            }
        } else {
            float[] deform = deformArray.items;
            // Deform holds two offset floats per bone influence, so tt advances by 2 while v
            // advances by 3.
            for (int t = 0, w = 0, v = 0, tt = 0, n = triangles.length; t < n; w += 5) {
                vertexOffset = triangles[t++] + t;
                float wx = 0, wy = 0;
                for (vertexIndex = vertexOffset; t < vertexIndex; t++, v += 3, tt += 2) {
                    LegacyBone bone = (LegacyBone) bones[triangles[t]];
                    float vx = vertices[v] + deform[tt], vy = vertices[v + 1] + deform[tt + 1], weight = vertices[v + 2];
                    wx += (vx * bone.getA() + vy * bone.getB() + bone.getWorldX()) * weight;
                    wy += (vx * bone.getC() + vy * bone.getD() + bone.getWorldY()) * weight;
                }
                worldVertices[w] = wx + x;
                worldVertices[w + 1] = wy + y;
                worldVertices[w + 2] = color;

            }
        }
    }
}
