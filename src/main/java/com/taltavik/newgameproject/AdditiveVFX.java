/*
 * Pooled, short-lived skeleton animations that play once around a game entity and then remove
 * themselves. The createAdditiveVFX overloads take an instance from the shared static pool, set
 * its position, animation, tint, scale and draw order, and add it to the level's entity list. On
 * each update it can follow the caller's position or a bone's world position, and it reapplies
 * flip and scale. Painting is handed to DrawOrderObject, while animation events and completion are
 * forwarded to the caller. Completion marks the effect for removal, and onDestroy hands it back to
 * the pool. initAdditiveVFXPool must run before any create call, because create reads the static
 * pool directly.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.debug.DebugManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import game.collision.BaseBullet;

/*
 *   Caller handler methods will only be called if caller is not NULL
 * */
public class AdditiveVFX extends AnimatedGameObject {

    /**
     * Each constant below is the hash of a name string, computed once when the class loads, so
     * comparisons elsewhere can use ints instead of strings.
     */
    public static final int WEAK_SPOT_1 = PlatformService2.hashString("weakSpot1");
    public static final int BOSS_MUZZLE_3 = PlatformService2.hashString("bossMuzzle3");
    public static final int BOSS_MUZZLE_6 = PlatformService2.hashString("bossMuzzle6");
    public static final int BOSS_MUZZLE_7 = PlatformService2.hashString("bossMuzzle7");
    public static final int BOSS_MUZZLE_8 = PlatformService2.hashString("bossMuzzle8");
    public static final int BOSS_MUZZLE_RAY = PlatformService2.hashString("bossMuzzleRay");
    public static final int BOSS_RAY_MUZZLE1_ORANGE = PlatformService2.hashString("bossRayMuzzle1_orange");
    public static final int BOSS_RAY_MUZZLE1_SCORPIO = PlatformService2.hashString("bossRayMuzzle1_scorpio");
    public static final int BOSS_RAY_MUZZLE1_PURPLE = PlatformService2.hashString("bossRayMuzzle1_parpul");
    public static final int BOSS_RAY_MUZZLE2_ORANGE = PlatformService2.hashString("bossRayMuzzle2_orange");
    public static final int BOSS_RAY_MUZZLE2_SCORPIO = PlatformService2.hashString("bossRayMuzzle2_scorpio");
    public static final int BOSS_RAY_MUZZLE2_PURPLE = PlatformService2.hashString("bossRayMuzzle2_parpul");
    public static final int DASH = PlatformService2.hashString("dash");
    public static final int ENERGY_BALL_8 = PlatformService2.hashString("energyBall8");
    public static final int ENERGY_BALL_9 = PlatformService2.hashString("energyBall9");
    public static final int ENERGY_BALL_106 = PlatformService2.hashString("energyBall106");
    public static final int ENERGY_BALL_10 = PlatformService2.hashString("energyBall106");
    public static final int ENERGY_BALL_11 = PlatformService2.hashString("energyBall11");
    public static final int ENERGY_BALL_13 = PlatformService2.hashString("energyBall13");
    public static final int ENERGY_BALL_14 = PlatformService2.hashString("energyBall14");
    public static final int ENERGY_BALL_19 = PlatformService2.hashString("energyBall19");
    public static final int ENERGY_BALL_26 = PlatformService2.hashString("energyBall26");
    public static final int ENERGY_BALL_27 = PlatformService2.hashString("energyBall27");
    public static final int ENERGY_BALL_74 = PlatformService2.hashString("energyBall74");
    public static final int ENERGY_BALL_82 = PlatformService2.hashString("energyBall82");
    public static final int ENERGY_BALL_IMPACT_BIKE_FAT = PlatformService2.hashString("energyBall_impact");
    public static final int ENERGY_BALL_IMPACT_BIKE_BIG = PlatformService2.hashString("energyBall_impact68");
    public static final int ENERGY_BALL_IMPACT_BIKE_SMALL = PlatformService2.hashString("energyBall_impact14");
    public static final int ANT_TANK_ENERGY_BALL_1 = PlatformService2.hashString("antTank_energyBall1");
    public static final int BUG_BOSS_ENERGY_BALL_12 = PlatformService2.hashString("bugBoss_energyBall12");
    public static final int ENERGY_STORE_1 = PlatformService2.hashString("energyStore1");
    public static final int ENERGY_STORE_2 = PlatformService2.hashString("energyStore2");
    public static final int ENERGY_STORE_5 = PlatformService2.hashString("energyStore5");
    public static final int ENERGY_STORE_6 = PlatformService2.hashString("energyStore6");
    public static final int FIRE_BALL_1 = PlatformService2.hashString("fireBall1");
    public static final int IMPACT = PlatformService2.hashString("impact");
    public static final int IMPACT_5 = PlatformService2.hashString("impact5");
    public static final int KOMODO_LASER_IMPACT = PlatformService2.hashString("komodo_laserImpact");
    public static final int IMPACT_21_1 = PlatformService2.hashString("impact21.1");
    public static final int ENERGY_BALL_9_IMPACT = PlatformService2.hashString("energyBall_impact9");
    public static final int WALL_MACHINE_IMPACT = PlatformService2.hashString("wallMachineGun_impact");
    public static final int COMODO_YELLOW_IMPACT = PlatformService2.hashString("comodoYellow_impact");
    public static final int IMPACT_22 = PlatformService2.hashString("impact22");
    public static final int IMPACT_23 = PlatformService2.hashString("impact23");
    public static final int IMPACT_26_1 = PlatformService2.hashString("impact26.1");
    public static final int IMPACT_26_2 = PlatformService2.hashString("impact26.2");
    public static final int IMPACT_26_3 = PlatformService2.hashString("impact26.3");
    public static final int IMPACT_32 = PlatformService2.hashString("impact32");
    public static final int IMPACT_43 = PlatformService2.hashString("energyBall_impact43");
    public static final int IMPACT_33_WALL_CRAWLER = PlatformService2.hashString("impact33_wallCrawler");
    public static final int IMPACT_METAL_BODY = PlatformService2.hashString("impact_metalBody");
    public static final int FLYINGBOT_1_IMPACT = PlatformService2.hashString("flyingBot1-1_impact6");
    public static final int FLYINGBOT_2_IMPACT = PlatformService2.hashString("flyingBot1-2_impact6");
    public static final int HELICOPTER_1_IMPACT = PlatformService2.hashString("helicopter1_impact6");
    public static final int ROBOT_WITH_SHIELD_IMPACT_6 = PlatformService2.hashString("robotWithShield_impact6");
    public static final int T5_MG_IMPACT_6 = PlatformService2.hashString("t5_MG_impact6");
    public static final int T5_IMPACT = PlatformService2.hashString("t5Impact");
    public static final int WALL_TURRET_IMPACT_6 = PlatformService2.hashString("wallTurret_impact6");
    public static final int WALL_TURRET_IMPACT_22 = PlatformService2.hashString("wallTurret_impact22");
    public static final int HUMAN_TURRET_IMPACT_6 = PlatformService2.hashString("humanTurret_impact6");
    public static final int SUBMARINE_1_IMPACT_6 = PlatformService2.hashString("submarine1_impact6");
    public static final int SUBMARINE_2_IMPACT_6 = PlatformService2.hashString("submarine2_impact6");
    public static final int ANT_TANK_IMPACT_6 = PlatformService2.hashString("antTank_impact6");
    public static final int ANT_TANK_IMPACT_22 = PlatformService2.hashString("antTank_impact22");
    public static final int ANT_TANK_MUZZLE_5 = PlatformService2.hashString("antTank_muzzle5");
    public static final int BUG_BOSS_IMPACT_21 = PlatformService2.hashString("bugBoss_impact21");
    public static final int DANCINGBOT_IMPACT_22 = PlatformService2.hashString("dancingbot_impact22");
    public static final int CRAWLER_IMPACT_6 = PlatformService2.hashString("crawler_impact6");
    public static final int MOTHERTANK_IMPACT6 = PlatformService2.hashString("mother tank_impact6");
    public static final int JET_11 = PlatformService2.hashString("jet11");
    public static final int MACHINE_GUN = PlatformService2.hashString("machineGun");
    public static final int MUZZLE_14 = PlatformService2.hashString("muzzle14");
    public static final int MUZZLE_15 = PlatformService2.hashString("muzzle15");
    public static final int AERIAL_IMPACT = PlatformService2.hashString("aerialAi_impact");
    public static final int AERIAL_ENERGY_BALL = PlatformService2.hashString("aerialAi_energyBall");
    public static final int MUZZLE_16 = PlatformService2.hashString("muzzle16");
    public static final int MUZZLE_23 = PlatformService2.hashString("muzzle23");
    public static final int MUZZLE_24 = PlatformService2.hashString("muzzle24");
    public static final int MUZZLE_25 = PlatformService2.hashString("muzzle25");
    public static final int MUZZLE_26 = PlatformService2.hashString("muzzle26");
    public static final int MOTHER_TANK_MUZZLE = PlatformService2.hashString("motherTank_muzzle");
    public static final int TELEPORT = PlatformService2.hashString("teleport");
    public static final int WEAK_SPOT_6 = PlatformService2.hashString("weakSpot6");
    public static final int FORM_CHANGING = PlatformService2.hashString("formChanging");
    public static final int FORM_CHANGING_1 = PlatformService2.hashString("formChanging1");
    public static final int FORM_CHANGING_2 = PlatformService2.hashString("formChanging2");
    public static final int FORM_CHANGING_3 = PlatformService2.hashString("formChanging3");
    public static final int FORM_CHANGING_4 = PlatformService2.hashString("formChanging4");
    public static final int ARROW_1 = PlatformService2.hashString("arrow_1");
    public static final int ARROW_5 = PlatformService2.hashString("arrow_5");
    public static final int ARROW_MULTI = PlatformService2.hashString("arrow_multi");
    public static final int GROUND_RAY_1 = PlatformService2.hashString("groundRay1");
    public static final int WAVE = PlatformService2.hashString("wave");
    public static final int IMPACT_10 = PlatformService2.hashString("impact10");
    public static final int PLAYER_POWER_UP = PlatformService2.hashString("playerPowerUp");
    public static final int ZODIAC_BOSS_IMPACT = PlatformService2.hashString("shipBoss_impact");
    public static final int ZODIAC_BOSS_MUZZLE = PlatformService2.hashString("shipBoss_muzzle");
    public static final int DANCING_BOT_BOUNCE_IMPACT = PlatformService2.hashString("dancingBot_BounceImpact");
    public static final int SCORPIO_ENERGY_STORE = PlatformService2.hashString("scorpio_energyStore");
    public static final int BOSS_RAY_MUZZLE_1_PARPUL_IMPACT = PlatformService2.hashString("bossRayMuzzle1_parpul_impact");
    public static final int POWER_UP_BREAK = PlatformService2.hashString("_powerUpBrk");
    public static final int RANK_UP_BAR_EFFECT = PlatformService2.hashString("rankUP_effect");
    public static final int AERIAL_AIIMPACT_22 = PlatformService2.hashString("aerialAi_impact22");
    public static final int AERIAL_AI_BOSS_MUZZLE_5 = PlatformService2.hashString("aerialAi_bossMuzzle5");
    public static final int DASH_UP = PlatformService2.hashString("dashUp");
    public static final int HUMAN_MG_IMPACT_6 = PlatformService2.hashString("humanMG_impact6");
    public static final int HUMAN_MG_IMPACT_7 = PlatformService2.hashString("fatGuyBullet_impact");
    public static final int BOSS_BULLET = PlatformService2.hashString("bossBullet");
    public static final int PLAYER_LASER_MUZZLE = PlatformService2.hashString("playerLaser_muzzle");
    public static final int RESPAWN_VFX = PlatformService2.hashString("_respawn");
    public static final int BOX = PlatformService2.hashString("_boxOpen");
    public static final int VIP_BOX = PlatformService2.hashString("_boxOpenVIP");
    public static final int PLAYER_HAMMER_GUN_IMPACT = PlatformService2.hashString("playerHammerGun_impact");
    public static final int IMPACT_54 = PlatformService2.hashString("energyBall_impact54");
    public static final int IMPACT_65 = PlatformService2.hashString("energyBall_impact65");
    public static final int IMPACT_62 = PlatformService2.hashString("energyBall_impact62");
    public static final int CARD_LEGENDARY = PlatformService2.hashString("_cardLegendary");
    public static final int CARD_COMMON = PlatformService2.hashString("_cardCom");
    public static final int CARD_EPIC = PlatformService2.hashString("_cardEpic");
    public static final int CARD_RARE = PlatformService2.hashString("_cardRare");
    public static final int BOSS_BULLET_IMPACT = PlatformService2.hashString("bossBullet_impact");
    public static final int DANCING_BOT_SHOOT_IMPACT = PlatformService2.hashString("dancingBot_impact");
    public static final int SMALL_BLAST = PlatformService2.hashString("_smallBlast");
    public static final int MEDIUM_BLAST = PlatformService2.hashString("_medium");
    public static final int GIANT_BLAST = PlatformService2.hashString("_gaint");
    public static final int BIG_BLAST = PlatformService2.hashString("_big");
    /**
     * Shared by every instance and by all static factory methods. It is null until
     * initAdditiveVFXPool runs, and null again after _initStatic, deallocatePool or
     * _deallocateStatic.
     */
    public static ObjectPool pool;
    /**
     * Key under which paint registers this effect with DrawOrderObject. The short factory
     * overloads set it to 1 unless one is passed in.
     */
    public int VFXManagerIndex;
    /**
     * Entity that requested the effect. It receives event and completion callbacks, supplies the
     * followed position when moveWithEntity is set, and sets the default draw order.
     */
    private GameEntity caller;
    /**
     * When true, update copies bone's world position every frame, and bone must then be non-null.
     */
    private boolean moveWithBone;
    /**
     * When true, update copies the caller's position every frame. If moveWithBone is also true,
     * the bone position is applied second and wins.
     */
    private boolean moveWithEntity;
    /**
     * Stored here and pushed to the skeleton on every update rather than once, so the skeleton's
     * flip always matches this field.
     */
    private boolean flipX;
    /**
     * Bone whose world position seeds the start position in initialize and is tracked each frame
     * when moveWithBone is set.
     */
    private Bone bone;

    /**
     * Runs once per pooled instance. The skeleton binding, frame skip and time scale set here are
     * not touched by initialize, so they persist when the pool reuses the instance.
     */
    public AdditiveVFX() {
        super(423);
        animation = new BoneBoundEntity(this, AnimationIds.additiveVfxSkeleton);

        framesToSkip = 1;

        animation.platformObject.setTimeScale(2);
    }

    /**
     * Tears down the whole static pool. Every non-null pooled object in every list is deallocated,
     * each list is cleared, and the pool is disposed. The field ends null even when no pool
     * existed.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            // The list count comes from pool.pools.size() on each pass while indexing this array
            // snapshot, so the pools collection must not change during the loop.
            Object[] poolArrayObjects = pool.pools.toArray();
            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList poolByIndex = (ObjectList) poolArrayObjects[i];
                for (int j = 0; j < poolByIndex.size(); j++) if (poolByIndex.get(j) != null)
                    ((AdditiveVFX) poolByIndex.get(j))._deallocateClass();
                poolByIndex.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float coordx, float coordy, boolean moveWithEntity, int track, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, GameEntity caller, boolean moveWithBone, Bone bone) {
        // The returned instance comes from a fixed preallocation of 8, so a null here means the
        // pool has nothing to hand out and the caller gets null, not an exception.
        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (vfx == null) {
            DebugManager.logInfo("Additive VFX Pool Empty");
            return null;
        }
        vfx.initialize(animId, coordx, coordy, moveWithEntity, track, rotation, scale, flipX, r, g, b, a, VFXManagerIndex, caller, moveWithBone, bone);
        // The caller must be non-null, since both its name and, inside initialize, its drawOrder
        // are read.
        vfx.name = "Caller-" + caller.name;
        // Registering with the level's entity list is what makes the effect receive update, paint
        // and animation callbacks.
        LevelManager.getInstance().allEntities.add(vfx);
        return vfx;
    }

    /**
     * Hands the current pool to BaseBullet.registerPoolClass under this class, then drops the
     * static reference so later create calls no longer see it.
     */
    public static void deallocatePool() {
        BaseBullet.registerPoolClass(pool, AdditiveVFX.class);
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    /**
     * Creates the pool and preallocates 8 instances through the no-argument constructor. Any
     * exception is logged with its stack trace and not rethrown.
     */
    public static void initAdditiveVFXPool() {
        try {
            pool = new ObjectPool();
            pool.preallocate(AdditiveVFX.class, 8);
        } catch (Exception e) {
            DebugManager.logInfo("Error creating Additive VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Reentry guard for _deallocateClass, set only while that method is running.
     */
    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass() {
        // A nested call made while deallocation is already in progress, for example one reached
        // again through caller._deallocateClass, returns at once. This stops a cycle of
        // deallocations from recursing without end.
        if (blockDeallocation)
        {
            return;
        }

        blockDeallocation = true;
        if (caller != null) {
            // Deallocating an effect also deallocates the entity that spawned it, before the
            // references are cleared.
            caller._deallocateClass();
        }
        caller = null;
        bone = null;
        super._deallocateClass();

        // The guard is reset so that a later, separate deallocation of this pooled instance can
        // run again.
        blockDeallocation = false;
    }

    /**
     * This method will be called when timeline events of animtion are called
     */
    @Override
    public void animationEvent(int trackId, float currentTime, String eventName) {
        // The caller gets the effect instance, track, time and event name, and can react to named
        // timeline events. The caller null check is what the class note refers to.
        if (caller != null) caller.onAdditiveVFXEvent(this, trackId, currentTime, eventName);
    }

    @Override
    public void animationStateComplete(int trackId) {
        // The caller is notified before the effect is marked for removal, so its handler can still
        // read this instance's state.
        if (caller != null) caller.onAdditiveVFXComplete(this, trackId);
        removeAdditiveVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        return true;
    }

    @Override
    public void deallocate() {
        bone = null;
        caller = null;

        // Each link in the chain is checked because deallocate may run on an instance whose
        // animation was never set up or was already released.
        if (animation != null && animation.platformObject != null && animation.platformObject.loadData != null) {
            animation.platformObject.loadData.dispose();
        }
        if (animation != null) {
            animation.release();
        }
        // The collision object is inherited and may be null for this effect.
        if (collision != null) collision.clearReferences();
    }

    public void initialize() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject otherGameObject) {
        return false;
    }

    @Override
    public void update() {
        if (moveWithEntity) {
            position.coordX = caller.position.coordX;
            position.coordY = caller.position.coordY;
        }
        if (moveWithBone) {
            position.coordX = bone.getWorldX();
            position.coordY = bone.getWorldY();

        }
        animation.platformObject.skeleton.setFlipX(flipX);
        // Scale is pushed to the root bone each frame, so a setScale call made after creation
        // takes effect on the next update.
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // Skeleton transforms are recomputed after the position, flip and scale changes so that
        // drawing uses this frame's values.
        animation.updateTransform();
    }

    @Override
    public void onDestroy() {
        {
            // Returns the instance to the static pool so a later create call can reuse it. The
            // pool must still exist at this point.
            pool.release(this);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 cameraPos) {
        DrawOrderObject.addObject(VFXManagerIndex, this);
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Only sets the removal flag. The level's entity handling acts on it later, and onDestroy then
     * puts the instance back in the pool.
     */
    public void removeAdditiveVFX(){
        setRemove(true);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect rect) {
        return true;
    }

    /**
     * Resets every per-use field of a pooled instance. A non-null bone overrides coordx and
     * coordy, so bone-based factory overloads pass 0, 0 as placeholders.
     */
    private void initialize(int animId, float coordx, float coordy, boolean moveWithEntity, int track, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, GameEntity caller, boolean moveWithBone, Bone bone) {

        if (bone != null) {
            this.position.coordX = bone.getWorldX();
            this.position.coordY = bone.getWorldY();
        } else {
            position.coordX = coordx;
            position.coordY = coordy;
        }

        this.moveWithEntity = moveWithEntity;
        velocity.setXY(0, 0);
        this.rotation = rotation;

        // Resetting to the setup pose before the new animation starts stops a recycled skeleton
        // from keeping bone poses left over from its previous effect.
        animation.platformObject.skeleton.setToSetupPose();
        animation.setAnimation(animId, true, track);
        animation.updateTransform();
        setScale(scale);
        this.flipX = flipX;

        // The tint is stored on the object and also copied to the skeleton. Factory defaults of 1,
        // 1, 1, 1 leave the animation's own colours unchanged.
        tintColor.set(r, g, b, a);
        animation.platformObject.skeleton.setColor(tintColor);

        this.caller = caller;
        // The effect is drawn one step above its caller, so a caller with drawOrder 5 gives the
        // effect 6.
        drawOrder = caller.drawOrder + 1;
        this.VFXManagerIndex = VFXManagerIndex;
        // Clears the removal flag left by removeAdditiveVFX when this instance was last used, so
        // the reused effect is not dropped straight away.
        setRemove(false);
        this.moveWithBone = moveWithBone;
        this.bone = bone;

    }

    /**
     * Same as the other initialize, except that drawOrder is taken as given instead of being
     * derived from the caller.
     */
    private void initialize(int animId, float coordx, float coordy, boolean moveWithEntity, int track, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, GameEntity caller, boolean moveWithBone, Bone bone,int drawOrder ) {

        if (bone != null) {
            this.position.coordX = bone.getWorldX();
            this.position.coordY = bone.getWorldY();
        } else {
            position.coordX = coordx;
            position.coordY = coordy;
        }

        this.moveWithEntity = moveWithEntity;
        velocity.setXY(0, 0);
        this.rotation = rotation;

        animation.platformObject.skeleton.setToSetupPose();
        animation.setAnimation(animId, true, track);
        animation.updateTransform();
        setScale(scale);
        this.flipX = flipX;

        tintColor.set(r, g, b, a);
        animation.platformObject.skeleton.setColor(tintColor);

        this.caller = caller;
        this.drawOrder = drawOrder;
        this.VFXManagerIndex = VFXManagerIndex;
        setRemove(false);
        this.moveWithBone = moveWithBone;
        this.bone = bone;

    }

    /**
     * Same flow as the main factory, but it takes an explicit drawOrder. Its rotationX and
     * rotationY are passed on in the positions initialize treats as rotation and scale.
     */
    public static AdditiveVFX createAdditiveVFX(int animId, float coordx, float coordy, boolean moveWithEntity, int track, float rotationX, float rotationY, boolean flipX,float r, float g, float b, float a, int VFXManagerIndex, GameEntity caller, boolean moveWithBone, Bone bone,int drawOrder) {
        AdditiveVFX vfx = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (vfx == null) {
            DebugManager.logInfo("Additive VFX Pool Empty");
            return null;
        }
        vfx.initialize(animId, coordx, coordy, moveWithEntity, track, rotationX, rotationY, flipX, r, g, b, a, VFXManagerIndex, caller, moveWithBone, bone,drawOrder);
        vfx.name = "Caller-" + caller.name;
        LevelManager.getInstance().allEntities.add(vfx);
        return vfx;
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float coordx, float coordy, int track, GameEntity caller) {
        // Defaults used by most short overloads: no following, rotation 0, scale 1, no flip,
        // opaque white tint, VFXManagerIndex 1 and no bone.
        return createAdditiveVFX(animId, coordx, coordy, false, track, 0f, 1.0f, false, 1, 1, 1, 1, 1, caller, false, null);
    }
    public static AdditiveVFX createAdditiveVFX(int animId, float coordx, float coordy, float scale, int track, GameEntity caller) {
        // Like the overload above, but the scale is passed through instead of the default 1.
        return createAdditiveVFX(animId, coordx, coordy, false, track, 0f, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }
    public static AdditiveVFX createAdditiveVFX(int animId, Vec3 pos, boolean moveWithEntity, int track, GameEntity caller) {
        // Reads only the x and y of pos, so any z value is ignored.
        return createAdditiveVFX(animId, pos.coordX, pos.coordY, moveWithEntity, track, 0f, 1.0f, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, Vec3 pos, boolean moveWithEntity, int track, float rotationX, float rotationY, GameEntity caller) {
        // rotationX and rotationY land in the rotation and scale slots of the main factory.
        return createAdditiveVFX(animId, pos.coordX, pos.coordY, moveWithEntity, track, rotationX, rotationY, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, Vec3 pos, boolean moveWithEntity, int track, float rotationX, float rotationY, boolean flipX, GameEntity caller) {
        // Adds flipX to the overload above. Tint, manager index and bone stay at their defaults.
        return createAdditiveVFX(animId, pos.coordX, pos.coordY, moveWithEntity, track, rotationX, rotationY, flipX, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float coordx, float coordy, boolean moveWithEntity, int track, GameEntity caller) {
        // Coordinates are given as floats instead of a Vec3. The rest uses the defaults.
        return createAdditiveVFX(animId, coordx, coordy, moveWithEntity, track, 0F, 1.0F, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float coordx, float coordy, boolean moveWithEntity, int track, float rotationX, float rotationY, GameEntity caller) {
        // Float-coordinate form of the rotation overload. It uses no bone and an opaque white
        // tint.
        return createAdditiveVFX(animId, coordx, coordy, moveWithEntity, track, rotationX, rotationY, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, boolean moveWithEntity, int track, float rotationX, float rotationY, GameEntity caller, boolean moveWithBone, Bone bone) {
        // Start position comes from the bone when it is non-null. With a null bone the effect
        // starts at 0, 0.
        return createAdditiveVFX(animId, 0, 0, moveWithEntity, track, rotationX, rotationY, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, int track, GameEntity caller, boolean moveWithBone, Bone bone) {
        // Bone-anchored effect with default rotation, scale and tint. Passing moveWithBone false
        // places it once at the bone and leaves it there.
        return createAdditiveVFX(animId, 0, 0, false, track, 0, 1.0f, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, int track, boolean flipX, GameEntity caller, boolean moveWithBone, Bone bone) {
        // Adds flipX to the bone-anchored overload above.
        return createAdditiveVFX(animId, 0, 0, false, track, 0, 1.0f, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, int track, float scale, boolean flipX, GameEntity caller, boolean moveWithBone, Bone bone) {
        // Adds a scale to the flipped bone-anchored overload.
        return createAdditiveVFX(animId, 0, 0, false, track, 0, scale, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float coordx, float coordy, boolean moveWithEntity, int track, float rotationX, float rotationY, Color color, GameEntity caller) {
        // The Color's components are read here, so later changes to that Color object do not
        // affect the effect. The manager index stays at the default 1.
        return createAdditiveVFX(animId, coordx, coordy, moveWithEntity, track, rotationX, rotationY, false, color.r, color.g, color.b, color.a, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, float coordx, float coordy, int track, int VFXManagerIndex, GameEntity caller) {
        // Default effect whose manager index is chosen by the caller, which sets the
        // DrawOrderObject key used in paint.
        return createAdditiveVFX(animId, coordx, coordy, false, track, 0f, 1.0f, false, 1, 1, 1, 1, VFXManagerIndex, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int animId, Vec3 pos, boolean moveWithEntity, int track, float rotationX, float rotationY, boolean flipX, int VFXManagerIndex, GameEntity caller) {
        // The most complete Vec3 form, with flip and manager index. It uses an opaque white tint
        // and no bone.
        return createAdditiveVFX(animId, pos.coordX, pos.coordY, moveWithEntity, track, rotationX, rotationY, flipX, 1, 1, 1, 1, VFXManagerIndex, caller, false, null);
    }

}
