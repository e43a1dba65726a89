/*
 * Booster drone that follows the player at an offset by easing toward it each frame, carrying a
 * BulletSpawner that fires player bullets. Tuning values are read from map attributes, falling
 * back to the booster config. An instance timer limits its life: when it fires, or deactivate is
 * called, the spawner is flagged for removal and an exit animation plays, and
 * animationStateComplete removes the drone once that exit finishes. ID 505050 uses the left
 * offsets and exits right, and ID 606060 uses the right offsets and exits left. A static shared
 * timer is created by the first drone and restarted by every drone.
 */
package com.taltavik.newgameproject;

import app.booster.BoosterManager;
import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import collision.CollisionShape;
import collision.RectShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class Drone extends SimpleGameObject {

    public FrameTimer timer;
    public EnemyConfig config;
    public float rightOffsetY;
    public float leftOffsetY;
    public float leftOffsetX;
    public float rightOffsetX;
    public float lerpX;
    public float lerpY;
    public BulletSpawner bulletSpawner;
    public boolean exiting;
    /**
     * Shared by all drones: created only when null and restarted in each initialize.
     */
    public static FrameTimer sharedTimer;

    public Drone(int ID, EntityMapInfo res) {
        super(ID, res);
        this.entityMapInfo = res;
        initialize();
    }

    public void initialize() {
        // Must be set before any readFloat call, which falls back to these properties.
        config = AnimationIds.boosterConfig;
        animation = new com.taltavik.gamemanager.BoneBoundEntity(this, AnimationIds.droneSkeleton);

        animation.platformObject.setAnimationByNameLooped("idle", true);
        CollisionShape shape = new RectShape(this);
        collision = shape;
        RectShape boundsRect = shape.rectChild;
        // Zero anchors on the child rectangle of the collision shape.
        boundsRect.anchorX = 0;
        boundsRect.anchorY = 0;
        shape.setLayer("playerLayer");
        leftOffsetX = readFloat("LeftOffsetX");
        rightOffsetX = readFloat("RightOffsetX");
        leftOffsetY = readFloat("LeftOffsetY");
        rightOffsetY = readFloat("RightOffsetY");
        lerpX = readFloat("MovementLerpX");
        lerpY = readFloat("MovementLerpY");
        // The lifetime countdown starts immediately and is checked each frame in update.
        timer = new FrameTimer(readFloat("DroneTimer"));
        timer.start();

        if (sharedTimer == null) {
            sharedTimer = new FrameTimer(readFloat("DroneTimer"));

        }
        sharedTimer.start();
        EnemyEntity player = GameplayScreen.gameWorld.getPlayer();
        // The drone starts down-right of the player by the player's box size; a player at (100,
        // 200) with a 40 by 80 box puts it at (140, 280), and update then eases it toward its
        // offset.
        position.coordX = player.position.coordX + player.collision.getWidth();
        position.coordY = player.position.coordY + player.collision.getHeight();
        spawnBulletSpawner();
    }

    private float readFloat(String key) {
        // A map attribute overrides the config value; if the key is in neither, Float.parseFloat
        // receives null and throws NullPointerException.
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, (String) config.properties.get(key)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the drone triggers activation of the "drone" booster.
        BoosterManager.activateBooster("drone");
    }

    @Override
    public void deactivate() {

        timer.stop();
        bulletSpawner.setRemove(true);
        // The ID picks the exit direction; other IDs play no exit animation but still mark the
        // drone as exiting.
        if (ID == 505050) {
            animation.platformObject.setAnimationByNameLooped("exit_right", false);
        } else if (ID == 606060) {
            animation.platformObject.setAnimationByNameLooped("exit_left", false);
        }
        exiting = true;
    }

    public final void spawnBulletSpawner() {
        EntityMapInfo map = new EntityMapInfo();
        float posX = position.coordX;
        float posY = position.coordY;
        // The spawner starts at the drone position plus the offsets for this ID; a drone at (140,
        // 280) with left offsets (-50, 30) places it at (90, 310).
        if (ID == 505050) {
            posX += leftOffsetX;
            posY += leftOffsetY;
        } else if (ID == 606060) {
            posX += rightOffsetX;
            posY += rightOffsetY;
        }

        KeyValueMap spriteAttributes = new KeyValueMap();
        spriteAttributes.put("name", "BulletSpawnerDynamicVariant_Drone" + PlatformService2.getUniqueId());
        // Position is written as a text triple with z fixed at 9.0 for parseSprite to read.
        spriteAttributes.put("position", "(" + posX + ", " + posY + " , 9.0)");
        spriteAttributes.put("type", "gameObject");
        spriteAttributes.put("mapPath", EntityMapInfo.currentMapPath);
        spriteAttributes.put("attributes", "");
        spriteAttributes.put("scale", "(" + 0.3f + ", " + 0.3f + ", " + 0.3f + ")");
        spriteAttributes.put("rotation", "(0, 0, 270)");
        spriteAttributes.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");
        // parseSprite fills the map from these placement attributes before the behaviour
        // attributes are assigned.
        map.parseSprite(LevelManager.getInstance(), spriteAttributes);

        KeyValueMap attributes = new KeyValueMap();
        attributes.put("parent", name);
        attributes.put("activate", "true");
        attributes.put("angleRange", "" + 90);
        attributes.put("animation", "playerBullet11");
        attributes.put("bulletDamage", "" + 2);
        attributes.put("bulletSpeedRange", "" + 35);
        attributes.put("isAdditiveAnim", "false");
        attributes.put("parentBone", "shoot");
        attributes.put("playerBullets", "true");
        attributes.put("spawnInterval", "" + 0.1f);
        attributes.put("simultaneousBullets", "" + 2);
        attributes.put("offsetXGap", "" + 50);
        attributes.put("offsetXNoOfBullets", "" + 2);
        // These settings tie the spawner to this drone by name and its "shoot" bone and make it
        // fire player bullets: 2 damage, two simultaneous bullets at a 0.1 interval, spread over a
        // 90 range.
        map.attributes = attributes;
        bulletSpawner = new BulletSpawner(map);
        // The spawner is registered with the level first, then createdAllObjects and activate are
        // called in that order.
        LevelManager.getInstance().addEntity(bulletSpawner);
        bulletSpawner.createdAllObjects();
        bulletSpawner.activate();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // Root rotation is forced to -90 on every paint before drawing.
        animation.platformObject.skeleton.getRootBone().setRotation(-90f);
        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, point);
        // The collision shape is drawn on every paint, not only in debug mode.
        collision.draw(polygonSpriteBatch, point);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centered on the position; top uses the smaller y.
        left = position.coordX - collision.getWidth() / 2f;
        right = position.coordX + collision.getWidth() / 2f;
        top = position.coordY - collision.getHeight() / 2f;
        bottom = position.coordY + collision.getHeight() / 2f;
    }

    @Override
    public void update() {
        animation.updateTransform();
        collision.updatePosition();
        if (!exiting) {
            EnemyEntity player = GameplayScreen.gameWorld.getPlayer();
            if (ID == 505050) {
                // Each frame moves a fraction lerpX of the remaining distance; from x 0 toward 100
                // with lerpX 0.1 it goes to 10, then 19, so the pace depends on frame rate.
                position.coordX = MathUtils.lerp(position.coordX, player.position.coordX + leftOffsetX, lerpX);
                position.coordY = MathUtils.lerp(position.coordY, player.position.coordY + leftOffsetY, lerpY);
                // The spawner is eased from the drone's already updated position, so it sits one
                // further step toward the target.
                bulletSpawner.position.coordX = MathUtils.lerp(position.coordX, player.position.coordX + leftOffsetX, lerpX);
                bulletSpawner.position.coordY = MathUtils.lerp(position.coordY, player.position.coordY + leftOffsetY, lerpY);
            } else if (ID == 606060) {
                position.coordX = MathUtils.lerp(position.coordX, player.position.coordX + rightOffsetX, lerpX);
                position.coordY = MathUtils.lerp(position.coordY, player.position.coordY + rightOffsetY, lerpY);
                bulletSpawner.position.coordX = MathUtils.lerp(position.coordX, player.position.coordX + rightOffsetX, lerpX);
                bulletSpawner.position.coordY = MathUtils.lerp(position.coordY, player.position.coordY + rightOffsetY, lerpY);
            }
        }

        // On expiry the timer is stopped, so this branch runs once.
        if (timer.isRunning() && timer.tick()) {
            timer.stop();
            bulletSpawner.setRemove(true);
            if (ID == 505050) {
                animation.platformObject.setAnimationByNameLooped("exit_right", false);
            } else if (ID == 606060) {
                animation.platformObject.setAnimationByNameLooped("exit_left", false);
            }
            exiting = true;
        } else if (!timer.isRunning()) {
            bulletSpawner.setRemove(true);
            GameplayScreen.getInstance().resetFadeAlpha();
        }

    }

    @Override
    public void animationStateComplete(int animNameStringId) {
        // Completing either exit animation removes the drone; other animations such as idle are
        // ignored.
        if (PlatformService2.getCachedString(animNameStringId).equals("exit_right")) {
            setRemove(true);
        } else if (PlatformService2.getCachedString(animNameStringId).equals("exit_left")) {
            setRemove(true);
        }
    }

    @Override
    public void animationEvent(int id, float time, String event) {
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }


    @Override
    public boolean onCollision(AnimatedGameObject collider) {
        return false;
    }


}
