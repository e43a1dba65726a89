/*
 * Callbacks for animation events, interruption by another animation, and completion.
 */
package app.common;

public interface SkeletonListener {
    void animationEventOfSkeleton(int animationId, float time, String eventName);

    void animationInterruptedOfSkeleton(int animationId, int newAnimationId);

    void animationStateCompleteOfSkeleton(int animationId);
}
