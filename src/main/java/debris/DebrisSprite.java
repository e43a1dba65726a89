/*
 * Short-lived falling sprites for debris, drawn from one shared pool of 100 instances built by
 * createPool. spawn takes a free instance, loads its bitmap and copies position, velocity, scale
 * and angle from the TrailSettings, then adds it to the current level. Each update moves it,
 * applies gravity and snaps it onto the collider below. Once grounded it stops, and its life timer
 * runs until the sprite flags itself for removal; onDestroy then hands it back to the pool.
 */
package debris;

import game.collision.TrailSettings;

import app.debug.DebugManager;
import collision.PolygonCollider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.UnitPhysics;
import com.taltavik.platform.Bitmap;

public class DebrisSprite extends AnimatedGameObject {

	public static ObjectPool pool;

	public Bitmap image;
	public FrameTimer lifeTimer;

	public DebrisSprite() {
		super(555);
		name = getClass().getSimpleName() + getUID();
		lifeTimer = new FrameTimer(2f);
	}

	public static DebrisSprite spawn(String image, TrailSettings config) {
		// When every preallocated instance is out, obtain gives null: nothing is added to the
		// level and null is returned.
		DebrisSprite bullet = (DebrisSprite) pool.obtain(DebrisSprite.class);

		if (bullet == null) {
			DebugManager.log("Debris Pool Empty", (short) 2);
		} else {
			bullet.init(image, config);
			EntitySpawner.addEntity(LevelManager.getInstance(), bullet, bullet.name, null);
		}
		return bullet;
	}

	/**
	 * Create the object pool of debris sprites
	 */
	public static void createPool() {
		// Only the first call builds the pool; later DebrisSpawner constructions reuse it.
		if (pool == null) {
			try {
				pool = new ObjectPool();
				(pool).preallocate(DebrisSprite.class, 100);
			} catch (Exception e) {
				DebugManager.logInfo("Error creating Debris Pool");
				e.printStackTrace();
			}
		}
	}

	// =========HELPERS===========
	public final void init(String image, TrailSettings config) {
		// Packing is set to NONE only for this load and is reset straight after it.
		Bitmap.resetPacking(Bitmap.Packing.NONE);
		this.image = new Bitmap(image);
		Bitmap.resetPackingMode();
		// Replaces the constructor's 2 seconds. Since update advances the timer only while
		// grounded, a recycled sprite rests 5 seconds after landing.
		lifeTimer.setDurationSeconds(5f);
		lifeTimer.start();
		isOnGround = false;
		setRemove(false);
		applyTransform(config);
	}

	public final void applyTransform(TrailSettings config) {
		maxVelocityY = 10f;
		gravity = 0.2f;
		position.setXY(config.spawnX, config.spawnY);
		velocity.setXY(config.directionX, config.directionY);
		setScale(config.scaleX, config.scaleY);
		rotation = config.angle;
	}

	/**
	 * Snap the debris to the terrain surface below it.
	 * Steps, vertically: find a collider under the point below the sprite center,
	 * read the surface height at this X, place the sprite so its bottom touches the
	 * surface, mark the sprite as on-ground.
	 */
	public void snapToGround() {
		float debrisX = position.coordX;
		float debrisY = position.coordY + image.getHeight() / 2;

		PolygonCollider collider = LevelManager.getInstance().pickEntity(debrisX, debrisY, belowCollisionPoly);

		if (collider != null) {
			float groundY = GeometryUtil.closestValue(collider.getYRange(debrisX), debrisY);
			// Places the sprite's bottom edge on the surface, rounded up: groundY 100.4 with an
			// image height of 20 gives ceil(90.4) = 91.
			position.coordY = (float) Math.ceil(groundY - image.getHeight() / 2);
			isOnGround = true;
			// Kept and passed to the next pickEntity call.
			belowCollisionPoly = collider;
		} else {
			isOnGround = false;
		}
	}

	// =========ESSENTIAL OVERRIDES===========
	@Override
	public void update() {
		UnitPhysics.moveHorizontally(this);
		UnitPhysics.applyGravity(this);
		snapToGround();
		if (isOnGround) {
			velocity.zero();
			if (lifeTimer.advance(deltaTime)) {
				lifeTimer.stop();
				setRemove(true);
			}
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
		Bitmap.drawBitmapCentered(polygonSpriteBatch, image, position.coordX, position.coordY, rotation, getScaleX(), getScaleY(), point);
	}

	// =========USELESS OVERRIDES===========
	@Override
	public void animationStateComplete(int i) {

	}

	@Override
	public void animationEvent(int i, float v, String s) {

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void onDestroy() {
		pool.release(this);
	}

	@Override
	public boolean onCollision(AnimatedGameObject Entity) {
		return false;
	}
}
