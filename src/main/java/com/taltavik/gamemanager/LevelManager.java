/*
 * Loads one or more level map files into attribute maps, turns each entry into an entity,
 * collider, path or callback according to its "type", and indexes the results in lists, name maps
 * and a spatial grid sized to the level bounds. The order of calls is createInstance, then load,
 * which runs initCollections, readEntityFiles and initLevel. initLevel in turn builds the entities
 * and then the grid. Each frame, updateAll must run before paint, because it rebuilds the
 * camera-relative rects and cell arrays, updates entities, and fills and sorts the active and
 * global lists that paint draws. The static rects and cell arrays are shared with the target
 * queries, which read whatever the last updateAll left there.
 */
package com.taltavik.gamemanager;

import app.camera.CameraManager;
import cinematic.CinematicManager;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.EnemyWave;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Experience;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.Bitmap;
import app.common.DeferredList;
import app.common.InflaterLineReader;
import app.common.KeyValueMap;
import app.common.LineReader;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.common.ResourceLoader;
import app.common.TextFileReader;
import app.common.UniqueSet;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.EntityEditor;
import animation.entity.AnimatedEntity;
import animation.entity.AnimationEntity;
import animation.entity.ChildAnimationEntity;
import animation.entity.ParallaxBoundsEntity;
import animation.entity.ParallaxScrollPlatform;
import animation.entity.PathAnimatedEntity;
import animation.entity.SkeletonAsset;
import animation.entity.TextLabelEntity;
import effects.ParticleEffectManager;
import enemy.EnemyBase;
import enemy.EnemyCustomAnim;
import app.gauge.StatBoostGauge;
import app.entities.InteractiveEntity;
import app.hud.CrateLabel;
import app.hud.CrateRarityCount;
import app.hud.CurrentWeaponIcon;
import app.hud.GunSlotIcon;
import app.hud.HeavyGunEntity;
import app.hud.ItemInfoLabel;
import app.hud.ItemInfoPanel;
import app.hud.RefDataLabel;
import app.hud.LevelButton;
import app.hud.LevelNameLabel;
import app.hud.CrateCostLabel;
import app.hud.LowQualityGroup;
import app.hud.HudStatText;
import app.hud.PowerBar;
import app.hud.CountLabel;
import app.hud.EnergyPanel;
import app.hud.RechargeLabel;
import app.hud.StoreItem;
import app.hud.VeryLowQualityGroup;
import app.hud.WeaponOverlay;
import app.hud.RarityLabel;
import app.currency.GameScreen;
import app.currency.SideMissionManager;
import app.currency.StaminaBoundsEntity;
import app.core.GameModeConfig;
import game.collision.CollisionGrid;
import app.screens3.GameplayScreen;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One instance per loaded level is reached through the static instance field. The per-level lists,
 * caches and grid live on the instance, while the name maps, camera rects and cell arrays are
 * static, so they outlive it until releaseStaticResources or resetStatics clears them.
 */
public class LevelManager
{

    /**
     * Maps entity name to entity. The create methods use put, so when two entries share a name,
     * the one created later replaces the earlier one in this map.
     */
    public static KeyValueMap namedEntities;
    public static KeyValueMap reservedEntities;
    /**
     * Its values are treated as EnemyWave objects: they are released as such, notified in
     * createAllObjects and passed to WaveManager.applyWaveSettings in initGrid.
     */
    public static KeyValueMap scriptEntities;
    /**
     * Its values are AnimatedGameObject instances. initGrid hands this map to GameObjectRegistry
     * and EnemyWave.assignEntitiesToWaves.
     */
    public static KeyValueMap objectMap;
    public static KeyValueMap secondObjectMap;
    /**
     * Rebuilt by updateAll from the camera rect at scale 1.8. Entities whose shouldUpdateObject
     * rejects this rect are not updated that frame.
     */
    public static ScalableRect updateRect;
    /**
     * Follows the camera rect each frame with its scale multiplied by 1.01.
     */
    public static ScalableRect soundRect;
    /**
     * Follows the camera each frame at scale 1.2, or 1.3 when the current mode's modeId is 1002.
     */
    public static ScalableRect objectRemoveRect;
    /**
     * Follows the camera each frame at a uniform scale of 0.97, slightly smaller than the camera
     * view.
     */
    public static ScalableRect bulletRemoveRect;
    /**
     * Follows the camera at scale 1.1 without scaleToRect. Entities whose bounds fall inside it
     * are the ones painted, and the target queries only accept objects positioned inside it.
     */
    public static ScalableRect paintRect;
    /**
     * Holds the message of the last exception caught by readEntityFiles, getSprite or getBitmap.
     * It is never cleared except by resetStatics.
     */
    public static String lastError;
    /**
     * Cell indices the grid reports for the current view, refreshed by updateAll. It is null until
     * the first updateAll, so collectVisibleObjects and findNearestTarget need a prior update.
     */
    public static int[] visibleCells;
    /**
     * Cells around updateRect, used by the per-cell update pass and by findClosestTarget,
     * findClosestEnemy and collectTargetsInRect.
     */
    public static int[] updateCells;
    /**
     * Cells around paintRect, whose registered entities are added to the active list in updateAll.
     */
    public static int[] paintCells;
    public static InteractiveEntity overlayObject;
    /**
     * Holds StatBoostGauge objects, which releaseStaticResources deallocates. initCollections and
     * resetStatics give it a fresh empty list rather than null.
     */
    public static ObjectList pendingObjects;
    /**
     * Added to touch coordinates in findTopEntityAt and passed to each GUI entity's paint, so both
     * use the same shifted space.
     */
    public static Vec3 offset;
    public static LevelManager instance;
    /**
     * The counters from here down to collisionCount are zeroed together by resetFrameStats, which
     * load and paintOnGUIEntities call.
     */
    public static int updatedCount;
    public static int removedCount;
    public static float timeAccumulator;
    public static int hitCount;
    public static int spawnCount;
    public static int collisionCount;

    /**
     * Returns whatever createInstance last stored. This is null before the first call and after
     * releaseStaticResources.
     */
    public static LevelManager getInstance() {
        return instance;
    }

    /**
     * Tears down all static level state: every value in the static maps and lists is deallocated
     * before the container is cleared and nulled, each rect is disposed, and the instance's own
     * dispose runs last. Afterwards a new createInstance and load are needed before any other
     * call.
     */
    public static void releaseStaticResources() {
        // Packed texture atlases are released first, before the entities that may draw from them
        // are deallocated.
        Bitmap.disposePackages();
        if (namedEntities != null) {
            ObjectCursor it = namedEntities.keyIterator();
            while (it.next()) {
                if (namedEntities.get(it.current()) != null) {
                    ((GameEntity) namedEntities.get(it.current()))._deallocateClass();
                }
            }
            namedEntities.clear();
        }
        namedEntities = null;

        if (scriptEntities != null) {
            ObjectCursor it6 = scriptEntities.keyIterator();
            while (it6.next()) {
                if (scriptEntities.get(it6.current()) != null) {
                    ((EnemyWave) scriptEntities.get(it6.current()))._deallocateClass();
                }
            }
            scriptEntities.clear();
        }
        scriptEntities = null;

        if (objectMap != null) {
            ObjectCursor it4 = objectMap.keyIterator();
            while (it4.next()) {
                if (objectMap.get(it4.current()) != null) {
                    ((AnimatedGameObject) objectMap.get(it4.current()))._deallocateClass();
                }
            }
            objectMap.clear();
        }
        objectMap = null;

        if (secondObjectMap != null) {
            ObjectCursor it5 = secondObjectMap.keyIterator();
            while (it5.next()) {
                if (secondObjectMap.get(it5.current()) != null) {
                    ((AnimatedGameObject) secondObjectMap.get(it5.current()))._deallocateClass();
                }
            }
            secondObjectMap.clear();
        }
        secondObjectMap = null;

        if (updateRect != null) {
            updateRect.dispose();
        }
        updateRect = null;

        if (soundRect != null) {
            soundRect.dispose();
        }
        soundRect = null;

        if (objectRemoveRect != null) {
            objectRemoveRect.dispose();
        }
        objectRemoveRect = null;

        if (bulletRemoveRect != null) {
            bulletRemoveRect.dispose();
        }
        bulletRemoveRect = null;

        if (paintRect != null) {
            paintRect.dispose();
        }
        paintRect = null;

        visibleCells = null;
        updateCells = null;
        paintCells = null;
        if (overlayObject != null) {
            overlayObject._deallocateClass();
        }
        overlayObject = null;
        if (pendingObjects != null) {
            for (int i = 0; i < pendingObjects.size(); i++) {
                if (pendingObjects.get(i) != null) {
                    ((StatBoostGauge) pendingObjects.get(i))._deallocateClass();
                }
            }
            pendingObjects.clear();
        }
        pendingObjects = null;

        // This disposes the per-level caches, lists and grid owned by the instance, which the
        // static cleanup above does not touch.
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    /**
     * Unlike releaseStaticResources, this only drops the references and disposes nothing. Any
     * objects still reachable elsewhere stay alive.
     */
    public static void resetStatics() {
        namedEntities = null;
        scriptEntities = null;
        objectMap = null;
        secondObjectMap = null;
        updateRect = null;
        soundRect = null;
        objectRemoveRect = null;
        bulletRemoveRect = null;
        paintRect = null;
        lastError = null;
        visibleCells = null;
        updateCells = null;
        paintCells = null;
        overlayObject = null;
        // A fresh list rather than null, so code that appends to pendingObjects before the next
        // load still works.
        pendingObjects = new ObjectList();
        offset = new Vec3(-2713.0f, -737.0f, 0.0f);
        instance = null;
    }

    public static void resetFrameStats() {
        updatedCount = 0;
        removedCount = 0;
        timeAccumulator = 0;
        hitCount = 0;
        spawnCount = 0;
        collisionCount = 0;
    }

    /**
     * Replaces the static instance. The previous instance, if any, is not disposed here.
     */
    public static LevelManager createInstance() {
        instance = new LevelManager();
        return instance;
    }

    /**
     * Returns the collider map of the grid cell holding the point. It returns null when
     * getCellIndex yields an index outside 0 to cells.length - 1, for example a point beyond the
     * map bounds.
     */
    public KeyValueMap findEntityAt(float x, float y) {
        int cellID = spatialGrid.getCellIndex(x, y);
        if (cellID < 0 || cellID > spatialGrid.cells.length - 1) return null;
        return spatialGrid.getCell(cellID).getColliders();
    }

    /**
     * Chooses a specialised skeleton entity from the "data" attribute. "playerSkin" gives a
     * HeavyGunEntity, and "victoryClipPose" gives a WeaponOverlay unless save progress is enabled.
     * Any other value, or no value, returns null, and createAnimationEntity then builds a plain
     * AnimatedEntity instead.
     */
    public AnimatedEntity createSkinAnimation(SkeletonAsset asset, EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.get("data") == null)
            return null;

        // The null check above guarantees "data" exists, so the default here never applies.
        if (entityMapInfo.attributes.getOrDefault("data", "").equals("playerSkin"))
            return new HeavyGunEntity(asset, entityMapInfo);

        if (entityMapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (GameController.isSaveProgressEnabled)
                return null;
            else
                return new WeaponOverlay(asset, entityMapInfo);
        }

        return null;
    }

    /**
     * Tests run in order and the first match wins. Two name tests come first, then substring tests
     * on the "data" attribute. A null result makes createImageEntity fall back to a plain or GUI
     * bounds entity.
     */
    public final ParallaxBoundsEntity createDecorationObject(EntityMapInfo mapInfo) {
        if (mapInfo.name.contains("TextBoxForSideMissions")) {
            return new GoalTextPanel(mapInfo);
        }

        if (mapInfo.name.contains("GoldRewardsForSurvival")) {
            return new VisibilityGroup(mapInfo);
        }
        // A "data" value containing either "playerInfo" or "itemInfo" yields the same
        // CurrentWeaponIcon.
        if (mapInfo.attributes.getOrDefault("data", "").contains("playerInfo") || mapInfo.attributes.getOrDefault("data", "").contains("itemInfo")) {
            return new CurrentWeaponIcon(mapInfo);
        }

        if (mapInfo.attributes.getOrDefault("data", "").contains("adDownload")) {
            return new AdStatusOverlay(mapInfo);
        }

        if (mapInfo.attributes.getOrDefault("data", "").contains("selectionPanel")) {
            return new PowerBar(mapInfo);
        }

        // Both conditions are needed: the name must contain "panel" and the attributes must carry
        // a "levelName" key.
        if (mapInfo.name.contains("panel") && mapInfo.attributes.containsKey("levelName")) {
            return new LevelButton(mapInfo);
        }
        if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("recommeded")) {
            return new GunSlotIcon(mapInfo);
        }
        // "veryLow" must be tested before "low", because any value containing "veryLow" also
        // contains "low". For a value such as "veryLowDetail", reversing the order would give a
        // LowQualityGroup.
        if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("veryLow")) {
            return new VeryLowQualityGroup(mapInfo);
        } else if (mapInfo.attributes.containsKey("data") && mapInfo.attributes.get("data").contains("low")) {
            return new LowQualityGroup(mapInfo);
        }

        return null;
    }

    /**
     * Exact matches are tested first, then one case-insensitive match, then substring matches, and
     * the first hit wins. A null result makes createTextEntity build a plain TextLabelEntity.
     */
    public final TextLabelEntity createTextObject(EntityMapInfo mapInfo)
    {
        // the "data" attribute tells what kind of text this is
        String data = mapInfo.attributes.getOrDefault("data", "");
        if (data.equals("staminaStatusText"))
        {
            return new EnergyPanel(mapInfo);
        }
        if (data.equals("noOfStaminaText"))
        {
            return new CountLabel(mapInfo);
        }
        if (data.equals("weaponPartOfSelectedItem"))
        {
            return new RarityLabel(mapInfo);
        }
        if (data.equals("staminaBarCompletionTime"))
        {
            return new RechargeLabel(mapInfo);
        }
        if (data.equals("lootCrateRemainingTime"))
        {
            return new CrateCostLabel(mapInfo);
        }
        if (data.equals("crateCost"))
        {
            return new CrateLabel(mapInfo);
        }
        if (data.equals("crateNumber"))
        {
            return new CrateRarityCount(mapInfo);
        }
        // Both sides are upper-cased, so "itemrc", "ItemRC" and "ITEMRC" all map to RefDataLabel.
        if (data.toUpperCase().equals("itemRC".toUpperCase()))
        {
            return new RefDataLabel(mapInfo);
        }
        // As a substring test, this also catches any value that contains "playerInfo" together
        // with one of the later keys, so those later branches never see it.
        if (data.contains("playerInfo"))
        {
            return new HudStatText(mapInfo);
        }
        if (data.contains("itemInfo"))
        {
            return new ItemInfoLabel(mapInfo);
        }
        // Any one of the four substrings is enough for an ItemInfoPanel.
        if (data.contains("unlockRankInfo") || data.contains("itemPriceAndUnlockRank")
                || data.contains("itemPriceAndPurchaseInfo") || data.contains("itemSpeedBuild"))
        {
            return new ItemInfoPanel(mapInfo);
        }
        if (data.contains("inGameRank") || data.contains("levelName"))
        {
            return new LevelNameLabel(mapInfo);
        }
        return null;
    }


    /**
     * This is the placeholder rect from initCollections until a MAPINFO entry replaces it through
     * createMapInfo.
     */
    public ScalableRect getMapBounds() {
        return mapBounds;
    }

    /** A new list of the level's game objects that are bullets. */
    public ObjectList getBullets() {
        // Only gameObjects is scanned, so bullets held only in allEntities are not returned.
        ObjectList bullets = new ObjectList();
        for (int i = 0; i < gameObjects.size(); i++) {
            if (((GameEntity) gameObjects.get(i)).isBullet) bullets.add(gameObjects.get(i));
        }
        return bullets;
    }

    /** A new list of the level's game objects that are enemies. */
    public ObjectList getEnemies() {
        // Built fresh on each call. As with getBullets, only gameObjects is scanned.
        ObjectList enemies = new ObjectList();
        for (int i = 0; i < gameObjects.size(); i++) {
            if (((GameEntity) gameObjects.get(i)).isEnemy) enemies.add(gameObjects.get(i));
        }
        return enemies;
    }

    /**
     * Returns the living EnemyCustomAnim objects registered in the visible cells that overlap the
     * camera horizontally, each listed once. The vertical position is not tested.
     */
    public ObjectList collectVisibleObjects() {
        ObjectList visibleObjects = new ObjectList();
        for (int i = 0; i < visibleCells.length; i++) {
            KeyValueMap localMap = spatialGrid.getCell(visibleCells[i]).getGameObjects();
            ObjectCursor it = localMap.keyIterator();
            while (it.next()) {
                Integer key = (Integer) it.current();
                GameEntity object = (AnimatedGameObject) localMap.get(key);

                if (!(object instanceof EnemyCustomAnim)) {
                    continue;
                }
                // An object spanning several cells is found once per cell, so the linear contains
                // check keeps it from being listed twice.
                if (visibleObjects.contains(object)) {
                    continue;
                }
                float currLeft = object.left;
                float currRight = object.right;
                // An object is kept when its left or right edge lies within the camera's
                // horizontal span and its HP is above zero. With the camera spanning x 100 to 900,
                // edges 50 and 150 pass because 150 is inside. Edges 0 and 1000 are skipped
                // because neither edge is inside.
                if ((!(currLeft >= CameraManager.getRectX() && currLeft <= CameraManager.getRectRight())
                        && !(currRight >= CameraManager.getRectX() && currRight <= CameraManager.getRectRight())) ||
                        !(object.currentHP > 0)) {
                    continue;
                }

                visibleObjects.add(localMap.get(key));
            }
        }
        return visibleObjects;
    }

    /**
     * Follows the same "data" rules as createSkinAnimation but returns an EnemyCustomAnim in both
     * accepted cases. On a null result, createEnemyAnimation builds a default EnemyCustomAnim.
     */
    public EnemyCustomAnim createPlayerSkinEntity(SkeletonAsset asset, EntityMapInfo mapInfo) {
        if (mapInfo.attributes.get("data") == null)
            return null;

        if (mapInfo.attributes.getOrDefault("data", "").equals("playerSkin"))
            return new EnemyCustomAnim(asset, mapInfo);

        if (mapInfo.attributes.get("data").equals("victoryClipPose")) {
            if (GameController.isSaveProgressEnabled)
                return null;
            else
                return new EnemyCustomAnim(asset, mapInfo);
        }

        return null;
    }

    /**
     * Applies the visibility rules of collectVisibleObjects, then returns the candidate nearest to
     * ignoreGameObject. The candidate may be neither that object nor a member of ignoreVec.
     * ignoreGameObject must not be null, since its position is the reference point.
     */
    public AnimatedGameObject findNearestTarget(AnimatedGameObject ignoreGameObject, ObjectList ignoreVec) {
        ObjectList visibleEnemyList = new ObjectList();
        float closestDistance = Float.MAX_VALUE;
        AnimatedGameObject closestEnemy = null;

        for (int i = 0; i < visibleCells.length; i++) {
            KeyValueMap localMap = spatialGrid.getCell(visibleCells[i]).getGameObjects();
            ObjectCursor it = localMap.keyIterator();
            while (it.next()) {
                AnimatedGameObject object = (AnimatedGameObject) localMap.get((Integer) it.current());

                if (!(object instanceof EnemyCustomAnim))
                    continue;

                if (visibleEnemyList.contains(object))
                    continue;

                float currLeft = object.left;
                float currRight = object.right;

                if ((!(currLeft >= CameraManager.getRectX() && currLeft <= CameraManager.getRectRight()) && !(currRight >= CameraManager.getRectX() && currRight <= CameraManager.getRectRight())) || !(object.currentHP > 0))
                    continue;

                if (!object.equals(ignoreGameObject) && (ignoreVec == null || !ignoreVec.contains(object))) {
                    float distance = GeometryUtil.distance(ignoreGameObject.position, object.position);

                    // The comparison is strict, so among candidates at equal distance the first
                    // one found is kept.
                    if (distance < closestDistance) {
                        closestEnemy = object;
                        closestDistance = distance;
                    }
                }
            }
        }
        return closestEnemy;
    }

    /**
     * Scans the cells in updateCells and returns the nearest candidate within a radius of scale. A
     * candidate must be targetable, positioned inside paintRect, not immune, not listed by UID in
     * ignoreTargets and alive by gameObject HP. It returns null when none qualifies.
     */
    public AnimatedGameObject findClosestTarget(Vec3 position, float scale, ObjectList ignoreTargets) {
        int[] vis = updateCells;
        float closestRangeScr = Float.MAX_VALUE;
        AnimatedGameObject closestCandidate = null;

        for (int i = 0; i < vis.length; i++) {
            // Cell indices outside the grid are skipped, because updateCells can include cells
            // beyond the map edges.
            if (vis[i] >= 0 && vis[i] < spatialGrid.cells.length) {
                KeyValueMap localMap = spatialGrid.getCell(vis[i]).getGameObjects();

                ObjectCursor it = localMap.keyIterator();
                while (it.next()) {
                    AnimatedGameObject animatedGameObject = (AnimatedGameObject) localMap.get(it.current());
                    if (!(animatedGameObject.targetable && animatedGameObject.isPositionInsideRect(paintRect))) {
                        continue;
                    }
                    if (animatedGameObject.isImmune) continue;
                    // ignoreTargets holds UIDs, not objects. A null list excludes nothing.
                    if (ignoreTargets != null) {
                        int j = 0;
                        for (; j < ignoreTargets.size(); j++) {
                            if (animatedGameObject.getUID() == (Integer) ignoreTargets.get(j)) break;
                        }
                        // The loop stops early only on a match, so j below the size means the UID
                        // was found.
                        if (j < ignoreTargets.size()) continue;
                    }
                    // Squared distances avoid a square root. The limit is therefore scale squared:
                    // with scale 100, an object 60 across and 70 up has 3600 + 4900 = 8500 < 10000
                    // and qualifies.
                    float rangeScr = GeometryUtil.distanceSquared(position, animatedGameObject.position);
                    if (animatedGameObject.gameObject.currentHP > 0 && rangeScr < (scale * scale) && rangeScr < closestRangeScr) {
                        closestCandidate = animatedGameObject;
                        closestRangeScr = rangeScr;
                    }
                }
            }
        }
        return closestCandidate;
    }

    /**
     * Applies the same rules as findClosestTarget, with one extra filter: only objects flagged
     * isEnemy are considered.
     */
    public AnimatedGameObject findClosestEnemy(Vec3 position, float scale, ObjectList ignoreTargets) {
        int[] vis = updateCells;
        float closestRangeScr = Float.MAX_VALUE;
        AnimatedGameObject closestCandidate = null;

        for (int i = 0; i < vis.length; i++) {
            if (vis[i] >= 0 && vis[i] < spatialGrid.cells.length) {
                KeyValueMap localMap = spatialGrid.getCell(vis[i]).getGameObjects();

                ObjectCursor it = localMap.keyIterator();
                while (it.next()) {
                    AnimatedGameObject animatedGameObject = (AnimatedGameObject) localMap.get(it.current());
                    if (!(animatedGameObject.targetable && animatedGameObject.isPositionInsideRect(paintRect))) {
                        continue;
                    }
                    if (animatedGameObject.isImmune) continue;
                    if (!animatedGameObject.isEnemy) continue;

                    if (ignoreTargets != null) {
                        int j = 0;
                        for (; j < ignoreTargets.size(); j++) {
                            if (animatedGameObject.getUID() == (Integer) ignoreTargets.get(j)) break;
                        }
                        if (j < ignoreTargets.size()) continue;
                    }

                    float rangeScr = GeometryUtil.distanceSquared(position, animatedGameObject.position);
                    if (animatedGameObject.gameObject.currentHP > 0 && rangeScr < (scale * scale) && rangeScr < closestRangeScr) {
                        closestCandidate = animatedGameObject;
                        closestRangeScr = rangeScr;
                    }
                }
            }
        }
        return closestCandidate;
    }

    public AnimatedGameObject findNoTarget(Vec3 point, float radius, ObjectList ignoreVec) {
        return null;
    }

    /**
     * Collects every targetable object inside paintRect in the cells of updateCells, excluding
     * UIDs listed in the argument, then returns one of them at random, or null if none. Unlike the
     * closest-target searches, it does not test HP or immunity.
     */
    public AnimatedGameObject collectTargetsInRect(ObjectList list) {
        final int[] visCells = updateCells;

        // Both collections are instance fields reused by each call, so the previous call's
        // candidates are discarded here.
        candidateTargets.clear();
        candidateIds.clear();

        for (int i = 0; i < visCells.length; i++) {
            if (visCells[i] >= 0 && visCells[i] < spatialGrid.cells.length) {
                KeyValueMap localMap = spatialGrid.getCell(visCells[i]).getGameObjects();

                ObjectCursor it = localMap.keyIterator();
                while (it.next()) {
                    GameEntity animatedGameObject = (AnimatedGameObject) localMap.get(it.current());

                    if (animatedGameObject.targetable && animatedGameObject.isPositionInsideRect(paintRect)) {
                        if (list != null) {
                            int i2 = 0;
                            for (; i2 < list.size(); i2++) {
                                if (animatedGameObject.getUID() == (Integer) list.get(i2)) break;
                            }
                            if (i2 < list.size()) continue;
                        }
                        // The UID check drops objects met again in another cell. candidateIds
                        // keeps one UID per candidate in discovery order, so the random index can
                        // address it.
                        if (!candidateTargets.containsKey(animatedGameObject.UID)) {
                            candidateTargets.put(animatedGameObject.UID, animatedGameObject.gameObject);
                            candidateIds.add(animatedGameObject.UID);
                        }
                    }
                }
            }
        }

        if (candidateTargets.size() == 0) return null;

        // pick one of the candidates at random
        int index = PlatformService2.randomIntBelow(candidateIds.size());
        Integer key = (Integer) candidateIds.get(index);

        // The stored value is the entity's gameObject, not necessarily the entity met in the cell.
        return (AnimatedGameObject) candidateTargets.get(key);
    }


    public int mapType;
    public int debugRenderedCount;
    public int activeEntityCount;
    public int totalEntityCount;
    /**
     * A slot table indexed by UID modulo its length, holding -1 when free. addToActive uses it to
     * add an entity only once per frame. UIDs 2345 and 12345 share slot 2345, so the second one is
     * not added while the first holds the slot.
     */
    public int[] entitySlotsA;
    public Set debugEntitySet;
    /**
     * The same slot scheme as entitySlotsA, guarding globalEntities in addToGlobal.
     */
    public int[] globalSlots;
    public Set uniqueIds;
    /**
     * Each pick method overwrites it with the collider map of the cell it last searched. dispose
     * disposes the colliders found in it.
     */
    public KeyValueMap cellEntityMap;
    public ObjectList staticObjects;
    public UniqueSet entityNames;
    public UniqueSet eventQueue;
    /**
     * Maps UID to gameObject for the current collectTargetsInRect call. candidateIds lists the
     * same UIDs in order.
     */
    public KeyValueMap candidateTargets;
    public ObjectList candidateIds;
    /**
     * Set to false at the start of load. While it is true, createImageEntity skips images whose z
     * position is 18 or more.
     */
    public boolean isLoaded;
    /**
     * Keyed by file name without directory or ".png". initLevel seeds it from the bitmaps passed
     * to load, and getBitmap adds to it.
     */
    public KeyValueMap bitmapCache;
    public KeyValueMap spriteCache;
    public KeyValueMap fileCache;
    /**
     * Holds the entities updated each frame. updateAll iterates it between beginDefer and flush,
     * and removes entries through the iterator.
     */
    public DeferredList allEntities;
    public DeferredList lookupEntities;
    public ObjectList colliders;
    public ObjectList pendingRemoval;
    /**
     * Holds the AnimatedGameObjects that initGrid registers in the grid. When an entity is removed
     * in updateAll, its gameObject is taken out of this list.
     */
    public ObjectList gameObjects;
    /**
     * Rebuilt each frame by removeGuiEntities from the painted entities flagged isGUIEntity, when
     * mapType is not 101. It is painted separately with the static offset.
     */
    public ObjectList guiEntities;
    public ObjectList particles;
    /**
     * Holds entities that initGrid inserts into the grid once. They reach the screen through the
     * paint-cell pass, not through the main update loop.
     */
    public ObjectList staticEntities;
    /**
     * Cleared at the start of updateAll, filled with entities inside paintRect, then sorted by
     * drawOrder. paint draws it first.
     */
    public ObjectList activeEntities;
    public ObjectList globalEntities;
    /**
     * Cleared each updateAll. paint draws these from their cache after the collision grid.
     */
    public ObjectList paintOnlyEntities;
    public KeyValueMap paths;
    public Vec3 cameraPosition;
    public Vec3 cameraOffset;
    public ScalableRect mapBounds;
    /**
     * The map paths with any leading "/" and any "|" suffix removed.
     */
    public String[] mapNames;
    /**
     * baseName with every "." removed. getBitmap appends it as an extension for textures found
     * neither packed nor as loose files.
     */
    public String sanitizedName;
    public String folderName;
    public SpatialGrid spatialGrid;
    /**
     * Queues text through drawText. It is advanced by updateGuiEntities and drawn last by
     * paintOnGUIEntities.
     */
    public MessageQueue hudRenderer;
    public ObjectList effects;
    /**
     * Records the UIDs updated in the per-cell pass of updateAll so an entity registered in
     * several cells is updated once. It is cleared after that pass.
     */
    public KeyValueMap updatedThisFrame = new KeyValueMap();
    public KeyValueMap levelAttributes = new KeyValueMap();
    public boolean disposed = false;
    /**
     * Zeroed each updateAll, then incremented in updateGridCells once per cell of a global entity
     * that needs a grid update.
     */
    public int globalEntityCount = 0;

    /**
     * Prepares each map name, loads its texture atlas, reads all entity blocks, and then builds
     * the level. Each name may carry a "|" suffix that marks its entities as GUI. For example,
     * "/levels/a/map.map|gui" becomes "levels/a/map.map" with its GUI flag set, and, with the
     * packer enabled, loads the atlas "levels/a/gameData".
     */
    public void load(int mapType, String[] mapNames, Bitmap[] bitmaps, String baseName, String folderName, SceneListener listener) {
        isLoaded = false;
        this.mapType = mapType;
        // The GUI flags are kept in a parallel array whose index matches this.mapNames.
        boolean[] isGuiEntity = new boolean[(this.mapNames = new String[mapNames.length]).length];

        for (int i = 0; i < mapNames.length; i++) {
            // This rewrites the caller's array in place as well as the copy.
            if (mapNames[i].startsWith("/"))
                mapNames[i] = mapNames[i].substring(1);
            String[] str = GeometryUtil.split(mapNames[i], "\\|");
            this.mapNames[i] = str[0];

            if (str.length > 1) {
                isGuiEntity[i] = true;
            }

            // When mapType is 102, no atlas is loaded. Otherwise each map path must contain "/",
            // because the atlas path is cut at the last slash.
            if (mapType != 102) {
                if (Bitmap.packerDisabled) {
                    Bitmap.loadAtlas(this.mapNames[i].substring(0, this.mapNames[i].lastIndexOf("/")) + "/package");
                } else {
                    Bitmap.loadAtlasParallel(this.mapNames[i].substring(0, this.mapNames[i].lastIndexOf("/")) + "/gameData");
                }
            }
        }

        // Must precede reading and creation, since every create method adds to the collections
        // built there.
        initCollections();

        ObjectList loadList = readEntityFiles(this.mapNames, isGuiEntity);

        // With no entries read, because of missing files or a read error, the method returns
        // before initLevel. The grid, caches and map bounds then stay unset from data and
        // resetFrameStats is not called.
        if (loadList.size() == 0) return;

        initLevel(loadList, bitmaps, baseName, folderName, listener);

        resetFrameStats();
    }

    /**
     * Searches only the cell under the point. Among colliders containing the point, the highest
     * getPriority wins and ties keep the first found. Every containing collider gets touchX and
     * touchY written, not only the winner.
     */
    public PolygonCollider pickEntityAt(float px, float py) {
        int cellID = spatialGrid.getCellIndex(px, py);
        PolygonCollider m = null;

        if (cellID < 0 || cellID > spatialGrid.cells.length - 1) return null;
        cellEntityMap = spatialGrid.getCell(cellID).getColliders();
        ObjectCursor it = cellEntityMap.keyIterator();
        while (it.next()) {
            PolygonCollider o = (PolygonCollider) cellEntityMap.get(it.current());

            if (o.containsPoint(px, py)) {
                o.touchX = px;
                o.touchY = py;
                if (m == null) {
                    m = o;
                } else {
                    if (o.getPriority() > m.getPriority()) m = o;
                }
            }
        }
        return m;
    }

    /**
     * Behaves like pickEntityAt, except that colliders sharing any bit with flags are skipped.
     * With flags 0b0100, a collider flagged 0b0110 is ignored and one flagged 0b0010 is
     * considered.
     */
    public PolygonCollider pickEntityWithFlags(float px, float py, int flags) {
        int cellID = spatialGrid.getCellIndex(px, py);
        PolygonCollider m = null;

        if (cellID < 0 || cellID > spatialGrid.cells.length - 1) return null;
        cellEntityMap = spatialGrid.getCell(cellID).getColliders();
        ObjectCursor it = cellEntityMap.keyIterator();
        while (it.next()) {
            PolygonCollider o = (PolygonCollider) cellEntityMap.get(it.current());
            if ((o.flags & flags) != 0) continue;

            if (o.containsPoint(px, py)) {
                o.touchX = px;
                o.touchY = py;
                if (m == null) {
                    m = o;
                } else {
                    if (o.getPriority() > m.getPriority()) m = o;
                }
            }
        }
        return m;
    }

    /**
     * Returns lastpe whenever it still contains the point, even if its flags match the filter or a
     * higher-priority collider now covers the point. This keeps a touch on the same collider while
     * it moves inside it.
     */
    public PolygonCollider pickEntityFiltered(float px, float py, int flags, PolygonCollider lastpe) {
        if (lastpe != null && lastpe.containsPoint(px, py)) {
            lastpe.touchX = px;
            lastpe.touchY = py;
            return lastpe;
        }

        int cellID = spatialGrid.getCellIndex(px, py);
        PolygonCollider m = null;

        if (cellID < 0 || cellID > spatialGrid.cells.length - 1) return null;
        cellEntityMap = spatialGrid.getCell(cellID).getColliders();
        ObjectCursor it = cellEntityMap.keyIterator();
        while (it.next()) {
            PolygonCollider o = (PolygonCollider) cellEntityMap.get(it.current());
            if ((o.flags & flags) != 0) continue;

            if (o.containsPoint(px, py)) {
                o.touchX = px;
                o.touchY = py;
                if (m == null) {
                    m = o;
                } else {
                    if (o.getPriority() > m.getPriority()) m = o;
                }
            }
        }
        return m;
    }

    /**
     * Uses the same sticky rule for lastpe as pickEntityFiltered, with no flag filter on the grid
     * search.
     */
    public PolygonCollider pickEntity(float px, float py, PolygonCollider lastpe) {
        if (lastpe != null && lastpe.containsPoint(px, py)) {
            lastpe.touchX = px;
            lastpe.touchY = py;
            return lastpe;
        }

        int cellID = spatialGrid.getCellIndex(px, py);
        PolygonCollider m = null;

        if (cellID < 0 || cellID > spatialGrid.cells.length - 1) return null;
        cellEntityMap = spatialGrid.getCell(cellID).getColliders();
        ObjectCursor it = cellEntityMap.keyIterator();
        while (it.next()) {
            PolygonCollider o = (PolygonCollider) cellEntityMap.get(it.current());

            if (o.containsPoint(px, py)) {
                o.touchX = px;
                o.touchY = py;
                if (m == null) {
                    m = o;
                } else {
                    if (o.getPriority() > m.getPriority()) m = o;
                }
            }
        }
        return m;
    }

    /**
     * The path is built from the directory of baseName, then folderName, then tempPath. baseName
     * "maps/a/map.map", folderName "art" and tempPath "hero.json" give "maps/a/art/hero.json". The
     * asset is created at scale 1.
     */
    public final SkeletonAsset resolveAssetPath(SkeletonAsset result, String tempPath, String baseName) {
        DebugManager.logInfo("Loading: " + tempPath);
        String path = baseName.substring(0, baseName.lastIndexOf('/')) + "/" + this.folderName + "/" + tempPath;
        return new SkeletonAsset(path, 1.0f);
    }

    /**
     * The first MAPINFO entry is built and removed before anything else, so levelAttributes,
     * mapBounds and the camera start are set before the other entities are created. Later MAPINFO
     * entries are built in the second loop and replace them.
     */
    public final void loadLevelProperties(SceneListener loader, ObjectList loadList) {
        for (int i = 0; i < loadList.size(); i++) {
            if (((String) ((KeyValueMap) loadList.get(i)).get("type")).trim().toUpperCase().equals("MAPINFO")) {
                createEntityFromMap(loader, ((KeyValueMap) loadList.get(i)));
                loadList.removeAt(i);
                break;
            }
        }

        // bonusCount becomes 22 for "air", 11 for "water" and 33 for any other levelType, matched
        // case-insensitively. Without a levelType it keeps its previous value.
        if (levelAttributes != null && levelAttributes.get("levelType") != null) {
            if (((String) levelAttributes.get("levelType")).equalsIgnoreCase("air")) {
                com.taltavik.newgameproject.LevelManager.bonusCount = 22;
            } else if (((String) levelAttributes.get("levelType")).equalsIgnoreCase("water")) {
                com.taltavik.newgameproject.LevelManager.bonusCount = 11;
            } else {
                com.taltavik.newgameproject.LevelManager.bonusCount = 33;
            }
        }

        GameModeConfig currentMode = com.taltavik.newgameproject.LevelManager.currentMode;
        // Time-limited modes take both multipliers from SideMissionManager.unlockInfo. Other modes
        // parse "cashMultiplier" (default "5") and "xpMultiplier" (default "1") from the map, and
        // a non-numeric value throws NumberFormatException.
        if (currentMode != null && currentMode.timeLimited) {
            Experience.setScale(SideMissionManager.unlockInfo.cashMultiplier);
            Experience.setBonus(SideMissionManager.unlockInfo.xpMultiplier);
        } else {
            Experience.setScale(Float.parseFloat((String) levelAttributes.getOrDefault("cashMultiplier", "5")));
            Experience.setBonus(Float.parseFloat((String) levelAttributes.getOrDefault("xpMultiplier", "1")));
        }

        // The remaining entries are created in file order.
        for (int i = 0; i < loadList.size(); i++) {
            createEntityFromMap(loader, ((KeyValueMap) loadList.get(i)));
        }
    }

    /**
     * Seeds the bitmap cache, records naming data, creates all entities, then builds the grid and
     * the text queue. sanitizedName and folderName must be set before loadLevelProperties, because
     * entity parsing resolves images and skeletons through them.
     */
    public final void initLevel(ObjectList loadList, Bitmap[] listBitnaps, String baseName, String folderName, SceneListener listener) {
        if (listBitnaps != null) {
            for (int i = 0; i < listBitnaps.length; i++) {
                Bitmap b = listBitnaps[i];
                String path = b.path;
                // The cache key keeps only the file name: "ui/icons/coin.png" is stored as "coin",
                // which is how getBitmap looks it up.
                path = path.substring(path.lastIndexOf("/") + 1).replace(".png", "");
                bitmapCache.put(path, b);
            }
        }
        sanitizedName = baseName.replace(".", "");
        this.folderName = folderName;

        loadLevelProperties(listener, loadList);

        initGrid();
        hudRenderer = new MessageQueue();
    }

    /**
     * Must run after every entity exists, since it wires registries, paths, collider owners and
     * waves across all of them. The grid is then sized to mapBounds. Static entities go in first,
     * the cells are prepared, and colliders and game objects are added after that.
     */
    public final void initGrid() {
        GameObjectRegistry.setCollections(allEntities, namedEntities, staticEntities, objectMap);
        EntityPath.attachAllToEntities(paths);
        PolygonCollider.resolveBelongsTo(colliders);
        CinematicManager.notifyCreatedAllObjects();
        WaveManager.applyWaveSettings(scriptEntities);
        WaveManager.applyGroupSettings(secondObjectMap);
        EnemyWave.assignEntitiesToWaves(objectMap);
        spatialGrid = new SpatialGrid(mapBounds.getLeft(), mapBounds.getTop(), mapBounds.getScaledWidth(), mapBounds.getScaledHeight());

        for (int i = 0; i < staticEntities.size(); i++) {
            // A static entity whose bounds are not fully inside mapBounds is logged and left out
            // of the grid, so it is never painted through the cell passes.
            if (((GameEntity) staticEntities.get(i)).areObjectBoundsInsideRect(mapBounds)) {
                spatialGrid.insertPolygon((GameEntity) staticEntities.get(i));
            } else {
                DebugManager.logRaw(" Ignoring  " + ((GameEntity) staticEntities.get(i)).name, (short) 1, "\u001b[30m", "\u001b[46m");
            }
        }

        for (int i = 0; i < spatialGrid.cells.length; i++) {
            spatialGrid.cells[i].prepare();
        }

        for (int i = 0; i < colliders.size(); i++) {
            spatialGrid.insertSprite((PolygonCollider) colliders.get(i));
        }

        for (int i = 0; i < gameObjects.size(); i++) {
            if (((AnimatedGameObject) gameObjects.get(i)).ID == 9991) {
                DebugManager.logInfo("This is Wrong");
            }
            ((AnimatedGameObject) gameObjects.get(i)).updateObjectBounds();
            ((AnimatedGameObject) gameObjects.get(i)).gameObject = (AnimatedGameObject) gameObjects.get(i);
            spatialGrid.addGameObjectToCells((GameEntity) gameObjects.get(i));
        }

        // slot tables are indexed by UID and hold -1 for a free slot
        entitySlotsA = new int[10000];
        for (int i = 0; i < entitySlotsA.length; i++) {
            entitySlotsA[i] = -1;
        }
        uniqueIds = new HashSet<>();
        globalSlots = new int[10000];
        for (int i = 0; i < globalSlots.length; i++) {
            globalSlots[i] = -1;
        }
    }

    /**
     * Sorts the inclusive range iStart to iEnd by drawOrder ascending. It uses quicksort with the
     * middle element as pivot, and equal drawOrders may change relative order. For drawOrders
     * [3,1,2], the pivot is 1 and indices 0 and 1 swap to give [1,3,2]. The call then recurses on
     * the range 1 to 2, where 3 and 2 swap, giving [1,2,3].
     */
    public void sortByDrawOrder(int iStart, int iEnd, ObjectList objectToSort) {
        GameEntity pivot = (GameEntity) objectToSort.get(iStart + (iEnd - iStart) / 2);
        int i = iStart;
        int j = iEnd;

        while (i <= j) {
            while (((GameEntity) objectToSort.get(i)).drawOrder < pivot.drawOrder) {
                i++;
            }
            while (((GameEntity) objectToSort.get(j)).drawOrder > pivot.drawOrder) {
                j--;
            }
            if (i <= j) {
                swapEntities(i, j, objectToSort);
                i++;
                j--;
            }
        }
        if (iStart < j) {
            sortByDrawOrder(iStart, j, objectToSort);
        }
        if (i < iEnd) {
            sortByDrawOrder(i, iEnd, objectToSort);
        }
    }

    /**
     * Cached per path and built from baseName's directory and folderName on a miss. An exception
     * is logged and stored in lastError, and the result is whatever had been obtained before it.
     */
    public SpriteFont getSprite(String path, String baseName) {
        SpriteFont result = null;

        try {
            result = (SpriteFont) spriteCache.get(path);
            if (result == null) {
                result = new SpriteFont(baseName.substring(0, baseName.lastIndexOf('/')) + "/" + this.folderName + "/" + path);
                spriteCache.put(path, result);
                return result;
            }
        } catch (Exception e) {
            DebugManager.logInfo("================= exception message: " + e.getMessage());
            LevelManager.lastError = e.getMessage();
        }

        return result;
    }

    /**
     * Queues the text with full opacity. It appears when paintOnGUIEntities renders the queue.
     */
    public void drawText(String text, int ID, Vec3 pos, Vec3 scale, int red, int green, int blue) {
        hudRenderer.addMessage(text, ID, pos, scale, red, green, blue, 1.0f);
    }

    /**
     * Cached by the path argument. On a miss the skeleton is resolved beside baseName and
     * remembers its path. An exception prints its trace and yields null.
     */
    public SkeletonAsset getAnimation(String path, String baseName) {
        String temp = path;
        if (path.startsWith("/"))
            temp = path.substring(1, path.length() - 1);
        if (temp.endsWith("/"))
            temp.substring(0, temp.length() - 2);

        SkeletonAsset result;
        try {
            if ((result = (SkeletonAsset) fileCache.get(path)) == null) {
                SkeletonAsset skeletonAsset = resolveAssetPath(new SkeletonAsset(), path, baseName);
                fileCache.put(path, skeletonAsset);
                skeletonAsset.setSkeletonPath(path);
                result = skeletonAsset;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Adds the entity to the active list only if its UID slot is still -1, then claims the slot. A
     * second call in the same frame, or a call for a UID that folds to the same slot, adds
     * nothing: UID 10005 and UID 5 share slot 5.
     */
    public void addToActive(GameEntity entity) {
        if (entitySlotsA[entity.UID % entitySlotsA.length] == -1) {
            activeEntities.add(entity);
            entitySlotsA[entity.UID % entitySlotsA.length] = entity.UID;

            if (DebugManager.topLevelDebug) {
                DebugOverlay.logEntityPainted(entity);
            }
        }
    }

    /**
     * Resolves the file beside baseName, substituting the textureMap entry when one exists. An
     * image that is neither a packed region nor a file on disk gets ".sanitizedName" appended and
     * texture wrap 1,1; anything else gets 2,2. With path "sky" and sanitizedName "levelmap", it
     * loads ".../sky.levelmap" and caches it as "sky".
     */
    public Bitmap getBitmap(String path, String baseName) {
        String temp;
        if (baseName != null) {
            if (Bitmap.textureMap.containsKey(baseName.substring(0, baseName.lastIndexOf('/')) + "/" + this.folderName + "/" + path + ".png")) {
                temp = (String) Bitmap.textureMap.get(baseName.substring(0, baseName.lastIndexOf('/')) + "/" + this.folderName + "/" + path + ".png");
            } else {
                temp = baseName.substring(0, baseName.lastIndexOf('/')) + "/" + this.folderName + "/" + path + ".png";
            }
        } else {
            // With a null baseName only cached bitmaps can be returned. On a cache miss, the path
            // building below throws inside the try, is logged, and null is returned.
            temp = "";
        }

        Bitmap result = null;
        try {
            result = (Bitmap) bitmapCache.get(path);

            if (result == null) {
                boolean isRepeatTexture;
                // images that are neither packed regions nor loose files are loaded as repeating textures
                if ((!Bitmap.hasRegion(temp)) && (!ResourceLoader.exists(temp))) {
                    path += "." + this.sanitizedName;
                    isRepeatTexture = true;
                } else {
                    isRepeatTexture = false;
                }

                result = new Bitmap(baseName.substring(0, baseName.lastIndexOf('/')) + "/" + this.folderName + "/" + path);

                if (isRepeatTexture) result.setTextureWrap(1, 1);
                else result.setTextureWrap(2, 2);

                // The suffix is stripped from the key, so later lookups with the plain path hit
                // the cache.
                bitmapCache.put(path.replace("." + sanitizedName, ""), result);
                return result;
            }
        } catch (Exception e) {
            DebugManager.logInfo("================= exception message: " + e.getMessage());
            e.printStackTrace();
            LevelManager.lastError = e.getMessage();
        }
        return result;
    }

    /**
     * Before initGrid has built the grid, the entity is only listed. It is placed in cells on the
     * first updateAll or when initGrid runs.
     */
    public void addEntity(GameEntity e) {
        allEntities.add(e);
        if (spatialGrid != null) {
            spatialGrid.addGameObjectToCells(e);
        }
    }

    /**
     * An out-of-range cell ID is caught and logged per cell, so the entity is still removed from
     * its remaining cells.
     */
    public void removeFromGrid(GameEntity e) {
        for (int i = 0; i < e.cellID.length; i++) {
            try {
                spatialGrid.getCell(e.cellID[i]).getEntities().remove(e.UIDInteger);
                spatialGrid.getCell(e.cellID[i]).removeGameObject(e);
            } catch (IndexOutOfBoundsException exception) {
                DebugManager.log("IndexOutOfBoundsException Caught : Removing " + e.name + " from " + e.cellID[i], (short) 4);
                exception.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the GUI list from the entities painted this frame and removes them from the active
     * list. Stepping i back keeps the loop from skipping the element that shifts into the removed
     * slot.
     */
    public void removeGuiEntities() {
        guiEntities.clear();

        for (int i = 0; i < activeEntities.size(); i++) {
            GameEntity eTest = (GameEntity) activeEntities.get(i);

            if (eTest.isGUIEntity) {
                guiEntities.add(eTest);
                activeEntities.remove(eTest);
                i--;
            }
        }
    }

    /**
     * Removes the entity from each cell it is recorded in, but only when it needs a grid update or
     * is marked for removal. If any recorded cell is off the grid, the entity is marked for
     * removal unless its ID is 100, and the method returns without touching the remaining cells.
     */
    public void updateGridCells(GameEntity entity) {
        if (entity.cellID != null) {
            for (int i = 0; i < entity.cellID.length; i++) {
                if (entity.shouldUpdateGridCell() || entity.shouldRemove()) {
                    if (entity.isGlobalEntity) {
                        globalEntityCount++;
                    }

                    if (entity.cellID[i] < 0 || entity.cellID[i] > spatialGrid.cells.length - 1) {

                        if (entity.ID != 100)
                            entity.setRemove(true);

                        return;
                    }
                    // Entities with ID 309 are also registered in a cell's explosion map, so they
                    // are taken out of it as well.
                    if (entity.ID == 309) {
                        spatialGrid.getCell(entity.cellID[i]).getExplosions().remove(entity.UIDInteger);
                    }
                    if (entity.isEnemy) {
                        spatialGrid.getCell(entity.cellID[i]).getEnemies().remove(entity);
                    }

                    // Only entities with a gameObject are in a cell's entity and game-object maps,
                    // matching the condition for adding them in updateAll.
                    if (entity.gameObject != null) {
                        spatialGrid.getCell(entity.cellID[i]).getEntities().remove(entity.UIDInteger);
                        spatialGrid.getCell(entity.cellID[i]).removeGameObject(entity);
                    }
                }
            }
        }
    }

    /**
     * Bounds are refreshed first so the grid registers the entity in the cells of its current
     * position. Entities without a gameObject are not gridded.
     */
    public void updateObjectInGrid(GameEntity entity) {
        entity.updateObjectBounds();
        if (entity.gameObject == null) return;

        spatialGrid.addGameObjectToCells(entity);
    }

    public void recordEntityName(GameEntity entity) {
        entityNames.add(entity.name);
    }

    /**
     * Creates empty collections for a fresh load, including the static name and object maps.
     * Previous contents are not deallocated here; releaseStaticResources does that.
     */
    public final void initCollections() {
        eventQueue = new UniqueSet();
        staticObjects = new ObjectList();
        pendingObjects = new ObjectList();
        bitmapCache = new KeyValueMap();
        spriteCache = new KeyValueMap();
        fileCache = new KeyValueMap();
        allEntities = new DeferredList();
        staticEntities = new ObjectList();
        colliders = new ObjectList();
        lookupEntities = new DeferredList();
        pendingRemoval = new ObjectList();
        gameObjects = new ObjectList();
        activeEntities = new ObjectList();
        globalEntities = new ObjectList();
        paintOnlyEntities = new ObjectList();
        guiEntities = new ObjectList();
        debugEntitySet = new HashSet<>();
        particles = new ObjectList();
        namedEntities = new KeyValueMap();
        objectMap = new KeyValueMap();
        scriptEntities = new KeyValueMap();
        secondObjectMap = new KeyValueMap();
        paths = new KeyValueMap();
        entityNames = new UniqueSet();

        CinematicManager.initialize();

        cameraPosition = new Vec3(0, 0);
        cameraOffset = new Vec3(0, 0);
        // A very large placeholder rect, so map bounds checks accept everything until a MAPINFO
        // entry sets the real bounds.
        mapBounds = new ScalableRect(-9999999.0f, -9999999.0f, 9999999.0f, 9999999.0f);

        updateRect = new ScalableRect();
        soundRect = new ScalableRect();
        objectRemoveRect = new ScalableRect();
        bulletRemoveRect = new ScalableRect();
        paintRect = new ScalableRect();
        paintRect.setIndex(1001);

        effects = new ObjectList();

        candidateTargets = new KeyValueMap();
        candidateIds = new ObjectList();
        String temp = GameController.bundleNameResponse;
    }

    /**
     * Reads each map as plain text if the file exists, otherwise from a ".bin" file of the same
     * name. Every block between the start and end markers becomes one attribute map, tagged with
     * its map path and, for GUI maps, "isGUIEntity".
     */
    public final ObjectList readEntityFiles(String[] mapList, boolean[] guiMap) {
        ObjectList exportableList = new ObjectList();
        LineReader reader = null;
        try {

            for (int i = 0; i < mapList.length; i++) {
                DebugManager.logInfo("loadEntitiesToLoadList : " + mapList[i]);
                if (ResourceLoader.exists(mapList[i])) {
                    DebugManager.log("Loading..." + mapList[i], (short) 64);
                    reader = new TextFileReader(mapList[i]);
                } else {
                    DebugManager.log("Loading..." + mapList[i].replace(".map", ".bin"), (short) 64);
                    reader = new InflaterLineReader(mapList[i].replace(".map", ".bin"));
                }

                String temp;

                // each entity is a block of lines between =====###===== and =====***=====
                while ((temp = reader.readLine()) != null) {

                    if (temp.trim().equals("")) {
                        continue;
                    }
                    if (temp.trim().equals("=====###=====")) {

                        // A block can hold at most 100 lines. A longer block, or a file ending
                        // inside a block, throws, and the catch below ends reading of all
                        // remaining maps.
                        String[] read = new String[100];
                        int ch = 0;
                        while (!((temp = reader.readLine()).trim().equals("=====***====="))) {
                            read[ch] = temp;
                            ch++;
                        }

                        String[] ans = new String[ch];
                        System.arraycopy(read, 0, ans, 0, ch);

                        // Each line is split into key and value at ":".
                        KeyValueMap attrib = GeometryUtil.parseKeyValues(ans, ":");
                        attrib.put("mapPath", mapList[i]);
                        exportableList.add(attrib);
                        if (guiMap[i]) {
                            attrib.put("isGUIEntity", "true");
                        }
                    }
                }
                DebugManager.logInfo("closing Reader");
                reader.close();
            }
        } catch (Exception e) {
            StackTraceElement[] stackTraceElement = e.getStackTrace();
            DebugManager.logInfo("EXCEPTION CAUGHT: " + e.getMessage());

            for (int i = 0; i < stackTraceElement.length; i++) {
                DebugManager.logInfo("" + stackTraceElement[i]);
            }

            if (reader != null) {
                try {
                    DebugManager.logInfo("closing Reader");
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            LevelManager.lastError = e.getMessage();
            e.printStackTrace();
        }
        DebugManager.logInfo("loadEntitiesToLoadList size : " + exportableList.size());
        return exportableList;
    }

    /**
     * Draws the sorted active list and the global list offset by cameraPosition, skipping entities
     * marked for removal. It then draws the collision grid, the paint-only entities, debug
     * overlays, the optional grid, and finally every collider. Later draws land on top.
     */
    public void paint(PolygonSpriteBatch batch) {
        if (DebugManager.topLevelDebug) {
            DebugOverlay.logDebugFill("total entities", "" + allEntities.size());

            if (mapType == 101 && com.taltavik.newgameproject.LevelManager.getCurrentLevel() != null) {
                DebugOverlay.logDebugTiming("map ", com.taltavik.newgameproject.LevelManager.getCurrentLevel().label);
            }
        }
        totalEntityCount = activeEntities.size() + globalEntities.size();

        for (int i = 0; i < activeEntities.size(); i++) {
            GameEntity entity = (GameEntity) activeEntities.get(i);

            if (entity.shouldRemove()) continue;

            entity.paintEntity(batch, this.cameraPosition);

            if (DebugManager.topLevelDebug && !EntityEditor.enabled2)
                entity.entityPaintDebug(batch, this.cameraPosition);

            if (DebugManager.topLevelDebug && DebugManager.showEntityProperties) {
                // Property lines start 100 units below the entity and step down 25 units per line.
                float x = entity.position.coordX - this.cameraPosition.coordX;
                float y = entity.position.coordY - this.cameraPosition.coordY - 100;
                ObjectCursor it = entity.entityProperiesDebug.iterator();

                while (it.next()) {
                    Bitmap.drawStringScaled(batch, (String) it.current(), x, y, 0.9f);
                    y -= 25;
                }
            }

            if (DebugManager.entityNames && entity.name != null && entity.position != null) {
                Bitmap.drawStringOffset(batch, entity.name, entity.position.coordX, entity.position.coordY, cameraPosition);
            }
        }

        for (int i = 0; i < globalEntities.size(); i++) {
            GameEntity entity = (GameEntity) globalEntities.get(i);
            if (entity.shouldRemove()) continue;

            entity.paintEntity(batch, this.cameraPosition);

            if (DebugManager.topLevelDebug && !EntityEditor.enabled2)
                entity.entityPaintDebug(batch, this.cameraPosition);

            if (DebugManager.topLevelDebug && DebugManager.showEntityProperties) {
                float x = entity.position.coordX - this.cameraPosition.coordX;
                float y = entity.position.coordY - this.cameraPosition.coordY - 100;
                ObjectCursor it = entity.entityProperiesDebug.iterator();

                while (it.next()) {
                    Bitmap.drawStringScaled(batch, (String) it.current(), x, y, 0.9f);
                    y -= 25;
                }
            }

            if (DebugManager.entityNames && entity.name != null && entity.position != null) {
                Bitmap.drawStringOffset(batch, entity.name, entity.position.coordX, entity.position.coordY, cameraPosition);
            }
        }
        // Drawn after all level entities, so the collision grid appears above them.
        CollisionGrid.getInstance().paint(batch);

        // entities that only paint from their cache
        for (int i = 0; i < paintOnlyEntities.size(); i++) {
            GameEntity e = (GameEntity) paintOnlyEntities.get(i);

            if (e.shouldRemove()) continue;
            e.paintFromCache(batch, this.cameraPosition);
            if (DebugManager.topLevelDebug && !EntityEditor.enabled2)
                e.entityPaintDebug(batch, this.cameraPosition);
        }


        if (DebugManager.topLevelDebug) {
            CinematicManager.paintActive(batch, cameraPosition);
            CinematicManager.paintAll(batch, cameraPosition);
        }

        if (DebugManager.topLevelDebug && !EntityEditor.enabled2) {
            updateRect.drawLabel(batch, "updateRect", cameraPosition, 0, 255, 0, 255, CameraManager.pixelSize);
            soundRect.drawLabel(batch, "soundRect", cameraPosition, 0, 255, 255, 255, CameraManager.pixelSize);
            paintRect.drawLabel(batch, "paintRect", cameraPosition, 0, 255, 0, 255, CameraManager.pixelSize);
            objectRemoveRect.drawLabel(batch, "objectRemoveRect", cameraPosition, 255, 0, 0, 255, CameraManager.pixelSize);
            bulletRemoveRect.drawLabel(batch, "bulletRemoveRect", cameraPosition, 255, 0, 0, 255, CameraManager.pixelSize);
        }

        if (DebugManager.showGrid) {
            spatialGrid.render(batch, cameraPosition);
        }
        // Every collider is drawn each frame, whether or not it is on screen.
        paintColliders(batch);
    }

    public void paintColliders(PolygonSpriteBatch batch) {
        PolygonCollider collider;

        int s = colliders.size();
        for (int i = 0; i < s; i++) {
            collider = (PolygonCollider) colliders.get(i);
            collider.draw(batch, cameraPosition);
        }
    }

    /**
     * Every GUI entity is drawn with the static offset, the same shift that findTopEntityAt
     * applies to touches.
     */
    public void paintGuiEntities(PolygonSpriteBatch batch) {
        boolean isOutgameCL = false;
        for (int i = 0; i < guiEntities.size(); i++) {
            GameEntity e = (GameEntity) guiEntities.get(i);

            if (e.ID == 1007) {
                if (!isOutgameCL)
                    isOutgameCL = true;
            } else {
                if (isOutgameCL)
                    isOutgameCL = false;
            }

            e.paint(batch, offset);
        }
    }

    /**
     * Frame stats are reset first. The queued HUD text is rendered after the GUI entities, so it
     * sits on top of them.
     */
    public void paintOnGUIEntities(PolygonSpriteBatch batch) {
        resetFrameStats();
        for (int i = 0; i < guiEntities.size(); i++) {
            GameEntity e = (GameEntity) guiEntities.get(i);
            e.paintOnGUI(batch);
        }
        this.hudRenderer.render(batch);
    }

    /**
     * Returns the CollisionGrid's collidables, not anything held by this instance.
     */
    public ObjectList getCurrentBatch() {
        CollisionGrid grid = CollisionGrid.getInstance();
        ObjectList collidables = grid.getCollidables();
        return collidables;
    }

    /**
     * Releases the caches and the owned lists, disposing or deallocating each non-null item before
     * clearing and nulling its container. allEntities, lookupEntities and activeEntities are only
     * dropped, with no per-item release.
     */
    public void dispose() {
        if (disposed) return;
        disposed = true;

        if (bitmapCache != null) {
            ObjectCursor it = bitmapCache.keyIterator();

            while (it.next()) {
                if (bitmapCache.get(it.current()) != null)
                    ((Bitmap) bitmapCache.get(it.current())).dispose();
            }
            bitmapCache.clear();
        }
        bitmapCache = null;
        if (spriteCache != null) {
            ObjectCursor it1 = spriteCache.keyIterator();
            while (it1.next()) {
                if (spriteCache.get(it1.current()) != null)
                    ((SpriteFont) spriteCache.get(it1.current())).dispose();
            }
            spriteCache.clear();
        }
        spriteCache = null;
        if (fileCache != null) {
            ObjectCursor it2 = fileCache.keyIterator();
            while (it2.next()) {
                if (fileCache.get(it2.current()) != null)
                    ((SkeletonAsset) fileCache.get(it2.current())).dispose();
            }
            fileCache.clear();
        }
        fileCache = null;
        allEntities = null;
        lookupEntities = null;
        if (colliders != null) {
            for (int i = 0; i < colliders.size(); i++) {
                if (colliders.get(i) != null)
                    ((PolygonCollider) colliders.get(i)).dispose();
            }
            colliders.clear();
        }
        colliders = null;
        if (pendingRemoval != null) {
            pendingRemoval.clear();
        }
        pendingRemoval = null;

        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.get(i) != null)
                    ((AnimatedGameObject) gameObjects.get(i))._deallocateClass();
            }
            gameObjects.clear();
        }
        gameObjects = null;
        if (guiEntities != null) {
            for (int i = 0; i < guiEntities.size(); i++) {
                if (guiEntities.get(i) != null)
                    ((GameEntity) guiEntities.get(i))._deallocateClass();
            }
            guiEntities.clear();
        }
        guiEntities = null;
        if (particles != null) {
            for (int i = 0; i < particles.size(); i++) {
                if (particles.get(i) != null)
                    ((EnemyBase) particles.get(i))._deallocateClass();
            }
            particles.clear();
        }
        particles = null;
        if (staticEntities != null) {
            for (int i = 0; i < staticEntities.size(); i++) {
                if (staticEntities.get(i) != null)
                    ((GameEntity) staticEntities.get(i))._deallocateClass();
            }
            staticEntities.clear();
        }
        staticEntities = null;
        activeEntities = null;
        if (paths != null) {
            ObjectCursor it3 = paths.keyIterator();
            while (it3.next()) {
                if (paths.get(it3.current()) != null)
                    ((EntityPath) paths.get(it3.current())).dispose();
            }
            paths.clear();
        }
        paths = null;
        if (cameraPosition != null) {
            cameraPosition.dispose();
        }
        cameraPosition = null;
        if (cameraOffset != null) {
            cameraOffset.dispose();
        }
        cameraOffset = null;
        if (mapBounds != null) {
            mapBounds.dispose();
        }
        mapBounds = null;
        levelAttributes = null;
        if (spatialGrid != null) {
            spatialGrid.dispose();
        }
        spatialGrid = null;
        if (hudRenderer != null) {
            hudRenderer.dispose();
        }
        hudRenderer = null;
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i) != null)
                    ((StoreItem) effects.get(i))._deallocateClass();
            }
            effects.clear();
        }
        effects = null;
        debugEntitySet = null;
        if (cellEntityMap != null) {
            ObjectCursor it4 = cellEntityMap.keyIterator();
            while (it4.next()) {
                if (cellEntityMap.get(it4.current()) != null)
                    ((PolygonCollider) cellEntityMap.get(it4.current())).dispose();
            }
            cellEntityMap.clear();
        }
        cellEntityMap = null;
        if (staticObjects != null) {
            for (int i = 0; i < staticObjects.size(); i++) {
                if (staticObjects.get(i) != null)
                    ((GameEntity) staticObjects.get(i))._deallocateClass();
            }
            staticObjects.clear();
        }
        staticObjects = null;

        disposed = false;
    }

    /**
     * The guard keeps an empty list from reaching sortByDrawOrder, which would read index -1.
     */
    public final void sortDrawOrder() {
        if (activeEntities.size() > 0)
            sortByDrawOrder(0, activeEntities.size() - 1, activeEntities);
    }

    /**
     * Runs after loading so entities can resolve references to one another. Exceptions from
     * allEntities are swallowed, printed only in debug, while exceptions from static or wave
     * entities propagate. Two marker entities are added when mapType is 101, there are entities,
     * and the DrawOrderObject registry is empty.
     */
    public void createAllObjects() {
        for (int i = 0; i < allEntities.size(); i++) {
            try {
                ((GameEntity) this.allEntities.get(i)).createdAllObjects();
            } catch (Exception e) {
                if (DebugManager.topLevelDebug) e.printStackTrace();
            }
        }
        for (int i = 0; i < staticEntities.size(); i++) {
            ((GameEntity) this.staticEntities.get(i)).createdAllObjects();
        }

        ObjectCursor it = scriptEntities.keyIterator();
        while (it.next()) {
            String key = (String) it.current();
            ((EnemyWave) scriptEntities.get(key)).createdAllObjects();
        }
        ParallaxScrollPlatform.createEmptyObjects();
        if (allEntities.size() != 0 && mapType == 101 && DrawOrderObject.registry.size() == 0)
            spawnDebugEntities();
    }


    /**
     * Swaps in the list's backing items directly, as required by sortByDrawOrder.
     */
    public final void swapEntities(int i, int j, ObjectList listToSwap) {
        Collections.swap(listToSwap.items, i, j);
    }

    /**
     * Shifts the touch point by the static offset, then returns the deepest entity containing it.
     * Depth is collider offset[2], or position z for entities without a collider. Only entities
     * with a collider, or with ID 1006, 1007 or 1009, take part.
     */
    public InteractiveEntity findTopEntityAt(int x, int y) {
        if (lookupEntities == null) return null;
        x += offset.coordX;
        y += offset.coordY;

        InteractiveEntity bestEntity = null;

        ObjectCursor it = new ObjectCursor(lookupEntities.listIterator());
        while (it.next()) {

            InteractiveEntity entity = (InteractiveEntity) it.current();

            // entities without a collider only take part when they have one of these IDs
            if (entity.collider == null && (entity.ID != 1006 && entity.ID != 1007 && entity.ID != 1009))
            {
                continue;
            }

            if (entity.containsPoint(x, y))
            {
                // While the current best has no collider, the next containing entity replaces it
                // whatever its depth. For example, a best without a collider at z 7 loses to a
                // later collider at z 6.
                if (bestEntity == null || bestEntity.collider == null) {
                    bestEntity = entity;
                    continue;
                }

                if (entity.collider == null) {
                    if (entity.position.coordZ > bestEntity.collider.offset[2]) {
                        bestEntity = entity;
                    }
                }
                else if (entity.collider.offset[2] > bestEntity.collider.offset[2]) {
                    bestEntity = entity;
                }
            }
        }
        return bestEntity;
    }

    /**
     * Broadcasts the event to every non-null entity, then to the overlay screen if one is open.
     * Before load, or after dispose, it does nothing.
     */
    public void onGUIExternalEvent(int eventId) {
        if (allEntities == null) {
            return;
        }
        ObjectCursor it = new ObjectCursor(allEntities.listIterator());
        while (it.next()) {
            GameEntity e = (GameEntity) it.current();
            if (e == null) {
                continue;
            }
            e.onGUIExternalEvent(eventId);
        }
        if (GameScreen.overlayScreen != null) {
            GameScreen.overlayScreen.onGUIExternalEvent(eventId);
        }
    }

    /**
     * Adds two DrawOrderObjects at the player's position, with depth one below and one above the
     * player's drawOrder. GameplayScreen.playerEntity must be set.
     */
    public final void spawnDebugEntities() {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.rotation = new float[3];
        mapInfo.scale = new float[]{1, 1, 1};
        mapInfo.tintColor = new float[]{255, 255, 255, 255};
        mapInfo.attributes = new KeyValueMap();
        mapInfo.position = new float[]{GameplayScreen.playerEntity.position.coordX, GameplayScreen.playerEntity.position.coordY, GameplayScreen.playerEntity.drawOrder - 1};
        DrawOrderObject drawOrderObject = new DrawOrderObject(mapInfo);
        getInstance().allEntities.add(drawOrderObject);

        mapInfo.position = new float[]{GameplayScreen.playerEntity.position.coordX, GameplayScreen.playerEntity.position.coordY, GameplayScreen.playerEntity.drawOrder + 1};
        DrawOrderObject drawOrderObject2 = new DrawOrderObject(mapInfo);
        getInstance().allEntities.add(drawOrderObject2);
    }


    /**
     * Per-frame update with these steps: rebuild the camera-relative rects and cell arrays, then
     * walk allEntities to update or sleep and remove entities. Then update the entities registered
     * in cells under updateRect, gather painted entities from the cells under paintRect, and sort
     * the active list. Painting depends on the lists this leaves behind.
     */
    public void updateAll() {
        if (DebugManager.topLevelDebug) {
            DebugOverlay.entitiesUpdated = 0;
            DebugOverlay.entitiesUpdatedLog.clear();
            DebugOverlay.entitiesPaintedLog.clear();
        }
        // These lists are per frame. If the early return below is taken, they stay empty and
        // nothing in them is painted.
        activeEntities.clear();
        globalEntities.clear();
        paintOnlyEntities.clear();
        staticObjects.clear();
        debugRenderedCount = 0;
        if (CameraManager.cameraRect == null) {
            PlatformService2.logPlatformError("CamNull ", new NullPointerException());
            return;
        }

        CameraManager.followRect(updateRect);
        CameraManager.scaleToRect(updateRect);
        // setScale here sets 1.8 outright, while soundRect below multiplies its current scale by
        // 1.01.
        updateRect.setScale(1.8f, 1.8f);

        CameraManager.followRect(soundRect);
        CameraManager.scaleToRect(soundRect);
        soundRect.setScale(soundRect.getScaleX() * 1.01f, soundRect.getScaleY() * 1.01f);

        CameraManager.followRect(objectRemoveRect);
        CameraManager.scaleToRect(objectRemoveRect);
        GameModeConfig currentMode = com.taltavik.newgameproject.LevelManager.currentMode;
        if (currentMode != null && currentMode.modeId == 1002) {
            objectRemoveRect.setScale(1.3f, 1.3f);
        } else {
            objectRemoveRect.setScale(1.2f, 1.2f);
        }

        CameraManager.followRect(bulletRemoveRect);
        CameraManager.scaleToRect(bulletRemoveRect);
        bulletRemoveRect.setUniformScale(0.97f);

        // paintRect only follows the camera, without scaleToRect, before its 1.1 scale is applied.
        CameraManager.followRect(paintRect);
        paintRect.setScale(1.1f, 1.1f);

        visibleCells = spatialGrid.getCellIDs();
        updateCells = spatialGrid.getCellIDsAt(updateRect.getScaleX(), updateRect.getScaleX());
        paintCells = spatialGrid.getCellIDsAt(paintRect.getScaleX(), paintRect.getScaleY());

        if (EntityEditor.enabled2) {
            // in the editor the update and paint rects cover the whole screen
            float left = GeometryUtil.screenToWorldX(0);
            float right = GeometryUtil.screenToWorldX(GameManager.screenWidth);
            float top = GeometryUtil.screenToWorldY(0);
            float bottom = GeometryUtil.screenToWorldY(GameManager.screenHeight);
            float width = right - left;
            updateRect.setUniformScale(width / updateRect.getScaledWidth());
            paintRect.setUniformScale(width / paintRect.getScaledWidth());
            updateRect.left = left;
            updateRect.right = right;
            updateRect.top = top;
            updateRect.bottom = bottom;

            paintRect.left = left;
            paintRect.right = right;
            paintRect.top = top;
            paintRect.bottom = bottom;

            // In editor mode both cell arrays cover exactly the visible screen, replacing the
            // scaled rects.
            updateCells = spatialGrid.getCellIDsForRect(left, right, top, bottom);
            paintCells = spatialGrid.getCellIDsForRect(left, right, top, bottom);
        }

        app.input.InputManager.onFrameBegin();

        ObjectCursor it = new ObjectCursor(allEntities.listIterator());
        allEntities.beginDefer();

        globalEntityCount = 0;
        while (it.next()) {
            GameEntity entity = (GameEntity) it.current();
            if (entity == null) continue;

            try {
                // Releasing the entity's slot first lets addToActive or addToGlobal accept it
                // again this frame.
                if (!entity.isGlobalEntity) entitySlotsA[entity.UID % entitySlotsA.length] = -1;
                else globalSlots[entity.UID % globalSlots.length] = -1;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!entity.shouldUpdateObject(updateRect) || entity.isDisabled)
            {
                // An entity outside the update rect that is marked for removal is destroyed,
                // dropped through the iterator, has its gameObject detached from gameObjects, and
                // is taken out of the grid.
                if (entity.shouldRemove())
                {
                    entity.destroy();
                    it.remove();
                    GameEntity go = entity.gameObject;
                    if (go != null)
                    {
                        go.removeChildrenOnSelfRemove();
                        gameObjects.remove(go);
                    }

                    updateGridCells(entity);
                    continue;
                }
                // Sleep is called only on the transition from updated to not updated, not on every
                // idle frame.
                if (entity.wasUpdatedLastFrame()) entity.sleep();

                entity.updateObjectBounds();
                continue;
            }

            // Wakes the entity only when it was idle last frame, mirroring the sleep above.
            if (!entity.wasUpdatedLastFrame()) entity.wakeUp();

            // The entity leaves its old cells before updating, so the re-add after the update
            // places it by its new position.
            updateGridCells(entity);

            // With ads enabled, exceptions from an update propagate. Otherwise they are caught and
            // reported, so one failing entity does not stop the frame. In editor mode only
            // CustomVFX entities update.
            if (GameController.isAdsEnabled)
            {
                if (!EntityEditor.enabled2)
                    entity.updateEntity();
            }
            else
            {
                try
                {
                    if (!EntityEditor.enabled2)
                    {
                        entity.updateEntity();
                    }
                    else if (entity instanceof CustomVFX)
                    {
                        entity.updateEntity();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    PlatformService2.logPlatformError("EntityException", e);
                }
            }

            if (DebugManager.topLevelDebug) {
                DebugOverlay.entitiesUpdated++;
                DebugOverlay.logEntityUpdated(entity);
            }

            if (entity.shouldRemove()) {
                entity.destroy();
                it.remove();
                GameEntity go = entity.gameObject;
                if (go != null) {
                    go.removeChildrenOnSelfRemove();
                    gameObjects.remove(go);
                }

                updateGridCells(entity);
                continue;
            }
            // Entities inside paintRect go to the global list when flagged global, otherwise to
            // the active list.
            if (entity.areObjectBoundsInsideRect(LevelManager.paintRect))
            {
                if (!entity.isGlobalEntity) addToActive(entity);
                else addToGlobal(entity);
            }

            entity.updateObjectBounds();

            // Only entities with a gameObject are put back into grid cells, matching what
            // updateGridCells removes.
            if (entity.gameObject != null)
            {
                spatialGrid.addGameObjectToCells(entity);
            }
        }
        CollisionGrid.getInstance().updateEntities();
        if (!EntityEditor.enabled2)
            CinematicManager.updateAll();

        // update the grid cells covered by the update rect, each entity once
        for (int cellID : updateCells) {
            if (cellID < 0 || cellID > spatialGrid.cells.length - 1) continue;
            GridCell cell = spatialGrid.getCell(cellID);
            for (int i = 0; i < cell.getUpdateCount(); i++) {
                GameEntity entity = cell.getUpdateEntity(i);
                entity.updateObjectBounds();

                // The UID map ensures an entity registered in several cells under updateRect is
                // updated only once in this pass.
                if (entity.areObjectBoundsInsideRect(updateRect) && updatedThisFrame.get(entity.getUID()) == null) {
                    updatedThisFrame.put(entity.getUID(), 1);
                    entity.updateEntity();
                }
            }
        }

        updatedThisFrame.clear();

        // Static entities never pass through the main loop, so their slots are freed here before
        // the paint pass can add them.
        for (int i = 0; i < staticEntities.size(); i++) {
            GameEntity entity = (GameEntity) staticEntities.get(i);
            entitySlotsA[entity.UID % entitySlotsA.length] = -1;
        }

        // collect the entities of the cells covered by the paint rect
        for (int cellID : paintCells) {
            if (cellID < 0 || cellID > spatialGrid.cells.length - 1) continue;
            GridCell cell = spatialGrid.getCell(cellID);
            for (int i = 0; i < cell.getPaintCount(); i++) {
                GameEntity entity = cell.getPaintEntity(i);

                if (entity.areObjectBoundsInsideRect(paintRect)) {
                    addToActive(entity);
                }
            }
        }

        sortDrawOrder();

        // Changes to allEntities deferred during the loop are applied here, after iteration has
        // ended.
        allEntities.flush();
        activeEntityCount = activeEntities.size();
        // When mapType is not 101, GUI entities are moved to their own list. When it is 101,
        // particle effects are updated instead.
        if (mapType != 101) {
            removeGuiEntities();
        } else {
            ParticleEffectManager.update();
        }
    }

    /**
     * Parses the raw strings of a collider entry: position and bounds as float lists, vertices and
     * edges as groups separated by "),(", and attributes as "key=value" pairs joined by ";".
     */
    public final PolygonCollider createColliderFromMap(KeyValueMap entityProperties) {
        return createColliderPolygon((String) entityProperties.get("name"),
                GeometryUtil.parseFloatArray((String) entityProperties.get("position")),
                GeometryUtil.parseFloatArray((String) entityProperties.get("bounds")),
                GeometryUtil.parseFloatArrays(GeometryUtil.splitString((String) entityProperties.get("vertices"), "),(")),
                GeometryUtil.parseFloatArrays(GeometryUtil.splitString((String) entityProperties.get("edges"), "),(")),
                GeometryUtil.parseKeyValues(GeometryUtil.split((String) entityProperties.get("attributes"), ";"), "="));
    }

    /**
     * Advances the HUD text queue, then updates each GUI entity. An entity marked for removal is
     * dropped from the list and from the entity maps of its grid cells.
     */
    public void updateGuiEntities() {
        this.hudRenderer.update();

        for (int i = 0; i < guiEntities.size(); i++) {
            GameEntity entity = (GameEntity) guiEntities.get(i);
            entity.updateEntity();
            if (entity.shouldRemove()) {
                guiEntities.removeAt(i);
                // remove from spatial index
                if (entity.cellID != null) {
                    for (int j = 0; j < entity.cellID.length; j++) {
                        spatialGrid.getCell(entity.cellID[j]).getEntities().remove(entity.UIDInteger);
                    }
                }
            }
        }
    }

    /**
     * Bounds are offsets from position: position (100,200) with bounds (-10,-20,30,40) gives left
     * 90, top 180, right 130 and bottom 240. A collider that fails the simple-shape test with
     * tolerance 15 is logged and flagged complex. Every collider built here joins the colliders
     * list.
     */
    public final PolygonCollider createColliderPolygon(String name, float[] position, float[] bounds, float[][] vertices, float[][] edges, KeyValueMap attributes) {
        float[][] polygon = GeometryUtil.buildPolygon(vertices, edges);
        float x = position[0];
        float left = x + bounds[0];
        float y = position[1];
        float top = y + bounds[1];
        float right = x + bounds[2];
        float bottom = y + bounds[3];
        PolygonCollider collider = new PolygonCollider(name, position, polygon, left, right, top, bottom, attributes);
        if (!GeometryUtil.isSimpleShape(collider, 15)) {
            DebugManager.logInfo("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }
        collider.isComplexShape = !GeometryUtil.isSimpleShape(collider, 15);
        this.colliders.add(collider);
        return collider;
    }

    /**
     * Uses the same once-per-frame slot rule as addToActive, with the separate globalSlots table.
     */
    public final void addToGlobal(GameEntity entity) {
        if (globalSlots[entity.UID % globalSlots.length] == -1) {
            globalEntities.add(entity);
            globalSlots[entity.UID % globalSlots.length] = entity.UID;
            if (DebugManager.topLevelDebug) {
                DebugOverlay.logEntityPainted(entity);
            }
        }
    }

    /**
     * Entries flagged "isTimelineFX" go to createTimelineEntity. Otherwise the skeleton is loaded,
     * and any special entity from createSkinAnimation is returned without being listed or named
     * here. A "moving" subType is both updated and gridded. Other entries are gridded only when
     * mapType is 101, and updated otherwise.
     */
    public GameEntity createAnimationEntity(KeyValueMap entityProperties) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.parseSpine(this, entityProperties);

        if (mapInfo.attributes.get("isTimelineFX") != null) {
            return createTimelineEntity(mapInfo);
        }

        String mapName = (String) entityProperties.get("name");

        DebugManager.logInfo("createDecorationAnimation: " + mapName);
        SkeletonAsset skeletonAsset = getAnimation(mapInfo.spinePath, mapInfo.mapPath);
        AnimatedEntity animation = createSkinAnimation(skeletonAsset, mapInfo);
        if (animation == null) {

            if (mapInfo.attributes.getOrDefault("subType", "---").toLowerCase().equals("moving")) {
                animation = new PathAnimatedEntity(skeletonAsset, mapInfo);
                allEntities.add(animation);
                staticEntities.add(animation);
            } else {
                animation = new AnimatedEntity(skeletonAsset, mapInfo);

                if (mapType == 101) {
                    staticEntities.add(animation);
                } else {
                    allEntities.add(animation);
                }
            }

            namedEntities.put(mapName, animation);
        }
        return animation;
    }

    /**
     * Returns null, creating nothing, for the skipped cases: clouds on the level select screen
     * with save progress enabled, low-end-only images, high-z images once loaded, and images
     * failing their "showWhen" or "hideWhen" preference key. A "showWhen" key must exist in
     * PrefsStore. A "hideWhen" key must be absent.
     */
    public ParallaxBoundsEntity createImageEntity(KeyValueMap entityProperties) {
        if (mapType == 101)
            Bitmap.resetPacking(Bitmap.Packing.DEFAULT);

        String mapName = (String) entityProperties.get("name");
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.parseSprite(this, entityProperties);

        if (GameController.isSaveProgressEnabled && mapInfo.mapPath.contains("LevelSelectScreen") && mapName.contains("cloud")) {
            return null;
        }

        if (mapInfo.lowEndDevice || (isLoaded && mapInfo.position[2] >= 18)) {
            return null;
        }

        if (mapInfo.attributes.containsKey("showWhen")) {
            String prefValue = mapInfo.attributes.get("showWhen");
            String storedPref = PrefsStore.getString(prefValue, null);
            if (storedPref == null) {
                DebugManager.logInfo(mapName + " not initializing because storage doesn't have the key " + prefValue);
                return null;
            }
        }

        if (mapInfo.attributes.containsKey("hideWhen")) {
            String prefValue = mapInfo.attributes.get("hideWhen");
            String storedPref = PrefsStore.getString(prefValue, null);
            if (storedPref != null) {
                DebugManager.logInfo(mapName + " not initializing because storage have the key " + prefValue);
                return null;
            }
        }

        ParallaxBoundsEntity image = createDecorationObject(mapInfo);
        if (image == null) {
            // Entities read from a map flagged GUI in load get the GUI bounds type instead of the
            // plain one.
            if (!mapInfo.entityMap.containsKey("isGUIEntity")) {
                image = new ParallaxBoundsEntity(mapInfo);
            } else {
                image = new StaminaBoundsEntity(mapInfo);
            }
        }
        namedEntities.put(mapName, image);

        // Images are updated each frame when mapType is not 101 and they are either off the level
        // select screen or named with "panel". All others are only gridded as static entities.
        if (mapType != 101 && (!mapInfo.mapPath.contains("LevelSelectScreen") || mapName.contains("panel"))) {
            allEntities.add(image);
        } else {
            staticEntities.add(image);
        }

        Bitmap.resetPackingMode();
        return image;
    }

    /**
     * Moving polygons are updated each frame and are neither named nor gridded. Other polygons are
     * named and inserted into the grid as static entities.
     */
    public ParallaxScrollPlatform createPolygonEntity(KeyValueMap entityProperties) {
        if (mapType == 101)
            Bitmap.resetPacking(Bitmap.Packing.DEFAULT);

        String mapName = (String) entityProperties.get("name");
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.parseMesh(this, entityProperties);

        ParallaxScrollPlatform polygon = new ParallaxScrollPlatform(mapInfo);
        KeyValueMap attributes = mapInfo.attributes;
        if (attributes != null) {
            String subType = (String) attributes.get("subType");
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                allEntities.add(polygon);
                return polygon;
            }
        }
        namedEntities.put(mapName, polygon);
        staticEntities.add(polygon);
        Bitmap.resetPackingMode();

        return polygon;
    }

    /**
     * Uses a specialised label when createTextObject matches the "data" attribute. The label is
     * updated each frame unless mapType is 101, in which case it is only gridded.
     */
    public final TextLabelEntity createTextEntity(KeyValueMap entityProperties) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.parseSprite(this, entityProperties);

        String mapName = mapInfo.name;
        TextLabelEntity image = createTextObject(mapInfo);
        if (image == null) {
            image = new TextLabelEntity(mapInfo);
        }

        if (mapType != 101) {
            allEntities.add(image);
        } else {
            staticEntities.add(image);
        }

        namedEntities.put(mapName, image);

        return image;
    }

    /**
     * A "moving" subType gives an entity that is both updated and gridded. Otherwise it is gridded
     * only when mapType is 101 and updated otherwise. Either way it is registered by name.
     */
    public GameEntity createTimelineEntity(EntityMapInfo entityProperties) {
        String mapName = entityProperties.name;
        GameEntity timelineEntity;

        DebugManager.logInfo("createDecorationTimelineFX: " + mapName);

        if (entityProperties.attributes.getOrDefault("subType", "---").toLowerCase().equals("moving")) {
            timelineEntity = new ChildAnimationEntity(entityProperties);
            allEntities.add(timelineEntity);
            staticEntities.add(timelineEntity);
        } else {
            timelineEntity = new AnimationEntity(entityProperties);

            if (mapType == 101) {
                staticEntities.add(timelineEntity);
            } else {
                allEntities.add(timelineEntity);
            }
        }
        namedEntities.put(mapName, timelineEntity);

        return timelineEntity;
    }


    /**
     * Builds the enemy animation but adds it to no list or name map, so the caller must register
     * it.
     */
    public GameEntity createEnemyAnimation(KeyValueMap entityProperties) {
        DebugManager.logInfo("createEnemyCustomAnimation: " + (String) entityProperties.get("name"));

        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.parseSpine(this, entityProperties);

        SkeletonAsset skeletonAsset = getAnimation(mapInfo.spinePath, mapInfo.mapPath);
        EnemyCustomAnim animatedEntity = createPlayerSkinEntity(skeletonAsset, mapInfo);
        mapInfo.attributes.getOrDefault("subType", "---").toLowerCase();
        return animatedEntity == null ? new EnemyCustomAnim(skeletonAsset, mapInfo) : animatedEntity;
    }

    /**
     * Dispatches one entry by its trimmed, upper-cased "type". Any entry carrying a "lowEndDevice"
     * key is skipped entirely. Visual types are built here and then reported to the loader.
     * Object, wave, spawn, camera and cinematic entries, and unknown types, are only handed to the
     * loader, so with a null loader they are dropped.
     */
    public final void createEntityFromMap(SceneListener loader, KeyValueMap entityProperties) {
        String entityType = ((String) entityProperties.get("type")).trim().toUpperCase();
        DebugManager.logInfo("createEntity:: type:" + entityType + ", name:" + (String) entityProperties.get("name"));

        if (entityProperties.containsKey("lowEndDevice")) {
            return;
        }

        switch (entityType) {
            case "COLLIDER": {
                PolygonCollider collider = createColliderFromMap(entityProperties);
                if (loader != null) loader.onColliderCreated(collider, entityProperties);
            }
            break;
            case "DECORATIONIMAGE": {
                GameEntity ent = createImageEntity(entityProperties);
                // Image and polygon creation may return null, and create must not be called then.
                if (ent == null) return;
                ent.create();

                if (loader != null)
                    loader.onEntityCreated(this, ent);
            }
            break;
            case "DECORATIONPOLYGON": {
                KeyValueMap attr = GeometryUtil.parseKeyValues(GeometryUtil.split((String) entityProperties.get("attributes"), ";"), "=");

                GameEntity ent = createPolygonEntity(entityProperties);
                if (ent == null) return;
                ent.create();

                if (loader != null)
                    loader.onEntityCreated(this, ent);
            }
            break;
            case "DECORATIONANIMATION": {
                GameEntity ent = createAnimationEntity(entityProperties);
                ent.create();

                if (loader != null)
                    loader.onEntityCreated(this, ent);
            }
            break;
            case "DECORATIONTEXT": {
                GameEntity ent = createTextEntity(entityProperties);
                ent.create();
                if (loader != null)
                    loader.onEntityCreated(this, ent);
            }
            break;
            case "STATICLIGHT": {
                GameEntity ent = createStaticLight(entityProperties);
                ent.create();

                if (loader != null)
                    loader.onEntityCreated(this, ent);
            }
            break;
            case "GAMEOBJECT":
            case "WAVE":
            case "WAVE_MANAGER":
            case "SPAWNPOINT":
            case "SPAWNPOINTPLAYER": {
                if (loader != null)
                    loader.onObjectData(this, entityProperties);
            }
            break;
            case "MAPINFO": {
                createMapInfo(entityProperties);
            }
            break;
            case "PATH": {
                EntityPath path = new EntityPath(entityProperties);
                paths.put(path.name, path);
            }
            break;
            case "CAMNODE": {
                if (loader != null)
                    loader.onEntityData(this, entityProperties, entityType);
            }
            break;
            case "CAMRECT": {
                if (loader != null)
                    loader.onEntityData(this, entityProperties, entityType);
            }
            break;
            case "CINEMATICNODE": {
                if (loader != null)
                    loader.onEntityData(this, entityProperties, entityType);
            }
            break;
            default: {
                // Unknown types containing "GUI" go to onGuiData. All other unknown types go to
                // onEntityData with their type name.
                if (entityType.contains("GUI")) {
                    if (loader != null) {
                        loader.onGuiData(this, entityProperties, entityType);
                    }
                } else {
                    if (loader != null) {
                        loader.onEntityData(this, entityProperties, entityType);
                    }
                }
            }
        }
    }

    /**
     * Sets the map bounds to the box around the vertices, offset by position. Vertices (0,0),
     * (2000,0), (2000,1000) and (0,1000) at position (-500,100) give left -500, top 100, width
     * 2000 and height 1000. The camera starts at that corner. At least one vertex is required.
     */
    public final void createMapInfo(KeyValueMap mapInfo) {
        String mapName = (String) mapInfo.get("name");
        float[] position = GeometryUtil.parseFloatArray((String) mapInfo.get("position"));
        float[][] verts = GeometryUtil.parseFloatArrays(GeometryUtil.splitString((String) mapInfo.get("vertices"), "),("));
        KeyValueMap attribs = GeometryUtil.parseKeyValues(GeometryUtil.split((String) mapInfo.get("attributes"), ";"), "=");

        float minX = verts[0][0];
        float maxX = minX;

        for (int i = 1; i < verts.length; i++) {
            if (verts[i][0] < minX) {
                minX = verts[i][0];
            }

            if (verts[i][0] > maxX) {
                maxX = verts[i][0];
            }
        }

        float minY = verts[0][1];
        float maxY = minY;

        for (int i = 1; i < verts.length; i++) {
            if (verts[i][1] < minY) {
                minY = verts[i][1];
            }

            if (verts[i][1] > maxY) {
                maxY = verts[i][1];
            }
        }

        mapBounds = new ScalableRect((position[0] + minX), (position[1] + minY), (maxX - minX), (maxY - minY));

        cameraPosition.coordX = mapBounds.getLeft();
        cameraPosition.coordY = mapBounds.getTop();

        levelAttributes = attribs;
    }

    /**
     * The entity is named and gridded as a static entity, so it is painted through the cell passes
     * and never updated in the main loop.
     */
    public final SkippablePaintEntity createStaticLight(KeyValueMap entityProperties) {
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.parseMesh(this, entityProperties);

        SkippablePaintEntity entity = new SkippablePaintEntity(mapInfo);

        staticEntities.add(entity);

        namedEntities.put(mapInfo.name, entity);

        return entity;
    }
}
