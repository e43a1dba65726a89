package app.game;

import app.common.PlatformService2;
import com.taltavik.gamemanager.GeometryUtil;

/**
 * State 121 — the owner's idle state, entered when the state machine is built.
 *
 * <p>Plays the looping idle animation and pulls the owner onto its anchor
 * position, which moves by {@link EnemyEntity#idleDriftY} on Y every tick.
 *
 * <p>Subclasses can supply a follow-up state through {@link #getFallbackState()}.
 */
public class IdleState extends GroundMoveState {

        /**
         * Re-entry guard for this subclass, kept apart from the parent's updating flag.
         */
        public boolean stopping = false;


        /**
         * Cleared whenever the state starts.
         */
        public boolean landed;

        /** Hash of the "idle" animation name. */
        public static int idleAnimId = PlatformService2.hashString("idle");

        /**
         * Registered under 121, the state the machine enters on construction and after a hurt.
         */
        public IdleState(EnemyEntity player, StateMachine machine) {
                super(player, machine);
                priority = 121;
        }

        @Override
        public void stop() {
                if (stopping) return;
                stopping = true;
                super.stop();
                stopping = false;
        }

        @Override
        public void onUpdate(int event) {
        }

        @Override
        public void onEvent(int event, float value, String text) {
        }

        // =========================================================================
        //  Lifecycle
        // =========================================================================

        @Override
        public void onStart(EntityState prev) {
                // A loop count of -1 repeats the animation forever, so no completion event ends
                // the idle state.
                owner.animation.setAnimation(idleAnimId, false, -1);
                // The anchor is reset to the current position each time the state starts, so drift
                // restarts from where the owner stands.
                owner.anchorPosition.coordX = owner.position.coordX;
                owner.anchorPosition.coordY = owner.position.coordY;
                landed = false;
        }

        @Override
        public void onFinish(EntityState next) {
                // Leaving idle in stance 1 resets stanceFactor to 1.
                if (owner.stance == 1) owner.stanceFactor = 1.0f;
        }

        @Override
        public EntityState computeNext() {
                // Apply locomotion + turn-around first.
                EntityState locomotionResult = super.computeNext();
                // The parent's computeNext always returns null, so in practice this falls through
                // to the fallback.
                if (locomotionResult != null) return locomotionResult;
                return getFallbackState();
        }

        // =========================================================================
        //  Idle overrides — anchor follow, no target velocity, no turning
        // =========================================================================

        @Override
        public void applyMovement() {
                // The anchor moves by idleDriftY every tick, so the owner drifts on Y for as long
                // as it stays idle.
                owner.anchorPosition.coordY += EnemyEntity.idleDriftY;
                // A factor of 1.0 moves the owner fully onto the anchor, which amounts to setting
                // the position.
                owner.position.coordX = GeometryUtil.lerp(owner.position.coordX, owner.anchorPosition.coordX, 1.0f);
                owner.position.coordY = GeometryUtil.lerp(owner.position.coordY, owner.anchorPosition.coordY, 1.0f);
        }

        /**
         * Left empty so the direction flags can neither turn the owner nor set a speed while idle.
         */
        @Override
        public void handleTurn() {
        }

        @Override
        public void computeTargetVelocity() {
        }

        /**
         * Returns the follow-up state when locomotion yields none.
         * Default returns null (stay in idle).
         */
        public EntityState getFallbackState() {
                return null;
        }
}
