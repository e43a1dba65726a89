/*
 * Fires the current key's named action with its arguments on the entity, once, on the frame just
 * before that key's start time.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.GameEntity;

public class ActionTimeLine extends CinematicTimeLine
{

    public ActionTimeLine() {
        type = TimeLineType.ACTION;
    }

    @Override
    public void applyKeyFrame(GameEntity gameObject, int frameID)
    {

        if (frameID == currentKey.startTime - 1) {
            gameObject.onCinematicAction(currentKey.actionName, currentKey.args);
        }
    }


    @Override
    public void reset()
    {
        currentKey = keyFrames[0];
    }

}
