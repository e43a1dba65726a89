// Stand-in for the Spine 3.2 runtime's SkeletonRenderer (see SkeletonData): the stand-in skeletons
// have no slots or attachments, so there is nothing to draw.
package skeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Glyph {
    boolean premultipliedAlpha;

    public void draw(PolygonSpriteBatch batch, SkeletonHost skeleton) {
    }

    public void setPremultipliedAlpha(boolean premultipliedAlpha) {
        this.premultipliedAlpha = premultipliedAlpha;
    }
}
