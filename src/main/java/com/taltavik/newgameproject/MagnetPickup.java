/*
 * Runs a timed magnet booster effect that follows the player's body bone. initialize reads two
 * coin lerp factors and a shield duration from map attributes, falling back to the booster config.
 * It stores them in static fields that every instance shares, then starts the static timer. Each
 * update moves the pickup onto the player's "body" bone. Once the timer reports expiry, update
 * stops it, flags the object for removal and resets the gameplay screen's fade alpha, the same
 * three steps deactivate runs. Destroying the object activates the "magnet" booster through
 * BoosterManager.
 */
package com.taltavik.newgameproject;

import app.booster.BoosterManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;
import app.game.EnemyEntity;
import collision.CollisionShape;
import collision.RectShape;
import app.screens3.GameplayScreen;

public class MagnetPickup extends SimpleGameObject {

    /**
     * Static, so creating another MagnetPickup replaces the timer that update and deactivate of an
     * earlier instance also act on.
     */
    public static FrameTimer shieldTimer;
    public static float coinLerpX;
    public static float coinLerpY;
    public EnemyConfig config;

    public MagnetPickup(int type, EntityMapInfo entityMapInfo) {
        super(type, entityMapInfo);
        initialize();
    }

    private float readFloat(String key) {
        // A per-entity attribute wins over the config property with the same key. getOrDefault
        // evaluates its default argument first, so config must already be set. If neither source
        // has the key, Float.parseFloat receives null and throws.
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, (String) config.properties.get(key)));
    }

    @Override
    public void deactivate() {
        shieldTimer.stop();
        setRemove(true);
        GameplayScreen.getInstance().resetFadeAlpha();
    }

    public void initialize() {
        // Assigned before the readFloat calls below, because they read config.
        config = AnimationIds.boosterConfig;
        this.animation = new BoneBoundEntity(this, AnimationIds.boostersSkeleton);
        animation.platformObject.setAnimationByNameLooped("magnet",true);

        CollisionShape shape = new RectShape(this);
        collision = shape;
        RectShape bounds = shape.rectChild;
        bounds.anchorX = 0;
        bounds.anchorY = 0;
        shape.setLayer("playerLayer");

        coinLerpX = readFloat("CoinLerpX");
        coinLerpY = readFloat("CoinLerpY");
        shieldTimer = new FrameTimer(readFloat("ShieldTimer"));
        shieldTimer.start();
        EnemyEntity player = GameplayScreen.gameWorld.getPlayer();
        // The start position is offset from the player by one collision width and one collision
        // height; the first update moves it onto the body bone.
        this.position.coordX = player.position.coordX + player.collision.getWidth();
        this.position.coordY = player.position.coordY + player.collision.getHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BoosterManager.activateBooster("magnet");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPos) {

        // The root bone is set to -90 degrees on every paint before drawing, so the skeleton is
        // always drawn a quarter turn rotated.
        animation.platformObject.skeleton.getRootBone().setRotation(-90);

        SpineSkeleton.drawSkeletonAt(polygonSpriteBatch, animation.platformObject.skeleton, cameraPos);
        collision.draw(polygonSpriteBatch, cameraPos);
    }

    @Override
    public void update() {

        animation.updateTransform();

        collision.updatePosition();
        GameEntity player = GameplayScreen.gameWorld.getPlayer();
        this.position.coordX = player.animation.platformObject.skeleton.findBone("body").getWorldX();
        this.position.coordY = player.animation.platformObject.skeleton.findBone("body").getWorldY();


        // isRunning is checked first, so once the timer has been stopped here or in deactivate,
        // tick is not called again.
        if (shieldTimer.isRunning() && shieldTimer.tick()) {
            shieldTimer.stop();
            setRemove(true);
            GameplayScreen.getInstance().resetFadeAlpha();
        }
    }

    @Override
    public void updateObjectBounds() {
        // A box of the collision size centered on position; a 40 by 20 shape at (100, 50) gives
        // left 80, right 120, top 40, bottom 60.
        left = this.position.coordX - collision.getWidth() / 2f;
        right = this.position.coordX + collision.getWidth() / 2f;

        top = this.position.coordY - collision.getHeight() / 2f;
        bottom = this.position.coordY + collision.getHeight() / 2f;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject obj) {
        return false;
    }

    @Override
    public void animationEvent(int trackEntry, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackEntry) {
    }

    @Override
    public void resetGameObject() {
    }
}
