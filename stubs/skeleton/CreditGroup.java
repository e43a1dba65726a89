// Stand-in for the Spine 3.2 runtime's AnimationState (see SkeletonData), with the game's way of
// naming an animation by the id of its name. The stand-in skeletons have no animations, so a track
// keeps the id asked for and its time, and applying poses nothing.
package skeleton;

import com.badlogic.gdx.utils.Array;

public class CreditGroup {
    final AreaRegistry data;
    final Array<TrackEntry> tracks = new Array<>();
    final Array<Listener> listeners = new Array<>();

    public CreditGroup(AreaRegistry data) {
        this.data = data;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public TrackEntry getTrack(int trackIndex) {
        return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
    }

    public void setAnimation(int trackIndex, int animationId, boolean loop) {
        while (tracks.size <= trackIndex) tracks.add(null);
        // Replacing a track reports no end here; Spine 3.2 reports end for the replaced track.
        tracks.set(trackIndex, new TrackEntry(animationId, loop));
        for (Listener listener : listeners) listener.onStart(trackIndex);
    }

    public void update(float delta) {
        for (TrackEntry entry : tracks)
            if (entry != null) entry.time += delta;
    }

    public void apply(SkeletonHost skeleton) {
    }

    public static class TrackEntry {
        final int animationId;
        final boolean loop;
        float time;

        TrackEntry(int animationId, boolean loop) {
            this.animationId = animationId;
            this.loop = loop;
        }

        public float getTime() {
            return time;
        }
    }

    public interface Listener {
        void onStart(int trackIndex);

        void onEnd(int trackIndex, int loopCount);

        void onComplete(int trackIndex);

        void onEvent(int trackIndex, SpineEvent event);
    }
}
