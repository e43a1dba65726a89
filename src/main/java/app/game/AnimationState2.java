/*
 * A state of priority -1 that sets the owner's idle animation on start and otherwise does nothing.
 * computeNext defers to getNextState, which returns null here.
 */
package app.game;

public class AnimationState2 extends EntityState {

    public boolean stopping = false;
    public AnimationState2(EnemyEntity owner, StateMachine machine) {
        super(owner, machine);
        priority = -1;
    }

    public static void initStatics() {
    }

    @Override
    public void stop() {
        // The stopping flag blocks a nested stop made while super.stop runs. It is cleared
        // afterwards so that a later stop is still carried out.
        if (stopping) return;
        stopping = true;
        super.stop();
        stopping = false;
    }

    @Override
    public void onEvent(int eventId, float fParam, String sParam) {

    }

    @Override
    public void onUpdate(int deltaTime) {
    }


    @Override
    public void onStart(EntityState previousState) {
        owner.animation.setAnimation(owner.animIds.idle, false, -1);
    }

    @Override
    public void onFinish(EntityState nextState) {

    }

    @Override
    public EntityState computeNext() {
        return getNextState();
    }

    public EntityState getNextState() {
        return null;
    }
}
