/*
 * Tracks up to four touch pointers in fixed slots, records their positions over time, and turns a
 * long enough straight movement into a swipe event sent to the game manager. addSample fills a
 * slot's buffer, checkGestures is polled to compare the first and latest samples and fire one of
 * four event codes, and release or timeouts free the slot. After a swipe fires the slot stays
 * marked, so the same touch cannot fire again until it is reset.
 */
package app.common;

import com.taltavik.platform.GameGDX;

import java.lang.reflect.Array;

public class TouchGestureDetector {


    public int[][][] samples; // the maximum number of samples per touch down event
    public long[][] sampleTimes; // time of each sample

    public int[] pointerIds; // keeps track of the current active pointers
    public int[] sampleCount; // index of the latest sample, -1 when there is none
    public int[] sampleIndex; // index of the first sample of the gesture
    public long[] gestureTime;
    public long[] lastSampleTime; // time of last sample

    public boolean gestureSent[];

    public final int maxPointers = 1000;
    public final int maxSamples = 1100;
    /**
     * One twelfth of the design height; with a design height of 720 a move must exceed 60 units.
     */
    public int swipeThreshold = GameGDX.instance.getDesignHeight() / 12;
    public boolean enabled = false;

    public TouchGestureDetector() {
        pointerIds = new int[]{-1, -1, -1, -1};

        // Buffers are sized by the four slots, not maxPointers, and addSample never wraps, so a
        // slot must be reset before maxSamples samples accumulate.
        samples = new int[pointerIds.length][maxSamples][2];
        sampleTimes = new long[pointerIds.length][maxSamples];
        sampleIndex = new int[pointerIds.length];
        sampleCount = new int[pointerIds.length];

        // -1 marks an empty buffer, so the first addSample increments to index 0.
        for (int i = 0; i < sampleCount.length; i++) {
            sampleCount[i] = -1;
        }

        lastSampleTime = new long[pointerIds.length];

        gestureSent = new boolean[pointerIds.length];
        gestureTime = new long[pointerIds.length];
    }

    /**
     * Add a touch sample, pointer is the touch id.
     */
    public void addSample(int pointer, int x, int y) {
        int index = findSlot(pointer);

        if (System.currentTimeMillis() - lastSampleTime[index] < 1) // a sample every 1ms max
            return;

        sampleCount[index]++;

        samples[index][sampleCount[index]][0] = x;
        samples[index][sampleCount[index]][1] = y;
        sampleTimes[index][sampleCount[index]] = lastSampleTime[index] = System.currentTimeMillis();
    }

    /**
     * Returns the slot bound to the pointer, else binds the first free slot; when all four are
     * taken it returns slot 0 without rebinding it, so that slot's buffer gets mixed samples.
     */
    public final int findSlot(int pointer) {
        int s = pointerIds.length;

        for (int i = 0; i < s; i++) {
            if (pointer == pointerIds[i]) {
                return i;
            }
        }

        for (int i = 0; i < s; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointer;
                return i;
            }
        }

        return 0;
    }

    /**
     * Check all touches, clear and send a tracked sample if applicable after each touch up ...
     */
    public void checkGestures() {

        long timeNow = System.currentTimeMillis();
        int timeout = 1000;
        int timeoutAfterGesture = 500;

        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] != -1) {
                if (sampleCount[i] != -1) {

                    // sampleIndex is only ever set to 0, so the timeout below counts from the
                    // gesture's first sample: a touch lasting over a second without a swipe is
                    // discarded.
                    int endIndex = sampleIndex[i];

                    // Because the outer check needs samples, a slot whose swipe fired is freed
                    // only when a new sample arrives over 500 ms later, or on release.
                    if (gestureSent[i]) {
                        if (timeNow - gestureTime[i] > timeoutAfterGesture) {
                            sampleIndex[i] = 0;
                            sampleCount[i] = -1;
                            lastSampleTime[i] = 0;
                            pointerIds[i] = -1;
                            gestureSent[i] = false;
                        }
                        continue;
                    }

                    if (sampleTimes[i][endIndex] != 0 && timeNow - sampleTimes[i][endIndex] > timeout) {
                        sampleIndex[i] = 0;
                        sampleCount[i] = -1;
                        lastSampleTime[i] = 0;
                        pointerIds[i] = -1;
                        gestureSent[i] = false;
                        continue;
                    }

                    // Differences are first minus latest: moving from x=100 to x=20 gives
                    // xDiff=80, which with a threshold of 60 fires 118.
                    int xDiff = samples[i][sampleIndex[i]][0] - samples[i][sampleCount[i]][0];
                    int yDiff = samples[i][sampleIndex[i]][1] - samples[i][sampleCount[i]][1];

                    // Equal horizontal and vertical distances fall to the vertical branch.
                    if (Math.abs(xDiff) > Math.abs(yDiff)) { //it is horizontal direction
                        if (Math.abs(xDiff) > swipeThreshold) { // did we travel far eough on any direction
                            if (xDiff > 0) {
                                // Firing empties the buffer but keeps the pointer bound, so later
                                // movement of this touch is measured afresh and blocked by
                                // gestureSent.
                                GameGDX.instance.gameManager.handleCustomEvent(118, pointerIds[i]);
                                gestureSent[i] = true;
                                gestureTime[i] = timeNow;
                                sampleIndex[i] = 0;
                                sampleCount[i] = -1;
                                lastSampleTime[i] = 0;
                            } else {
                                GameGDX.instance.gameManager.handleCustomEvent(119, pointerIds[i]);
                                gestureSent[i] = true;
                                gestureTime[i] = timeNow;
                                sampleIndex[i] = 0;
                                sampleCount[i] = -1;
                                lastSampleTime[i] = 0;
                            }
                        }
                    } else {
                        if (Math.abs(yDiff) > swipeThreshold) {

                            if (yDiff > 0) {
                                GameGDX.instance.gameManager.handleCustomEvent(120, pointerIds[i]);
                                gestureSent[i] = true;
                                gestureTime[i] = timeNow;
                                sampleIndex[i] = 0;
                                sampleCount[i] = -1;
                                lastSampleTime[i] = 0;
                            } else {
                                GameGDX.instance.gameManager.handleCustomEvent(121, pointerIds[i]);
                                gestureSent[i] = true;
                                gestureTime[i] = timeNow;
                                sampleIndex[i] = 0;
                                sampleCount[i] = -1;
                                lastSampleTime[i] = 0;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Release tracking this touch
     */
    public void release(int pointer) {

        // Gestures are evaluated before the slot is freed, so a swipe completed at touch-up still
        // fires.
        checkGestures();

        int index = findSlot(pointer);
        // gestureSent is left unchanged here; clearGesture resets it separately.
        sampleIndex[index] = 0;
        sampleCount[index] = -1;
        lastSampleTime[index] = 0;
        pointerIds[index] = -1;
    }

    /**
     * Clear gesture for this touch
     */
    public void clearGesture(int pointer){
        // findSlot binds a free slot for an unknown pointer, so calling this for an untracked
        // pointer occupies a slot.
        int index = findSlot(pointer);
        gestureSent[index] = false;
    }

}
