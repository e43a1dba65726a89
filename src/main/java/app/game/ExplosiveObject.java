/*
 * A destructible level object that explodes, built from map data. HP, damage, explosion size and
 * flags come from per-object attributes, falling back to a shared CSV config. Its Spine image is
 * picked from its type or name and cached statically by image name. Damage lowers HP, flashes a
 * tint, fires HP-threshold switches and, at zero HP, calls explode. explode spawns a damage zone,
 * notifies the parent with event 10 and plays the explode animation. When that animation
 * completes, the object holds an "exploded" pose if the skeleton has one, or is removed. Switch
 * and cinematic events can also trigger the explosion or toggle immunity and bullet ignoring. On
 * contact it pushes enemies back, lands on objects with ID 421 and forwards the hit to EnemyEntity
 * objects with ID 100.
 */
package app.game;

import animation.entity.SkeletonAsset;
import cinematic.Cinematic;
import collision.PolygonShape;
import collision.SkeletonCollider;
import collision.RectShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.TimedDamageZone;
import com.taltavik.newgameproject.UnitPhysics;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.SpineSkeleton;
import enemy.EnemyBase;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;

public class ExplosiveObject extends AnimatedGameObject {

    /**
     * Skeleton assets keyed by image name, shared by all instances so that each image loads once;
     * emptied by releaseAllImages.
     */
    public static KeyValueMap imageCache = new KeyValueMap();
    public static EnemyConfig config;

    public boolean pauseAnimation;
    public boolean facingLocked;
    public float explosionScale;
    public int explosionHeight;
    public int explosionWidth;
    public boolean ignoreBullets;
    public boolean ignoreEnemyBullets;
    public boolean ignoreEnemy;
    public boolean exploded;
    public VfxData vfx;
    public boolean hasExplodeAnimation;
    public String type;
    public FrameTimer tintTimer;
    public TimedDamageZone effects;
    public boolean allowClimbing;
    public boolean breakFromParentOnExplode;

    public KeyValueMap hpSwitches;
    /**
     * Threshold HP values, in the order they appear in the attribute string, each keyed in
     * hpSwitches to the switch it activates.
     */
    public ObjectList hpThresholds;
    public boolean isDeallocated = false;

    public ExplosiveObject(int objectType, EntityMapInfo e) {
        super(objectType, e);
        loadConfig();
        // The sign of each map scale component becomes a flag: a negative x scale sets
        // pauseAnimation, which update uses as the skeleton's flip-x, and a negative y scale sets
        // facingLocked.
        this.pauseAnimation = GeometryUtil.sign(e.scale[0]) == -1;
        this.facingLocked = GeometryUtil.sign(e.scale[1]) == -1;
        // The order matters: applyConfig needs the loaded config for its fallbacks, and
        // setImageFromName and initialize read type and allowClimbing, which applyConfig sets.
        applyConfig(e.attributes);
        setImageFromName();
        initialize();
        // Created after initialize; explode uses it to spawn the damage zone.
        effects = new TimedDamageZone();
    }

    /**
     * Disposes every cached asset and drops the map; a later loadImage or _initStatic recreates an
     * empty one.
     */
    public static void releaseAllImages() {
        if (imageCache == null) {
            return;
        }
        for (ObjectCursor key = imageCache.keyIterator(); key.next(); ) {
            ((SkeletonAsset) imageCache.get(key.current())).dispose();
        }
        if (imageCache != null) {
            imageCache.clear();
        }
        imageCache = null;
    }

    private void explode() {
        // explode runs only once per object, whichever of damage, switch or cinematic triggers it.
        if (exploded) {
            return;
        }
        animation.setAnimation(AnimationNames.Explosive.explode, false, 1);
        // A non-zero explosionWidth gives a damage zone of that exact size; with width 0 the zone
        // is spawned with the 0.8 factor instead.
        if (explosionWidth != 0) {
            effects.spawnSized(position, explosionWidth, explosionHeight, "playerExplosion", damage, vfx, explosionScale);
        } else {
            effects.spawnOffset(position, 0.8f, "playerExplosion", damage, vfx, explosionScale);
        }
        currentHP = 0;
        collision.setLayer("ignoreCollisions");
        // Needs a parent to be set; event 10 tells the parent that this object exploded.
        parent.onExternalEvent(10, this);
        if (breakFromParentOnExplode) {
            breakFromParent();
        }
        exploded = true;
        // A power-up can be dropped only after the exploded flag is set.
        if (canGivePowerUp) {
            givePowerUp();
        }
    }

    private void loadConfig() {
        if (ExplosiveObject.config == null) {
            config = new EnemyConfig("Configs/GameObjects/Player/ExplosiveObject.csv");
        }
    }

    /**
     * Releases only the config; the image cache is handled separately by releaseAllImages.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
        imageCache = new KeyValueMap();
    }

    // Entries look like "hp-switchName", separated by commas.
    private void loadHpSwitches() {
        // Example: "50-doorA,20-doorB" yields thresholds [50, 20], with 50 mapped to the entity
        // named doorA. This runs from onCreatedAllObjects, so named entities already exist.
        String hpSwitchString = this.entityMapInfo.attributes.get("hpSwitchToActivate");
        if (hpSwitchString != null) {
            hpThresholds = new ObjectList();
            hpSwitches = new KeyValueMap();
            String[] info = hpSwitchString.split(",");
            for (String switchInfo : info) {
                String[] k = switchInfo.split("-");
                float thresholdHp = Float.parseFloat(k[0]);
                // A name not found in namedEntities stores a null switch for that threshold.
                Switch_v2 switch2 = (Switch_v2) LevelManager.namedEntities.get(k[1]);
                hpSwitches.put(thresholdHp, switch2);
                hpThresholds.add(thresholdHp);
            }
        }
    }

    private void applyConfig(KeyValueMap map) {
        // Each numeric attribute falls back to the config value, converted to a string and then
        // parsed back.
        this.maxHP = this.currentHP = Float.parseFloat((String) map.getOrDefault("HP", "" + ExplosiveObject.config.hp));
        this.damage = Float.parseFloat((String) map.getOrDefault("damage", "" + ExplosiveObject.config.damage));
        this.explosionScale = Float.parseFloat((String) map.getOrDefault("explosionScale", "" + ExplosiveObject.config.explosionScale));
        this.maxVelocityY = Float.parseFloat((String) map.getOrDefault("maxDownwardVelocity", "" + ExplosiveObject.config.maxDownwardVelocity));
        this.gravity = Float.parseFloat((String) map.getOrDefault("gravity", "" + ExplosiveObject.config.gravity));
        // Either the "ignoreBullet" or the "ignoreBullets" spelling enables it; a missing key
        // parses as false.
        this.ignoreBullets = Boolean.parseBoolean((String) map.get("ignoreBullet")) || Boolean.parseBoolean((String) map.get("ignoreBullets"));
        // Lookup order is the map attribute, then the config property, then "0"; a width of 0
        // makes explode use the offset-sized zone.
        this.explosionWidth = Integer.parseInt((String) map.getOrDefault("explosionWidth", config.properties.getOrDefault("explosionWidth", "0")));
        this.explosionHeight = Integer.parseInt((String) map.getOrDefault("explosionHeight", config.properties.getOrDefault("explosionHeight", "0")));
        this.ignoreEnemy = Boolean.parseBoolean((String) map.getOrDefault("ignoreEnemy", config.properties.getOrDefault("ignoreEnemy", "false")));
        this.vfx = VfxData.parseSpec((String) map.getOrDefault("vfxType", config.properties.getOrDefault("vfxType", "spine/inAirExplosionBIG")));

        if (map.containsKey("type")) {
            this.type = (String) map.get("type");
        }
        // Sets how long the hit flash lasts before updateTint restores the map tint.
        this.tintTimer = new FrameTimer(0.032f);
        this.ignoreEnemyBullets = Boolean.parseBoolean((String) map.getOrDefault("ignoreEnemyBullets", "false"));
        this.breakFromParentOnExplode = Boolean.parseBoolean((String) map.getOrDefault("breakFromParentOnExplode", "false"));
        this.allowClimbing = Boolean.parseBoolean((String) map.getOrDefault("allowClimbing", "false"));
        this.isImmune = Boolean.parseBoolean((String) map.getOrDefault("isImmune", "false"));
    }

    /**
     * Recreates the cache if releaseAllImages has cleared it, then loads each image name at most
     * once until the next release.
     */
    private static SkeletonAsset loadImage(String imageName) {
        if (ExplosiveObject.imageCache == null) {
            ExplosiveObject.imageCache = new KeyValueMap();
        }

        SkeletonAsset img = (SkeletonAsset) ExplosiveObject.imageCache.get(imageName);
        if (img == null) {
            img = new SkeletonAsset("Images/GameObjects/ExplosiveObject/" + imageName, AnimationIds.explosiveObjectScale);
            ExplosiveObject.imageCache.put(imageName, img);
        }
        return img;
    }

    private void flashHit() {
        // While a flash is running, further hits don't restart it; otherwise the timer starts even
        // when tintColor is null.
        if (tintTimer.isRunning()) {
            return;
        } else if (tintColor != null)
            tintColor.set(EnemyBase.flashColor);
        tintTimer.start();
    }

    private void updateTint() {
        // When the flash time runs out, the timer stops and the tint returns to the colour from
        // the map entry.
        if (tintTimer.advance(deltaTime)) {
            tintTimer.stop();
            tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
        }
    }

    /**
     * Counts as empty only when both width and height are zero; a null collision counts as not
     * empty.
     */
    public final boolean isCollisionEmpty() {
        if (this.collision != null) {
            if (this.collision.getWidth() == 0 && this.collision.getHeight() == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public final boolean isTypeTwoBullet(GameEntity obj) {
        return obj != null && obj.bullet != null && obj.bullet.type == 2;
    }

    public final boolean isTypeOneBullet(GameEntity obj) {
        return obj != null && obj.bullet != null && obj.bullet.type == 1;
    }

    // Without an explicit type, the image name is the part of the object name after the first 't'.
    public final void setImageFromName() {
        String imageName = type;

        if (imageName == null) {
            if (this.name.contains(".")) {
                // Example: "ExplosiveObjectCrate.2" has its first 't' in "Object", so the name
                // becomes "Crate". A name with no 't' uses the whole name up to the '.'.
                imageName = this.name.substring(this.name.indexOf('t') + 1, this.name.indexOf('.'));
            } else {
                imageName = this.name.substring(this.name.indexOf('t') + 1);
            }
            if (imageName.isEmpty()) {
                imageName = "Barrel2";
            }
        }

        // The result goes into a global that initialize reads next, so this call must come
        // directly before initialize.
        AnimationIds.explosiveObjectSkeleton = ExplosiveObject.loadImage(imageName);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocated) return;
        isDeallocated = true;
        if(effects != null) effects._deallocateClass();
        effects = null;
        if(tintTimer != null) tintTimer.resetFlag();
        tintTimer = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Without an exploded pose the object is removed; with one, collision becomes null, which
        // turns off physics, collider updates, collider drawing and targeting in later frames.
        if (trackIndex == AnimationNames.Explosive.explode) {
            if(hasExplodeAnimation){
                collision = null;
                animation.setAnimation(AnimationNames.Explosive.exploded, false, -1);
            }else{
                breakFromParent();
                setRemove(true);
            }
        }
    }

    @Override
    public void checkForPowerUp() {

    }

    @Override
    public void delayedUpdate() {

    }

    public final void bounceBack(AnimatedGameObject e) {
        float direction;
        if (e.position.coordX > this.position.coordX) {
            direction = -1;
        } else {
            direction = 1;
        }
        // The entity is placed just outside this object on the side it came from. Example: this at
        // x=100, width 40, and an entity of width 20 at x=110 gives direction -1 and x=130.
        e.position.coordX = this.position.coordX - e.collision.getWidth() / 2 * direction - this.collision.getWidth() / 2 * direction;

        // The entity's moving and facing directions are both reversed so it heads away.
        e.movingDirection *= -1;
        e.facingDirection *= -1;
    }

    public final void landOn(AnimatedGameObject e) {
        // Applies only when this object is above e (smaller y). Example: e.y=200 with heights 40
        // and 60 gives y=152, a 2-unit overlap that keeps it on the surface.
        if (position.coordY < e.position.coordY) {
            this.velocity.coordY = 0;
            this.isOnGround = true;
            position.coordY = e.position.coordY - (this.collision.getHeight() / 2 + e.collision.getHeight() / 2) + 2;
        }
    }

    public void initialize() {
        animation = new BoneBoundEntity(this, AnimationIds.explosiveObjectSkeleton);
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.platformObject.skeleton.getRootBone().setRotation(this.rotation);
        if (allowClimbing) {
            // Climbable objects use a collider built from the skeleton; others use a 10x10
            // rectangle scaled to the entity.
            collision = new SkeletonCollider(animation.platformObject.skeleton);
        } else {
            collision = new RectShape(this, 10, 10);
            collision.rectChild.setScaleXY(getScaleX(), getScaleY());
        }
        collision.setLayer("explosiveObject");

        // A quarter turn swaps the collision's width and height.
        if (rotation == 90 || rotation == -90) {
            if (collision.rectChild != null) {
                // Updated first so that getWidth and getHeight return current values before they
                // are swapped.
                collision.updatePosition();
                float tempScaleX = collision.getWidth();
                collision.rectChild.scaleX = collision.getHeight();
                collision.rectChild.scaleY = tempScaleX;
            }
        }

        animation.setAnimation(AnimationNames.Explosive.idle, false, -1);
        animation.updateTransform();
        collision.updatePosition();
        // Decides what animationStateComplete does when the explode animation finishes.
        hasExplodeAnimation = SpineSkeleton.findAnimation(animation.platformObject.skeleton.getData(), AnimationNames.Explosive.exploded) != null;
    }

    @Override
    public void onCinematicEvent(String eventName, String[] argument, Cinematic cinematic) {
        switch (eventName) {
            case "explode":
                explode();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject collidingObject) {
        if (collidingObject.ID == 100) {
            // Objects with ID 100 are cast to EnemyEntity, so that ID must belong only to that
            // class.
            EnemyEntity entity = (EnemyEntity) collidingObject;
            entity.onExplosiveHit(this);

        }
        if (collidingObject.ID == 421) {
            this.landOn(collidingObject);
        }
        // Enemies are bounced unless ignoreEnemy is set or their ID is 4003.
        if (collidingObject.isEnemy == true && !ignoreEnemy && collidingObject.ID != 4003) {
            bounceBack(collidingObject);
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        loadHpSwitches();
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, String data) {
        switch (eventName) {
            case "explode":
                // Only the exact string "true" triggers the explosion.
                if (data.equals("true")) {
                    explode();
                }
                break;
            case "isImmune":
                isImmune = Boolean.parseBoolean(data);
                break;
            case "ignoreBullets":
                ignoreBullets = Boolean.parseBoolean(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float data) {
        switch (eventName) {
            case "explode":
                // Only a value of exactly 1 triggers the explosion; any other value is ignored.
                if (data == 1) {
                    explode();
                }
                break;
            case "isImmune":
                isImmune = data == 1.0f;
                break;
            case "ignoreBullets":
                ignoreBullets = data == 1.0f;
                break;
            default:
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 point) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, point);
        if (collision != null) collision.draw(spriteBatch, point);
        // The tint is set after drawing, so it takes effect from the next frame's draw.
        animation.platformObject.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vec3 point) {
        drawBounds(spriteBatch, point);
        drawPosition(spriteBatch, point);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void takeDamage(GameEntity bullet, float damage) {
        // An immune object takes no damage from bullets, which receive event 12 instead.
        if (isImmune && bullet != null && bullet.isBullet) {
            bullet.onExternalEvent(12, this);
            return;
        }
        // Type-2 bullets never cause damage; they get event 12 unless ignoreEnemyBullets is set.
        if (bullet.isBullet && isTypeTwoBullet(bullet)) {
            if (!ignoreEnemyBullets) {
                bullet.bullet.onExternalEvent(12, this);
            }
        } else if (!ignoreBullets || !isTypeOneBullet(bullet)) {
            SoundManager.playSoundWithVolume(229, volume, false);
            // The amount taken is the bullet's damage times its multiplier; the damage parameter
            // is not used.
            currentHP -= (bullet.damage * bullet.damageTakenMultiplier);
            // Once exploded, HP can keep dropping but nothing triggers again, and the thresholds
            // are still checked.
            if (!exploded) {
                if (currentHP <= 0) {
                    explode();
                } else {
                    flashHit();
                }
            }

            // Thresholds are walked in order; stop at the first one not yet reached.
            if (hpThresholds != null) {
                // Example: with thresholds [50, 20] and HP falling from 60 to 30, the 50 switch
                // activates and is removed; 20 is not reached, so the loop stops.
                for (ObjectCursor k = hpThresholds.iterator(); k.next(); ) {
                    Float threshold = (Float) k.current();
                    if (currentHP <= threshold) {
                        ((Switch_v2) hpSwitches.get(threshold)).activate();
                        k.remove();
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void update() {
        updateTint();
        // Physics runs only for objects with gravity that still have a collider.
        if (gravity != 0 && collision != null) {
            UnitPhysics.updatePhysics(this);
        }
        animation.platformObject.skeleton.setFlipX(this.pauseAnimation);
        animation.platformObject.skeleton.setFlipY(!this.facingLocked);
        animation.updateTransform();
        if (collision != null) collision.updatePosition();
        // Recomputed every frame, because switches can change isImmune and ignoreBullets at any
        // time.
        targetable = !isImmune && !ignoreBullets && !isCollisionEmpty();
    }

    @Override
    public void updateObjectBounds() {
        // Horizontal extent is twice width times scale on each side, vertical is once height times
        // scale. Example: width 50, scale 1 at x=300 gives left 200 and right 400.
        left = (position.coordX - (animation.getWidth() * getScaleX() * 2f));
        right = (position.coordX + (animation.getWidth() * getScaleX() * 2f));
        top = (position.coordY - (animation.getHeight() * getScaleY() * 1f));
        bottom = (position.coordY + (animation.getHeight() * getScaleY() * 1f));
    }
}
