/*
 * Base for states owned by an EnemyBase, with enter and exit hooks; deallocate releases the
 * owner's class resources, drops the owner, then runs the base teardown.
 */
package enemy;

public abstract class ManagedEntity extends ManagedObject{
    public boolean deallocating = false;
    public EnemyBase owner;
    public ManagedEntity(int id, EnemyBase enemy){
        this.typeId = id;
        owner = enemy;
    }
    @Override
    public void deallocate(){
        // The flag returns early on a second call made while teardown is already under way.
        if (deallocating){
            return;
        }
        deallocating = true;
        if (owner != null){
           owner._deallocateClass();
        }
        owner = null;
        super.deallocate();
        deallocating = false;
    }

    public abstract void enter();

    public abstract void exit();

    public String toString(){
        return this.getClass().getSimpleName();
    }
}
