/*
 * Flame shot of the fire gun that stays pinned to the player's gun bone while a particle effect
 * plays. setup starts three timers, and updateBullet advances them each frame. shootTimer spawns a
 * PlayerBullet carrying this flame's damage along the aim, but only while resetTimer still runs;
 * flashTimer clears hitRegistry; resetTimer firing calls releaseAttachment. Releasing frees the
 * FireGun, lets the effect play to its end and fades the sound out, and particleEffectComplete
 * then stops the sound and marks the flame for removal. The config, animation names and pool are
 * static, shared by all instances until _deallocateStatic.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.VfxData;

import app.common.ObjectList;
import app.common.SoundEffect;
import app.gun.FireGun;
import game.collision.BaseBullet;
import game.collision.TrailSettings;

public class FireGunBullet extends BaseBullet implements SoundCallback {

    /**
     * Loaded by the first constructed instance and released in _deallocateStatic; its anim and
     * criticalAnim entries fill the two name fields below.
     */
    public static EnemyConfig fireGunConfig;
    public static ObjectPool pool;
    public static String animationName;
    public static String criticalAnimationName;

    public ParticleVFX renderer;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean deallocating = false;
    public FireGun attachment;
    /**
     * Lifetime of the hold on the gun: when it fires, updateBullet releases the gun and stops it,
     * which also ends hit-bullet spawning.
     */
    public FrameTimer resetTimer;
    public FrameTimer flashTimer;
    public FrameTimer shootTimer;
    /**
     * Scratch settings reused for every hit bullet spawned in updateBullet, so each spawn
     * overwrites the previous values.
     */
    public TrailSettings spawnParams;

    public SoundEffect trackedEffect;
    public long trackedEffectId;
    /**
     * Sound volume factor eased toward blendState each frame; blendState is 1 once a sound is
     * tracked and 0 after release.
     */
    public float blendWeight;
    public int blendState;

    public FireGunBullet() {
        super(116, 1);
        isAdditiveAnim = false;
        // The config must be loaded before applyImpactFx reads it.
        loadConfig();
        applyImpactFx(fireGunConfig);
        hitId = 13;
        resetTimer = new FrameTimer(0.4f);
        flashTimer = new FrameTimer(0.1f);
        shootTimer = new FrameTimer(0.3f);
        spawnParams = new TrailSettings();
    }

    public static void _deallocateStatic() {
        if (fireGunConfig != null) fireGunConfig.release();
        fireGunConfig = null;
        if (pool != null) {
            // The list array is taken once, so the loop relies on pool.pools not changing size
            // while instances are deallocated.
            Object[] lists = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList objectList = (ObjectList) lists[i];
                for (int i2 = 0; i2 < objectList.size(); i2++) {
                    if (objectList.get(i2) != null) {
                        ((FireGunBullet) objectList.get(i2))._deallocateClass();
                    }
                }
                // Each list is cleared after its entries are deallocated, so the pool is empty
                // when disposed.
                objectList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        fireGunConfig = null;
        pool = null;
    }

    private void loadConfig() {
        // Only the first call loads; later instances reuse the static values.
        if (fireGunConfig == null) {
            fireGunConfig = new EnemyConfig("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");
            animationName = (String) fireGunConfig.properties.get("anim");
            criticalAnimationName = (String) fireGunConfig.properties.get("criticalAnim");
            VfxData.parseSpecWithType(animationName, 3);
            VfxData.parseSpecWithType(criticalAnimationName, 3);
        }
    }

    /**
     * Lights the flame for a shot from the template: its particle effect (the config's critical
     * one for a charged shot) at the player's gun bone, HP from damage, and the timers that spawn
     * its hit bullets and let go of the gun.
     */
    @Override
    public void setup(TrailSettings template) {
        initialize();
        loadFromTemplate(template);
        // currentHP and maxHP both start at the template damage; maxHP is later passed to each hit
        // bullet as its hp.
        currentHP = maxHP = damage;
        // The critical animation is chosen when isSticky is set; the renderer starts on getGunBone
        // and is rebound to the active bone each frame in updateBullet.
        renderer = ParticleVFX.create(isSticky ? criticalAnimationName : animationName, position.coordX, position.coordY, true, 1, rotation, 1, false, 255, 255, 255, 255, player.getGunBone(), this, false, false, false);
        resetTimer.start();
        shootTimer.start();
        flashTimer.start();
        updateObjectBounds();
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        renderer.paint(polygonSpriteBatch, point);
    }

    @Override
    public void spawnImpactEffect() {
        // No effect when the config gives impact id 0 or the flame is already done; the effect is
        // drawn at 0.4 of the horizontal scale.
        if (impactEffectId != 0 && !isDone) {
            AdditiveVFX.createAdditiveVFX(impactEffectId, getSpawnPosition(), false, 1, rotation, getScaleX() * 0.4f, false, this);
        }
    }

    @Override
    public void updateAnimation() {}

    @Override
    public void updateBullet() {
        // The flame follows the player's active gun bone
        Bone muzzle;
        if (player.isAltGunBoneActive()) {
            muzzle = player.getAltGunBone();
        } else {
            muzzle = player.getGunBone();
        }
        position.coordX = muzzle.getWorldX();
        position.coordY = muzzle.getWorldY();
        rotation = player.getGunRotation();
        renderer.setBone(muzzle);
        // Time scale is taken from the aim: rotation 0 gives 90, rotation 90 gives 0.
        renderer.setTimeScale(90.0f - rotation);
        renderer.update();
        if (resetTimer.advance(deltaTime)) {
            releaseAttachment();
            resetTimer.stop();
        }
        if (shootTimer.advance(deltaTime)) {
            // Spawn an invisible hit bullet along the flame direction
            float directionX = GeometryUtil.cos(rotation);
            float directionY = -GeometryUtil.sin(rotation);
            TrailSettings params = spawnParams;
            params.spawnX = position.coordX;
            params.spawnY = position.coordY;
            params.directionX = directionX;
            params.directionY = directionY;
            params.hp = maxHP;
            params.drawOrder = drawOrder + 1.0f;
            params.damage = damage;
            // Copies isSticky into the charged flag of the shared settings object; the settings
            // object is reused on every spawn.
            params.isCharged = isSticky;
            // No hit bullet is spawned once resetTimer has stopped, that is after the gun is
            // released.
            if (resetTimer.isRunning()) PlayerBullet.spawn(spawnParams);
        }
        if (flashTimer.advance(deltaTime)) {
            hitRegistry.clear();
        }
        if (trackedEffect != null) {
            // After onEvent the weight starts at 0.1 and rises toward 1; after release blendState
            // 0 pulls it toward silence.
            blendWeight = GeometryUtil.lerp(blendWeight, blendState, 0.1f);
            trackedEffect.updateVolume(trackedEffectId, blendWeight);
        }
    }

    @Override
    public void _deallocateClass() {
        // Returns at once while a deallocation of this instance is in progress, so nested calls
        // from super._deallocateClass do not repeat it.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void checkBounds() {
        // Leaving bulletRemoveRect stops the sound and sets isDone before destroyBullet, which
        // also keeps spawnImpactEffect from drawing.
        if (!GeometryUtil.isInsideRect(this, LevelManager.bulletRemoveRect)) {
            if (trackedEffect != null) trackedEffect.stop(trackedEffectId);
            isDone = true;
            destroyBullet();
        }
    }

    @Override
    public void checkSweepCollision() {}

    @Override
    public void animationEvent(int event, float loopCount, String animId) {}

    @Override
    public void animationStateComplete(int id) {}

    public void setAttachment(FireGun fireGun) {
        attachment = fireGun;
    }

    @Override
    public void onEvent(int event, long effectId, float volume) {
        // An id of -1 means there is no playing instance to track, so the callback is ignored.
        if (effectId != -1) {
            trackedEffectId = effectId;
            trackedEffect = SoundManager.getSound(event);
            blendWeight = 0.1f;
            blendState = 1;
            trackedEffect.updateVolume(trackedEffectId, blendWeight);
        }
    }

    /**
     * Only the first call acts, since attachment is cleared; restarting the renderer with
     * remove-on-complete lets the effect finish and reach particleEffectComplete.
     */
    public void releaseAttachment() {
        if (attachment != null) {
            attachment.setOwner(null);
            setAttachment(null);
            renderer.restart();
            renderer.markRemoveOnComplete();
            blendState = 0;
        }
    }

    @Override
    public void onDestroyed() {}

    @Override
    public void updateCollision() {}

    @Override
    public void onAfterCollision(AnimatedGameObject other) {}

    @Override
    public void onHit(AnimatedGameObject other) {}

    @Override
    public void onDestroy() {
        // If destroyed before resetTimer fired, the gun is still released here so it is not left
        // owned by a pooled instance.
        pool.release(this);
        if (resetTimer.isRunning()) {
            releaseAttachment();
            resetTimer.stop();
        }
    }

    @Override
    public void particleEffectComplete(ParticleEffect effect) {
        if (trackedEffect != null) trackedEffect.stop(trackedEffectId);
        // Removal follows the end of the particle effect rather than a timer.
        setRemove(true);
    }

    @Override
    public void updateObjectBounds() {
        // A 20 by 20 box centred on the position: at (100, 50) it spans 90 to 110 across and 40 to
        // 60 down.
        float x = position.coordX;
        left = x - 10.0f;
        right = x + 10.0f;
        float y = position.coordY;
        top = y - 10.0f;
        bottom = y + 10.0f;
    }
}
