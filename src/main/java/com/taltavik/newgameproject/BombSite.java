/*
 * Runs a bomb site whose Spine animations form a state machine driven by external events and
 * animation completions. Event 614 arms it: SET plays once, then IDLE loops again. Event 616
 * detonates it: BLINK plays for the configured loop count, then BLAST, then EXPLODE, after which
 * the site removes itself, sends event 617 and asks the gameplay screen to show an ad before
 * moving on. Animation events on track 60 start the explosion spawner's effect; track 70 stops it
 * and spawns blasts on its targets. Config is a static loaded once and shared until
 * _deallocateStatic releases it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import app.common.PlatformService2;
import app.screens3.GameplayScreen;
import collision.RectShape;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class BombSite extends AnimatedGameObject {

    public boolean deallocating = false;
    public int blinkLoops;
    /**
     * Static, so all bomb sites share it: it is true from detonate until EXPLODE starts or the
     * site is re-armed.
     */
    public static boolean isExploding;

    /**
     * Deallocated and cleared by _deallocateStatic; detonate also clears it.
     */
    public static GameEntity pendingExplosion;

    public ExplosionSpawner explosionSpawner;

    public static EnemyConfig config;

    public BombSite(EntityMapInfo entityMapInfo) {
        super(350, entityMapInfo);
        AnimationIds.loadBombSite();
        // Config must be loaded before readConfig and initSpawner run, because both read from it.
        loadConfig();
        readConfig(entityMapInfo);

        animation = new BoneBoundEntity(this, AnimationIds.bombSiteSkeleton);
        isExploding = false;
        animation.setAnimation(AnimationNames.BOMB_SITE.IDLE, false, -1);
        (collision = new RectShape(this)).setLayer("layerPowerUp");
        initSpawner(config);
    }

    public static void loadConfig() {
        // Loads the CSV only once; later instances reuse it until _deallocateStatic sets config
        // back to null.
        if (config != null) return;
        config = new EnemyConfig("Configs/GameObjects/BombSite.csv");
    }

    private void readConfig(EntityMapInfo entityMapInfo) {
        // Per-entity map attributes override the shared config for gravity and for the downward
        // speed cap.
        gravity = entityMapInfo.attributes.containsKey("gravity")
                ? Float.parseFloat((String) entityMapInfo.attributes.get("gravity"))
                : config.gravity;

        maxVelocityY = entityMapInfo.attributes.containsKey("maxDownwardVelocity")
                ? Float.parseFloat((String) entityMapInfo.attributes.get("maxDownwardVelocity"))
                : config.maxDownwardVelocity;

        // Number of loops passed to BLINK in detonate; it is parsed through getFloatProperty and
        // truncated to an int.
        this.blinkLoops = (int) this.getFloatProperty("blinkLoop");

        platform_canBeSkipped = true;
    }


    public static void _deallocateStatic() {
        if(pendingExplosion != null) {
            pendingExplosion._deallocateClass();
        }
        pendingExplosion = null;
        if(config != null) config.release();
        config = null;
    }

    public static void _initStatic() {
        config = null;
        pendingExplosion = null;
        isExploding = false;
    }

    public final void detonate() {
        isExploding = true;
        pendingExplosion = null;
        animation.setAnimation(AnimationNames.BOMB_SITE.BLINK, false, blinkLoops);
    }

    public final void arm() {
        isExploding = false;
        animation.setAnimation(AnimationNames.BOMB_SITE.SET, false, 1);
    }

    public final void playExplosion() {
        animation.setAnimation(AnimationNames.BOMB_SITE.EXPLODE, false, 1);
        isExploding = false;
    }

    public final float getFloatProperty(String key) {
        // The entity attribute wins over the config property; if neither holds the key, parseFloat
        // receives null and throws.
        return Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault(key, (String) config.properties.get(key)));
    }

    public void initSpawner(EnemyConfig enemyConfig) {
        Array nativeBones = animation.platformObject.skeleton.getBones();

        // No spawner is built without a config, which is why update checks for null.
        if (enemyConfig != null) {
            // Blast names come from the config's comma-separated list, or default to two names;
            // each is hashed because the spawner takes hash ids.
            String[] blasts = enemyConfig.randomBlasts != null ?
                    GeometryUtil.splitString(enemyConfig.randomBlasts, ",") : new String[]{"smallBlast", "inAirExplosionBIG"};
            int[] blastHashes = new int[blasts.length];

            for (int i = 0; i < blastHashes.length; ++i) {
                blastHashes[i] = PlatformService2.hashString(blasts[i]);
            }

            // The big blast and blast interval also have defaults: VFX.SMALL_BLAST when bigBlast
            // is unset, and 0.20 when dieBlastTime is 0.
            int bigFxHash = enemyConfig.bigBlast != null ? PlatformService2.hashString(enemyConfig.bigBlast) : VFX.SMALL_BLAST;
            float blastTime = enemyConfig.dieBlastTime != 0 ? enemyConfig.dieBlastTime : 0.20F;

            this.explosionSpawner = new ExplosionSpawner(this, blastHashes, bigFxHash, blastTime, nativeBones);
        }
    }

    public void _deallocateClass() {
        // The guard stops a re-entrant call during spawner or superclass teardown from running
        // twice; it is cleared afterwards so the object can be deallocated again.
        if (deallocating) return;
        deallocating = true;

        if (explosionSpawner != null) explosionSpawner.dispose();
        explosionSpawner = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        if (trackIndex == 60) {
            explosionSpawner.startEffect();
        } else if (trackIndex == 70) {
            explosionSpawner.stopEffect();
            explosionSpawner.spawnOnTargets();
        }
    }

    @Override
    public void animationStateComplete(int j) {
        // Completion chain of a detonation: BLINK leads to BLAST, BLAST leads to EXPLODE via
        // playExplosion, and EXPLODE ends the site; SET returns to looping IDLE.
        if (j == AnimationNames.BOMB_SITE.BLINK) {
            animation.setAnimation(AnimationNames.BOMB_SITE.BLAST, false, 1);
        } else if (j == AnimationNames.BOMB_SITE.BLAST) {
            playExplosion();
        } else if (j == AnimationNames.BOMB_SITE.EXPLODE) {
            setRemove(true);
            GameplayScreen.gameWorld.sendEvent(617, this);
            GameplayScreen.getInstance().tryShowAdThenNext();
        } else if (j == AnimationNames.BOMB_SITE.SET) {
            animation.setAnimation(AnimationNames.BOMB_SITE.IDLE, false, -1);
        }
    }

    @Override
    public void onExternalEvent(int ev, GameEntity gameEntity) {
        super.onExternalEvent(ev, gameEntity);
        if (ev == 614) {
            arm();
        } else if (ev == 616) {
            detonate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPoint) {
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, cameraPoint);
        // The collision shape is drawn on every paint, not only in debug mode.
        collision.draw(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void update() {
        // Physics runs first, then the spawner, then the skeleton and collision updates, so both
        // follow the position that gravity and ground snapping just set.
        UnitPhysics.applyGravity(this);
        UnitPhysics.snapToGround(this);
        if (explosionSpawner != null) explosionSpawner.update();
        animation.updateTransform();
        collision.updatePosition();
    }

    @Override public void deallocate() {}
    @Override public void resetGameObject() {}
    @Override public void delayedUpdate() {}
    @Override public boolean onCollision(AnimatedGameObject animatedGameObject) { return false; }
}
