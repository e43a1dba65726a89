/*
 * Static helpers that move an enemy each frame: gravity, snapping to the ground with slope
 * rotation, wall and ledge checks, patrol turning, and drawing. Every helper reads and writes the
 * public fields of the EnemyBase passed in, such as position, velocity, movingDirection,
 * isOnGround, canMoveForward and the cached belowCollisionPoly and sideCollisionPoly, and queries
 * level colliders through the LevelManager singleton. updatePhysics runs applyGravity before
 * alignToGround, so the ground probe can pull a falling enemy back onto the surface and set
 * isOnGround for the next frame. patrol relies on handleSideCollision running first, because
 * moveForward is only reached when the canMoveForward it sets allows it.
 */
package enemy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.platform.SpineSkeleton;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.debug.GameLog;
import app.game.EnemyEntity;
import collision.PolygonCollider;

public class EnemyPhysics {

    /**
     * Does nothing when the parent ID is 111 or a flying type. Otherwise velocity grows by gravity
     * * deltaTime, capped at maxVelocityY, and then moves position; e.g. gravity 1000 and
     * deltaTime 0.016 add 16 to velocity.coordY.
     */
    public static void applyGravity(EnemyBase enemy) {
        if (enemy.parent.ID != 111 && !AnimationNames.isFlying(enemy.parent.ID)) {
            // The detach from a platform or ID 9991 parent happens before the grounded check, so
            // it occurs even for an enemy standing on the ground.
            if (AnimationNames.isPlatform(enemy.parent.ID) || enemy.parent.ID == 9991) enemy.breakFromParent();
            // A grounded enemy neither accelerates nor moves vertically; alignToGround is what
            // clears isOnGround when support is lost.
            if (enemy.isOnGround){
                return;
            }
            enemy.velocity.coordY += enemy.gravity * enemy.deltaTime;
            if (enemy.velocity.coordY > enemy.maxVelocityY){
                enemy.velocity.coordY = enemy.maxVelocityY;
            }
            enemy.position.coordY += enemy.velocity.coordY * enemy.deltaTime;
        }
    }

    public static void updatePhysics(EnemyBase enemy, boolean updateRotation) {
        applyGravity(enemy);
        alignToGroundWithRotation(enemy, updateRotation);
    }

    /**
     * Probes the point at the front edge, x + movingDirection * width/2 (x 100, width 40,
     * direction -1 gives 80), at offsets of 0.5, 0.6 and 0.75 of the collision height from
     * position.coordY. It returns true if any probe hits a collider that the ignore-enemy and
     * death flags do not exclude.
     */
    public static boolean isBlockedAhead(EnemyBase enemy) {
        PolygonCollider front = LevelManager.getInstance().pickEntityWithFlags(enemy.position.coordX + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)), enemy.position.coordY + enemy.collision.getHeight() / 2f, PolygonCollider.FLAG_IGNORE_ENEMY | PolygonCollider.FLAG_DEATH);

        // On a platform or flying parent that has a collision polygon, only that polygon is tested
        // and the level colliders are not consulted.
        if (AnimationNames.isPlatform(enemy.parent.ID) || AnimationNames.isFlying(enemy.parent.ID)) {
            if (((AnimatedGameObject) enemy.parent).collision != null) {
                return ((AnimatedGameObject) enemy.parent).collision.containsPoint(enemy.position.coordX + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)), enemy.position.coordY + enemy.collision.getHeight() / 2f);
            }
        }
        if (front != null || LevelManager.getInstance().pickEntityWithFlags(enemy.position.coordX + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)), enemy.position.coordY + enemy.collision.getHeight() * 0.6f, PolygonCollider.FLAG_IGNORE_ENEMY | PolygonCollider.FLAG_DEATH) != null
                || LevelManager.getInstance().pickEntityWithFlags(enemy.position.coordX + (enemy.movingDirection * (enemy.collision.getWidth() * 0.5f)), enemy.position.coordY + enemy.collision.getHeight() * 0.75f, PolygonCollider.FLAG_IGNORE_ENEMY | PolygonCollider.FLAG_DEATH) != null ){
            return true;
        }
        return false;
    }
    public static void handleSideCollision(EnemyBase enemy) {
        // The probe sits at the front edge plus this frame's step, e.g. x 100, width 40, velocity
        // 200, deltaTime 0.05, direction 1 gives 100 + (20 + 10) = 130.
        float x = enemy.position.coordX + ((enemy.collision.getWidth() / 2f) + enemy.velocity.coordX * enemy.deltaTime) * enemy.movingDirection;
        float y = enemy.position.coordY;
        PolygonCollider hit_side = null;
        hit_side = LevelManager.getInstance().pickEntityFiltered(x, y, PolygonCollider.FLAG_IGNORE_ENEMY, enemy.sideCollisionPoly);

        if (hit_side == null) {
            // With no side hit, canMoveForward takes isBlockedAhead's result while the enemy is
            // grounded, alive and not keep-running, and is true otherwise.
            enemy.canMoveForward = enemy.isOnGround && enemy.currentHP > 0 && !enemy.isKeepRunning() ? isBlockedAhead(enemy) : true;

            return;
        }
        enemy.sideCollisionPoly = hit_side;

        // There is no return here, so after the fatal damage the hurt and surface checks below
        // still run.
        if (hit_side.deathCollider) {
            enemy.facingDirection = hit_side.offset[0] > enemy.position.coordX ? 1 : -1;
            enemy.takeDamage(null, 999f);
        }
        // A hurt-only collider deals its damage but never blocks movement.
        if (hit_side.hurtNoCollisionCollider) {
            enemy.canMoveForward = true;

            enemy.takeDamage(null, hit_side.damage);
            return;
        }
        // The array holds pairs of crossing X and slope angle; the loop keeps the pair whose X
        // lies closest to the probe point.
        float[] angles = hit_side.getAnglesAtX(enemy.position.coordY);
        int index = 0;


        for (int i = 2; i < angles.length; i += 2) {
            if (Math.abs((enemy.position.coordX + (enemy.movingDirection * enemy.collision.getWidth() / 2) + (enemy.movingDirection * (enemy.velocity.coordX * enemy.deltaTime))) - angles[index]) >
                    Math.abs((enemy.position.coordX + (enemy.movingDirection * enemy.collision.getWidth() / 2)) + (enemy.movingDirection * (enemy.velocity.coordX * enemy.deltaTime)) - angles[i])) {
                index = i;
            }
        }

        // Signed by direction, a slope strictly between -60 and 0 counts as a wall the enemy can't
        // climb, so horizontal speed is zeroed.
        float p = (angles[index + 1] * enemy.movingDirection);
        if (p < 0 && p > -60) {
            enemy.canMoveForward = false;
            enemy.velocity.coordX = 0;
            return;
        } else {
            // Otherwise the enemy is pushed back so its front edge meets the crossing, e.g.
            // crossing 130, width 40, direction 1 gives x 110; movement stays blocked in both
            // cases.
            enemy.position.coordX = angles[(index)] + (-enemy.movingDirection * enemy.collision.getWidth() / 2);
            enemy.canMoveForward = false;
        }

    }
    public static float getDistance(float x, float y, EnemyEntity target) {
        return GeometryUtil.distance(x, y, target.center.coordX, target.center.coordY);
    }
    public static float getDistanceToTarget(EnemyBase enemy, float x, float y) {
        return GeometryUtil.distance(x, y, enemy.player.center.coordX, enemy.player.center.coordY);
    }
    /**
     * A missing bone is logged and yields -1, which callers must tell apart from a real distance.
     */
    public static float getBoneDistance(final EnemyBase enemy, final Bone bone) {
        if (bone == null) {
            GameLog.logError("Bone Not found for enemy " + enemy);
            return -1f;
        }
        return getDistanceToTarget(enemy, bone.getWorldX(), bone.getWorldY());
    }
    /**
     * An enemy bound to a parent bone, such as a parachute's, hangs at that bone.
     */
    public static void followParent(EnemyBase enemy) {
        Bone bone = enemy.parentBone;
        if (bone != null) {
            enemy.position.setXY(bone.getWorldX(), bone.getWorldY());
        }
    }

    /**
     * The tint is applied after the skeleton is drawn, so it affects the next paint call; the
     * collision outline is drawn only when a collider exists.
     */
    public static void paintEnemy(EnemyBase enemy, final PolygonSpriteBatch pbs, Vec3 cameraPosition) {
        SpineSkeleton.drawSkeletonAt(pbs, enemy.animation.platformObject.skeleton, cameraPosition);
        Color tintColor = enemy.tintColor;
        if (tintColor != null) {
            enemy.animation.platformObject.skeleton.setColor(tintColor);
        }
        if (enemy.collision != null) {
            enemy.collision.draw(pbs, cameraPosition);
        }
    }

    /**
     * A blocked enemy reverses both moving and facing direction and does not move this frame.
     */
    public static void patrol(EnemyBase enemy) {
        handleSideCollision(enemy);
        if (!enemy.canMoveForward) {
            enemy.movingDirection = -enemy.movingDirection;
            enemy.facingDirection = -enemy.facingDirection;
        } else {
            moveForward(enemy);
        }

    }

    public static void snapToGround(EnemyBase enemy) {
        alignToGround(enemy, enemy.collision.getHeight(), true);
    }

    /**
     * startPos is y plus half the height, matching the snap below that sets position to surface
     * minus half the height. A platform or flying parent that has a collision polygon counts as
     * ground without any probing.
     */
    public static void alignToGround(EnemyBase enemy, float height, boolean applyRotation) {

        float x = enemy.position.coordX;
        float y = enemy.position.coordY;
        float startPos = y + height / 2.0f;
        PolygonCollider below = null;
        if ((AnimationNames.isPlatform(enemy.parent.ID) || AnimationNames.isFlying(enemy.parent.ID)) && ((AnimatedGameObject) enemy.parent).collision != null) {
            enemy.isOnGround = true;
            return;
        }

        KeyValueMap hit = LevelManager.getInstance().findEntityAt(x, startPos);

        // Only when the probe finds more than one entity is each hurt collider containing the
        // point applied; human enemies take damage through takeDamageFromCollider.
        if (hit != null && hit.size() > 1) {
            ObjectCursor p = hit.keyIterator();


            while (p.next()) {
                PolygonCollider hit_collider = (PolygonCollider) hit.get(p.current());

                if ((hit_collider.hurtNoCollisionCollider || hit_collider.hurtCollider) && hit_collider.containsPoint(x, startPos)) {
                    if (enemy.isHuman) {
                        enemy.takeDamageFromCollider(hit_collider, hit_collider.damage);
                    } else {
                        enemy.takeDamage(null, hit_collider.damage);

                    }
                }
            }
        }


        below = LevelManager.getInstance().pickEntityFiltered(x, startPos, PolygonCollider.FLAG_IGNORE_ENEMY, enemy.belowCollisionPoly);


        if (below != null) {
            enemy.belowCollisionPoly = below;
            // A death collider kills the enemy
            if (below.deathCollider) {
                // The enemy is turned to move toward the collider's first offset while facing the
                // other way, then given fatal damage, and no snapping happens.
                enemy.movingDirection = (below.offset[0] > enemy.position.coordX) ? 1 : -1;
                enemy.facingDirection = -1 * enemy.movingDirection;
                enemy.takeDamage(null, 9999f);
                return;
            } else if (below.shock) {
                if (enemy.isHuman) {
                    enemy.takeDamageFromCollider(below, below.damage);
                } else {
                    enemy.takeDamage(null, below.damage);
                }
            } else if (below.hurtCollider || below.hurtNoCollisionCollider) {
                if (enemy.isHuman) {
                    enemy.takeDamageFromCollider(below, below.damage);
                } else {
                    enemy.takeDamage(null, below.damage);
                }
                // A hurt collider without collision leaves the enemy airborne so it keeps falling
                // through.
                if (below.hurtNoCollisionCollider) {
                    enemy.isOnGround = false;
                    return;
                }
            } else if (below.isPlatform && below.moveEnemy) {
                if (enemy.parent != null && enemy.parent.ID == 111) {
                    enemy.landFromParachute();
                }
                below.physicsBody.addChild(enemy);

            }


            // Pairs of surface Y and slope angle; the loop keeps the surface nearest the current
            // Y.
            float[] angles = below.getAnglesAtY(x);
            int index = 0;
            float distY = Math.abs(enemy.position.coordY - angles[index]);
            float temp;
            for (int i = 2; i < angles.length; i += 2) {
                temp = Math.abs(enemy.position.coordY - angles[(i)]);
                if (temp < distY) {
                    distY = temp;
                    index = i;
                }
            }

            float angle = 0;
            // An angle of exactly 90 leaves the target rotation at 0; otherwise the slope is
            // mirrored by direction and scaled, e.g. slope 20, direction 1 and factor 1 give -20.
            if (angles[(index + 1)] != 90) {
                angle = -enemy.movingDirection * angles[(index + 1)];
                angle = enemy.rotationFactor * angle;
            }

            // When the gap to the current rotation exceeds 180 degrees, 360 is taken off the
            // target before the steepness check and interpolation.
            if (Math.abs(enemy.rotation - angle) > 180) {
                angle -= 360;
            }
            // Above 70 degrees the surface is too steep: no snap happens, isOnGround keeps its
            // previous value, and a moving human reverses its horizontal velocity.
            if (Math.abs(angle) > 70) {
                if (enemy.isHuman && enemy.isMovingAnimation()) {
                    enemy.velocity.coordX = -enemy.velocity.coordX;

                }

            } else {
                if (applyRotation){
                    // Rotation eases 40% of the way toward the target each call rather than
                    // jumping.
                    enemy.rotation = GeometryUtil.lerpAngle(enemy.rotation, angle, 0.4f);
                }
                // For example, surface 300 and height 50 give position 275, rounded up with ceil.
                enemy.position.coordY = (float) Math.ceil(angles[(index)] - (height / 2));
                enemy.isOnGround = true;
            }

        } else {
            // No surface below means the enemy is airborne, so applyGravity acts on the next
            // update.
            enemy.isOnGround = false;
        }

    }
    public static void alignToGroundWithRotation(EnemyBase enemy, boolean updateRotation) {
        alignToGround(enemy, enemy.collision.getHeight(), updateRotation);
    }
    public static void moveForward(EnemyBase enemy) {
        // velocity.coordX acts as a speed and movingDirection gives the sign, e.g. speed 120,
        // deltaTime 0.5 and direction -1 move by -60.
        enemy.position.coordX += (enemy.movingDirection * enemy.velocity.coordX * enemy.deltaTime);
    }
}
