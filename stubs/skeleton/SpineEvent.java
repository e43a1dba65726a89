// Stand-in for the Spine 3.2 runtime's Event: the int, float and string values an event key
// carries (see SkeletonData).
package skeleton;

public class SpineEvent {
    int intValue;
    float floatValue;
    String stringValue;

    public int getId() {
        return intValue;
    }

    public float getKind() {
        return floatValue;
    }

    public void setEventIndex(float floatValue) {
        this.floatValue = floatValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
