/*
 * A short-lived rectangular hit zone. spawn sizes the collision rectangle, optionally creates a
 * visual effect, and registers the zone with the level. Each object passed to onCollision then
 * receives event 10 with the zone as sender. update counts frames and marks the zone for removal
 * once frames times deltaTime exceeds the lifetime, which spawning always sets to 3.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import collision.RectShape;

public class TimedDamageZone extends AnimatedGameObject {

    public GameEntity effect;
    public boolean deallocating = false;
    public float lifetime;
    public int frameCount;


    public TimedDamageZone() {
        super(309);
    }

    public final TimedDamageZone spawn(Vec3 pos, float width, float height, float scaleFactor,String layerName,  float damage, VfxData vfxData,float effectScaleMultiplier) {

        setCollisionRect(pos,  width,  height,  scaleFactor, layerName,  damage,  vfxData,effectScaleMultiplier);
        EntitySpawner.addEntityAndObject(LevelManager.getInstance(), this, null);
        return this;
    }

    /**
     * Explicit size: a scaleFactor of 0 keeps width and height as given, with 0 meaning 100.
     */
    public TimedDamageZone spawnSized(Vec3 pos, float width, float height,  String layerName,  float damage, VfxData vfxData, float effectScaleMultiplier) {
        return spawn(pos, width, height,  0f, layerName,  damage,  vfxData,effectScaleMultiplier);
    }

    /**
     * Size from the effect: width and height start at the default of 100 and are replaced by the
     * effect's size times both factors when an effect exists.
     */
    public TimedDamageZone spawnOffset(Vec3 pos, float scaleFactor,String layerName,  float damage, VfxData vfxData, float effectScaleMultiplier) {
        return spawn(pos, 0f, 0f,  scaleFactor,layerName,  damage,  vfxData,effectScaleMultiplier);
    }

    @Override
    public void resetGameObject() {
        //nothing here
    }

    public final void setCollisionRect(Vec3 pos, float width, float height, float scaleFactor, String layerName, float damage, VfxData vfxData,float effectScaleMultiplier) {
        // Stores the caller's Vec3 reference itself, so later changes to that vector also change
        // the zone's position.
        position = pos;
        this.damage = damage;

        if (width == 0) { width = 100; }
        if (height == 0) { height = 100; }

        drawOrder = position.coordZ;
        if(vfxData != null){
            this.effect = VfxData.createVfxAtPosition(vfxData,pos,false,1,0,effectScaleMultiplier,false,this,false, null);
        }
        collision = new collision.RectShape(this);
        ((RectShape)collision).setLayer(layerName);

        float tempRectWidth = width;
        float tempRectHeight = height;

        // For a timeline effect, a multiplier of 1.5 and a factor of 2 give a 300 by 300 square,
        // so a zone at x 500 spans 350 to 650. A sprite effect scales its animation's width and
        // height separately.
        if (scaleFactor != 0 && effect != null) {
            if (vfxData.timelineName != null) { //For a timeline only the width is used, keeping the rect square
                tempRectWidth = 100 * effectScaleMultiplier * scaleFactor;
                tempRectHeight = tempRectWidth;
            } else {
                tempRectWidth = effect.animation.getWidth() * effectScaleMultiplier * scaleFactor;
                tempRectHeight = effect.animation.getHeight() * effectScaleMultiplier * scaleFactor;
            }
        }
        ((RectShape)collision).minX = (int) (pos.coordX - tempRectWidth / 2);
        ((RectShape)collision).maxX = (int) (pos.coordX + tempRectWidth / 2);
        ((RectShape)collision).minY = (int) (pos.coordY - tempRectHeight / 2);
        ((RectShape)collision).maxY = (int) (pos.coordY + tempRectHeight / 2);

        setRemove(false);
        // Overwrites any lifetime set before spawning; call setLifetime after spawn to change it.
        setLifetime(3);
    }


    public void setLifetime(float lifetime) {
        this.lifetime = lifetime;
    }


    @Override
    public void _deallocateClass() {
        // Makes nested calls no-ops and tears the effect down with the zone.
        if (deallocating) return;
        deallocating = true;
        if(effect != null)effect._deallocateClass();
        effect = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherObject) {

        otherObject.onExternalEvent(10, this);
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        if (collision != null) {
            collision.draw(polygonSpriteBatch, cameraPosition);
        }
    }

    @Override
    public void update() {
        frameCount++;
        // With lifetime 3 and deltaTime 1/60, the zone goes after about 180 frames. A zone without
        // collision is removed on its next update. frameCount resets so a reused zone counts from
        // zero.
        if (frameCount * deltaTime > lifetime || collision == null) {
            frameCount = 0;
            setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {
        //nothing here
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        //nothing here
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        //nothing here
    }
}
