/*
 * Defines a collectible power-up that takes its tuning from a shared CSV config, which map
 * attributes can override per entity. Each frame it either falls under gravity onto the ground or
 * bounces inside the camera rectangle. The constructor runs initialize, which loads the config
 * first, then the stats, then the animation, because timers, flags and speeds from each step feed
 * the next. When the player touches a normal power-up, it is pulled toward the player and then
 * attaches the bullet spawners registered under its uniqueId. An ad power-up instead shows a
 * rewarded ad, and its ScreenLifecycle callbacks either drop a variant power-up as the reward or
 * remove it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.PlatformService2;
import app.common.ObjectList;
import app.common.KeyValueMap;
import app.currency.ScreenLifecycle;
import app.camera.CameraManager;
import collision.CollisionShape;
import collision.PolygonCollider;
import collision.RectShape;
import app.debug.DebugManager;
import app.game.EnemyEntity;
import app.screens2.PauseScreen;
import app.screens3.GameplayScreen;
import app.store.ShopManager;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class PowerUp extends AnimatedGameObject implements ScreenLifecycle {
    public static final int powerUpTypeId = PlatformService2.hashString( "powerup");
    public static final String[] variantNames = {
            "PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3",
            "PowerUpVariant4", "PowerUpVariant5"
    };
    public static final String[] chaserGunNames = {"PowerUpChaserGun"};
    /**
     * Counts chaser-gun pickups; activateChaserGuns raises it only while it is at most 5, so it
     * stops at 6.
     */
    public static int collectCount = 1;
    /**
     * Shared by every instance and loaded by the first loadConfig call; _initStatic clears it and
     * _deallocateStatic releases it.
     */
    public static EnemyConfig powerUpConfig;

    /**
     * Namespace key taken from BulletSpawnerRegistry in initAnimation, used later to look up the
     * spawners this pickup grants.
     */
    public String uniqueId = "";
    /**
     * Runs first when removeOnTimer is set; when it finishes, updateLifetime starts lifeTimer.
     */
    public FrameTimer pulseTimer;
    /**
     * Second phase of the lifetime: paint blinks the sprite while it runs, and the power-up is
     * removed when it finishes.
     */
    public FrameTimer lifeTimer;
    public boolean isRandom;
    public boolean removeOnTimer;
    public boolean moveInScreen;
    public float flySpeed;
    public boolean isAd;
    public String variant;
    public boolean painted;
    public boolean isAttracting;
    public boolean isDeallocating = false, isDropping;
    /**
     * Lerp factor used while attracting; it grows by 0.01 per frame, so the pull gets faster.
     */
    public float attractSpeed = 0.3f;

    public PowerUp(EntityMapInfo parameters) {
        this(parameters, false);
    }

    public static void _deallocateStatic() {
        if (powerUpConfig != null) powerUpConfig.release();
        powerUpConfig = null;
    }

    public static void _initStatic() {
        powerUpConfig = null;
    }

    /**
     * Builds an entity description whose name is the variant plus "." and a random number from 0
     * to 99, with zero rotation, unit scale and full color. It is placed at the given position,
     * its attributes force flying and timed removal, and it is added as a dropping power-up.
     */
    public static void spawnPowerUp(String powerUp, Vec3 position) {
        String name = powerUp + "." + PlatformService2.randomIntBelow(100);
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        KeyValueMap templateMap = new KeyValueMap();
        entityMapInfo.setValues(name, new float[]{position.coordX, position.coordY, position.coordZ}, new float[3], new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, templateMap);
        entityMapInfo.attributes.put("hasBox", "false");
        entityMapInfo.attributes.put("isRandom", "false");
        entityMapInfo.attributes.put("isFlying", "true");
        entityMapInfo.attributes.put("removeOnTimer", "true");
        // Passing true makes the constructor give it an initial upward velocity of jumpSpeedY, so
        // it pops up before falling.
        PowerUp gameObject = new PowerUp(entityMapInfo, true);
        EntitySpawner.addEntity(LevelManager.getInstance(), gameObject, entityMapInfo.name, templateMap);
    }

    /**
     * Matches a case-insensitive substring, so a name only has to contain one of the variant
     * names.
     */
    public static boolean isPowerUpVariant(String entityName) {
        for (String s : variantNames) {
            if (GeometryUtil.containsIgnoreCase(entityName, s)) return true;
        }
        return false;
    }

    private void loadConfig() {
        // The config is parsed only once; later instances reuse it and just build fresh timers
        // from its durations.
        if (powerUpConfig == null) powerUpConfig = new EnemyConfig("Configs/GameObjects/powerUps.csv");
        pulseTimer = new FrameTimer(Float.parseFloat((String) powerUpConfig.properties.get("pulseDuration")));
        lifeTimer = new FrameTimer(Float.parseFloat((String) powerUpConfig.properties.get("lifeDuration")));
    }

    /**
     * Shifts a grounded power-up by the negative of the camera-tracking object's speed times
     * deltaTime, so it moves against that speed each frame.
     */
    private void applyPlatformMotion() {

        if (CameraTrackingObject.getInstance() != null) {

            position.coordX -= CameraTrackingObject.getInstance().speed.coordX * deltaTime;
            position.coordY -= CameraTrackingObject.getInstance().speed.coordY * deltaTime;

        }
    }

    /**
     * Shows a rewarded ad only when the removeAds shop item is still visible and neither debug nor
     * ad-free mode is on. Otherwise the reward drops at once and this pickup is removed.
     */
    public final void collectReward() {
        if (!ShopManager.isItemVisible( "removeAds") && !GameController.isDebugMode && !GameController.isAdFree) {
            GameplayScreen.showPauseScreen();
            // This object is passed to the ad call; its onShow, onHide and onRelease below decide
            // whether the reward is given.
            GameController.showRewardedAd( null, this, "PowerUp");
        } else {
            spawnReward();
            setRemove(true);
        }
    }

    /**
     * Only acts when the registry holds spawners under this pickup's uniqueId; the collect counter
     * is raised either way.
     */
    public void activateChaserGuns(EnemyEntity enemy) {

        GameEntity gameEntity = GameplayScreen.gameWorld.getPlayer();
        ObjectList spawnerList = BulletSpawnerRegistry.getSpawnersByNamespace(uniqueId);

        if (spawnerList != null) {

            // drop the spawners already attached to the player before adding the new ones
            if(gameEntity.childrenList  != null) {
                // Walks backwards so removeAt does not shift entries that are still to be visited.
                for (int k = gameEntity.childrenList.size()-1; k >= 0 ; k--) {
                    GameEntity entity = (GameEntity) gameEntity.childrenList.get(k);
                    // ID 353 marks bullet spawner children; they are removed only if their spawn
                    // timer is running or a laser is active.
                    if (entity != null && entity.ID == 353) {
                        BulletSpawner bulletSpawner = (BulletSpawner)entity;
                        if (bulletSpawner.spawnTimer.isRunning() || (Laser.laserActive && Laser.instance!= null)) {
                            bulletSpawner.deactivate();
                            bulletSpawner.setRemove(true);
                            gameEntity.childrenList.removeAt(k);
                        }
                    }
                }
            }

            for (int i = 0; i < spawnerList.size(); i++) {
                BulletSpawner spawner = (BulletSpawner) spawnerList.get(i);
                if (spawner != null) {
                    LevelManager.getInstance().addEntity(spawner);
                    GameplayScreen.gameWorld.getPlayer().addChild(spawner);
                    spawner.createdAllObjects();
                    // While a laser is active the new spawners are attached but left inactive;
                    // spawners without a parent bone are never activated here.
                    if (!Laser.laserActive && spawner.parentBone != null) spawner.activate();
                }
            }
        }

        if (PowerUp.collectCount <= 5) PowerUp.collectCount++;
    }

    public void removeSelf() {
        setRemove(true);
    }

    /**
     * Plays the pickup sound, drops the variant power-up and removes this one.
     */
    public void giveReward() {
        SoundManager.playSoundBasic(153, false);
        spawnReward();
        setRemove(true);
    }

    public final void updateLifetime() {
        // Hands over from the pulse phase to the life phase exactly once, because pulseTimer is
        // stopped when it fires.
        if (pulseTimer.advance(deltaTime)) {
            pulseTimer.stop();
            lifeTimer.start();
        }
        if (lifeTimer.advance(deltaTime)) {
            setRemove(true);
        }
    }

    /**
     * The list holds one entry, so this always returns "PowerUpChaserGun".
     */
    public final String pickRandomGunName() {
        return chaserGunNames[PlatformService2.randomIntBelow(chaserGunNames.length)];
    }

    /**
     * The variant is set only for ad power-ups in loadStats, and only the ad paths call this.
     */
    public final void spawnReward() {
        spawnPowerUp(variant, position);
    }

    @Override
    public void update() {

        // While a camera override is active, the power-up keeps its animation pose but skips
        // movement, lifetime and attraction.
        if (CameraManager.isOverrideActive()) {
            animation.updateTransform();
            return;
        }

        if (GameController.isAdFree && isAd) setRemove(true);

        if (moveInScreen) {
            updateLifetime();
            bounceOffWalls();
        } else {
            UnitPhysics.applyGravity(gameObject);
            // Y grows downward, as updateObjectBounds shows with top below bottom, so a
            // non-negative vertical velocity means falling or resting. Only then is the power-up
            // snapped to slopes, and the lifetime only runs once it is grounded.
            if (velocity.coordY >= 0) {
                UnitPhysics.alignToSlope(gameObject, PolygonCollider.FLAG_IGNORE_POWER_UPS | PolygonCollider.FLAG_DEATH);
                if (isOnGround) {
                    // Parent ID 111 is detached once the power-up lands; other parents are kept.
                    if (parent.ID == 111)
                        breakFromParent();
                    updateLifetime();
                    applyPlatformMotion();
                }
            } else isOnGround = false;
        }
        if (isDropping) applyJumpMotion();

        // pull toward the player until close enough to be collected
        if (isAttracting && !GameplayScreen.gameWorld.getPlayer().isDead()) {
            float dist = GeometryUtil.distance(GameplayScreen.gameWorld.getPlayer().position, position);
            position.coordX = GeometryUtil.lerp(position.coordX, GameplayScreen.gameWorld.getPlayer().position.coordX, attractSpeed);
            position.coordY = GeometryUtil.lerp(position.coordY, GameplayScreen.gameWorld.getPlayer().position.coordY, attractSpeed);
            attractSpeed += 0.01f;
            if (dist < 400) {
                SoundManager.playSoundWithVolume(222, 1.0f, false);
                activateChaserGuns(GameplayScreen.gameWorld.getPlayer());
                AdditiveVFX.createAdditiveVFX(PlatformService2.hashString("powerupTaken"), 0, 0, true, 1, 0, 1, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, GameplayScreen.gameWorld.getPlayer(), false, null, (int) (GameplayScreen.gameWorld.getPlayer().drawOrder - 5));
                setRemove(true);
            }
        }

        animation.updateTransform();
        collision.updatePosition();
    }

    /**
     * While rising (negative Y velocity) the collider is on an ignore layer so it cannot be picked
     * up mid-jump; once falling it returns to the power-up layer. Horizontal drift applies only
     * while airborne.
     */
    public final void applyJumpMotion() {
        if (!isOnGround) position.coordX += jumpSpeedX * deltaTime;
        if (velocity.coordY < 0)
            collision.setLayer("ignoreCollisions");
        else collision.setLayer("layerPowerUp");
    }

    /**
     * Keeps the power-up inside a margin of 5% on each side of the camera rectangle by reflecting
     * the velocity and clamping the position. For example, with a rect at x=0 and width 1000, it
     * bounces between x=50 and x=950.
     */
    public final void bounceOffWalls() {
        position.coordX += velocity.coordX * deltaTime;
        position.coordY += velocity.coordY * deltaTime;

        if (position.coordX > CameraManager.getRectRight() - CameraManager.getRectWidth() * 0.05) {
            velocity.coordX = -velocity.coordX;
            position.coordX = CameraManager.getRectRight() - CameraManager.getRectWidth() * 0.05f;
        } else if (position.coordX < CameraManager.getRectX() + CameraManager.getRectWidth() * 0.05) {
            velocity.coordX = -velocity.coordX;
            position.coordX = CameraManager.getRectX() + CameraManager.getRectWidth() * 0.05f;
        }

        if (position.coordY > CameraManager.getRectBottom() - CameraManager.getRectHeight() * 0.05) {
            velocity.coordY = -velocity.coordY;
            position.coordY = CameraManager.getRectBottom() - CameraManager.getRectHeight() * 0.05f;
        } else if (position.coordY < CameraManager.getRectTop() + CameraManager.getRectHeight() * 0.05) {
            velocity.coordY = -velocity.coordY;
            position.coordY = CameraManager.getRectTop() + CameraManager.getRectHeight() * 0.05f;
        }
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry, in case the base deallocation leads back into this method; the
        // flag is cleared afterward so a later call still works.
        if (isDeallocating) return;
        isDeallocating = true;
        if (pulseTimer != null)
            pulseTimer.resetFlag();
        pulseTimer = null;
        if (lifeTimer != null)
            lifeTimer.resetFlag();
        lifeTimer = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void onAwake() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onDestroy() {
        // Notifies the owning wave with event 607 through onExternalEvent, which forwards it.
        if (parentWave != null)
            onExternalEvent(607, this);
    }

    @Override
    public void onExternalEvent(int eventId, GameEntity sender) {
        super.onExternalEvent(eventId, sender);
        // Events 606 and 607 are relayed to parentWave, with parentWave as the sender.
        if (eventId == 606) {
            parentWave.onExternalEvent(606, parentWave);
        } else if (eventId == 607) {
            parentWave.onExternalEvent(607, parentWave);
        }
    }

    public String getConfigValue(String key) {
        // Entity attributes take priority over the CSV value. The CSV lookup runs as the default
        // argument before the attribute check, so powerUpConfig must already be loaded.
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) powerUpConfig.properties.get(key));
    }

    public void initialize() {
        AnimationIds.loadPowerUp();
        SoundManager.loadPowerUpSounds();
        // Order matters: loadStats reads the config through getConfigValue, and initAnimation uses
        // moveInScreen, flySpeed and removeOnTimer set by loadStats, plus pulseTimer created here.
        loadConfig();
        loadStats();
        initAnimation();
        targetable = false;
    }

    public final void loadStats() {
        currentHP = maxHP = Float.parseFloat(getConfigValue("HP"));
        gravity = Float.parseFloat(getConfigValue("gravity"));
        maxVelocityY = Float.parseFloat(getConfigValue("maxDownwardVelocity"));
        flySpeed = Float.parseFloat(getConfigValue("flySpeed"));
        isRandom = Boolean.parseBoolean(getConfigValue("isRandom"));
        removeOnTimer = Boolean.parseBoolean(getConfigValue("removeOnTimer"));
        jumpSpeedY = Float.parseFloat(getConfigValue("jumpHeight"));
        jumpSpeedX = Float.parseFloat(getConfigValue("jumpSpeed"));
        moveInScreen = Boolean.parseBoolean(getConfigValue("moveInScreen"));

        // A name containing "Ad" in any case makes this an ad power-up. Its gravity and fall speed
        // come straight from the ad CSV keys and ignore attribute overrides.
        if (GeometryUtil.containsIgnoreCase(name, "Ad")) {
            gravity = Float.parseFloat((String) powerUpConfig.properties.get("adGravity"));
            maxVelocityY = Float.parseFloat((String) powerUpConfig.properties.get("adMaxDownwardVelocity"));
            currentHP = maxHP = Float.parseFloat(getConfigValue("HPAdPowerUp"));
            isAd = true;
            if (entityMapInfo.attributes.containsKey("powerUpList")) {
                // A comma-separated list picks one entry uniformly, for example "A,B,C" uses
                // randomIntBelow(3).
                String[] units = GeometryUtil.split((String) entityMapInfo.attributes.get("powerUpList"), ",");
                variant = units[PlatformService2.randomIntBelow(units.length)];
            }else {
                variant = pickRandomGunName();
            }
        }
    }

    public void initAnimation() {
        animation = new BoneBoundEntity(this, AnimationIds.powerUpSkeleton);

        String name = this.name;
        if (isRandom) name = pickRandomGunName();
        int index = name.contains(".") ? name.indexOf(".") : name.length();
        String numberString = name.substring(0, index);

        // Moving in-screen power-ups start diagonally at flySpeed on both axes; bounceOffWalls
        // then reflects them.
        if (moveInScreen) velocity.setXY(flySpeed, flySpeed);
        uniqueId = BulletSpawnerRegistry.getNextKey();
        playAnimation(PlatformService2.hashString( "A1"));
        this.animation.updateTransform();

        CollisionShape shape = new RectShape(this);
        collision = shape;
        RectShape bounds = shape.rectChild;
        // The collider's child rect is anchored at -2000 on both axes.
        bounds.anchorX = -2000;
        bounds.anchorY = -2000;
        shape.setLayer("layerPowerUp");
    }

    public final void playAnimation(int animName) {
        animation.setAnimation(animName, false, -1);
        // This starts the lifetime chain; without removeOnTimer pulseTimer is never started here.
        if (removeOnTimer) pulseTimer.start();
    }

    public PowerUp(EntityMapInfo parameters, boolean isDropping) {
        // The instance ID is 112; initialize runs before isDropping is stored, so the jump
        // velocity uses jumpSpeedY from loadStats.
        super(112, parameters);
        initialize();
        if (isDropping) velocity.coordY = -jumpSpeedY;
        this.isDropping = isDropping;
    }

    public final void drawSprite(PolygonSpriteBatch spriteBatch, Vec3 vec3) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, vec3);
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // Only ID 100 objects that the world confirms as the player count; a pickup already
        // flagged for removal ignores further contacts.
        if (!shouldRemove() && other.ID == 100) {
            if (GameplayScreen.gameWorld.isPlayer(other)) {
                if (isAd) collectReward();
                else isAttracting = true;
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 vec3) {

        // Hides the timeline effects and skips drawing while a camera override is active, and
        // turns them back on otherwise.
        if (CameraManager.isOverrideActive()) {
            showTimelineVFX(false);
            return;
        } else showTimelineVFX(true);

        // blink while the life timer runs
        if (lifeTimer.isRunning()) {
            int tick = lifeTimer.getElapsedFrames();
            // Draws on 5 of every 10 life frames: ticks 0 to 4 are hidden and ticks 5 to 9 are
            // shown.
            if (tick % 10 >= 5)
                drawSprite(spriteBatch, vec3);
        } else drawSprite(spriteBatch, vec3);
        // Marks that it has been drawn at least once, which onSleep uses to decide on removal.
        painted = true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vec3 vec3) {
        collision.draw(spriteBatch, vec3);
        drawBounds(spriteBatch, vec3);
    }

    @Override
    public void setKeepAlive() {
        // Kept alive by default; kept-alive power-ups have their name recorded in the level
        // manager.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) LevelManager.getInstance().recordEntityName(this);
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(ScalableRect camera) {
        // Objects flagged for removal keep being updated wherever the camera is; others follow the
        // base visibility test.
        return shouldRemove() || super.shouldUpdateObject(camera);
    }

    @Override
    public void updateObjectBounds() {
        if (animation != null) {
            // Width is scaled by 5 and height by 1. For example, with an animation 40 wide and 40
            // high at scale 1, the bounds are x±100 and y±20.
            left = (position.coordX - (animation.getWidth() * getScaleX() * 5) / 2);
            right = position.coordX + (animation.getWidth() * getScaleX() * 5) / 2;
            top = position.coordY - (animation.getHeight() * getScaleY() * 1) / 2;
            bottom = position.coordY + (animation.getHeight() * getScaleY() * 1) / 2;
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // A power-up that was never painted survives sleeping; one that has been drawn is removed.
        setRemove(painted);
    }

    @Override
    public void onShow() {
        // Ends in the menu and drops the pickup without a reward.
        PauseScreen.exitToMenu(); removeSelf();
    }

    @Override
    public void onHide() {
        // Grants the reward by dropping the variant power-up.
        DebugManager.logInfo("//** Giving In Game reward"); giveReward();
    }
    @Override
    public void onRelease() {
        // Same handling as onShow: return to the menu and remove without a reward.
        PauseScreen.exitToMenu(); removeSelf();
    }
}
