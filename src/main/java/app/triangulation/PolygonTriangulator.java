/*
 * Splits a simple polygon into triangles by ear clipping, and can regroup triangles into larger
 * convex polygons. triangulate takes interleaved x,y floats and returns vertex numbers, three per
 * triangle. decomposeConvex takes the same vertex floats together with such triangle indices and
 * merges the triangles. Both return arrays owned by this instance, and decomposeConvex hands its
 * previous results back to the pools at the start of each call. Results therefore stay valid only
 * until the next call of the same method, and one instance should not be used from several threads
 * at once.
 */
package app.triangulation;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;

public class PolygonTriangulator {
    /**
     * Holds the FloatArray polygons returned by decomposeConvex; shortArrays holds their index
     * lists in the same order.
     */
    public final Array floatArrays = new Array(false, 16);
    public final Array shortArrays = new Array(false, 16);
    /**
     * Working list of the vertex numbers still in the polygon during triangulate; flipFlags holds,
     * at the same positions, whether each vertex is reflex.
     */
    public final ShortArray polygonIndices = new ShortArray();
    public final BooleanArray flipFlags = new BooleanArray();
    /**
     * Output of triangulate, cleared and reused by every call.
     */
    public final ShortArray triangles = new ShortArray();
    /**
     * The pools let decomposeConvex reuse polygon arrays between calls instead of allocating new
     * ones.
     */
    public final Pool floatArrayPool = new Pool() {
        @Override
        public FloatArray newObject() {
            return new FloatArray(16);
        }
    };
    public final Pool shortArrayPool = new Pool() {
        @Override
        public ShortArray newObject() {
            return new ShortArray(16);
        }
    };

    /**
     * Looks at the vertex at position index in indices and at its neighbours, wrapping at both
     * ends. Each vertex number is doubled to get the offset of its x in the interleaved array, so
     * vertex 3 reads vertices[6] and vertices[7].
     */
    public static boolean isReflex(int index, int vertexCount, float[] vertices, short[] indices) {
        int prev = indices[(vertexCount + index - 1) % vertexCount] << 1;
        int curr = indices[index] << 1;
        int next = indices[(index + 1) % vertexCount] << 1;
        return !isConvex(vertices[prev], vertices[prev + 1], vertices[curr], vertices[curr + 1], vertices[next],
                vertices[next + 1]);
    }

    /**
     * Tests whether twice the signed area of the triangle is zero or more, which holds for a
     * clockwise turn in y-up coordinates or for collinear points. For (0,0),(1,0),(1,1) it gives 0
     * + 1*(0-1) + 1*(0-0) = -1, so false. triangulate therefore treats clockwise-turning vertices
     * as convex.
     */
    public static boolean isConvex(float x1, float y1, float x2, float y2, float x3, float y3) {
        return x1 * (y3 - y2) + x2 * (y1 - y3) + x3 * (y2 - y1) >= 0;
    }

    /**
     * Returns the sign of dy*(x3-x1) - dx*(y3-y1) as 1 or -1, with zero mapped to 1. For
     * (0,0),(1,0),(1,1) it gives 0 - 1 = -1.
     */
    public static int orientation(float x1, float y1, float x2, float y2, float x3, float y3) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return x3 * dy - y3 * dx + dx * y1 - x1 * dy >= 0 ? 1 : -1;
    }

    /**
     * Returns groups of vertex coordinates, each of them convex. The matching index lists, which
     * hold doubled vertex numbers, stay in shortArrays.
     */
    public Array decomposeConvex(FloatArray vertexFloats, ShortArray triangleIndices) {
        float[] vertices = vertexFloats.items;

        Array polygonVertices = this.floatArrays;
        // Arrays returned by the previous call go back to the pools here, so callers must be
        // finished with them before calling again.
        floatArrayPool.freeAll(polygonVertices);
        polygonVertices.clear();

        Array polygons = this.shortArrays;
        shortArrayPool.freeAll(polygons);
        polygons.clear();

        ShortArray currentPolygon = (ShortArray) shortArrayPool.obtain();
        currentPolygon.clear();
        FloatArray currentVertices = (FloatArray) floatArrayPool.obtain();
        currentVertices.clear();

        short[] indices = triangleIndices.items;
        int triangleCount = triangleIndices.size;
        // startIndex holds the doubled first vertex of the current polygon. Its initial -1 never
        // matches, so the first triangle always starts a new polygon.
        int startIndex = -1;
        int orientation = 0;

        // Merge consecutive triangles sharing the same fan base while the polygon stays convex.
        for (int i = 0; i < triangleCount; i += 3) {
            int i1 = indices[i] << 1;
            int i2 = indices[i + 1] << 1;
            int i3 = indices[i + 2] << 1;
            float x1 = vertices[i1];
            float y1 = vertices[i1 + 1];
            float x2 = vertices[i2];
            float y2 = vertices[i2 + 1];
            float x3 = vertices[i3];
            float y3 = vertices[i3 + 1];

            // A triangle whose first vertex is the current fan base can be appended by its third
            // point if the polygon stays convex. o1 checks the turn from the last edge to the new
            // point, o2 checks the turn from the new point across the first edge, and both must
            // match the polygon's winding.
            if (startIndex == i1) {
                float[] polyVerts = currentVertices.items;
                int polyCount = currentVertices.size;
                int o1 = orientation(polyVerts[polyCount - 4], polyVerts[polyCount - 3], polyVerts[polyCount - 2], polyVerts[polyCount - 1], x3, y3);
                int o2 = orientation(x3, y3, polyVerts[0], polyVerts[1], polyVerts[2], polyVerts[3]);

                if (o1 == orientation && o2 == orientation) {
                    currentVertices.add(x3);
                    currentVertices.add(y3);
                    currentPolygon.add(i3);
                    continue;
                }
            }

            // Otherwise the current polygon is stored and fresh arrays are taken. This triangle
            // then starts a new polygon with its own winding.
            if (currentVertices.size > 0) {
                polygonVertices.add(currentVertices);
                polygons.add(currentPolygon);
                currentVertices = (FloatArray) floatArrayPool.obtain();
                currentPolygon = (ShortArray) shortArrayPool.obtain();
            }

            currentVertices.clear();
            currentVertices.add(x1);
            currentVertices.add(y1);
            currentVertices.add(x2);
            currentVertices.add(y2);
            currentVertices.add(x3);
            currentVertices.add(y3);
            currentPolygon.clear();
            currentPolygon.add(i1);
            currentPolygon.add(i2);
            currentPolygon.add(i3);
            orientation = orientation(x1, y1, x2, y2, x3, y3);
            startIndex = i1;
        }

        if (currentVertices.size > 0) {
            polygonVertices.add(currentVertices);
            polygons.add(currentPolygon);
        }

        Object[] polyArray = polygons.items;
        Object[] vertArray = polygonVertices.items;
        int polyCount = polygonVertices.size;

        // Absorb leftover single triangles that extend a polygon's last edge and keep it convex.
        for (int i = 0; i < polyCount; i++) {
            ShortArray polygon = (ShortArray) polyArray[i];
            if (polygon.size == 0) {
                continue;
            }
            // first and last are doubled vertex numbers. A leftover triangle fits when it starts
            // with first and then last, which means it shares this polygon's closing edge.
            short first = polygon.first();
            short last = polygon.get(polygon.size - 1);

            FloatArray verts = (FloatArray) vertArray[i];
            int vCount = verts.size;
            float[] vertData = verts.items;
            float pAx = vertData[vCount - 4];
            float pAy = vertData[vCount - 3];
            float pBx = vertData[vCount - 2];
            float pBy = vertData[vCount - 1];
            float pCx = vertData[0];
            float pCy = vertData[1];
            float pDx = vertData[2];
            float pDy = vertData[3];
            // orient is the winding at the polygon's closing corner and serves as the reference
            // for the two checks below.
            int orient = orientation(pAx, pAy, pBx, pBy, pCx, pCy);

            for (int j = 0; j < polyCount; j++) {
                if (j == i) {
                    continue;
                }
                ShortArray otherPoly = (ShortArray) polyArray[j];
                if (otherPoly.size != 3) {
                    continue;
                }
                short triA = otherPoly.first();
                short triB = otherPoly.get(1);
                short triC = otherPoly.get(2);

                FloatArray triVerts = (FloatArray) vertArray[j];
                float dx = triVerts.get(triVerts.size - 2);
                float dy = triVerts.get(triVerts.size - 1);

                // The candidate's third point must keep the turn at the last edge and the turn
                // into the first edge on the same side as orient, as in the first pass.
                if (triA == first && triB == last) {
                    int ovl2 = orientation(pAx, pAy, pBx, pBy, dx, dy);
                    int ovl3 = orientation(dx, dy, pCx, pCy, pDx, pDy);
                    if (ovl2 != orient || ovl3 != orient) {
                        continue;
                    }
                    // The absorbed triangle is emptied rather than removed, so array positions
                    // stay valid during the scan; the final loop removes it.
                    triVerts.clear();
                    otherPoly.clear();
                    verts.add(dx);
                    verts.add(dy);
                    polygon.add(triC);
                    pAx = pBx;
                    pAy = pBy;
                    pBx = dx;
                    pBy = dy;
                    // Restarting the inner scan lets triangles passed over earlier be tried
                    // against the new last edge.
                    j = 0;
                }
            }
        }

        // Emptied polygons are removed from the back so that removals do not shift entries not yet
        // visited, and their arrays go back to the pools.
        for (int i = polygonVertices.size - 1; i >= 0; i--) {
            FloatArray verts = (FloatArray) vertArray[i];
            if (verts.size == 0) {
                polygonVertices.removeIndex(i);
                floatArrayPool.free(verts);
                ShortArray poly = (ShortArray) polygons.removeIndex(i);
                shortArrayPool.free(poly);
            }
        }

        return polygonVertices;
    }

    /**
     * Builds the triangle list for one polygon. Fewer than three vertices yield an empty list, and
     * exactly three yield one triangle.
     */
    public ShortArray triangulate(FloatArray polygonVertices) {
        float[] vertices = polygonVertices.items;
        int vertexCount = polygonVertices.size >> 1;

        ShortArray indexArray = this.polygonIndices;
        indexArray.clear();

        // Starts from the identity list 0..n-1. Clipped vertices are removed from it, so positions
        // shift while the stored vertex numbers stay fixed.
        short[] indices = indexArray.setSize(vertexCount);
        for (short i = 0; i < vertexCount; i++) {
            indices[i] = i;
        }

        BooleanArray flipFlags = this.flipFlags;
        boolean[] flips = flipFlags.setSize(vertexCount);
        for (int i = 0; i < vertexCount; i++) {
            flips[i] = isReflex(i, vertexCount, vertices, indices);
        }

        ShortArray triangleOut = this.triangles;
        triangleOut.clear();
        // Reserves (n-2)*4 slots, which is more than the three slots per triangle that the n-2
        // triangles need.
        triangleOut.ensureCapacity(Math.max(0, vertexCount - 2) << 2);

        // Ear clipping: repeatedly cut off a convex vertex whose triangle contains no reflex vertex.
        while (vertexCount > 3) {
            // index1 is the candidate ear, foundIndex its previous position and index2 its next,
            // starting with the last, first and second vertices.
            int index1 = 0;
            int index2 = 1;
            int foundIndex = vertexCount - 1;
            boolean flipped;

            while (true) {
                flipped = true;
                // Only a convex vertex can be an ear, and only reflex vertices can lie inside its
                // triangle, so only reflex vertices are tested.
                boolean isEar = !flips[index1];

                if (isEar) {
                    int p1 = indices[foundIndex] << 1;
                    int p2 = indices[index1] << 1;
                    int p3 = indices[index2] << 1;
                    float x1 = vertices[p1];
                    float y1 = vertices[p1 + 1];
                    float x2 = vertices[p2];
                    float y2 = vertices[p2 + 1];
                    float x3 = vertices[p3];
                    float y3 = vertices[p3 + 1];

                    int i = (index2 + 1) % vertexCount;
                    while (i != foundIndex) {
                        if (flips[i]) {
                            int c = indices[i] << 1;
                            float cx = vertices[c];
                            float cy = vertices[c + 1];
                            // A point on the convex side of all three edges lies inside or on the
                            // triangle, so this candidate is not an ear.
                            if (isConvex(x3, y3, x1, y1, cx, cy) && isConvex(x1, y1, x2, y2, cx, cy) && isConvex(x2, y2, x3, y3, cx, cy)) {
                                flipped = false;
                                break;
                            }
                        }
                        i++;
                        i %= vertexCount;
                    }
                    if (flipped) {
                        break;
                    }
                }

                // When index2 wraps to 0, every vertex has been tried without finding an ear.
                if (index2 != 0) {
                    foundIndex = index1;
                    index1 = index2;
                    index2 = (index2 + 1) % vertexCount;
                } else {
                    // No ear found: step back to the nearest convex vertex.
                    do {
                        // Steps index1 back from the last position to the nearest convex vertex,
                        // stopping at 0. That vertex is clipped anyway, so each pass of the outer
                        // loop removes one vertex.
                        if (!flips[index1]) {
                            break;
                        }
                        index1--;
                    } while (index1 > 0);
                    break;
                }
            }

            // Emits the previous, ear and next vertex numbers as one triangle.
            triangleOut.add(indices[(vertexCount + index1 - 1) % vertexCount]);
            triangleOut.add(indices[index1]);
            triangleOut.add(indices[(index1 + 1) % vertexCount]);

            indexArray.removeIndex(index1);
            flipFlags.removeIndex(index1);
            vertexCount--;

            // Only the two neighbours of the removed vertex change angle, so only their flags are
            // recomputed. After removal the next vertex has shifted into index1, or it wraps to 0
            // when the ear was last. For example, with 5 vertices, clipping position 4 leaves 4
            // vertices, with prev 3 and next 0.
            int prev = (vertexCount + index1 - 1) % vertexCount;
            int next = index1 == vertexCount ? 0 : index1;
            flips[prev] = isReflex(prev, vertexCount, vertices, indices);
            flips[next] = isReflex(next, vertexCount, vertices, indices);
        }

        // The three remaining vertices form the last triangle, emitted in the same previous,
        // current, next order around position 0.
        if (vertexCount == 3) {
            triangleOut.add(indices[2]);
            triangleOut.add(indices[0]);
            triangleOut.add(indices[1]);
        }

        return  triangleOut;
    }
}
