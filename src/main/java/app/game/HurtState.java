/*
 * Plays a one-shot hurt animation chosen by hurtLevel, stance and ground contact, and shows a HUD
 * label and plays a sound when the state starts. The state machine forwards animation-complete
 * notices to onUpdate, which sets hurtPending. On each tick, computeNext releases anything the
 * owner holds and then returns idle state 121 once that flag is set.
 */
package app.game;

import app.camera.CameraManager;
import app.debug.DebugManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.HudText;
import com.taltavik.newgameproject.SoundManager;

/**
 * State 15 — Plays a hurt animation chosen by the owner's stance and ground
 * contact, then returns to {@link IdleState} once the animation completes.
 */
public class HurtState extends EntityState {
        public GameEntity   linkedEntity;
        /**
         * Set by onUpdate and cleared at the end of onStart; while it is false, resolveExit keeps
         * this state active.
         */
        public boolean      hurtPending;
        public int previousStateId;
        /** When 2, the dedicated level-2 hurt animation is used. */
        public int hurtLevel;
        /**
         * Re-entry guard, so a nested stop call made during the first one returns at once.
         */
        public boolean disposing = false;

        public HurtState(EnemyEntity player, StateMachine machine) {
                super(player, machine);
                priority = 15;
        }

        @Override
        public void stop() {
                if (disposing) return;
                disposing = true;
                if (linkedEntity != null) {
                        linkedEntity._deallocateClass();
                }
                linkedEntity = null;
                super.stop();
                disposing = false;
        }

        @Override
        public void onUpdate(int event) {
                hurtPending = true;
        }

        @Override
        public void onEvent(int event, float value, String text) {
        }

        // =========================================================================
        //  Lifecycle
        // =========================================================================

        @Override
        public void onStart(EntityState prev) {
                // Records the previous state's priority, which is also its key in the machine's
                // state map. prev must not be null; the machine passes the -1 sentinel when no
                // state ran before.
                previousStateId = prev.priority;
                playHurtAnimation();
                // Cleared after the animation starts, so a completion left over from an earlier
                // visit cannot end this one at once.
                hurtPending = false;
        }

        @Override
        public void onFinish(EntityState next) {
                // Only drops the reference; it is stop, not onFinish, that deallocates the linked
                // entity.
                this.linkedEntity = null;
        }

        @Override
        public EntityState computeNext() {
                // Release whatever the owner still holds
                if (owner.heldObject != null) {
                        owner.releaseHeldObject();
                }
                return resolveExit();
        }

        // =========================================================================
        //  Transition
        // =========================================================================

        public EntityState resolveExit() {
                if (hurtPending) return machine.getState(121);
                return null;
        }

        // =========================================================================
        //  Animation selection
        // =========================================================================

        public void playHurtAnimation() {
                // Checked in order: hurtLevel 2 wins over any stance, and stance 1 uses the air
                // variant only while off the ground. For example, stance 1 on the ground falls
                // through to the default hurt animation.
                if (hurtLevel == 2) {
                        owner.animation.setAnimation(owner.animations.hurtLevel2, false, 1);
                } else if (owner.stance == 3) {
                        owner.animation.setAnimation(owner.animations.hurtStance3, false, 1);
                } else if(owner.stance == 2) {
                        owner.animation.setAnimation(owner.animations.hurtStance2, false, 1);
                } else if(owner.stance == 1 && !owner.isOnGround) {
                        owner.animation.setAnimation(owner.animations.hurtAirStance1, false, 1);
                } else {
                        owner.animation.setAnimation(owner.animations.hurt, false, 1);
                }
                // The label text is passed only while top-level debug is on.
                String hurtLabel = DebugManager.topLevelDebug ? "Player Hurt" : null;
                CameraManager.showText(HudText.Style.primary, 1, hurtLabel);
                SoundManager.playSoundBasic(363, false);

        }
}
