/*
 * Keeps the game's EnemyEntity objects in a list plus a map keyed by id, and fans calls out to
 * them: most operations iterate the list with an ObjectCursor and call the same method on each
 * object. The many player, world and layer getters all return findMainObject, which picks the
 * object with id 1 or falls back to the first one. The casts assume the list holds only
 * EnemyEntity instances, so any other type throws ClassCastException. initWorld combines
 * resetState with an optional move to the stored spawn position, and dispose empties and drops
 * both collections.
 */
package app.screens3;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.camera.CameraManager;
import app.game.EnemyEntity;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;

public class GameObjectManager {
    /**
     * Holds the objects in the order added; the iterating methods and the index lookups all follow
     * this order.
     */
    public ObjectList objects = new ObjectList();
    /**
     * Maps an id to its object: addEntity keys by the object's own objectId, addPlayer by an id
     * the caller supplies.
     */
    public KeyValueMap orderMap = new KeyValueMap();
    public boolean trapPlayerX;
    public boolean trapPlayerY;
    public Vec3 spawnPosition;

    /**
     * The nine getters from here on are interchangeable, each returning findMainObject, so each
     * yields null when there are no objects.
     */
    public EnemyEntity getPlayer() {
        return findMainObject();
    }

    public EnemyEntity getPlayerEntity() {
        return findMainObject();
    }

    public EnemyEntity getActivePlayer() {
        return findMainObject();
    }

    public EnemyEntity getControlledEntity() {
        return findMainObject();
    }

    public EnemyEntity getInputTarget() {
        return findMainObject();
    }

    public EnemyEntity getWorld() {
        return findMainObject();
    }

    public EnemyEntity getControls() {
        return findMainObject();
    }

    public EnemyEntity getRootLayer() {
        return findMainObject();
    }

    public EnemyEntity getCurrentLayer() {
        return findMainObject();
    }

    public ObjectList getEnemies() {
        return objects;
    }

    public ObjectList getEntities() {
        return objects;
    }

    /**
     * True for any object held in the list, not only the main one.
     */
    public boolean isPlayer(AnimatedGameObject entity) {
        return objects.contains(entity);
    }

    public boolean containsObject(AnimatedGameObject entity) {
        return objects.contains(entity);
    }

    public boolean isBlocked(AnimatedGameObject entity) {
        return isIgnored(entity);
    }

    public boolean isDamageBlocked(AnimatedGameObject entity) {
        return isIgnored(entity);
    }

    public boolean canBeDamaged(AnimatedGameObject entity) {
        return isTargetable(entity);
    }

    public void setTrapPlayerX(boolean trap) {
        trapPlayerX = trap;
    }

    public void setTrapPlayerY(boolean trap) {
        trapPlayerY = trap;
    }

    /**
     * Read by initWorld, which moves every object there.
     */
    public void setSpawnPosition(Vec3 position) {
        spawnPosition = position;
    }

    public void initWorld() {
        // Every object is reset first and only then moved to the spawn point; with no spawn point
        // set, objects stay where resetState leaves them.
        resetState();
        if (spawnPosition != null) {
            teleportTo(spawnPosition);
        }
    }

    public void resetCamera() {
        CameraManager.updateListeners();
    }

    public void prepareObjects(){
        for (ObjectCursor it = getObjects().iterator(); it.next(); )
            ((EnemyEntity) it.current()).updateObjectBounds();
    }

    public void release(){
    }

    public void addEntity(EnemyEntity object){
        objects.add(object);
        orderMap.put(object.objectId, object);
    }

    public void addPlayer(EnemyEntity object, int id){
        objects.add(object);
        orderMap.put(id, object);
    }

    public void dispose(){
        // Both collections are emptied and then set to null; findMainObject checks for that and
        // returns null afterwards.
        objects.clear();
        orderMap.clear();
        orderMap = null;
        objects = null;

    }

    public void startWorld(){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).updateObject();
    }

    public ObjectList getObjects(){
        return objects;
    }

    public Vec3 getPosition(){
        return ((EnemyEntity) getObjects().get(0)).position;
    }

    public EnemyEntity findNearestEntity(Vec3 point) {
        return (EnemyEntity) objects.get(0);
    }

    public float getMaxDrawOrder(){
        // Starts from -999, so an empty list yields -999; draw orders 2, 5 and 3 give 5.
        float result = -999;


        for (ObjectCursor it = getObjects().iterator(); it.next();) {
            float drawOrder = ((EnemyEntity) it.current()).drawOrder;

            if (drawOrder > result) {
                result = drawOrder;
            }
        }

        return result;
    }

    // prefers the object with id 1, otherwise the first one
    public EnemyEntity findMainObject(){
        if (objects == null || objects.size() == 0){
            return null;
        }

        // Linear scan in list order: ids 4, 1, 7 return the second object, ids 4, 7 return the
        // first.
        for (int i  = 0; i < objects.size(); i++) {
            EnemyEntity bl = (EnemyEntity) objects.get(i);
            if (bl.objectId == 1){
                return bl;
            }
        }
        return (EnemyEntity) objects.get(0);
    }

    public EnemyEntity getTarget(){
        // A random index below the list size selects any object in the list.
        return (EnemyEntity) objects.get(PlatformService2.randomIntBelow(objects.size()));
    }

    public boolean isTargetable(AnimatedGameObject entity){
        return ( (EnemyEntity) entity).isAlive();
    }

    public boolean isIgnored(AnimatedGameObject entity){
        return ( (EnemyEntity) entity).isImmune;
    }

    public void refresh(){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).refreshState();
    }

    public void suspend(){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).pause();
    }

    public void resume(){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).resume();

    }

    public void sendEvent(int eventId, GameEntity actor){
        // Each object receives the same event id and actor, in list order.
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).onExternalEvent(eventId, actor);
    }

    public void removePlayer(EnemyEntity entity){
        objects.remove(entity);
    }

    public void resetCollisions(){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).hitbox.reset();
    }

    public void setLocked(boolean locked){
        // Locking deactivates: setLocked(true) calls setActive(false) on each object, and false
        // reactivates them.
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).setActive(!locked);
    }

    public void setDebug(boolean debug){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).setDebug(debug);
    }

    public void teleportTo(Vec3 p1){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).moveTo(p1.coordX, p1.coordY);
    }

    public void resetState() {
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).resetState();
    }

    public void advanceAnimations(){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).animation.update();
    }

    public void updateChildTree(){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).updateChildren();
    }

    public void updateCollisions(){
        for (ObjectCursor it = getObjects().iterator(); it.next();)
            ((EnemyEntity) it.current()).collision.updatePosition();
    }
}
