/*
 * Base of the owner's state machine states: each holds its owner and machine. The final start,
 * finish and advance methods forward to the abstract onStart, onFinish and computeNext hooks that
 * subclasses fill in. The finished flag makes stop act only once.
 */
package app.game;

abstract public class EntityState {
    /**
     * Set by each subclass constructor; in the shown states it runs from -1 for the idle state to
     * 8 for the death state.
     */
    public int priority;
    public boolean finished = false;
    public final EnemyEntity owner;
    public final StateMachine machine;
    public EntityState(EnemyEntity owner, StateMachine machine) {
        this.owner = owner;
        this.machine = machine;
    }

    public static void initStatics() {
    }

    public static void releaseStatics() {
    }
    final public void start(EntityState previousState) {
        onStart(previousState);
    }

    final public void finish(EntityState nextState) {
        onFinish(nextState);
    }

    abstract public void onUpdate(int deltaTime);

    abstract public void onEvent(int eventId, float fParam, String sParam);

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBegin() {
    }

    public void onEnd() {
    }

    /**
     * Returns early when already finished; otherwise it marks the state finished. Subclasses rely on
     * calling this from their own stop.
     */
    public void stop() {
        if (finished) return;
        finished = true;
    }

    final public EntityState advance() {
        return computeNext();
    }


    public abstract EntityState computeNext();
    public abstract void onStart(EntityState previousState);
    public abstract void onFinish(EntityState nextState);
}
