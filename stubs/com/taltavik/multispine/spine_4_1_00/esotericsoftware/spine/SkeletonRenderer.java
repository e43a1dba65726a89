// Stand-in for the Spine 4.1 runtime's SkeletonRenderer (see SkeletonData): the stand-in
// skeletons have no slots or attachments, so there is nothing to draw.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SkeletonRenderer {
    boolean premultipliedAlpha;

    public void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
    }

    public void setPremultipliedAlpha(boolean premultipliedAlpha) {
        this.premultipliedAlpha = premultipliedAlpha;
    }
}
