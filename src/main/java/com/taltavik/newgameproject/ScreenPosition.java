/*
 * Parses an "x,y" or "x,y,scale" string into a screen position; a coordinate ending in "+offset"
 * is shifted by GameGDX.cameraOffsetX toward the screen centre when read. For example,
 * "100+offset,50,2" gives x 100 with the offset on, y 50 and scale 2; on a 1920-wide screen with
 * an offset of 30, getX returns 130.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

public class ScreenPosition {
    public float x;
    public float y;
    public float scale = 1.0f;
    public boolean xOffsetEnabled ;
    public boolean yOffsetEnabled ;

    public ScreenPosition(String pos){
        // A string with fewer than two parts fails when the y part is read, and any parts after
        // the third are ignored.
        String[] as = pos.split(",");
        parseX(as[0]);
        parseY(as[1]);

        if(as.length > 2){
            setScale(as[2]);
        }
    }

    public float getX() {
        if(xOffsetEnabled) {
            // Points left of centre move right and the others move left, so both sides shift
            // toward the middle.
            if (x < GameManager.screenWidth / 2.0f) return x + GameGDX.cameraOffsetX;
            return x - GameGDX.cameraOffsetX;
        }
        return x;
    }

    public float getY() {
        if(yOffsetEnabled) {
            // The y shift also uses cameraOffsetX, with half the screen height as the dividing
            // line.
            if (y < GameManager.screenHeight / 2.0f) return y + GameGDX.cameraOffsetX;
            return y - GameGDX.cameraOffsetX;
        }
        return y;
    }

    public final void setScale(String scale) {
        this.scale = Float.parseFloat(scale);
    }

    public final void parseX(String val) {
        // Any text containing "offset" turns the flag on, but only the exact "+offset" text is
        // removed before parseFloat.
        if(val.contains("offset")){
            xOffsetEnabled = true;
            val = val.replace("+offset","");
        }
        this.x = Float.parseFloat(val);
    }
    public final void parseY(String val){
        if(val.contains("offset")){
            yOffsetEnabled = true;
            val= val.replace("+offset","");
        }
        this.y = Float.parseFloat(val);
    }
}
