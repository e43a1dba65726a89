/*
 * Moves each vertex of an actor's face meshes toward the matching vertex in the current key frame,
 * one tick at a time, or snaps it there on the tick before the key. applyKeyFrame walks the
 * actor's faces and the key's points in parallel, by face index and vertex offset. reset rewinds
 * to the first key frame.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import app.debug.GameLog;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.TexturedMesh;

public class VertexTimeLine extends CinematicTimeLine{
    public VertexTimeLine()
    {
        this.type = TimeLineType.VERTEX;
    }

    @Override
    public void applyKeyFrame(GameEntity actor, int frameTick) {

        TexturedMesh[] faces = actor.getFaces();


        if(faces == null){
            GameLog.logError("FACES NOT FOUND FOR actor "+actor.name);
            return;
        }

        for(int i=0;i<faces.length;i++)
        {
            // vertex data has a stride of 5 floats, starting with x and y
            for(int j=0;j<faces[i].vertices.length;j+=5)
            {
                float presentX, presentY, incomingX, incomingY, xInc, yInc;
                // mode 0 moves toward the key, mode 1 snaps to it on the frame before the key
                switch (mode){

                    case 0:
                    default:
                        presentX = faces[i].vertices[j];
                        presentY = faces[i].vertices[j+1];

                        // The key's points array is indexed like the actor's faces, so it must
                        // hold at least as many faces, each with a vertex array at least as long.
                        incomingX = currentKey.points[i].vertices[j];
                        incomingY = currentKey.points[i].vertices[j+1];

                        // The step is the remaining distance divided by the ticks left until the
                        // key's startTime, so the vertex arrives on that tick. For example,
                        // present 10, incoming 30, frameTick 6 and startTime 10 give a step of 5,
                        // moving the vertex to 15.
                        xInc = (incomingX - presentX) / (Math.abs(currentKey.startTime - frameTick) );
                        yInc = (incomingY - presentY) / (Math.abs(currentKey.startTime - frameTick) );

                        faces[i].setPosition(j,presentX+xInc, presentY+yInc);
                        break;

                    case 1:
                        // Vertices only change on the single tick just before startTime; on every
                        // other tick this mode leaves them as they are.
                        if(frameTick == currentKey.startTime-1)
                        {
                            incomingX = currentKey.points[i].vertices[j];
                            incomingY = currentKey.points[i].vertices[j+1];
                            faces[i].setPosition(j,incomingX, incomingY);
                        }
                        break;
                }

            }
        }

    }

    @Override
    public void reset() {
        // Points currentKey back at the first key frame; keyFrames must hold at least one entry.
        currentKey = keyFrames[0];
    }
}
