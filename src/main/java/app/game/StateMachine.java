package app.game;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.BulletSpawner;

/**
 * Owns one instance per state id, keyed by priority, and drives the owner through them.
 */
public class StateMachine {

        // ── State container ──────────────────────────────────────────────────────
        public KeyValueMap states;
        /**
         * Guards dispose() against re-entry from a nested stop().
         */
        public boolean             disposing = false;

        // ── Owner and current state ──────────────────────────────────────────────
        public EnemyEntity         player;
        public EntityState         currentState;

        public StateMachine(EnemyEntity player) {
                this.player   = player;
                this.states   = new KeyValueMap();

                // State 8: dead
                states.put(8,  new DeadState(player, this));

                // State -1: used as the previous state when nothing was active yet
                states.put(-1, new AnimationState2(player, this));

                // State 121: idle, entered on construction
                states.put(121, new IdleState(player, this));

                // State 15: hurt
                states.put(15, new HurtState(player, this));

                // State 24: death animation
                states.put(24, new DeathState(player, this));

                // Runs before the first state is entered; every state it may add must be in the
                // map before idle starts.
                setupStates();

                // Boot into the active state
                enterIdleState();
        }

        public final void setupStates() { }

        public void dispose() {
                if (disposing) return;
                disposing = true;

                if (currentState != null) {
                        // Only the active state is stopped; the other states stored in the map are
                        // left as they are.
                        currentState.stop();
                }
                currentState = null;
                disposing = false;
        }

        // =========================================================================
        //  Input / entity-event forwarding
        // =========================================================================

        /**
         * Forward an animation-complete notification to the active state.
         */
        public void forwardInput(int event) {
                // Assumes a current state exists, so calling this after dispose() fails with a
                // NullPointerException.
                currentState.onUpdate(event);
        }

        /**
         * Forward animation-system events to the active state.
         */
        public void forwardAnimationEvent(int event, float value, String text) {
                currentState.onEvent(event, value, text);
        }

        // =========================================================================
        //  State transitions
        // =========================================================================

        /**
         * Execute a state transition: finish the current state, start the new one.
         */
        public void changeState(EntityState next) {
                // currentState is switched before the old state finishes, so code running inside
                // finish() already sees the new state.
                EntityState old = currentState;
                currentState = next;
                // Assumes a current state exists; use enterIdleState() for the first entry.
                old.finish(next);
                next.start(old);
        }


        /**
         * Returns the dead state (8); the event id is not used.
         */
        public final EntityState getGroundState(int eventId) {
                // Every event id maps to the dead state 8.
                return getState(8);
        }

        /**
         * Returns the idle state (121).
         */
        public final EntityState getIdleState() {
                return getState(121);
        }

        public EntityState getState(int priority) {
                // Returns null for an id that was never registered, and callers cast the result
                // without checking.
                return (EntityState) states.get(priority);
        }

        /**
         * Always true here.
         */
        public boolean canChangeState() {
                return true;
        }

        public boolean isInGroundState() {
                // State 8 is the dead state, so this reports death rather than standing on the
                // ground.
                return currentState.priority == 8;
        }

        // =========================================================================
        //  Per-frame callbacks (called by GameEntity lifecycle)
        // =========================================================================

        public void onFrameStart() { }

        public void onSuspend() { }

        public void onResume() { }

        public void onStateEvent(int eventId, GameEntity sender) { }

        public void onAttachedState(GameEntity entity) { }

        // =========================================================================
        //  Advance (called by entity update loop)
        // =========================================================================

        /**
         * Called by the entity update loop. Lets the current state check for
         * exit conditions and perform the transition.
         */
        public void advanceState() {
                // A null result from the state means stay; any other state is switched to at once.
                EntityState next = currentState.advance();
                if (next != null) changeState(next);
        }

        /** Always false here. */
        public boolean isBlocked() { return false; }

        /**
         * Final update before rendering. Delegates to current state.
         */
        public void updateState() {
                currentState.onEnd();
        }

        // =========================================================================
        //  Death / special transitions
        // =========================================================================

        /**
         * Enter the death-animation state.
         */
        public void enterDeathState() {
                // Re-entering would restart the death timer and animation, so a repeat request is
                // ignored.
                if (currentState.priority == 24) return;
                changeState(getState(24));
        }

        /**
         * Enter the idle state (called on construction).
         */
        public void enterIdleState() {
                EntityState prev = currentState;
                // State -1 stands in as the previous state, so start() is never given null.
                if (prev == null) prev = getState(-1); // sentinel for "nothing"
                // On the first call nothing is active, so finish() is skipped.
                if (currentState != null) currentState.finish(getIdleState());
                currentState = getIdleState();
                currentState.start(prev);
        }

        /**
         * Switches to the dead state, passing it the source, direction and flag.
         */
        public void triggerDeath(GameEntity source, int hitDir, boolean isExplosive) {
                // Block death if already in death state or in ground state
                if (currentState.priority == 24) return; // Already dying
                // Both checks keep a second hit from resetting the death source or playing the die
                // animation again.
                if (isInGroundState()) return; // Already dead
                
                // Remove the attached entity, if any
                if (player.attachedEntity != null) {
                        player.attachedEntity.setRemove(true);
                }
                
                // Fetched before the source is stored; the cast holds because key 8 always holds a
                // DeadState.
                EntityState dead = getGroundState(hitDir);
                ((DeadState) dead).setDeathSource(source, hitDir, isExplosive);

                // Play "die" on the controlled entity
                GameplayScreen.gameWorld.getControlledEntity().animation.platformObject.setAnimationLooped(PlatformService2.hashString("die"), false);

                // Deactivate children with ID 353 whose timer is running
                ObjectList children = GameplayScreen.gameWorld.getControlledEntity().childrenList;
                // Only spawners whose timer is running are deactivated; the others are left
                // untouched.
                if (children != null) {
                        ObjectCursor cursor = children.iterator();
                        while (cursor.next()) {
                                GameEntity child = (GameEntity) cursor.current();
                                if (child != null && child.ID == 353) {
                                        // Assumes every child with ID 353 is a BulletSpawner;
                                        // anything else throws ClassCastException.
                                        BulletSpawner cannon = (BulletSpawner) child;
                                        if (cannon.spawnTimer.isRunning()) {
                                                cannon.deactivate();
                                        }
                                }
                        }
                }

                // The transition runs last, after the attached entity and the spawners have been
                // handled.
                changeState(dead);
        }


}
