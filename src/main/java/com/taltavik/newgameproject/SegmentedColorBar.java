/*
 * Maps a position along a fixed total length to per-segment RGB colors, a progress fraction and a
 * remaining-segment count for a multi-colored bar. The constructor builds the segment array once.
 * Every query turns the position into remaining length (total minus position) and then into a
 * segment index through segmentIndex. The At methods read the segment at that index, and the Next
 * methods read the one at index plus one.
 */
package com.taltavik.newgameproject;

/**
 * A color bar split into segments.
 * <pre>
 * - Every 100 units of the total length form a segment
 * - Segments are full size; the last one holds the remainder and can be shorter
 * - Segment colors are taken from the palette, cycling through it
 * - The next color refers to the following segment in the sequence
 * </pre>
 */
public class SegmentedColorBar {
    /**
     * Nineteen RGB triples with components from 0 to 255; createSegments wraps around them by
     * modulo.
     */
    public static int[][] palette = new int[][]{{255, 0, 0}, {7, 121, 234}, {69, 219, 79}, {255, 240, 10},
        {1, 63, 135}, {51, 255, 204}, {255, 127, 0}, {102, 153, 255}, {0, 153, 0},
        {255, 204, 0}, {113, 0, 211}, {255, 153, 255}, {255, 153, 102}, {51, 255, 102},
        {255, 255, 51}, {255, 102, 255}, {51, 153, 255}, {255, 153, 51}, {153, 51, 255}};

    public float total;

    public Segment[] segments;

    public SegmentedColorBar(float length) {
        this.total = length;
        segments = createSegments(length);
    }

    /**
     * Lookups for positive positions read segments, so they need segments assigned again after
     * this.
     */
    public void clear() {
        this.segments = null;
    }

    public int alphaAt(float position) {
        if (position < 0) return 0;
        return 255;
    }

    public int blueAt(float position) {
        if (position < 0) return 0;
        int index = segmentIndex(position);
        // With total 300 and position 0, remaining length is 300 and the index is 3, which equals
        // segments.length. This guard then returns 0 instead of reading past the array.
        if (index >= segments.length) return 0;
        return segments[index].getBlue();
    }

    public int alphaNext(float position) {
        if (position < 0) return 0;
        int index = segmentIndex(position);
        // The highest index has no segment at index plus one, so 0 is returned; with a single
        // segment every position gives 0.
        if (index >= segments.length - 1) return 0;
        return 255;
    }

    public int blueNext(float position) {
        if (position < 0) return 0;
        int index = segmentIndex(position);
        if (index >= segments.length - 1) return 0;
        return segments[index + 1].getBlue();
    }

    public int greenNext(float position) {
        if (position < 0) return 0;
        int index = segmentIndex(position);
        if (index >= segments.length - 1) return 0;
        return segments[index + 1].getGreen();
    }

    public int redNext(float position) {
        if (position < 0) return 0;
        int index = segmentIndex(position);
        if (index >= segments.length - 1) return 0;
        return segments[index + 1].getRed();
    }

    public String remainingLabel(float position) {
        if (position <= 0) return "0";
        int index = segmentIndex(position);
        // With total 250 (three segments), position 60 gives index 1 and label "2", and position
        // 250 gives index 0 and label "3".
        return "" + (segments.length - index);
    }

    public int greenAt(float position) {
        if (position < 0) return 0;
        int index = segmentIndex(position);
        if (index >= segments.length) return 0;
        return segments[index].getGreen();
    }

    public float segmentProgress(float position) {
        if (position < 0) return 0;
        float timeLeft = total - position;
        int index = segmentIndex(position);
        if (index >= segments.length) return 0;
        // Takes the remaining length within the current hundred, divides it by the segment's
        // length and subtracts the result from 1. Total 250, position 60: remaining 190, index 1,
        // 90 / 100, result 0.1. Position 20: remaining 230, index 2 (the 50-long segment), 30 /
        // 50, result 0.4.
        return 1f - ((float) (timeLeft % 100) / (float) (segments[index].getLength()));
    }

    /**
     * The index counts remaining length, not consumed length, so it falls as position grows.
     * Position above total gives index 0, the same as the first segment.
     */
    public int segmentIndex(float position) {
        float timeLeft = total - position;
        return Math.max(0, (int) (timeLeft / 100));
    }

    public int redAt(float position) {
        if (position < 0) return 0;
        int index = segmentIndex(position);
        if (index >= segments.length) return 0;

        return segments[index].getRed();
    }

    public final Segment[] createSegments(float length) {
        // Length 250 gives two whole hundreds plus a remainder of 50, so 3 segments of lengths
        // 100, 100 and 50. Length 300 gives 3 segments of 100, and length 0 gives an empty array.
        int size = ((int) (length / 100));
        float lastSegmentLength = length % 100;
        if (lastSegmentLength > 0) size++;
        Segment[] segment = new Segment[size];

        for (int i = 0; i < size; i++) {
            // Colors are assigned from the end, so the highest index takes palette[0]. With 3
            // segments, index 0 gets palette[2], index 1 gets palette[1] and index 2 gets
            // palette[0]. Beyond 19 segments the colors repeat.
            int j = (size - i - 1) % palette.length;
            int r = palette[j][0];
            int g = palette[j][1];
            int b = palette[j][2];
            // Only the highest index can be shorter than 100, and only when the length is not a
            // multiple of 100.
            float segmentLength = i == size - 1 && lastSegmentLength > 0 ? lastSegmentLength : 100f;
            segment[i] = new Segment(r, g, b, segmentLength);
        }

        return segment;
    }


    public class Segment {
        public int red;
        public int green;
        public int blue;
        public float length;

        public Segment(int red, int green, int blue, float length) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.length = length;
        }

        public int getBlue() {
            return blue;
        }

        public int getGreen() {
            return green;
        }

        public float getLength() {
            return length;
        }

        public int getRed() {
            return red;
        }
    }
}
