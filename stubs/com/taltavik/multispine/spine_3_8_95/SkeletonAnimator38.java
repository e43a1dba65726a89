// Stand-in for the game's animator of Spine 3.8 skeletons (the counterpart of the 3.5
// SkeletonAnimator), which the first commit lacks together with the 3.8 runtime. The stand-in
// skeletons have no animations or attachments: it keeps the animation asked for and its time,
// advanced 1/60 s per update, and draws nothing.
package com.taltavik.multispine.spine_3_8_95;

import app.core2.SkeletonAnimationListener;
import app.spine38.SpineLoader38;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;

public class SkeletonAnimator38 {
    public SkeletonAnimationListener listener;
    public Skeleton skeleton;
    public int animationId;
    public boolean loop;
    public float time;

    public SkeletonAnimator38(SkeletonAnimationListener listener, SpineLoader38 loader) {
        this.listener = listener;
        skeleton = new Skeleton(loader.skeletonData);
    }

    public static void render(PolygonSpriteBatch batch, Skeleton skeleton) {
    }

    public void setAnimation(int animationId, boolean loop) {
        if (this.animationId != animationId && listener != null) {
            listener.animationInterruptedOfSkeleton(this.animationId, animationId);
        }
        this.animationId = animationId;
        this.loop = loop;
        time = 0;
    }

    public float getAnimationTime() {
        return time;
    }

    public void update() {
        time += 0.016666668f;
    }
}
