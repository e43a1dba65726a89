/*
 * Runs a player's laser beam that, while the player keeps firing, reaches from a gun bone along
 * the aim angle to whichever is nearest: the closest overlapping living enemy, the closest solid
 * collider, or the edge of the camera view. Each updateBullet places the muzzle, resets the end
 * point to the screen edge and rebuilds a four-vertex collision quad. It then searches the
 * occupied grid cells, pulls the end point back to what it found, damages that enemy and moves the
 * impact effect onto the end point. paintBullet tiles the laser frame along that length. When
 * firing stops, beginRemoval plays track 1, and finishing it parks the beam for removal before
 * onDestroy returns it to the shared static pool. Y grows downward throughout: angle 90 aims at
 * the top of the camera rect and sines are negated.
 */
package app.bullets;

import app.camera.CameraManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.WeightedSelector;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EffectHelper;
import com.taltavik.newgameproject.ImpactSounds;
import com.taltavik.platform.Bitmap;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.debug.DebugManager;
import app.game.EnemyEntity;
import app.gun.Gun;
import com.taltavik.newgameproject.AnimationIds;
import game.collision.BaseBullet;
import app.laser.LaserNode;
import collision.CollisionShape;
import collision.PolygonCollider;
import collision.SkeletonCollider;
import debug.Debug;
import app.debug.DebugOverlay;
import projectiles.Laser;
import app.common.SpriteFrame;

public class LaserBeam extends Laser {
	/**
	 * Shared by every beam; released and nulled in _deallocateStatic.
	 */
	public static EnemyConfig config;
	/**
	 * Shared pool that spawn draws beams from and onDestroy hands them back to.
	 */
	public static ObjectPool pool;
	/**
	 * Cleared by detachFromOwner; an owner of type 5 is treated as a LaserNode.
	 */
	public GameEntity owner;
	/**
	 * Sideways wobble of the muzzle for horizontal and vertical beams in updatePosition;
	 * updateBullet flips its sign every third frame.
	 */
	public float jitter;
	public AdditiveVFX impactVfx;
	/**
	 * Counts updates and wraps to 0 once it passes 1000, which keeps the every-third-frame test
	 * from overflowing.
	 */
	public int frameCounter;
	/**
	 * Aim angle captured in setup; once the player's aim differs, paintBullet stops the player
	 * shooting.
	 */
	public int firingAngle;
	/**
	 * True when nothing blocks the beam before the view edge. It lengthens the drawn beam by 200
	 * and switches the impact effect off.
	 */
	public boolean endsAtScreenEdge;
	/**
	 * Re-entrancy guard for _deallocateClass, reset at its end.
	 */
	public boolean deallocated = false;
	/**
	 * Scratch endpoints for the segment stopAtEntity intersects with a polygon shape.
	 */
	public Vec3 segmentStart = new Vec3();
	public Vec3 segmentEnd = new Vec3();
	/**
	 * Each selector registers a main constant with weight 100 and an alternate with weight 25.
	 */
	public WeightedSelector firstSelector;
	public WeightedSelector secondSelector;
	public WeightedSelector thirdSelector;
	public WeightedSelector fourthSelector;
	/**
	 * Reused result of getScreenEdgePoint, nudged by advanceScreenEdgePoint and compared with
	 * endPoint by isEndAtScreenEdge.
	 */
	public Vec3 screenEdgePoint;
	/**
	 * Scratch ray and corner points for the diagonal case of getScreenEdgePoint, reused so that no
	 * vectors are allocated for them each frame.
	 */
	public Vec3 rayStart;
	public Vec3 rayEnd;
	public Vec3 firstCorner;
	public Vec3 middleCorner;
	public Vec3 lastCorner;
	/**
	 * Activated when the aim angle changes; while it runs, paintBullet draws nothing.
	 */
	public FrameTimer rotationChangeTimer;

	public LaserBeam() {
		super(120, 1);
		(firstSelector = new WeightedSelector(this)).add(Constants.FIRST_MAIN, 100);
		firstSelector.add(Constants.FIRST_ALTERNATE, 25);
		(secondSelector = new WeightedSelector(this)).add(Constants.SECOND_MAIN, 100);
		secondSelector.add(Constants.SECOND_ALTERNATE, 25);
		(thirdSelector = new WeightedSelector(this)).add(Constants.THIRD_MAIN, 100);
		thirdSelector.add(Constants.THIRD_ALTERNATE, 25);
		(fourthSelector = new WeightedSelector(this)).add(Constants.FOURTH_MAIN, 100);
		fourthSelector.add(Constants.FOURTH_ALTERNATE, 25);
		// Allocated once per pooled instance and released only in _deallocateClass.
		screenEdgePoint = new Vec3();
		rayStart = new Vec3();
		rayEnd = new Vec3();
		firstCorner = new Vec3();
		middleCorner = new Vec3();
		lastCorner = new Vec3();
		rotationChangeTimer = new FrameTimer(0.0F);
		doesShockDamage = true;
	}

	public static void _deallocateStatic() {
		// Release the shared config first, then take apart every beam held in any of the pool's
		// lists.
		EnemyConfig config = LaserBeam.config;
		if(config != null) {
			config.release();
		}
		LaserBeam.config = null;
		ObjectPool pool = LaserBeam.pool;
		if(pool != null) {
			Object[] lists = pool.pools.values();
			for(int i = 0; i < LaserBeam.pool.pools.size(); i++) {
				ObjectList list = (ObjectList) lists[i];
				for(int j = 0; j < list.size(); j++) {
					// Null slots in a list are skipped, and each list is cleared once its beams
					// are deallocated.
					if(list.get(j) != null) {
						((LaserBeam) list.get(j))._deallocateClass();
					}
				}
				list.clear();
			}
			LaserBeam.pool.dispose();
		}
		LaserBeam.pool = null;
	}

	/**
	 * Clears pooled LaserBeam instances and leaves pool null, so spawn cannot run until a pool is
	 * assigned.
	 */
	public static void _initStatic() {
		Laser.clearPool(pool, LaserBeam.class);
		config = null;
		pool = null;
	}

	public static void init() {}

	/**
	 * Opens a player's beam from the pool at its gun bone along its aim and adds it to the level;
	 * null when the pool is out. The beam burns while the player fires and closes when it stops.
	 */
	public static LaserBeam spawn(EnemyEntity player, Gun gun) {
		LaserBeam beam = (LaserBeam) pool.obtain(LaserBeam.class);
		if(beam == null) {
			BaseBullet.logBulletPoolEmpty("LaserBeam");
			return null;
		}
		beam.setup(player, gun);
		// The beam is registered both as a level entity and in the level's gameObjects list.
		LevelManager.getInstance().addEntity(beam);
		LevelManager.getInstance().gameObjects.add(beam);
		return beam;
	}

	/**
	 * Sets a pooled beam up for the player: the gun's laser frames (Images/lasers/animated, by the
	 * gun's key) loop as track 0 and play once as the closing track 1, the beam faces the aim it
	 * was fired at, reaches from the muzzle to the screen edge and carries the gun's power.
	 */
	public void setup(EnemyEntity player, Gun gun) {
		this.player = player;
		// Loads the laser animation table before looking the gun's frames up in it, and only the
		// first frame row of that animation is used.
		AnimationIds.loadLaserAnimations();
		SpriteFrame[] frames = ((FrameAnimation) AnimationIds.laserAnimations.get(gun.gunKey)).frames[0];
		FrameAnimation beam = new FrameAnimation(this);
		beam.setFrames(frames, 150);
		beam.setFrames(frames, 150);
		animation = beam;
		// Track 0 starts here. beginRemoval later switches to track 1, whose completion ends the
		// beam.
		animation.setAnimation(0, false, -1);
		// oldRotation and firingAngle take the same aim angle as rotation, so the first update
		// sees no aim change and paintBullet sees a matching angle.
		rotation = oldRotation = firingAngle = player.getAimAngle();
		// Damage and both HP values equal the gun's power; checkRemoval removes the beam once
		// currentHP falls to 0 or below.
		damage = currentHP = maxHP = gun.power;
		// A pooled beam may come back closed or marked for removal, so these flags are reset
		// before reuse.
		stopRequested = false;
		inactive = false;
		setRemove(false);
		collision.setLayer("playerBullet");
		// Drawn one step above the player.
		drawOrder = player.drawOrder + 1;
		// Order matters. The screen edge is measured from the muzzle, the impact effect is created
		// at the end point, and the collision quad needs both.
		updatePosition();
		resetEndPoint(rotation);
		impactVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.IMPACT, endPoint.coordX, endPoint.coordY, false, -1, this);
		updateCollision();
	}

	public static void noOp() {}

	@Override
	public void checkRemoval() {
		// This path only covers HP running out. The normal close goes through beginRemoval and
		// animationStateComplete.
		if(currentHP <= 0.0F) {
			setRemove(true);
		}
	}

	@Override
	public void onHit(AnimatedGameObject gameObject) {
		// The sound keyed by laserType plays on the first hit only, while hitSoundPlayed is still
		// false.
		if(!hitSoundPlayed && playsHitSound) {
			ImpactSounds.instance.play(laserType);
			hitSoundPlayed = true;
		}
	}

	@Override
	public void onHitEnd(AnimatedGameObject gameObject) {}

	@Override
	public void paintBullet(PolygonSpriteBatch batch, Vec3 cameraOffset) {
		// Drawing pauses briefly after the beam changes direction
		if(rotationChangeTimer.isActive()) {
			return;
		}
		EnemyEntity player = this.player;
		if(player.firing && !player.isDisabled() || this.player.isCharging()) {
			// Screen-edge detection relies on this step. When nothing blocks the beam, setEndPoint
			// left endPoint 12 units past the edge point. Moving screenEdgePoint 12 units the same
			// way makes the two equal, for example right edge 800 gives endPoint.x 812 and now
			// screenEdgePoint.x 812.
			advanceScreenEdgePoint();
			endsAtScreenEdge = isEndAtScreenEdge();
		}
		// Drawing happens only while the player is visible and still aims where the beam was
		// fired; otherwise the player is told to stop shooting.
		if(!this.player.hide && firingAngle == this.player.getAimAngle()) {
			float rotation = this.rotation;
			float length;
			// Axis-aligned beams measure one coordinate difference; diagonal beams use the
			// Euclidean distance.
			if(rotation != 0.0F && rotation != 180.0F) {
				if(rotation != 90.0F && rotation != 270.0F) {
					length = GeometryUtil.distance(this.position, this.endPoint);
				} else {
					length = Math.abs(this.position.coordY - this.endPoint.coordY);
				}
			} else {
				length = Math.abs(this.position.coordX - this.endPoint.coordX);
			}
			if(endsAtScreenEdge) {
				// An unblocked beam is drawn 200 units past the view edge so its end is never
				// visible on screen.
				length += 200.0F;
			}
			FrameAnimation animation = (FrameAnimation) this.animation;
			// The frame image shown is picked from the current animation row by loopCount.
			SpriteFrame frame = animation.frames[animation.animationId][animation.loopCount];
			// Segments round up. A length of 350 with frame width 100 gives 3 whole frames plus a
			// remainder of 50, so 4 segments, the last drawn 50 wide.
			int segments = (int) (length / animation.getFrameWidth());
			float remainder = length % this.animation.getFrameWidth();
			if(remainder != 0.0F) {
				segments++;
			}
			Vec3 position = this.position;
			float startX = position.coordX;
			float startY = position.coordY;
			Vec3 endPoint = this.endPoint;
			// Direction is taken from the muzzle to the current end point, not from rotation, so
			// it follows whatever end point updateBullet set.
			float angle = (float) GeometryUtil.angleBetween(startX, startY, endPoint.coordX, endPoint.coordY);
			// The beam is drawn as a row of frames, the last one cut to the remaining length
			for(int i = 0; i < segments; i++) {
				// Segment i starts i frame widths along the beam. Half the frame height is
				// subtracted from y, and it is also the rotation origin, so the strip stays
				// centred on the beam line.
				float x = this.position.coordX + this.animation.getFrameWidth() * i * GeometryUtil.cos(angle);
				float y = this.position.coordY - this.animation.getFrameHeight() / 2 - this.animation.getFrameWidth() * i * GeometryUtil.sin(angle);
				float width = remainder != 0.0F && i == segments - 1 ? remainder : frame.image.getWidth();
				float scale = getBeamScale();
				// The beam thickness comes from getBeamScale, which depends on laserType and
				// powered.
				Bitmap.drawBitmapOffset(batch, frame.image, x, y, 0, 0, (int) width, frame.image.getHeight(), 0.0F, this.animation.getFrameHeight() / 2, angle, 1.0F, scale, cameraOffset);
			}
			GameEntity vfx = this.impactVfx;
			// The impact effect runs only when something stops the beam; an unblocked beam
			// switches it off.
			if(vfx != null && !endsAtScreenEdge) {
				vfx.turnOnSpineVFXCreation();
				EffectHelper.applyEffect(1, this.impactVfx.animation.platformObject.skeleton);
			} else if(vfx != null) {
				vfx.turnOffSpineVFXCreation();
			}
			return;
		}
		this.player.stopShooting();
	}

	@Override
	public void paintOverlay() {}

	@Override
	public boolean onCollision(AnimatedGameObject gameObject) {
		// Damage is applied in updateBullet to one chosen enemy, not through collision callbacks.
		return false;
	}

	@Override
	public void updateBullet() {
		animation.update();
		// Collision records from the previous frame are cleared before this frame's tests.
		clearCollisions();
		int count = ++frameCounter;
		int cell = 0;
		if(count > 1000) {
			frameCounter = 0;
		}
		if(frameCounter % 3 == 0) {
			this.jitter *= -1.0F;
		}
		updatePosition();
		if(player.isFiring() && !player.isDisabled()) {
			// The beam follows the player's current aim every frame. Any difference from
			// oldRotation starts the draw pause, and the timer is advanced one unit per frame
			// until it reports done.
			float aimAngle = this.rotation = player.getAimAngle();
			if(oldRotation != aimAngle) {
				rotationChangeTimer.activate();
			}
			if(rotationChangeTimer.update(1.0F)) {
				rotationChangeTimer.deactivate();
			}
			GameEntity vfx = this.impactVfx;
			if(vfx != null) {
				// The impact effect is turned a quarter turn from the beam direction.
				vfx.rotation = this.rotation + 90.0F;
			}
			// The end point starts at the screen edge so the quad spans the full reach for the
			// overlap tests below.
			resetEndPoint(this.rotation);
			updateCollision();
			this.inactive = false;
			// Closest living enemy touched by the beam
			AnimatedGameObject closestEnemy = null;
			float closestDistance = Float.MAX_VALUE;
			// Only enemies in the grid cells the beam occupies are considered. The winner is the
			// living, overlapping one with the smallest squared distance to the player.
			for(int i = 0; i < cellID.length; i++) {
				ObjectList enemies = LevelManager.getInstance().spatialGrid.getCell(cellID[i]).getEnemies();
				ObjectCursor keys = enemies.iterator();
				while(keys.next()) {
					AnimatedGameObject enemy = (AnimatedGameObject) keys.current();
					enemy.clearCollisions();
					// A missing enemy collider only shows a debug message and is then skipped by
					// the null check.
					if(enemy.collision == null && Debug.enabled) {
						DebugOverlay.showMessage("enemy.collision was null for " + enemy, 1000);
					}
					CollisionShape enemyCollision = enemy.collision;
					if(enemyCollision != null && enemyCollision.overlaps(this.collision) && enemy.currentHP > 0.0F) {
						float distance = GeometryUtil.distanceSquared(player.position, enemy.position);
						if(closestDistance > distance) {
							closestEnemy = enemy;
							closestDistance = distance;
						}
					}
				}
			}
			// Closest solid polygon hit by the beam, the screen edge otherwise
			Vec3 hitPoint = getScreenEdgePoint(this.rotation);
			float closestPolygonDistance = Float.MAX_VALUE;
			for(; cell < cellID.length; cell++) {
				if(LevelManager.getInstance().spatialGrid.isValidCell(cellID[cell])) {
					KeyValueMap polygons = LevelManager.getInstance().spatialGrid.getCell(cellID[cell]).getColliders();
					ObjectCursor keys = polygons.keyIterator();
					while(keys.next()) {
						PolygonCollider polygon = (PolygonCollider) polygons.get(keys.current());
						// Colliders flagged ignoreBullets let the beam pass through.
						if(polygon.overlaps(this.collision) && !polygon.ignoreBullets) {
							Vec3 candidate = new Vec3();
							float rotation = this.rotation;
							float distance;
							if(rotation != 0.0F && rotation != 180.0F) {
								if(rotation != 90.0F && rotation != 270.0F) {
									// Diagonal beams take the nearest point where the
									// muzzle-to-end segment crosses the polygon's edges.
									ObjectCursor points = polygon.intersectEdges(position, endPoint).iterator();
									Vec3 closest = new Vec3();
									distance = Float.MAX_VALUE;
									while(points.next()) {
										Vec3 point = (Vec3) points.current();
										float pointDistance = GeometryUtil.distance(position, point);
										if(pointDistance < distance) {
											closest.copyFrom(point);
											distance = pointDistance;
										}
									}
									candidate.copyFrom(closest);
								} else {
									// Vertical beams fill in only y, the value in the polygon's y
									// range at the muzzle's x closest to the muzzle. setEndPoint
									// copies only y for these angles, so x keeps its screen-edge
									// value.
									float y = candidate.coordY = GeometryUtil.closestValue(polygon.getYRange(position.coordX), position.coordY);
									distance = Math.abs(position.coordY - y);
								}
							} else {
								// Horizontal beams fill in only x, mirroring the vertical case.
								float x = candidate.coordX = GeometryUtil.closestValue(polygon.getXRange(position.coordY), position.coordX);
								distance = Math.abs(position.coordX - x);
							}
							// Squared so it compares on the same footing as the enemy distances
							// kept above.
							float distanceSquared = distance * distance;
							if(closestPolygonDistance > distanceSquared) {
								hitPoint = candidate;
								closestPolygonDistance = distanceSquared;
							}
						}
					}
				}
			}
			// getClosestHitPoint returns the same fallback object unless the enemy is nearer, so
			// the identity test below detects that an enemy stopped the beam.
			Vec3 enemyHit = getClosestHitPoint(closestEnemy, hitPoint);
			setEndPoint(enemyHit);
			// The enemy the beam stops at takes its damage each frame it burns, until it closes.
			if(enemyHit != hitPoint && !stopRequested) {
				closestEnemy.takeDamage(this, damage);
			}
			// The effect shares the endPoint object, so later end-point changes move it too.
			this.impactVfx.position = endPoint;
		} else {
			// Once the player stops firing or is disabled, stopRequested ends the damage and the
			// closing animation begins.
			stopRequested = true;
			beginRemoval();
		}
		this.impactVfx.update();
		updateCollision();
	}

	@Override
	public void _deallocateClass() {
		// Re-entrant calls during cleanup return at once, so each owned Vec3 and the impact
		// effect are released only once per pass.
		if(deallocated) {
			return;
		}
		deallocated = true;
		Vec3 endPoint = this.endPoint;
		if(endPoint != null) {
			endPoint.dispose();
		}
		this.endPoint = null;
		AdditiveVFX impactVfx = this.impactVfx;
		if(impactVfx != null) {
			impactVfx._deallocateClass();
		}
		this.impactVfx = null;
		Vec3 screenEdgePoint = this.screenEdgePoint;
		if(screenEdgePoint != null) {
			screenEdgePoint.dispose();
		}
		this.screenEdgePoint = null;
		Vec3 rayStart = this.rayStart;
		if(rayStart != null) {
			rayStart.dispose();
		}
		this.rayStart = null;
		Vec3 rayEnd = this.rayEnd;
		if(rayEnd != null) {
			rayEnd.dispose();
		}
		this.rayEnd = null;
		Vec3 firstCorner = this.firstCorner;
		if(firstCorner != null) {
			firstCorner.dispose();
		}
		this.firstCorner = null;
		Vec3 middleCorner = this.middleCorner;
		if(middleCorner != null) {
			middleCorner.dispose();
		}
		this.middleCorner = null;
		Vec3 lastCorner = this.lastCorner;
		if(lastCorner != null) {
			lastCorner.dispose();
		}
		this.lastCorner = null;
		// The base class is deallocated only after this class's own vectors and effect have been
		// released.
		super._deallocateClass();
		// Cleared at the end so a later deallocation pass on the pooled instance runs again.
		deallocated = false;
	}

	@Override
	public void updateCollision() {
		// The collision quad runs from the muzzle to the end point, 30 units to each side
		PolygonCollider polygon = collision.otherChild;
		// Vertices are relative to the collider offset, which is placed at the muzzle.
		float[] center = polygon.offset;
		Vec3 position = this.position;
		center[0] = position.coordX;
		center[1] = position.coordY;
		// (sin, cos) is perpendicular to the beam direction (cos, -sin) in y-down space. At
		// rotation 0 the quad is (0,-30), (0,30), then the end offset with y+30 and y-30, so it is
		// 60 wide.
		polygon.vertices[0].coordX = GeometryUtil.sin(rotation) * -30.0F;
		collision.otherChild.vertices[0].coordY = -30.0F * GeometryUtil.cos(rotation);
		collision.otherChild.vertices[1].coordX = GeometryUtil.sin(rotation) * 30.0F;
		collision.otherChild.vertices[1].coordY = GeometryUtil.cos(rotation) * 30.0F;
		collision.otherChild.vertices[2].coordX = endPoint.coordX - this.position.coordX + GeometryUtil.sin(rotation) * 30.0F;
		collision.otherChild.vertices[2].coordY = endPoint.coordY - this.position.coordY + GeometryUtil.cos(rotation) * 30.0F;
		collision.otherChild.vertices[3].coordX = endPoint.coordX - this.position.coordX - GeometryUtil.sin(rotation) * 30.0F;
		collision.otherChild.vertices[3].coordY = endPoint.coordY - this.position.coordY - GeometryUtil.cos(rotation) * 30.0F;
		// Recomputes both the collider's and the beam's bounds from the new vertices.
		updateBounds(collision.otherChild.vertices);
	}

	@Override
	public void animationEvent(int i, float f, String s) {}

	@Override
	public void animationStateComplete(int i) {
		// Track 1 is the closing animation. When it ends, the beam is marked for removal, its
		// points and collider are set to Float.MIN_VALUE, it detaches from its owner and its
		// impact effect is removed.
		if(i == 1) {
			setRemove(true);
			Vec3 endPoint = this.endPoint;
			endPoint.coordX = Float.MIN_VALUE;
			endPoint.coordY = Float.MIN_VALUE;
			Vec3 position = this.position;
			position.coordX = Float.MIN_VALUE;
			position.coordY = Float.MIN_VALUE;
			PolygonCollider polygon = collision.otherChild;
			float[] center = polygon.offset;
			center[0] = Float.MIN_VALUE;
			center[1] = Float.MIN_VALUE;
			Vec3[] vertices = polygon.vertices;
			Vec3 first = vertices[0];
			first.coordX = Float.MIN_VALUE;
			first.coordY = Float.MIN_VALUE;
			Vec3 second = vertices[1];
			second.coordX = Float.MIN_VALUE;
			second.coordY = Float.MIN_VALUE;
			Vec3 third = vertices[2];
			third.coordX = Float.MIN_VALUE;
			third.coordY = Float.MIN_VALUE;
			Vec3 fourth = vertices[3];
			fourth.coordX = Float.MIN_VALUE;
			fourth.coordY = Float.MIN_VALUE;
			updateBounds(vertices);
			detachFromOwner();
			inactive = true;
			impactVfx.setRemove(true);
		}
	}

	@Override
	public boolean areObjectBoundsInsideRect(ScalableRect rect) {
		// Always reported inside, so camera culling never skips the beam.
		return true;
	}

	@Override
	public void postUpdate() {}

	@Override
	public void resetBullet() {}

	/**
	 * Returns the point where the beam meets the enemy if it is strictly nearer the player than
	 * fallback; otherwise it returns fallback itself. Diagonal angles other than the four known
	 * diagonals also return fallback.
	 */
	public Vec3 getClosestHitPoint(AnimatedGameObject enemy, Vec3 fallback) {
		Vec3 result = fallback;
		int forward = 1;
		if(enemy != null) {
			Vec3 hitPoint = new Vec3();
			float rotation = this.rotation;
			if(rotation != 0.0F && rotation != 180.0F) {
				if(rotation != 90.0F && rotation != 270.0F) {
					if(rotation != EnemyEntity.diagonalUpAngleRight() && this.rotation != EnemyEntity.diagonalDownAngleLeft() && this.rotation != EnemyEntity.diagonalUpAngleLeft()
							&& this.rotation != EnemyEntity.diagonalDownAngleRight()) {
						return result;
					}
					// For diagonal angles, the nearest edge crossing to the muzzle is used, and
					// with no crossings the new vector is compared unchanged.
					ObjectList intersections = enemy.collision.intersectEdges(position, endPoint);
					if(intersections.size() > 0) {
						hitPoint = getClosestPoint(intersections, position);
					}
					if(!(GeometryUtil.distance(player.position, hitPoint) < GeometryUtil.distance(player.position, fallback))) {
						return result;
					}
				} else {
					// When the muzzle's x lies outside the enemy shape, the beam quad's left and
					// right edges are sampled instead. If neither edge hits, the nearer of the
					// enemy's top and bottom is used.
					float[] ys = enemy.collision.getYRange(position.coordX);
					if(ys != null) {
						hitPoint.coordY = GeometryUtil.closestValue(ys, position.coordY);
					} else {
						float[] rightYs = enemy.collision.getYRange(collision.getRight());
						float rightY;
						if(rightYs != null) {
							rightY = GeometryUtil.closestValue(rightYs, position.coordY);
						} else {
							rightY = Float.MAX_VALUE;
						}
						float[] leftYs = enemy.collision.getYRange(collision.getLeft());
						float leftY;
						if(leftYs != null) {
							leftY = GeometryUtil.closestValue(leftYs, position.coordY);
						} else {
							leftY = Float.MAX_VALUE;
						}
						if(rightY == Float.MAX_VALUE && leftY == Float.MAX_VALUE) {
							hitPoint.coordY = GeometryUtil.closestValue(new float[]{enemy.collision.getTop(), enemy.collision.getBottom()}, position.coordY);
						} else if(rightY != Float.MAX_VALUE && leftY != Float.MAX_VALUE) {
							// With both side samples, an angle of 90 keeps the smaller y and 270
							// keeps the larger.
							if(this.rotation == 90.0F) {
								hitPoint.coordY = leftY < rightY ? leftY : rightY;
							} else {
								hitPoint.coordY = leftY > rightY ? leftY : rightY;
							}
						} else {
							hitPoint.coordY = rightY == Float.MAX_VALUE ? leftY : rightY;
						}
					}
					// Direction is +1 for 270 (down) and -1 for 90 (up).
					int direction = this.rotation != 270.0F ? -1 : forward;
					float hitY = hitPoint.coordY;
					float startY = position.coordY;
					// A hit behind the muzzle is moved just in front of it
					if((hitY - startY) * direction < 0.0F) {
						// The 100 offset follows the beam direction.
						hitPoint.coordY = startY + 100.0F * direction;
					}
					// For example, a muzzle at y 500 aiming up with a hit at y 520 becomes y 400.
					// The result is kept only when it is strictly closer to the player in y than
					// fallback.
					if(!(Math.abs(hitPoint.coordY - player.position.coordY) < Math.abs(fallback.coordY - player.position.coordY))) {
						return result;
					}
				}
			} else {
				// Horizontal beams mirror the vertical case. They use the x range at the muzzle's
				// y, then the quad's top and bottom edges, then the enemy's left and right.
				float[] xs = enemy.collision.getXRange(position.coordY);
				if(xs != null) {
					hitPoint.coordX = GeometryUtil.closestValue(xs, position.coordX);
				} else {
					float[] topXs = enemy.collision.getXRange(collision.getTop());
					float topX;
					if(topXs != null) {
						topX = GeometryUtil.closestValue(topXs, position.coordX);
					} else {
						topX = Float.MAX_VALUE;
					}
					float[] bottomXs = enemy.collision.getXRange(collision.getBottom());
					float bottomX;
					if(bottomXs != null) {
						bottomX = GeometryUtil.closestValue(bottomXs, position.coordX);
					} else {
						bottomX = Float.MAX_VALUE;
					}
					if(topX == Float.MAX_VALUE && bottomX == Float.MAX_VALUE) {
						hitPoint.coordX = GeometryUtil.closestValue(new float[]{enemy.collision.getLeft(), enemy.collision.getRight()}, position.coordX);
					} else if(topX != Float.MAX_VALUE && bottomX != Float.MAX_VALUE) {
						// With both samples, angle 0 keeps the larger x and 180 the smaller.
						if(this.rotation == 0.0F) {
							hitPoint.coordX = !(topX > bottomX) ? bottomX : topX;
						} else {
							hitPoint.coordX = !(topX < bottomX) ? bottomX : topX;
						}
					} else {
						hitPoint.coordX = topX == Float.MAX_VALUE ? bottomX : topX;
					}
				}
				// Direction is +1 for 0 (right) and -1 for 180 (left).
				int direction = this.rotation != 0.0F ? -1 : forward;
				float hitX = hitPoint.coordX;
				float startX = position.coordX;
				// A hit behind the muzzle is moved just in front of it
				if((hitX - startX) * direction < 0.0F) {
					hitPoint.coordX = startX + 100.0F * direction;
				}
				if(!(Math.abs(hitPoint.coordX - player.position.coordX) < Math.abs(fallback.coordX - player.position.coordX))) {
					return result;
				}
			}
			result = hitPoint;
		}
		return result;
	}

	public final void detachFromOwner() {
		GameEntity owner = this.owner;
		if(owner != null) {
			int type = owner.type;
			// A LaserNode owner has its laser reference cleared. A type 6 owner is logged as
			// unsupported and aborts with an exception from throw null.
			if(type == 5) {
				((LaserNode) owner).laser = null;
			} else if(type == 6) {
				DebugManager.logInfo("Unsupported laser owner: " + owner);
				throw null;
			}
		}
		this.owner = null;
	}

	@Override
	public Vec3 getTargetPoint() {
		Vec3 endPoint = this.endPoint;
		// Falls back to the muzzle once endPoint has been released.
		return endPoint == null ? position : endPoint;
	}

	public final boolean isEndAtScreenEdge() {
		Vec3 endPoint = this.endPoint;
		float endX = endPoint.coordX;
		Vec3 screenEdgePoint = this.screenEdgePoint;
		// Exact float equality. It holds because setEndPoint and advanceScreenEdgePoint each add
		// the same 12 units along the beam.
		return endX == screenEdgePoint.coordX && endPoint.coordY == screenEdgePoint.coordY;
	}

	public final float getBeamScale() {
		// laserType 6 draws 1.0 powered and 0.4 otherwise, type 5 draws 1.5 and 0.6, and any other
		// type gets -1.
		int type = laserType;
		if(type == 6) {
			if(powered) {
				return 1.0F;
			}
			return 0.4F;
		}
		if(type == 5) {
			if(powered) {
				return 1.5F;
			}
			return 0.6F;
		}
		return -1.0F;
	}

	// Finds where a ray from the muzzle leaves the camera view
	public final Vec3 getScreenEdgePoint(float angle) {
		// Truncated for the axis checks, so an angle of 0.5 counts as 0.
		int roundedAngle = (int) angle;
		if(roundedAngle == 0) {
			screenEdgePoint.setXY(CameraManager.cameraRect.right, this.position.coordY);
			return screenEdgePoint;
		}
		if(roundedAngle == 180) {
			screenEdgePoint.setXY(CameraManager.cameraRect.left, this.position.coordY);
			return screenEdgePoint;
		}
		if(roundedAngle == 90) {
			screenEdgePoint.setXY(this.position.coordX, CameraManager.cameraRect.top);
			return screenEdgePoint;
		}
		if(roundedAngle == 270) {
			screenEdgePoint.setXY(this.position.coordX, CameraManager.cameraRect.bottom);
			return screenEdgePoint;
		}
		int upRight = EnemyEntity.diagonalUpAngleRight();
		Vec3 edge = null;
		// An angle outside the four axes and four diagonals is logged, and null is returned
		// without touching screenEdgePoint.
		if(roundedAngle != upRight && roundedAngle != EnemyEntity.diagonalUpAngleLeft() && roundedAngle != EnemyEntity.diagonalDownAngleLeft() && roundedAngle != EnemyEntity.diagonalDownAngleRight()) {
			Debug.print("LASER ROTATION UNEXPECTED: " + angle, (short) 2);
			return null;
		}
		Vec3 rayStart = this.rayStart;
		Vec3 position = this.position;
		float startX = rayStart.coordX = position.coordX;
		rayStart.coordY = position.coordY;
		// A 2048-unit ray from the muzzle along the angle, with sine negated because y grows
		// downward.
		rayEnd.coordX = startX + GeometryUtil.cos(angle) * 2048.0F;
		rayEnd.coordY = this.rayStart.coordY + -GeometryUtil.sin(angle) * 2048.0F;
		// The two screen edges the diagonal ray can cross share the middle corner
		if(angle == EnemyEntity.diagonalUpAngleRight()) {
			firstCorner.setXY(CameraManager.cameraRect.getLeft(), CameraManager.cameraRect.getTop());
			middleCorner.setXY(CameraManager.cameraRect.getRight(), CameraManager.cameraRect.getTop());
			lastCorner.setXY(CameraManager.cameraRect.getRight(), CameraManager.cameraRect.getBottom());
		} else if(angle == EnemyEntity.diagonalUpAngleLeft()) {
			firstCorner.setXY(CameraManager.cameraRect.getRight(), CameraManager.cameraRect.getTop());
			middleCorner.setXY(CameraManager.cameraRect.getLeft(), CameraManager.cameraRect.getTop());
			lastCorner.setXY(CameraManager.cameraRect.getLeft(), CameraManager.cameraRect.getBottom());
		} else if(angle == EnemyEntity.diagonalDownAngleRight()) {
			firstCorner.setXY(CameraManager.cameraRect.getRight(), CameraManager.cameraRect.getTop());
			middleCorner.setXY(CameraManager.cameraRect.getRight(), CameraManager.cameraRect.getBottom());
			lastCorner.setXY(CameraManager.cameraRect.getLeft(), CameraManager.cameraRect.getBottom());
		} else if(angle == EnemyEntity.diagonalDownAngleLeft()) {
			firstCorner.setXY(CameraManager.cameraRect.getLeft(), CameraManager.cameraRect.getTop());
			middleCorner.setXY(CameraManager.cameraRect.getLeft(), CameraManager.cameraRect.getBottom());
			lastCorner.setXY(CameraManager.cameraRect.getRight(), CameraManager.cameraRect.getBottom());
		}
		// The first edge is tried first and the second only if that misses. If both miss, a copy
		// of the ray end is used, and the result is stored into screenEdgePoint.
		Vec3 intersection = GeometryUtil.segmentIntersection(this.rayStart, rayEnd, firstCorner, middleCorner);
		if(intersection == null) {
			edge = GeometryUtil.segmentIntersection(this.rayStart, rayEnd, middleCorner, lastCorner);
		}
		if(intersection == null && edge == null) {
			Debug.print("Laser: Could not find screen edge, failsafe used for rot: " + angle, (short) 2);
			edge = new Vec3(rayEnd);
		}
		if(edge != null) {
			intersection = edge;
		}
		screenEdgePoint.set(intersection);
		return intersection;
	}

	/**
	 * Returns a new vector holding the point nearest target; an empty list leaves the fresh vector
	 * unchanged.
	 */
	public final Vec3 getClosestPoint(ObjectList points, Vec3 target) {
		ObjectCursor iterator = points.iterator();
		Vec3 closest = new Vec3();
		float closestDistance = Float.MAX_VALUE;
		while(iterator.next()) {
			Vec3 point = (Vec3) iterator.current();
			float distance = GeometryUtil.distance(target, point);
			if(distance < closestDistance) {
				closest.copyFrom(point);
				closestDistance = distance;
			}
		}
		return closest;
	}

	// Pushes the screen edge target 12 units further along the beam
	public final void advanceScreenEdgePoint() {
		float rotation = this.rotation;
		int backward = -1;
		if(rotation != 0.0F && rotation != 180.0F) {
			if(rotation != 90.0F && rotation != 270.0F) {
				// Only the four known diagonals move the point; other non-axis angles leave it
				// untouched.
				if(rotation == EnemyEntity.diagonalUpAngleRight() || this.rotation == EnemyEntity.diagonalUpAngleLeft() || this.rotation == EnemyEntity.diagonalDownAngleRight()
						|| this.rotation == EnemyEntity.diagonalDownAngleLeft()) {
					float x = screenEdgePoint.coordX + GeometryUtil.cos(this.rotation) * 12.0F;
					float y = screenEdgePoint.coordY + -GeometryUtil.sin(this.rotation) * 12.0F;
					screenEdgePoint.setXY(x, y);
				}
			} else {
				// Angle 270 moves it 12 down (+y) and 90 moves it 12 up.
				screenEdgePoint.coordY += (float) ((rotation == 270.0F ? 1 : backward) * 12);
			}
		} else {
			screenEdgePoint.coordX += (float) ((rotation == 0.0F ? 1 : backward) * 12);
		}
	}

	/**
	 * Triggered by external event 12. It pulls the end point back to the near face of the entity's
	 * collision shape, then refreshes the impact effect and the quad at once instead of waiting
	 * for the next update.
	 */
	public final void stopAtEntity(GameEntity entity) {
		int forward = 1;
		if(entity != null) {
			AnimatedGameObject gameObject = entity.gameObject;
			if(gameObject != null) {
				Vec3 stopPoint = new Vec3(endPoint);
				CollisionShape collision = gameObject.collision;
				float minX;
				float maxX;
				float minY;
				float maxY;
				// Shapes other than polygon or skeleton colliders use their bounding box.
				if(!(collision instanceof PolygonCollider) && !(collision instanceof SkeletonCollider)) {
					minX = collision.getLeft();
					maxX = gameObject.collision.getRight();
					minY = gameObject.collision.getTop();
					maxY = gameObject.collision.getBottom();
				} else {
					// Bounds of the part of the shape crossed by the beam
					this.segmentStart.set(this.position);
					segmentEnd.set(endPoint);
					ObjectList points = gameObject.collision.intersectEdges(this.segmentStart, segmentEnd);
					maxY = -2.1474836E09F;
					minX = 2.1474836E09F;
					maxX = -2.1474836E09F;
					minY = 2.1474836E09F;
					for(int i = 0; i < points.size(); i++) {
						Vec3 point = (Vec3) points.get(i);
						float x = point.coordX;
						if(x < minX) {
							minX = x;
						}
						if(x > maxX) {
							maxX = x;
						}
						float y = point.coordY;
						if(y < minY) {
							minY = y;
						}
						if(y > maxY) {
							maxY = y;
						}
					}
				}
				float rotation = this.rotation;
				if(rotation != 0.0F && rotation != 180.0F) {
					if(rotation != 90.0F && rotation != 270.0F) {
						// Diagonals pick x and y separately from the box sides nearest the muzzle,
						// each pushed 100 ahead if it lies behind. At an angle of 45, x moves with
						// +1 and y with -1.
						float stopX = stopPoint.coordX = GeometryUtil.closestValue(new float[]{minX, maxX}, this.position.coordX);
						float currentRotation = this.rotation;
						int horizontalDirection = !(currentRotation <= 90.0F) && !(currentRotation >= 270.0F) ? -1 : 1;
						Vec3 position = this.position;
						float startX = position.coordX;
						if((stopX - startX) * horizontalDirection < 0.0F) {
							stopPoint.coordX = startX + 100.0F * horizontalDirection;
						}
						float stopY = stopPoint.coordY = GeometryUtil.closestValue(new float[]{minY, maxY}, position.coordY);
						int verticalDirection = !(this.rotation >= 180.0F) ? -1 : forward;
						float startY = this.position.coordY;
						if((stopY - startY) * verticalDirection < 0.0F) {
							stopPoint.coordY = startY + 100.0F * verticalDirection;
						}
					} else {
						float stopY = stopPoint.coordY = GeometryUtil.closestValue(new float[]{minY, maxY}, this.position.coordY);
						int direction = this.rotation != 270.0F ? -1 : forward;
						float startY = this.position.coordY;
						if((stopY - startY) * direction < 0.0F) {
							stopPoint.coordY = startY + 100.0F * direction;
						}
					}
				} else {
					float stopX = stopPoint.coordX = GeometryUtil.closestValue(new float[]{minX, maxX}, this.position.coordX);
					int direction = this.rotation != 0.0F ? -1 : forward;
					float startX = this.position.coordX;
					if((stopX - startX) * direction < 0.0F) {
						stopPoint.coordX = startX + 100.0F * direction;
					}
				}
				// setEndPoint adds its 12 units here as well.
				setEndPoint(stopPoint);
				AdditiveVFX vfx = this.impactVfx;
				vfx.position = endPoint;
				vfx.update();
				updateCollision();
			}
		}
	}

	/**
	 * Copies point into endPoint pushed 12 units further along the beam; null is ignored. Axis
	 * angles copy only the coordinate along the beam, for example 180 with x 300 gives 288.
	 * Unknown angles leave endPoint unchanged.
	 */
	public final void setEndPoint(Vec3 point) {
		if(point != null) {
			float rotation = this.rotation;
			int backward = -1;
			if(rotation != 0.0F && rotation != 180.0F) {
				if(rotation != 90.0F && rotation != 270.0F) {
					if(rotation == EnemyEntity.diagonalUpAngleRight() || this.rotation == EnemyEntity.diagonalUpAngleLeft() || this.rotation == EnemyEntity.diagonalDownAngleRight()
							|| this.rotation == EnemyEntity.diagonalDownAngleLeft()) {
						float x = point.coordX + GeometryUtil.cos(this.rotation) * 12.0F;
						float y = point.coordY + -GeometryUtil.sin(this.rotation) * 12.0F;
						endPoint.setXY(x, y);
					}
				} else {
					endPoint.coordY = point.coordY + (rotation == 270.0F ? 1 : backward) * 12;
				}
			} else {
				endPoint.coordX = point.coordX + (rotation == 0.0F ? 1 : backward) * 12;
			}
		}
	}

	public final void resetEndPoint(float angle) {
		// Passes whatever getScreenEdgePoint returns straight into endPoint.
		Vec3 edge = getScreenEdgePoint(angle);
		endPoint.set(edge);
	}

	public final void updatePosition() {
		int angle = (int) rotation;
		// Players with directional gun bones use separate bones for up, down, diagonal and
		// horizontal aim.
		if(player.hasDirectionalGunBones()) {
			if(angle != 0 && angle != 180) {
				if(angle == 90) {
					position.coordX = player.gunBoneUp.getWorldX();
					position.coordY = player.gunBoneUp.getWorldY();
				} else if(angle == 270) {
					position.coordX = player.gunBoneDown.getWorldX();
					position.coordY = player.gunBoneDown.getWorldY();
				} else if(angle == EnemyEntity.diagonalUpAngleRight() || angle == EnemyEntity.diagonalUpAngleLeft() || angle == EnemyEntity.diagonalDownAngleRight() || angle == EnemyEntity.diagonalDownAngleLeft()) {
					Bone bone = player.getDiagonalGunBone();
					position.coordX = bone.getWorldX();
					position.coordY = bone.getWorldY();
				}
			} else {
				position.coordX = player.gunBoneHorizontal.getWorldX();
				position.coordY = player.gunBoneHorizontal.getWorldY();
			}
		} else if(angle != 0 && angle != 180) {
			if(angle != 90 && angle != 270) {
				if(angle == EnemyEntity.diagonalUpAngleRight() || angle == EnemyEntity.diagonalUpAngleLeft() || angle == EnemyEntity.diagonalDownAngleRight() || angle == EnemyEntity.diagonalDownAngleLeft()) {
					position.coordX = player.getGunBone().getWorldX();
					position.coordY = player.getGunBone().getWorldY();
				}
			} else {
				position.coordX = player.getGunBone().getWorldX() - jitter;
				position.coordY = player.getGunBone().getWorldY() + player.velocity.coordY;
			}
		} else {
			position.coordY = player.getGunBone().getWorldY() - jitter;
			position.coordX = player.getGunBone().getWorldX();
		}
		Debug.print("posX: " + position);
	}

	@Override
	public void onDestroy() {
		// Detaches from the owner before going back into the shared pool.
		detachFromOwner();
		pool.release(this);
	}

	@Override
	public void onExternalEvent(int i, GameEntity entity) {
		if(i == 12) {
			stopAtEntity(entity);
		}
	}

	public void beginRemoval() {
		// The guard keeps repeated calls, one each frame after firing stops, from restarting the
		// closing track.
		if(animation.animationId != 1) {
			GameEntity muzzleFlash = player.muzzleFlash;
			if(muzzleFlash != null) {
				muzzleFlash.setRemove(true);
			}
			animation.setAnimation(1, false, 1);
			// The closing beam stops taking part in collisions while track 1 plays.
			collision.setLayer("ignoreCollisions");
		}
	}

	public final void updateBounds(Vec3[] vertices) {
		PolygonCollider polygon = collision.otherChild;
		// Offset plus vertex extremes. Top is the smallest y because y grows downward, and the
		// same values feed both the collider and the beam's own bounds.
		polygon.maxX = right = polygon.offset[0] + GeometryUtil.max(vertices[0].coordX, vertices[1].coordX, vertices[2].coordX, vertices[3].coordX);
		polygon.minX = left = polygon.offset[0] + GeometryUtil.min(vertices[0].coordX, vertices[1].coordX, vertices[2].coordX, vertices[3].coordX);
		polygon.minY = top = polygon.offset[1] + GeometryUtil.min(vertices[0].coordY, vertices[1].coordY, vertices[2].coordY, vertices[3].coordY);
		polygon.maxY = bottom = polygon.offset[1] + GeometryUtil.max(vertices[0].coordY, vertices[1].coordY, vertices[2].coordY, vertices[3].coordY);
	}

	@Override
	public boolean shouldUpdateObject(ScalableRect rect) {
		// Always updated, regardless of the rect passed in.
		return true;
	}

	@Override
	public void updateObjectBounds() {
		updateBounds(collision.otherChild.vertices);
	}
}
