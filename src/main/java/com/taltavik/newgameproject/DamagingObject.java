/*
 * An invisible, untargetable hazard that damages whatever collides with it and can spawn a hit
 * effect when damage lands. Its rectangle and collision polygon both come from the map entry's
 * bounds array, placed relative to the entity position. Default HP, damage and properties come
 * from one CSV config shared by all instances; it is loaded lazily on first construction and
 * released by _deallocateStatic. Per-entity attributes override those defaults. Collisions route
 * through onCollisionWith, which chooses between a plain damage event and damageWithEffect.
 */
package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.game.EnemyEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import cinematic.Cinematic;
import collision.PolygonShape;
import enemy.EnemyBase;

public class DamagingObject extends EnemyBase {

    /**
     * Shared by every instance; created by the first loadConfig call and read by getConfigString,
     * so it must be loaded before either is used.
     */
    public static EnemyConfig sharedConfig;
    /**
     * Hash of the "animationName" setting, passed to VFX.createVFX as the effect kind.
     */
    public int vfxType;
    /**
     * Set only while _deallocateClass runs, so a nested call back into it returns at once.
     */
    public boolean isDeallocating = false;


    public DamagingObject(EntityMapInfo mapInfo) {
        super(351, mapInfo);

        rotation = mapInfo.rotation[0];
        // Only the sign of the x scale is kept, so a mirrored entry gives -1 and later requests a
        // flipped hit effect.
        facingDirection = GeometryUtil.sign(mapInfo.scale[0]);
        isActive = true;
        setBoundsFromData(mapInfo);

        loadConfig();
        applyLayerSettings(mapInfo.attributes);
        initialize();
        updateObjectBounds();

        doesShockDamage = false;
        targetable = false;
    }

    /**
     * Bounds are offsets from position in the order left, top, right, bottom; e.g. position
     * (100,200) with bounds {-10,-20,10,0} gives left 90, top 180, right 110, bottom 200.
     */
    private void setBoundsFromData(EntityMapInfo mapInfo) {
        left = position.coordX + mapInfo.bounds[0];
        right = position.coordX + mapInfo.bounds[2];
        top = position.coordY + mapInfo.bounds[1];
        bottom = position.coordY + mapInfo.bounds[3];
    }

    private void applyLayerSettings(KeyValueMap keyValueMap) {
    }

    /**
     * After this, the next loadConfig call reads the CSV again.
     */
    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.release();
        sharedConfig = null;
    }

    private void createCollision() {
        // Uses the same raw bounds array as setBoundsFromData, so the polygon and the rectangle
        // line up.
        collision = new PolygonShape(this, entityMapInfo.bounds);
        collision.setLayer("environmentalDamage");
    }

    @Override
    public void onCollisionWith(AnimatedGameObject target) {
        // Targets already at zero or negative HP are ignored.
        if(target.currentHP > 0) {
            if (target.enemy == null || target.enemy.isImmune) {
                // For ID 100 the target must be an EnemyEntity for the cast to work, and it is
                // damaged only when removeIfOffScreen returns true.
                if (target.ID == 100) {
                    if (((EnemyEntity)target).removeIfOffScreen()){
                        damageWithEffect(target);
                    }
                } else {
                    // Other targets with no enemy part or an immune one get the damage event with
                    // no hit effect.
                    sendDamageEvent(target);
                }
            } else {
                damageWithEffect(target);
            }
        }
    }

    @Override
    public void paintEnemy(PolygonSpriteBatch spriteBatch,Vec3 offset) {
        collision.draw(spriteBatch, offset);
    }

    @Override
    public void applyDamage(GameEntity target, float damage) {
        // The damage amount is ignored; only targets of type 2 are notified, with event 12.
        if (target.type == 2) target.onExternalEvent(12, this);
    }

    @Override
    public void updateBehavior() {
        // Moves the collision shape with the entity on every update.
        collision.updatePosition();
    }

    /**
     * Sends the damage event, then compares HP before and after to learn whether damage really
     * landed; e.g. 50 to 40 spawns the effect, while an immune 50 to 50 does not.
     */
    public final void damageWithEffect(AnimatedGameObject target) {
        float health = target.currentHP;
        sendDamageEvent(target);

        if (health > target.currentHP) {
            GameEntity entity = VFX.createVFX(vfxType, target.position, false, 1, rotation, getScaleX(), facingDirection == -1, this);
            // createVFX can return null; when it does not, the effect is drawn just above the
            // target.
            if (entity != null)
                entity.drawOrder = target.drawOrder + 1f;
        }
    }

    public final void sendDamageEvent(AnimatedGameObject target) {
        target.onExternalEvent(10, this);
    }

    public void loadConfig() {
        if (sharedConfig == null) sharedConfig = new EnemyConfig("Configs/GameObjects/enemies/DamagingObject.csv");

        // The attribute values must be Strings; a value that is not numeric makes parseFloat throw
        // NumberFormatException.
        currentHP = maxHP = Float.parseFloat((String)entityMapInfo.attributes.getOrDefault("HP", sharedConfig.hp + ""));
        damage = Float.parseFloat((String)entityMapInfo.attributes.getOrDefault("damage", sharedConfig.damage + ""));
        vfxType = PlatformService2.hashString(getConfigString("animationName"));
    }

    @Override
    public void onAnimationStateComplete(int i) {

    }

    @Override
    public void initSpawn() {

    }

    @Override
    public void updateObjectBounds() {
        setBoundsFromData(entityMapInfo);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String onEvent, float prevState) {
        // Matches "remove" ignoring case; removal is set only when prevState is exactly 1, and any
        // other value clears it.
        if (onEvent.equalsIgnoreCase("remove")) setRemove(prevState == 1 ? true : false);
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cinematic) {
    }

    @Override
    public void _deallocateClass() {
        if(isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        // Cleared again afterwards so that a later, separate call still runs.
        isDeallocating = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch gl2,Vec3 offset) {
        // Draws the bounds rectangle as four lines of width 3, made screen-relative by subtracting
        // the offset.
        Bitmap.drawLine(gl2, left - offset.coordX, top - offset.coordY, left - offset.coordX, bottom - offset.coordY, 3, 255, 0,255,255);
        Bitmap.drawLine(gl2, left - offset.coordX, top - offset.coordY, right- offset.coordX, top - offset.coordY, 3, 255, 0,255,255);
        Bitmap.drawLine(gl2, left - offset.coordX, bottom - offset.coordY, right- offset.coordX, bottom - offset.coordY, 3, 255, 0,255,255);
        Bitmap.drawLine(gl2, right- offset.coordX, bottom - offset.coordY, right- offset.coordX, top - offset.coordY, 3, 255, 0,255,255);
    }

    public String getConfigString(String key) {
        // A per-entity attribute wins over the shared config property; sharedConfig must already
        // be loaded.
        return (String) entityMapInfo.attributes.getOrDefault(key, (String) sharedConfig.properties.get(key));
    }

    public void initialize() {
        // The binding has no real frames; it only reports the bounds size, truncated to whole
        // pixels.
        animation = new EntityBinding() {
            @Override public void updateTransform() {}
            @Override public void setFrame(int i) {}

            @Override
            public int getWidth() {
                return (int)(right - left);
            }

            @Override
            public int getHeight() {
                return (int)(bottom - top);
            }
            @Override public void setAnimation(int i, boolean hybrid, int i1) {}
            @Override public void release(){}
        };

        // Runs after the binding is set up; the bounds array must be present, since the polygon is
        // built from it.
        createCollision();
    }
}
