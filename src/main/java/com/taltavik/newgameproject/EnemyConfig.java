/*
 * Loads one enemy's tuning values from a named properties resource and exposes them as public
 * fields for other game code to read. The name-taking constructor fetches the map through
 * ResourceLoader. It then copies each known key that is present into its typed field, converting
 * the text with the standard Java parsers. Keys that are absent leave the field at its Java
 * default or its initializer. The raw map stays in properties, so callers can still read keys that
 * have no field. release drops the map and the multiplier array, while the map-taking constructor
 * only stores a ready map and fills no field.
 */
package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.common.ResourceLoader;
import com.taltavik.gamemanager.GeometryUtil;

public class EnemyConfig {
    public int count;
    public float timeInterval;
    public int standLoop;
    public int attackLoop;
    public int maxEnemySpawned;
    public float timeBetweenEnemySpawn;
    public float hp;
    public float attackSpeedTimer;
    public float damage;
    public float jumpSpeed;

    /**
     * Raw key/value map behind every parsed field; the constructor casts each value it reads to
     * String, so an entry holding another type makes that cast throw ClassCastException.
     */
    public KeyValueMap properties;
    public float damageMultiplier;

    public float scale;

    /**
     * Neither constructor sets this, so it starts false and is left to callers.
     */
    public boolean enabled;
    /**
     * Checked by release to skip its work once set; neither constructor changes it.
     */
    public boolean disposed = false;
    public int bombPlantLoop;

    public boolean isLoop;
    public boolean isSequence;
    public long destroyTime;

    public float gravity;

    public float maxDownwardVelocity;
    public float jumpHeight;

    public float speed;
    public float chargedSpeed;
    public float rangeY;

    /**
     * Kept as raw text; this class does no parsing of these three values.
     */
    public String intervalBetweenTwoObjects, intervalBetweenTwoWaves, powerUpAttachment;

    public float changeDirectionTimer;
    public float configInitialMoveStraightTime;

    public float explosionScale;
    public String rangeDistance;

    public float dieVelocityX, dieVelocityY;
    public float dieBlinkTime,restTimer;

    public boolean facePlayer, keepRunning;

    /**
     * Stays null unless the hp_multipliers key exists; GeometryUtil.parseFloatArray turns the text
     * into the array.
     */
    public float[] hpMultipliers;
    public float hurtVelocityX;
    public float immuneTimer;

    public int clipSize;

    public float fireRate, shootSpeed;
    public float criticalDamage, criticalChance;

    public float removeTimer;

    public float hpShield;
    public float radius;
    public float angularVelocity;
    public float breakTimer;
    public float playerChaserAngularVelocity;
    public float criticalAngularVelocity;
    public float botJumpHeight;
    public boolean isRandomSpawn;
    public float acidicBodyDamage;
    public float bulletDamage;
    public boolean isDestroyable;
    public float bulletSpeed;
    public float bulletLifeTimer;
    public String randomBlasts;
    public String bigBlast;
    public float dieBlastTime;
    public String grenadePathType;
    public float grenadeSpeed;
    public float grenadeGravity;
    /**
     * Holds the hash of the bulletImpact text rather than the text itself, and keeps this initial
     * 0 when the key is absent.
     */
    public int bulletImpactType = 0;
    public float range;
    /**
     * Default used when the file has no rangeCenterOffset key: absent gives 100, while
     * rangeCenterOffset=40 gives 40.
     */
    public float rangeCenterOffset = 100;

    /**
     * @param configName name of the config to load
     */
    public EnemyConfig(String configName) {
        // Loaded first because every later step reads from this map.
        properties = ResourceLoader.loadProperties(configName);

        // Each optional key follows one pattern: check presence, cast the value to String, then
        // parse. A present but malformed number such as HP=abc makes Float.parseFloat throw
        // NumberFormatException, which escapes the constructor so no EnemyConfig is produced.
        if (properties.containsKey("HP")) {
            hp = Float.parseFloat((String) properties.get("HP"));
        }
        if (properties.containsKey("hp_multipliers")) {
            hpMultipliers = GeometryUtil.parseFloatArray((String) properties.get("hp_multipliers"));
        }
        if (properties.containsKey("attackSpeedTimer")) {
            attackSpeedTimer = Float.parseFloat((String) properties.get("attackSpeedTimer"));
        }
        if (properties.containsKey("timeBetweenEnemySpawn")) {
            timeBetweenEnemySpawn = Float.parseFloat((String) properties.get("timeBetweenEnemySpawn"));
        }
        if (properties.containsKey("bombPlantLoop")) {
            // Integer keys must hold whole numbers within int range: bombPlantLoop=3 works, while
            // 3.0 throws NumberFormatException. The same holds for maxEnemySpawned, clipSize,
            // standLoop, attackLoop and count.
            bombPlantLoop = (Integer.parseInt((String) properties.get("bombPlantLoop")));
        }

        if (properties.containsKey("shootSpeed")) {
            shootSpeed = Float.parseFloat((String) properties.get("shootSpeed"));
        }
        if (properties.containsKey("changeDirectionTimer")) {
            changeDirectionTimer = Float.parseFloat((String) properties.get("changeDirectionTimer"));
        }
        if (properties.containsKey("configInitialMoveStraightTime")) {
            configInitialMoveStraightTime = Float.parseFloat((String) properties.get("configInitialMoveStraightTime"));
        }

        if (properties.containsKey("damage")) {
            damage = Float.parseFloat((String) properties.get("damage"));
        }
        if (properties.containsKey("damageMultiplier")) {
            damageMultiplier = Float.parseFloat((String) properties.get("damageMultiplier"));
        }
        if (properties.containsKey("scale")) {
            scale = Float.parseFloat((String) properties.get("scale"));
        }
        if (properties.containsKey("maxEnemySpawned")) {
            maxEnemySpawned = (Integer.parseInt((String) properties.get("maxEnemySpawned")));
        }
        if (properties.containsKey("explosionScale")) {
            explosionScale = Float.parseFloat((String) properties.get("explosionScale"));
        }
        if (properties.containsKey("destroyTime")) {
            // Parsed as a long, so 1500 is accepted but 1.5 throws NumberFormatException.
            destroyTime = Long.parseLong((String) properties.get("destroyTime"));
        }
        if (properties.containsKey("speed")) {
            speed = Float.parseFloat((String) properties.get("speed"));
        }
        if (properties.containsKey("chargedSpeed")) {
            chargedSpeed = Float.parseFloat((String) properties.get("chargedSpeed"));
        }
        if (properties.containsKey("gravity")) {
            gravity = Float.parseFloat((String) properties.get("gravity"));
        }

        if (properties.containsKey("maxDownwardVelocity")) {
            maxDownwardVelocity = Float.parseFloat((String) properties.get("maxDownwardVelocity"));
        }
        if (properties.containsKey("range")) {
            range = Float.parseFloat((String) properties.get("range"));
        }
        if (properties.containsKey("rangeCenterOffset")) {
            // Overrides the field initializer of 100 only when the key is present.
            rangeCenterOffset = Float.parseFloat((String) properties.get("rangeCenterOffset"));
        }
        if (properties.containsKey("rangeY")) {
            rangeY = Float.parseFloat((String) properties.get("rangeY"));
        }
        if (properties.containsKey("dieVelocityX")) {
            dieVelocityX = Float.parseFloat((String) properties.get("dieVelocityX"));
        }
        if (properties.containsKey("dieVelocityY")) {
            dieVelocityY = Float.parseFloat((String) properties.get("dieVelocityY"));
        }
        if (properties.containsKey("dieBlinkTime")) {
            dieBlinkTime = Float.parseFloat((String) properties.get("dieBlinkTime"));
        }
        if (properties.containsKey("facePlayer")) {
            // Boolean.parseBoolean never throws: only "true" in any letter case gives true, so
            // "yes" or "1" yield false. The other boolean keys behave the same way.
            facePlayer = Boolean.parseBoolean((String) properties.get("facePlayer"));
        }

        if (properties.containsKey("hpShield")) {
            hpShield = Float.parseFloat((String) properties.get("hpShield"));
        }
        if (properties.containsKey("radius")) {
            radius = Float.parseFloat((String) properties.get("radius"));
        }
        if (properties.containsKey("angularVelocity")) {
            angularVelocity = Float.parseFloat((String) properties.get("angularVelocity"));
        }
        if (properties.containsKey("playerChaserAngularVelocity")) {
            playerChaserAngularVelocity = Float.parseFloat((String) properties.get("playerChaserAngularVelocity"));
        }
        if (properties.containsKey("criticalAngularVelocity")) {
            criticalAngularVelocity = Float.parseFloat((String) properties.get("criticalAngularVelocity"));
        }
        if (properties.containsKey("isLoop")) {
            isLoop = Boolean.parseBoolean((String) properties.get("isLoop"));
        }
        if (properties.containsKey("isSequence")) {
            isSequence = Boolean.parseBoolean((String) properties.get("isSequence"));
        }
        if (properties.containsKey("intervalBetweenTwoObjects")) {
            intervalBetweenTwoObjects = ((String) properties.get("intervalBetweenTwoObjects"));
        }
        if (properties.containsKey("intervalBetweenTwoWaves")) {
            intervalBetweenTwoWaves = ((String) properties.get("intervalBetweenTwoWaves"));
        }
        // The key looked up is spelled powerUpAttachnment, so only that exact key fills
        // powerUpAttachment; any other spelling leaves the field null.
        if (properties.containsKey("powerUpAttachnment")) {
            powerUpAttachment = ((String) properties.get("powerUpAttachnment"));
        }
        if (properties.containsKey("rangeDistance")) {
            rangeDistance = ((String) properties.get("rangeDistance"));
        }

        if (properties.containsKey("restTimer")) {
            restTimer = Float.parseFloat((String) properties.get("restTimer"));
        }
        if (properties.containsKey("hurtVelocityX")) {
            hurtVelocityX = Float.parseFloat((String) properties.get("hurtVelocityX"));
        }
        if (properties.containsKey("keepRunning")) {
            keepRunning = Boolean.parseBoolean((String) properties.get("keepRunning"));
        }
        if (properties.containsKey("immuneTimer")) {
            immuneTimer = Float.parseFloat((String) properties.get("immuneTimer"));
        }


        if (properties.containsKey("clipSize")) {
            clipSize = Integer.parseInt((String) properties.get("clipSize"));
        }

        if (properties.containsKey("fireRate")) {
            fireRate = Float.parseFloat((String) properties.get("fireRate"));
        }
        if (properties.containsKey("criticalChance")) {
            // The text is parsed as an int and widened to the float field: 25 gives 25.0, while
            // 25.5 throws NumberFormatException.
            criticalChance = Integer.parseInt((String) properties.get("criticalChance"));
        }
        if (properties.containsKey("criticalDamage")) {
            criticalDamage = Float.parseFloat((String) properties.get("criticalDamage"));
        }
        if (properties.containsKey("removeTimer")) {
            removeTimer = Float.parseFloat((String) properties.get("removeTimer"));
        }
        if (properties.containsKey("breakTimer")) {
            breakTimer = Float.parseFloat((String) properties.get("breakTimer"));
        }
        if (properties.containsKey("standLoop")) {
            standLoop = (int) (Integer.parseInt((String) properties.get("standLoop")));
        }
        if (properties.containsKey("attackLoop")) {
            attackLoop = (int) (Integer.parseInt((String) properties.get("attackLoop")));
        }
        if (properties.containsKey("timeInterval")) {
            timeInterval = Float.parseFloat((String) properties.get("timeInterval"));
        }
        if (properties.containsKey("count")) {
            count = (int) (Integer.parseInt((String) properties.get("count")));
        }

        if (properties.containsKey("jumpSpeed")) {
            jumpSpeed = Float.parseFloat((String) properties.get("jumpSpeed"));
        }

        if (properties.containsKey("jumpHeight")) {
            jumpHeight = Float.parseFloat((String) properties.get("jumpHeight"));
        }
        if (properties.containsKey("botJumpHeight")) {
            botJumpHeight = Float.parseFloat((String) properties.get("botJumpHeight"));
        }
        if (properties.containsKey("isRandomSpawn")) {
            isRandomSpawn = Boolean.parseBoolean((String) properties.get("isRandomSpawn"));
        }
        if (properties.containsKey("acidicBodyDamage")) {
            // Same int-then-float conversion as criticalChance, so a fractional value throws.
            // bulletDamage below is read the same way.
            acidicBodyDamage = (Integer.parseInt((String) properties.get("acidicBodyDamage")));
        }
        if (properties.containsKey("bulletDamage")) {
            bulletDamage = (Integer.parseInt((String) properties.get("bulletDamage")));
        }
        if (properties.containsKey("isDestroyable")) {
            isDestroyable = Boolean.parseBoolean((String) properties.get("isDestroyable"));
        }

        if (properties.containsKey("bulletLifeTimer")) {
            bulletLifeTimer = Float.parseFloat((String) properties.get("bulletLifeTimer"));
        }
        if (properties.containsKey("bulletImpact")) {
            // Only the hash from PlatformService2.hashString is kept, so code that compares
            // against it must hash the same name the same way.
            bulletImpactType = PlatformService2.hashString((String) properties.get("bulletImpact"));
        }
        if (properties.containsKey("randomBlasts")) {
            randomBlasts = ((String) properties.get("randomBlasts"));
        }
        if (properties.containsKey("bigBlast")) {
            bigBlast = ((String) properties.get("bigBlast"));
        }
        if (properties.containsKey("dieBlastTime")) {
            dieBlastTime = Float.parseFloat((String) properties.get("dieBlastTime"));
        }
        if (properties.containsKey("grenadePathType")) {
            grenadePathType = ((String) properties.get("grenadePathType"));
        }
        if (properties.containsKey("grenadeSpeed")) {
            grenadeSpeed = Float.parseFloat((String) properties.get("grenadeSpeed"));
        }
        if (properties.containsKey("grenadeGravity")) {
            grenadeGravity = Float.parseFloat((String) properties.get("grenadeGravity"));
        }
        // Unlike the other keys, bulletSpeed uses getOrDefault with "0" instead of a presence
        // check, so an absent key still goes through the parse and yields 0.0.
        bulletSpeed = Float.parseFloat((String) properties.getOrDefault("bulletSpeed", "0"));
    }
    //clears the references loaded in this class

    public void release() {
        // A config already marked disposed is left untouched.
        if (disposed) return;

        // Every field already parsed from the map keeps its value. Any later lookup through
        // properties throws NullPointerException.
        properties = null;
        hpMultipliers = null;

        disposed = false;
    }

    /**
     * Stores the given map reference with no parsing at all. Every typed field keeps its default,
     * such as rangeCenterOffset 100 and bulletImpactType 0, until other code sets it.
     */
    public EnemyConfig(KeyValueMap properties) {
        this.properties = properties;
    }
}
