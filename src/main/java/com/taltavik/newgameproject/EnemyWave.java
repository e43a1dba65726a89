/*
 * Groups the level's enemy entities into one wave, spawns them one at a time at anchors held by
 * the wave's WaveManager, and decides when the wave ends. assignEntitiesToWaves fills each wave
 * from map data and sorts sequence waves by order_in_wave. startWave spawns the first entity, and
 * each update ticks spawnTimer so that advanceWave calls spawnNextEntity, which in turn calls
 * findSpawnPoint and spawnEntityEffect. Alive and spawned counts move on external events 606 and
 * 607 and gate the end checks and the spawn limit. A finished wave is removed, or reset if the
 * manager loops, and then fires its wave-end switches. Defaults come from a static config loaded
 * once from a CSV.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationListener;
import com.taltavik.gamemanager.EntityPath;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObjectRegistry;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.RandomBag;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import app.booster.BoosterManager;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.currency.SideMissionManager;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.GameLog;
import app.game.EnemyEntity;
import app.game.PlayerProgress;
import app.screens3.GameplayScreen;

/**
 * The wave also acts as its own animation listener, registered in the constructor. It reacts to
 * VFX completion so that entities held back behind a warning effect can be added later.
 */
public class EnemyWave extends AnimatedGameObject implements AnimationListener {
    /**
     * Shared by every wave and loaded lazily by loadWaveConfig. readWaveConfig falls back to it
     * for any attribute the map leaves out.
     */
    public static EnemyConfig defaultConfig;
    /**
     * Entities in spawn order: index order after sortEntitiesByOrder for sequence waves, otherwise
     * indexed through spawnOrder.
     */
    public ObjectList entities;
    /**
     * The manager that owns the spawn anchors (groups), the loop flags, the wave list, the timer
     * and the spawner. This wave deallocates it in _deallocateClass.
     */
    public WaveManager waveData;
    public float initialDelay;
    /**
     * Two strings, minimum and maximum delay, split from an "a-b" value. Each spawn draws a fresh
     * delay between them.
     */
    public String[] intervalRange;
    /**
     * Snapshot of entities.size() taken in startWave, so remainingEnemies is always totalEnemies
     * minus processedCount.
     */
    public int totalEnemies;
    public int remainingEnemies;
    public boolean isSequence; // Whether to spawn enemies by order_in_wave instead of in random order
    /**
     * Index of the next entity in a sequence wave, advanced by advanceWave. In a random wave it is
     * overwritten by each draw from spawnOrder.
     */
    public int currentIndex;
    public int spawnIndex;
    /**
     * The entity being spawned. spawnEntityEffect and findSpawnPoint both read it, so it must be
     * set before either runs.
     */
    public GameEntity currentEntity;
    /**
     * Replaced with a new started timer on every spawn; updateWave advances it and advanceWave
     * follows when it expires.
     */
    public FrameTimer spawnTimer;
    /**
     * update does nothing until start or startWave sets this, and resetEntity or stop clears it.
     */
    public boolean isActive;
    /**
     * Raised on event 606 and lowered on 607. canEndWave needs it at zero or below when
     * waitForEnemiesToDie is set.
     */
    public int aliveCount;
    /**
     * Entities handed out so far. startWave counts the first one before spawning it, and
     * isAllSpawned compares this to entities.size().
     */
    public int processedCount;
    public RandomBag spawnOrder;
    public boolean hasSpawnLimit = false;
    /**
     * Moves in step with aliveCount in this class. Compared with spawnLimit, it pauses spawning
     * while that many are counted.
     */
    public int spawnedCount;
    public int spawnLimit;
    /**
     * Set when the attribute key is present, whatever its value. Such waves clear the HUD on
     * start, and on finish they advance the round counter.
     */
    public boolean countAsSurvivalWave;
    public boolean waitForEnemiesToDie;
    /**
     * Built in onCreatedAllObjects from the comma-separated waveEndSwitch names. Each switch is
     * activated when the wave finishes.
     */
    public ObjectList waveEndSwitches;

    public EnemyWave(EntityMapInfo e) {
        // The default config must be loaded before readWaveConfig reads its fallbacks, so the
        // static load comes first.
        super(-1, e);

        loadWaveConfig();

        vfxEntities = new KeyValueMap();
        readWaveConfig(e.attributes);

        entities = new ObjectList();
        registerForlifecycleListener(this);
    }

    /**
     * Releases the shared config and clears it, so the next constructed wave loads the CSV again.
     */
    public static void _deallocateStatic() {
        if (defaultConfig != null) {
            defaultConfig.release();
        }
        defaultConfig = null;
    }

    public static void _initStatic() {
        defaultConfig = null;
    }

    /**
     * Loads only on first use; later calls return at once while defaultConfig is set.
     */
    public static void loadWaveConfig() {
        if (defaultConfig != null) {
            return;
        }

        defaultConfig = new EnemyConfig("Configs/GameObjects/Wave.csv");
    }

    /**
     * Copies wave-related map attributes onto the entity: the comma-separated spawn location
     * names, and the scale if one is given (parsed as float). Returns the parentWave name so the
     * caller can find the wave.
     */
    public static String applyEntityWaveInfo(GameEntity enemy) {
        String waveName = (String) enemy.entityMapInfo.attributes.get("parentWave");

        enemy.spawnPointsFromWave = GeometryUtil.splitString((String) enemy.entityMapInfo.attributes.get("spawnlocations"), ",");

        if (enemy.entityMapInfo.attributes.get("scale") != null) {
            enemy.setScale(Float.parseFloat((String) enemy.entityMapInfo.attributes.get("scale")));
        }
        return waveName;
    }

    public static void readOrderInWave(GameEntity enemy) {
        // Missing order_in_wave defaults to 0. Non-numeric text throws NumberFormatException.
        enemy.order_in_wave = Integer.parseInt((String) enemy.entityMapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }

    public static void assignEntitiesToWaves(KeyValueMap data) {
        // Wave info is applied to every entity, but only those whose parentWave names an existing
        // script entity are added, ordered and finalized.
        for (Object key : data.keys()) {
            GameEntity enemy = (GameEntity) data.get(key);
            String waveName = EnemyWave.applyEntityWaveInfo(enemy);

            // Every value in scriptEntities is cast to EnemyWave here and below, so that map must
            // hold only waves.
            EnemyWave wave = (EnemyWave) LevelManager.scriptEntities.get(waveName);
            if (wave != null) {
                wave.addEntity(enemy);
                EnemyWave.readOrderInWave(enemy);
                enemy.createdAllObjects();
            }
        }
        // Sorting runs after the whole map is processed, because sortEntitiesByOrder needs each
        // member's order_in_wave already read.
        for (ObjectCursor iter = LevelManager.scriptEntities.keyIterator(); iter.next(); ) {
            if (((EnemyWave) LevelManager.scriptEntities.get(iter.current())).isSequence) {
                ((EnemyWave) LevelManager.scriptEntities.get(iter.current())).sortEntitiesByOrder();
            }
        }
    }

    /**
     * Calls activate on every wave-end switch in list order. onWaveFinished calls this once the
     * wave is done.
     */
    public final void resetSwitches() {
        if (waveEndSwitches != null) {
            ObjectCursor iter = waveEndSwitches.iterator();
            while (iter.next()) {
                ((Switch_v2) iter.current()).activate();
            }
        }
    }

    public void addEntity(GameEntity e) {
        entities.add(e);
    }

    public boolean isAllSpawned() {
        // With 3 entities, it becomes true once processedCount reaches 3, the first spawn plus two
        // advances.
        return entities != null && processedCount >= entities.size();
    }

    public final boolean canEndWave() {
        // When waitForEnemiesToDie is false the wave may end as soon as all are spawned; otherwise
        // no counted entity may be alive.
        return !waitForEnemiesToDie || aliveCount <= 0;
    }

    /**
     * Entities held back behind a warning effect, keyed by the effect's UID; onVFXComplete looks
     * them up to add them.
     */
    public KeyValueMap vfxEntities;

    /**
     * Called at the end of spawnNextEntity, after the entity is positioned. ID 44 is never added
     * here, and ID 9992 never reaches the level.
     */
    public final void spawnEntityEffect() {
        GameEntity spawnVfx = null;

        // entities with ID 9992 only advance the wave
        if (currentEntity.ID == 9992) {
            // The timer started in spawnNextEntity is stopped and the next entity spawns at once.
            // A run of 9992 entries therefore chains without any delay.
            if (remainingEnemies > 0) {
                spawnTimer.stop();
                advanceWave();
            } else if (remainingEnemies <= 0) {
                checkWaveEnd();
            }
        } else if (currentEntity.ID != 44) {
            // For ID 432 with a warning line, the effect sits at the entity's X with the vertical
            // screen centre, or at the horizontal screen centre with the entity's Y.
            // SpawnAtPlayerX wins if both flags are set.
            if (currentEntity.ID == 432 && currentEntity.showWarningLine) {
                if (currentEntity.SpawnAtPlayerX) {
                    spawnVfx = VFX.createVFX(VFX.SPAWN_EFFECT_X, currentEntity.position.coordX, GeometryUtil.screenToWorldY(GameManager.screenHeight / 2.0F), 120, 5, this);
                } else if (currentEntity.SpawnAtPlayerY) {
                    spawnVfx = VFX.createVFX(VFX.SPAWN_EFFECT_Y, GeometryUtil.screenToWorldX(GameManager.screenWidth / 2.0F), currentEntity.position.coordY, 120, 5, this);
                }
            }
            // with a warning effect the entity is added once the effect completes
            if (spawnVfx != null) {
                System.out.println("Adding TO list = " + spawnVfx.UID + " currentGameEntity " + currentEntity);
                vfxEntities.put(spawnVfx.UID, currentEntity);
            } else {
                EntitySpawner.addEntity(LevelManager.getInstance(), currentEntity, entityMapInfo.name, entityMapInfo.attributes);
            }
        }
    }

    /**
     * Fills indices 0 to n-1 so that random spawning draws list indices from the bag instead of
     * entities. With 4 entities the bag holds 0, 1, 2 and 3.
     */
    public final void createSpawnOrder() {
        int numEntities = entities.size();
        Integer[] order = new Integer[numEntities];

        // fill ordering array
        for (int i = 0; i < numEntities; i++) {
            order[i] = i;
        }

        // wrap into RandomBag
        spawnOrder = new RandomBag(order);
    }

    /**
     * Both branches prepare the entity the same way: scale its HP, link it to this wave, send
     * event 606, place it at a spawn anchor, send event 604, start its path, start the next delay,
     * then add it via spawnEntityEffect. In the random branch initSpawn runs before placement; in
     * the sequence branch it runs after.
     */
    public final void spawnNextEntity() {
        //To get current enemy
        if (isSequence && currentIndex < entities.size()) {
            currentEntity = (GameEntity) entities.get(currentIndex);
            // HP grows by waveNumber times the manager's spawnedCount percent. With maxHP 100,
            // waveNumber 2 and spawnedCount 5, it becomes 100 + 100·2·0.05 = 110. maxHP is changed
            // on the entity itself.
            currentEntity.maxHP += (currentEntity.maxHP * waveData.waveNumber * ((float) waveData.spawnedCount / 100));
            if (com.taltavik.newgameproject.LevelManager.currentMode.timeLimited && currentEntity.isEnemy) {
                // In time-limited modes enemies get the side-mission multiplier on top. Continuing
                // the example, a multiplier of 1.5 gives 165, and resetHP receives that value.
                currentEntity.maxHP *= SideMissionManager.unlockInfo.hpMultiplier;
                currentEntity.resetHP(currentEntity.maxHP);
            }
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            // The wave link is set before event 606 is sent, so the wave is already attached when
            // the entity handles that event.
            currentEntity.parentWave = this;

            if (currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
            }
            currentEntity.onExternalEvent(606, currentEntity);
            AnimatedGameObject spawnPoint = findSpawnPoint();

            // entityPos is the anchor's own position object, so the player-axis overwrites below
            // are undone once the entity is placed.
            Vec3 entityPos = spawnPoint.position;
            float anchorX = entityPos.coordX;
            float anchorY = entityPos.coordY;

            if (currentEntity.SpawnAtPlayerX) {
                entityPos.coordX = GameplayScreen.gameWorld.getPlayer().position.coordX;
            } else if (currentEntity.SpawnAtPlayerY) {
                entityPos.coordY = GameplayScreen.gameWorld.getPlayer().position.coordY;
            }
            // Parachute spawns take the anchor position even for ID 9992 and have their enemy
            // speed set to 10. Other spawns skip positioning for 9992.
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(entityPos);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.movementSpeed = 10;
                }
            } else {
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(entityPos);
                }
            }
            entityPos.coordX = anchorX;
            entityPos.coordY = anchorY;

            if(currentEntity.enemy!=null)
                currentEntity.enemy.initSpawn();

            currentEntity.onExternalEvent(604, waveData);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.start(currentEntity, -1);
            }


            // The delay is drawn fresh for every spawn. With intervalRange "1.5-3" each gap falls
            // between 1.5 and 3.
            spawnTimer = new FrameTimer(PlatformService2.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            spawnTimer.start();

            spawnEntityEffect();
        }

        // RANDOM ORDER SPAWNING
        else if (processedCount <= entities.size()) {
            // The entity index comes from the bag, and currentIndex only records it. Unlike the
            // sequence branch, the HP is written to maxHP and currentHP before the time-limited
            // multiplier.
            currentIndex = (Integer) spawnOrder.next();
            currentEntity = (GameEntity) entities.get(currentIndex);
            float hp = currentEntity.maxHP + (currentEntity.maxHP * waveData.waveNumber * ((float) waveData.spawnedCount / 100));
            currentEntity.maxHP = hp;
            currentEntity.currentHP = hp;

            if (com.taltavik.newgameproject.LevelManager.currentMode.timeLimited && currentEntity.isEnemy) {
                currentEntity.maxHP = hp * SideMissionManager.unlockInfo.hpMultiplier;
                currentEntity.resetHP(currentEntity.maxHP);
            }

            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if (currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
                currentEntity.enemy.initSpawn();
            }

            currentEntity.onExternalEvent(606, currentEntity);

            AnimatedGameObject spawnPoint = findSpawnPoint();


            // The same save, overwrite and restore of the shared anchor position as in the
            // sequence branch.
            Vec3 entityPos = spawnPoint.position;
            float anchorX = entityPos.coordX;
            float anchorY = entityPos.coordY;



            if (currentEntity.SpawnAtPlayerX) {
                entityPos.coordX = GameplayScreen.gameWorld.getPlayer().position.coordX;
            } else if (currentEntity.SpawnAtPlayerY) {
                entityPos.coordY = GameplayScreen.gameWorld.getPlayer().position.coordY;
            }
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(entityPos);
                currentEntity.createParachuteObject();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.movementSpeed = 10;
                }
            } else {
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(entityPos);
                }
            }
            entityPos.coordX = anchorX;
            entityPos.coordY = anchorY;
            currentEntity.onExternalEvent(604, waveData);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.start(currentEntity, -1);
            }

            spawnTimer = new FrameTimer(PlatformService2.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            spawnTimer.start();

            spawnEntityEffect();
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag is true only while teardown runs, so a re-entrant call from the manager or the
        // switches returns early. It is cleared again after the superclass teardown.
        if (isDeallocated) {
            return;
        }
        isDeallocated = true;
        if (waveData != null) waveData._deallocateClass();
        waveData = null;

        // The wave owns its timer, manager and wave-end switches and tears them down here before
        // the superclass.
        if(spawnTimer!=null) spawnTimer.resetFlag();
        spawnTimer = null;
        spawnOrder = null;

        if (waveEndSwitches != null) {
            for (int k = 0; k < waveEndSwitches.size(); k++) {
                if (waveEndSwitches.get(k) != null) {
                    ((Switch_v2) waveEndSwitches.get(k))._deallocateClass();
                }
            }
            waveEndSwitches.clear();
        }

        waveEndSwitches = null;

        super._deallocateClass();
        isDeallocated = false;
    }


    public final void onWaveFinished() {
        // Stops the pending spawn delay so no further spawn follows the end of the wave.
        if(spawnTimer!=null)spawnTimer.stop();
        if (countAsSurvivalWave) {
            PlayerProgress.incrementRoundCounter();
            // When the new round starts an active side mission in a time-limited mode, every enemy
            // controller is disposed. The early return then skips the switch activations and the
            // manager timer reset.
            if (com.taltavik.newgameproject.LevelManager.currentMode.timeLimited && SideMissionManager.isMissionActive(PlayerProgress.getRoundCounter())) {
                ObjectCursor iter = GameplayScreen.gameWorld.getEnemies().iterator();
                while (iter.next()) {
                    EnemyEntity temp = (EnemyEntity) iter.current();
                    temp.controller.dispose();
                }
                return;
            } else {
                // Otherwise the HUD gets the manager's elapsed timer value before the timer is
                // reset below.
                BoosterManager.updateHud(waveData.timer.getTime());
            }
        }
        resetSwitches();
        waveData.resetTimer();
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect bounds) {
        // Visibility follows the manager's active flag and ignores the given bounds.
        return waveData.isActive;
    }

    public boolean isDeallocated = false;

    /**
     * Candidates are active groups whose name matches any of the entity's spawn locations,
     * ignoring case. With none, any active group is used, and with no active groups the manager itself is
     * the spawn point.
     */
    public AnimatedGameObject findSpawnPoint() {
        // Candidates are collected once per spawn-location name. A name listed twice adds its
        // group twice, doubling its chance in the random pick.
        ObjectList pointToSpawnAt = new ObjectList();

        for (int j = 0; j < currentEntity.spawnPointsFromWave.length; j++) {
            String spawnPoint = currentEntity.spawnPointsFromWave[j];

            for (int k = 0; k < waveData.groups.size(); k++) {
                CameraAnchor group = (CameraAnchor) waveData.groups.get(k);

                if (group.active) {
                    if (group.name.equalsIgnoreCase(spawnPoint)) {
                        pointToSpawnAt.add(group);
                    }
                }
            }
        }

        if (pointToSpawnAt.size() > 0) {
            // Only the X-nearest rule applies to named matches; a SpawnAtPlayerY entity picks one
            // at random. On equal distances the strict comparison keeps the earlier anchor.
            if (currentEntity.SpawnAtPlayerX) {
                // Find closest camera anchor from player's X position
                float minDistance = 9999f;
                int closestIndex = -1;
                for (int k = 0; k < pointToSpawnAt.size(); k++) {
                    CameraAnchor group = (CameraAnchor) pointToSpawnAt.get(k);
                    float distance = Math.abs(GameplayScreen.gameWorld.getPlayer().position.coordX - group.position.coordX);
                    if (distance < minDistance) {
                        minDistance = distance;
                        closestIndex = k;
                    }
                }
                // closestIndex stays -1 only if every distance is 9999 or more, and then a random
                // candidate is used.
                if (closestIndex >= 0) {
                    return (AnimatedGameObject) pointToSpawnAt.get(closestIndex);
                } else {
                    int a = PlatformService2.randomIntBelow(pointToSpawnAt.size());
                    return (AnimatedGameObject) pointToSpawnAt.get(a);
                }
            } else {
                int a = PlatformService2.randomIntBelow(pointToSpawnAt.size());
                return (AnimatedGameObject) pointToSpawnAt.get(a);
            }
        } else {
            // Fall back to any active camera anchor if available
            if (waveData.groups.size() > 0 && waveData.groups.get(0) != null) {
                ObjectList cornerPos = new ObjectList();
                for (int k = 0; k < waveData.groups.size(); k++) {

                    if (((CameraAnchor) waveData.groups.get(k)).active) {
                        cornerPos.add(waveData.groups.get(k));
                    }
                }
                if (cornerPos.size() == 0) {
                    // With groups present but none active, the manager itself is returned as the
                    // spawn point.
                    return waveData;
                }
                // The fallback also has a Y-nearest rule for SpawnAtPlayerY, the axis that
                // spawnNextEntity overwrites with the player's coordinate.
                if (currentEntity.SpawnAtPlayerX) {
                    // Find closest camera anchor from player's X position
                    float minDistance = 9999f;
                    int closestIndex = -1;
                    for (int k = 0; k < cornerPos.size(); k++) {
                        CameraAnchor group = (CameraAnchor) cornerPos.get(k);
                        float distance = Math.abs(GameplayScreen.gameWorld.getPlayer().position.coordX - group.position.coordX);
                        if (distance < minDistance) {
                            minDistance = distance;
                            closestIndex = k;
                        }
                    }
                    if (closestIndex >= 0) {
                        return (AnimatedGameObject) cornerPos.get(closestIndex);
                    } else {
                        int a = PlatformService2.randomIntBelow(cornerPos.size());
                        return (AnimatedGameObject) cornerPos.get(a);
                    }
                } else if (currentEntity.SpawnAtPlayerY) {
                    // Find closest camera anchor from player's Y position
                    float minDistance = 9999f;
                    int closestIndex = -1;
                    for (int k = 0; k < cornerPos.size(); k++) {
                        CameraAnchor group = (CameraAnchor) cornerPos.get(k);
                        float distance = Math.abs(GameplayScreen.gameWorld.getPlayer().position.coordY - group.position.coordY);
                        if (distance < minDistance) {
                            minDistance = distance;
                            closestIndex = k;
                        }
                    }
                    if (closestIndex >= 0) {
                        return (AnimatedGameObject) cornerPos.get(closestIndex);
                    } else {
                        int a = PlatformService2.randomIntBelow(cornerPos.size());
                        return (AnimatedGameObject) cornerPos.get(a);
                    }
                } else {
                    int a = PlatformService2.randomIntBelow(cornerPos.size());
                    return (AnimatedGameObject) cornerPos.get(a);
                }
            } else {
                // Return the wave manager as a fallback
                return waveData;
            }
        }
    }

    /**
     * Each step moves both counters and recomputes the remainder before spawning. With 5 entities,
     * the first advance after startWave gives processedCount 2 and remainingEnemies 3.
     */
    public final void advanceWave() {
        currentIndex++;
        processedCount++;
        remainingEnemies = totalEnemies - processedCount;
        spawnNextEntity();
    }

    /**
     * Only clears the flag; counters and the timer stay as they are, so start resumes where the
     * wave stopped.
     */
    public void stop() {
        isActive = false;
    }

    public final void readWaveConfig(KeyValueMap attributes) {
        // Interval between two enemies
        String rawIntervalRange;
        // A map value overrides the CSV default. The value must be "min-max", because spawning
        // reads both parts.
        if (attributes.containsKey("intervalBetweenTwoObjects")) {
            rawIntervalRange = (String) attributes.get("intervalBetweenTwoObjects");
        } else {
            rawIntervalRange = defaultConfig.intervalBetweenTwoObjects;
        }

        intervalRange = GeometryUtil.splitString(rawIntervalRange, "-");
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean((String) attributes.get("isSequence")) : defaultConfig.isSequence;

        // Key presence alone sets the flag; a value of "false" still counts as a survival wave.
        countAsSurvivalWave = attributes.containsKey("countAsSurvivalWave");

        // Defaults to true when absent; any text other than "true" (ignoring case) turns waiting
        // off.
        waitForEnemiesToDie = Boolean.parseBoolean((String) attributes.getOrDefault("waitForEnemiesToDie", "true"));

        // The limit can also be set later through the switch event of the same name.
        if (attributes.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = Integer.parseInt((String) attributes.get("limitSpawnedEnemies"));
        }
    }

    /**
     * Replaces each entity except persistent objects and ID 9992 with a new one built from its
     * stored map info, at the same list index so the spawn order holds. All replacements are
     * created and registered by name before any of them is attached, finalized or given wave info
     * in the second pass.
     */
    public void recreateEntities() {
        for (int i = 0; i < entities.size(); i++) {
            GameEntity g = (GameEntity) entities.get(i);
            if (AnimationNames.isPersistentObject(g.ID) || g.ID == 9992) {
                continue;
            }
            EntityMapInfo entityinfo = g.storedEntityMapInfo;
            entities.removeAt(i);
            g = waveData.spawner.createObject(LevelManager.getInstance(), entityinfo);
            entities.insert(i, g);
            // The new entity takes over its name in namedEntities, replacing the old object's
            // entry.
            LevelManager.namedEntities.put(g.name, g);

        }
        for (int i = 0; i < entities.size(); i++) {
            GameEntity g = (GameEntity) entities.get(i);
            if (AnimationNames.isPersistentObject(g.ID) || g.ID == 9992) {
                continue;
            }

            GameObjectRegistry.attachToParent(g);


            g.createdAllObjects();
            EnemyWave.applyEntityWaveInfo(g);

            EnemyWave.readOrderInWave(g);
        }
        // Paths are matched only after every replacement is finalized.
        EntityPath.attachToMatching(LevelManager.getInstance().paths, entities);
    }

    @Override
    public void onEvent(int eventId, GameEntity g, Object[] args) {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    /**
     * Ends the wave once all entities are handed out. A non-looping wave is removed when
     * canEndWave allows it. A looping one is reset instead, and when the manager holds exactly one
     * wave it resets without waiting for enemies to die.
     */
    public final void checkWaveEnd() {
        if (isAllSpawned() && !waveData.isLoop && canEndWave()) {
            setRemove(true);
            onWaveFinished();  // Notify about wave completion
        } else if (isAllSpawned() && waveData.isLoop && canEndWave()) {
            resetEntity();
            onWaveFinished();  // Notify about wave completion
        } else if (isAllSpawned() && waveData.isLoop && waveData.waves.size() == 1) {
            resetEntity();
            onWaveFinished();  // Notify about wave completion
        }
    }

    /**
     * Used by update when the wave has a single entity. startWave already leaves remainingEnemies
     * at 0 for it, so the wave can end on the first update without isAllSpawned.
     */
    public final void checkSingleEntityWaveEnd() {
        if (remainingEnemies > 0) {
            return;
        }

        if (!waveData.isLoop && canEndWave()) {
            setRemove(true);
            onWaveFinished();  // Notify about wave completion
        } else if (waveData.isLoop && canEndWave()) {
            resetEntity();
            onWaveFinished();
        } else if (waveData.isLoop && waveData.waves.size() == 1) {
            resetEntity();
            onWaveFinished();  // Notify about wave completion
        }
    }

    @Override
    public void onComplete(GameEntity entity) {

    }

    @Override
    public void onStart(GameEntity entity) {

    }

    /**
     * Sorts wave entities by order_in_wave
     */
    public final void sortEntitiesByOrder() {
        // Entities are placed at the array slot given by order_in_wave. Orders 2, 0 and 1 end up
        // in list order 0, 1 and 2.
        int numEntities = entities.size();
        GameEntity[] entitiesInOrder = new GameEntity[numEntities];

        // fill ordering array
        for (int i = 0; i < entities.size(); i++) {
            GameEntity e = (GameEntity) entities.get(i);
            try {
                // A second entity with the same order throws. Only out-of-range orders (negative
                // or at least the count) are caught, logged and left out.
                if (entitiesInOrder[e.order_in_wave] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + e + ", " + name + ", order:" + e.order_in_wave);
                }
                entitiesInOrder[e.order_in_wave] = e;
            } catch (ArrayIndexOutOfBoundsException ex) {
                GameLog.logError(name + ": invalid order_in_wave: " + e.order_in_wave + ", " + e.name);
            }
        }

        // write back into list
        entities.clear();
        for (int i = 0; i < numEntities; i++) {
            GameEntity e = entitiesInOrder[i];
            entities.add(e);
        }
    }

    /**
     * Only sets the flag. startWave is what takes the snapshot, builds the order and spawns the
     * first entity.
     */
    public void start() {
        isActive = true;
    }

    /**
     * Starts wave spawning
     */
    public void startWave() {
        // Survival waves clear the HUD when they start; onWaveFinished refreshes it from the
        // timer.
        if (countAsSurvivalWave) {
            BoosterManager.clearHud();
        }

        totalEnemies = entities.size();
        if (!isSequence) {
            createSpawnOrder();
        }

        // The first spawn is counted before it happens. With 5 entities this leaves processedCount
        // 1 and remainingEnemies 4, so four timer-driven advances follow.
        processedCount++;
        remainingEnemies = totalEnemies - processedCount;
        isActive = true;
        waveData.setTimer(initialDelay);
        spawnNextEntity();
    }

    @Override
    public void onAwake() {

    }

    @Override
    public void onCreatedAllObjects() {
        // Switch names are resolved here, after all level objects exist, so switches declared
        // later in the map are found. Each name must map to a Switch_v2.
        super.onCreatedAllObjects();

        // wave end switches
        if (entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ObjectList();
            String[] switchParts = GeometryUtil.splitString((String) entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < switchParts.length; i++) {
                Switch_v2 sw = (Switch_v2) LevelManager.namedEntities.get(switchParts[i]);
                waveEndSwitches.add(sw);

            }
        }
    }

    @Override
    public void onExternalEvent(int eventID, GameEntity sender) {
        super.onExternalEvent(eventID, sender);
        switch (eventID) {
            // sent for each entity of this wave as it spawns
            case 606 -> {
                aliveCount++;
                spawnedCount++;
            }

            // Decrements both counters, which can release a paused spawn limit and let canEndWave
            // pass.
            case 607 -> {
                aliveCount--;
                spawnedCount--;
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float param) {
        // The param is truncated to int; 3.7 gives a limit of 3.
        if (eventName.equals("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = (int) param;
        }

    }

    @Override
    public void onVFXComplete(VFX vfx, int eventID) {
        System.out.println("VFX oomplete = " + vfx.UID + " anim " + PlatformService2.getCachedString(eventID));
        super.onVFXComplete(vfx, eventID);

        // Only effects started by spawnEntityEffect have an entry. On completion the held entity
        // is added to the level with this wave's name and attributes.
        GameEntity entityRef = (GameEntity) vfxEntities.get(vfx.UID);
        if (entityRef != null) {
            EntitySpawner.addEntity(LevelManager.getInstance(), entityRef, entityMapInfo.name, entityMapInfo.attributes);
        }
    }

    /**
     * Called from update for waves with more than one entity. Spawning pauses, without advancing
     * the timer, while the limit is reached.
     */
    public final void updateWave() {
        // Stop spawning if all limits are reached
        if (remainingEnemies <= 0) {
            checkWaveEnd();  // Check if the wave is finished
            return;
        } else if (hasSpawnLimit) {
            if (spawnedCount >= spawnLimit) {
                return;
            }
        }


        // Handle spawn timing
        if (spawnTimer != null && spawnTimer.advance(deltaTime)) {
            spawnTimer.stop();
            advanceWave();  // Spawn the next entity and update counts
        }
    }

    @Override
    public void update() {
        if (isActive) {
            // A single-entity wave never advances the timer; it only checks for its end.
            if (entities.size() == 1) {
                checkSingleEntityWaveEnd();
            } else {
                updateWave();
            }
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject obj) {
        return false;
    }

    /**
     * This method does nothing in an enemy wave
     */
    @Override
    public void animationEvent(int eventType, float param, String name) {
    }

    @Override
    public void animationStateComplete(int stateIndex) {
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect screenBounds) {
        return true;
    }

    @Override
    public void resetGameObject() {

    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPos) {
        // Draws nothing; in top-level debug mode an active wave logs its alive count instead.
        if (!DebugManager.topLevelDebug) {
            return;
        }

        if (isActive && DebugManager.topLevelDebug) {
            DebugOverlay.logDebugTiming(this, aliveCount);
        }
    }

    @Override
    public void resetEntity() {
        totalEnemies = 0;
        remainingEnemies = 0;
        currentIndex = 0;
        processedCount = 0;
        isActive = false;
        if (spawnTimer != null) {
            spawnTimer.stop();
        }
    }

}
