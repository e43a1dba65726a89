/*
 * Wraps a skeleton animator from one of four Spine runtime versions behind one interface. The
 * constructor builds an animator for the first non-null loader in SkeletonLoader, checked in the
 * order 4.1, 3.5, 3.2, 3.8, so at most one version field is set. Every instance method then
 * dispatches to whichever field is non-null. The facade registers itself with the animator as its
 * SkeletonAnimationListener and forwards those callbacks to its own listener. The static draw
 * picks a renderer from the data fields of a SkeletonWrapper.
 */
package app.skeleton;

import app.core2.SkeletonAnimationListener;
import recorder.RecorderController;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SpineSkeletonFacade implements SkeletonAnimationListener
{
    public SkeletonWrapper renderData;
    public SkeletonAnimationListener listener;
    public SkeletonLoader skeletonData;

    public com.taltavik.multispine.spine_4_1_00.SkeletonAnimator v4Skeleton;
    public com.taltavik.multispine.spine_3_5_51.SkeletonAnimator v35Skeleton;
    public com.taltavik.multispine.spine_3_2_01.SpineAnimationController v32Skeleton;
    public com.taltavik.multispine.spine_3_8_95.SkeletonAnimator38 v38Skeleton;

    /**
     * If no loader is set, no animator is created; setAnimation and resetAnimation then do
     * nothing, and the getters return 0.
     */
    public SpineSkeletonFacade(SkeletonAnimationListener listener, SkeletonLoader skeletonData)
    {
        this.listener = listener;
        if (skeletonData.loader41 != null)
        {
            this.v4Skeleton = new com.taltavik.multispine.spine_4_1_00.SkeletonAnimator(this, skeletonData.loader41);
        } else if (skeletonData.loader35 != null)
        {
            this.v35Skeleton = new com.taltavik.multispine.spine_3_5_51.SkeletonAnimator(this, skeletonData.loader35);
        } else if (skeletonData.loader32 != null)
        {
            this.v32Skeleton = new com.taltavik.multispine.spine_3_2_01.SpineAnimationController(this, skeletonData.loader32);
        }else if (skeletonData.loader38 != null)
        {
            this.v38Skeleton = new com.taltavik.multispine.spine_3_8_95.SkeletonAnimator38(this, skeletonData.loader38);
        }

        // The wrapper is built after the animator field, so SkeletonWrapper receives a facade
        // whose version field is already set.
        this.renderData = new SkeletonWrapper(this);
        this.skeletonData = skeletonData;
    }

    /**
     * Chooses the renderer by the first non-null data field, in the same version order, then
     * passes the wrapper's source to RecorderController.recordSkeleton even when no data field is
     * set.
     */
    public static void draw(PolygonSpriteBatch polygonSpriteBatch, SkeletonWrapper skeleton) {
        if (skeleton.data41 != null) {
            com.taltavik.multispine.spine_4_1_00.SkeletonAnimator.draw(polygonSpriteBatch, skeleton.data41);
        } else if (skeleton.data35 != null) {
            com.taltavik.multispine.spine_3_5_51.SkeletonAnimator.render(polygonSpriteBatch, skeleton.data35);
        } else if (skeleton.data32 != null) {
            com.taltavik.multispine.spine_3_2_01.SpineAnimationController.render(polygonSpriteBatch, skeleton.data32);
        }else if (skeleton.data38 != null) {
            com.taltavik.multispine.spine_3_8_95.SkeletonAnimator38.render(polygonSpriteBatch, skeleton.data38);
        }

        RecorderController.recordSkeleton(skeleton.source);
    }

    /**
     * Each runtime stores its current animation index under a different name. The fallback 0,
     * returned when no animator exists, looks the same as index 0.
     */
    public int getSkeletonIndex() {
        if (this.v4Skeleton != null) return this.v4Skeleton.animationIndex;
        if (this.v35Skeleton != null) return this.v35Skeleton.animationId;
        if (this.v32Skeleton != null) return this.v32Skeleton.currentAnimationId;
        if (this.v38Skeleton != null) return this.v38Skeleton.animationId;

        return 0;
    }

    /**
     * The animator calls these callbacks because the facade registered itself as its listener;
     * each one is forwarded only when listener is non-null.
     */
    @Override
    public void animationInterruptedOfSkeleton(int trackId, int loopCount) {
        if (this.listener != null) {
            this.listener.animationInterruptedOfSkeleton(trackId, loopCount);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {
        if (this.listener != null) {
            this.listener.animationStateCompleteOfSkeleton(i);
        }
    }

    /**
     * Event 1012 goes to onEventString first and is then forwarded like any other event, so the
     * outer listener still receives it.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float startTime, String params) {
        //Local Events
        if (eventId == 1012)
            onEventString(params);

        if (this.listener != null) {
            this.listener.animationEventOfSkeleton(eventId, startTime, params);
        }
    }

    public final void onEventString(String params) {

    }

    public float getAnimationTime() {
        if (this.v4Skeleton != null) return this.v4Skeleton.getTime();
        if (this.v35Skeleton != null) return this.v35Skeleton.getAnimationTime();
        if (this.v32Skeleton != null) return this.v32Skeleton.getAnimationTime();
        if (this.v38Skeleton != null) return this.v38Skeleton.getAnimationTime();
        return 0.0f;
    }

    public void setAnimation(int animationId, boolean loop) {
        if (this.v4Skeleton != null) {
            this.v4Skeleton.setAnimationLooped(animationId, loop);
        } else if (this.v35Skeleton != null) {
            this.v35Skeleton.playAnimation(animationId, loop);
        } else if (this.v32Skeleton != null) {
            this.v32Skeleton.setAnimation(animationId, loop);
        }else if (this.v38Skeleton != null) {
            this.v38Skeleton.setAnimation(animationId, loop);
        }
    }

    /**
     * Calls update() on the active animator and changes nothing else here.
     */
    public void resetAnimation() {
        if (this.v4Skeleton != null) {
            this.v4Skeleton.update();
        } else if (this.v35Skeleton != null) {
            this.v35Skeleton.update();
        } else if (this.v32Skeleton != null) {
            this.v32Skeleton.update();
        } else if (this.v38Skeleton != null) {
            this.v38Skeleton.update();
        }
    }
}
