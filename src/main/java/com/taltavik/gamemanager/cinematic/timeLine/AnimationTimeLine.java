/*
 * Switches the entity's animation to the current key's animation id, loop flag and index on the
 * frame one before the key's start; reset rewinds to the first key.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class AnimationTimeLine extends CinematicTimeLine {

    public AnimationTimeLine() {
        type = TimeLineType.ANIMATION;
    }

    @Override
    public void applyKeyFrame(GameEntity gameObject, int frameID) {

        if (frameID == currentKey.startTime - 1) {
            gameObject.gameObject.animation.setAnimation(currentKey.animId, currentKey.loop, currentKey.animIndex);
        }
    }

    @Override
    public void reset() {

        currentKey = keyFrames[0];
    }

}
