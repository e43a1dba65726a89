package com.taltavik.gamemanager.cinematic.timeLine;

import app.debug.GameLog;
import cinematic.Cinematic;
import cinematic.Keyframe;
import com.taltavik.gamemanager.GameEntity;

/**
 * Defines an interface and behavior for Cinematic TimeLines
 */

public abstract class CinematicTimeLine {

    public enum TimeLineType {
        ANIMATION, AUDIO, ACTION, COLOR, LOCATION, ROTATION, SCALE, UV, VERTEX;

        /**
         * Returns a new array on each call, listing the types in declaration order.
         */
        public static TimeLineType[] getAll() {
            return new TimeLineType[]{ANIMATION, AUDIO, ACTION, COLOR, LOCATION, ROTATION, SCALE, UV, VERTEX};
        }
    }

    //region (fields)
    /**
     * The type of the timeLine.
     */
    public TimeLineType type;

    /**
     * An Array of KeyFrames is all occurring events on the time-line.
     */
    public Keyframe[] keyFrames;
    public Keyframe previousKey;
    public Keyframe currentKey;
    public int frameIndex;
    /**
     * The mode is taken from the previous key's interpolation each time the timeline advances.
     */
    public int mode = 0; // 0: tween, 1: stepped, 2: bezier

    public boolean disposing = false;
    //endregion

    public void dispose() {

        // The disposing flag guards against re-entry and is then reset, so dispose may run again.
        if (disposing) { return; }

        disposing = true;

        keyFrames = null;

        if(previousKey != null)
            previousKey.dispose();
        previousKey = null;

        if(currentKey != null)
            currentKey.dispose();
        currentKey = null;

        type = null;

        disposing = false;

    }

    /**
     * A timeLine must apply transformations to its owners, usually Actors.
     *
     * @param gameObject
     * @param frameID
     */
    public abstract void applyKeyFrame(GameEntity gameObject, int frameID);

    //calc Y of x-keyFrame given base-handle and handle-control
    public float cubicBezier(float frameProgress, float t0, float p0, float t1, float p1, float t2, float p2, float t3, float p3)
    {
        // This is the Bernstein form of a cubic using only the p values; the t arguments are not
        // used. At frameProgress 0 it returns p0, and at 1 it returns p3.
        float mt = (1-frameProgress);
        float mt3 = (3 * mt);
        float fpfp = frameProgress * frameProgress;
        float fpfpfp = frameProgress * fpfp;

        return p0*(mt*mt*mt) + p1*(mt3*mt*frameProgress) + p2*(mt3*fpfp) + p3*(fpfpfp);
    }

    /**
     * Resets the time line back to its first keyFrame.
     */
    public abstract void reset();

    /**
     * Returns false when the current key is the last key in the given direction (+1 forward, -1
     * backward), and true otherwise, whether or not it advanced. The first comparison uses
     * direction as a sign so that one test works in both directions.
     */
    public boolean advanceKey(int frameID, int direction, Cinematic cinematic, GameEntity gameObject) {

        if (frameID * direction >= currentKey.startTime * direction)  {

            //check for last-frame-of key, especially last key
            if(direction == 1 && currentKey.index == keyFrames.length-1)  {
                return false;
            } else if(direction == -1 && currentKey.index == 0)  {
                return false;
            }

            previousKey = currentKey;
            mode = previousKey.interpolation;
            // This assumes each key's index equals its position in keyFrames, which sortKeys keeps
            // true.
            currentKey =  keyFrames[previousKey.index + direction];

            //Check for events on the same frame.
            if(currentKey != null && previousKey != null) {
                if(currentKey.startTime - previousKey.startTime == 0) {
                    GameLog.logError("Key at same Index in cinematic " + cinematic.name + " for "+ gameObject.name + " at " +   currentKey.startTime + " : " + this.getClass().getSimpleName());
                }
            }

        }

        return true;
    }

    public void seek(int frameID) {

        // A frameID of -1 seeks to the end; any other value rewinds to the first key.
        if(frameID == -1)
            currentKey = keyFrames[keyFrames.length - 1];
        else
            reset();
    }

    public void onSleep(GameEntity gameObject){}

    public void swapKeys() {
        Keyframe tempKey = currentKey;
        currentKey = previousKey;
        previousKey = tempKey;
    }

    /**
     * This is an O(n²) exchange sort by startTime. Equal start times are swapped too, so ties do
     * not keep their order. Indices are rewritten after each swap.
     */
    public void sortKeys() {
        if(keyFrames == null ) return;
        int a,b;
        for(a = 0; a < keyFrames.length; a++) {
            for(b = a+1; b < keyFrames.length; b++) {
                if(keyFrames[a].startTime >= keyFrames[b].startTime) {
                    Keyframe tempKeyFrame = keyFrames[a];
                    keyFrames[a] = keyFrames[b];
                    keyFrames[b] = tempKeyFrame;
                    keyFrames[a].index = a;
                    keyFrames[b].index = b;
                }
            }
        }
    }
}
