/*
 * Groups ScoreRecord entries under a slot index, appending each added record to an ObjectList.
 */
package R;

import app.common.ObjectList;

public class ModelHolder {
    public int slotIndex;
    public ObjectList items ;

    public ModelHolder(int slotIndex){
        this.slotIndex = slotIndex;
        items = new ObjectList();
    }

    public void add(ScoreRecord record){
        items.add(record);
    }
}
