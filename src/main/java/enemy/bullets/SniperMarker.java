/*
 * A pooled projectile with no config that moves through TrailMotion.integrate until its Y falls
 * below the top of the camera rectangle. At that point it drops its collision, hides, flags itself
 * for removal and spawns a separate enemy.SniperMarker entity at markerPosition, one draw order
 * above the current layer. The instance owns markerPosition and disposes it in _deallocateClass.
 */
package enemy.bullets;

import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.platform.SpineSkeleton;
import game.collision.BaseBullet;
import game.collision.TrailMotion;

public class SniperMarker extends BaseBullet {

    /**
     * Target point for the spawned marker, kept apart from the bullet's own position.
     */
    public Vec3 markerPosition; //XY
    public boolean isDeallocating = false;

    public SniperMarker() {
        super(612, 2);

        animation = new BoneBoundEntity(this, AnimationIds.enemyBulletsSkeleton);
        SpineSkeleton anim = animation.platformObject;
        if(anim!= null) bone = anim.skeleton.findBone("bloodBone");
        markerPosition = new Vec3();
    }

    @Override
    public void renderBullet(PolygonSpriteBatch spriteBatch, Vec3 pointToUseForRendering) {
        SpineSkeleton.drawSkeletonAt(spriteBatch, animation.platformObject.skeleton, pointToUseForRendering);
    }

    @Override
    public void updateBullet() {
        TrailMotion.integrate(this, 1.0f);

        //Check Bounds
        if(position.coordY < CameraManager.getRectTop())
        {
            // Collision, visibility and the removal flag are all dropped before spawnMarker runs.
            this.collision = null;
            this.isHidden = true;
            setRemove(true);
            spawnMarker();
        }
    }

    @Override
    public void onHit(AnimatedGameObject hitObject) {}

    @Override
    public void onAfterCollision(AnimatedGameObject hitObject) {}

    @Override
    public void onDestroy() { pool.release(this); }

    /**
     * Does nothing here; the marker is spawned from updateBullet instead.
     */
    @Override
    public void onDestroyed() { }

    @Override
    public void animationEvent(int trackID, float trackTime, String eventName) {}

    @Override
    public void animationStateComplete(int trackID) {}

    @Override
    public void _deallocateClass() {
        if(isDeallocating)
            return;

        isDeallocating = true;
        // markerPosition is disposed and cleared before super._deallocateClass runs; the null
        // check lets a second pass skip it.
        if(markerPosition!=null)
            markerPosition.dispose();
        markerPosition = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    public final void spawnMarker()
    {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.name = "SniperMarkerSingle";
        // Z is the current layer's drawOrder plus 1, so drawOrder 4 places the marker at 5.
        entityMapInfo.position = new float[]{markerPosition.coordX, markerPosition.coordY, GameplayScreen.gameWorld.getCurrentLayer().drawOrder + 1};
        entityMapInfo.rotation = new float[]{0, 0, 0};
        entityMapInfo.scale = new float[]{1, 1, 0};
        entityMapInfo.tintColor = new float[]{1, 1, 1, 1};
        entityMapInfo.attributes = new KeyValueMap();

        // Written with its full name because this bullet class has the same simple name.
        enemy.SniperMarker marker = new enemy.SniperMarker(2, entityMapInfo);
        marker.active = true;
        // Registers the marker with LevelManager under its entity name, with an empty attribute
        // map.
        EntitySpawner.addEntity(LevelManager.getInstance(), marker, marker.entityMapInfo.name, marker.entityMapInfo.attributes);
    }

    public static  void _initStatic()
    {
        pool = null;
    }

    public static  void _deallocateStatic()
    {
        // Deallocates each non-null pooled marker bullet, clears every list and then disposes the
        // pool.
        if(pool!= null) {
            Object[] arr =  pool.pools.values();

            for (int i = 0; i < pool.pools.size(); i++) {
                ObjectList arrPool = (ObjectList) arr[i];
                for (int j =0; j < arrPool.size(); j++)
                    if(arrPool.get(j)!= null) {
                        ((SniperMarker) arrPool.get(j))._deallocateClass();
                    }
                arrPool.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static ObjectPool pool;
}
