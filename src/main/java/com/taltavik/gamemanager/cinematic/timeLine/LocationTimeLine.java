/*
 * Moves the entity through location keyframes in one of three modes: a linear tween, a one-frame
 * jump, or a cubic Bezier between the previous and current key. In the tween and stepped modes, z
 * also sets the draw order.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class LocationTimeLine extends CinematicTimeLine {

    public LocationTimeLine() {
        type = TimeLineType.LOCATION;
    }

    @Override
    public void applyKeyFrame(GameEntity gameObject, int frameID) {

        switch (mode) {

            case 0: // tween

                float x = gameObject.position.coordX;
                float y = gameObject.position.coordY;
                float z = gameObject.position.coordZ;
                // The step is the remaining offset over the remaining frames; x going from 0 to 10
                // with 5 frames left moves 2 each call.
                float dx = (currentKey.posX - x)/ Math.abs(currentKey.startTime - frameID);
                float dy = (currentKey.posY - y)/ Math.abs(currentKey.startTime - frameID);
                float dz = (currentKey.posZ - z)/ Math.abs(currentKey.startTime - frameID);
                gameObject.position.coordX += dx;
                gameObject.position.coordY += dy;
                // Draw order is kept equal to z, so depth changes reorder drawing.
                gameObject.drawOrder = gameObject.position.coordZ += dz;

                break;

            case 1: // stepped

                if (frameID == currentKey.startTime - 1) {

                    gameObject.position.coordX = currentKey.posX;
                    gameObject.position.coordY = currentKey.posY;
                    gameObject.drawOrder = gameObject.position.coordZ = currentKey.posZ;
                }

                break;

            case 2: // bezier

                // The Bezier needs both ends, so nothing happens until advanceKey has set a
                // previous key.
                if (previousKey == null) return;

                float xDistToFrame = previousKey.startTime - currentKey.startTime;
                float yDistToFrame = previousKey.startTime - currentKey.startTime;
                if (xDistToFrame == 0 || yDistToFrame == 0) return;

                float curveX = gameObject.position.coordX;
                float curveY = gameObject.position.coordY;

                // This is the fraction of the way between the two keys' start times; with the
                // previous key at 10, the current key at 20 and frame 15, it gives 0.5.
                float bezDxProgress = (float) (frameID - previousKey.startTime) / (currentKey.startTime - previousKey.startTime);
                // Handle row 0 belongs to x and row 1 to y; the previous key's entries 2 and 3 and
                // the current key's entries 0 and 1 shape the curve.
                var distX = cubicBezier(bezDxProgress, previousKey.startTime, previousKey.posX, previousKey.bezierHandles[0][2], previousKey.bezierHandles[0][3], currentKey.bezierHandles[0][0], currentKey.bezierHandles[0][1], currentKey.startTime, currentKey.posX);

                var distY = cubicBezier(bezDxProgress, previousKey.startTime, previousKey.posY, previousKey.bezierHandles[1][2], previousKey.bezierHandles[1][3], currentKey.bezierHandles[1][0], currentKey.bezierHandles[1][1], currentKey.startTime, currentKey.posY);

                // Adding the difference leaves the position exactly on the curve value; z is not
                // changed in this mode.
                curveX = distX - curveX;
                curveY = distY - curveY;
                gameObject.position.coordX += curveX;
                gameObject.position.coordY += curveY;

                break;
        }
    }

    @Override
    public void reset() {

        currentKey = keyFrames[0];
    }

}
