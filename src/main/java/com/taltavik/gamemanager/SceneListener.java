/*
 * Receives scene data: key-value properties for entities, objects and GUI items, and each created
 * entity and polygon collider; all but the collider callback get the LevelManager.
 */
package com.taltavik.gamemanager;

import app.common.KeyValueMap;
import collision.PolygonCollider;

public interface SceneListener {
  void onEntityData(LevelManager levelManager, KeyValueMap properties, String name);
  
  void onObjectData(LevelManager levelManager, KeyValueMap properties);
  
  void onEntityCreated(LevelManager levelManager, GameEntity entity);
  
  void onGuiData(LevelManager levelManager, KeyValueMap properties, String message);
  
  void onColliderCreated(PolygonCollider collider, KeyValueMap properties);
}
