/*
 * Chooses where an entity respawns, holding every piece of state in static fields that
 * `initialize` must create before `computeRespawn` or `RespawnTarget.set` run. `computeRespawn`
 * tries, in order: the registered safe point if it is on screen and clear; a point beside the
 * entity; collider tops found by scanning the level's spatial grid inside `spawnTarget`; and
 * finally the safe point or the camera centre. Each accepted candidate gets a Boolean in
 * `activeGridManager` through `applyCollisionFlags`, and `RespawnTarget.set` reads that Boolean
 * back as `isRespawnNeeded`. `releaseSpawnResources` empties the lists between runs, while `reset`
 * disposes owned objects and sets the fields to null.
 */
package respawn;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.CameraTrackingObject;

import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.game.EnemyEntity;
import collision.PolygonCollider;

public abstract class RespawnManager {

    /**
     * Becomes the ID of the placeholder `parentPosition` entity that `triggerParentEvent` passes
     * along with its event.
     */
    private static final int PARENT_ID = 959;
    /**
     * Maps candidate positions to Boolean flags. An entry is true when the position's collider is
     * null or has a physics body.
     */
    public static KeyValueMap activeGridManager;
    public static Vec3 lastSafePosition;
    // True only while lastSafePosition was allocated here and no other object holds it.
    private static boolean ownsLastSafePosition;
    public static GameEntity parentPosition;
    /**
     * Set only by `setRespawnArea` and cleared only by `initialize`. While it is true,
     * `computeRespawn` skips camera following and the spawn point beside the entity.
     */
    public static boolean respawnPending;
    public static RespawnTarget respawnTarget;
    public static SafePointObject safePointObject;
    public static ObjectList spawnCells;
    // Names of colliders flagged as dontSpawn
    public static ObjectList spawnColliders;
    /**
     * Never filled here; `reset` deallocates each non-null entry as an `AnimatedGameObject` before
     * dropping the list.
     */
    public static ObjectList dontSpawnColliders;
    public static ScalableRect spawnTarget;
    /**
     * Names of colliders `scanCollisionCells` has already examined, so a collider lying in several
     * grid cells is handled once per pass.
     */
    public static ObjectList processedColliders;

    /**
     * Unlike `clearSafePoint`, this also deallocates the placeholder parent entity and clears
     * `lastSafePosition`.
     */
    public static void deallocateSpawn(EnemyEntity enemyRef) {
        releaseSpawnResources(enemyRef);
        if (parentPosition != null) {
            parentPosition.deallocate();
        }
        parentPosition = null;
        safePointObject = null;
        lastSafePosition = null;
    }

    /**
     * Only empties the lists and the flag map, keeping the objects for reuse. Every field is
     * null-checked, so the call is harmless after `reset`.
     */
    public static void releaseSpawnResources(EnemyEntity entityRef) {
        if (entityRef != null && entityRef.spawnCells != null) {
            entityRef.spawnCells.clear();
        }
        if (spawnColliders != null) {
            spawnColliders.clear();
        }
        if (processedColliders != null) {
            processedColliders.clear();
        }
        if (dontSpawnColliders != null) {
            dontSpawnColliders.clear();
        }
        if (spawnCells != null) {
            spawnCells.clear();
        }

        if (activeGridManager != null) {
            activeGridManager.clear();
        }
    }

    public static void clearSafePoint(EnemyEntity enemyRef) {
        releaseSpawnResources(enemyRef);
        safePointObject = null;
    }

    /**
     * The first call stores a copy of the position and returns the live position object without
     * copying; later calls return a fresh copy of the stored value.
     */
    public static Vec3 getFallbackPosition(EnemyEntity enemy) {
        // `fallbackPosition` is null only on the first call for this entity.
        if (enemy.fallbackPosition == null) {
            enemy.fallbackPosition = new Vec3(enemy.position);
            return enemy.position;
        }
        return new Vec3(enemy.fallbackPosition);
    }

    /**
     * The rect replaces `spawnTarget`, so the next grid scan only takes colliders that overlap
     * this area.
     */
    public static void setRespawnArea(ScalableRect rect) {
        respawnPending = true;
        spawnTarget = rect;
    }

    /**
     * Returns the shared `respawnTarget` with `spawnType` set: 3 for the safe point or camera
     * centre, 1 for a point beside the entity, 2 for the nearest scanned grid candidate.
     */
    public static RespawnTarget computeRespawn(EnemyEntity enemy) {
        Vec3 targetPosition;
        // Cleared first because every branch except the camera-centre one points
        // `lastSafePosition` at an object owned elsewhere.
        ownsLastSafePosition = false;
        long time = startTimer();
        if (!respawnPending) {
            CameraManager.followRect(spawnTarget);
        }
        // Must come before the scan so that a zero-width target falls back to the paint rect. The
        // release then drops the previous run's processed names, which would otherwise block
        // colliders from being looked at again.
        selectSpawnTarget();
        releaseSpawnResources(enemy);

        // Clearance is checked with `retrigger` false here, so a blocked safe point fires no
        // parent event on this path.
        if (safePointObject != null && GeometryUtil.isInsideRect(safePointObject, LevelManager.paintRect) && isPositionClear(safePointObject.position, false)) {
            lastSafePosition = safePointObject.position;
            targetPosition = lastSafePosition;
            // `set` copies the position and computes its own `isRespawnNeeded`, which the ID test
            // below then overwrites.
            respawnTarget.set(targetPosition, 3);
            RespawnTarget target = respawnTarget;

            if (safePointObject.parent.ID == 9999 || safePointObject.parent.ID == 301 || safePointObject.parent.ID == 9991 || safePointObject.parent.ID == 9001 || safePointObject.bossSceneWithVfx) {
                target.isRespawnNeeded = true;
            } else {
                target.isRespawnNeeded = false;
            }

            return target;
        }

        // A point found here is used only when no respawn area is pending; otherwise it is added
        // to the entity's list and then cleared away by `collectSpawnCells`.
        lastSafePosition = findSafeSpawnPosition(enemy);
        if (lastSafePosition != null && !respawnPending) {
            logElapsedTime(time);
            respawnTarget.set(lastSafePosition, 1);
            return respawnTarget;
        }

        // The static field now refers to the entity's own list, so clearing either one clears
        // both.
        spawnCells = collectSpawnCells(enemy);
        if (spawnCells.size() == 0) {
            RespawnTarget fallbackTarget = respawnTarget;

            logDebug("Will spawn at last known SAFEPOINT");
            if (safePointObject == null) {
                // The only allocation this class owns as `lastSafePosition`, which lets `reset`
                // dispose it.
                lastSafePosition = new Vec3(CameraManager.getCenterX(), CameraManager.getCenterY());
                ownsLastSafePosition = true;
                targetPosition = lastSafePosition;
                respawnTarget.set(targetPosition, 3);
            } else {
                lastSafePosition = safePointObject.position;
                // The result is ignored; the call runs for its `retrigger` side effect, which
                // fires the parent event of a blocking death collider.
                isPositionClear(lastSafePosition, true);
                if (safePointObject.parent.ID == 9001) {
                    respawnTarget.setWithParent(lastSafePosition, 3, safePointObject);
                } else {
                    respawnTarget.set(lastSafePosition, 3);
                }
                // Overrides the flag that `set`/`setWithParent` derived from the grid map.
                fallbackTarget.isRespawnNeeded = safePointObject.parent.ID == 301 || safePointObject.parent.ID == 9991 || safePointObject.parent.ID == 9001;
            }

        } else {
            // Picks the candidate closest to the entity's current position.
            lastSafePosition = (Vec3) spawnCells.get(findNearestCell(enemy, spawnCells));
            respawnTarget.set(lastSafePosition, 2);
        }

        logDebug("Respawn pos = " + lastSafePosition.toString());
        logElapsedTime(time);
        return respawnTarget;
    }

    public static long currentNanoTime() {
        return System.nanoTime();
    }

    public static void reinitialize() {
        initialize();
    }

    /**
     * Returns the raw `System.nanoTime` reading for `logElapsedTime`; the log lines do nothing
     * because `logDebug` is empty.
     */
    public static long startTimer() {
        long time = currentNanoTime();
        logDebug("Start Time = " + time);
        logDebug("Start Time in millis = " + (time / 1000000));
        return time;
    }

    /**
     * Elapsed time is the current reading minus the start, e.g. 2,500,000 ns logs 2 as integer
     * milliseconds and 2.5 as a double.
     */
    public static void logElapsedTime(long time) {
        long endTime = currentNanoTime() - time;
        logDebug("End Time = " + endTime);
        logDebug("End Time in millis = " + (endTime / 1000000));
        logDebug("Total execution time in millis : " + (((double) endTime) / 1000000.0d));
    }

    /**
     * A single instance, created by `initialize`, is refilled on every `computeRespawn` call.
     */
    public static class RespawnTarget {
        public int spawnType;
        public Vec3 position = new Vec3();
        public GameEntity parentObject;
        public boolean isRespawnNeeded;

        /**
         * Zeroes only X and Y, and leaves `parentObject` holding whatever `setWithParent` last
         * stored.
         */
        public void reset() {
            Vec3 vec3 = position;
            position.coordY = 0.0f;
            vec3.coordX = 0.0f;

            spawnType = 0;
            isRespawnNeeded = false;
        }

        /**
         * Requires `initialize` to have run, because the flag lookup dereferences the grid map,
         * which is null after `reset`. The lookup uses the Vec3 passed in, not the internal copy.
         * A camera-tracking object moving horizontally forces the flag to true.
         */
        public void set(Vec3 position, int spawnType) {
            reset();
            this.position.set(position);
            this.spawnType = spawnType;

            this.isRespawnNeeded = false;
            if(RespawnManager.getGridManager().get(position) != null){
                isRespawnNeeded = (boolean) RespawnManager.getGridManager().get(position);
            }

            if(CameraTrackingObject.getInstance() != null && CameraTrackingObject.getInstance().speed.coordX != 0){
                isRespawnNeeded = true;
            }
        }

        /**
         * Calls `set` and then records the parent object.
         */
        public void setWithParent(Vec3 position, int spawnType, GameEntity parent) {
            reset();
            set(position, spawnType);
            parentObject = parent;

        }
    }

    // Debug logging is disabled
    public static void logDebug(String message) {
    }

    /**
     * Tears down all state and sets the fields to null; `initialize` must run before the next
     * respawn. The spawn cells are disposed here, and `lastSafePosition` may be one of them, so it
     * is disposed only when owned to avoid disposing it twice.
     */
    public static void reset() {
        if (parentPosition != null) {
            parentPosition._deallocateClass();
        }
        parentPosition = null;
        if (dontSpawnColliders != null) {
            for (int i = 0; i < dontSpawnColliders.size(); i++) {
                if (dontSpawnColliders.get(i) != null) {
                    ((AnimatedGameObject) dontSpawnColliders.get(i))._deallocateClass();
                }
            }
            dontSpawnColliders.clear();
        }
        dontSpawnColliders = null;
        if (spawnCells != null) {
            for (int i = 0; i < spawnCells.size(); i++) {
                if (spawnCells.get(i) != null) {
                    ((Vec3) spawnCells.get(i)).dispose();
                }
            }
            spawnCells.clear();
        }
        spawnCells = null;
        if (safePointObject != null) {
            safePointObject._deallocateClass();
        }
        safePointObject = null;
        if (spawnColliders != null) {
            spawnColliders.clear();
        }
        spawnColliders = null;
        if (processedColliders != null) {
            processedColliders.clear();
        }
        processedColliders = null;
        if (lastSafePosition != null && ownsLastSafePosition) {
            lastSafePosition.dispose();
        }
        lastSafePosition = null;
        respawnTarget = null;
        if (spawnTarget != null) {
            spawnTarget.resetFlag();
        }
        spawnTarget = null;
        activeGridManager = null;
    }

    /**
     * Entities with behaviour type 2 or 3 skip probing and use their stored fallback position.
     * Others must be inside the paint rect. The probe sits half the collision height plus 2 past
     * the centre, e.g. y 100 with height 40 gives 122.
     */
    public static Vec3 findSafeSpawnPosition(EnemyEntity enemy) {
        if(enemy.behaviorType == 3 || enemy.behaviorType==2) {
            return getFallbackPosition(enemy);
        }

        if (!GeometryUtil.isInsideRect(enemy, LevelManager.paintRect)) {
            return null;
        }

        float x = enemy.position.coordX;
        float y = enemy.position.coordY;
        Vec3 vec3 = new Vec3(x, y + (enemy.collision.getHeight() / 2.0f) + 2.0f);
        PolygonCollider polygonCollider = LevelManager.getInstance().pickEntityAt(vec3.coordX, vec3.coordY);
        // With no collider or a hazardous collider at the probe, the entity must also be grounded;
        // over an ordinary collider, clearance alone is enough.
        if (polygonCollider == null || polygonCollider.dontSpawn || polygonCollider.deathCollider || polygonCollider.hurtNoCollisionCollider || polygonCollider.shock) {
            if (enemy.isGrounded() && isPositionClear(vec3, false)) {
                enemy.spawnCells.add(vec3);
                applyCollisionFlags(polygonCollider, vec3);
                return vec3;
            }
        } else if (isPositionClear(vec3, false)) {
            enemy.spawnCells.add(vec3);
            applyCollisionFlags(polygonCollider, vec3);
            return vec3;
        }
        return null;
    }

    public static ObjectList collectSpawnCells(EnemyEntity enemy) {
        // Drops any candidate `findSafeSpawnPosition` just added, because a pending area needs
        // points from inside that area.
        if (respawnPending) {
            enemy.spawnCells.clear();
        }
        scanCollisionCells(enemy);
        return enemy.spawnCells;
    }

    /**
     * Makes two passes: first it gathers each occupied grid cell's collider map, then it turns
     * colliders that overlap `spawnTarget` into candidate points along their top edge (`minY`)
     * inside the camera rect.
     */
    public static void scanCollisionCells(EnemyEntity entity) {
        int[] occupiedCells = LevelManager.getInstance().spatialGrid.getCellIDs();
        int screenCellCount = occupiedCells.length;
        KeyValueMap[] cellColliders = new KeyValueMap[occupiedCells.length];
        int cell = 0;
        while (cell < occupiedCells.length) {
            try {
                cellColliders[cell] = LevelManager.getInstance().spatialGrid.getCell(occupiedCells[cell]).getColliders();
            } catch (ArrayIndexOutOfBoundsException e) {
                logDebug("Grid cell out of bounds - You might  be using Free scroller !!!");
            }
            logDebug("Cells in  screen  = " + occupiedCells[cell]);
            logDebug("Collision Poly in screen  = " + cellColliders[cell]);
            cell++;
        }
        for (int cellIndex = 0; cellIndex < screenCellCount; cellIndex++) {
            if (cellColliders[cellIndex] == null) {
                continue;
            }
            Object[] colliderIds = cellColliders[cellIndex].keys();
            for (int colliderIndex = 0; colliderIndex < colliderIds.length; colliderIndex++) {
                PolygonCollider collider = (PolygonCollider) cellColliders[cellIndex].get((Integer) colliderIds[colliderIndex]);
                // Names are recorded, so any later collider with the same name is skipped even if
                // it is not flagged itself.
                if (collider.dontSpawn) {
                    logDebug("Collider is dontSpawn !!" + collider.name);
                    spawnColliders.add(collider.name);
                } else if (spawnColliders.contains(collider.name)) {
                    logDebug("Collider will be ignored since its dontSpawn");
                } else if (processedColliders.contains(collider.name)) {
                    logDebug("Collider already Processed !!" + collider.name);
                } else if (collider.shock || collider.deathCollider || collider.hurtNoCollisionCollider || collider.hurtCollider) {
                    logDebug("Collider already Processed !!" + collider.name);
                } else {
                    // Marked as processed before the overlap test, so a collider outside the
                    // target is not tested again from another cell.
                    processedColliders.add(collider.name);
                    if (collider.overlapsRect(spawnTarget)) {
                        logDebug("Processing Collision ==> " + cellColliders[cellIndex].get((Integer) colliderIds[colliderIndex]));
                        float spawnLeft = collider.offset[0];
                        float spawnCenter = 0.0f;
                        float spawnRight = 0.0f;
                        // The collider spans both camera edges, so its visible width sets the
                        // points. Camera 0–1000 and a collider from -200 to 1300 with width 1500
                        // give width 1000, centre 500, left 200, right 800.
                        if (collider.minX < CameraManager.getRectX() && collider.maxX > CameraManager.getRectRight()) {
                            float rightOverlap = collider.maxX - CameraManager.getRectRight();
                            float leftOverlap = CameraManager.getRectX() - collider.minX;
                            float spawnWidth = Math.abs((collider.getWidth() - leftOverlap) - rightOverlap);
                            spawnCenter = (CameraManager.getRectX() + (spawnWidth / 2.0f));
                            spawnLeft = CameraManager.getRectX() + (spawnWidth / 5.0f);
                            spawnRight = CameraManager.getRectRight() - (spawnWidth / 5.0f);
                        } else if (collider.minX < CameraManager.getRectRight() && collider.minX > CameraManager.getRectX() && collider.maxX > CameraManager.getRectRight()) {
                            spawnCenter = (collider.minX + ((CameraManager.getRectRight() - collider.minX) / 2.0f));
                        } else if (collider.maxX <= CameraManager.getRectX() || collider.maxX >= CameraManager.getRectRight() || collider.minX >= CameraManager.getRectX()) {
                            spawnCenter = spawnLeft;
                        } else {
                            float leftOverlap2 = collider.maxX - CameraManager.getRectX();
                            spawnCenter = collider.maxX - (leftOverlap2 / 2.0f);
                        }
                        float topY = collider.minY;
                        // Only tops lower than 200 units below the camera top and above the camera
                        // bottom are used.
                        if (topY > CameraManager.getRectTop() + 200.0f && collider.minY < CameraManager.getRectBottom()) {
                            Vec3 centerPosition = new Vec3(spawnCenter, topY);
                            if (isPositionClear(centerPosition, false)) {
                                processCollider(entity, collider, centerPosition);
                            }
                            // Left and right points exist only when the edge-spanning case set
                            // both; a computed coordinate of exactly 0 also skips them.
                            if (!(spawnRight == 0.0f || spawnLeft == 0.0f)) {
                                Vec3 leftPosition = new Vec3(spawnLeft, topY);
                                if (isPositionClear(leftPosition, false)) {
                                    processCollider(entity, collider, leftPosition);
                                }
                                Vec3 rightPosition = new Vec3(spawnRight, topY);
                                if (isPositionClear(rightPosition, false)) {
                                    processCollider(entity, collider, rightPosition);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Entity types 2 and 3, or a point with a collider 10 units below, are accepted as they are;
     * otherwise the point is snapped onto the collider's surface.
     */
    public static void processCollider(EnemyEntity enemy, PolygonCollider polygonCollider, Vec3 spawnPosition) {
        PolygonCollider groundCollider = findColliderBelow(spawnPosition);
        if (enemy.type == 3 || enemy.type == 2 || groundCollider != null) {
            enemy.spawnCells.add(spawnPosition);
            if (polygonCollider != null) {
                applyCollisionFlags(polygonCollider, spawnPosition);
                return;
            }
            return;
        }
        processCollision(enemy, spawnPosition, polygonCollider);
    }

    /**
     * Moves the position in place to the collider's Y value at this X that is closest to the
     * current Y, then accepts it only if it is still clear.
     */
    public static void processCollision(EnemyEntity enemy, Vec3 position, PolygonCollider polygonCollider) {
        float[] spawnY = polygonCollider.getYRange(position.coordX);
        position.coordY = GeometryUtil.closestValue(spawnY, position.coordY);
        if (isPositionClear(position, false)) {
            enemy.spawnCells.add(position);
            applyCollisionFlags(polygonCollider, position);
        }
    }

    /**
     * Not clear when any entity is within 160 units, when a collider lies 75 or 25 units before
     * the point on Y, or when a hazard collider lies 10 units past it. With `retrigger`, the
     * blocking collider's parent event fires; an entity hit returns before any trigger.
     */
    public static boolean isPositionClear(Vec3 position, boolean retrigger) {
        GameEntity entity = LevelManager.getInstance().findNoTarget(position, 160.0f, null);
        logDebug("Go = " + entity);
        if (entity != null) {
            return false;
        }
        PolygonCollider polygonCollider = LevelManager.getInstance().pickEntityAt(position.coordX, position.coordY - 75.0f);
        if (polygonCollider == null) {
            polygonCollider = LevelManager.getInstance().pickEntityAt(position.coordX, position.coordY - 25.0f);
        }
        if (polygonCollider != null) {
            if (retrigger) {
                triggerParentEvent(polygonCollider);
            }
            return false;
        }
        PolygonCollider colliderBelow = LevelManager.getInstance().pickEntityAt(position.coordX, position.coordY + 10.0f);
        if (colliderBelow == null || !(colliderBelow.deathCollider || colliderBelow.hurtNoCollisionCollider || colliderBelow.shock || colliderBelow.hurtCollider)) {
            return true;
        }
        if (retrigger) {
            triggerParentEvent(colliderBelow);
        }
        return false;
    }

    /**
     * Probes 10 units past the point on Y, the same offset `isPositionClear` uses for hazards.
     */
    public static PolygonCollider findColliderBelow(Vec3 position) {
        PolygonCollider polygonCollider = LevelManager.getInstance().pickEntityAt(position.coordX, position.coordY + 10.0f);
        if (polygonCollider == null) {
            return null;
        }
        return polygonCollider;
    }

    public static void applyCollisionFlags(PolygonCollider polygonCollider, Vec3 position) {
        if (polygonCollider == null || polygonCollider.physicsBody != null) {
            activeGridManager.put(position, true);
        } else {
            activeGridManager.put(position, false);
        }
    }

    /**
     * Only a death collider whose physics body's parent has ID 4003 gets event 10, with the
     * placeholder entity as its argument.
     */
    public static void triggerParentEvent(PolygonCollider polygonCollider) {
        if (polygonCollider.deathCollider && polygonCollider.physicsBody != null && polygonCollider.physicsBody.parent != null && polygonCollider.physicsBody.parent.ID == 4003) {
            polygonCollider.physicsBody.parent.onExternalEvent(10, parentPosition);
        }
    }

    public static void selectSpawnTarget() {
        // A target with zero scaled width means no area was set, so the whole paint rect is
        // scanned.
        if (spawnTarget.getScaledWidth() == 0.0f) {
            spawnTarget = LevelManager.paintRect;
        }
    }

    /**
     * The strict comparison keeps the first of equal distances, and null entries are skipped; an
     * empty or all-null list yields index 0.
     */
    public static int findNearestCell(EnemyEntity enemy, ObjectList spawnPoints) {
        float minDistance = Float.MAX_VALUE;
        int nearestIndex = 0;
        for (int i = 0; i < spawnPoints.size(); i++) {
            if (spawnPoints.get(i) != null) {
                float distance = GeometryUtil.distance(enemy.position, (Vec3) spawnPoints.get(i));
                if (distance < minDistance) {
                    nearestIndex = i;
                    minDistance = distance;
                }
            }
        }
        return nearestIndex;
    }

    public static void initialize() {
        // A placeholder entity whose callbacks all do nothing, used only as an ID carrier for
        // `triggerParentEvent`.
        parentPosition = new GameEntity() {
            @Override
            public void animationEvent(int trackIndex, float eventTime, String state) {
            }

            @Override
            public void animationStateComplete(int trackIndex) {
            }

            @Override
            public void update() {
            }

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 offset) {
            }

            @Override
            public void resetEntity() {
            }

            @Override
            public void delayedUpdate() {
            }
        };
        parentPosition.ID = PARENT_ID;
        respawnPending = false;
        spawnColliders = new ObjectList();
        processedColliders = new ObjectList();
        dontSpawnColliders = new ObjectList();
        spawnCells = new ObjectList();
        safePointObject = null;
        lastSafePosition = null;
        respawnTarget = new RespawnTarget();
        spawnTarget = new ScalableRect();
        activeGridManager = new KeyValueMap();
    }

    /**
     * Returns null after `reset` until `initialize` runs again.
     */
    public static KeyValueMap getGridManager() {
        return activeGridManager;
    }
}
