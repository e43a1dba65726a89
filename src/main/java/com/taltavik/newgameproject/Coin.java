/*
 * Implements a collectible coin drawn from a Spine skeleton. Coins are created one at a time by
 * create or in random bursts by spawnCoins, and are added to LevelManager's entity list. Each
 * frame, a coin moves by its velocity. Once a collision with the player marks it attracted, or
 * while input is blocked, it is pulled toward the player and collected within 400 units, which
 * adds one coin to GameStats, plays sound 111 and flags it for removal. While MagnetPickup's timer
 * runs, it is also eased toward the player.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import app.common.PlatformService2;
import app.screens3.GameplayScreen;
import collision.RectShape;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.SpineSkeleton;

public class Coin extends AnimatedGameObject {
    /**
     * Both ids hash the same string, so they are equal, and animationStateComplete restarts the
     * same animation as a loop.
     */
    public static final int coinEventId = PlatformService2.hashString("coin");
    public static final int coinIdleAnim = PlatformService2.hashString("coin");
    public boolean collected;
    public boolean attracted;
    /**
     * Lerp factor toward the player. It starts at 0.3 and grows by 0.01 on each attracted frame.
     */
    public float followSmoothing;


    /**
     * Does none of the skeleton, collision or smoothing setup that the (x, y) constructor
     * performs.
     */
    public Coin(EntityMapInfo entityMapInfo) {
        super(359, entityMapInfo);
    }

    /**
     * Each coin is placed up to 60 units off in X and 50 in Y, is given a random sideways velocity
     * in [-1, 1] and an upward one in [1.5, 2], and is drawn 5 above the player. This requires a
     * player to exist.
     */
    public static void spawnCoins(Vec3 entity) {
        // Random 30–50 coins
        int count = PlatformService2.randomIntInRange(30, 50);
        Coin[] coins = new Coin[count];

        for (int i = 0; i < count; i++) {

            float spawnX = entity.coordX + PlatformService2.randomIntInRange(-60, 60);
            float spawnY = entity.coordY + PlatformService2.randomIntInRange(-50,50);
            coins[i] = new Coin(spawnX, spawnY);
            // Replaces the constructor's (0, 1.5) velocity.
            coins[i].velocity = new Vec3(PlatformService2.randomFloat(-1.0f, 1.0f), PlatformService2.randomFloat(1.5f, 2.0f));

            LevelManager.getInstance().allEntities.add(coins[i]);
            coins[i].drawOrder = GameplayScreen.gameWorld.getPlayer().drawOrder + 5;
        }
    }

    public static Coin create(float x, float y) {
        Coin newCoin = new Coin(x, y);
        LevelManager.getInstance().allEntities.add(newCoin);
        return newCoin;
    }

    public Coin(float x, float y) {
        super(359);
        // setXY writes into the position and velocity that the superclass constructor must already
        // have created.
        this.position.setXY(x, y);
        this.velocity.setXY(0.0f, 1.5f);


        this.animation = new BoneBoundEntity(this, AnimationIds.coinSkeleton);
        animation.setAnimation(coinEventId, false, 1);

        collision = new RectShape(this);
        collision.rectChild.anchorX = -1500;
        collision.rectChild.anchorY = -1500;
        collision.setLayer("onlyWithPlayer");

        this.followSmoothing = 0.3f;

        // Loads sound id 111 on every construction; collect plays that same id.
        SoundManager.loadSound(111,"audio/player/coinCollected.ogg");
        animation.platformObject.setTimeScale(3);
    }

    @Override
    public void animationEvent(int key, float trackTime, String event) {
    }

    @Override
    public boolean onCollision(AnimatedGameObject with) {
        // A collected coin ignores further contacts.
        if (collected) return false;
        // Requires both ID 100 and the world's player check; contact only starts the attraction,
        // and collection happens in update.
        if (with.ID == 100 && GameplayScreen.gameWorld.isPlayer(with)) {
            attracted = true;
        }
        return false;
    }

    public final void collect() {
        collected = true;
        // Moving the coin to the ignore layer stops further collisions before the removal flag
        // takes effect.
        collision.setLayer("ignoreCollisions");

        GameStats.addCoins(1);

        SoundManager.playSoundWithVolume(111, 1.0f, false);
        setRemove(true);
    }

    @Override
    public void animationStateComplete(int key) {
        // After the one-shot animation finishes, it is restarted looped with no end.
        if (key == coinEventId) {
            animation.setAnimation(coinIdleAnim, true, -1);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Vec3 cameraOffset) {
        SpineSkeleton.drawSkeletonAt(polyBatch, animation.platformObject.skeleton, cameraOffset);
        collision.draw(polyBatch, cameraOffset);
    }

    @Override
    public void update() {
        GameEntity player = GameplayScreen.gameWorld.getPlayer();

        // An idle coin only counts toward updatedCount. Blocked input forces attraction even
        // without contact.
        if (!attracted && !GameplayScreen.inputBlocked) {
            LevelManager.updatedCount++;
        } else {
            // Distance is measured before the lerp, so collection uses the position from the start
            // of the frame.
            float distance = GeometryUtil.distance(player.position, this.position);
            position.coordX = GeometryUtil.lerp(position.coordX, player.position.coordX, this.followSmoothing);
            position.coordY = GeometryUtil.lerp(position.coordY, player.position.coordY, this.followSmoothing);
            // Example: 0.30, 0.31, 0.32 and so on, reaching 1.0 after 70 attracted frames.
            this.followSmoothing +=0.01f;
            if (distance < 400) {
                collect();
            }
        }
        // Velocity is still applied after the pull toward the player.
        position.coordX += velocity.coordX * deltaTime;
        position.coordY += velocity.coordY * deltaTime;

        animation.updateTransformSkipFrames(3);
        collision.updatePosition();

        // This pull runs after collision.updatePosition, so the collision shape lags the final
        // position by one frame.
        if (MagnetPickup.shieldTimer != null && MagnetPickup.shieldTimer.isRunning()) {
            GameEntity playerUp = GameplayScreen.gameWorld.getPlayer();
            position.coordX = MathUtils.lerp(position.coordX, playerUp.position.coordX, MagnetPickup.coinLerpX);
            position.coordY = MathUtils.lerp(position.coordY, playerUp.position.coordY, MagnetPickup.coinLerpY);
        }

    }
}
