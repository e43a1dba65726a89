/*
 * Fires configurable volleys of bullets from a spawner that can follow the camera, a path, a
 * parent bone or its parent entity. The constructor loads the shared CSV defaults once, then reads
 * per-entity attributes that override them. It builds one TrailSettings template that every shot
 * refills before handing it to CustomBullet.spawnBullet. Each update repositions the spawner,
 * advances the spawn timer and fires a volley of simultaneousBullets shots, deactivating once
 * maxBullets is reached. onCreatedAllObjects adds optional wiring that runs after all level
 * objects exist: a second spawner fired at the tracked bullet positions, timed speed multipliers
 * and a laser. Cinematic and switch events start, stop and retune it.
 */
package com.taltavik.newgameproject;

import enemy.bullets.CustomBullet;
import app.camera.CameraListener;
import app.camera.CameraManager;
import cinematic.Cinematic;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.common.ObjectList;
import app.common.KeyValueMap;
import app.debug.DebugManager;
import enemy.EnemyPhysics;
import app.laser.LaserBullet;
import game.collision.BaseBullet;
import game.collision.TrailSettings;
import app.screens3.GameplayScreen;

import java.util.TreeSet;

/**
 * A spawner entity with entity ID 353; the same ID is used by stopReadySpawners to find spawners
 * among the player's children before casting them.
 */
public class BulletSpawner extends AnimatedGameObject implements CameraListener {
    /**
     * Values for offsetXDirection: forward wraps the horizontal offset index, reverse bounces it
     * between the two ends.
     */
    public static int directionForward = 1;
    public static int directionReverse = 2;
    /**
     * Shared defaults table, loaded once by loadConfigs; readConfig and readFloat fall back to it
     * for any key missing from the entity's own attributes.
     */
    public static EnemyConfig bulletConfig;
    /**
     * Lookup table keyed by bullet animation name, plus the same name with "Muzzle" or "Sound"
     * appended, read by initBulletTemplate.
     */
    public static EnemyConfig bulletImpactConfig;
    /**
     * Number of bullets fired since the last activate; it is only incremented when maxBullets is
     * not -1, and it counts single bullets, not volleys.
     */
    public int shotCount;
    public boolean rotateWithParentBone;
    public ObjectList activeBullets;
    public boolean removeOnFinish;
    public boolean followCamera;
    public float initialScreenWidth;
    public float cameraOffsetX;
    public float initialScreenHeight;
    public float cameraOffsetY;
    public boolean forwardParentBoneToBullet;
    public boolean destroyBulletsOnDie;
    public boolean useWorldRotation;
    public int rotationBoneOffset;
    /**
     * Each bullet rolls a random float between 0 and 1; a roll below this value swaps in the
     * crit-only animation and impact VFX.
     */
    public float critDmgOnlyProbability;
    public int critDmgOnlyAnimation;
    public VfxData defaultImpactVFX;
    public VfxData critImpactVFX;
    /**
     * Number of evenly spaced horizontal slots that successive bullets step through; 0 or 1 leaves
     * offsetXSpread at zero, so bullets leave from the spawner's x.
     */
    public int offsetXBulletCount;
    public float offsetXGap;
    public float offsetXSpread;
    /**
     * Slot used by the next bullet; computeOffsetX moves it by offsetXStep (+1 or -1) and
     * advanceOffsetX keeps it within 0..offsetXBulletCount-1.
     */
    public int offsetXIndex;
    public int offsetXStep;
    public int offsetXDirection;
    public boolean addSelfRotationToAngleRange;
    public GameEntity linkedEntity;
    public TrailSettings bulletTemplate;
    public int animationId;
    public boolean rotateWithParent;
    public int boundsHeight;
    public int soundId;
    public int boundsWidth;
    public VfxData muzzleVFX;
    /**
     * Repeating fire timer; each time it elapses in update a full volley is fired.
     */
    public FrameTimer spawnTimer;
    public Bone[] boneChain;
    public ObjectList impactSounds;
    public String bulletTag;
    public GameEntity muzzleEffect;
    public int bulletPierce;
    public FrameTimer activationTimer;
    /**
     * Spawner found by name in onCreatedAllObjects; when activationTimer fires it is moved to each
     * tracked bullet and fires a volley there.
     */
    public BulletSpawner spawnerToActivate;
    public FrameTimer speedChangeTimer;
    public int bulletHPLimit;
    public boolean targetPlayer;
    public boolean spawnChainLightning;
    public int simultaneousBullets;
    public String lightningAnim;
    public boolean playerBullets;
    public String lightningImpact;
    public boolean omnidirectionalShoot;
    public float lightningBoltTime;
    public float nextBoltTime;
    public int maxBounces;
    /**
     * Speed multiplier per cumulative change time; the time itself is the key, so it must match
     * the interval that speedChangeTimer reports.
     */
    public KeyValueMap speedMultipliers;
    public SpawnChain chainLightning;
    /**
     * Remaining cumulative change times in ascending order; the earliest is removed each time it
     * becomes the timer interval.
     */
    public TreeSet speedChangeTimes;
    /**
     * Bullets recorded by spawnBullet; only allocated when a spawner to activate or speed changes
     * are configured, otherwise bullets are not tracked.
     */
    public ObjectList spawnedBullets;
    public LaserBullet laserSight;
    public AngleCycle bulletSpeeds;
    public AngleCycle angleRange;
    /**
     * Bullet limit per activation; -1 means unlimited.
     */
    public int maxBullets;
    public String namespace = "";
    public ScalableRect spawnList = new ScalableRect();
    public boolean isDeallocated = false;
    /**
     * -1 when either map scale axis is negative, which makes setBoundsFromConfig swap the
     * horizontal bounds.
     */
    public int flipDirection = 1;
    public float angularVelocity = 0.0F;
    /**
     * Default beam length, replaced by the laserLenght config value when a laser is spawned.
     */
    public float laserLength = 800.0F;
    public FrameTimer lightningTimer = new FrameTimer(1.0F);

    /**
     * The call order matters. loadConfigs must fill bulletConfig before any readConfig call, and
     * setBoundsFromConfig must set left/right/top/bottom before applyEntityProperties derives
     * boundsWidth and boundsHeight from them.
     */
    public BulletSpawner(EntityMapInfo entityMapInfo) {
        super(353, entityMapInfo);
        loadConfigs();
        setBoundsFromConfig(entityMapInfo);
        applyEntityProperties(entityMapInfo.attributes);
    }

    /**
     * Walks the player's children, picks those with the spawner ID and stops only the ones whose
     * spawn timer is running. Their shotCount is left as is; activate resets it later.
     */
    public static void stopReadySpawners() {
        ObjectList childrenList = GameplayScreen.gameWorld.getPlayer().childrenList;
        if (childrenList != null) {
            ObjectCursor it = childrenList.iterator();
            while (it.next()) {
                GameEntity entity = (GameEntity) it.current();
                if (entity != null && entity.ID == 353) {
                    BulletSpawner spawner = (BulletSpawner) entity;
                    if (spawner.spawnTimer.isRunning()) {
                        spawner.deactivate();
                    }
                }
            }
        }
    }

    /**
     * The path supplies a direction vector, and position advances by direction × movementSpeed ×
     * deltaTime. For example, direction (1,0), speed 2 and deltaTime 0.5 move the spawner 1 unit
     * right.
     */
    private void moveAlongPath() {
        this.velocity = this.pathWay.advance(this.position, this.velocity, this.movementSpeed, this.pathType);
        this.position.coordX += this.velocity.coordX * this.movementSpeed * this.deltaTime;
        this.position.coordY += this.velocity.coordY * this.movementSpeed * this.deltaTime;
    }

    /**
     * The bullet pool call runs on every construction, but the two CSV tables are read only once
     * because of the null check on bulletConfig.
     */
    public static void loadConfigs() {
        BaseBullet.createCustomBulletPool();
        if (bulletConfig != null) {
            return;
        }
        bulletConfig = new EnemyConfig("Configs/GameObjects/BulletSpawner.csv");
        bulletImpactConfig = new EnemyConfig("Configs/GameObjects/BulletSpawnerImpacts.csv");
    }

    /**
     * Keys read through readConfig fall back to BulletSpawner.csv. followCamera and speed are read
     * straight from the attributes with hard-coded defaults. A key missing from both sources gives
     * null, and the Integer.parseInt or Float.parseFloat calls then throw.
     */
    private void applyEntityProperties(KeyValueMap templateMap) {
        this.followCamera = Boolean.parseBoolean((String) templateMap.getOrDefault("followCamera", "false"));
        if (this.followCamera) {
            // This is the only place the spawner registers for camera callbacks. Enabling
            // followCamera later by an event moves it only through update.
            CameraManager.addListener(this);
        }
        this.spawnTimer = new FrameTimer(readFloat("spawnInterval"));
        this.movementSpeed = Float.parseFloat((String) templateMap.getOrDefault("speed", "2"));
        this.maxBullets = Integer.parseInt(readConfig("maxNoOfBullets"));
        this.removeOnFinish = Boolean.parseBoolean(readConfig("removeOnFinish"));
        this.rotateWithParent = !Boolean.parseBoolean(readConfig("dontRotateWithParent"));
        this.targetPlayer = Boolean.parseBoolean(readConfig("targetPlayer"));
        this.rotateWithParentBone = !Boolean.parseBoolean(readConfig("dontRotateWithParentBone"));
        this.forwardParentBoneToBullet = Boolean.parseBoolean(readConfig("forwardParentBoneToBullet"));
        this.addSelfRotationToAngleRange = Boolean.parseBoolean(readConfig("addSelfRotationToAngleRange"));
        this.destroyBulletsOnDie = Boolean.parseBoolean(readConfig("destroyBulletsOnDie"));
        this.useWorldRotation = Boolean.parseBoolean(readConfig("useWorldRotation"));
        this.rotationBoneOffset = Integer.parseInt(readConfig("rotationBoneOffset"));
        this.simultaneousBullets = Integer.parseInt(readConfig("simultaneousBullets"));
        this.critDmgOnlyProbability = readFloat("critDmgOnlyProbability");
        this.playerBullets = Boolean.parseBoolean(readConfig("playerBullets"));
        this.offsetXBulletCount = Integer.parseInt(readConfig("offsetXNoOfBullets"));
        this.offsetXGap = readFloat("offsetXGap");
        setTrailEffect(readConfig("trailEffect"));
        this.spawnChainLightning = Boolean.parseBoolean(readConfig("spawnChainlightning"));
        this.lightningAnim = readConfig("lightningAnim");
        this.lightningImpact = readConfig("lightningImpact");
        this.lightningBoltTime = Float.parseFloat(readConfig("lightningBoltTime"));
        this.nextBoltTime = Float.parseFloat(readConfig("nextBoltTime"));
        this.maxBounces = Integer.parseInt(readConfig("maxBounces"));
        // The chain object exists only when this flag is set; update and paint dereference it
        // under the same flag.
        if (this.spawnChainLightning) {
            this.chainLightning = new SpawnChain(this.lightningAnim, this.lightningImpact, this.lightningBoltTime, this.nextBoltTime, this.maxBounces);
        }
        // Both modes start by stepping forward; only the handling at the ends differs (see
        // advanceOffsetX).
        if (readConfig("offsetXDirectionChange").equals("reverse")) {
            this.offsetXDirection = directionReverse;
            this.offsetXStep = 1;
        } else {
            this.offsetXDirection = directionForward;
            this.offsetXStep = 1;
        }
        if (this.offsetXBulletCount > 0) {
            // The spread is the total width covered by the slots. For example, 5 bullets with a
            // gap of 10 give a spread of 40, so the slots span x-20 to x+20.
            this.offsetXSpread = this.offsetXGap * ((float) (this.offsetXBulletCount - 1));
            this.offsetXIndex = 0;
        }
        this.shotCount = 0;
        this.soundId = -1;
        // The hashed path is both the SoundManager key and soundId; -1 marks that no shot sound is
        // played.
        String read = readConfig("soundPath");
        if (read != null) {
            int hashString = PlatformService2.hashString(read);
            SoundManager.loadSound(hashString, read);
            this.soundId = hashString;
        }
        // These are whole-number sizes taken from the map bounds set in the constructor;
        // updateObjectBounds recentres them on the position each time it runs.
        this.boundsWidth = (int) (this.right - this.left);
        this.boundsHeight = (int) (this.bottom - this.top);
        // simultaneousBullets must already be read here, because an omnidirectional spawner builds
        // one angle per simultaneous bullet inside initBulletTemplate.
        initBulletTemplate();
        // Player-bullet spawners never auto-start; they fire only when activated or when
        // onEventFired is called.
        if (readConfig("activate").equalsIgnoreCase("true") && !this.playerBullets) {
            activate();
        }
        this.activeBullets = new ObjectList();
        this.angularVelocity = Float.parseFloat(readConfig("angularVelocity"));
        // The namespace is appended to names looked up in onCreatedAllObjects and drawn in debug
        // paint.
        String namespace = (String) this.entityMapInfo.attributes.get("namespace");
        if (namespace != null) {
            this.namespace = namespace;
        }
    }

    /**
     * An entity attribute overrides the CSV default. If neither source has the key,
     * Float.parseFloat receives null and throws.
     */
    private float readFloat(String key) {
        return Float.parseFloat((String) this.entityMapInfo.attributes.getOrDefault(key, (String) bulletConfig.properties.get(key)));
    }

    /**
     * A zero size means the base is not yet captured. The first call records the camera size and
     * the spawner's offset from the camera centre, and later positions scale that offset by
     * current size / initial size. For example, with an initial width of 1000 and an offset of
     * 200, a width of 1500 places the spawner at centreX - 300.
     */
    private void captureCameraBase() {
        if (this.initialScreenHeight == 0.0f) {
            this.initialScreenHeight = CameraManager.getRectHeight();
            this.cameraOffsetY = CameraManager.getCenterY() - this.position.coordY;
        }
        if (this.initialScreenWidth == 0.0f) {
            this.initialScreenWidth = CameraManager.getRectWidth();
            this.cameraOffsetX = CameraManager.getCenterX() - this.position.coordX;
        }
    }

    /**
     * The single template object is overwritten for each bullet, so every per-shot field, crit
     * swaps included, must be reset here. Otherwise values from the previous bullet would leak
     * into the next one.
     */
    private void spawnBullet() {
        // Calling this advances the horizontal slot index, so each bullet in a volley takes the
        // next slot.
        float positionX = computeOffsetX(this.position.coordX);
        TrailSettings template = this.bulletTemplate;
        template.animation = this.animationId;
        template.impactVFX = this.defaultImpactVFX;
        template.muzzleVFX = this.muzzleVFX;
        template.impactSounds = this.impactSounds;
        template.spawnX = positionX;
        template.spawnY = this.position.coordY;
        template.drawOrder = this.drawOrder;
        template.parentBone = this.forwardParentBoneToBullet ? this.parentBone : null;
        template.rotateWithParentBone = this.rotateWithParentBone;
        // The angle is chosen in order of precedence. The spawner rotation is the default, an
        // angle cycle replaces it (optionally plus the rotation), and targetPlayer replaces both.
        float angle = this.rotation;
        if (this.angleRange != null) {
            angle = this.angleRange.nextAngle() + (this.addSelfRotationToAngleRange ? this.rotation : 0.0F);
        }
        if (this.targetPlayer) {
            angle = EnemyPhysics.getDistance(positionX, this.position.coordY, GameplayScreen.gameWorld.getPlayer());
        }
        template.directionX = GeometryUtil.cos(angle);
        // Direction is (cos, -sin) of the angle, the same convention initBulletTemplate uses for
        // the spawner rotation.
        template.directionY = -GeometryUtil.sin(angle);
        template.angle = angle - 180.0F;
        // The speed comes from its own generator cycle, so a list such as "4,6" alternates speeds
        // bullet by bullet.
        template.speed = this.bulletSpeeds.nextAngle();
        // The crit roll comes before the crit swaps so the animation and impact VFX match the
        // flag.
        template.isCritDmgOnly = PlatformService2.randomFloat(0.0F, 1.0F) < this.critDmgOnlyProbability;
        if (template.isCritDmgOnly) {
            template.animation = this.critDmgOnlyAnimation;
            template.impactVFX = this.critImpactVFX;
        }
        template.bulletTag = this.bulletTag;
        template.bones = this.boneChain;
        template.hpLimit = this.bulletHPLimit;
        template.piercePower = this.bulletPierce;
        template.customCollision = false;
        template.isPlayerBullet = this.playerBullets;
        CustomBullet bullet = CustomBullet.spawnBullet(template);
        // Player bullets take their damage from the template after initPlayerBullet; the debug
        // high-damage flag multiplies it by 10, so 5 becomes 50.
        if (this.playerBullets && bullet != null) {
            bullet.initPlayerBullet();
            bullet.damage = this.bulletTemplate.damage;
            if (DebugManager.highDamage) {
                bullet.damage = bullet.damage * 10.0F;
            }
        }
        if (bullet != null && this.spawnedBullets != null) {
            this.spawnedBullets.add(bullet);
        }
        // For example, with maxBullets 6 and simultaneousBullets 3, two volleys reach the limit.
        if (this.maxBullets != -1) {
            this.shotCount++;
        }
    }

    /**
     * Keeps the laser's endpoints and collision quad aligned with the spawner each frame. While
     * the global Laser.laserActive flag is set, the laser is only disabled and left where it is.
     */
    private void updateLaser() {
        if (this.laserSight == null) {
            return;
        }
        if (Laser.laserActive) {
            this.laserSight.disabled = true;
            return;
        }
        this.laserSight.disabled = false;
        // The end point is (x + laserLength, y) rotated about the spawner by its rotation, so a
        // rotation of 0 points the beam laserLength units to the right.
        float x = GeometryUtil.rotatePointX(this.position.coordX, this.position.coordY, this.laserLength + this.position.coordX, this.position.coordY, this.rotation);
        float y = GeometryUtil.rotatePointY(this.position.coordX, this.position.coordY, this.laserLength + this.position.coordX, this.position.coordY, this.rotation);
        // For a parent with ID 100, the end y is pinned to the camera rectangle's y instead of the
        // rotated point.
        if (this.parent.ID == 100) {
            y = CameraManager.getRectY();
        }
        this.laserSight.startPoint.coordX = this.position.coordX;
        this.laserSight.startPoint.coordY = this.position.coordY + 10.0f;
        this.laserSight.endPoint.coordX = x;
        this.laserSight.endPoint.coordY = y;
        // The quad half-thickness is the sprite width × vertical map scale / 4. For example, a
        // width of 80 at scale 1 gives 20 on each side of the beam.
        int halfWidth = (int) (this.laserSight.animation.getWidth() * this.entityMapInfo.scale[1]) / 4;
        // offsetX/offsetY form a vector perpendicular to the beam, built from the beam's slope
        // angle; the quad corners are the start and end points pushed each way along it.
        float angle = GeometryUtil.atanDegrees((this.position.coordY - y) / (this.position.coordX - x));
        float width = halfWidth;
        float offsetX = GeometryUtil.sin(angle) * width;
        float offsetY = width * GeometryUtil.cos(angle);
        float dx = x - this.position.coordX;
        float dy = y - this.position.coordY;
        // Rebuild the collision quad along the beam, relative to the spawner position
        PolygonCollider polygon = this.laserSight.collision.otherChild;
        Vec3[] vertices = polygon.vertices;
        vertices[0].coordX = 0.0f - offsetX;
        vertices[0].coordY = offsetY + 0.0f;
        vertices[1].coordX = offsetX + 0.0f;
        vertices[1].coordY = 0.0f - offsetY;
        vertices[2].coordX = dx + offsetX;
        vertices[2].coordY = dy - offsetY;
        vertices[3].coordX = dx - offsetX;
        vertices[3].coordY = dy + offsetY;
        float[] offset = polygon.offset;
        offset[0] = this.position.coordX;
        offset[1] = this.position.coordY;
        this.laserSight.updateObjectBounds();
    }

    public final void setTrailEffect(String effectName) {
    }

    /**
     * Fires one volley immediately without waiting for the spawn timer; update uses this to fire
     * another spawner from bullet positions.
     */
    public void onEventFired(String str) {
        fireAndCheckLimit();
    }

    /**
     * Resetting shotCount gives each activation the full maxBullets budget.
     */
    public void activate() {
        this.shotCount = 0;
        this.spawnTimer.startWithReset(true);
    }

    /**
     * count must be positive. The step uses integer division and angles start at one step, so 4
     * gives 90, 180, 270, 360 and 7 gives a step of 51 with angles 51..357.
     */
    public final AngleCycle createOmniAngles(int count) {
        AngleCycle angleCycle = new AngleCycle();
        int step = 360 / count;
        int angle = step;
        for (int i = 0; i < count; i++) {
            angleCycle.add(new FixedAngle(angle));
            angle += step;
        }
        return angleCycle;
    }

    /**
     * This only stops the spawn timer; bullets already in flight and the one-shot timers keep
     * running.
     */
    public void deactivate() {
        if (this.name.contains("new")) {
            System.out.println(this.name);
        }
        this.spawnTimer.stop();
    }

    public final void destroyAllBullets() {
        this.killBulletsOnDie = true;
        // The spawner's own list is cleared before it is replaced by the current level batch. Every
        // entity in that batch then receives event 611 and is cast to CustomBullet, so the batch
        // must contain only bullets.
        ObjectList batch = LevelManager.getInstance().getCurrentBatch();
        // The identity check keeps the clear from emptying the level batch when the list already
        // is that batch.
        if (this.activeBullets != batch) {
            this.activeBullets.clear();
        }
        this.activeBullets = batch;
        for (int i = 0; i < this.activeBullets.size(); i++) {
            ((CustomBullet) this.activeBullets.get(i)).onExternalEvent(611, this);
        }
    }

    /**
     * The flag is true only while teardown runs, so a nested call during it returns at once. It is
     * set back to false afterwards, so a later call runs the teardown again.
     */
    @Override
    public void _deallocateClass() {
        if (!this.isDeallocated) {
            this.isDeallocated = true;
            // Leaving the camera listener list stops onCameraUpdate from touching a torn-down
            // spawner.
            if (CameraManager.listeners != null) CameraManager.listeners.remove(this);
            FrameTimer frameTimer = this.spawnTimer;
            if (frameTimer != null) {
                frameTimer.deallocate();
            }
            this.spawnTimer = null;
            GameEntity gameEntity = this.linkedEntity;
            if (gameEntity != null) {
                gameEntity._deallocateClass();
            }
            this.linkedEntity = null;
            ScalableRect scalableRect = this.spawnList;
            if (scalableRect != null) {
                scalableRect.deallocate();
            }
            this.spawnList = null;
            super._deallocateClass();
            this.isDeallocated = false;
        }
    }

    /**
     * Debug aid: a 100-unit line from the spawner along its current rotation, offset by the camera
     * vector.
     */
    public final void drawLaserLine(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        float x = this.position.coordX;
        float y = this.position.coordY;
        float endX = 100.0f + x;
        Bitmap.drawLineOffset(polygonSpriteBatch, x, y, GeometryUtil.rotatePointX(x, y, endX, y, this.rotation),
                GeometryUtil.rotatePointY(x, y, endX, y, this.rotation), 2, 255, 0, 255, 255, vec3);
    }

    @Override
    public boolean onCollision(AnimatedGameObject animatedGameObject) {
        return false;
    }

    /**
     * Every VFX completion or event callback forwards the effect to onEffectRemoved, which frees
     * the muzzle slot when it is the tracked muzzle effect.
     */
    @Override
    public void onFireVFXComplete(FireVFX fireVFX, int i) {
        onEffectRemoved(fireVFX);
    }

    @Override
    public void onFireVFXEvent(FireVFX fireVFX, int i, float f, String str) {
        onEffectRemoved(fireVFX);
    }

    /**
     * Returns x unchanged when there is no spread. Otherwise the slot position runs from x -
     * spread/2 in steps of spread/(count-1). For example, with a spread of 40 and 5 slots, index 1
     * gives x-10 and index 4 gives x+20. The index then moves to the next slot.
     */
    public final float computeOffsetX(float x) {
        if (this.offsetXSpread == 0.0f) {
            return x;
        }
        float offsetX = (x - (this.offsetXSpread / 2.0f)) + (((float) this.offsetXIndex) * (this.offsetXSpread / ((float) (this.offsetXBulletCount - 1))));
        this.offsetXIndex += this.offsetXStep;
        advanceOffsetX();
        return offsetX;
    }

    /**
     * A negative scale on either axis mirrors the spawner horizontally by swapping bounds[0] and
     * bounds[2]; the vertical bounds keep their order.
     */
    public final void setBoundsFromConfig(EntityMapInfo entityMapInfo) {
        float[] scale = entityMapInfo.scale;
        if (scale[0] < 0.0f || scale[1] < 0.0f) {
            this.flipDirection = -1;
        }
        if (this.flipDirection == -1) {
            this.left = this.position.coordX + entityMapInfo.bounds[2];
            this.right = this.position.coordX + entityMapInfo.bounds[0];
        } else {
            this.left = this.position.coordX + entityMapInfo.bounds[0];
            this.right = this.position.coordX + entityMapInfo.bounds[2];
        }
        this.bottom = this.position.coordY + entityMapInfo.bounds[3];
        this.top = this.position.coordY + entityMapInfo.bounds[1];
    }

    /**
     * Fires one volley. Timers that have not started yet are started on the first volley, the shot
     * sound plays, a muzzle effect is created only if none is alive, then simultaneousBullets
     * bullets are spawned and the bullet limit is checked.
     */
    public final void fireAndCheckLimit() {
        if (this.spawnChainLightning && !this.lightningTimer.isRunning()) {
            this.lightningTimer.start();
        }
        if (this.activationTimer != null && !this.activationTimer.isRunning()) {
            this.activationTimer.start();
        }
        if (this.speedChangeTimer != null && !this.speedChangeTimer.isRunning()) {
            this.speedChangeTimer.start();
        }
        if (this.soundId != -1) {
            SoundManager.playSoundWithVolume(this.soundId, this.volume, false);
        }
        if (this.muzzleVFX != null && this.muzzleEffect == null) {
            // The template owner is set to this spawner in initBulletTemplate, so the casts below
            // read this spawner's own settings. The effect is chosen in order: player bullets,
            // omnidirectional, multi-bullet, targeting, then the default.
            GameEntity owner = this.bulletTemplate.owner;
            if (((BulletSpawner) owner).playerBullets) {
                Bone parentBone = owner.parentBone;
                if (parentBone != null) {
                    this.muzzleEffect = VfxData.createVfxAtPosition(this.muzzleVFX, this.position, false, 1, parentBone.getRotation(), 1.0f, false, this, true, this.bulletTemplate.owner.parentBone);
                } else {
                    this.muzzleEffect = VfxData.createVfxAtPosition(this.muzzleVFX, this.position, false, 1, 0.0f, 1.0f, false, this, false, null);
                }
            } else if (((BulletSpawner) owner).omnidirectionalShoot) {
                this.muzzleEffect = AdditiveVFX.createAdditiveVFX(PlatformService2.hashString("impact_red10"), this.position.coordX, this.position.coordY, true, 1, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, false, null);
            } else if (((BulletSpawner) owner).simultaneousBullets > 1) {
                this.muzzleEffect = AdditiveVFX.createAdditiveVFX(PlatformService2.hashString("impact_red6"), this.position.coordX, this.position.coordY, true, 1, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, false, null);
            } else if (((BulletSpawner) owner).targetPlayer) {
                this.muzzleEffect = AdditiveVFX.createAdditiveVFX(PlatformService2.hashString("impact_red8"), this.position.coordX, this.position.coordY, true, 1, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, false, null);
            } else {
                this.muzzleEffect = AdditiveVFX.createAdditiveVFX(PlatformService2.hashString("impact_red8"), this.position.coordX, this.position.coordY, true, 1, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, this, false, null);
            }
        }
        for (int i = 0; i < this.simultaneousBullets; i++) {
            spawnBullet();
        }
        // The limit is checked only after the whole volley, so shotCount can pass it. For example,
        // with maxBullets 5 and 2 bullets per volley, the spawner stops after the third volley, at
        // 6.
        if (this.maxBullets != -1 && this.shotCount >= this.maxBullets) {
            if (this.removeOnFinish) {
                setRemove(true);
            }
            deactivate();
        }
    }

    /**
     * Effects are matched by UID; clearing muzzleEffect lets the next volley create a new muzzle
     * effect.
     */
    public final void onEffectRemoved(GameEntity gameEntity) {
        if (this.muzzleEffect != null && gameEntity.UID == this.muzzleEffect.UID) {
            this.muzzleEffect = null;
        }
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX spriteVFX, int i) {
        onEffectRemoved(spriteVFX);
    }

    /**
     * Builds the reusable bullet template and the speed and angle generators, and resolves the
     * animation, impact, muzzle, sound and camera-shake settings. It must run after
     * simultaneousBullets is read and before any volley is fired.
     */
    public final void initBulletTemplate() {
        this.bulletTemplate = new TrailSettings();
        this.bulletTemplate.additiveAnim = Boolean.parseBoolean(readConfig("isAdditiveAnim"));
        this.bulletTemplate.scaleX = getScaleX();
        this.bulletTemplate.scaleY = getScaleY();
        float cos = GeometryUtil.cos(this.rotation);
        float sin = GeometryUtil.sin(this.rotation);
        this.bulletTemplate.directionX = cos;
        this.bulletTemplate.directionY = -sin;
        this.bulletTemplate.owner = this;
        this.bulletSpeeds = createAngleRange("bulletSpeedRange");
        // Unlike most keys, angleRange is only used when it is an entity attribute, not a CSV
        // default. omnidirectionalShoot then replaces it with evenly spaced angles.
        if (this.entityMapInfo.attributes.containsKey("angleRange")) {
            this.angleRange = createAngleRange("angleRange");
        }
        if (((String) this.entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false")).equals("true")) {
            this.omnidirectionalShoot = true;
            this.angleRange = createOmniAngles(this.simultaneousBullets);
        }
        this.bulletTemplate.damage = readFloat("bulletDamage");
        this.bulletTemplate.lifeTime = readFloat("lifeTime");
        this.bulletTemplate.isChaser = Boolean.parseBoolean(readConfig("isChaser"));
        this.bulletTemplate.hp = readFloat("bulletHP");
        this.bulletTemplate.applyGravity = Boolean.parseBoolean(readConfig("applyGravity"));
        // This is a two-value code: 1 when bullets can be destroyed, 2 otherwise.
        this.bulletTemplate.destroyBehavior = Boolean.parseBoolean(readConfig("isBulletDestroyable")) ? 1 : 2;
        this.bulletTemplate.chasingTimer = readFloat("chasingTimer");
        this.bulletTemplate.killOnPlayerCollision = Boolean.parseBoolean(readConfig("killBulletOnPlayerCollision"));
        String animationName = readConfig("animation");
        this.animationId = PlatformService2.hashString(animationName);
        String critAnimationName = readConfig("critDmgOnlyAnimation");
        this.critDmgOnlyAnimation = PlatformService2.hashString(critAnimationName);
        String defaultImpactSpec = readConfig("defaultTmpactVFX");
        // An impact table entry for the animation holds a '-'-separated list; one item is picked
        // at random once per spawner. For "a-b-c", all of this spawner's bullets share whichever
        // of the three was drawn.
        String impactSpec = (String) bulletImpactConfig.properties.get(animationName);
        if (impactSpec != null) {
            String[] impactChoices = impactSpec.split("-");
            defaultImpactSpec = impactChoices[PlatformService2.randomIntBelow(impactChoices.length)];
        }
        this.defaultImpactVFX = VfxData.parseSpec(defaultImpactSpec);
        String critImpactSpec = readConfig("critDmgOnlyImpactVFX");
        // When the impact table has no entry for the crit animation, the crit impact comes from
        // critDmgOnlyImpactVFX. Otherwise impactSpec keeps the value from the animation lookup
        // above, and that value is parsed below.
        if (bulletImpactConfig.properties.get(critAnimationName) == null) {
            impactSpec = critImpactSpec;
        }
        String muzzleSpec = (String) bulletImpactConfig.properties.get(animationName + "Muzzle");
        if (muzzleSpec != null) {
            this.muzzleVFX = VfxData.parseSpec(muzzleSpec);
        }
        if (animationName.equals("saw")) {
            System.out.println("");
        }
        // Each '-'-separated name is loaded from audio/explosion/<name>.ogg under its hash, and
        // the list keeps those hash integers for the bullets.
        String impactSoundList = (String) bulletImpactConfig.properties.get(animationName + "Sound");
        if (impactSoundList != null) {
            this.impactSounds = new ObjectList();
            String[] soundNames = impactSoundList.split("-");
            for (int i = 0; i < soundNames.length; i++) {
                SoundManager.loadSound(PlatformService2.hashString(soundNames[i]), "audio/explosion/" + soundNames[i] + ".ogg");
                this.impactSounds.add(Integer.valueOf(PlatformService2.hashString(soundNames[i])));
            }
        }
        this.critImpactVFX = VfxData.parseSpec(impactSpec);
        this.bulletTemplate.counterA = 0;
        this.bulletTemplate.counterB = 0;
        this.bulletTemplate.counterC = 0;
        this.bulletTemplate.flipY = Boolean.parseBoolean(readConfig("flipYBasedOnDirection"));
        // Camera-shake names are comma-separated and stored as hashes in the same order.
        String camShakeList = readConfig("impactCamShakeAnim");
        if (camShakeList != null) {
            String[] camShakeNames = camShakeList.split(",");
            int[] camShakeIds = new int[camShakeNames.length];
            for (int i = 0; i < camShakeNames.length; i++) {
                camShakeIds[i] = PlatformService2.hashString(camShakeNames[i]);
            }
            this.bulletTemplate.camShakeAnims = camShakeIds;
        }
    }

    /**
     * An entity attribute overrides the CSV default; the result is null when neither has the key.
     */
    public final String readConfig(String key) {
        return (String) this.entityMapInfo.attributes.getOrDefault(key, (String) bulletConfig.properties.get(key));
    }

    /**
     * Parses a comma-separated list in which "a-b" is a random range and a single number is fixed.
     * A bound containing 'f' or 'F' makes the range a float range (Float.parseFloat accepts that
     * suffix), otherwise it is an integer range. For example, "10-20,45,1.5f-3f" yields an int
     * range, a fixed 45 and a float range. A missing key gives null.
     */
    public final AngleCycle createAngleRange(String key) {
        AngleCycle angleCycle = new AngleCycle();
        String rangeList = (String) this.entityMapInfo.attributes.getOrDefault(key, (String) bulletConfig.properties.get(key));
        if (rangeList == null) {
            return null;
        }
        String[] items = rangeList.split(",");
        for (int i = 0; i < items.length; i++) {
            if (items[i].contains("-")) {
                String[] bounds = items[i].split("-");
                if (bounds[0].toLowerCase().contains("F".toLowerCase()) || bounds[1].toLowerCase().contains("F".toLowerCase())) {
                    angleCycle.add(new RandomFloatRange(bounds[0], bounds[1]));
                } else {
                    angleCycle.add(new RandomIntRange(bounds[0], bounds[1]));
                }
            } else {
                angleCycle.add(new FixedAngle(items[i]));
            }
        }
        return angleCycle;
    }

    // Forward mode wraps the offset index; reverse mode bounces it back and forth
    public final void advanceOffsetX() {
        if (this.offsetXDirection == directionForward) {
            if (this.offsetXIndex == this.offsetXBulletCount) {
                this.offsetXIndex = 0;
            }
        } else if (this.offsetXIndex == -1) {
            this.offsetXStep = 1;
            this.offsetXIndex = 0;
        } else if (this.offsetXIndex == this.offsetXBulletCount) {
            this.offsetXStep = -1;
            this.offsetXIndex = this.offsetXBulletCount - 1;
        }
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int i) {
        onEffectRemoved(additiveVFX);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX additiveVFX, int i, float f, String str) {
        onEffectRemoved(additiveVFX);
    }

    /**
     * After the superclass handles the event, the value is read from params[1] for spawnInterval
     * and targetPlayer, but from params[0] for followCamera.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(eventName, params, cinematic);
        if (eventName.equalsIgnoreCase("activate")) {
            activate();
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (eventName.equalsIgnoreCase("spawnInterval")) {
            this.spawnTimer.setInterval(Float.parseFloat(params[1]));
        } else if (eventName.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = Boolean.parseBoolean(params[1]);
        } else if (eventName.equalsIgnoreCase("followCamera")) {
            this.followCamera = params[0].equals("true");
        } else if (eventName.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    /**
     * Runs once every level object exists, so entities named in the config can be resolved.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The format is "delay-name"; a name of "null" disables the feature. The target is looked
        // up as name + namespace, so namespaced copies of a group link to their own counterpart.
        String[] parts = GeometryUtil.split(readConfig("bulletSpawnerToActivate"), "-");
        if (!parts[1].equals("null")) {
            this.spawnedBullets = new ObjectList();
            this.activationTimer = new FrameTimer(Float.parseFloat(parts[0]));
            this.spawnerToActivate = (BulletSpawner) LevelManager.namedEntities.get(parts[1] + this.namespace);
            if (this.spawnerToActivate == null) {
                this.spawnerToActivate = (BulletSpawner) LevelManager.namedEntities.get(parts[1] + this.namespace);
            }
        }
        // The format is "t-m,t-m,..." with times added up. For example, "1-0.5,2-2" stores times 1
        // and 3 with multipliers 0.5 and 2. An entry whose multiplier is "null" is skipped and
        // does not advance the running total.
        String speedChanges = readConfig("changeSpeed");
        if (speedChanges != null) {
            this.speedMultipliers = new KeyValueMap();
            this.speedChangeTimes = new TreeSet<>();
            this.spawnedBullets = new ObjectList();
            String[] entries = GeometryUtil.split(speedChanges, ",");
            float elapsed = 0.0f;
            for (int i = 0; i < entries.length; i++) {
                String[] entry = GeometryUtil.split(entries[i], "-");
                if (!entry[1].equals("null")) {
                    float changeTime = Float.parseFloat(entry[0]) + elapsed;
                    float multiplier = Float.parseFloat(entry[1]);
                    this.speedChangeTimes.add(Float.valueOf(changeTime));
                    this.speedMultipliers.put(Float.valueOf(changeTime), Float.valueOf(multiplier));
                    elapsed = changeTime;
                }
            }
            // The earliest time becomes the first timer interval and is removed, so update can
            // pull the next one from the set.
            if (this.speedChangeTimes.size() > 0) {
                this.speedChangeTimer = new FrameTimer((Float) this.speedChangeTimes.first());
                this.speedChangeTimes.remove(this.speedChangeTimes.first());
            }
        }
        // The laser reuses this spawner's animation name and default impact VFX, is added to the
        // level as its own entity, and is repositioned each frame by updateLaser.
        boolean spawnLaser = Boolean.parseBoolean(readConfig("spawnLaser"));
        String laserAnticipation = readConfig("laserAnticipation");
        if (spawnLaser) {
            boolean parentIsPlayer = this.parent.ID == 100;
            this.laserSight = new LaserBullet(77, this.entityMapInfo, this.damage, parentIsPlayer, PlatformService2.getCachedString(this.animationId), laserAnticipation, this.defaultImpactVFX);
            this.laserSight.startPoint = new Vec3(this.position.coordX, this.position.coordY);
            this.laserSight.endPoint = new Vec3(this.position.coordX, this.position.coordY);
            LevelManager.getInstance().addEntity(this.laserSight);
            this.laserSight.isActive = true;
            this.laserLength = Integer.parseInt(readConfig("laserLenght"));
        }
    }

    /**
     * Bullets are destroyed before the superclass teardown, while this spawner is still a valid
     * sender for their event.
     */
    @Override
    public void onDestroy() {
        if (this.destroyBulletsOnDie) {
            destroyAllBullets();
        }
        super.onDestroy();
    }

    /**
     * angularVelocity and activate are checked independently. For activate, a value of 1 starts
     * the spawner and any other value stops it.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String eventName, float value) {
        if (eventName.equals("angularVelocity")) {
            this.angularVelocity = value;
        }
        if (eventName.equalsIgnoreCase("activate")) {
            if (value == 1.0f) {
                activate();
            } else {
                deactivate();
            }
        }
        if (eventName.equalsIgnoreCase("spawnInterval")) {
            this.spawnTimer.setInterval(value);
        } else if (eventName.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = value == 1.0f;
        } else if (eventName.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int i) {
        onEffectRemoved(vfx);
    }

    @Override
    public void onVFXEvent(VFX vfx, int i, float f, String str) {
        onEffectRemoved(vfx);
    }

    /**
     * Chain lightning is drawn whenever it is enabled. The debug overlay adds the bounds, a grey
     * square with a small centre marker, the path, the aim line and the namespace.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        if (this.spawnChainLightning) {
            this.chainLightning.paintObjects(polygonSpriteBatch, vec3);
        }
        if (DebugManager.topLevelDebug) {
            drawBounds(polygonSpriteBatch, vec3);
            Bitmap.fillRect(polygonSpriteBatch, (this.position.coordX - vec3.coordX) - 25.0f, (this.position.coordY - vec3.coordY) - 25.0f, 50.0f, 50.0f, 175, 175, 175, 255);
            Bitmap.fillRect(polygonSpriteBatch, (this.position.coordX - vec3.coordX) - 3.0f, (this.position.coordY - vec3.coordY) - 3.0f, 6.0f, 6.0f, 255, 0, 255, 255);
            if (this.pathWay != null) {
                this.pathWay.drawEdges(polygonSpriteBatch, vec3);
            }
            drawLaserLine(polygonSpriteBatch, vec3);
            if (!this.namespace.equals("")) {
                Bitmap.drawStringOffset(polygonSpriteBatch, "" + this.namespace, this.position.coordX, this.position.coordY, vec3);
            }
        }
    }

    /**
     * Removal also applies to the laser, which is a separate level entity, and clears the
     * lightning chain.
     */
    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        if (this.laserSight != null) {
            this.laserSight.setRemove(remove);
        }
        if (this.chainLightning != null) {
            this.chainLightning.clearObjects();
        }
    }

    /**
     * The spawner is marked global before the superclass decides whether to update it.
     */
    @Override
    public boolean shouldUpdateObject(ScalableRect scalableRect) {
        this.isGlobalEntity = true;
        return super.shouldUpdateObject(scalableRect);
    }

    /**
     * Runs each frame in a fixed order: lightning, laser, rotation spin, then position from
     * camera, path and parent bone, then firing, children, the activation hand-off and speed
     * changes. A parent bone is applied after the camera and path, so it overrides them.
     */
    @Override
    public void update() {
        if (this.spawnChainLightning) {
            this.chainLightning.updateChain();
            // The lightning timer is started by the first volley; each time it elapses, a chain
            // starts at the target nearest the player, if there is one.
            if (this.lightningTimer.tick()) {
                AnimatedGameObject findNearestTarget = LevelManager.getInstance().findNearestTarget(GameplayScreen.gameWorld.getPlayer(), null);
                if (findNearestTarget != null) {
                    this.chainLightning.startChain(findNearestTarget);
                }
            }
        }
        updateLaser();
        saveOldParameters();
        // The spin is added once per frame, not scaled by deltaTime, and then normalized.
        this.rotation = GeometryUtil.normalizeAngle(this.rotation + this.angularVelocity);
        if (this.followCamera) {
            captureCameraBase();
            this.position.coordX = CameraManager.getCenterX() - ((CameraManager.getRectWidth() / this.initialScreenWidth) * this.cameraOffsetX);
            this.position.coordY = CameraManager.getCenterY() - ((CameraManager.getRectHeight() / this.initialScreenHeight) * this.cameraOffsetY);
        }
        if (this.pathWay != null) {
            moveAlongPath();
        }
        if (this.parentBone != null) {
            this.position.coordX = this.parentBone.getWorldX();
            this.position.coordY = this.parentBone.getWorldY();
            if (this.rotateWithParentBone) {
                if (this.useWorldRotation) {
                    this.rotation = ((float) this.rotationBoneOffset) - this.parentBone.getWorldRotationX();
                } else {
                    this.rotation = ((float) this.rotationBoneOffset) - this.parentBone.getRotation();
                }
            }
            setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
        }
        if (this.spawnTimer.advance(this.deltaTime)) {
            fireAndCheckLimit();
        }
        updateChildren();
        // When the activation delay elapses, the target spawner is moved to each tracked bullet in
        // turn and fires a volley there, so one bullet list spawns one volley per bullet.
        if (this.spawnerToActivate != null && this.activationTimer != null && this.activationTimer.tick()) {
            for (int i = 0; i < this.spawnedBullets.size(); i++) {
                Vec3 bulletPosition = ((CustomBullet) this.spawnedBullets.get(i)).position;
                this.spawnerToActivate.position.coordX = bulletPosition.coordX;
                this.spawnerToActivate.position.coordY = bulletPosition.coordY;
                this.spawnerToActivate.onEventFired(this.name);
            }
            this.activationTimer.stop();
            // The tracked list is kept for the speed changes when that timer exists and reports at
            // least as much time left; otherwise it is cleared.
            if (this.speedChangeTimer == null || this.activationTimer.getTimeLeft() > this.speedChangeTimer.getTimeLeft()) {
                this.spawnedBullets.clear();
            }
        }
        if (this.speedChangeTimer != null && this.speedChangeTimer.tick()) {
            for (int i2 = 0; i2 < this.spawnedBullets.size(); i2++) {
                CustomBullet customBullet = (CustomBullet) this.spawnedBullets.get(i2);
                // The multiplier is looked up by the current interval, which holds the cumulative
                // change time. For example, at time 1 a multiplier of 0.5 halves the bullet
                // velocity.
                customBullet.velocity.coordX *= (Float) this.speedMultipliers.get(this.speedChangeTimer.getInterval());
                customBullet.velocity.coordY *= (Float) this.speedMultipliers.get(this.speedChangeTimer.getInterval());
            }
            // The next cumulative time becomes the interval. Once none remain, the timer stops and
            // the list is cleared, unless the activation timer still reports at least as much time
            // left.
            if (this.speedChangeTimes.size() > 0) {
                float floatValue = (Float) this.speedChangeTimes.first();
                this.speedChangeTimes.remove(this.speedChangeTimes.first());
                this.speedChangeTimer.setInterval(floatValue);
            } else {
                this.speedChangeTimer.stop();
                if (this.activationTimer == null || this.speedChangeTimer.getTimeLeft() > this.activationTimer.getTimeLeft()) {
                    this.spawnedBullets.clear();
                }
            }
        }
    }

    /**
     * Moves the spawner along with its parent only when no parent bone drives it; update handles
     * the bone case. It first translates by the parent's delta, then rotates about the parent
     * position using the given cos and sin, then re-registers in the spatial grid.
     */
    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float rotationCos, float rotationSin) {
        if (deltaRotation != 0.0f || deltaY != 0.0f || deltaX != 0.0f) {
            if (this.parentBone == null) {
                saveOldParameters();
                this.position.coordX += deltaX;
                this.position.coordY += deltaY;
                float rotatedX = GeometryUtil.rotatePointX(this.parent.position.coordX, this.parent.position.coordY, this.position.coordX, this.position.coordY, rotationCos, rotationSin);
                float rotatedY = GeometryUtil.rotatePointY(this.parent.position.coordX, this.parent.position.coordY, this.position.coordX, this.position.coordY, rotationCos, rotationSin);
                float offsetX = rotatedX - this.position.coordX;
                float offsetY = rotatedY - this.position.coordY;
                if (this.rotateWithParent) {
                    this.rotation += deltaRotation;
                }
                this.position.coordX += offsetX;
                this.position.coordY += offsetY;
                if (!(LevelManager.getInstance() == null || this.gameObject == null)) {
                    LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);
                }
                updateChildren();
            }
        }
    }

    /**
     * boundsWidth / 2 is integer division, so a width of 51 gives 25 on each side.
     */
    @Override
    public void updateObjectBounds() {
        try {
            this.left = this.position.coordX - this.boundsWidth / 2;
            this.right = this.position.coordX + this.boundsWidth / 2;
            this.top = this.position.coordY - this.boundsHeight / 2;
            this.bottom = this.position.coordY + this.boundsHeight / 2;
        } catch (Exception e) {
            DebugManager.logInfo("ID ................ " + this.ID);
            e.printStackTrace();
        }
    }

    /**
     * Until update has captured the camera base, the sizes are zero and nothing moves. After that,
     * the spawner keeps the same scaled offset from the camera centre and uses a fixed 100×100 box
     * around its position as bounds.
     */
    @Override
    public void onCameraUpdate() {
        if (this.followCamera && !CameraManager.isOverrideActive()) {
            if (this.position == null) {
                this.position = new Vec3();
            }
            if (this.initialScreenWidth == 0.0f || this.initialScreenHeight == 0.0f) {
                return;
            }
            this.position.coordX = CameraManager.getCenterX() - ((CameraManager.getRectWidth() / this.initialScreenWidth) * this.cameraOffsetX);
            this.position.coordY = CameraManager.getCenterY() - ((CameraManager.getRectHeight() / this.initialScreenHeight) * this.cameraOffsetY);
            this.top = this.position.coordY - 50.0f;
            this.bottom = this.position.coordY + 50.0f;
            this.right = this.position.coordX + 50.0f;
            this.left = this.position.coordX - 50.0f;
        }
    }

    @Override
    public void animationEvent(int i, float f, String str) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Only followCamera is handled for string-valued switch events.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String eventName, String value) {
        if (eventName.equalsIgnoreCase("followCamera")) {
            this.followCamera = value.equals("true");
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Returns the same parsed value on every call; used for fixed angles, fixed speeds and
     * omnidirectional angles.
     */
    public class FixedAngle implements AngleGenerator {
        public float angle;

        public FixedAngle(String angle) {
            this.angle = Float.parseFloat(angle);
        }

        public FixedAngle(float angle) {
            this.angle = angle;
        }

        @Override
        public float getValue() {
            return this.angle;
        }
    }

    /**
     * Supplies one value per call; the same interface serves both bullet angles and bullet speeds.
     */
    public interface AngleGenerator {
        float getValue();
    }

    // Cycles through its generators in order, one per call
    public class AngleCycle {
        public ObjectList angles;
        public int angleIndex;

        public void add(AngleGenerator angleGenerator) {
            if (this.angles == null) {
                this.angles = new ObjectList();
            }
            this.angles.add(angleGenerator);
        }

        /**
         * Each call advances the index and wraps it to 0 after the last generator, so random
         * generators are drawn again each time their turn comes.
         */
        public float nextAngle() {
            AngleGenerator angleGenerator = (AngleGenerator) this.angles.get(this.angleIndex);
            this.angleIndex++;
            if (this.angleIndex >= this.angles.size()) {
                this.angleIndex = 0;
            }
            return angleGenerator.getValue();
        }
    }

    /**
     * Floats are drawn with the upper argument raised by 0.1; for example, "2f-4f" calls
     * randomFloat(2, 4.1).
     */
    public class RandomFloatRange implements AngleGenerator {
        public float min;
        public float max;

        public RandomFloatRange(String min, String max) {
            this.min = Float.parseFloat(min);
            this.max = Float.parseFloat(max);
        }

        public RandomFloatRange(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public float getValue() {
            return PlatformService2.randomFloat(this.min, this.max + 0.1f);
        }
    }

    /**
     * Integers are drawn with max + 1 as the upper argument; for example, "10-20" calls
     * randomIntInRange(10, 21).
     */
    public class RandomIntRange implements AngleGenerator {
        public int min;
        public int max;

        public RandomIntRange(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        public RandomIntRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public float getValue() {
            return PlatformService2.randomIntInRange(this.min, this.max + 1);
        }
    }
}
