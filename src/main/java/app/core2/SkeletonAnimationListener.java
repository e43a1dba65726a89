/*
 * Callbacks for skeleton animation events, track interruptions and completed animation states.
 */
package app.core2;

public interface SkeletonAnimationListener {
    void animationEventOfSkeleton(int trackIndex, float trackTime, String eventName);
    void animationInterruptedOfSkeleton(int identifier, int trackIndex);
    void animationStateCompleteOfSkeleton(int identifier);
}
