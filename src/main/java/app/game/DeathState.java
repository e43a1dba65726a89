package app.game;

import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;

// ============================================================================
//  DeathState  –  priority 24
//
//  onStart:
//    - Starts the 2 s death timer
//    - Plays the death animation once (stance 2 has its own variant)
//    - Schedules the default music fade
//
//  When the death animation completes, the dead loop plays (stance 2 has
//  its own variant).
//
//  Animation event 46 is passed on to the owner.
//
//  Per-frame update:
//    - When the timer fires: goes to the results unless the current level
//      skips them, otherwise updates the screen from its state; then stops
//      the timer
//    - Returns null (no further transition)
//
//  stop: resets and nulls the death timer
// ============================================================================

public class DeathState extends EntityState {

        /**
         * Set to null by stop(), so computeNext must not run after stop().
         */
        public FrameTimer deathTimer;
        public boolean            disposing = false;

        public DeathState(EnemyEntity player, StateMachine machine) {
                super(player, machine);
                priority  = 24;
                // Fires 2 seconds after start(); computeNext then leaves the level.
                deathTimer = new FrameTimer(2.0f);
        }

        // -------------------------------------------------------------------------
        //  Animation complete
        // -------------------------------------------------------------------------

        @Override
        public void onUpdate(int event) {
                if (owner.stance == 2) {
                        // Loops with count -1, replacing the one-shot death animation when it
                        // completes.
                        owner.animation.setAnimation(owner.animations.deadLoopStance2, false, -1);
                } else {
                        owner.animation.setAnimation(owner.animations.deadLoop, false, -1);
                }
        }

        // -------------------------------------------------------------------------
        //  Event
        // -------------------------------------------------------------------------

        @Override
        public void onEvent(int event, float value, String text) {
                if (event == 46) {
                        owner.handleDeathEvent();
                }
        }

        // -------------------------------------------------------------------------
        //  onEnter / onExit
        // -------------------------------------------------------------------------

        private void playDeathAnimation() {
                // The timer starts with the animation, so the exit runs 2 s after entry however
                // long the animation lasts.
                deathTimer.start();
                if (owner.stance == 2) {
                        owner.animation.setAnimation(owner.animations.deathStance2, false, 1);
                } else {
                        owner.animation.setAnimation(owner.animations.death, false, 1);
                }

        }

        @Override
        public void stop() {
                if (disposing) return;
                disposing = true;
                if (deathTimer != null) {
                        // The flag is reset before the reference is dropped, so a pending fire is
                        // cleared along with the timer.
                        deathTimer.resetFlag();
                }
                deathTimer = null;
                super.stop();
                disposing = false;
        }

        @Override
        public void onStart(EntityState prev) {
                playDeathAnimation();
                MusicManager.scheduleDefaultFade();
        }

        @Override
        public void onFinish(EntityState next) {

        }

        @Override
        public EntityState computeNext() {
                // When the death timer fires, leave the level.
                if (deathTimer.tick()) {
                        // The last mission refreshes the screen from its state instead of
                        // opening results.
                        if(!LevelManager.currentLevel.lastMission) {
                                GameplayScreen.getInstance().goToResults();
                        } else {
                                GameplayScreen.updateScreenFromState();
                        }
                        // Stopped after handling, so the exit runs once even though this state is
                        // never left.
                        deathTimer.stop();
                }

                return null;
        }
}
