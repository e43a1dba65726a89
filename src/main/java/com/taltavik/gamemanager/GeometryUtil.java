/*
 * Collects static helpers for the game: 2D vector and angle math, string parsing, number
 * formatting, array growth and conversion between world and screen coordinates. Angles are in
 * degrees throughout, because sin and cos convert before calling Math, and the rotatePoint family
 * builds on them, with variants that take a precomputed sine and cosine. Only the coordX and
 * coordY fields of Vec3 are accessed. buildPolygon and buildPathVertices call findEndpoints to
 * pick a start, then walk the chain with findRowFor, marking each used edge row with -99. The
 * camera conversions read shared state from CameraManager, GameManager and LevelManager, and
 * convexShapes is the one static state kept here.
 */
package com.taltavik.gamemanager;

import app.action.Action2;
import app.camera.CameraManager;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.platform.Bitmap;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SpriteFrame;
import app.entities.InteractiveEntity;

import java.text.NumberFormat;

public abstract class GeometryUtil {
    /**
     * Returns the unit vector from (fromX, fromY) to (toX, toY), setting only coordX and coordY.
     * For (0,0) to (3,4) the offset is (3,4), the length is 5 and the result is (0.6, 0.8).
     */
    public static Vec3 directionTowards(float fromX, float fromY, float toX, float toY) {
        Vec3 result = new Vec3();

        result.coordX = toX - fromX;
        result.coordY = toY - fromY;

        float length = (float) Math.sqrt(result.coordX * result.coordX + result.coordY * result.coordY);
        // If the points coincide, length is 0 and both components become NaN, since 0/0 in float
        // arithmetic is NaN.
        result.coordX /= length;
        result.coordY /= length;
        return result;
    }


    /**
     * Reads a single count or a "min-max" pair into {min, max}. "4" gives {4, 4}, and "2-max"
     * becomes "2-2147483647", which gives {2, Integer.MAX_VALUE}.
     */
    public static int[] parseIntRange(String str) {
        int[] minmax = new int[2];

        String str2 = str.replace("max", Integer.MAX_VALUE + "");
        // The dash always acts as the separator, so a negative bound cannot be written: "-3"
        // splits into an empty first part and parseInt throws NumberFormatException. Parts after a
        // second dash are ignored.
        if (str2.contains("-")) {
            String[] arr = str2.split("-");

            minmax[0] = Integer.parseInt(arr[0].trim());
            minmax[1] = Integer.parseInt(arr[1].trim());
        } else {
            int cnt = Integer.parseInt(str2.trim());
            minmax[0] = cnt;
            minmax[1] = cnt;
        }
        return minmax;
    }

    /**
     * Same unit-vector computation as directionTowards, taking Vec3 endpoints. Equal points also
     * give NaN components.
     */
    public static Vec3 directionBetween(Vec3 a, Vec3 b) {
        Vec3 result = new Vec3();

        result.coordX = b.coordX - a.coordX;
        result.coordY = b.coordY - a.coordY;

        float length = (float) Math.sqrt(result.coordX * result.coordX + result.coordY * result.coordY);
        result.coordX /= length;
        result.coordY /= length;
        return result;
    }

    /**
     * Strips round and square brackets, splits on the literal comma and parses each piece. Blank
     * pieces keep the array default of 0, so "(1, ,3)" gives {1, 0, 3} and "" gives {0}.
     */
    public static float[] parseFloatArray(String str) {
        str = str.replace("(", "").replace(")", "");
        str = str.replace("[", "").replace("]", "");
        String[] data = splitString(str, ",");

        float[] result = new float[data.length];
        for (int i = 0; i < result.length; i++)
            if (!data[i].trim().equalsIgnoreCase(""))
                result[i] = Float.parseFloat(data[i].trim());
        return result;
    }

    public static float distance(float x, float y, float cx, float cy) {

        return (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
    }

    public static float[][] parseFloatArrays(String[] data) {
        float[][] result = new float[data.length][];
        for (int i = 0; i < result.length; i++)
            result[i] = parseFloatArray(data[i]);
        return result;
    }

    public static float distance(Vec3 a, Vec3 b) {
        return distance(a.coordX, a.coordY, b.coordX, b.coordY);
    }

    /**
     * Rotates each src point by rot degrees about anchor and writes the result into the matching
     * dest Vec3. Those Vec3 objects must already exist, and dest needs at least src.length
     * entries.
     */
    public static void transformPoints(Vec3 anchor, Vec3[] src, float rot, Vec3[] dest) {
        // Rotating the unit axes once gives the basis (cax, cay) = (cos, -sin) and (cbx, cby) =
        // (sin, cos), so the loop needs no trig calls. For rot = 90, anchor + (1, 0) maps to
        // anchor + (0, -1).
        float cax = GeometryUtil.rotatePointX(0, 0, 1, 0, rot);
        float cay = GeometryUtil.rotatePointY(0, 0, 1, 0, rot);
        float cbx = GeometryUtil.rotatePointX(0, 0, 0, 1, rot);
        float cby = GeometryUtil.rotatePointY(0, 0, 0, 1, rot);

        for (int i = 0; i < src.length; i++) {
            Vec3 p = src[i];

            // The offsets are read before dest[i] is written, so src and dest may be the same
            // array.
            float dx = (p.coordX - anchor.coordX);
            float dy = (p.coordY - anchor.coordY);

            Vec3 transformed = dest[i];

            transformed.coordX = anchor.coordX + (dx * cax + dy * cbx);
            transformed.coordY = anchor.coordY + (dx * cay + dy * cby);
        }
    }

    /**
     * Strict < keeps the first of equally near elements. An empty array throws
     * ArrayIndexOutOfBoundsException on values[0].
     */
    public static int closestIndex(float[] values, float t) {
        int bestIndex = 0;
        float bestDistance = Math.abs(t - values[0]);

        for (int i = 1; i < values.length; i++) {
            float distance = Math.abs(t - values[i]);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    public static void rotateOffsetVertices(Vec3[] src, float rot, Vec3[] dest) {
        transformPoints(Vec3.ZERO, src, rot, dest);
    }

    // Returns the first two vertex indices that occur in exactly one edge
    public static int[] findEndpoints(float[][] subsets) {
        // Unfilled slots stay 0, so a closed loop, where every vertex appears twice, yields {0,
        // 0}.
        int[] result = new int[2];
        int k = 0;
        int o = 0;
        // Candidates run from 0 to subsets.length inclusive, because an open chain of n edges
        // touches n + 1 vertices. For edges {0,1},{1,2}, vertices 0 and 2 occur once and 1 occurs
        // twice, giving {0, 2}.
        do {
            int occurances = 0;
            for (int j = 0; j < subsets.length; j++) {
                float[] b = subsets[j];

                // The break leaves only the edge scan, as soon as a second occurrence shows the
                // vertex is interior.
                if ((b[0] == o) || (b[1] == o))
                    if (++occurances > 1)
                        break;
            }

            if (occurances == 1) {
                result[k++] = o;
                if (k == 2)
                    break;
            }
            o++;
        } while (o <= subsets.length);

        return result;
    }

    /**
     * Maps x onto [0, 1] between a and b and applies 6r^5 - 15r^4 + 10r^3, whose slope and
     * curvature are zero at both ends. Halfway, r = 0.5 gives 0.125 * (0.5 * (3 - 15) + 10) = 0.5.
     */
    public static float smootherstep(float a, float b, float x) {
        float r = clamp(0, 1, (x - a) / (b - a));
        return r * r * r * (r * (6f * r - 15) + 10);
    }

    public static float atanDegrees(float x) {
        return (float) Math.toDegrees(Math.atan(x));
    }

    /**
     * String.split treats delimiter as a regular expression and drops trailing empty strings, so
     * "a,b,," gives {"a", "b"}.
     */
    public static String[] split(String text, String delimiter) {
        return text.split(delimiter);
    }


    /**
     * Takes (x, y) although Math.atan2 takes (y, x). atan2Degrees(0, 1) is 90 and atan2Degrees(-1,
     * 0) is 180.
     */
    public static float atan2Degrees(float a, float b) {
        return (float) Math.toDegrees(Math.atan2(b, a));
    }

    /**
     * Splits on the literal delimiter and keeps empty pieces, trailing ones included: "a,,b," adds
     * "a", "", "b" and "". The returned array covers everything in outList, including elements it
     * held before the call.
     */
    public static String[] splitWithList(String str, String delimiter,ObjectList outList) {

        while (true) {
            // An empty delimiter is found at index 0 every time and str never shrinks, so the
            // delimiter must be non-empty.
            int index = str.indexOf(delimiter);
            if (index == -1) {
                outList.add(str);
                break;
            } else {
                outList.add(str.substring(0, index));
                str = str.substring(index + delimiter.length());
            }
        }

        int size = outList.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++)
            result[i] = (String) outList.get(i);
        return result;
    }

    /**
     * Needs at least one element. Math.min passes NaN through, so a single NaN makes the result
     * NaN.
     */
    public static float minOfArray(float[] m) {
        float minimum = m[0];
        for (int i = 1; i < m.length; i++)
            minimum = Math.min(minimum, m[i]);

        return minimum;
    }

    /**
     * Uses the same literal split as splitWithList, with its non-empty delimiter rule, but on a
     * fresh list. A null string is read as "" and gives {""}.
     */
    public static String[] splitString(String str, String delimiter) {

        ObjectList outList = new ObjectList();
        if (str == null)
            str = "";

        while (true) {
            int index = str.indexOf(delimiter);
            if (index == -1) {
                outList.add(str);
                break;
            } else {
                outList.add(str.substring(0, index));
                str = str.substring(index + delimiter.length());
            }
        }

        String[] outArrayList = new String[outList.size()];
        for (int i = 0; i < outList.size(); i++)
            outArrayList[i] = (String) outList.get(i);
        return outArrayList;
    }

    /**
     * Gives ||a| - |b|| when a and b share a strict sign, and |a| + |b| otherwise: (5, 3) gives 2
     * and (5, -3) gives 8. A zero operand takes the sum branch.
     */
    public static float absDifferenceOrSum(float a, float b) {
        if ((a > 0 && b > 0) || (a < 0 && b < 0)) {
            if (Math.abs(a) > Math.abs(b))
                return Math.abs(a) - Math.abs(b);
            else
                return Math.abs(b) - Math.abs(a);
        } else
            return Math.abs(a) + Math.abs(b);
    }

    /**
     * Java's % keeps the dividend's sign, so only sums of -360 or more land in [0, 360). For
     * example, 350 + 20 gives 10 and -10 + -20 gives 330, but a sum of -400 gives -40.
     */
    public static float addAngle(float a, float b) {
        return ((a + b) + 360) % 360;
    }

    /**
     * Returns the first edge row touching v whose first entry is not the -99 consumed mark. The
     * row itself is returned, so writes through it change subsets. Null means the chain ends at v.
     */
    public static float[] findRowFor(float[][] subsets, int v) {
        for (int i = 0; i < subsets.length; i++) {
            float[] b = subsets[i];
            if ((b[0] == v || b[1] == v) && b[0] != -99)
                return b;
        }
        return null;
    }

    /**
     * The extra slots hold 0.
     */
    public static int[] growIntArray(int[] old, int extra) {
        int[] list = new int[old.length + extra];
        System.arraycopy(old, 0, list, 0, old.length);
        return list;
    }

    /**
     * Returns -Float.MAX_VALUE when no values are given. NaN fails the >= test and is skipped, so
     * max(1, NaN) is 1.
     */
    public static float max(float... values) {
        float maxVal = -Float.MAX_VALUE;
        for (float value : values) {
            if (value >= maxVal) {
                maxVal = value;
            }
        }
        return maxVal;
    }

    public static GameEntity[] growEntityArray(GameEntity[] old, int extra) {
        GameEntity[] list = new GameEntity[old.length + extra];
        System.arraycopy(old, 0, list, 0, old.length);
        return list;
    }

    /**
     * Mirrors max: it returns Float.MAX_VALUE for no values and skips NaN.
     */
    public static float min(float... values) {
        float minVal = Float.MAX_VALUE;
        for (float value : values) {
            if (value <= minVal) {
                minVal = value;
            }
        }

        return minVal;
    }

    /**
     * The result is a plain Object[], so casting it to a narrower array type throws
     * ClassCastException.
     */
    public static Object[] resizeArray(Object[] old, int extra) {
        Object[] list = new Object[old.length + extra];
        System.arraycopy(old, 0, list, 0, old.length);
        return list;
    }

    /**
     * Compares squared distances from a to each [x, y] row, and ties keep the earlier index. An
     * empty array returns 0 without reading any row.
     */
    public static int closestVertexIndex(float[][] vertices, Vec3 a) {

        int nearestIdx = 0;

        for (int i = 0; i < vertices.length; i++) {
            if (distanceSquared(a, new Vec3(vertices[i][0], vertices[i][1])) < distanceSquared(a, new Vec3(vertices[nearestIdx][0], vertices[nearestIdx][1]))) {
                nearestIdx = i;
            }
        }

        return nearestIdx;
    }

    public static int[][] growIntMatrix(int[][] old, int extra) {
        int[][] list = new int[old.length + extra][];
        System.arraycopy(old, 0, list, 0, old.length);
        return list;
    }


    /**
     * Returns 0 for collinear points, 1 when val is positive and 2 when it is negative. For
     * p(0,0), q(1,0), r(1,1), val = 0*0 - 1*1 = -1, giving 2, which is a left turn in a y-up
     * frame.
     */
    public static int orientation(Vec3 p, Vec3 q, Vec3 r) {
        float val = (q.coordY - p.coordY) * (r.coordX - q.coordX) - (q.coordX - p.coordX) * (r.coordY - q.coordY);
        if (val == 0)
            return 0;
        return (val > 0) ? 1 : 2;
    }

    public static SpriteFrame[][] expandFrames(SpriteFrame[][] old, int extra) {
        SpriteFrame[][] list = new SpriteFrame[old.length + extra][];
        System.arraycopy(old, 0, list, 0, old.length);
        return list;
    }

    /**
     * The camera bounds are truncated to int before sampling.
     */
    public static Vec3 randomPointInCamera() {
        int randX = PlatformService2.randomIntInRange((int) CameraManager.getRectX(),
                (int) CameraManager.getRectRight());
        int randY = PlatformService2.randomIntInRange((int) CameraManager.getRectTop(),
                (int) CameraManager.getRectBottom());

        return new Vec3(randX, randY);
    }

    /**
     * Stores each regex-split piece as a key with the value 1.
     */
    public static KeyValueMap splitToMap(String data, String delimiter) {

        String[] delimited = data.split(delimiter);
        KeyValueMap map = new KeyValueMap();
        for (int i = 0; i < delimited.length; i++)
            map.put(delimited[i], 1);
        return map;
    }

    /**
     * Rotates the offset (axisX - x, axisY - y) by rot degrees and adds it to (x, y). Here (x, y)
     * is the pivot and (axisX, axisY) is the moving point. rotatePointX(0, 0, 1, 0, 90) is cos 90
     * = 0.
     */
    public static float rotatePointX(float x, float y, float axisX, float axisY, float rot) {
        return x + ((axisX - x)) * cos(rot) + (((axisY - y)) * sin(rot));
    }

    /**
     * Integer.parseInt does not trim, so " 3" throws NumberFormatException.
     */
    public static int[] parseIntArray(String[] data) {
        int[] values = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = Integer.parseInt(data[i]);
        }
        return values;
    }

    /**
     * For the same arguments, rotatePointY(0, 0, 1, 0, 90) is -sin 90 = -1, so (1, 0) turns to (0,
     * -1).
     */
    public static float rotatePointY(float x, float y, float axisX, float axisY, float rot) {
        return y - ((axisX - x)) * sin(rot) + (((axisY - y)) * cos(rot));
    }

    /**
     * In this variant cax is the precomputed sine and cay the cosine, matching the rot version
     * term for term.
     */
    public static float rotatePointX(float x, float y, float axisX, float axisY, float cax, float cay) {
        return x + (axisX - x) * cay + (axisY - y) * cax;
    }

    // Wraps an angle into the range [0, 360)
    public static float normalizeAngle(float angle) {
        // Removes whole turns, so 725 becomes 725 - 2*360 = 5.
        if (angle >= 360)
            angle -= (int) (angle / 360) * 360;
        if (angle < 0) {
            // Adds one turn more than -angle holds, so -30 becomes 330. An exact multiple such as
            // -360 becomes -360 + 720 = 360, which the next check maps to 0.
            angle += (int) (-angle / 360 + 1) * 360;
            if (angle == 360)
                angle = 0;
        }
        return angle;
    }

    public static float rotatePointY(float x, float y, float axisX, float axisY, float cax, float cay) {
        return y - (axisX - x) * cax + (axisY - y) * cay;
    }

    /**
     * Scales the offset by scalex and scale, rotates it by rot degrees, then adds it to (x, y).
     */
    public static float rotatePointX(float x, float y, float axisX, float axisY, float rot, float scalex, float scale) {
        return x + (axisX - x) * scalex * cos(rot) + (axisY - y) * scale * sin(rot);
    }


    /**
     * Scaled rotation with cax as the sine and cay as the cosine. scaledAffineXAgain computes the
     * same value.
     */
    public static float scaledAffineX(float x, float y, float axisX, float axisY, float cax, float cay, float scalex, float scale) {
        return x + (axisX - x) * scalex * cay + (axisY - y) * scale * cax;
    }

    public static float scaledAffineXAgain(float x, float y, float axisX, float axisY, float cax, float cay, float scalex, float scale) {
        return x + (axisX - x) * scalex * cay + (axisY - y) * scale * cax;
    }

    /**
     * screenToWorldY calls this with rot 0, so only the scale applies.
     */
    public static float rotatePointY(float x, float y, float axisX, float axisY, float rot, float scalex, float scale) {
        return y - ((axisX - x) * scalex) * sin(rot) + ((axisY - y) * scale) * cos(rot);
    }


    /**
     * scaledAffineYAgain computes the same value.
     */
    public static float scaledAffineY(float x, float y, float axisX, float axisY, float cax, float cay, float scalex, float scale) {
        return y - ((axisX - x) * scalex) * cax + ((axisY - y) * scale) * cay;
    }

    public static float scaledAffineYAgain(float x, float y, float axisX, float axisY, float cax, float cay, float scalex, float scale) {
        return y - ((axisX - x) * scalex) * cax + ((axisY - y) * scale) * cay;
    }

    /**
     * Integer division truncates: 9999 stays "9999", 15999 gives "15K" and 2500000 gives "2M".
     * Negative values are all below 10000 and print in full.
     */
    public static String formatCount(int value) {
        if (value < 10000)
            return value + "";
        else if (value < 1000000)
            return value / 1000 + "K";
        else if (value < 1000000000)
            return value / 1000000 + "M";
        else
            return value / 1000000000 + "B";
    }


    /**
     * Centers x on the middle of the camera rectangle, scales it by the camera scale, then moves
     * the origin to mid-screen.
     */
    public static float worldToScreenX(float x) {
        return ((x - (CameraManager.getRectX() + CameraManager.getRectWidth() / 2f)) * GameManager.gameCamera.getScale()) + GameManager.screenWidth / 2;
    }

    /**
     * Float.toString keeps a decimal part here, so "1500" gives "1500.0" and "15000" gives
     * "15.0K". The thresholds match formatCount, but the quotient is not truncated.
     */
    public static String formatCountFloat(String value) {
        float v = Float.parseFloat(value);

        if (v < 10000f)
            return v + "";
        else if (v < 1000000f)
            return v / 1000f + "K";
        else if (v < 1000000000f)
            return v / 1000000f + "M";
        else
            return v / 1000000000f + "B";
    }

    public static float worldToScreenY(float y) {
        return ((y - (CameraManager.getRectTop() + CameraManager.getRectHeight() / 2f)) * GameManager.gameCamera.getScale()) + GameManager.screenHeight / 2;
    }

    /**
     * "15000" gives "15.0K", which is trimmed to "15K", and "1500" gives "1500". "15.5K" is kept.
     */
    public static String formatCountTrimmed(String value) {

        String temp = formatCountFloat(value);
        // Only a ".0" at the end or just before the suffix is dropped, so "10.05K" stays as it
        // is.
        if (temp.contains(".0"))
            temp = temp.replaceAll("\\.0(?=[KMB]?$)", "");

        return temp;
    }

    /**
     * Signed shortest turn from a to b, in [-180, 180). For a = 350 and b = 10: -340 % 360 = -340,
     * plus 540 = 200, % 360 = 200, minus 180 = 20. Adding 540 keeps the second dividend positive.
     */
    public static float angleDelta(float a, float b) {
        return (((b - a) % 360f) + 540) % 360f - 180f;
    }

    /**
     * The slot's attachment must be a RegionAttachment, or the cast throws. Its TextureRegion is
     * changed in place, so other holders of that region see the new texture.
     */
    public static void attachBitmap(Slot slot, Bitmap img) {
        RegionAttachment attachment = (RegionAttachment) slot.getAttachment();
        TextureRegion imgRegion = attachment.getRegion();
        imgRegion.setTexture(img.texture);

        // An unpacked bitmap spans its whole texture, while a packed one takes its sprite's bounds
        // within the texture.
        if (img.packing == Bitmap.Packing.NONE)
            imgRegion.setRegion(0, 0, img.getWidth(), img.getHeight());
        else {
            img.sprite.flip(false, false);
            imgRegion.setRegion(img.sprite);
        }
        attachment.setRegion(imgRegion);
    }

    public static int sign(float x) {
        if (x < 0)
            return -1;
        else if (x > 0)
            return 1;
        else
            return 0;
    }

    /**
     * Never passes target. From 0 toward 5 at speed 2 the values are 2, then 4, then 6 clamped to
     * 5.
     */
    public static float moveTowards(float current, float target, float speed) {
        if (current == target)
            return current;

        float direction = target < current ? -1 : 1;
        current += (direction * speed);
        if ((direction == 1 && current >= target) || (direction == -1 && current <= target))
            current = target;

        return current;
    }

    /**
     * Unlike sign, zero gives 1.
     */
    public static int signOrPositive(float x) {
        if (x < 0)
            return -1;
        else
            return 1;
    }

    /** Shapes of the level's "testConvex" entities, kept for inspection. */
    public static final java.util.ArrayList<float[][]> convexShapes = new java.util.ArrayList<>();

    /**
     * Stores the array itself, so later changes to polygon show in convexShapes.
     */
    public static void addConvexShape(float[][] polygon) {
        convexShapes.add(polygon);
    }

    /**
     * Orders an open edge chain, starting at the endpoint with the smaller x and repeatedly
     * following the unconsumed edge at the current vertex. For edges {0,1},{1,2} with v[2] left of
     * v[0], the walk visits 2, 1, 0.
     */
    public static float[][] buildPolygon(float[][] v, float[][] edges) {
        float[][] list = new float[v.length][2];

        // arraycopy copies row references, so the -99 marks below are written into the caller's
        // edge rows.
        float[][] subsets = new float[edges.length][2];
        System.arraycopy(edges, 0, subsets, 0, edges.length);
        int[] endpoints = findEndpoints(subsets);
        int a = (v[endpoints[0]][0] < v[endpoints[1]][0]) ? endpoints[0] : endpoints[1];
        int cur = a;
        for (int i = 0; i < v.length; i++) {
            // list holds references to rows of v. Slots after an early break keep their fresh zero
            // rows.
            list[i] = v[cur];

            float[] iRow = findRowFor(subsets, cur);
            if (iRow == null)
                break;
            cur = (iRow[0] == cur) ? (int) iRow[1] : (int) iRow[0];
            // The mark stops findRowFor from walking back along the edge just taken.
            iRow[0] = -99;
        }

        return list;
    }

    public static float sin(float x) {
        return (float) Math.sin(Math.toRadians(x));
    }


    /**
     * Runs buildPolygon's walk and also records each visited index. It returns a map with "verts"
     * holding the ordered rows and "indices" holding their positions in v. Index slots past an
     * early stop stay 0, and the caller's edge rows are marked here too.
     */
    public static KeyValueMap buildPathVertices(float[][] v, float[][] edges) {
        int[] l = new int[v.length];

        float[][] list = new float[v.length][2];

        float[][] subsets = new float[edges.length][2];
        System.arraycopy(edges, 0, subsets, 0, edges.length);
        int[] endpoints = findEndpoints(subsets);
        int a = (v[endpoints[0]][0] < v[endpoints[1]][0]) ? endpoints[0] : endpoints[1];
        int cur = a;
        for (int i = 0; i < v.length; i++) {
            list[i] = v[cur];
            l[i] = cur;

            float[] iRow = findRowFor(subsets, cur);
            if (iRow == null)
                break;
            cur = (iRow[0] == cur) ? (int) iRow[1] : (int) iRow[0];
            iRow[0] = -99;
        }

        KeyValueMap meshData = new KeyValueMap();
        meshData.put("verts", list);
        meshData.put("indices", l);

        return meshData;
    }


    /**
     * Skips the square root, which keeps comparisons of distance in the same order.
     */
    public static float distanceSquared(float x, float y, float cx, float cy) {

        float a = x - cx;
        float b = y - cy;
        return a * a + b * b;
    }

    public static float distanceSquared(Vec3 a, Vec3 b) {
        return distanceSquared(a.coordX, a.coordY, b.coordX, b.coordY);
    }

    /**
     * Checks steps + 1 evenly spaced vertical and horizontal lines across the collider's bounds,
     * in pairs. It returns false as soon as either line of a pair crosses more than four edges.
     */
    public static boolean isSimpleShape(PolygonCollider rect, int steps) {
        float widthPerCell = (rect.maxX - rect.minX) / steps;
        float heightPerCell = (rect.maxY - rect.minY) / steps;

        for (int i = 0; i <= steps; i++) {
            if (countCrossingsX(rect, rect.minX + i * widthPerCell) <= 4 && countCrossingsY(rect, rect.minY + i * heightPerCell) <= 4)
                continue;
            else
                return false;
        }

        return true;
    }

    /**
     * The value comes last: clamp(0, 1, 1.5) is 1.
     */
    public static float clamp(float min, float max, float a) {
        if (a < min)
            return min;
        else if (a > max)
            return max;
        else
            return a;
    }

    /**
     * With rot 0 the call reduces to screenWidth/2 + (x - screenWidth/2) / scale, which is then
     * shifted by the camera x. At scale 2, width 800 and x 600, this gives 400 + 100 = 500 plus
     * the camera x.
     */
    public static float screenToWorldX(float x) {
        return GeometryUtil.rotatePointX(GameManager.screenWidth / 2, GameManager.screenHeight / 2, x, 0,
                0, (1f / GameManager.gameCamera.getScale()), (1f / GameManager.gameCamera.getScale())) + LevelManager.getInstance().cameraPosition.coordX;

    }


    /**
     * Since sin 0 is 0, the x arguments drop out, leaving screenHeight/2 + (y - screenHeight/2) /
     * scale plus the camera y.
     */
    public static float screenToWorldY(float y) {
        return GeometryUtil.rotatePointY(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0, y,
                0, (1f / GameManager.gameCamera.getScale()), (1f / GameManager.gameCamera.getScale())) + LevelManager.getInstance().cameraPosition.coordY;
    }

    /**
     * Joins the arrays in argument order. A null array among them throws NullPointerException.
     */
    public static String[] concatArrays(String[]... values) {
        int length = 0;

        for (int i = 0; i < values.length; i++) {
            length += values[i].length;
        }

        String[] newB = new String[length];
        int cumulativeLength = 0;
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(values[i], 0, newB, cumulativeLength, values[i].length);
            cumulativeLength += values[i].length;
        }
        return newB;
    }

    /**
     * Uses the default locale's separators, so 1234567 is "1,234,567" in an English locale.
     */
    public static String formatWithGrouping(int i) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);
        return nf.format(i);
    }

    /**
     * t and u are positions along AB and CD, and both must lie in [0, 1], so touching endpoints
     * count. For A(0,0) B(2,2) C(0,2) D(2,0): denominator = -8 and t = u = 0.5, giving (1, 1).
     */
    public static Vec3 segmentIntersection(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
        float cdY = dy - cy;
        float abX = bx - ax;
        float cdX = dx - cx;
        float abY = by - ay;

        double denominator = cdY * abX - cdX * abY;

        // Lines are parallel or coincident
        if (denominator == 0) {
            return null;
        }

        float acY = ay - cy;
        float acX = ax - cx;
        double t = (cdX * acY - cdY * acX) / denominator;
        double u = (acY * abX - acX * abY) / denominator;

        if (0 <= t && t <= 1 && 0 <= u && u <= 1) {
            return new Vec3((float) (ax + abX * t), (float) (ay + t * abY));
        }
        return null;
    }


    public static boolean containsIgnoreCase(String data, String term) {
        return data.toUpperCase().contains(term.toUpperCase());
    }

    public static Vec3 segmentIntersection(Vec3 A, Vec3 B, Vec3 p, Vec3 q) {
        return segmentIntersection(A.coordX, A.coordY, B.coordX, B.coordY, p.coordX, p.coordY, q.coordX, q.coordY);
    }

    /**
     * keys[i] is paired with vals[i]. Both must be Strings, or the casts throw ClassCastException,
     * and b is not cleared first.
     */
    public static void copyMap(KeyValueMap a, KeyValueMap b) {
        Object[] keys = a.keys();
        Object[] vals = a.values();
        for (int i = 0, n = keys.length; i < n; i++)
            b.put((String) keys[i], (String) vals[i]);
    }

    /**
     * Votes on direction from the turn at each consecutive triple, wrapping around the end;
     * collinear triples do not vote. A unit square (0,0),(1,0),(1,1),(0,1) has four positive turns
     * and returns -1. A tied vote or fewer than three points gives 0.
     */
    public static int windingOrder(float[][] points) {
        if (points.length < 3) {
            return 0;
        }
        int N = points.length;
        int areaCounter = 0;
        for (int i = 0; i < N; i++) {
            int j = (i + 1) % N;
            int k = (i + 2) % N;
            double areaOfParallelogram = (points[j][0] - points[i][0]) * (points[k][1] - points[j][1]);
            areaOfParallelogram = areaOfParallelogram - ((points[j][1] - points[i][1]) * (points[k][0] - points[j][0]));
            if (areaOfParallelogram < 0) {   // Clockwise
                areaCounter--;
            } else if (areaOfParallelogram > 0) { // Counterclockwise
                areaCounter++;
            } // else Do nothing, collinear
        }
        if (areaCounter > 0) { // Points are Counterclockwise
            return -1;
        } else if (areaCounter < 0) { // Points are Clockwise
            return 1;
        } else { // Degenerate shape
            return 0;
        }

    }

    /**
     * None of the arguments are read.
     */
    public static float zeroValue(float[] polyData, int n, short[] triangles, int i) {
        return 0;
    }

    /**
     * A path "a\b" gives "/a/b/", and "" gives "/".
     */
    public static String resolvePath(String path) {
        path = path.replace("\\", "/");
        if (!path.endsWith("/"))
            path += "/";
        if (!path.startsWith("/"))
            path = "/" + path;
        return path;
    }

    public static float average(float a, float b) {
        return (a + b) / 2f;
    }

    /**
     * Requires overlap of positive area, so touching edges do not count. Because top is compared
     * as less than bottom, y grows downward.
     */
    public static boolean isInsideRect(GameEntity gameEntity, ScalableRect scalableRect) {
        return gameEntity.left < scalableRect.right && gameEntity.right > scalableRect.left && gameEntity.top < scalableRect.bottom && gameEntity.bottom > scalableRect.top;
    }

    public static float toRadians(float x) {
        return (float) ((x * Math.PI) / 180f);
    }

    public static boolean equalsIgnoreCase(String name, String string) {
        return name.toUpperCase().equals(string.toUpperCase());
    }

    /**
     * The segments cross when each one's endpoints lie on different sides of the other. The
     * collinear checks then accept an endpoint within the other segment's box, so touching and
     * overlapping segments return true.
     */
    public static boolean segmentsIntersect(Vec3 p1, Vec3 q1, Vec3 p2, Vec3 q2) {
        // Find the four orientations needed for general and
        // special cases
        int o1 = orientation(p1, q1, p2);
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);

        // General case
        if (o1 != o2 && o3 != o4)
            return true;

        // Special Cases
        if (o1 == 0 && inBoundingBox(p1, q1, p2)) return true;
        if (o2 == 0 && inBoundingBox(p1, q1, q2)) return true;
        if (o3 == 0 && inBoundingBox(p2, q2, p1)) return true;
        return o4 == 0 && inBoundingBox(p2, q2, q1);

    }


    /**
     * Strict test: a point on the edge is outside.
     */
    public static boolean isPointInside(GameEntity gameEntity, float x, float y) {
        return gameEntity.left < x && gameEntity.right > x && gameEntity.top < y && gameEntity.bottom > y;
    }


    /**
     * Each comma-separated segment yields one Action2 from its parts before and after '>'. Null or
     * "" gives an empty array, and a segment without '>' throws ArrayIndexOutOfBoundsException.
     */
    public static Action2[] parseActions(String actionsText, InteractiveEntity host) {
        if (actionsText == null || actionsText.equals(""))
            return new Action2[0];

        String[] segments = split(actionsText, ",");
        Action2[] actions = new Action2[segments.length];
        for (int i = 0; i < segments.length; i++) {
            String[] segmentJ = split(segments[i], ">");
            actions[i] = Action2.create(segmentJ[0], segmentJ[1], host);
        }
        return actions;
    }

    /**
     * Even-odd ray cast toward +x: every edge that spans y and crosses to the right of x flips the
     * result. The half-open y test counts a vertex on the ray once and excludes horizontal edges,
     * so the divisor is never zero.
     */
    public static boolean pointInPolygon(float x, float y, Vec3[] vertices, float offX, float offY) {
        boolean result = false;

        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            if ((((vertices[i].coordY + offY) <= y) && (y < (vertices[j].coordY + offY))) || (((vertices[j].coordY + offY) <= y) && (y < (vertices[i].coordY + offY))))
                if (x < (vertices[j].coordX + offX - (vertices[i].coordX + offX)) * (y - (vertices[i].coordY + offY)) / ((vertices[j].coordY + offY) - (vertices[i].coordY + offY))
                        + (vertices[i].coordX + offX))
                    result = !result;
        }

        return result;
    }

    /**
     * Negated angle in degrees: a point to the right gives 0, and a point at larger y gives -90.
     */
    public static double angleBetween(float fromX, float fromY, float x, float y) {
        return -GeometryUtil.atan2Degrees(x - fromX, y - fromY);


    }

    /**
     * Inclusive on all sides.
     */
    public static boolean inBoundingBox(Vec3 a, Vec3 b, Vec3 p) {
        return p.coordX <= Math.max(a.coordX, b.coordX) && p.coordX >= Math.min(a.coordX, b.coordX)
                && p.coordY <= Math.max(a.coordY, b.coordY) && p.coordY >= Math.min(a.coordY, b.coordY);
    }

    public static double angleBetween(Vec3 pointA, Vec3 pointB) {
        return -GeometryUtil.atan2Degrees(pointB.coordX - pointA.coordX, pointB.coordY - pointA.coordY);
    }

    /**
     * ratio is not clamped, so values outside [0, 1] extrapolate.
     */
    public static float lerp(float a, float b, float ratio) {
        return a + ratio * (b - a);
    }

    /**
     * Goes the short way round: a = 350, b = 10, t = 0.5 gives delta = 20 and (350 + 10 + 360) %
     * 360 = 0. For a and b in [0, 360) both dividends stay positive.
     */
    public static float lerpAngle(float a, float b, float t) {
        float delta = ((b - a + 360 + 180) % 360) - 180;
        return (a + delta * t + 360) % 360;
    }

    /**
     * Unsigned shortest gap in [0, 180]: 350 and 10 differ by 340, which becomes 360 - 340 = 20.
     */
    public static float angleDifference(float a, float b) {
        float delta = Math.abs(b - a) % 360;
        return delta > 180 ? 360 - delta : delta;
    }

    /**
     * With base 1 and step 0.5, repeated calls give 0.5, then 0.25, which snaps to 0.
     */
    public static float dampedValue(float base, float step) {
        base = lerp(base, 0, step);
        base = (Math.abs(base) < 0.3f) ? 0 : base; // Snap to zero once within a small range
        return base;
    }

    public static float closestValue(float[] values, float t) {
        int bestIndex = 0;
        float bestDistance = Math.abs(t - values[0]);

        for (int i = 1; i < values.length; i++) {
            float distance = Math.abs(t - values[i]);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
            }
        }

        return values[bestIndex];
    }

    /**
     * Returns the nearest listed value; t is not limited to a range.
     */
    public static float clampValue(float[] values, float t) {
        return closestValue(values, t);
    }

    /**
     * Checks only even indices: for {0, 100, 10, 100} and t = 9, index 2 wins.
     */
    public static int closestEvenIndex(float[] values, float t) {
        int bestIndex = 0;
        float bestDistance = Math.abs(t - values[0]);

        for (int i = 2; i < values.length; i += 2) {
            float distance = Math.abs(t - values[i]);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    /**
     * Counts the edges, including the closing one, whose offset endpoints lie strictly on opposite
     * sides of the line. An edge ending exactly on the line is not counted.
     */
    public static int countCrossingsY(PolygonCollider rect, float y) {
        int counter = 0;
        for (int i = 0; i < rect.vertices.length; i++) {
            Vec3 pointA = rect.vertices[i];
            Vec3 pointB = rect.vertices[(i + 1) % (rect.vertices.length)];

            if ((pointA.coordY + rect.offset[1] < y && pointB.coordY + rect.offset[1] > y) ||
                    (pointA.coordY + rect.offset[1] > y && pointB.coordY + rect.offset[1] < y)
            ) {
                counter++;
            }
        }

        return counter;
    }

    // Cantor pairing of two non-negative integers
    public static int pairIndex(int p, int q) {
        // (1, 2) gives sum 3, then 3*4/2 = 6, plus 2 = 8. Large inputs overflow int.
        int sum = p + q;
        return (q + sum * (sum + 1) / 2);
    }

    /**
     * Same count against a vertical line, using offset[0].
     */
    public static int countCrossingsX(PolygonCollider rect, float x) {
        int counter = 0;
        for (int i = 0; i < rect.vertices.length; i++) {
            Vec3 pointA = rect.vertices[i];
            Vec3 pointB = rect.vertices[(i + 1) % (rect.vertices.length)];

            if ((pointA.coordX + rect.offset[0] < x && pointB.coordX + rect.offset[0] > x) ||
                    (pointA.coordX + rect.offset[0] > x && pointB.coordX + rect.offset[0] < x)
            ) {
                counter++;
            }
        }

        return counter;
    }

    /**
     * Puts the larger value first, so (2, 5) and (5, 2) both give pairIndex(5, 2) = 28 + 2 = 30.
     */
    public static int symmetricPair(int k1, int k2) {
        int max = k1 > k2 ? k1 : k2;
        return pairIndex(max, max == k1 ? k2 : k1);
    }
    /**
     * Only entries that split into exactly two parts are stored, trimmed. With "=" as the
     * delimiter, "a=b=c" and "a" are skipped.
     */
    public static KeyValueMap parseKeyValues(String[] pairs,String delimiter) {
        KeyValueMap map = new KeyValueMap();
        for (int i = 0; i < pairs.length; i++) {
            String[] temp = GeometryUtil.splitString(pairs[i], delimiter);
            if (temp.length == 2)
                map.put(temp[0].trim(), temp[1].trim());
        }
        return map;
    }

    public static float cos(float x) {
        return (float) Math.cos(Math.toRadians(x));
    }

    /**
     * Float.parseFloat ignores surrounding whitespace, unlike Integer.parseInt.
     */
    public static float[] parseFloats(String[] data) {
        float[] values = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = Float.parseFloat(data[i]);
        }
        return values;
    }

    /**
     * Keeps value from passing limit downwards (y grows downwards), e.g. onto a surface at limit.
     */
    public static float clampToRange(float limit, float value) {
        return Math.min(limit, value);
    }

    /**
     * The speed factor for a speed scale: a scale of 0 keeps the speed, 0.5 makes it 1.5 times.
     */
    public static float factorOf(float scale) {
        return 1 + scale;
    }
}
