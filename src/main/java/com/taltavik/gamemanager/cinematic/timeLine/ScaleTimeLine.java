/*
 * Scales the entity toward scale keyframes by tween, one-frame jump or Bezier. Keys may hold a
 * negative x scale: its sign sets facing through GeometryUtil.signOrPositive, and only magnitudes
 * are passed to setScale.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;

public class ScaleTimeLine extends CinematicTimeLine {

    public ScaleTimeLine() {
        type = TimeLineType.SCALE;
    }

    @Override
    public void applyKeyFrame(GameEntity gameObject, int frameID) {

        switch (mode) {

            case 0: // tween

                float tx = gameObject.getScaleX();
                float ty = gameObject.getScaleY();
                // The tween works on magnitudes: a scale of 1 heading to key x -3 with 2 frames
                // left steps (3 - 1) / 2 = 1, giving 2, while facing comes from the -3.
                float dx = (Math.abs(currentKey.posX) - Math.abs(tx)) / Math.abs(currentKey.startTime - frameID);
                float dy = (Math.abs(currentKey.posY) - Math.abs(ty)) / Math.abs(currentKey.startTime - frameID);
                gameObject.setFacing(GeometryUtil.signOrPositive(currentKey.posX));
                gameObject.setScale(Math.abs(tx + dx), Math.abs(ty + dy));
                break;

            case 1: // stepped
                // Facing and scale are set once, on the frame before the key's start.
                if (frameID == currentKey.startTime - 1) {
                    gameObject.setFacing(GeometryUtil.signOrPositive(currentKey.posX));
                    gameObject.setScale(Math.abs(currentKey.posX), Math.abs(currentKey.posY));
                }

                break;

            case 2: // bezier

                // No Bezier step happens before advanceKey has set a previous key.
                if (previousKey == null) return;

                var xDistToFrame = previousKey.startTime - currentKey.startTime;
                var yDistToFrame = previousKey.startTime - currentKey.startTime;
                if (xDistToFrame == 0 || yDistToFrame == 0) return;

                // This starts from position, not scale, so the scale set below equals the absolute
                // curve value for each axis.
                float sX = gameObject.position.coordX;
                float sY = gameObject.position.coordY;

                // Progress between the keys' start times, e.g. frame 15 between keys at 10 and 20
                // gives 0.5; handle row 0 drives x and row 1 drives y.
                float bezDxProgress = (float) (frameID - previousKey.startTime) / (currentKey.startTime - previousKey.startTime);
                var distX = cubicBezier(bezDxProgress, previousKey.startTime, previousKey.posX, previousKey.bezierHandles[0][2], previousKey.bezierHandles[0][3], currentKey.bezierHandles[0][0], currentKey.bezierHandles[0][1], currentKey.startTime, currentKey.posX);

                var distY = cubicBezier(bezDxProgress, previousKey.startTime, previousKey.posY, previousKey.bezierHandles[1][2], previousKey.bezierHandles[1][3], currentKey.bezierHandles[1][0], currentKey.bezierHandles[1][1], currentKey.startTime, currentKey.posY);

                sX = distX - sX;
                sY = distY - sY;
                sX = gameObject.position.coordX + sX;
                sY = gameObject.position.coordY + sY;

                // Facing follows the current key's x sign for the whole segment, so it changes at
                // the start of the segment, not where the curve crosses zero.
                gameObject.setFacing(GeometryUtil.signOrPositive(currentKey.posX));
                gameObject.setScale(Math.abs(sX), Math.abs(sY));

                break;

        }
    }

    @Override
    public void reset() {

        currentKey = keyFrames[0];
    }

}
