/*
 * Runs a timed laser that follows the player. The constructor records itself in the static
 * instance, builds a LaserBullet ray, adds it to LevelManager, then calls initialize, which starts
 * the shared laserTimer and pauses the player's running BulletSpawner children. Each update
 * repositions the ray and rebuilds its collision quad from the player's position and this object's
 * rotation. When a timer tick reports true, or deactivate is called, the spawners are resumed, the
 * ray is disabled and the laser marks itself for removal. Static fields expose this state to other
 * code.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.booster.BoosterManager;
import app.laser.LaserBullet;
import app.screens3.GameplayScreen;
import app.camera.CameraManager;
import app.common.ObjectCursor;
import app.common.ObjectList;
import collision.PolygonCollider;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;

public class Laser extends SimpleGameObject {

    /**
     * True from initialize until the timer ends or deactivate runs.
     */
    public static boolean laserActive;
    public static FrameTimer laserTimer;
    public static Laser instance;
    public static LaserBullet laserRay;
    /**
     * Distance from the laser position to the unrotated end point; the constructor sets it to
     * 1200.
     */
    public static int laserLength;
    public static VfxData muzzleBone;

    public Laser(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);
        instance = this;
        AnimationIds.loadLaserAnimations();

        muzzleBone = VfxData.parseSpec("laserMuzzle");
        laserRay = new LaserBullet(77, entityMapInfo, damage, true, "laser5", "ray.png", muzzleBone);
        // Both ends start at the laser position; updateLaser overwrites them every frame.
        laserRay.startPoint = new Vec3(position.coordX, position.coordY);
        laserRay.endPoint = new Vec3(position.coordX, position.coordY);
        LevelManager.getInstance().addEntity(laserRay);
        laserRay.setPersistent(true);
        laserLength = 1200;

        // Must run after laserRay is built, because initialize enables the ray.
        initialize();


    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void deactivate() {
        // Acts only once an instance has been constructed, and repeats the shutdown that update
        // performs when the timer ends.
        if (instance != null) {
            laserTimer.stop();
            ObjectList entities = GameplayScreen.gameWorld.getPlayer().childrenList;
            if (entities != null) {
                ObjectCursor it = entities.iterator();
                while (it.next()) {
                    GameEntity entity = (GameEntity) it.current();
                    // Children with ID 353 are cast to BulletSpawner. A spawner is restarted only
                    // if its timer is stopped and it still has a parent bone.
                    if (entity != null && entity.ID == 353) {
                        BulletSpawner spawner = (BulletSpawner) entity;
                        if (!spawner.spawnTimer.isRunning() && spawner.parentBone != null)
                            spawner.activate();
                    }
                }
            }
            laserRay.setHasHit(false);
            laserRay.disabled = true;
            setRemove(true);
            laserActive = false;
            GameplayScreen.getInstance().isTimeScaling();
        }


    }


    public final void updateLaser() {

        // The laser is pinned to the player before the end point is derived from that position.
        position.coordX = GameplayScreen.gameWorld.getPlayer().position.coordX;
        position.coordY = GameplayScreen.gameWorld.getPlayer().position.coordY;

        // The end point comes from the point laserLength to the right of the laser, passed to
        // GeometryUtil with the laser position as the first point and the laser's rotation.
        float x = GeometryUtil.rotatePointX(position.coordX, position.coordY, position.coordX + laserLength, position.coordY, rotation);
        float y = GeometryUtil.rotatePointY(position.coordX, position.coordY, position.coordX + laserLength, position.coordY, rotation);

        // Under a parent with ID 100, the end Y is replaced by the camera rect Y and only the
        // rotated X is kept.
        if (parent.ID == 100) {
            y = CameraManager.getRectY();
        }
        laserRay.startPoint.coordX = position.coordX;
        // The ray's start is raised by 10, while the collision quad below starts at the unshifted
        // position.
        laserRay.startPoint.coordY = position.coordY + 10;

        laserRay.endPoint.coordX = x;
        laserRay.endPoint.coordY = y;

        // Scaled ray height, a quarter of which becomes the quad's half-thickness. For example,
        // height 80 at scale 1 gives scaleY 80 and thickness 20.
        int scaleY = (int) (laserRay.animation.getHeight() * entityMapInfo.scale[1]);

        //collision
        int thickness = (scaleY) / 4;

        // This is float division, so an end X equal to the laser X gives an infinite or NaN ratio
        // rather than an exception.
        float angle = GeometryUtil.atanDegrees((position.coordY - y) / (position.coordX - x));
        // These thickness-scaled offsets widen the quad on both sides of the ray. Width and height
        // are the span from the start to the end point.
        float cos = thickness * GeometryUtil.cos(angle);
        float sin = thickness * GeometryUtil.sin(angle);
        float width = x - position.coordX;
        float height = y - position.coordY;

        PolygonCollider otherChild = laserRay.collision.otherChild;

        float startX = 0;
        float startY = 0;

        // quad around the ray, relative to the collider offset
        otherChild.vertices[0].coordX = startX - cos;
        otherChild.vertices[0].coordY = startY + sin;

        otherChild.vertices[1].coordX = startX + cos;
        otherChild.vertices[1].coordY = startY - sin;

        otherChild.vertices[2].coordX = startX + width + cos;
        otherChild.vertices[2].coordY = startY + height - sin;

        otherChild.vertices[3].coordX = startX + width - cos;
        otherChild.vertices[3].coordY = startY + height + sin;

        // The vertices are relative to zero, so this offset places the whole quad at the laser
        // position.
        otherChild.offset[0] = position.coordX;
        otherChild.offset[1] = position.coordY;

        // Called last, after the start, the end and the quad have all been rewritten.
        laserRay.updateObjectBounds();
    }

    public void initialize() {
        // The duration comes from the entity's LaserTimer attribute, falling back to the booster
        // config property. Float.parseFloat throws if the chosen value is null or not numeric.
        String laserTimer = (String) entityMapInfo.attributes.getOrDefault("LaserTimer", (String) AnimationIds.boosterConfig.properties.get("LaserTimer"));
        Laser.laserTimer = new FrameTimer(Float.parseFloat(laserTimer));
        Laser.laserTimer.start();
        ObjectList entities = GameplayScreen.gameWorld.getPlayer().childrenList;
        if (entities != null) {
            ObjectCursor it = entities.iterator();
            while (it.next()) {
                GameEntity entity = (GameEntity) it.current();
                if (entity != null && entity.ID == 353) {
                    BulletSpawner spawner = (BulletSpawner) entity;
                    // Only spawners whose timer is running are paused; the restart check later
                    // looks for a stopped timer.
                    if (spawner.spawnTimer.isRunning()) {
                        spawner.deactivate();
                    }
                }
            }
        }
        laserActive = true;
        laserRay.setHasHit(true);
        laserRay.disabled = false;
    }


    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Activates the laser booster through BoosterManager after the base cleanup.
        BoosterManager.activateBooster("laser");
    }

    @Override
    public void update() {
        // Ray geometry is refreshed before the timer check, so it is positioned even on the final
        // frame.
        updateLaser();
        if (laserTimer.isRunning()) {
            // A true tick ends the laser: the timer stops, the spawners resume, the laser is
            // marked for removal and the ray is switched off.
            if (laserTimer.tick()) {
                laserTimer.stop();
                ObjectList entities = GameplayScreen.gameWorld.getPlayer().childrenList;
                if (entities != null) {
                    ObjectCursor it = entities.iterator();
                    while (it.next()) {
                        GameEntity entity = (GameEntity) it.current();
                        if (entity != null && entity.ID == 353) {
                            BulletSpawner spawner = (BulletSpawner) entity;
                            if (!spawner.spawnTimer.isRunning() && spawner.parentBone != null)
                                spawner.activate();
                        }
                    }
                }
                setRemove(true);
                laserActive = false;
                laserRay.setHasHit(false);
                laserRay.disabled = true;
                GameplayScreen.getInstance().isTimeScaling();
            }
        }

    }

    @Override
    public boolean onCollision(AnimatedGameObject otherObject) {
        // Always returns false; the hit quad is built on laserRay's collider instead.
        return false;
    }

    /**
     * Draws nothing itself; the ray was added to LevelManager as a separate entity.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {

    }


}
