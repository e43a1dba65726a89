package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class ColorTimeLine extends CinematicTimeLine {

    public ColorTimeLine() {
        type = TimeLineType.COLOR;
    }

    @Override
    public void applyKeyFrame(GameEntity gameObject, int frameID) {

        // Mode 2 (bezier) is not handled, so color does not change in that mode.
        switch (mode) {
            case 0: // tween

                float r = gameObject.tintColor.a;
                float g = gameObject.tintColor.b;
                float b = gameObject.tintColor.c;
                float a = gameObject.tintColor.d;
                // Each call moves the channel by 1/remaining-frames of the gap. For example, 0.2
                // toward 1.0 with 4 frames left gives 0.4. A frameID equal to startTime divides by
                // zero, which gives infinity or NaN in float arithmetic.
                float dr = (currentKey.red - r)/ Math.abs(currentKey.startTime - frameID);
                float dg = (currentKey.green - g)/ Math.abs(currentKey.startTime - frameID);
                float db = (currentKey.blue - b)/ Math.abs(currentKey.startTime - frameID);
                float da = (currentKey.alpha - a)/ Math.abs(currentKey.startTime - frameID);
                gameObject.tintColor.a += dr;
                gameObject.tintColor.b += dg;
                gameObject.tintColor.c += db;
                gameObject.tintColor.d += da;

                break;
            case 1: // stepped

                if (frameID == currentKey.startTime - 1) {
                    gameObject.tintColor.a = (currentKey.red);
                    gameObject.tintColor.b = (currentKey.green);
                    gameObject.tintColor.c = (currentKey.blue);
                    gameObject.tintColor.d = (currentKey.alpha);
                }
                break;

        }

    }

    @Override
    public void reset() {

        currentKey = keyFrames[0];
    }

}
