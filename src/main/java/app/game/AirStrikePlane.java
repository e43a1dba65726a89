/*
 * A player-side air-strike plane that crosses the top of the camera view, drops bombs at intervals
 * and damages enemies it touches. The constructor loads the shared CSV config, builds the skeleton
 * and collision at the camera's left edge, and starts the strike timer. On each update the plane
 * keeps pace with the scene scroll and pins its height near the camera top. Whenever the timer
 * fires, dropBomb aims a bomb at one of ten bottom-of-screen columns. The static config and
 * hitTargets are shared by all planes, and hitTargets is emptied whenever a new plane is built.
 */
package app.game;

import app.camera.CameraManager;
import game.collision.BaseBullet;
import game.collision.TrailSettings;
import collision.RectShape;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.RandomBag;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.UnitPhysics;
import com.taltavik.newgameproject.VfxData;
import app.bullets.AirStrikeBomb;
import app.screens3.GameplayScreen;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.PlatformService2;

public class AirStrikePlane extends AnimatedGameObject {
    /**
     * Parsed once per plane from the config's "impactVFX" property and handed to every bomb this
     * plane spawns.
     */
    public final VfxData impactVfx;

    /**
     * Supplies the column number, 1 to 10, that each bomb is aimed at.
     */
    public RandomBag strikeColumns;
    /**
     * A single settings object that dropBomb reconfigures and passes to AirStrikeBomb.spawn for
     * every bomb.
     */
    public TrailSettings markerSprite;
    public Bone explosionBone;
    public boolean isDeallocated = false;

    public FrameTimer strikeTimer;
    public float strikeInterval;

    public float angle;
    public float lookAhead;

    public final EnemyEntity scene;

    /**
     * Shared by all instances; loaded on first use and released only by _deallocateStatic.
     */
    public static EnemyConfig config;
    /**
     * Enemies already damaged, keyed by UID, so that each enemy is hit once; shared across planes.
     */
    public static KeyValueMap hitTargets;

    public AirStrikePlane(EnemyEntity scene) {
        super(312);
        this.scene = scene;
        AnimationIds.loadAll();
        // loadConfig must run before initialize, because initialize reads movementSpeed and
        // strikeInterval, which loadConfig fills.
        loadConfig();
        initialize();
        updateObjectBounds();
        // Two above the root layer; bombs are drawn one below the plane.
        drawOrder = GameplayScreen.gameWorld.getRootLayer().drawOrder + 2;
        if (hitTargets == null) hitTargets = new KeyValueMap();
        // Cleared so that enemies hit by an earlier plane can be damaged again by this one.
        hitTargets.clear();
        BaseBullet.registerPoolClass();
        // Relies on loadConfig having set the static config above.
        impactVfx = VfxData.parseSpec((String) config.properties.get("impactVFX"));
        // Ten entries to match the tenths of screen width that dropBomb divides the view into.
        strikeColumns = new RandomBag(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
    }

    private void loadConfig() {
        // Only the first plane reads the CSV; later planes reuse the cached config.
        if (config == null) {
            config = new EnemyConfig("Configs/GameObjects/Player/AirStrikePlane.csv");
        }
        maxHP = currentHP = config.hp;
        strikeInterval = config.timeInterval;
        movementSpeed = config.speed;
    }

    public void initialize() {
        animation = new BoneBoundEntity(this, AnimationIds.airStrikeSkeleton);
        animation.setAnimation(AnimationNames.AirStrikePlane.fly, false, -1);
        animation.platformObject.skeleton.setFlipX(true);
        explosionBone = animation.platformObject.skeleton.findBone("explosionBone1");
        collision = new RectShape(this);
        collision.setLayer("bulletIgnorePlatform");
        position.coordX = CameraManager.cameraRect.getLeft();
        // Starting height is 15% of camera height below the top, but update resets it to 5% on the
        // first frame.
        position.coordY = CameraManager.getRectTop() - CameraManager.getRectHeight() * 0.15f;
        velocity.coordX = movementSpeed;
        velocity.coordY = 1;
        angle = 0;
        lookAhead = 100;
        // The interval comes from config.timeInterval via loadConfig.
        strikeTimer = new FrameTimer(strikeInterval);
        strikeTimer.start();
        markerSprite = new TrailSettings();
    }

    @Override
    public void update() {
        // Adding the scene's scroll lets the plane keep pace with a moving camera, on top of its
        // own horizontal movement below.
        if (scene.movementEnabled) position.coordX += scene.scrollSpeed * deltaTime;
        // Removed only once it is a full animation width past the right edge, so it leaves the
        // screen completely first.
        if (position.coordX > CameraManager.cameraRect.getRight() + animation.getWidth()) setRemove(true);
        angle += 1.5f;
        // Recomputed from the camera each frame, so the plane follows vertical camera movement;
        // with a top of 100 and a height of 1000, y becomes 50.
        position.coordY = (float) (CameraManager.getRectTop() - CameraManager.getRectHeight() * 0.05);
        UnitPhysics.moveHorizontally(this);
        // Each time advance reports true, one bomb is dropped.
        if(strikeTimer.advance(deltaTime)){
            dropBomb();
        }
        animation.updateTransform();
        collision.updatePosition();
    }

    // Aims a bomb from a random point across the screen at one of ten bottom columns.
    private void dropBomb(){
        // The launch point is a random x anywhere across the current camera width.
        float strikeX = PlatformService2.randomFloat(CameraManager.getRectLeft(), CameraManager.getRectRight());
        // Vertical launch point is the explosion bone's world y plus half the animation height.
        float strikeY = explosionBone.getWorldY()+animation.getHeight()/2;
        float column = (Integer) strikeColumns.next();
        // Column c spans the tenths (c-1)/10 to c/10 of the camera width; with left=0, width=1000
        // and column 3 this gives 200 to 300, aimed at 250.
        float leftMargin = CameraManager.getRectLeft() + CameraManager.getRectWidth() * ((column-1)/10f);
        float rightMargin = CameraManager.getRectLeft() + CameraManager.getRectWidth() * (column/10f);
        // The target sits 10% of camera height inside the bottom edge, and the angle is truncated
        // to a whole number.
        float strikeAngle = (int) GeometryUtil.angleBetween(strikeX, strikeY, (leftMargin + rightMargin)/2, CameraManager.getRectBottom() - CameraManager.getRectHeight()*0.1f);

        // The draw order of drawOrder-1 puts the bomb one layer below the plane.
        markerSprite.configure(strikeX, strikeY, 1, 1, 2, 2, 0, 2, false, drawOrder-1);
        float dx = GeometryUtil.cos(strikeAngle);
        // The direction vector comes from the truncated angle, with its y component negated before
        // being stored.
        float dy = -GeometryUtil.sin(strikeAngle);
        markerSprite.directionX = dx;
        markerSprite.directionY = dy;
        // The sprite is turned 180 from the travel angle.
        markerSprite.angle = strikeAngle - 180;
        markerSprite.impactVfx = impactVfx;
        AirStrikeBomb.spawn(markerSprite);
    }

    @Override public void delayedUpdate() { }

    @Override
    public void animationEvent(int trackId, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackId) {
    }

    @Override public void resetGameObject() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 point) {
        collision.draw(spriteBatch, point);
    }

    /**
     * Releases the shared config, then calls _deallocateClass on every entity still recorded in
     * hitTargets before dropping the map.
     */
    public static void _deallocateStatic() {
        if (config != null) config.release();
        config = null;
        if (hitTargets != null) {
            for (ObjectCursor t = hitTargets.keyIterator(); t.next(); ) {
                if (hitTargets.get(t.current()) != null) ((GameEntity) hitTargets.get(t.current()))._deallocateClass();
            }
            hitTargets.clear();
        }
        hitTargets = null;
    }

    /**
     * Resets the statics to null without releasing them, so that the next plane reloads the config
     * and recreates the map.
     */
    public static void _initStatic() {
        config = null;
        hitTargets = null;
    }

    @Override
    public void _deallocateClass() {
        // isDeallocated blocks re-entry while this teardown, including the base call, runs; it is
        // set back to false afterwards.
        if (isDeallocated) return;
        isDeallocated = true;
        if (markerSprite != null) markerSprite.dispose();
        markerSprite = null;
        if (strikeTimer != null) strikeTimer.resetFlag();
        strikeTimer = null;
        explosionBone = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean onCollision(AnimatedGameObject collidingGo) {
        // Only enemies take damage, and each UID takes 2 damage once until hitTargets is cleared.
        if (collidingGo.isEnemy) {
            if (hitTargets.get(collidingGo.getUID()) == null) {
                hitTargets.put(collidingGo.getUID(), collidingGo);
                collidingGo.takeDamage(this, 2f);
            }
        }
        // Returns false for every collision.
        return false;
    }
}
