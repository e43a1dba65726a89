package projectiles;

import app.common.ObjectList;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;

/**
 * Base of a beam weapon: a quad collider from the muzzle to an end point that hits whatever it
 * overlaps while active. Subclasses move the beam in updateBullet and draw it in paintBullet.
 */
public abstract class Laser extends AnimatedGameObject {
    public EnemyEntity player;
    public int laserType;
    public boolean active = true;
    public boolean visible = true;
    /**
     * Separate from active: onCollision hits only when active is true and inactive is false.
     */
    public boolean inactive;
    public boolean powered;
    public boolean stopRequested;
    public boolean hitSoundPlayed;
    public boolean playsHitSound = true;
    /**
     * Rotation before this frame's updateBullet moved the beam.
     */
    public float oldRotation;
    public Vec3 endPoint = new Vec3();

    public Laser(int id, int type) {
        super(id);
        this.laserType = type;
        // The collider starts as a four-corner quad of zeros; setPolygon places it.
        collision = new PolygonCollider("laserCollider", new float[]{0, 0, 0}, new float[4][2], 0, 0, 0, 0, null);
        // Null when no game world exists yet, so subclasses cannot assume a player.
        player = GameplayScreen.gameWorld == null ? null : GameplayScreen.gameWorld.getPlayer();
    }

    public abstract void updateBullet();

    public abstract void paintBullet(PolygonSpriteBatch batch, Vec3 camera);

    public abstract void onHit(AnimatedGameObject other);

    public abstract void onHitEnd(AnimatedGameObject other);

    public void paintOverlay() {
    }

    public void updateCollision() {
        collision.updatePosition();
    }

    public void postUpdate() {
    }

    public void resetBullet() {
    }

    public void checkRemoval() {
    }

    public Vec3 getTargetPoint() {
        return endPoint;
    }

    @Override
    public void update() {
        // Taken before updateBullet, so it holds the previous frame's rotation.
        oldRotation = rotation;
        updateBullet();
        checkRemoval();
        postUpdate();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camera) {
        // The overlay paints even when the beam itself is hidden or inactive.
        if (visible && active) paintBullet(batch, camera);
        paintOverlay();
    }

    /**
     * An active beam hits what it overlaps; the hit sound flag is cleared when it stops touching.
     */
    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // A beam that is off ends the hit on whatever it still overlaps.
        if (active && !inactive) {
            onHit(other);
        } else {
            onHitEnd(other);
        }
        return false;
    }

    @Override
    public void clearCollisions() {
        // Lets the hit sound play again on the next contact.
        hitSoundPlayed = false;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDrawOrder(float drawOrder) {
        this.drawOrder = drawOrder;
    }

    /**
     * Places the beam quad: position is its origin and quad its four corners relative to it.
     */
    public void setPolygon(float[] position, float[][] quad) {
        // The quad goes on the collider's otherChild, not on collision itself.
        PolygonCollider polygon = collision.otherChild;
        polygon.setPosition(position[0], position[1]);
        polygon.setVertices(quad);
        // Recomputed after the vertices change; without it the old box stays.
        polygon.updateAabb();
    }

    public void setEndPoints(Vec3 start, Vec3 end) {
        position.set(start);
        endPoint.set(end);
    }

    /**
     * Lets the beam play its closing animation, which removes it when it ends.
     */
    public void playEndAnimation() {
        // Set before the animation starts, so the beam already counts as stopping.
        stopRequested = true;
        animation.setAnimation(1, false, 1);
    }

    @Override
    public void resetGameObject() {
        resetBullet();
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Frees every pooled beam of a class before its pool is dropped.
     */
    public static void clearPool(ObjectPool pool, Class cls) {
        // No pool, or no list for this class: nothing to free.
        if (pool == null || pool.pools.get(cls) == null) return;
        ObjectList list = (ObjectList) pool.pools.get(cls);
        // Each pooled beam is freed before the list is emptied; clearing first would lose them.
        for (int i = 0; i < list.size(); i++) {
            ((Laser) list.get(i))._deallocateClass();
        }
        list.clear();
    }
}
