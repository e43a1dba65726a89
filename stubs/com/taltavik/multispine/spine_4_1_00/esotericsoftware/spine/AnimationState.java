// Stand-in for the Spine 4.1 runtime's AnimationState (see SkeletonData): it keeps one entry per
// track and advances its time; the stand-in animations have no timelines, so applying poses
// nothing, and an entry reports each completed pass to the listeners.
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class AnimationState {
    final AnimationStateData data;
    final Array<TrackEntry> tracks = new Array<>();
    final Array<AnimationStateListener> listeners = new Array<>();

    public AnimationState(AnimationStateData data) {
        this.data = data;
    }

    public void addListener(AnimationStateListener listener) {
        listeners.add(listener);
    }

    public TrackEntry getCurrent(int trackIndex) {
        return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
    }

    public TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
        Animation animation = data.skeletonData.findAnimation(animationName);
        if (animation == null) throw new IllegalArgumentException("Animation not found: " + animationName);
        TrackEntry entry = new TrackEntry(trackIndex, animation, loop);
        while (tracks.size <= trackIndex) tracks.add(null);
        // Replacing an entry fires no interrupt here; Spine 4.1 reports interrupt for the replaced
        // entry.
        tracks.set(trackIndex, entry);
        for (AnimationStateListener listener : listeners) listener.start(entry);
        return entry;
    }

    public void update(float delta) {
        for (TrackEntry entry : tracks) {
            if (entry == null) continue;
            float duration = entry.animation.duration, last = entry.trackTime;
            entry.trackTime += delta;
            boolean passed = entry.loop ? (int)(entry.trackTime / duration) > (int)(last / duration) : last < duration;
            // Completions are reported from update here; Spine 4.1 reports them from apply.
            if (duration > 0 && entry.trackTime >= duration && passed)
                for (AnimationStateListener listener : listeners) listener.complete(entry);
        }
    }

    public void apply(Skeleton skeleton) {
    }

    public static class TrackEntry {
        final int trackIndex;
        final Animation animation;
        final boolean loop;
        float trackTime;

        TrackEntry(int trackIndex, Animation animation, boolean loop) {
            this.trackIndex = trackIndex;
            this.animation = animation;
            this.loop = loop;
        }

        public int getTrackIndex() {
            return trackIndex;
        }

        public Animation getAnimation() {
            return animation;
        }

        public float getAnimationTime() {
            return loop && animation.duration > 0 ? trackTime % animation.duration : Math.min(trackTime, animation.duration);
        }
    }

    public interface AnimationStateListener {
        void start(TrackEntry entry);

        void interrupt(TrackEntry entry);

        void end(TrackEntry entry);

        void dispose(TrackEntry entry);

        void complete(TrackEntry entry);

        void event(TrackEntry entry, Event event);
    }
}
