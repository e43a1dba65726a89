/*
 * Abstract base that gives objects a type id, updateState and resetState hooks, and a flag-guarded
 * deallocate.
 */
package enemy;

public abstract class ManagedObject {
    public int typeId;
    public boolean deallocating = false;

    public abstract void updateState();
    public void deallocate(){
        if (deallocating){
            return;
        }
        deallocating = false;
    }

    public abstract void resetState();
    public String toString(){
        return this.getClass().getSimpleName();
    }
}
