/*
 * Animates the texture coordinates of the entity's mesh faces toward UV keyframes. Each face's
 * vertex array is read in strides of 5, with u and v at offsets 3 and 4. The current key's points
 * hold a matching array per face, so keys need at least as many faces and vertex entries as the
 * mesh.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import app.debug.GameLog;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.TexturedMesh;

public class UVTimeLine extends CinematicTimeLine {

    public UVTimeLine() {
        type = TimeLineType.UV;
    }

    @Override
    public void applyKeyFrame(GameEntity actor, int frameID) {

        TexturedMesh[] faces = actor.getFaces();

        if( faces == null )
        {
            // Without faces there is nothing to update, so the error is logged and the key is
            // skipped.
            GameLog.logError( "FACES NOT FOUND FOR actor " + actor.name );
            return;
        }

        // Tween steps are scaled by the entity's delta time times its timeline manager's speed.
        float actorDeltaTime = actor.deltaTime;
        actorDeltaTime *= actor.currentEntityTimeLineManager.speed;

        for (int i = 0; i < faces.length; i++)
        {

            for (int j = 0; j < faces[i].vertices.length; j += 5) { //UV Frames
                float dx, dy;
                switch (mode) {

                    case 0: { // tween

                        float x = faces[i].vertices[j + 3];
                        float y = faces[i].vertices[j + 4];

                        // The step is the remaining UV offset over the remaining frames, for each
                        // vertex.
                        dx = (currentKey.points[i].vertices[j + 3] - x) / Math.abs(currentKey.startTime - frameID);
                        dy = (currentKey.points[i].vertices[j + 4] - y) / Math.abs(currentKey.startTime - frameID);

                        // frame ids -1 and 1800 are applied without delta time scaling
                        if (frameID != -1 && frameID != 1800) {
                            dx *= actorDeltaTime;
                            dy *= actorDeltaTime;
                        }

                        faces[i].setTexCoord(j, x + dx, y + dy);
                    }
                    break;

                    case 1: { // stepped

                        if (frameID == currentKey.startTime - 1) {
                            // Entities flagged moveWithPlayer keep their current v and take only u
                            // from the key.
                            if(actor.moveWithPlayer){
                                float dy1 = faces[i].vertices[j+4];
                                faces[i].setTexCoord(j, currentKey.points[i].vertices[j + 3], dy1);
                            }else {
                                faces[i].setTexCoord(j, currentKey.points[i].vertices[j + 3], currentKey.points[i].vertices[j + 4]);
                            }
                        }
                    }
                    break;

                }
            }
        }
    }

    @Override
    public void reset() {


        currentKey = keyFrames[0];
    }

}
