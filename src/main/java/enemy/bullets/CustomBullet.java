/*
 * A pooled enemy bullet that is configured per spawn from TrailSettings. It moves straight,
 * follows a parent bone, or homes on a target, and it can be turned into a player bullet.
 * spawnBullet takes an instance from the pool, setupFromData resets it, and the bullet joins
 * either the collision grid (unlocked) or the scene list (locked). Unlocked bullets share
 * per-animation data through CollisionGrid maps: `tempMap` holds trail setup written by
 * animationEvent, `cachePaintMap` records the first bullet of each animation, and the vertex,
 * index and texture maps feed paintFromCache. update then runs trails, movement, flipping,
 * skeleton caching, collision, bounds and lifetime in that order, and onDestroy returns the bullet
 * to the pool and releases its trails.
 */
package enemy.bullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.DefaultEntity;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.AnimationIds;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.screens3.GameplayScreen;
import collision.CompositeCollider;
import collision.RectShape;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.CollisionGrid;
import game.collision.TrailAssets;
import game.collision.TrailData;
import game.collision.TrailEffect;
import game.collision.TrailMotion;
import game.collision.TrailSettings;

public class CustomBullet extends BaseBullet {
    public static ObjectPool bulletPool;
    public static long pixels;
    public TrailSettings bulletData;
    public static EnemyConfig bulletConfig;
    public static KeyValueMap specialBulletIds;
    /**
     * Animation ids are hashed once at class load, so comparisons against `bulletData.animation`
     * are plain int checks.
     */
    public static final int sawLeftId = PlatformService2.hashString("saw_left");
    public static final int sawRightId = PlatformService2.hashString("saw_right");
    public static final int enemyBullet11Id = PlatformService2.hashString("enemyBullet11");
    public boolean flipOnBounce = false;
    public boolean isDeallocating = false;
    public int elapsed;
    public int energyBallId = PlatformService2.hashString("energyBall3");
    public Vec3 scratchPosition = new Vec3();
    public GameEntity target;
    public float chaseSpeed;
    public FrameTimer homingTimer;
    public Vec3 aimOffset;
    public FrameTimer attackTimer;
    public float steerAmount;
    public FrameTimer lifeTimer;
    public ObjectList collidedIds;
    public int seekRange = 300;
    public int defaultSpeed = 10;
    public boolean flipSprite = true;
    public boolean isSpecial;
    public TrailEffect trailEffect;
    public TrailData trailSpawnConfig;
    public ObjectList spawnedTrails = new ObjectList();
    public EntityBinding trailAnimation;
    public boolean trailSpawned;
    /**
     * One static scratch buffer of 100 floats shared by every instance, holding 20 vertices at the
     * 5-float stride paintFromCache uses.
     */
    public static float vertexBuffer[] = new float[2 * 50];
    public float spawnTimer = 0F;

    public CustomBullet() {
        super(610, 2);
        additiveAnimation = new BoneBoundEntity(this, AnimationIds.additiveVfxSkeleton, true);
        trailAnimation = animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton, true);

        loadConfig();

        collidedIds = new ObjectList();
        applyImpactFx(bulletConfig);
    }

    /**
     * Deallocates each non-null pooled bullet, clears each list and disposes the pool. The static
     * config and `specialBulletIds` are left untouched.
     */
    public static void _deallocateStatic() {

        if (bulletPool != null) {
            Object[] values = bulletPool.pools.values();

            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ObjectList pool = (ObjectList) values[i];

                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null)
                        ((CustomBullet) pool.get(j))._deallocateClass();
                }

                pool.clear();
            }

            bulletPool.dispose();
        }

        bulletPool = null;
    }

    public static void _initStatic() {
        bulletPool = null;
        specialBulletIds = null;
    }

    /**
     * Returns null after logging when the pool has no instance. Unlocked bullets go into the
     * collision grid, and locked ones go into the level's scene list.
     */
    public static CustomBullet spawnBullet(TrailSettings bulletData) {
        CustomBullet bullet = (CustomBullet) bulletPool.obtain(CustomBullet.class);

        if (bullet == null) {
            logBulletPoolEmpty("CustomBullet");
            return null;
        }

        bullet.setupFromData(bulletData);

        if (!bullet.isLocked) {
            EntitySpawner.addNamedObject(CollisionGrid.getInstance(), bullet, null);
        } else {
            EntitySpawner.addToSceneList(LevelManager.getInstance(), bullet, null);
        }

        return bullet;
    }

    // Animations listed here get a collider built from their skeleton.
    public static void initSpecialIds() {
        // Must run before any setupFromData, which looks up each bullet's animation id in this
        // map.
        specialBulletIds = new KeyValueMap();

        specialBulletIds.put(PlatformService2.hashString("playerBullet5"), 1);
        specialBulletIds.put(sawRightId, 1);
        specialBulletIds.put(sawLeftId, 1);

        specialBulletIds.put(PlatformService2.hashString("playerBullet57"), 1);
        specialBulletIds.put(PlatformService2.hashString("playerBullet58"), 1);
        specialBulletIds.put(PlatformService2.hashString("playerBullet56"), 1);
    }

    public static void loadConfig() {
        if (bulletConfig == null)
            bulletConfig = new EnemyConfig("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
    }

    @Override
    public void onDestroyed() {
        collision = null;
        isHidden = true;
    }

    @Override
    public void onAfterCollision(AnimatedGameObject other) {
    }

    @Override
    public void onHit(AnimatedGameObject other) {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch spriteBatch, Vec3 cameraPos) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, cameraPos);
        this.drawBounds(spriteBatch, cameraPos);

        if (DebugManager.topLevelDebug)
            collision.draw(spriteBatch, cameraPos);
    }

    @Override
    public void updateBullet() {
        // A bullet with a parent bone copies the bone's world position every frame, so its own
        // velocity is ignored. The rotation is negated only when `rotateWithParentBone` is set.
        Bone followBone = bulletData.parentBone;

        if (followBone != null) {
            position.coordX = followBone.getWorldX();
            position.coordY = bulletData.parentBone.getWorldY();

            if (bulletData.rotateWithParentBone)
                rotation = -bulletData.parentBone.getRotation();
        } else {
            if (flipOnBounce)
                applyGravity();
            TrailMotion.integrate(bullet, 1F);
        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating)
            return;

        isDeallocating = true;

        if (trailAnimation != null)
            trailAnimation.dispose();
        trailAnimation = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        // Event format, comma-separated: tag, dash-separated bone names, trail name, then an
        // optional size, type and offset. For example, "trailEffect,a-b,fire,40,3" gives two
        // bones, trail "fire", size 40 times scaleX and type 3. Only the first such event per
        // spawn is used, because `trailSpawned` is reset only in onDestroy.
        if (event.contains("trailEffect") && !trailSpawned) {
            String[] params = event.split(",");

            bulletData.trailName = params[2];

            String[] cc = params[1].split("-");

            bulletData.trailBones = new Bone[cc.length];

            for (int i = 0; i < bulletData.trailBones.length; i++) {
                bulletData.trailBones[i] = animation.platformObject.skeleton.findBone(cc[i]);
            }

            // The default size is half the animation width times scaleX: width 80 at scale 1.5
            // gives 60. The explicit size in params[3] is read only when a type is also present
            // (five or more parts).
            int size = (int) (animation.getWidth() / 2 * getScaleX());

            if (params.length >= 5) {
                size = (int) (Integer.parseInt(params[3]) * getScaleX());
                bulletData.trailType = Integer.parseInt(params[4]);
            }

            trailSpawned = true;

            // The offset is added to the shared settings object, so repeated spawns from the same
            // TrailSettings add up.
            if (params.length > 5)
                bulletData.trailOffset += Integer.parseInt(params[5]);

            int depth;

            if (bulletData.isChaser)
                depth = 5;
            else
                depth = 2;

            // Unlocked bullets do not get a trail here. The TrailData is stored in `tempMap` under
            // the animation id, reusing any existing entry, and later bullets of that animation
            // pick it up in setupFromData or update.
            if (!bulletData.locked) {
                TrailData trailData = (TrailData) CollisionGrid.getInstance().tempMap.get(bulletData.animation);

                if (trailData == null) {
                    trailData = new TrailData(bulletData.trailName, this, depth, depth, null, size, 255);
                    CollisionGrid.getInstance().tempMap.put(bulletData.animation, trailData);
                } else {
                    trailData.set(bulletData.trailName, this, depth, depth, null, size, 255);
                    CollisionGrid.getInstance().tempMap.put(bulletData.animation, trailData);
                }
            } else {
                int trailType;

                // Locked bullets spawn one trail per listed bone at once, and a type of 0 becomes
                // 8.
                if (bulletData.trailType == 0)
                    trailType = 8;
                else
                    trailType = bulletData.trailType;

                for (int i = 0; i < bulletData.trailBones.length; i++) {
                    TrailEffect effect = TrailAssets.obtain(new TrailData(bulletData.trailName, this, trailType, 0, bulletData.trailBones[i], size, 255), this);
                    if (effect != null) {
                        if (spawnedTrails == null)
                            spawnedTrails = new ObjectList();

                        spawnedTrails.add(effect);
                    }
                }
            }
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void cachePaint(PolygonSpriteBatch spriteBatch) {
        if (!isLocked)
            SpineSkeleton.drawEntitySkeleton(spriteBatch, animation.platformObject.skeleton, this);
    }

    public final void updateMovement() {
        // Time advances by deltaTime × 16, truncated to an int: deltaTime 1 adds 16, deltaTime 0.5
        // adds 8.
        elapsed = (int) (elapsed + deltaTime * 16F);

        if (elapsed < bulletData.switchTime) {
            movementSpeed = bulletData.moveSpeed;

            position.coordX += -movementSpeed * GeometryUtil.sin(rotation) * deltaTime;
            position.coordY += movementSpeed * GeometryUtil.cos(rotation) * deltaTime;
        } else {
            movementSpeed = chaseSpeed;

            // Unlike the lifetime check in update, this also treats a target that stopped being
            // targetable as gone, so the bullet coasts along its heading.
            if (target.currentHP <= 0F || !target.targetable) {
                velocity.coordX = -GeometryUtil.sin(rotation);
                velocity.coordY = GeometryUtil.cos(rotation);

                TrailMotion.move(this);
            } else {
                if (homingTimer != null && homingTimer.isRunning()) {
                    if (homingTimer.advance(deltaTime)) {
                        aimOffset = GeometryUtil.randomPointInCamera();

                        homingTimer.stop();
                        attackTimer.start();
                    }

                    TrailMotion.steerToTarget(this, target, steerAmount);
                } else if (attackTimer.isRunning()) {
                    if (attackTimer.advance(deltaTime)) {
                        attackTimer.stop();
                        destroyBullet();
                    }

                    TrailMotion.steerTowards(this, aimOffset, steerAmount);
                } else {
                    TrailMotion.steerToTarget(this, target, steerAmount);
                }
            }
        }
    }

    @Override
    public void delayedUpdate() {
        // Only player-converted bullets (type 1) retarget. The dead target and the player are
        // excluded, the radius is 4000, and DefaultEntity is the fallback.
        if (type == 1) {
            if (target.currentHP <= 0F) {
                collidedIds.clear();
                collidedIds.add(target.UID);
                collidedIds.add(GameplayScreen.gameWorld.getPlayer().UID);

                target = LevelManager.getInstance().findClosestEnemy(position, 4000F, collidedIds);

                if (target == null)
                    target = DefaultEntity.get();
            }
        }
    }

    /**
     * Undoes updateFlip's negation: both negate rotation under the same condition, because
     * updateFlip sets flipY. With velocity X at 3, flipY becomes false and rotation r becomes -r
     * for the skeleton update, then returns to r here.
     */
    public final void mirrorRotation() {
        if (flipSprite && !animation.platformObject.skeleton.getFlipY())
            rotation = -rotation;
    }

    public final void updateFlip() {
        if (flipSprite) {
            // Moving left (negative X velocity) flips the skeleton vertically.
            boolean flipX = velocity.coordX < 0F;

            animation.platformObject.skeleton.setFlipY(flipX);

            if (!flipX)
                rotation = -rotation;
        }
    }

    public void setupFromData(TrailSettings bulletData) {
        // `bulletData` is assigned before applyConfig, which writes defaults through
        // `this.bulletData` into the same shared settings object.
        initialize();

        this.bulletData = bulletData;

        flipSprite = bulletData.flipY;

        if (bulletData.isChaser)
            applyConfig(bulletData);

        // A negative lifeTime leaves `lifeTimer` as it was, and a value of 0 or more starts a new
        // timer.
        if (bulletData.lifeTime >= 0F) {
            lifeTimer = new FrameTimer(bulletData.lifeTime);
            lifeTimer.start();
        }

        if (bulletData.additiveAnim) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = trailAnimation;
            isAdditiveAnim = false;
        }

        if (animation.platformObject != null)
            bone = animation.platformObject.skeleton.findBone("bloodBone");

        animation.platformObject.skeleton.setToSetupPose();

        applySettings(bulletData);

        // This also overwrites the chaseSpeed set by applyConfig, with the same value.
        chaseSpeed = movementSpeed = bulletData.speed;

        bulletDef = bulletData.owner;
        currentHP = bulletData.hp;
        animation.setAnimation(bulletData.animation, false, -1);
        impactEffectId = bulletData.impactEffectId;
        maxHP = currentHP;
        isSpecial = bulletData.animation == energyBallId;

        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateTransform();

        flipOnBounce = bulletData.flipOnBounce;

        int splashMode = bulletData.destroyBehavior;

        // destroyBehavior 0 keeps the previous `isSplashing`, 1 makes the bullet destroyable, and
        // any other value makes it non-destroyable.
        if (splashMode != 0)
            isSplashing = splashMode == 1;

        maxVelocityY = 10F;

        // Scales the existing velocity in place: (0, 1) at speed 6 becomes (0, 6).
        velocity.coordX *= movementSpeed;
        velocity.coordY *= movementSpeed;
        setRemove(false);
        isHidden = false;
        hitRegistry.clear();

        isLocked = bulletData.locked;

        // Animations listed in `specialBulletIds` get a composite collider built from the
        // skeleton. All others get a fixed 65 by 65 rectangle.
        boolean compositeBullet = specialBulletIds.get(animation.animationId) != null;

        if (compositeBullet)
            collision = new CompositeCollider(animation.platformObject.skeleton, this);
        else
            collision = new RectShape(this, 65, 65);

        updateObjectBounds();

        // Every spawn starts as an enemy bullet; convertToPlayerBullet later switches this to 1.
        type = 2;

        if (isSplashing)
            collision.setLayer("enemyBulletDestroyable");
        else {
            targetable = false;
            collision.setLayer("enemyBulletNonDestroyable");
        }

        animation.platformObject.skeleton.setFlipY(!flipSprite);

        applyCollisionSettings(bulletData);

        // Locked bullets and these animations draw their own skeleton instead of the shared cache.
        boolean state = true;

        if (!isLocked) {
            if (bulletData.animation != sawLeftId && bulletData.animation != sawRightId && bulletData.animation != PlatformService2.hashString("enemyBullet69") && bulletData.animation != enemyBullet11Id) {
                state = false;
            }
        }

        isVisible = state;

        if (!isLocked) {
            // Unlocked bullets reuse the trail setup that an earlier bullet of the same animation
            // stored.
            trailSpawnConfig = (TrailData) CollisionGrid.getInstance().tempMap.get(bulletData.animation);

            if (trailSpawnConfig != null)
                trailEffect = TrailAssets.obtain(trailSpawnConfig, this);
        }
    }

    public final void applyConfig(TrailSettings bulletData) {
        elapsed = 0;
        targetable = true;
        // A zero moveSpeed becomes 10 and a non-positive switchTime becomes 300 (`seekRange`).
        // Both are written into the shared settings.
        this.bulletData.moveSpeed = bulletData.moveSpeed == 0F ? defaultSpeed : bulletData.moveSpeed;
        this.bulletData.switchTime = bulletData.switchTime > 0F ? bulletData.switchTime : seekRange;
        chaseSpeed = bulletData.speed;
        steerAmount = bulletConfig.angularVelocity;

        // The player-chaser turn rate applies only if `type` is already 1 when this runs.
        if (type == 1)
            steerAmount = bulletConfig.playerChaserAngularVelocity;

        float maxDuration = bulletData.chasingTimer;

        if (maxDuration > 0F) {
            homingTimer = new FrameTimer(maxDuration);
            homingTimer.start();
        }

        // The attack phase length is drawn at random between 1 and 12 for each spawn.
        attackTimer = new FrameTimer(PlatformService2.randomIntInRange(1, 12));
        target = GameplayScreen.gameWorld.getPlayer();
    }

    @Override
    public void initPlayerBullet() {
        convertToPlayerBullet();
    }

    public void convertToPlayerBullet() {
        collision.setLayer("playerBullet");
        type = 1;

        // Only chasers get periodic retargeting. The target starts as DefaultEntity, so the first
        // delayedUpdate replaces it once the default reports no HP.
        if (bulletData.isChaser)
            callDelayedUpdateEvery(30);

        target = DefaultEntity.get();
        targetable = false;
    }

    @Override
    public void onDestroy() {
        // The pool gets the bullet back first, and then its trails are released and `trailSpawned`
        // is reset so the next spawn can create trails again.
        bulletPool.release(this);

        if (trailEffect != null) {
            TrailAssets.release(trailEffect);
            trailEffect = null;
        }

        for (int i = 0; i < spawnedTrails.size(); i++) {
            TrailEffect trailEffect = (TrailEffect) spawnedTrails.get(i);
            TrailAssets.release(trailEffect);
        }

        spawnedTrails.clear();

        trailSpawned = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vec3 cameraPosition) {
        collision.draw(spriteBatch, cameraPosition);
    }

    @Override
    public void paintFromCache(PolygonSpriteBatch spriteBatch, Vec3 vec3) {
        if (!isVisible) {
            // Reuse the cached mesh of this animation, moved to this bullet's position and rotation.
            Array drawOrder = animation.platformObject.skeleton.getDrawOrder();

            // The three maps are keyed by animation id and then by draw-order slot; slots with no
            // cached vertices are skipped.
            KeyValueMap verticesMap = (KeyValueMap) CollisionGrid.getInstance().objectMap.get(animation.animationId);
            KeyValueMap indicesMap = (KeyValueMap) CollisionGrid.getInstance().lookupMap.get(animation.animationId);
            KeyValueMap texturesMap = (KeyValueMap) CollisionGrid.getInstance().indexMap.get(animation.animationId);

            int len = drawOrder.size;
            for (int i = 0; i < len; i++) {
                float[] spineVertices = (float[]) verticesMap.get(i);

                if (spineVertices != null) {
                    short[] spineIndices = (short[]) indicesMap.get(i);

                    System.arraycopy(spineVertices, 0, vertexBuffer, 0, spineVertices.length);

                    int spineVerticesLength = vertexBuffer.length;

                    // Only X and Y of each 5-float vertex change: each is offset by the bullet
                    // position, rotated about that position, then moved by the camera offset. A
                    // cached (10, 0) at position (100, 50), rotation 0 and camera (20, 10) gives
                    // (90, 40).
                    for (int s = 0; s < spineVerticesLength; s += 5) {
                        float worldX = position.coordX + vertexBuffer[s];
                        float worldY = position.coordY + vertexBuffer[s + 1];
                        vertexBuffer[s] = GeometryUtil.rotatePointX(position.coordX, position.coordY, worldX, worldY, rotation, 1F, 1F) - vec3.coordX;
                        vertexBuffer[s + 1] = GeometryUtil.rotatePointY(position.coordX, position.coordY, worldX, worldY, rotation, 1F, 1F) - vec3.coordY;
                    }

                    spriteBatch.draw((Texture) texturesMap.get(i), vertexBuffer, 0, spineVertices.length, spineIndices, 0, spineIndices.length);
                }
            }
        } else {
            SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, vec3);
        }

        if (DebugManager.topLevelDebug)
            collision.draw(spriteBatch, vec3);
    }

    @Override
    public void paintTrail(PolygonSpriteBatch spriteBatch, Vec3 vec3) {
        if (trailEffect != null)
            trailEffect.draw(spriteBatch, vec3);

        for (int i = 0; i < spawnedTrails.size(); i++) {
            TrailEffect trailEffect = (TrailEffect) spawnedTrails.get(i);

            trailEffect.draw(spriteBatch, vec3);
        }
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect cameraBounds) {
        // Marks the bullet global on every check, before the base visibility test runs.
        isGlobalEntity = true;

        return super.shouldUpdateObject(cameraBounds);
    }

    @Override
    public String toString() {
        return super.toString() + " owner [" + bulletDef.getClass().getSimpleName() + "]";
    }

    @Override
    public void update() {
        if (bulletData != null) {
            // These level counters go up once per update call for each qualifying bullet.
            if (bulletData.isChaser && !bulletData.locked)
                LevelManager.spawnCount++;

            if (bulletData.owner instanceof BulletSpawner) {
                if (((BulletSpawner) bulletData.owner).targetPlayer)
                    LevelManager.collisionCount++;
            }
        }

        if (trailEffect != null)
            trailEffect.update();

        for (int i = 0; i < spawnedTrails.size(); i++) {
            TrailEffect trailEffect = (TrailEffect) spawnedTrails.get(i);
            trailEffect.update();
        }

        // Chasers use the timed homing movement, and all other bullets follow a bone or integrate
        // their velocity.
        if (bulletData.isChaser)
            updateMovement();
        else
            updateBullet();

        followPlatformMotion();
        updateFlip();

        CollisionGrid grid = CollisionGrid.getInstance();

        if (!isVisible) {
            // Only the first bullet of each animation updates a full skeleton here. Later bullets
            // skip the transform and draw from that bullet's cache.
            if (!grid.cachePaintMap.containsKey(animation.animationId)) {
                // The first bullet of an animation fills the shared cache at the origin without rotation.
                scratchPosition.set(position);
                position.set(Vec3.ZERO);

                float savedRotation = rotation;
                rotation = 0F;
                grid.cachePaintMap.put(animation.animationId, this);
                animation.updateTransformFlag(isSpecial);
                rotation = savedRotation;

                position.set(scratchPosition);
            } else {
                if (DebugManager.topLevelDebug)
                    DebugOverlay.logDebugFill("SavedSkeletonUpdates", ++LevelManager.getInstance().debugRenderedCount);

                // A later bullet can spawn before the first bullet's animation event stores trail
                // data, so the lookup is retried each frame until a trail is obtained.
                if (trailEffect == null) {
                    trailSpawnConfig = (TrailData) CollisionGrid.getInstance().tempMap.get(bulletData.animation);

                    if (trailSpawnConfig != null)
                        trailEffect = TrailAssets.obtain(trailSpawnConfig, this);
                }
            }
        } else {
            animation.updateTransformFlag(isSpecial);
        }

        mirrorRotation();
        updateCollision();
        checkBounds();

        // The lifetime is checked last, after collision and bounds have run for this frame.
        if (lifeTimer != null && lifeTimer.advance(deltaTime)) {
            lifeTimer.stop();
            destroyBullet();
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }
}
