/*
 * Runs an enemy entity's death. onStart zeroes HP, picks a death animation from the cause passed
 * to setDeathSource, stops movement, and pushes the entity away from its killer when that
 * animation is knockback. Each computeNext advances a timer built with 1.2 by the owner's frame
 * delta; when the timer fires, the owner respawns and gets a machine gun drone. setDeathSource has
 * to be called before the state starts, because onStart reads killer, deathReason and
 * respawnInPlace.
 */
package app.game;

import app.analytics2.Analytics;
import app.camera.CameraManager;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.drone.BaseDrone;
import app.drone.MachineGunDrone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import app.common.KeyValueMap;
import respawn.RespawnManager;

public class DeadState extends GroundMoveState {

    public GameEntity killer;
    public int deathReason;
    public boolean respawnInPlace;
    public FrameTimer deathTimer;
    public boolean hasDied;

    public DeadState(EnemyEntity owner, StateMachine machine) {
        super(owner, machine);
        priority = 8;
        deathTimer = new FrameTimer(1.2f);
    }

    public void setDeathSource(GameEntity killer, int reason, boolean instant) {
        this.killer = killer;
        this.deathReason = reason;
        this.respawnInPlace = instant;
    }

    @Override
    public void stop() {
        // The inherited updating flag serves as a reentrancy guard, so a nested stop during
        // super.stop does nothing. The killer is passed to _deallocateClass and dropped before the
        // base stop runs.
        if (updating) return;
        updating = true;

        if (killer != null) killer._deallocateClass();
        killer = null;
        super.stop();
        updating = false;
    }

    @Override
    public void onUpdate(int deltaTime) {
    }


    @Override
    public void onEvent(int eventId, float fParam, String sParam) {
        switch (eventId) {
            // plays one random death sound, only once per death
            case 169:
                // hasDied is cleared in onStart, and that is what re-arms the sound for the next
                // death.
                if (!hasDied) {
                    hasDied = true;
                    int deathSFX = PlatformService2.randomIntInRange(361, 363);
                    SoundManager.playSoundBasic(deathSFX, false);
                }
                break;
        }
    }

    @Override
    public void onStart(EntityState previousState) {
        hasDied = false;
        deathTimer.start();
        owner.currentHP = 0;

        // Animation
        playDeathAnimation();

        if (owner.attachment != null) {
            owner.releaseAttachment();
            owner.attachmentReleased = true;
        }

        // Movement
        targetVelocity = 0;
        owner.velocity.coordX = 0;
        smoothing = 0.05f;

        // This test reads the animation that playDeathAnimation just chose, so that call must come
        // first. The knockback case applies to reason 3, or to a killer whose coin flip landed on
        // knockback.
        if (owner.animation.animationId == owner.animIds.dieKnockback) {
            owner.movingDirection = getKnockbackDirection(killer);

            // Facing is set opposite to movement, so the entity slides backward. With no killer
            // and facing 1, movingDirection becomes -1 and facing stays 1.
            owner.facingDirection = -owner.movingDirection;
            owner.velocity.coordX = EnemyEntity.deathKnockbackSpeed;
            targetVelocity = 0;
        }

        // Camera Tracking
        if (respawnInPlace && !CameraManager.isSuspendedState()) {
            owner.suspendedCamera = true;
            CameraManager.suspend();
        }

        // Analytics
        logDeathEvent();
    }

    @Override
    public void onFinish(EntityState nextState) {
        // Only killer is cleared; deathReason and respawnInPlace keep their values until the next
        // setDeathSource.
        killer = null;
    }


    @Override
    public EntityState computeNext() {
        // When advance reports the timer done, the block marks the owner respawning and moves it
        // to RespawnManager's computed spot. It gives the owner a drone with 150 ammo when create
        // returns one, then updates the animation once.
        if (deathTimer.advance(owner.deltaTime)) {
            deathTimer.stop();

            owner.respawning = true;
            owner.respawnAt( RespawnManager.computeRespawn(owner));

            BaseDrone droid = MachineGunDrone.create(owner);
            if (droid != null) {
                ((MachineGunDrone) droid).setAmmo(150);
            }
            owner.animation.update();
        }
        return nextStateOnDeath();
    }


    @Override
    public void stopMoving() {

    }

    @Override
    public void handleTurn() {

    }

    /**
     * Sends lives, the level index when a level is loaded, the last unlocked level and the
     * position as a PlayerDie event. Any exception is caught and only a debug line is logged, so
     * death handling carries on.
     */
    public final void logDeathEvent() {
        try {
            KeyValueMap eventParams = new KeyValueMap();
            eventParams.put("lives", PlayerProgress.getLives()+"");
            if (LevelManager.getCurrentLevel() != null) {
                eventParams.put("level", LevelManager.getCurrentLevel().getLevelIndex() + "");
            }
            eventParams.put("unlockedLevel", LevelManager.getLastLevelUnlocked());
            eventParams.put("playerPosition", owner.position);

            Analytics.logEvent("PlayerDie", eventParams, false);

        } catch (Exception e) {
            try {
                DebugManager.logInfo("Error while logging event");
            } catch (Exception e1) {
                DebugManager.logInfo("Error While Creating Analytics Die Event");
            }

        }
    }

    /**
     * A null killer gives the opposite of the current facing, and a bullet gives the sign of its x
     * velocity. Any other killer must be an AnimatedGameObject, since it is cast and its
     * movingDirection is used.
     */
    public final int getKnockbackDirection(GameEntity killerObject) {
        if ((killerObject == null)) {
            return -owner.facingDirection;
        }

        if (killerObject.isBullet) {
            return GeometryUtil.sign(killerObject.velocity.coordX);
        }

        AnimatedGameObject animatedGameObject = ((AnimatedGameObject) killerObject);
        return animatedGameObject.movingDirection;
    }

    public EntityState nextStateOnDeath() {
        return null;
    }

    /**
     * Cases are checked in order: reason 3 always gets knockback, any killer goes to
     * playAnimationForState, reason 2 picks one of two shock animations at random, and the rest
     * get the default. A mounted owner is unmounted first, and then the animation is advanced
     * twice and collision refreshed.
     */
    public void playDeathAnimation() {
        owner.stopActions();
        boolean needsRollback = false;
        if (owner.isMounted()) {
            owner.unmount();

            needsRollback = true;
        }

        if (deathReason == 3) {
            owner.animation.setAnimation(owner.animIds.dieKnockback, false, 1);
        } else if (killer != null) {
            playAnimationForState();
        } else if (deathReason == 2) {
            if (PlatformService2.randomIntBelow(2) == 1) {
                owner.animation.setAnimation(owner.animIds.dieShockA, false, 1);
            } else {
                owner.animation.setAnimation(owner.animIds.dieShockB, false, 1);
            }
        } else {
            owner.animation.setAnimation(owner.animIds.dieDefault, false, 1);
        }
        if (needsRollback){
            owner.animation.update();
            owner.animation.update();
            owner.collision.update();
        }
    }

    /**
     * A coin flip chooses within a pair: reason 2 gets shock B or shock A, and any other reason
     * gets default or knockback. So a killer with a reason other than 2 or 3 has a one-in-two
     * chance of the knockback push.
     */
    public final void playAnimationForState() {
        if (PlatformService2.randomIntBelow(2) == 1) {
            if (deathReason == 2) {
                owner.animation.setAnimation(owner.animIds.dieShockB, false, 1);
            } else {
                owner.animation.setAnimation(owner.animIds.dieDefault, false, 1);
            }
        } else {
            if (deathReason == 2) {
                owner.animation.setAnimation(owner.animIds.dieShockA, false, 1);
            } else {
                owner.animation.setAnimation(owner.animIds.dieKnockback, false, 1);
            }
        }
    }
}
