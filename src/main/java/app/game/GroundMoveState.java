package app.game;

import com.taltavik.gamemanager.GeometryUtil;

/**
 * Base state for horizontal movement: smooths the owner's velocity toward a
 * target speed and turns the owner according to its direction flags.
 *
 * <h3>Speed formula</h3>
 * <pre>targetVelocity = walkSpeed * factorOf(speedScale) * getSpeedMultiplier()</pre>
 */
public abstract class GroundMoveState extends EntityState {

        /**
         * Guards stop() against re-entry at this level; subclasses keep their own separate flags.
         */
        public boolean updating = false;
        /** Lerp smoothing factor (0–1) applied when changing velocity. Default 0.2. */
        public float smoothing = 0.2f;
        /** Computed target velocity for the current tick. */
        public float targetVelocity;

        /**
         * smoothing of 0.2 closes 20 percent of the remaining gap each tick, e.g. velocity 0
         * toward a target of 100 gives 20, then 36.
         */
        public GroundMoveState(EnemyEntity player, StateMachine machine) {
                super(player, machine);
        }

        public static void resetStatics() {
        }

        @Override
        public void stop() {
                if (updating) return;
                updating = true;
                super.stop();
                updating = false;
        }

        // =========================================================================
        //  Speed — all public for subclass override
        // =========================================================================

        /**
         * Returns the owner's speed multiplier while its looked-up type is 7,
         * otherwise 1.
         */
        public float getSpeedMultiplier() {
                // A multiplier of 1 leaves the speed unchanged for any looked-up type other than
                // 7.
                return owner.type == 7 ? owner.speedMultiplier : 1.0f;
        }

        // =========================================================================
        //  Steering helpers
        // =========================================================================

        /**
         * Stops, applies turning, then moves.
         *
         * @return {@code null} to stay in state; subclasses can layer exit logic on top
         */
        @Override
        public EntityState computeNext() {
                // Target speed is zeroed first, so the owner slows down unless a direction flag
                // sets a new target this tick.
                stopMoving();
                handleTurn();
                applyMovement();
                return null;
        }

        /**
         * A target of exactly zero uses lerpToZero instead of lerp.
         */
        public float smoothVelocity(float target) {
                if (target == 0.0f)
                        return GeometryUtil.dampedValue(owner.velocity.coordX, smoothing);
                else
                        return GeometryUtil.lerp(owner.velocity.coordX, target, smoothing);
        }

        /** Smoothly transitions velocity toward {@link #targetVelocity} and advances position. */
        public void applyMovement() {
                // A blocked owner slows toward zero but keeps its facing and target velocity for
                // when it is free again.
                if(owner.movementBlocked) {
                        owner.velocity.coordX = smoothVelocity(0.0f);
                } else {
                        owner.velocity.coordX = smoothVelocity(targetVelocity);
                }
                // velocity is a magnitude; movingDirection supplies the sign, and deltaTime scales
                // the step per tick.
                owner.position.coordX += owner.velocity.coordX * owner.movingDirection * owner.deltaTime;
        }

        /**
         * Faces and moves left or right according to the owner's direction flags.
         */
        public void handleTurn() {
                if (owner.leftPressed) {
                        owner.facingDirection = -1;
                        owner.movingDirection = -1;
                        computeTargetVelocity();
                }
                // Checked after the left flag, so when both flags are set the owner ends up facing
                // right.
                if (owner.rightPressed) {
                        owner.facingDirection = 1;
                        owner.movingDirection = 1;
                        computeTargetVelocity();
                }
        }

        /** Sets targetVelocity = walkSpeed * factorOf(speedScale) * speedMultiplier. */
        public void computeTargetVelocity() {
                // Example: walkSpeed 100 with a factor of 1.5 and a multiplier of 2 gives a target
                // of 300.
                targetVelocity = EnemyEntity.walkSpeed * GeometryUtil.factorOf(owner.speedScale) * getSpeedMultiplier();
        }

        /** Stops horizontal movement. */
        public void stopMoving() {
                targetVelocity = 0.0f;
        }
}
