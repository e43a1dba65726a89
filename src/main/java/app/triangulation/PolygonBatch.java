/*
 * Clips triangle meshes against a clipping outline by splitting the outline into convex pieces and
 * cutting each triangle against them. beginPolygon reads the world outline of a ClippingAttachment
 * and normalizes its winding. It then triangulates and decomposes the outline into closed convex
 * polygons, and sets batch to mark clipping as active. clipTriangles runs clipPolygon for every
 * triangle against those pieces, writing interleaved position, vertexR/vertexG and UV floats into
 * vertexOutput and fan indices into indexOutput. getVertices and getIndices expose these buffers
 * until the next call, and releaseIfMatches or reset ends the clip and clears them.
 */
package app.triangulation;

import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Slot;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.ClippingAttachment;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

public class PolygonBatch
{
    /**
     * Splits the clip outline into triangles and then into convex pieces; clipPolygon treats each
     * edge as a half-plane, which describes the region only when the piece is convex.
     */
    public final PolygonTriangulator decomposer = new PolygonTriangulator();
    /**
     * World-space x,y pairs of the current clip outline, filled by beginPolygon.
     */
    public final FloatArray vertices = new FloatArray();
    /**
     * Convex pieces from decomposer, each closed by repeating its first point; null while no clip
     * is active.
     */
    public Array<FloatArray> polygons;

    /**
     * Receives each clipped triangle from clipPolygon as an open list of x,y pairs; it is empty
     * when the triangle lies wholly outside the piece.
     */
    public final FloatArray clipBuffer = new FloatArray(128);
    /**
     * Output of clipTriangles: 5 floats per vertex (x, y, vertexR, u, v), or 6 with vertexG after
     * vertexR when vertexHasOpacity is set.
     */
    public final FloatArray vertexOutput = new FloatArray(128);
    /**
     * Triangle indices into vertexOutput, counted in vertices rather than floats.
     */
    public final ShortArray indexOutput = new ShortArray(128);
    /**
     * Second buffer that clipPolygon alternates with out, one pass per clip edge.
     */
    public final FloatArray scratch = new FloatArray();

    /**
     * The clipping attachment being applied; while it is non-null, clipping is active and
     * beginPolygon ignores further attachments.
     */
    public ClippingAttachment batch;

    // Reverses the vertex order unless the polygon's signed area is negative.
    public static void reverseWinding(FloatArray polygon)
    {
        float[] v = polygon.items;

        final int n = polygon.size;
        // Accumulates twice the signed area with the shoelace sum: this term pairs the last point
        // with the first, and the loop pairs each point with its successor. For the square
        // (0,0),(1,0),(1,1),(0,1) the sum is 2, which is positive, so the order is reversed; a
        // zero-area polygon is reversed too.
        float signedArea = v[n - 2] * v[1] - v[0] * v[n - 1];
        for (int i = 0, last = n - 3; i < last; i += 2)
        {
            signedArea += v[i] * v[i + 3] - v[i + 2] * v[i + 1];
        }
        if (signedArea < 0f)
        {
            return;
        }
        // Swaps point i with its mirror point end - i, stepping by pairs up to half the float
        // count. For 3 points (n = 6), point 0 swaps with point 2 and the middle point swaps with
        // itself.
        for (int i = 0, end = n - 2, half = n >> 1; i < half; i += 2)
        {
            int swap = end - i;
            float px = v[i];
            float py = v[i + 1];
            v[i] = v[swap];
            v[i + 1] = v[swap + 1];
            v[swap] = px;
            v[swap + 1] = py;
        }
    }

    /**
     * Cuts triangle (a,b,c) against each edge of the closed convex polygon in turn, keeping the
     * part on the inside of every edge, and leaves the result in out as an open list of x,y pairs.
     * It returns false only when every triangle segment stayed inside every clip edge; out then
     * holds the triangle's three points. It returns true with out empty when nothing survives.
     */
    public boolean clipPolygon(float ax, float ay, float bx, float by, float cx, float cy, FloatArray polygon, FloatArray out)
    {
        FloatArray input, output;
        // polygon.size is 2 * (edges + 1) because of the closing point, so this choice makes the
        // last pass write into out. A square has 10 floats (10 & 3 = 2), and its passes go
        // scratch, out, scratch, out; a triangle has 8 floats (8 & 3 = 0), and its passes go out,
        // scratch, out.
        if((polygon.size & 0x3) >= 2)
        {
            output = scratch;
            input = out;
        }
        else
        {
            output = out;
            input = scratch;
        }

        boolean clipped = false;

        // The triangle is loaded closed, with a repeated at the end, so the inner loop can read
        // each segment as point i and point i + 1.
        input.clear();
        input.add(ax);
        input.add(ay);
        input.add(bx);
        input.add(by);
        input.add(cx);
        input.add(cy);
        input.add(ax);
        input.add(ay);
        output.clear();

        float[] allVertices = polygon.items;
        // Index of the start of the last clip edge; the closing point lets edge v read its end at
        // v + 2.
        int totalVertices = polygon.size - 4;

        for (int v = 0;;)
        {
            float edgeX = allVertices[v];
            float edgeY = allVertices[v + 1];
            float edgeX2 = allVertices[v + 2];
            float edgeY2 = allVertices[v + 3];
            float diffX = edgeX - edgeX2;
            float diffY = edgeY - edgeY2;

            float[] inputVertices = input.items;

            int outSize = output.size;
            for (int i = 0, n = input.size - 2; i < n; i += 2)
            {
                float currentX = inputVertices[i];
                float currentY = inputVertices[i + 1];
                float nextX = inputVertices[i + 2];
                float nextY = inputVertices[i + 3];
                // A point counts as inside when the cross product of (point - edge end) with the
                // edge direction is positive; which side that is follows from the winding that
                // reverseWinding gave the piece in beginPolygon.
                boolean nextInside = (nextY - edgeY2) * diffX - (nextX - edgeX2) * diffY > 0;
                // There are four cases: both ends inside keeps only next; leaving adds the
                // crossing; entering adds the crossing and then next; both ends outside adds
                // nothing.
                if ((currentY - edgeY2) * diffX - (currentX - edgeX2) * diffY > 0)
                {
                    if (nextInside)
                    {
                        output.add(nextX);
                        output.add(nextY);
                        continue;
                    }

                    // leaving the clip area: add the intersection with the edge
                    float alphaY = nextY - currentY;
                    float alphaX = nextX - currentX;
                    float edgeDiffX = edgeX2 - edgeX;
                    float edgeDiffY = edgeY2 - edgeY;
                    // beta is the cross product of the segment and edge directions; near zero the
                    // two are parallel, and the edge start is used in place of an intersection.
                    float beta = alphaY * edgeDiffX - alphaX * edgeDiffY;
                    if (Math.abs(beta) > 1E-6f)
                    {
                        // displace is the fraction along the edge, from (edgeX, edgeY), at which
                        // the segment crosses it.
                        float displace = (alphaX * (edgeY - currentY) - alphaY * (edgeX - currentX)) / beta;
                        output.add(edgeDiffX * displace + edgeX);
                        output.add(edgeY + edgeDiffY * displace);
                    }
                    else
                    {
                        output.add(edgeX);
                        output.add(edgeY);
                    }
                }
                else if (nextInside)
                {
                    // entering the clip area: add the intersection, then the next point
                    float alphaY = nextY - currentY;
                    float alphaX = nextX - currentX;
                    float edgeDiffX = edgeX2 - edgeX;
                    float edgeDiffY = edgeY2 - edgeY;
                    float beta = alphaY * edgeDiffX - alphaX * edgeDiffY;
                    if (Math.abs(beta) > 1E-6f)
                    {
                        float displace = (alphaX * (edgeY - currentY) - alphaY * (edgeX - currentX)) / beta;
                        output.add(edgeX + edgeDiffX * displace);
                        output.add(edgeY + edgeDiffY * displace);
                    }
                    else
                    {
                        output.add(edgeX);
                        output.add(edgeY);
                    }
                    output.add(nextX);
                    output.add(nextY);
                }

                // Every segment except one with both ends inside reaches this line, so clipped
                // stays false only for a triangle wholly inside the piece.
                clipped = true;
            }

            // outSize is 0 here because output was cleared before the pass; an empty pass means
            // the whole shape lies outside this edge, so the result is empty.
            if(outSize == output.size)
            {
                out.clear();
                return true;
            }

            // Closes the new shape so the next pass can read it as segments.
            output.add(output.items[0]);
            output.add(output.items[1]);

            if(v == totalVertices)
            {
                // Drops the closing point; the copy branch runs only when the parity choice did
                // not leave the result in out.
                if(out != output)
                {
                    out.clear();
                    out.addAll(output.items, 0, output.size - 2);
                }
                else
                {
                    out.setSize(out.size - 2);
                }

                return clipped;
            }

            // The used input is emptied and the buffers swap, so this pass's output becomes the
            // next pass's input.
            input.clear();
            v += 2;

            FloatArray temp = output;
            output = input;
            input = temp;
        }
    }

    /**
     * Clears state only while a clip is active; vertexOutput and indexOutput are emptied too, so
     * buffers taken from getVertices or getIndices are empty afterwards.
     */
    public void reset()
    {
        if (batch == null)
        {
            return;
        }

        batch = null;
        polygons = null;
        vertexOutput.clear();
        indexOutput.clear();
        vertices.clear();
    }

    /**
     * Ends the clip when the given slot's data is the attachment's end slot, compared by identity.
     */
    public void releaseIfMatches(Slot entity)
    {
        if (batch != null && batch.getEndSlot() == entity.getData())
        {
            reset();
        }
    }

    /**
     * Starts a clip from the attachment unless one is already active; outlines with fewer than 6
     * floats (under three points) are ignored and leave clipping off.
     */
    public void beginPolygon(Slot source, ClippingAttachment in)
    {
        if (batch != null)
        {
            return;
        }

        final int n = in.getWorldVerticesLength();
        if (n < 6)
        {
            return;
        }
        batch = in;

        // setSize grows vertices to n floats and returns its backing array, which
        // computeWorldVertices fills from offset 0 with stride 2.
        in.computeWorldVertices(source, 0, n, vertices.setSize(n), 0, 2);
        // Winding is normalized here before triangulation and again on each convex piece, so every
        // piece has the orientation that the inside test in clipPolygon relies on.
        reverseWinding(vertices);

        ShortArray triangleIndices = decomposer.triangulate(vertices);
        polygons = decomposer.decomposeConvex(vertices, triangleIndices);
        for (FloatArray polygon : polygons)
        {
            reverseWinding(polygon);

            // close polygon
            polygon.add(polygon.items[0]);
            polygon.add(polygon.items[1]);
        }
    }

    /**
     * Clips each triangle against every convex piece and replaces the contents of vertexOutput and
     * indexOutput; polygons must already be set by beginPolygon. Positions and UVs are read at
     * triangles[k] * 2, so both arrays hold pairs. A triangle wholly inside a piece is copied as
     * it is and not tested against later pieces; otherwise each piece it overlaps adds its own
     * clipped polygon.
     */
    public void clipTriangles(float[] vertices, int vertexStride, short[] triangles, int triangleCount, float[] uvs, float vertexR, float vertexG, boolean vertexHasOpacity)
    {
        final FloatArray clipBuffer = this.clipBuffer;
        final FloatArray vertexOutput = this.vertexOutput;
        final ShortArray indexOutput = this.indexOutput;
        final Object[] clippingPolygons = this.polygons.items;
        final int clippingPolygonsCount = this.polygons.size;
        final int vertexFloats = vertexHasOpacity ? 6 : 5;

        vertexOutput.clear();
        indexOutput.clear();

        // i advances by three per triangle, so triangleCount counts index entries, not triangles;
        // t counts the vertices written so far and is the base for new indices.
        for (int i = 0, n = triangleCount, t = 0; i < n;)
        {
            int index = triangles[i++] << 1;
            float x1 = vertices[index];
            float y1 = vertices[index + 1];
            float u1 = uvs[index];
            float v1 = uvs[index + 1];
            index = triangles[i++] << 1;
            float x2 = vertices[index];
            float y2 = vertices[index + 1];
            float u2 = uvs[index];
            float v2 = uvs[index + 1];
            index = triangles[i++] << 1;
            float x3 = vertices[index];
            float y3 = vertices[index + 1];
            float u3 = uvs[index];
            float v3 = uvs[index + 1];

            for (int clipIndex = 0; clipIndex < clippingPolygonsCount; ++clipIndex)
            {
                int startVertex = vertexOutput.size;
                boolean isClipped = clipPolygon(x1, y1, x2, y2, x3, y3, (FloatArray)clippingPolygons[clipIndex], clipBuffer);
                int offset = startVertex;

                // An unclipped triangle is emitted with its own UVs, and break skips the remaining
                // pieces because this convex piece holds all of it.
                if (!isClipped)
                {
                    final float[] vertexFloatData = vertexOutput.setSize(offset + vertexFloats * 3);
                    vertexFloatData[offset] = x1;
                    vertexFloatData[offset + 1] = y1;
                    vertexFloatData[offset + 2] = vertexR;

                    if (!vertexHasOpacity)
                    {
                        vertexFloatData[offset + 3] = u1;
                        vertexFloatData[offset + 4] = v1;
                        vertexFloatData[offset + 5] = x2;
                        vertexFloatData[offset + 6] = y2;
                        vertexFloatData[offset + 7] = vertexR;
                        vertexFloatData[offset + 8] = u2;
                        vertexFloatData[offset + 9] = v2;
                        vertexFloatData[offset + 10] = x3;
                        vertexFloatData[offset + 11] = y3;
                        vertexFloatData[offset + 12] = vertexR;
                        vertexFloatData[offset + 13] = u3;
                        vertexFloatData[offset + 14] = v3;
                    }
                    else
                    {
                        vertexFloatData[offset + 3] = vertexG;
                        vertexFloatData[offset + 4] = u1;
                        vertexFloatData[offset + 5] = v1;
                        vertexFloatData[offset + 6] = x2;
                        vertexFloatData[offset + 7] = y2;
                        vertexFloatData[offset + 8] = vertexR;
                        vertexFloatData[offset + 9] = vertexG;
                        vertexFloatData[offset + 10] = u2;
                        vertexFloatData[offset + 11] = v2;
                        vertexFloatData[offset + 12] = x3;
                        vertexFloatData[offset + 13] = y3;
                        vertexFloatData[offset + 14] = vertexR;
                        vertexFloatData[offset + 15] = vertexG;
                        vertexFloatData[offset + 16] = u3;
                        vertexFloatData[offset + 17] = v3;
                    }

                    final int vertexT = t;
                    t += 3;
                    final int indexOffset = indexOutput.size;
                    final short[] indexOutputData = indexOutput.setSize(indexOffset + 3);
                    indexOutputData[indexOffset] = (short)vertexT;
                    indexOutputData[indexOffset + 1] = (short)(vertexT + 1);
                    indexOutputData[indexOffset + 2] = (short)(vertexT + 2);
                    break;
                }
                else
                {
                    final int outputVertices = clipBuffer.size;
                    // The triangle misses this piece entirely.
                    if (outputVertices == 0)
                    {
                        continue;
                    }

                    // d is the reciprocal of twice the triangle's signed area and is shared by the
                    // barycentric weights below.
                    final float d = 1 / ((y2 - y3) * (x1 - x3) + (x3 - x2) * (y1 - y3));

                    final int clipVertexCount = outputVertices >> 1;
                    final float[] clipVertexData = clipBuffer.items;
                    final float[] vertexFloatBuffer = vertexOutput.setSize(offset + clipVertexCount * vertexFloats);

                    for (int vertexCounter = 0; vertexCounter < outputVertices; vertexCounter += 2)
                    {
                        final float x = clipVertexData[vertexCounter];
                        final float y = clipVertexData[vertexCounter + 1];
                        vertexFloatBuffer[offset] = x;
                        vertexFloatBuffer[offset + 1] = y;
                        vertexFloatBuffer[offset + 2] = vertexR;

                        if (!vertexHasOpacity)
                        {
                            offset += 3;
                        }
                        else
                        {
                            vertexFloatBuffer[offset + 3] = vertexG;
                            offset += 4;
                        }

                        // w0, w1 and w2 are the barycentric weights of vertices 1, 2 and 3. At
                        // (x1, y1), w0 = 1 and w1 = 0, so the UV is (u1, v1); points between the
                        // corners interpolate their UV linearly.
                        final float w0 = ((y2 - y3) * (x - x3) + (x3 - x2) * (y - y3)) * d;
                        final float w1 = ((y3 - y1) * (x - x3) + (x1 - x3) * (y - y3)) * d;
                        final float w2 = 1 - w0 - w1;
                        vertexFloatBuffer[offset] = u1 * w0 + u2 * w1 + u3 * w2;
                        vertexFloatBuffer[offset + 1] = v1 * w0 + v2 * w1 + v3 * w2;
                        offset += 2;
                    }

                    final int indexOffset = indexOutput.size;
                    // A convex polygon of k points becomes a fan of k - 2 triangles from its first
                    // point. A pentagon starting at t gives (t, t+1, t+2), (t, t+2, t+3) and (t,
                    // t+3, t+4), and t then advances by 5.
                    final short[] indexOutputData = indexOutput.setSize(indexOffset + (clipVertexCount - 2) * 3);

                    final int currentClipVertexTriangles = clipVertexCount - 1;
                    int indexOutputIndex = indexOffset;

                    for (int clipVertexIndex = 1; clipVertexIndex < currentClipVertexTriangles; ++clipVertexIndex)
                    {
                        indexOutputData[indexOutputIndex] = (short)t;
                        indexOutputData[indexOutputIndex + 1] = (short)(t + clipVertexIndex);
                        indexOutputData[indexOutputIndex + 2] = (short)(t + clipVertexIndex + 1);
                        indexOutputIndex += 3;
                    }

                    t += clipVertexCount;
                }
            }
        }
    }

    /**
     * Returns the live buffer, which the next clipTriangles or reset clears.
     */
    public ShortArray getIndices()
    { return indexOutput; }
    public FloatArray getVertices()
    { return vertexOutput; }
    public boolean isActive()
    { return batch != null; }
}
