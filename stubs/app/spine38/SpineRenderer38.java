// Stand-in for the game's hit area over a Spine 3.8 skeleton (the counterpart of SkeletonHitbox
// and PolygonHitArea), which the first commit lacks: the stand-in 3.8 skeletons have no bounding
// boxes, so no point names an attachment and there are no outlines to draw.
package app.spine38;

import app.core2.Vec2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;

public class SpineRenderer38 {
    public Skeleton owner;

    public SpineRenderer38(Skeleton owner) {
        this.owner = owner;
    }

    public String getNameAt(float x, float y) {
        return "";
    }

    public void draw(PolygonSpriteBatch batch, Vec2 offset) {
    }

    public void update() {
    }
}
