/*
 * Records a checkpoint the first time something collides with a polygon trigger area. The
 * constructor builds the collision shape from the map bounds and puts it on a named collision
 * layer. Once every map object exists, onCreatedAllObjects reads a list of switch names from the
 * map attributes and stores it with the trigger's position. On the first collision that stored
 * data is copied into GameplayScreen.levelData together with the current music name, and the
 * triggered flag stops this object from writing it again.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import app.common.KeyValueMap;
import app.audio.MusicNode;
import app.screens3.GameplayScreen;
import collision.PolygonShape;

public class CheckpointTrigger extends AnimatedGameObject {
    /**
     * Stays null until onCreatedAllObjects calls loadCheckpointData.
     */
    public EventData2 checkpointData;
    /**
     * Set on the first collision and never cleared here, because resetGameObject is empty, so each
     * trigger saves at most once.
     */
    public boolean triggered;
    
    
    public CheckpointTrigger(final EntityMapInfo entityMapInfo) {
        super(358, entityMapInfo);
        this.isDeallocating = false;
        // The trigger area is the polygon given by the map bounds. The layer name passed here
        // selects which objects it is tested against.
        this.collision = new PolygonShape(this, entityMapInfo.bounds);
        this.collision.setLayer("onlyWithPlayer");
    }
    
    public final void loadCheckpointData(final KeyValueMap keyValueMap) {
        // The attribute is a comma-separated list, so "a,b" gives two switch names. Without the
        // attribute an empty array is stored, and the checkpoint still records its position.
        final String switchList = (String) keyValueMap.get("checkpointSwitchToActivate");
        if (switchList != null) {
            this.checkpointData = new EventData2(switchList.split(","), this.position.coordX, this.position.coordY);
        }
        else {
            this.checkpointData = new EventData2(new String[0], this.position.coordX, this.position.coordY);
        }
    }
    
    @Override
    public void update() {
    }
    
    @Override
    public void updateObjectBounds() {
        // The object bounds are taken from the polygon's extents, so the area used for culling
        // matches the trigger area.
        this.left = this.collision.getMinX();
        this.right = this.collision.getMaxX();
        this.top = this.collision.getMinY();
        this.bottom = this.collision.getMaxY();
    }
    
    @Override
    public boolean onCollision(final AnimatedGameObject animatedGameObject) {
        if (!this.triggered) {
            // A new EventData2 is built from checkpointData rather than storing the field itself,
            // and then the music name is set on that new object.
            GameplayScreen.levelData = new EventData2(this.checkpointData);
            GameplayScreen.levelData.setName(MusicNode.getCurrentMusicName());
            this.triggered = true;
        }
        return false;
    }
    
    @Override
    public void paint(final PolygonSpriteBatch polygonSpriteBatch, final Vec3 vec3) {
        this.collision.draw(polygonSpriteBatch, vec3);
    }
    
    @Override
    public void resetGameObject() {
    }
    
    @Override
    public boolean shouldUpdateObject(final ScalableRect scalableRect) {
        return super.shouldUpdateObject(scalableRect);
    }
    
    @Override
    public void delayedUpdate() {
    }
    
    @Override
    public void onSwitchEvent(final Switch_v2 switch_v2, final String eventName, final float value) {
    }
    
    @Override
    public void animationEvent(final int trackIndex, final float time, final String name) {
    }
    
    @Override
    public void animationStateComplete(final int trackIndex) {
    }
    
    @Override
    public void paintDebug(final PolygonSpriteBatch polygonSpriteBatch, final Vec3 vec3) {
        this.drawString(polygonSpriteBatch, "checkpoint: " + this.triggered, 0, vec3);
    }
    
    @Override
    public void deallocate() {
    }
    
    @Override
    public void _deallocateClass() {
        // Guards against re-entry: if the superclass teardown calls back into this method, the
        // flag makes the nested call return at once.
        if (this.isDeallocating) {
            return;
        }
        this.isDeallocating = true;
        super._deallocateClass();
        this.isDeallocating = false;
    }
    
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // The switch list is read only after all objects exist, so checkpointData takes the
        // position the trigger holds at that point.
        this.loadCheckpointData(this.entityMapInfo.attributes);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public boolean isDeallocating = false;
}
