/*
 * Swaps the player between an on-foot entity and a ride while keeping ids, list positions,
 * position, children and drones. restore dispatches on the snapshot's state code: 1 builds a ride
 * from the source entity's ride id, 2 puts back the source entity, 3 builds a new player on foot
 * from a map entry, and each clears the snapshot afterwards. Every path first runs captureState on
 * the current player, then builds or picks the new entity, copies the saved state in with
 * applyState and refreshes its animation and collision. capture sets code 3; codes 1 and 2 are not
 * set in this class.
 */
package app.game;

import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.drone.BaseDrone;
import enemy.EnemyBase;
import app.input.InputManager;
import app.screens3.GameplayScreen;
import game.collision.TrailSettings;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;

public class RideSwitcher {

    /**
     * While true, release keeps the snapshot.
     */
    public boolean active = false;
    public RideSnapshot snapshot = new RideSnapshot();

    /**
     * Lets the inner snapshot reach the switcher's current snapshot.
     */
    public static RideSnapshot getSnapshotOf(RideSwitcher switcher) {
        return switcher.snapshot;
    }

    public final void restoreClone() {
        //get new gameObject
        snapshot.captureState();
        // Both the old player here and the new one at the end receive the snapshot.
        snapshot.gameObject.applyRideSnapshot(snapshot);
        // cloneObject moves the player registration, input and camera to the new entity before
        // applyState fills in its state.
        EnemyEntity restoredGameObject = snapshot.cloneObject();
        snapshot.applyState(restoredGameObject);
        restoredGameObject.animation.updateTransform();
        restoredGameObject.collision.update();
        restoredGameObject.controller.enterIdleState();
        // Added as a new entity, unlike transformToRide, which reinserts at the saved list
        // indices.
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), restoredGameObject, null);
        restoredGameObject.applyRideSnapshot(snapshot);
    }

    /**
     * Puts the source entity back as the player. sourceEntity must be an EnemyEntity, since
     * restoreState casts it.
     */
    public void restoreExisting() {
        EnemyEntity enemy = snapshot.gameObject;
        enemy.resetRideState();
        snapshot.captureState();
        // captureState must run first: restoreState removes the current player at the indices it
        // recorded.
        EnemyEntity restoredEntity = snapshot.restoreState();
        snapshot.applyState(restoredEntity);
        restoredEntity.resetRideState();
        restoredEntity.animation.updateTransform();
        restoredEntity.collision.update();
        restoredEntity.onRideRestored();
    }

    public void transformToRide() {
        // The entity offering the ride is flagged for removal; the ride takes its place.
        snapshot.sourceEntity.setRemove(true);
        EnemyEntity enemy = snapshot.gameObject;
        enemy.resetRideState();

        snapshot.captureState();

        // createRide removes the current player from both lists at the captured indices, and the
        // inserts below put the ride back at the same indices, so list order is kept.
        EnemyEntity rideObject = snapshot.createRide();
        snapshot.applyState(rideObject);
        rideObject.resetRideState();
        rideObject.switchesToActivateOnAnimEvent = snapshot.lookupTable;
        // the player's map entry goes with it, for the player on foot that capture builds again
        rideObject.storedEntityMapInfo = enemy.storedEntityMapInfo;
        rideObject.animation.updateTransform();
        rideObject.collision.update();

        LevelManager.getInstance().allEntities.insert(RideSnapshot.getListIndexA(snapshot), rideObject);
        LevelManager.getInstance().gameObjects.insert(RideSnapshot.getListIndexB(snapshot), rideObject);
    }

    /**
     * Otherwise drops the snapshot, so the switcher needs a new snapshot before capture or restore
     * is used again.
     */
    public void release() {
        if (active) return;
        snapshot = null;
        active = false;
    }


    public void capture(EnemyEntity enemy) {
        // Code 3 makes the next restore rebuild the player on foot through restoreClone.
        RideSnapshot.setStateCode(snapshot, 3);
        snapshot.gameObject = enemy;
        // the player's map entry, unless the ride gave another
        if (snapshot.mapInfo == null) snapshot.mapInfo = enemy.storedEntityMapInfo;
    }


    public RideSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Any other code, such as -1 after clearFields, does nothing.
     */
    public void restore() {
        switch (RideSnapshot.getStateCode(snapshot)) {
            case 1:
                transformToRide();
                snapshot.clearFields();
                break;

            case 2:
                restoreExisting();
                snapshot.clearFields();
                break;

            case 3:
                restoreClone();
                snapshot.clearFields();
                break;
        }
    }

    /**
     * State carried across one swap; clearFields resets it after each restore.
     */
    public class RideSnapshot {
        public boolean sleeping;
        public int listIndexA;
        public int listIndexB;
        public boolean frozen;
        /**
         * Holds the entity's drawOrder, as captureState and applyState use it.
         */
        public float scale;
        public int facing;
        public boolean collisionEnabled;
        public int phase;
        public KeyValueMap lookupTable;
        public Vec3 savedPosition;
        public EnemyEntity gameObject;
        public GameEntity sourceEntity;
        /**
         * Drones taken from the old player in captureState and handed to the new entity in
         * applyState.
         */
        public ObjectList pendingChildren;
        public ObjectList savedChildren;
        public boolean active;
        public boolean suspended;
        public int savedId;
        public EntityMapInfo mapInfo;
        public GameEntity parentEntity;
        public int layer;
        /**
         * When set, applyState places the entity here instead of at savedPosition.
         */
        public Vec3 positionOverride;
        public int stateCode;


        public static int getListIndexA(RideSnapshot s) {
            return s.listIndexA;
        }

        public static int getStateCode(RideSnapshot s) {
            return s.stateCode;
        }

        public static int setStateCode(RideSnapshot s, int stateCode) {
            s.stateCode = stateCode;
            return stateCode;
        }

        public static int getListIndexB(RideSnapshot s) {
            return s.listIndexB;
        }

        /**
         * -1 and null mark empty fields; stateCode -1 makes restore do nothing until a new code is
         * set.
         */
        public void clearFields() {
            listIndexA = -1;
            listIndexB = -1;
            sleeping = false;
            frozen = false;
            layer = -1;
            savedPosition = null;
            scale = -1;
            facing = -1;
            sourceEntity = null;
            phase = -1;
            suspended = false;
            collisionEnabled = false;
            mapInfo = null;
            positionOverride = null;
            stateCode = -1;
            pendingChildren = null;
            savedChildren = null;
            gameObject = null;
            lookupTable = null;
            active = false;
        }


        /**
         * Picks the ride class by the source enemy's ride id: tank types, then submarine types,
         * else aircraft. Only a tank gets the map entry and the tutorial flag.
         */
        public EnemyEntity createRide() {
            EnemyEntity newEntity;
            LevelManager.getInstance().removeFromGrid(gameObject);
            LevelManager.getInstance().allEntities.removeAt(listIndexA);
            LevelManager.getInstance().gameObjects.removeAt(listIndexB);
            // Overwrites the facing captureState saved, so the ride faces as the source enemy
            // does.
            facing = sourceEntity.enemy.facingDirection;
            EnemyBase base = sourceEntity.enemy;
            int subType = base.facingDirection;
            TrailSettings trailSettings = base.trailSettings;
            EntityMapInfo mapInfo = base.entityMapInfo;
            // the ride its map entry offers (playerRide)
            int rideId = base.playerRideId;

            if (PlayerTank.isRideableType(rideId)) {
                newEntity = new PlayerTank(rideId, subType, trailSettings, mapInfo);
                newEntity.showTutorial = sourceEntity.enemy.showTutorial;
            } else if (PlayerSubmarine.isSubmarineType(rideId)) {
                newEntity = new PlayerSubmarine(rideId, subType, trailSettings);
            } else {
                newEntity = new PlayerAircraft(rideId, subType, trailSettings);
            }


            // The ride takes over the same playerId; the camera moves to it only if it followed
            // the old player, compared by UID.
            GameplayScreen.gameWorld.removePlayer(gameObject);
            GameplayScreen.gameWorld.addPlayer(newEntity, gameObject.playerId);
            newEntity.setScale(sourceEntity.getScaleX());
            InputManager.pressControl(newEntity.playerId);
            GameEntity target = CameraManager.getTargetEntity();
            if (target instanceof EnemyEntity) {
                EnemyEntity entity = (EnemyEntity) target;
                if (target.UID == (gameObject).UID) {
                    CameraManager.setTargetEntity(newEntity);
                }
            }

            return newEntity;
        }

        /**
         * Builds a new player from mapInfo, which capture filled from the player's stored entry
         * unless it was already set; with a null entry it skips applyEntityMapInfo.
         */
        public EnemyEntity cloneObject() {
            EnemyEntity clonedEntity = new EnemyEntity(mapInfo);
            GameplayScreen.gameWorld.removePlayer(gameObject);
            GameplayScreen.gameWorld.addPlayer(clonedEntity, gameObject.playerId);
            if (mapInfo != null)
                clonedEntity.applyEntityMapInfo(mapInfo, false);
            InputManager.pressControl(clonedEntity.playerId);
            GameEntity target = CameraManager.getTargetEntity();
            if (target instanceof EnemyEntity) {
                EnemyEntity entity = (EnemyEntity) target;
                if (target.UID == (gameObject).UID) {
                    CameraManager.setTargetEntity(clonedEntity);
                }
            }
            return clonedEntity;
        }

        /**
         * Reads the list indices before anything removes the entity. savedChildren is copied only
         * when a child list exists, else it keeps its earlier value. The drones are copied to
         * pendingChildren before releaseDrones, so applyState can still reach them.
         */
        public void captureState() {
            savedId = gameObject.playerId;
            listIndexA = LevelManager.getInstance().allEntities.indexOf(gameObject);
            listIndexB = LevelManager.getInstance().gameObjects.indexOf(gameObject);
            sleeping = gameObject.isSleeping();
            frozen = gameObject.isFrozen();
            layer = gameObject.layer;
            scale = gameObject.drawOrder;
            savedPosition = new Vec3(gameObject.position);
            facing = gameObject.facingDirection;
            pendingChildren = new ObjectList();
            GameEntity owner = gameObject;
            parentEntity = owner.parent;
            ObjectList children = owner.childrenList;
            if (children != null) {
                savedChildren = new ObjectList(children);
            }
            for (int i = 0; i < gameObject.drones.size(); ++i) {
                BaseDrone d = (BaseDrone) gameObject.drones.get(i);
                pendingChildren.add(d);
            }
            gameObject.releaseDrones();
        }

        public EnemyEntity restoreState() {
            EnemyEntity restored;
            // Facing comes from the source entity's own game object rather than from the current
            // player.
            facing = sourceEntity.gameObject.facingDirection;

            LevelManager.getInstance().removeFromGrid(gameObject);
            LevelManager.getInstance().allEntities.removeAt(listIndexA);
            LevelManager.getInstance().gameObjects.removeAt(listIndexB);
            restored = (EnemyEntity) sourceEntity;
            GameplayScreen.gameWorld.removePlayer(gameObject);
            GameplayScreen.gameWorld.addPlayer(restored, gameObject.playerId);
            InputManager.pressControl(restored.playerId);
            restored.onCameraAttach();
            return restored;
        }

        /**
         * Copies the captured state into entity and makes it its own gameObject. The drones are
         * rebound with setScene, and any the entity already has are not added twice.
         */
        public void applyState(EnemyEntity entity) {
            entity.playerId = savedId;
            entity.drawOrder = scale;
            if (positionOverride == null) {
                entity.position.set(savedPosition);
            } else {
                entity.position.set(positionOverride);
            }
            entity.facingDirection = facing;
            entity.setSleeping(sleeping);
            entity.setFrozen(frozen);
            entity.gameObject = entity;
            entity.layer = layer;
            entity.parent = parentEntity;
            if (savedChildren != null) {
                entity.addChildren(savedChildren);
            }

            // Reads pendingChildren through the switcher's current snapshot, which is this object
            // when called on switcher.snapshot.
            for (int i = 0; i < getSnapshotOf(RideSwitcher.this).pendingChildren.size(); ++i) {
                BaseDrone drone = (BaseDrone) getSnapshotOf(RideSwitcher.this).pendingChildren.get(i);
                drone.setScene(entity);
                if (!entity.drones.contains(drone)) {
                    entity.addDrone(drone);
                }
            }
        }
    }
}
