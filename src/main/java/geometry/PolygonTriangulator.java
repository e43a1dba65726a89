/*
 * Splits a polygon, given as a flat x,y float array, into triangles by ear clipping, and can merge
 * such triangles back into convex pieces. triangulate works in the reusable remaining, concave and
 * triangles arrays and returns triangles as triples of vertex indices. splitIntoConvex takes such
 * a triple list, grows fans of consecutive triangles that share a first vertex, then absorbs
 * leftover triangles that sit on a piece's closing edge. Both methods return instance-owned arrays
 * that the next call clears or hands back to the pools, so callers must copy whatever they keep.
 * The sign conventions of positiveArea and turnDirection decide what counts as concave or convex.
 */
package geometry;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

/** Triangulates polygons by ear clipping and merges triangles into convex polygons. */
public class PolygonTriangulator {
	/** Resulting array of polygons. */
	public final Array polygons = new Array();
	/** Polygon indices for each polygon of the output array of polygons. */
	public final Array polygonIndices = new Array();

	/**
	 * Working copy of the vertex indices still on the outline; triangulate removes one entry per
	 * clipped ear.
	 */
	public final ShortArray remaining = new ShortArray();
	/**
	 * Concave flag for each entry of remaining, kept at the same positions as remaining shrinks.
	 */
	public final BooleanArray concave = new BooleanArray();
	public final ShortArray triangles = new ShortArray();

	// Pool of float arrays used for the output polygons.
	public final com.badlogic.gdx.utils.Pool floatArrayPool = new com.badlogic.gdx.utils.Pool() {
		@Override
		public FloatArray newObject () {
			return new FloatArray(16);
		}
	};

	// Pool of short arrays used for the polygon indices.
	public final com.badlogic.gdx.utils.Pool shortArrayPool = new com.badlogic.gdx.utils.Pool() {
		@Override
		public ShortArray newObject () {
			return new ShortArray(16);
		}
	};

	/**
	 * A vertex counts as concave when it and its wrapped neighbours make positiveArea false, so a
	 * collinear corner counts as convex. Vertex indices are doubled to reach their x,y pair.
	 */
	public static boolean isConcave (int index, int vertexCount, float[] vertices, short[] indices) {
		short i0 = indices[(vertexCount + index - 1) % vertexCount];
		short i1 = indices[index];
		short i2 = indices[(index + 1) % vertexCount];
		return !positiveArea(vertices[i0 << 1], vertices[(i0 << 1) + 1], vertices[i1 << 1], vertices[(i1 << 1) + 1],
			vertices[i2 << 1], vertices[(i2 << 1) + 1]);
	}

	// Whether the winding of a, b, c gives a zero or positive area.
	public static boolean positiveArea (float aX, float aY, float bX, float bY, float cX, float cY) {
		// This is the usual twice-signed-area cross product with its sign flipped. Example:
		// a=(0,0), b=(1,0), c=(0,1) gives 0 + 1*(0-1) + 0 = -1, so it returns false.
		return aX * (cY - bY) + bX * (aY - cY) + cX * (bY - aY) >= 0;
	}

	/**
	 * Returns 1 or -1 from the sign of the negated cross product of b-a and c-a; collinear points
	 * give 1. Example: a=(0,0), b=(1,0), c=(0,1) gives det = 0 - 1 + 0 - 0 = -1, so -1.
	 */
	public static int turnDirection (float aX, float aY, float bX, float bY, float cX, float cY) {
		bX -= aX;
		bY -= aY;

		float det = cX * bY - cY * bX + bX * aY - aX * bY;
		return det >= 0 ? 1 : -1;
	}

	/** Merges the given triangles of the polygon into convex polygons. */
	public Array splitIntoConvex (FloatArray polygon, ShortArray triangles) {
		float[] vertices = polygon.items;
		Array polygons = this.polygons;
		// Arrays handed out by the previous call go back to the pool here and will be reused.
		floatArrayPool.freeAll(polygons);
		polygons.clear();

		Array polygonIndices = this.polygonIndices;
		shortArrayPool.freeAll(polygonIndices);
		polygonIndices.clear();

		// This first pair starts empty, so the first triangle finds it empty and hands it back to
		// the pools before opening a real piece.
		ShortArray indices = (ShortArray)shortArrayPool.obtain();
		indices.clear();
		FloatArray output = (FloatArray)floatArrayPool.obtain();
		output.clear();

		short[] triangleIndices = triangles.items;
		int prevDirection = 0;
		int prevStart = -1;

		int nt = triangles.size;
		for (int t = 0; t < nt; t += 3) {
			// start, s1 and s2 are float offsets (vertex index times two), and these doubled
			// values are also what polygonIndices stores.
			int start = triangleIndices[t] << 1;
			int s1 = triangleIndices[t + 1] << 1;
			int s2 = triangleIndices[t + 2] << 1;
			float s1x = vertices[start], s1y = vertices[start + 1];
			float s2x = vertices[s1], s2y = vertices[s1 + 1];
			float s3x = vertices[s2], s3y = vertices[s2 + 1];

			// Only a triangle sharing the previous first vertex can extend the current piece. Its
			// third vertex must turn the same way as the piece's last edge and as the closing edge
			// back to its first two points, or the piece would stop being convex.
			if (prevStart == start) {
				float p1x = output.items[output.size - 4];
				float p1y = output.items[output.size - 3];
				float p2x = output.items[output.size - 2];
				float p2y = output.items[output.size - 1];

				float p3x = output.items[0], p3y = output.items[1];
				float p4x = output.items[2], p4y = output.items[3];

				int dir1 = turnDirection(p1x, p1y, p2x, p2y, s3x, s3y);
				int dir2 = turnDirection(s3x, s3y, p3x, p3y, p4x, p4y);
				if (dir1 == prevDirection && dir2 == prevDirection) {
					// We can extend the last convex polygon
					output.add(s3x);
					output.add(s3y);
					indices.add(s2);
					continue;
				}
			}

			if (output.size > 0) {
				polygons.add(output);
				polygonIndices.add(indices);
			} else {
				floatArrayPool.free(output);
				shortArrayPool.free(indices);
			}

			// The winding of the triangle that opens a piece is the reference that every later
			// extension must match.
			prevDirection = turnDirection(s1x, s1y, s2x, s2y, s3x, s3y);
			prevStart = start;

			output = (FloatArray)floatArrayPool.obtain();
			output.clear();
			output.add(s1x);
			output.add(s1y);
			output.add(s2x);
			output.add(s2y);
			output.add(s3x);
			output.add(s3y);

			indices = (ShortArray)shortArrayPool.obtain();
			indices.clear();
			indices.add(start);
			indices.add(s1);
			indices.add(s2);
		}

		// Flushes the last open piece, which the loop only stores when a later triangle opens a
		// new one.
		if (output.size > 0) {
			polygons.add(output);
			polygonIndices.add(indices);
		}

		// For each piece, absorbs the third vertex of any three-index triangle whose first two
		// indices equal the piece's first and last indices, when both new turns match udir.
		int nu = polygons.size;
		for (int u = 0; u < nu; ++u) {
			ShortArray ui = (ShortArray)polygonIndices.get(u);
			if (ui.size == 0) continue;
			short first = ui.get(0);
			short last = ui.get(ui.size - 1);
			FloatArray up = (FloatArray)polygons.get(u);
			int ul = up.size;
			float u1x = up.items[ul - 4], u1y = up.items[ul - 3];
			float u2x = up.items[ul - 2], u2y = up.items[ul - 1];
			float u3x = up.items[0], u3y = up.items[1];
			float u4x = up.items[2], u4y = up.items[3];
			int udir = turnDirection(u1x, u1y, u2x, u2y, u3x, u3y);
			for (int v = 0; v < nu; ++v) {
				if (v == u) continue;
				ShortArray vi = (ShortArray)polygonIndices.get(v);
				if (vi.size != 3) continue;
				short s1 = vi.get(0), s2 = vi.get(1), s3 = vi.get(2);
				FloatArray vp = (FloatArray)polygons.get(v);
				float vx = vp.get(vp.size - 2), vy = vp.get(vp.size - 1);
				if (s1 == first && s2 == last) {
					int dir1 = turnDirection(u1x, u1y, u2x, u2y, vx, vy);
					int dir2 = turnDirection(vx, vy, u3x, u3y, u4x, u4y);
					if (dir1 == udir && dir2 == udir) {
						// Move the vertex into the convex polygon and empty the triangle that had the vertex
						vp.clear();
						vi.clear();
						up.add(vx);
						up.add(vy);
						ui.add(s3);
						// The tail points move forward to the absorbed vertex while u3 and u4 stay
						// the first two points, so the next candidate is tested against the new
						// closing edge.
						u1x = u2x;
						u1y = u2y;
						u2x = vx;
						u2y = vy;
						v = 0; // Restart
					}
				}
			}
		}

		// Remove empty polygons
		for (int u = polygons.size; u-- > 0;) {
			FloatArray up = (FloatArray)polygons.get(u);
			if (up.size == 0) {
				// Walking backwards means each removal only shifts entries already visited; both
				// arrays lose the same slot, so they stay paired.
				polygons.removeIndex(u);
				floatArrayPool.free(up);
				ShortArray ui = (ShortArray)polygonIndices.removeIndex(u);
				shortArrayPool.free(ui);
			}
		}
		return polygons;
	}

	/**
	 * Repeatedly picks an ear, records its triangle, removes the vertex and re-tests its two
	 * neighbours until three vertices remain. Example with four vertices all flagged convex:
	 * vertex 0 is accepted at once, giving (3,0,1); remaining becomes [1,2,3] and the closing step
	 * adds (3,1,2).
	 */
	public ShortArray triangulate (FloatArray polygon) {
		float[] vertices = polygon.items;
		int vertexCount = polygon.size >> 1;

		ShortArray indices = remaining;
		indices.clear();
		// removeIndex later shifts entries down inside these backing arrays, so indicesArray and
		// concaveFlags stay current without being fetched again.
		short[] indicesArray = indices.setSize(vertexCount);
		for (short i = 0; i < vertexCount; i++)
			indicesArray[i] = i;

		BooleanArray concaveArray = concave;
		boolean[] concaveFlags = concaveArray.setSize(vertexCount);
		for (int i = 0; i < vertexCount; i++)
			concaveFlags[i] = isConcave(i, vertexCount, vertices, indicesArray);

		ShortArray triangles = this.triangles;
		triangles.clear();
		// Reserves four shorts for each of the n-2 triangles; the max keeps the size from going
		// negative.
		triangles.ensureCapacity(Math.max(0, vertexCount - 2) << 2);

		while (vertexCount > 3) {
			int previousIndex = vertexCount - 1;
			int i = 0;
			int nextIndex = 1;
			while (true) {
				earCheck:
				if (!concaveFlags[i]) {
					int p1 = indicesArray[previousIndex] << 1;
					int p2 = indicesArray[i] << 1;
					int p3 = indicesArray[nextIndex] << 1;

					float p1x = vertices[p1], p1y = vertices[p1 + 1];
					float p2x = vertices[p2], p2y = vertices[p2 + 1];
					float p3x = vertices[p3], p3y = vertices[p3 + 1];

					// Tests only the vertices outside the triangle's corners, from the one after
					// next round to the one before previous.
					int ii = (nextIndex + 1) % vertexCount;
					while (ii != previousIndex) {
						if (concaveFlags[ii]) {
							int v = indicesArray[ii] << 1;
							float vx = vertices[v], vy = vertices[v + 1];
							// Not an ear if a concave vertex lies inside the triangle.
							if (positiveArea(p3x, p3y, p1x, p1y, vx, vy) //
								&& positiveArea(p1x, p1y, p2x, p2y, vx, vy) //
								&& positiveArea(p2x, p2y, p3x, p3y, vx, vy)) {
								// Leaving the labelled block skips the break below, so the scan
								// moves on to the next vertex.
								break earCheck;
							}
						}
						ii = (ii + 1) % vertexCount;
					}

					break;
				}

				// nextIndex reaches 0 only once i is the last position, so every vertex has been
				// tried.
				if (nextIndex == 0) {
					// No ear found: use the last vertex that is not concave, else the first one.
					do {
						if (!concaveFlags[i]) break;
					} while (--i > 0);
					break;
				}

				previousIndex = i;
				i = nextIndex;
				nextIndex = (nextIndex + 1) % vertexCount;
			}

			triangles.add(indicesArray[(vertexCount + i - 1) % vertexCount]);
			triangles.add(indicesArray[i]);
			triangles.add(indicesArray[(i + 1) % vertexCount]);

			indices.removeIndex(i);
			concaveArray.removeIndex(i);
			vertexCount--;
			// Only the removed vertex's two neighbours change corners. Example: with vertexCount
			// now 4 and i=4, previousIndex2 is 3 and nextIndex2 wraps to 0.
			int previousIndex2 = (vertexCount + i - 1) % vertexCount;
			int nextIndex2 = i == vertexCount ? 0 : i;
			concaveFlags[previousIndex2] = isConcave(previousIndex2, vertexCount, vertices, indicesArray);
			concaveFlags[nextIndex2] = isConcave(nextIndex2, vertexCount, vertices, indicesArray);
		}

		// Fewer than three starting vertices produce no triangles.
		if (vertexCount == 3) {
			triangles.add(indicesArray[2]);
			triangles.add(indicesArray[0]);
			triangles.add(indicesArray[1]);
		}

		return triangles;
	}
}
