/*
 * An enemy projectile that flies straight along its rotation for a while and then steers toward
 * its owner's target. Each update destroys it once its HP is zero or below and then runs
 * updateChase. Collisions apply a hit only to objects with ID 100 that the game world reports as
 * not blocked and targetable. On destruction it hides and may spawn its own impact effect. Every
 * instance shares one static CSV config, which the constructor loads through loadConfig and
 * _deallocateStatic releases.
 */
package enemy.bullets;

import app.screens3.GameplayScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import collision.RectShape;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class AriesBossBullet extends BaseBullet {

    /**
     * Goes up by 16 on each straight-flight update in updateChase; steering can start once it is
     * no longer below maxChaseTime.
     */
    public int chaseTimer;
    public float maxChaseTime;
    public float chaseSpeed;
    public final VfxData impactEffect2;

    public boolean isDeallocating = false;

    public AriesBossBullet() {
        super(613, 2);
        loadConfig();
        applyImpactFx(config);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        SpineSkeleton anim = animation.platformObject;
        if(anim!= null) bone = anim.skeleton.findBone("bloodBone");

        collision = new RectShape(this, 0, 0);
        impactEffect2 = VfxData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void renderBullet(PolygonSpriteBatch spriteBatch, Vec3 pointToUseForRendering) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, pointToUseForRendering);
    }

    @Override
    public void updateBullet() {
        // destroyBullet does not end this update, so updateChase still runs in the same call.
        if(bulletDef.currentHP <= 0)
            destroyBullet();

        updateChase();
    }

    @Override
    public boolean onCollision(AnimatedGameObject hitObject) {
        if (hitObject.ID == 100) {
            if (!GameplayScreen.gameWorld.isBlocked(hitObject)) {
                boolean isCollisionAllowed = GameplayScreen.gameWorld.isTargetable(hitObject);
                if (isCollisionAllowed) {
                    applyHit(hitObject);
                }
            }
        }
        // Returns false in every case, whether or not a hit was applied.
        return false;
    }

    @Override
    public void onHit(AnimatedGameObject hitObject) {}

    @Override
    public void onAfterCollision(AnimatedGameObject hitObject) {}

    @Override
    public void onDestroyed() {
        isHidden = true;
        // The chaser impact is a fallback: it spawns only when impactEffectId is 0, no
        // currentImpactEffect exists and the bullet lies inside LevelManager.objectRemoveRect.
        if(impactEffectId == 0 && currentImpactEffect == null && GeometryUtil.isInsideRect(this, LevelManager.objectRemoveRect))
            VfxData.createVfxAtPosition(impactEffect2, position, false, 1, 0.0f, 1.0f, false, this, false, null);
    }

    @Override
    public void animationEvent(int trackID, float trackTime, String eventName) {}

    @Override
    public void animationStateComplete(int trackID) {}

    @Override
    public void _deallocateClass() {
        // The flag turns any nested call made while super._deallocateClass runs into a no-op; it
        // is cleared afterwards so a later call works again.
        if(isDeallocating)
            return;

        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    /**
     * Overridden with no body, so the inherited bounds and sweep checks do not run for this
     * bullet.
     */
    @Override
    public void checkBounds() {}

    @Override
    public void checkSweepCollision() {}

    @Override
    public void paintDebug(PolygonSpriteBatch renderer, Vec3 CamPosition) {
        drawString(renderer, currentHP+"", 0, CamPosition);
    }

    public final void updateChase() {
        // Steering needs a non-immune owner that is neither dying nor dead, and chaseTimer at or
        // above maxChaseTime; otherwise the bullet flies straight and the timer advances. With
        // maxChaseTime 480 and the timer starting at 0, the values 0 to 464 fly straight, so
        // steering begins on the 31st update if the owner qualifies.
        if(!owner.isImmune && !owner.isDying() && !owner.isDead() && !(chaseTimer < maxChaseTime)) {
            TrailMotion.steerTowards(this, owner.targetPosition, chaseSpeed);
        }
        else {
            // Rebuilds a unit-length direction from rotation each update, with the X component
            // negated.
            velocity.coordX = -GeometryUtil.cos(rotation);
            velocity.coordY =  GeometryUtil.sin(rotation);
            TrailMotion.move(this);
            chaseTimer += 16;
        }
    }

    public static  void _initStatic()
    {
        config = null;
    }

    public static  void _deallocateStatic()
    {
        // Releases the shared config and clears it, so the next loadConfig reads the CSV again.
        if(config!= null)
            config.release();
        config = null;
    }

    public static void loadConfig()
    {
        // The CSV is read once; later constructors reuse the same static config.
        if(config != null) return;
        config = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/AriesBossBullet.csv");
    }

    public static EnemyConfig config;
}
