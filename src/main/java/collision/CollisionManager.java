/*
 * Keeps a table of named collision layers and a symmetric matrix of which layer pairs may
 * interact, then runs one collision pass per call over the current level. addLayer grows the
 * matrix and the name, colour and index maps together, and setCollidesWith marks pairs in it. The
 * static block builds the default layers before any lookup. resolveCollisions tests the player
 * against collidable bullets, then handles each updated spatial cell: it tests its objects against
 * updatable bullets and then against each other. It finishes with the grid's own resolution. Pair
 * IDs recorded per call stop a pair from being handled twice, and first and second are static
 * scratch slots that reset clears.
 */
package collision;

import enemy.bullets.CustomBullet;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;

import app.debug.DebugOverlay;

import app.screens3.GameplayScreen;

import app.common.UniqueSet;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.ObjectCursor;
import app.camera.CameraManager;
import app.debug.DebugManager;
import game.collision.CollisionGrid;
import app.game.EnemyEntity;

public abstract class CollisionManager {
    /**
     * Number of distinct pairs handed to the overlap test during the latest resolveCollisions
     * call; zeroed at its start.
     */
    public static int collisionCount = 0;
    /**
     * Counts lookups made in the same-cell pair loops only: one per outer object and one per inner
     * candidate.
     */
    public static int collisionQueries = 0;
    /**
     * Snapshot of the current cell's object IDs, indexed by position so the pair loop can start
     * each inner scan after the outer index.
     */
    public static Object[] cellObjectIds;
    /**
     * Scratch slots for the pair being tested; they are overwritten on every iteration and cleared
     * by reset.
     */
    public static AnimatedGameObject first, second;


    //Layer
    public static int cellIndices[];
    /**
     * Name to index; the index is the row and column in collisionMatrix and also the key in the
     * two maps below.
     */
    public static KeyValueMap layerIndexByName = new KeyValueMap();
    public static KeyValueMap layerColors = new KeyValueMap();
    public static KeyValueMap layerNameByIndex = new KeyValueMap();
    /**
     * Starts empty so the first addLayer call gets index 0. The field initializers above and here
     * appear before the static block, so they run first and initDefaultLayers does not see its
     * work replaced.
     */
    public static int collisionMatrix[][] = new int[0][0];

    /**
     * Replaced by each processed cell's object map during resolveCollisions, so after a call it
     * holds the last valid cell's objects, not a global registry.
     */
    public static KeyValueMap gameObjectsById = new KeyValueMap();
    public static UniqueSet cellObjects = new UniqueSet();
    /**
     * Holds pair IDs from symmetricPair with a dummy value 1; only key membership is read, and it
     * is cleared at the start of each pass.
     */
    public static KeyValueMap collidedPairs = new KeyValueMap();

    // The default layers and their rules exist before any shape reads its layer index.
    static {
        initDefaultLayers();
    }

    /**
     * A duplicate name is logged and ignored, so the earlier index, colour and matrix row stay as
     * they were.
     */
    public static void addLayer(String layerName, Color color) {
        if (layerIndexByName.containsKey(layerName)) {
            DebugManager.log(layerName + "already exists unable to create new one", (short) 2);
            return;
        }
        // The index equals the current matrix size, so layers are numbered in the order they are
        // added: the 20 defaults get 0 through 19.
        int newIndex = collisionMatrix.length;
        layerIndexByName.put(layerName, newIndex);
        layerColors.put(newIndex, color);
        layerNameByIndex.put(newIndex, layerName);


        // The matrix is one row and one column larger; Java zero-fills the new row and column, so
        // a new layer collides with nothing until setCollidesWith marks it.
        int collisionMatrixNew[][] = new int[collisionMatrix.length + 1][collisionMatrix.length + 1];

        for (int i = 0; i < collisionMatrix.length; i++) {
            for (int j = 0; j < collisionMatrix.length; j++) {
                collisionMatrixNew[i][j] = collisionMatrix[i][j];
            }
        }
        collisionMatrix = collisionMatrixNew;


    }

    /**
     * Clears per-pass state and the cell map reference; the layer tables and the collision matrix
     * are kept.
     */
    public static void reset() {
        gameObjectsById.clear();
        collidedPairs.clear();
        cellObjectIds = null;
        first = null;
        second = null;
        cellIndices = null;

    }

    /**
     * Handles the collisions of all objects in the current level: the player against bullets,
     * objects in the updated spatial cells against bullets, and objects sharing a cell against each other.
     */
    public static void resolveCollisions() {
        // Without a camera rectangle no pass runs, and the counters and collidedPairs keep the
        // previous call's values.
        if (CameraManager.cameraRect == null) {
            return;
        }

        long start = System.currentTimeMillis();

        // Clearing here limits duplicate suppression to one call, so the same pair can be handled
        // again next frame.
        collidedPairs.clear();
        if (DebugManager.topLevelDebug) {
            DebugOverlay.collisionLog.clear();
        }
        collisionCount = 0;
        collisionQueries = 0;

        // Camera dimensions are truncated to whole units before being passed to the grid cell
        // calculations.
        final int screenWidth = (int) CameraManager.getRectWidth();
        final int screenHeight = (int) CameraManager.getRectHeight();

        final CollisionGrid collisionGrid = CollisionGrid.getInstance();


        final LevelManager levelManager = LevelManager.getInstance();

        // initCache runs before the bullet lists are read from the grid in this call.
        collisionGrid.initCache();
        ObjectList bullets = collisionGrid.getCollidables();
        int bulletEliminations = 0;
        int bulletSuccess = 0;

        final EnemyEntity player = GameplayScreen.gameWorld.getPlayer();
        // The player's cell indices are computed once, and every overlapsCell test in the loop
        // below compares bullets against them.
        collisionGrid.computeCellIndexes(player, levelManager.cameraPosition, screenWidth, screenHeight);

        for (int j = 0; j < bullets.size(); j++) {
            final CustomBullet bullet = (CustomBullet) bullets.get(j);
            first = player;
            if (!collisionGrid.overlapsCell(player, bullet, levelManager.cameraPosition, screenWidth, screenHeight)) {
                bulletEliminations += 1;
                continue;
            }
            second = bullet;
            bulletSuccess += 1;
            // The player is tested only if the bullet has a shape, updated last frame, and the
            // matrix allows the player's layer against the bullet's layer.
            if (bullet.collision != null && bullet.wasUpdatedLastFrame() && first.collision != null && collisionMatrix[first.collision.layer][second.collision.layer] == 1) {
                // symmetricPair gives the same ID for (a, b) and (b, a), so a player and bullet
                // pair met again in a cell is skipped.
                final int currentPairID = GeometryUtil.symmetricPair(first.UID, second.UID);
                if (!collidedPairs.containsKey(currentPairID)) {
                    collisionCount += 1;
                    if (DebugManager.topLevelDebug) {
                        DebugOverlay.logCollision(first, second);
                    }

                    collidedPairs.put(currentPairID, 1);
                    // Previous collision state of both objects is cleared as soon as the pair is
                    // recorded, even if the shapes turn out not to overlap.
                    first.clearCollisions();
                    second.clearCollisions();

                    if (first.collision.overlaps(second.collision)) {
                        first.onCollision(second);
                        // Collision fields are read again after the first handler returns, so the
                        // bullet's handler runs only if both shapes are still non-null then.
                        if (first.collision != null)
                            if (second.collision != null) {
                                second.onCollision(first);
                            }
                    }
                }

            }
        }

        // A null cell list skips both the per-cell bullet pass and the same-cell pair pass, along
        // with the two fills logged at its end.
        cellIndices = LevelManager.updateCells;
        if (cellIndices != null) {
            int enemiesInScreen = 0;
            int playerBulletSuccess = 0;
            for (int i = 0; i < cellIndices.length; i++) {
                // Only indices from 0 to cells.length - 1 are processed; for example, with 100
                // cells, -1 and 100 are skipped.
                if (cellIndices[i] < 0 || cellIndices[i] > levelManager.spatialGrid.cells.length - 1) {
                    continue;
                }
                // The keys are snapshotted into an array so the pair loop below can use index j+1
                // onward, which visits each unordered pair once per cell. The map is also
                // published in gameObjectsById for the lookups in the loops below.
                cellObjectIds = (gameObjectsById = levelManager.spatialGrid.getCell(cellIndices[i]).getGameObjects()).keys();
                GameEntity temp;
                cellObjects = levelManager.spatialGrid.getCell(cellIndices[i]).getObjectSet();
                final ObjectList bulletsL = collisionGrid.getUpdatables();
                // This is overwritten for every cell, so the count logged after the loop is the updatable
                // bullet count from the last valid cell only.
                playerBulletSuccess = bulletsL.size();
                final ObjectCursor cursor = gameObjectsById.keyIterator();
                while (cursor.next()) {
                    // Every object in the cell is counted in enemiesInScreen, whether or not it
                    // has a collision shape.
                    temp = (GameEntity) gameObjectsById.get(cursor.current());
                    enemiesInScreen += 1;
                    first = (AnimatedGameObject) temp;
                    // Recomputing here points the grid at this object, replacing the player's
                    // indices from the first phase.
                    collisionGrid.computeCellIndexes(temp, levelManager.cameraPosition, screenWidth, screenHeight);
                    for (int j = 0; j < bulletsL.size(); j++) {
                        final CustomBullet bullet = (CustomBullet) bulletsL.get(j);
                        // The cell test is made against the cell indices of the object just
                        // computed by computeCellIndexes, so a bullet is kept or dropped here by where that
                        // object is.
                        if (!collisionGrid.overlapsCell(temp, bullet, levelManager.cameraPosition, screenWidth, screenHeight)) {
                            bulletEliminations += 1;
                            continue;
                        }
                        second = bullet;
                        bulletSuccess += 1;
                        // Same guards as the player phase; the matrix row is taken from the cell
                        // object's layer.
                        if (bullet.collision != null && bullet.wasUpdatedLastFrame() && first.collision != null && collisionMatrix[first.collision.layer][second.collision.layer] == 1) {
                            final int currentPairID = GeometryUtil.symmetricPair(first.UID, second.UID);
                            if (!collidedPairs.containsKey(currentPairID)) {
                                collisionCount += 1;
                                if (DebugManager.topLevelDebug) {
                                    DebugOverlay.logCollision(first, second);
                                }
                                collidedPairs.put(currentPairID, 1);
                                // Both objects are cleared before the overlap test, matching the
                                // player phase.
                                first.clearCollisions();
                                second.clearCollisions();
                                if (first.collision.overlaps(second.collision)) {
                                    first.onCollision(second);
                                    if (first.collision != null)
                                        if (second.collision != null) {
                                            second.onCollision(first);
                                        }
                                }
                            }
                        }
                    }
                }

                // Each unordered pair is tested once per cell. For three updated objects with
                // collision shapes, the outer loop makes 3 queries and the inner loops 2 + 1,
                // giving collisionQueries 6.
                for (int j = 0; j < cellObjectIds.length; j++) {
                    collisionQueries += 1;
                    GameEntity objectJ = (GameEntity) gameObjectsById.get((Integer) cellObjectIds[j]);
                    first = objectJ.gameObject;
                    // An object without a shape or not updated last frame is skipped as the outer
                    // object, and its inner scan is not counted in collisionQueries.
                    if (first.collision == null || !first.wasUpdatedLastFrame()) {
                        continue;
                    }
                    for (int k = j + 1; k < cellObjectIds.length; k++) {
                        collisionQueries += 1;
                        GameEntity objectK = (GameEntity) gameObjectsById.get((Integer) cellObjectIds[k]);
                        second = objectK.gameObject;
                        // The outer shape is checked again because a handler in an earlier pair of
                        // this scan may have left it null.
                        if (second.collision == null || !second.wasUpdatedLastFrame() || first.collision == null || collisionMatrix[first.collision.layer][second.collision.layer] != 1) {
                            continue;
                        }
                        // A pair already handled in another cell or in the bullet phase has its ID
                        // in collidedPairs and is not tested again.
                        final int currentPairID = GeometryUtil.symmetricPair(first.UID, second.UID);
                        if (!collidedPairs.containsKey(currentPairID)) {
                            collisionCount += 1;
                            if (DebugManager.topLevelDebug) {
                                DebugOverlay.logCollision(first, second);
                            }
                            collidedPairs.put(currentPairID, 1);
                            first.clearCollisions();
                            second.clearCollisions();

                            if (first.collision.overlaps(second.collision)) {
                                first.onCollision(second);
                                if (first.collision != null)
                                    if (second.collision != null) {
                                        second.onCollision(first);
                                    }
                            }
                        }
                    }
                }
            }
            DebugOverlay.logDebugFill("enemiesInScreen", enemiesInScreen);
            DebugOverlay.logDebugFill("bulletSuccess", playerBulletSuccess);
        }

        // The grid runs its own resolution after this class's passes, using the camera position.
        collisionGrid.resolveCollisions(LevelManager.getInstance().cameraPosition);
        final long end = System.currentTimeMillis();
        if (DebugManager.topLevelDebug) {
            DebugOverlay.logDebugFill("collisionCount", collisionCount);
            DebugOverlay.logDebugFill("collisionQueries", collisionQueries);
            DebugOverlay.logDebugFill("bulletEliminations", bulletEliminations);
            DebugOverlay.logDebugFill("bulletSuccess", bulletSuccess);
        }
        // Elapsed wall-clock milliseconds are logged on every call, even when debug mode is off.
        DebugOverlay.logDebugFill("collisionTime", end - start);

    }

    /**
     * return color of this layer id
     *
     * @param layerID id in int
     * @return color Object
     */
    public static Color getLayerColor(int layerID) {

        // Unknown IDs are logged and drawn in black instead of raising an error.
        Color color = (Color) layerColors.get(layerID);
        if (color == null) {
            DebugManager.log("No Layer Found With index " + layerID + " setting to Default", (short) 2);
            color = Color.BLACK;
        }

        return color;
    }

    public static int getLayerIndex(String layerID) {
        try {
            // Unknown names fall back to defaultLayer's index. If that is missing too, unboxing
            // null throws and the catch returns -1.
            Integer index = (Integer) layerIndexByName.get(layerID);
            if (index == null) {
                DebugManager.log("No Layer Found With Name " + layerID + " setting to Default", (short) 2);
                index = (Integer) layerIndexByName.get("defaultLayer");
            }

            return index;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Registers the built-in layers, then their interaction rules; every name passed to
     * setCollidesWith must already be added, or it throws.
     */
    public static void initDefaultLayers() {
        addLayer("defaultLayer", Color.RED);
        addLayer("playerLayer", Color.OLIVE);
        addLayer("playerBullet", Color.GREEN);
        addLayer("enemyLayer", Color.BLUE);
        addLayer("enemyBulletDestroyable", Color.GOLD);
        addLayer("enemyBulletNonDestroyable", Color.SALMON);
        addLayer("playerExplosion", Color.NAVY);
        addLayer("enemyExplosion", Color.FIREBRICK);
        addLayer("layerPowerUp", Color.DARK_GRAY);
        addLayer("rideableVehicle", Color.MAGENTA);
        addLayer("switch", Color.LIME);
        addLayer("switch_with_bullet", Color.LIME);
        addLayer("environmentalDamage", Color.YELLOW);
        addLayer("bulletCollidePlatform", Color.BROWN);
        addLayer("bulletIgnorePlatform", Color.CHARTREUSE);
        addLayer("enemyRide", Color.CYAN);
        // Fully transparent white, and it appears in no setCollidesWith call below, so its matrix
        // row stays all zero.
        addLayer("ignoreCollisions", new Color(1, 1, 1, 0));
        addLayer("explosiveObject", Color.ROYAL);
        addLayer("switch_with_enemy", Color.GOLDENROD);
        addLayer("onlyWithPlayer", Color.OLIVE);

        setCollidesWith("playerLayer",
                "enemyLayer",
                "enemyBulletDestroyable",
                "layerPowerUp",
                "rideableVehicle",

                "environmentalDamage",
                "switch",
                "switch_with_bullet",
                "onlyWithPlayer");
        setCollidesWith("playerBullet",
                "enemyLayer",
                "enemyBulletDestroyable",
                "environmentalDamage",
                "switch_with_bullet");
        setCollidesWith("enemyLayer", "rideableVehicle", "environmentalDamage");
        setCollidesWith("enemyRide", "rideableVehicle", "environmentalDamage", "switch", "enemyLayer");
        setCollidesWith("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
        setCollidesWith("layerPowerUp", "rideableVehicle");
        setCollidesWith("rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
        setCollidesWith("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        setCollidesWith("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet");
        setCollidesWith("playerExplosion", "enemyLayer", "layerPowerUp", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable");
        setCollidesWith("enemyExplosion", "playerLayer", "rideableVehicle");
        // Naming explosiveObject with itself sets the diagonal entry, so two explosive objects can
        // collide with each other.
        setCollidesWith("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");
        setCollidesWith("enemyBulletNonDestroyable", "playerLayer", "rideableVehicle", "environmentalDamage", "bulletCollidePlatform");
        setCollidesWith("switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
    }

    /**
     * Each listed layer is marked against the named one in both directions, so the matrix stays
     * symmetric and repeating a pair changes nothing.
     */
    public static void setCollidesWith(String name, String... colNames) {
        Integer index1 = (Integer) layerIndexByName.get(name);
        if (index1 == null) {
            // Entries marked earlier in the same call stay set even if a later name fails.
            throw new RuntimeException("CollisionManager : Layer With Name " + name + " does not exists");
        }
        for (int i = 0; i < colNames.length; i++) {
            Integer index2 = (Integer) layerIndexByName.get(colNames[i]);
            if (index2 == null) {
                throw new RuntimeException("CollisionManager : Layer With Name " + colNames[i] + " does not exists");
            }
            collisionMatrix[index1][index2] = 1;
            collisionMatrix[index2][index1] = 1;

        }
    }

}
