// Stand-in for the Spine 4.1 runtime's Animation and its EventTimeline (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class Animation {
    String name;
    Array<Object> timelines = new Array<>();
    float duration;

    public String getName() {
        return name;
    }

    public Array<Object> getTimelines() {
        return timelines;
    }

    public String toString() {
        return name;
    }

    public static class EventTimeline {
        Event[] events = {};

        public Event[] getEvents() {
            return events;
        }
    }
}
