/*
 * Holds one cell's contents for the SpatialGrid. Static entities pile up through addPolygon and
 * only reach the update and paint arrays when prepare runs. Game objects are indexed three ways at
 * once: by UID, in a set, and in the enemy and explosion subsets. addGameObject and
 * removeGameObject must therefore stay paired, so all of them stay consistent.
 */
package com.taltavik.gamemanager;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.UniqueSet;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * One cell of the SpatialGrid. Static entities added before prepare() become the cell's update and
 * paint arrays; colliders are kept by index and game objects by UID, enemies and explosions (ID
 * 309) also on their own.
 */
public class GridCell {
    public int id;
    public float left, top, width, height;
    /**
     * Both arrays stay empty until prepare runs; entities added after that are not drawn or
     * updated until prepare is called again.
     */
    public GameEntity[] entities = new GameEntity[0];
    public GameEntity[] paintEntities = new GameEntity[0];
    public ObjectList polygons = new ObjectList();
    public KeyValueMap colliders = new KeyValueMap();
    public KeyValueMap gameObjects = new KeyValueMap();
    public UniqueSet objectSet = new UniqueSet();
    public KeyValueMap explosions = new KeyValueMap();
    public ObjectList enemies = new ObjectList();

    /**
     * Cells are numbered row by row. With id 7, 5 columns and 100x80 cells at the origin, the cell
     * is at column 2, row 1, so left is 200 and top is 80.
     */
    public GridCell(int id, int columns, int cellWidth, int cellHeight, float originX, float originY) {
        this.id = id;
        this.width = cellWidth;
        this.height = cellHeight;
        this.left = originX + (id % columns) * cellWidth;
        this.top = originY + (id / columns) * cellHeight;
    }

    public void addPolygon(GameEntity entity) {
        polygons.add(entity);
    }

    public void addCollider(PolygonCollider collider) {
        colliders.put(collider.index, collider);
    }

    public void addGameObject(GameEntity entity) {
        // Keyed by UID, so adding an object twice replaces the entry rather than duplicating it.
        // The enemy list checks contains for the same reason.
        gameObjects.put(entity.UIDInteger, entity);
        objectSet.add(entity);
        if (entity.isEnemy && !enemies.contains(entity)) enemies.add(entity);
        if (entity.ID == 309) explosions.put(entity.UIDInteger, entity);
    }

    /**
     * Turns the static entities added so far into the update and paint arrays.
     */
    public void prepare() {
        // Rebuilds both arrays from the full polygons list each time.
        entities = new GameEntity[polygons.size()];
        for (int i = 0; i < entities.length; i++) entities[i] = (GameEntity) polygons.get(i);
        // The paint array is a separate copy, so reordering one array leaves the other unchanged;
        // the entities in them are shared.
        paintEntities = entities.clone();
    }

    public KeyValueMap getColliders() {
        return colliders;
    }

    /**
     * Returns the game-object map, the same as getGameObjects. The static entities are read
     * through getUpdateEntity and getPaintEntity.
     */
    public KeyValueMap getEntities() {
        return gameObjects;
    }

    public KeyValueMap getGameObjects() {
        return gameObjects;
    }

    public void removeGameObject(GameEntity entity) {
        gameObjects.remove(entity.UIDInteger);
        objectSet.remove(entity);
        if (entity.isEnemy) enemies.remove(entity);
        if (entity.ID == 309) explosions.remove(entity.UIDInteger);
    }

    /** The same game objects as getGameObjects, as a set. */
    public UniqueSet getObjectSet() {
        return objectSet;
    }

    public KeyValueMap getExplosions() {
        return explosions;
    }

    public ObjectList getEnemies() {
        return enemies;
    }

    public int getUpdateCount() {
        return entities.length;
    }

    public GameEntity getUpdateEntity(int i) {
        return entities[i];
    }

    public int getPaintCount() {
        return paintEntities.length;
    }

    public GameEntity getPaintEntity(int i) {
        return paintEntities[i];
    }

    /**
     * Debug outline of the cell.
     */
    public void render(PolygonSpriteBatch batch, Vec3 camera) {
        // Yellow outline, 2 wide, offset by the camera.
        Bitmap.drawRect(batch, left - camera.coordX, top - camera.coordY, width, height, 2, 255, 255, 0, 255);
    }
}
