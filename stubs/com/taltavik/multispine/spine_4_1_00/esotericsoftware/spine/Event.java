// Stand-in for the Spine 4.1 runtime's Event: the values an event key carries (see SkeletonData).
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine;

public class Event {
    int intValue;
    float floatValue;
    String stringValue;

    public int getInt() {
        return intValue;
    }

    public float getFloat() {
        return floatValue;
    }

    public void setFloat(float floatValue) {
        this.floatValue = floatValue;
    }

    public String getString() {
        return stringValue;
    }
}
