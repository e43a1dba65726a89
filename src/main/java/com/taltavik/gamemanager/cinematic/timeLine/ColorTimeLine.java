/*
 * Drives the entity's tint color through color keyframes, either easing toward the current key or
 * jumping to it; the choice comes from mode, which advanceKey sets from the previous key's
 * interpolation.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class ColorTimeLine extends CinematicTimeLine {

    public ColorTimeLine() {
        type = TimeLineType.COLOR;
    }

    @Override
    public void applyKeyFrame(GameEntity gameObject, int frameID) {

        switch (mode) {
            case 0: // tween

                float r = gameObject.tintColor.r;
                float g = gameObject.tintColor.g;
                float b = gameObject.tintColor.b;
                float a = gameObject.tintColor.a;
                // Each call moves by the remaining difference split over the frames left, which
                // gives a straight line: a tint of 0 heading to 1 with 4 frames left steps 0.25,
                // then 0.75/3 = 0.25 again.
                float dr = (currentKey.red - r)/ Math.abs(currentKey.startTime - frameID);
                float dg = (currentKey.green - g)/ Math.abs(currentKey.startTime - frameID);
                float db = (currentKey.blue - b)/ Math.abs(currentKey.startTime - frameID);
                float da = (currentKey.alpha - a)/ Math.abs(currentKey.startTime - frameID);
                gameObject.tintColor.r += dr;
                gameObject.tintColor.g += dg;
                gameObject.tintColor.b += db;
                gameObject.tintColor.a += da;

                break;
            case 1: // stepped

                // Stepped keys set all four channels once, on the frame before the key's start.
                if (frameID == currentKey.startTime - 1) {
                    gameObject.tintColor.r = (currentKey.red);
                    gameObject.tintColor.g = (currentKey.green);
                    gameObject.tintColor.b = (currentKey.blue);
                    gameObject.tintColor.a = (currentKey.alpha);
                }
                break;

        }

    }

    @Override
    public void reset() {

        currentKey = keyFrames[0];
    }

}
