/*
 * Holds one event's JSON text along with priority and uid fields.
 */
package analytics;

public class EventRecord {

    public String json;
    public int priority;
    public long uid;

    public EventRecord(String json){
        this.json = json;
    }
}
