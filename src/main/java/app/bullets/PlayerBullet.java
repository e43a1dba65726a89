/*
 * Hit bullet spawned by flame attacks: it is taken from a pool, registered with LevelManager,
 * moved by TrailMotion at speed 17 and removed when lifetimeTimer fires. Its rectangular box is
 * stretched along the travel angle, which elapsedTime holds from initFromSpawn on.
 */
package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;

import game.collision.BaseBullet;
import game.collision.TrailMotion;
import game.collision.TrailSettings;
import collision.RectShape;

public class PlayerBullet extends BaseBullet {

    public static ObjectPool pool;
    /**
     * UID of the newest spawned bullet, overwritten on each spawn.
     */
    public static int lastSpawnedUid;

    public FrameTimer lifetimeTimer;
    public FrameTimer flashTimer;

    public PlayerBullet() {
        super(123, 1);
        collision = new RectShape(this);
        collision.setLayer("playerBullet");
        hitId = 13;
        lifetimeTimer = new FrameTimer(0.9f);
        flashTimer = new FrameTimer(0.5f);
        movementSpeed = 17.0f;
    }

    public static PlayerBullet spawn(TrailSettings params) {
        PlayerBullet bullet = (PlayerBullet) pool.obtain(PlayerBullet.class);
        lastSpawnedUid = bullet.UID;
        // Initialized before it is added to both the entity list and gameObjects.
        bullet.initFromSpawn(params);
        LevelManager.getInstance().addEntity(bullet);
        LevelManager.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        collision.draw(polygonSpriteBatch, point);
        drawBounds(polygonSpriteBatch, point);
    }

    @Override
    public void updateAnimation() {}

    @Override
    public void updateBullet() {
        if (lifetimeTimer.advance(deltaTime)) {
            lifetimeTimer.stop();
            setRemove(true);
        }
        // Each time flashTimer fires during the bullet's life, hitRegistry is emptied.
        if (flashTimer.advance(deltaTime)) {
            hitRegistry.clear();
        }
        TrailMotion.integrate(this, movementSpeed);
    }

    @Override
    public void onDestroyed() {}

    @Override
    public void onAfterCollision(AnimatedGameObject other) {}

    @Override
    public void onHit(AnimatedGameObject other) {}

    @Override
    public void updateCollision() {
        // Stretch the hit box along the travel direction
        float angle = elapsedTime;
        float cosV = GeometryUtil.cos(angle);
        float sinV = GeometryUtil.sin(angle);
        collision.rectChild.resizeTo(
            Math.abs(200.0f * Math.abs(cosV) + 100.0f * Math.abs(sinV)),
            Math.abs(100.0f * Math.abs(cosV) + 200.0f * Math.abs(sinV)));
    }

    @Override
    public void animationEvent(int event, float loopCount, String animId) {}

    @Override
    public void animationStateComplete(int id) {}

    public void initFromSpawn(TrailSettings params) {
        initialize();
        loadFromTemplate(params);
        currentHP = params.hp;
        maxHP = params.hp;
        setRemove(false);
        float x = position.coordX;
        // Provisional 200 by 200 bounds, replaced by the collision extents in updateObjectBounds
        // below.
        left = x - 100.0f;
        right = x + 100.0f;
        float y = position.coordY;
        top = y - 100.0f;
        bottom = y + 100.0f;
        Vec3 vel = velocity;
        float angle;
        // A horizontal velocity maps straight to 0 or 180; a zero velocity also gets 180, since
        // coordX is not positive.
        if (vel.coordY == 0.0f) {
            angle = (vel.coordX > 0.0f) ? 0.0f : 180.0f;
        } else {
            angle = GeometryUtil.atan2Degrees(vel.coordX, -vel.coordY);
        }
        elapsedTime = angle;
        hitRegistry.clear();
        // The box starts at 100 by 100 until the first updateCollision.
        collision.rectChild.resizeTo(100.0f, 100.0f);
        updateObjectBounds();
        lifetimeTimer.start();
        flashTimer.start();
        initializeFromConfig(params);
    }

    @Override
    public void onDestroy() {
        // Stops a still-running lifetime timer before the instance returns to the pool.
        if (lifetimeTimer.isRunning()) lifetimeTimer.stop();
        pool.release(this);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds follow the collision shape's extents.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }
}
