/*
 * Updates, collision-tests and paints bullet entities each frame, and maps entities onto three
 * nested screen grids. updateEntities walks collidables and then updatables, updating each entity,
 * dropping removed ones and rebuilding paintList; resolveCollisions then tests pendingList and
 * updatables against collidables, and paint draws cached bullets, trails and paintList. For the
 * grids, setCellDimensions writes the shared cellWidth, cellHeight and columns fields that
 * computeCellRange and getCellIndex read, so it must run for a level before either. The single
 * instance is created lazily, and reset rebuilds every list, map and cell cache.
 */
package game.collision;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.EntityEditor;
import app.debug.GameLog;
import collision.CollisionManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import enemy.bullets.CustomBullet;

public class CollisionGrid {

    public static CollisionGrid instance;

    /**
     * Entities in collidables are both updated and used as collision targets, entities in
     * updatables are updated and used as collision sources, and pendingList is only a collision
     * source.
     */
    public ObjectList collidables;
    public ObjectList updatables;
    public ObjectList pendingList;
    /**
     * Rebuilt each frame by updateEntities and drawn by paint.
     */
    public ObjectList paintList;
    public KeyValueMap objectMap;
    public KeyValueMap lookupMap;
    public KeyValueMap indexMap;
    public KeyValueMap tempMap;

    /**
     * Cell geometry for whichever grid level setCellDimensions ran for last; every cell
     * calculation reads these shared values.
     */
    public int cellWidth;
    public int cellHeight;
    public int columns;
    public int rows;

    /**
     * Divisions per axis for levels 0, 1 and 2, giving 2x2, 4x4 and 8x8 grids over the canvas.
     */
    public static final int[] cellSizes = new int[]{
            (int) Math.pow(2, 1),
            (int) Math.pow(2, 2),
            (int) Math.pow(2, 3)};

    /**
     * Holds trails for one frame only, since paint clears it after drawing.
     */
    public ObjectList trailList;
    public KeyValueMap cachePaintMap;

    /**
     * One cached cell index per grid level, keyed by UID % cacheSize; a stored 0 counts as empty.
     */
    public short cellCache0[];
    public short cellCache1[];
    public short cellCache2[];
    public int cacheSize = 0;

    /**
     * Slot UID % 2000 holds the UID registered for painting this frame, or -1 when free.
     */
    public int occupancy[] = new int[2000];

    public static CollisionGrid getInstance() {
        if (CollisionGrid.instance == null) {
            CollisionGrid.instance = new CollisionGrid();
        }
        return CollisionGrid.instance;
    }

    /**
     * Adds the entity to paintList only if its slot is free, so it is painted at most once per
     * frame; UIDs 5 and 2005 share slot 5, and whichever registers second in a frame is not added.
     */
    public final void registerEntity(CustomBullet entity) {
        if (occupancy[entity.UID % occupancy.length] == -1) {
            paintList.add(entity);
            occupancy[entity.UID % occupancy.length] = entity.UID;
            if (DebugManager.topLevelDebug) {
                DebugOverlay.logEntityPainted(entity);
            }
        }
    }

    public void addTrailObject(GameEntity entity) {
        trailList.add(entity);
    }
    /**
     * Per level, the cells an entity covers; overlapsCell reads what computeCellIndexes last
     * stored here.
     */
    public int cellIndexes[][] = new int[3][1];

    public CollisionGrid() {
        init();
    }

    /**
     * Each setCellDimensions call must come before its computeCellRange call, because the range is
     * computed from the shared cell fields.
     */
    public void computeCellIndexes(GameEntity enity, Vec3 position, int canvasWidth, int canvasHeight) {
        setCellDimensions(0, canvasWidth, canvasHeight);
        cellIndexes[0] = computeCellRange(enity, position);
        setCellDimensions(1, canvasWidth, canvasHeight);
        cellIndexes[1] = computeCellRange(enity, position);
        setCellDimensions(2, canvasWidth, canvasHeight);
        cellIndexes[2] = computeCellRange(enity, position);
    }

    public final void setCellDimensions(int gridLevel, float canvasWidth, float canvasHeight) {
        cellWidth = (int) (canvasWidth / cellSizes[gridLevel]);
        cellHeight = (int) (canvasHeight / cellSizes[gridLevel]);
        columns = (int) (canvasWidth / cellWidth);
        rows = (int) (canvasHeight / cellHeight);
    }

    /**
     * True only when the cam's cell lies inside the stored range on all three levels, so
     * computeCellIndexes must already have filled cellIndexes; the first level that misses returns
     * false.
     */
    public boolean overlapsCell(GameEntity entity, BaseBullet cam, Vec3 position, int canvasWidth, int canvasHeight) {
        for (int gridLevel = 0; gridLevel < 3; gridLevel++) {
            setCellDimensions(gridLevel, canvasWidth, canvasHeight);
            int[] camCellIndexes = cellIndexes[gridLevel];
            int camCellIndex = getCellIndex(gridLevel, cam, position);
            boolean camInside = false;

            for (int camCellIndex1 : camCellIndexes) {
                if (camCellIndex == camCellIndex1) {
                    camInside = true;
                    break;
                }
            }

            if (!camInside) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each entity from pendingList and each from updatables is tested against every collidable.
     * A pair is tested only when the collision matrix allows their layers and the collidable was
     * updated last frame. Either side may clear its collision inside onCollision, so collision is
     * rechecked before the second callback.
     */
    public void resolveCollisions(Vec3 cameraPosition) {

        // The collidables count is read once, while pendingList.size() is read on every loop pass.
        int updatablesCount = updatables.size();
        AnimatedGameObject entity = null;
        int collidablesCount = collidables.size();
        AnimatedGameObject checkEntity = null;

        for (int i = 0; i < pendingList.size(); i++) {
            entity = (AnimatedGameObject) pendingList.get(i);
            for (int j = 0; j < collidablesCount; j++) {
                checkEntity = (AnimatedGameObject) collidables.get(j);
                if (checkEntity.collision == null || entity.collision == null) {
                    continue;
                }
                if (!checkEntity.wasUpdatedLastFrame()) {
                    continue;
                }

                // The matrix is looked up in one direction only, with the source's layer first and
                // the target's layer second.
                if (CollisionManager.collisionMatrix[entity.collision.layer][checkEntity.collision.layer] == 1) {
                    if (entity.collision.overlaps(checkEntity.collision)) {
                        entity.onCollision(checkEntity);
                        if (entity.collision != null && checkEntity.collision != null) {
                            checkEntity.onCollision(entity);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < updatablesCount; i++) {
            entity = (AnimatedGameObject) updatables.get(i);
            for (int j = 0; j < collidablesCount; j++) {
                checkEntity = (AnimatedGameObject) collidables.get(j);
                if (checkEntity.collision == null || entity.collision == null) {
                    continue;
                }
                if (!checkEntity.wasUpdatedLastFrame()) {
                    continue;
                }

                if (CollisionManager.collisionMatrix[entity.collision.layer][checkEntity.collision.layer] == 1) {
                    if (entity.collision.overlaps(checkEntity.collision)) {
                        entity.onCollision(checkEntity);
                        if (entity.collision != null && checkEntity.collision != null) {
                            checkEntity.onCollision(entity);
                        }
                    }
                }
            }
        }

    }

    /**
     * Must run before getCellIndex, because cacheSize is 0 until then and UID % 0 throws
     * ArithmeticException; the constructor calls only init, so reset is what allocates these
     * arrays.
     */
    public void initCache() {
        cacheSize = 800;
        cellCache0 = new short[cacheSize];
        cellCache1 = new short[cacheSize];
        cellCache2 = new short[cacheSize];
    }

    /**
     * Leaves the cell caches untouched and frees every occupancy slot by setting it to -1.
     */
    public void init() {
        trailList = new ObjectList();
        collidables = new ObjectList();
        updatables = new ObjectList();
        pendingList = new ObjectList();
        paintList = new ObjectList();
        cachePaintMap = new KeyValueMap();
        objectMap = new KeyValueMap();
        lookupMap = new KeyValueMap();
        indexMap = new KeyValueMap();
        tempMap = new KeyValueMap();
        tempMap = new KeyValueMap();
        for (int i = 0; i < occupancy.length; i++) {
            occupancy[i] = -1;
        }
    }

    public void reset() {
        init();
        initCache();
    }

    public static void reinitialize() {
        getInstance().reset();
    }

    public ObjectList getCollidables() {
        return collidables;
    }

    /**
     * Returns every cell index, in column-major order, between the entity's top-left and
     * bottom-right corners taken relative to worldViewPos. Example with columns 4, cells 200x150
     * and view at 0: left 150, top 100, right 250, bottom 200 give index 0, index2 4 and index3 1,
     * so w=2 and h=2 and the result is [0,4,1,5].
     */
    public final int[] computeCellRange(GameEntity entity, Vec3 worldViewPos) {
        float srcX = entity.left;
        float srcY = entity.top;
        // These hold the right and bottom edges relative to the view, not the entity's size.
        float entityWidth = entity.right - worldViewPos.coordX;
        float entityHeight = entity.bottom - worldViewPos.coordY;
        // The float difference is cast to int before the integer division, which truncates toward
        // zero, so an edge up to one cell left of the view still maps to column 0.
        int tmp = (int) (srcX - worldViewPos.coordX) / cellWidth;

        int tmp2 = (int) (srcY - worldViewPos.coordY) / cellHeight;
        int tmp3 = (int) entityWidth / cellWidth;
        int tmp4 = (int) entityHeight / cellHeight;

        tmp2 *= columns;
        tmp4 *= columns;

        int index = tmp + tmp2;
        int index2 = tmp + tmp4;
        int index3 = tmp3 + tmp2;
        int i, j;
        // index is the top-left cell, index2 the bottom-left and index3 the top-right; when all
        // three match, the entity fits in one cell.
        if (index == index2 && index2 == index3) {
            return new int[]{index};
        }

        int w = 0, h = 0;
        w = Math.abs(index - index3) + 1;
        // The row span comes from the vertical index distance divided by columns, plus one.
        h = Math.abs(index - index2) / columns + 1;

        int cellIndexes[] = new int[w * h];
        int count = 0;
        w--;
        h--;
        // For each column, the top cell is stored first, followed by the h cells below it.
        for (j = 0; j <= w; j++) {
            int tempIndex = index;
            cellIndexes[count++] = index;
            for (i = 0; i < h; i++) {
                tempIndex += columns;
                cellIndexes[count++] = tempIndex;
            }
            index++;
        }

        return cellIndexes;
    }

    /**
     * The cache is consulted first; because 0 marks an empty slot, an entity in cell 0 is
     * recomputed on every call. Example at level 1 on an 800x600 canvas: cells are 200x150 with 4
     * columns, so position (450, 320) gives 2 + 2*4 = 10.
     */
    public final int getCellIndex(int gridLevel, GameEntity enity, Vec3 worldViewPos) { // returns the cell index of the entity on the grid

        short index = -999;

        switch (gridLevel) {
            case 0:
                // Different UIDs with the same UID % cacheSize, such as 3 and 803, share one cache
                // entry.
                index = (cellCache0[enity.UID % cacheSize] != 0 ? cellCache0[enity.UID % cacheSize] : -999);
                break;
            case 1:
                index = (cellCache1[enity.UID % cacheSize] != 0 ? cellCache1[enity.UID % cacheSize] : -999);
                break;
            case 2:
                index = (cellCache2[enity.UID % cacheSize] != 0 ? cellCache2[enity.UID % cacheSize] : -999);
                break;
        }
        if (index != -999) {
            return index;
        }

        // The index uses the entity's position rather than its bounds, is cast to short, and is
        // kept until initCache replaces the arrays.
        index = (short) (((int) (enity.position.coordX - worldViewPos.coordX) / cellWidth) + ((int) (enity.position.coordY - worldViewPos.coordY) / cellHeight) * columns);

        switch (gridLevel) {
            case 0:
                cellCache0[enity.UID % cacheSize] = index;
                break;
            case 1:
                cellCache1[enity.UID % cacheSize] = index;
                break;
            case 2:
                cellCache2[enity.UID % cacheSize] = index;
                break;
        }

        return index;
    }

    public ObjectList getUpdatables() {
        return updatables;
    }

    /**
     * Drawing order: cached bullets first, then trails of painted entities, then queued trails,
     * then debug output and the cached image of each painted entity, so later layers are drawn
     * over earlier ones.
     */
    public void paint(PolygonSpriteBatch g) {

        Object[] keys = cachePaintMap.keys();
        CustomBullet entity;
        GameEntity gameObject;
        LevelManager levelManager = LevelManager.getInstance();
        for (Object key : keys) {
            entity = (CustomBullet) cachePaintMap.get((Integer) key);
            entity.cachePaint(g);
        }

        // Entities flagged for removal are skipped in every loop here.
        for (int i = 0; i < paintList.size(); i++) {
            gameObject = (GameEntity) paintList.get(i);
            if (gameObject.shouldRemove()) {
                continue;
            }
            gameObject.paintTrail(g, LevelManager.getInstance().cameraPosition);
        }
        for (int i = 0; i < trailList.size(); i++) {
            gameObject = (GameEntity) trailList.get(i);
            if (gameObject.shouldRemove()) {
                continue;
            }
            gameObject.paintTrail(g, levelManager.cameraPosition);
        }
        // addTrailObject has to be called again each frame for a trail to keep being drawn.
        trailList.clear();
        for (int i = 0; i < paintList.size(); i++) {
            gameObject = (GameEntity) paintList.get(i);
            if (gameObject.shouldRemove()) {
                continue;
            }
            gameObject.entityPaintDebug(g, levelManager.cameraPosition);
            gameObject.paintFromCache(g, levelManager.cameraPosition);
        }
    }

    /**
     * paintList and cachePaintMap are emptied before either pass, so only entities registered
     * during this call are painted.
     */
    public void updateEntities() {
        paintList.clear();

        ObjectCursor i = collidables.iterator();
        CustomBullet entity = null;
        LevelManager.hitCount += collidables.size();

        cachePaintMap.clear();
        GameEntity gameObject = null;
        LevelManager levelManager = LevelManager.getInstance();
        while (i.next()) {
            entity = (CustomBullet) i.current();
            if (entity != null) {

                // The slot is freed before the disabled check, so a disabled entity also gives up
                // its slot.
                occupancy[entity.UID % occupancy.length] = -1;
                if (entity.isDisabled) {
                    continue;
                }
                if (!entity.wasUpdatedLastFrame()) {
                    entity.wakeUp();
                }
                levelManager.updateGridCells(entity);

                // Any exception from one entity is caught and reported, so the remaining entities
                // are still updated; nothing is updated while EntityEditor.enabled2 is set.
                try {
                    if (!EntityEditor.enabled2) {
                        entity.updateEntity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformService2.logPlatformError("BulletException", e);
                }
                if (DebugManager.topLevelDebug) {
                    DebugOverlay.entitiesUpdated++;
                    DebugOverlay.logEntityUpdated(entity);
                }
                // A removed entity is destroyed and taken out of the list through the cursor, and
                // its game object is detached together with its children, so it is neither painted
                // nor added to the spatial grid.
                if (entity.shouldRemove()) {
                    entity.destroy();
                    i.remove();

                    gameObject = entity.gameObject;
                    if (gameObject != null) {
                        gameObject.removeChildrenOnSelfRemove();
                        levelManager.gameObjects.remove(gameObject);
                    }
                    continue;
                }

                // The paint test reads the object bounds before updateObjectBounds refreshes them
                // on the next step.
                if (entity.areObjectBoundsInsideRect(LevelManager.paintRect)) { // only entities inside the paint area are painted
                    registerEntity(entity);
                }
                entity.updateObjectBounds();
                if (entity.gameObject != null) {
                    levelManager.spatialGrid.addGameObjectToCells(entity);
                }
            }
        }

        // Follows the same steps as the collidables pass, except that an update exception is
        // written to GameLog instead of the platform error log.
        i = updatables.iterator();
        while (i.next()) {
            entity = (CustomBullet) i.current();
            if (entity != null) {
                occupancy[entity.UID % occupancy.length] = -1;
                if (entity.isDisabled) {
                    continue;
                }

                if (!entity.wasUpdatedLastFrame()) {
                    entity.wakeUp();
                }
                levelManager.updateGridCells(entity);

                try {
                    if (!EntityEditor.enabled2) {
                        entity.updateEntity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Building the log message calls the entity's toString, which may throw again,
                    // so that is guarded as well.
                    try {
                        GameLog.logVerbose("Exception in: " + entity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (DebugManager.topLevelDebug) {
                    DebugOverlay.entitiesUpdated++;
                    DebugOverlay.logEntityUpdated(entity);
                }
                if (entity.shouldRemove()) {
                    entity.destroy();
                    i.remove();
                    gameObject = entity.gameObject;
                    if (gameObject != null) {
                        gameObject.removeChildrenOnSelfRemove();
                        levelManager.gameObjects.remove(gameObject);
                    }
                    continue;
                }

                if (entity.areObjectBoundsInsideRect(LevelManager.paintRect)) { // only entities inside the paint area are painted
                    registerEntity(entity);
                }
                entity.updateObjectBounds();
                if (entity.gameObject != null) {
                    levelManager.spatialGrid.addGameObjectToCells(entity);
                }

            }
        }
    }

}
