// Stand-in for the Spine 3.2 runtime's Animation and its EventTimeline (see SkeletonData).
package skeleton;

import com.badlogic.gdx.utils.Array;

public class Animation {
    String name;
    Array<Object> timelines = new Array<>();

    public Array<Object> getTimelines() {
        return timelines;
    }

    public String toString() {
        return name;
    }

    public static class AnimEventTimeline {
        SpineEvent[] events = {};

        public SpineEvent[] getEvents() {
            return events;
        }
    }
}
