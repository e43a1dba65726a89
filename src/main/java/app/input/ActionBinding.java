package app.input;

import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.platform.inputmapping.AG2Action;

public class ActionBinding {
    public ControlState owner;//control state that bound to this action (owner)
    public AG2Action action;//AG action

    //repeat timer
    public FrameTimer repeatTimer;

    //repeat state
    public int repeatCount;
    /**
     * The timer restarts on every fire, so it only ticks after 0.5 seconds without a fresh fire.
     */
    public boolean held;//true once repeat count exceeded 3; the release is then sent when the timer ticks

    public boolean consumed = false;

    public ActionBinding(ControlState owner, AG2Action action) {
        this.owner = owner;
        this.action = action;

        repeatTimer = new FrameTimer(0.5f);
    }

    /**
     * The press is sent first; then the count goes up and the timer restarts. The binding becomes
     * held from the fourth fire on, for example on a count of 4.
     */
    public void fire() {
        if(owner == null || owner.listener == null) return;

        owner.listener.onActionDown(action);

        repeatCount++;

        if (repeatTimer != null) repeatTimer.start();

        if(repeatCount > 3) held = true;
    }

    /**
     * While held, the release is kept back and sent later by update when the timer ticks.
     */
    public void release() {
        if(owner == null || owner.listener == null) return;

        if(held) return;

        if(owner != null && owner.listener != null) owner.listener.onActionUp(action);
    }

    public final void reset(){
        repeatTimer.stop();
        repeatCount = 0;
        held = false;
    }

    /**
     * When the timer ticks, a held binding sends its release, and the count, flag and timer are
     * all reset together.
     */
    public void update() {
        if(repeatTimer.tick()){
            if(held) owner.listener.onActionUp(action);
            reset();
        }
    }
}
