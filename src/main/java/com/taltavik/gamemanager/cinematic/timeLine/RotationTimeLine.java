/*
 * Turns the entity to the angle stored in each key's posZ, by linear tween, a one-frame jump or a
 * cubic Bezier, chosen by mode.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class RotationTimeLine extends CinematicTimeLine {

    public RotationTimeLine() {
        type = TimeLineType.ROTATION;
    }

    @Override
    public void applyKeyFrame(GameEntity gameObject, int frameID) {

        switch (mode) {

            case 0: // tween
                float curRot = gameObject.rotation;
                // The step is the remaining angle over the remaining frames; turning from 0 to 90
                // with 3 frames left turns 30.
                float dRot = (currentKey.posZ - curRot)/ Math.abs(currentKey.startTime - frameID);
                gameObject.rotation += dRot;
                break;

            case 1: // stepped

                if (frameID == currentKey.startTime - 1)
                    gameObject.rotation = (currentKey.posZ);

                break;
            case 2: // bezier

                // reset clears previousKey, so Bezier mode waits until advanceKey sets one.
                if (previousKey == null) return;

                var xDistToFrame = previousKey.startTime - currentKey.startTime;
                var yDistToFrame = previousKey.startTime - currentKey.startTime;
                if (xDistToFrame == 0 || yDistToFrame == 0) return;

                float curveZ = gameObject.rotation;

                // Progress runs from 0 to 1 between the two keys' start times.
                float bezDzProgress = (float) (frameID - previousKey.startTime) / (currentKey.startTime - previousKey.startTime);

                // Uses handle row 0, with the keys' posZ as the curve's end values.
                var distZ = cubicBezier(bezDzProgress, previousKey.startTime, previousKey.posZ, previousKey.bezierHandles[0][2], previousKey.bezierHandles[0][3], currentKey.bezierHandles[0][0], currentKey.bezierHandles[0][1], currentKey.startTime, currentKey.posZ);

                // Adding the difference sets the rotation to the curve value itself.
                curveZ = distZ - curveZ;
                gameObject.rotation += curveZ;
                break;

        }
    }

    @Override
    public void reset() {

        currentKey = keyFrames[0];
        previousKey = null;
    }

}
