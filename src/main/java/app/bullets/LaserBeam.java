package app.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Gameplay;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.WeightedSelector;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EffectHelper;
import com.taltavik.newgameproject.ImpactSounds;
import com.taltavik.platform.Bitmap;

import collision.Collision;
import collision.CollisionShape;
import collision.PolygonCollision;
import collision.SpineCollision;
import debug.Debug;
import debug.DebugScreen;
import owners.LaserOwner;
import owners.LaserTurret;
import player.Player;
import player.PlayerController;
import projectiles.Laser;
import support.Unsupported;
import util.ArrayList;
import util.Dictionary;
import util.Frame;
import util.Iterator;

public class LaserBeam extends Laser {
	public static EnemyConfig config;
	public static ObjectPool pool;
	public Point endPoint;
	public LaserOwner owner;
	public float jitter;
	public AdditiveVFX impactVfx;
	public int frameCounter;
	public int firingAngle;
	public boolean endsAtScreenEdge;
	public boolean deallocated = false;
	public Point segmentStart = new Point();
	public Point segmentEnd = new Point();
	public WeightedSelector firstSelector;
	public WeightedSelector secondSelector;
	public WeightedSelector thirdSelector;
	public WeightedSelector fourthSelector;
	public Point screenEdgePoint;
	public Point rayStart;
	public Point rayEnd;
	public Point firstCorner;
	public Point middleCorner;
	public Point lastCorner;
	public Timer rotationChangeTimer;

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
		screenEdgePoint = new Point();
		rayStart = new Point();
		rayEnd = new Point();
		firstCorner = new Point();
		middleCorner = new Point();
		lastCorner = new Point();
		rotationChangeTimer = new Timer(0.0F);
		doesShockDamage = true;
	}

	public static void _deallocateStatic() {
		EnemyConfig config = LaserBeam.config;
		if(config != null) {
			config.release();
		}
		LaserBeam.config = null;
		ObjectPool pool = LaserBeam.pool;
		if(pool != null) {
			Object[] lists = pool.objects.toArray();
			// The loop bound reads the live pool size while the lists come from a snapshot array,
			// so both must stay the same length during cleanup.
			for(int i = 0; i < LaserBeam.pool.objects.size(); i++) {
				ArrayList list = (ArrayList) lists[i];
				for(int j = 0; j < list.size(); j++) {
					if(list.get(j) != null) {
						((LaserBeam) list.get(j))._deallocateClass();
					}
				}
				// Each list is emptied after its beams are released, so no pooled entry keeps
				// pointing at a deallocated beam.
				list.clear();
			}
			LaserBeam.pool.deallocate();
		}
		LaserBeam.pool = null;
	}

	public static void _initStatic() {
		Laser.clearPool(pool, LaserBeam.class);
		config = null;
		pool = null;
	}

	public static void init() {}

	@Override
	public void checkRemoval() {
		if(currentHP <= 0.0F) {
			setRemove(true);
		}
	}

	@Override
	public void onHit(GameObject gameObject) {
		if(!hitSoundPlayed && playsHitSound) {
			ImpactSounds.instance.play(laserType);
			hitSoundPlayed = true;
		}
	}

	@Override
	public void onHitEnd(GameObject gameObject) {}

	@Override
	public void paintBullet(PolygonSpriteBatch batch, Point cameraOffset) {
		// Drawing pauses briefly after the beam changes direction
		if(rotationChangeTimer.isEnabled()) {
			return;
		}
		Player player = this.player;
		if(player.firing && !player.isDisabled() || this.player.isCharging()) {
			advanceScreenEdgePoint();
			endsAtScreenEdge = isEndAtScreenEdge();
		}
		if(!this.player.isHidden() && firingAngle == this.player.getAimAngle()) {
			float rotation = this.rotation;
			float length;
			if(rotation != 0.0F && rotation != 180.0F) {
				if(rotation != 90.0F && rotation != 270.0F) {
					// Axis-aligned beams take the length along one axis, which avoids rounding
					// from a square root.
					length = Utility.distance(this.position, this.endPoint);
				} else {
					length = Math.abs(this.position.y - this.endPoint.y);
				}
			} else {
				length = Math.abs(this.position.x - this.endPoint.x);
			}
			if(endsAtScreenEdge) {
				// A beam that ends at the screen edge is drawn 200 units longer so its tip stays
				// off screen.
				length += 200.0F;
			}
			FrameAnimation animation = this.animation;
			Frame frame = animation.frames[animation.currentAnimation][animation.currentFrame];
			// The count rounds up so a partial last frame is drawn; a length of 250 with frame
			// width 100 gives 3 segments, the last 50 wide.
			int segments = (int) (length / animation.getFrameWidth());
			float remainder = length % this.animation.getFrameWidth();
			if(remainder != 0.0F) {
				segments++;
			}
			Point position = this.position;
			float startX = position.x;
			float startY = position.y;
			Point endPoint = this.endPoint;
			float angle = (float) Utility.angleBetween(startX, startY, endPoint.x, endPoint.y);
			// The beam is drawn as a row of frames, the last one cut to the remaining length
			for(int i = 0; i < segments; i++) {
				float x = this.position.x + this.animation.getFrameWidth() * i * Utility.cos(angle);
				float y = this.position.y - this.animation.getFrameHeight() / 2 - this.animation.getFrameWidth() * i * Utility.sin(angle);
				// Only the last segment is cut, and only when the length is not a whole number of
				// frames.
				float width = remainder != 0.0F && i == segments - 1 ? remainder : frame.bitmap.getWidth();
				float scale = getBeamScale();
				Bitmap.drawRegion(batch, frame, x, y, 0, 0, (int) width, frame.bitmap.getHeight(), 0.0F, this.animation.getFrameHeight() / 2, angle, 1.0F, scale, cameraOffset);
			}
			Entity vfx = this.impactVfx;
			if(vfx != null && !endsAtScreenEdge) {
				vfx.turnOnSpineVFXCreation();
				EffectHelper.applyEffect(1, this.impactVfx.animation.skeleton);
			} else if(vfx != null) {
				vfx.turnOffSpineVFXCreation();
			}
			return;
		}
		// The beam stops shooting when the player is hidden or the aim has moved off the firing
		// angle.
		PlayerController.of(this.player).stopShooting();
	}

	@Override
	public void paintOverlay() {}

	@Override
	public void onCollision(GameObject gameObject) {}

	@Override
	public void updateBullet() {
		animation.update();
		clearCollisions();
		// The counter wraps after 1000 frames, and jitter changes sign every third frame, so the
		// muzzle wobbles back and forth, for example +j on frames 0 to 2 and -j on frames 3 to 5.
		int count = ++frameCounter;
		int cell = 0;
		if(count > 1000) {
			frameCounter = 0;
		}
		if(frameCounter % 3 == 0) {
			this.jitter *= -1.0F;
		}
		// The muzzle must be placed before the end point and collision quad are rebuilt, since
		// both measure from the current position.
		updatePosition();
		if(player.isFiring() && !player.isDisabled()) {
			float aimAngle = this.rotation = player.getAimAngle();
			// Any change of aim angle restarts the short timer during which paintBullet draws
			// nothing.
			if(oldRotation != aimAngle) {
				rotationChangeTimer.activate();
			}
			if(rotationChangeTimer.update(1.0F)) {
				rotationChangeTimer.deactivate();
			}
			Entity vfx = this.impactVfx;
			if(vfx != null) {
				vfx.rotation = this.rotation + 90.0F;
			}
			// The end point starts at the screen edge each frame and is then pulled back to the
			// nearest enemy or solid polygon.
			resetEndPoint(this.rotation);
			updateCollision();
			this.inactive = false;
			// Closest living enemy touched by the beam
			GameObject closestEnemy = null;
			float closestDistance = Float.MAX_VALUE;
			for(int i = 0; i < cellID.length; i++) {
				Dictionary enemies = Gameplay.getInstance().grid.getCell(cellID[i]).getEnemies();
				Iterator keys = enemies.keyIterator();
				while(keys.hasNext()) {
					GameObject enemy = (GameObject) enemies.get(keys.next());
					// Enemy collisions are cleared before the intersection test, so results from
					// an earlier frame do not count.
					enemy.clearCollisions();
					if(enemy.collision == null && Debug.enabled) {
						DebugScreen.showMessage("enemy.collision was null for " + enemy, 1000);
					}
					Collision enemyCollision = enemy.collision;
					if(enemyCollision != null && enemyCollision.isIntersecting(this.collision) && enemy.currentHP > 0.0F) {
						// Enemies are ranked by squared distance from the player, not from the
						// muzzle; only enemies with HP above zero count.
						float distance = Utility.distanceSquared(player.position, enemy.position);
						if(closestDistance > distance) {
							closestEnemy = enemy;
							closestDistance = distance;
						}
					}
				}
			}
			// Closest solid polygon hit by the beam, the screen edge otherwise
			Point hitPoint = getScreenEdgePoint(this.rotation);
			float closestPolygonDistance = Float.MAX_VALUE;
			for(; cell < cellID.length; cell++) {
				if(Gameplay.getInstance().grid.containsCell(cellID[cell])) {
					Dictionary polygons = Gameplay.getInstance().grid.getCell(cellID[cell]).getPolygons();
					Iterator keys = polygons.keyIterator();
					while(keys.hasNext()) {
						CollisionShape polygon = (CollisionShape) polygons.get(keys.next());
						if(polygon.isIntersecting(this.collision) && !polygon.passThrough) {
							Point candidate = new Point();
							float rotation = this.rotation;
							float distance;
							if(rotation != 0.0F && rotation != 180.0F) {
								if(rotation != 90.0F && rotation != 270.0F) {
									Iterator points = polygon.getIntersectionPoints(this.collision.polygon).iterator();
									Point closest = new Point();
									distance = Float.MAX_VALUE;
									while(points.hasNext()) {
										Point point = (Point) points.next();
										float pointDistance = Utility.distance(position, point);
										if(pointDistance < distance) {
											closest.copyFrom(point);
											distance = pointDistance;
										}
									}
									candidate.copyFrom(closest);
								} else {
									float y = candidate.y = Utility.closestValue(polygon.getYValuesAt(position.x), position.y);
									distance = Math.abs(position.y - y);
								}
							} else {
								float x = candidate.x = Utility.closestValue(polygon.getXValuesAt(position.y), position.x);
								distance = Math.abs(position.x - x);
							}
							// Polygon distances are squared so they can be compared the same way
							// across the axis and diagonal branches.
							float distanceSquared = distance * distance;
							if(closestPolygonDistance > distanceSquared) {
								hitPoint = candidate;
								closestPolygonDistance = distanceSquared;
							}
						}
					}
				}
			}
			// The enemy hit replaces the polygon hit only when it lies closer to the player.
			setEndPoint(getClosestHitPoint(closestEnemy, hitPoint));
			// The impact effect shares the end point object, so later moves of the end point also
			// move the effect.
			this.impactVfx.position = endPoint;
		} else {
			stopRequested = true;
			beginRemoval();
		}
		// This runs in both branches, so the impact effect keeps updating while the beam fades
		// out.
		this.impactVfx.update();
		updateCollision();
	}

	@Override
	public void _deallocateClass() {
		// Re-entrant calls during cleanup return at once, so each owned Point and the impact
		// effect are released only once per pass.
		if(deallocated) {
			return;
		}
		deallocated = true;
		Point endPoint = this.endPoint;
		if(endPoint != null) {
			endPoint.deallocate();
		}
		this.endPoint = null;
		AdditiveVFX impactVfx = this.impactVfx;
		if(impactVfx != null) {
			impactVfx._deallocateClass();
		}
		this.impactVfx = null;
		Point screenEdgePoint = this.screenEdgePoint;
		if(screenEdgePoint != null) {
			screenEdgePoint.deallocate();
		}
		this.screenEdgePoint = null;
		Point rayStart = this.rayStart;
		if(rayStart != null) {
			rayStart.deallocate();
		}
		this.rayStart = null;
		Point rayEnd = this.rayEnd;
		if(rayEnd != null) {
			rayEnd.deallocate();
		}
		this.rayEnd = null;
		Point firstCorner = this.firstCorner;
		if(firstCorner != null) {
			firstCorner.deallocate();
		}
		this.firstCorner = null;
		Point middleCorner = this.middleCorner;
		if(middleCorner != null) {
			middleCorner.deallocate();
		}
		this.middleCorner = null;
		Point lastCorner = this.lastCorner;
		if(lastCorner != null) {
			lastCorner.deallocate();
		}
		this.lastCorner = null;
		super._deallocateClass();
		// The guard flag is cleared again after the superclass cleanup, so a pooled beam can be
		// deallocated on a later reuse.
		deallocated = false;
	}

	@Override
	public void updateCollision() {
		// The collision quad runs from the muzzle to the end point, 30 units to each side
		CollisionShape polygon = collision.polygon;
		float[] center = polygon.center;
		Point position = this.position;
		center[0] = position.x;
		center[1] = position.y;
		// The side offsets use sin and cos of the rotation, so the 30-unit half width lies across
		// the beam direction.
		polygon.vertices[0].x = Utility.sin(rotation) * -30.0F;
		collision.polygon.vertices[0].y = -30.0F * Utility.cos(rotation);
		collision.polygon.vertices[1].x = Utility.sin(rotation) * 30.0F;
		collision.polygon.vertices[1].y = Utility.cos(rotation) * 30.0F;
		collision.polygon.vertices[2].x = endPoint.x - this.position.x + Utility.sin(rotation) * 30.0F;
		collision.polygon.vertices[2].y = endPoint.y - this.position.y + Utility.cos(rotation) * 30.0F;
		collision.polygon.vertices[3].x = endPoint.x - this.position.x - Utility.sin(rotation) * 30.0F;
		collision.polygon.vertices[3].y = endPoint.y - this.position.y - Utility.cos(rotation) * 30.0F;
		// Bounds must follow the vertex update, or the grid keeps the previous extent.
		updateBounds(collision.polygon.vertices);
	}

	@Override
	public void animationEvent(int i, float f, String s) {}

	@Override
	public void animationStateComplete(int i) {
		// State 1 is the closing animation that beginRemoval starts; only its end removes the
		// beam.
		if(i == 1) {
			setRemove(true);
			Point endPoint = this.endPoint;
			// Parking every coordinate at Float.MIN_VALUE moves the finished beam and its
			// collision quad to a spot next to the origin, so bounds computed right after describe
			// no real beam.
			endPoint.x = Float.MIN_VALUE;
			endPoint.y = Float.MIN_VALUE;
			Point position = this.position;
			position.x = Float.MIN_VALUE;
			position.y = Float.MIN_VALUE;
			CollisionShape polygon = collision.polygon;
			float[] center = polygon.center;
			center[0] = Float.MIN_VALUE;
			center[1] = Float.MIN_VALUE;
			Point[] vertices = polygon.vertices;
			Point first = vertices[0];
			first.x = Float.MIN_VALUE;
			first.y = Float.MIN_VALUE;
			Point second = vertices[1];
			second.x = Float.MIN_VALUE;
			second.y = Float.MIN_VALUE;
			Point third = vertices[2];
			third.x = Float.MIN_VALUE;
			third.y = Float.MIN_VALUE;
			Point fourth = vertices[3];
			fourth.x = Float.MIN_VALUE;
			fourth.y = Float.MIN_VALUE;
			// Bounds are recomputed from the parked vertices so the grid no longer holds the old
			// beam extent.
			updateBounds(vertices);
			detachFromOwner();
			inactive = true;
			impactVfx.setRemove(true);
		}
	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect rect) {
		return true;
	}

	@Override
	public void postUpdate() {}

	@Override
	public void resetBullet() {}

	public Point getClosestHitPoint(GameObject enemy, Point fallback) {
		Point result = fallback;
		int forward = 1;
		if(enemy != null) {
			Point hitPoint = new Point();
			float rotation = this.rotation;
			if(rotation != 0.0F && rotation != 180.0F) {
				if(rotation != 90.0F && rotation != 270.0F) {
					// Angles other than the four player diagonals keep the fallback point
					// unchanged.
					if(rotation != Player.getAngleUpRight() && this.rotation != Player.getAngleDownLeft() && this.rotation != Player.getAngleUpLeft()
							&& this.rotation != Player.getAngleDownRight()) {
						return result;
					}
					ArrayList intersections = enemy.collision.getLineIntersections(position, endPoint);
					if(intersections.size() > 0) {
						hitPoint = getClosestPoint(intersections, position);
					}
					// The enemy point is used only when strictly closer to the player than the
					// fallback; a tie keeps the fallback.
					if(!(Utility.distance(player.position, hitPoint) < Utility.distance(player.position, fallback))) {
						return result;
					}
				} else {
					float[] ys = enemy.collision.getYValuesAt(position.x);
					if(ys != null) {
						hitPoint.y = Utility.closestValue(ys, position.y);
					} else {
						// When the muzzle line misses the shape, the quad's left and right edges
						// are tried; Float.MAX_VALUE marks an edge that misses.
						float[] rightYs = enemy.collision.getYValuesAt(collision.getRight());
						float rightY;
						if(rightYs != null) {
							rightY = Utility.closestValue(rightYs, position.y);
						} else {
							rightY = Float.MAX_VALUE;
						}
						float[] leftYs = enemy.collision.getYValuesAt(collision.getLeft());
						float leftY;
						if(leftYs != null) {
							leftY = Utility.closestValue(leftYs, position.y);
						} else {
							leftY = Float.MAX_VALUE;
						}
						if(rightY == Float.MAX_VALUE && leftY == Float.MAX_VALUE) {
							// If neither edge meets the shape, the nearer of its top and bottom is
							// taken.
							hitPoint.y = Utility.closestValue(new float[]{enemy.collision.getTop(), enemy.collision.getBottom()}, position.y);
						} else if(rightY != Float.MAX_VALUE && leftY != Float.MAX_VALUE) {
							if(this.rotation == 90.0F) {
								hitPoint.y = leftY < rightY ? leftY : rightY;
							} else {
								hitPoint.y = leftY > rightY ? leftY : rightY;
							}
						} else {
							hitPoint.y = rightY == Float.MAX_VALUE ? leftY : rightY;
						}
					}
					// Direction is +1 for 270 and -1 for 90, matching a y axis that grows
					// downward.
					int direction = this.rotation != 270.0F ? -1 : forward;
					float hitY = hitPoint.y;
					float startY = position.y;
					// A hit behind the muzzle is moved just in front of it
					if((hitY - startY) * direction < 0.0F) {
						// The same +100 offset is used whatever the beam direction.
						hitPoint.y = startY + 100.0F;
					}
					if(!(Math.abs(hitPoint.y - player.position.y) < Math.abs(fallback.y - player.position.y))) {
						return result;
					}
				}
			} else {
				float[] xs = enemy.collision.getXValuesAt(position.y);
				if(xs != null) {
					hitPoint.x = Utility.closestValue(xs, position.x);
				} else {
					float[] topXs = enemy.collision.getXValuesAt(collision.getTop());
					float topX;
					if(topXs != null) {
						topX = Utility.closestValue(topXs, position.x);
					} else {
						topX = Float.MAX_VALUE;
					}
					float[] bottomXs = enemy.collision.getXValuesAt(collision.getBottom());
					float bottomX;
					if(bottomXs != null) {
						bottomX = Utility.closestValue(bottomXs, position.x);
					} else {
						bottomX = Float.MAX_VALUE;
					}
					if(topX == Float.MAX_VALUE && bottomX == Float.MAX_VALUE) {
						hitPoint.x = Utility.closestValue(new float[]{enemy.collision.getLeft(), enemy.collision.getRight()}, position.x);
					} else if(topX != Float.MAX_VALUE && bottomX != Float.MAX_VALUE) {
						if(this.rotation == 0.0F) {
							hitPoint.x = !(topX > bottomX) ? bottomX : topX;
						} else {
							hitPoint.x = !(topX < bottomX) ? bottomX : topX;
						}
					} else {
						hitPoint.x = topX == Float.MAX_VALUE ? bottomX : topX;
					}
				}
				// Direction is +1 for 0 and -1 for 180.
				int direction = this.rotation != 0.0F ? -1 : forward;
				float hitX = hitPoint.x;
				float startX = position.x;
				// A hit behind the muzzle is moved just in front of it
				if((hitX - startX) * direction < 0.0F) {
					hitPoint.x = startX + 100.0F;
				}
				if(!(Math.abs(hitPoint.x - player.position.x) < Math.abs(fallback.x - player.position.x))) {
					return result;
				}
			}
			result = hitPoint;
		}
		return result;
	}

	public final void detachFromOwner() {
		LaserOwner owner = this.owner;
		if(owner != null) {
			int type = owner.type;
			// Type 5 owners are turrets that hold a back reference to this beam; type 6 is
			// reported and ends in a NullPointerException from the throw.
			if(type == 5) {
				((LaserTurret) owner).laser = null;
			} else if(type == 6) {
				Unsupported.report(owner);
				throw null;
			}
		}
		this.owner = null;
	}

	@Override
	public Point getTargetPoint() {
		Point endPoint = this.endPoint;
		return endPoint == null ? position : endPoint;
	}

	public final boolean isEndAtScreenEdge() {
		Point endPoint = this.endPoint;
		float endX = endPoint.x;
		Point screenEdgePoint = this.screenEdgePoint;
		return endX == screenEdgePoint.x && endPoint.y == screenEdgePoint.y;
	}

	public final float getBeamScale() {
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
		// Any laser type other than 5 or 6 gives -1, which mirrors the drawn height.
		return -1.0F;
	}

	// Finds where a ray from the muzzle leaves the camera view
	public final Point getScreenEdgePoint(float angle) {
		// Casting drops the fraction, so 89.9 is not treated as 90.
		int roundedAngle = (int) angle;
		if(roundedAngle == 0) {
			screenEdgePoint.set(Gameplay.cameraRect.right, this.position.y);
			return screenEdgePoint;
		}
		if(roundedAngle == 180) {
			screenEdgePoint.set(Gameplay.cameraRect.left, this.position.y);
			return screenEdgePoint;
		}
		if(roundedAngle == 90) {
			screenEdgePoint.set(this.position.x, Gameplay.cameraRect.top);
			return screenEdgePoint;
		}
		if(roundedAngle == 270) {
			screenEdgePoint.set(this.position.x, Gameplay.cameraRect.bottom);
			return screenEdgePoint;
		}
		int upRight = Player.getAngleUpRight();
		Point edge = null;
		if(roundedAngle != upRight && roundedAngle != Player.getAngleUpLeft() && roundedAngle != Player.getAngleDownLeft() && roundedAngle != Player.getAngleDownRight()) {
			Debug.print("LASER ROTATION UNEXPECTED: " + angle, (short) 2);
			// Returns null for any angle other than the four axes and four player diagonals.
			return null;
		}
		Point rayStart = this.rayStart;
		Point position = this.position;
		float startX = rayStart.x = position.x;
		rayStart.y = position.y;
		// The 2048-unit ray is taken as long enough to cross the camera rectangle from the muzzle.
		rayEnd.x = startX + Utility.cos(angle) * 2048.0F;
		rayEnd.y = this.rayStart.y + -Utility.sin(angle) * 2048.0F;
		// The two screen edges the diagonal ray can cross share the middle corner
		if(angle == Player.getAngleUpRight()) {
			firstCorner.set(Gameplay.cameraRect.getLeft(), Gameplay.cameraRect.getTop());
			middleCorner.set(Gameplay.cameraRect.getRight(), Gameplay.cameraRect.getTop());
			lastCorner.set(Gameplay.cameraRect.getRight(), Gameplay.cameraRect.getBottom());
		} else if(angle == Player.getAngleUpLeft()) {
			firstCorner.set(Gameplay.cameraRect.getRight(), Gameplay.cameraRect.getTop());
			middleCorner.set(Gameplay.cameraRect.getLeft(), Gameplay.cameraRect.getTop());
			lastCorner.set(Gameplay.cameraRect.getLeft(), Gameplay.cameraRect.getBottom());
		} else if(angle == Player.getAngleDownRight()) {
			firstCorner.set(Gameplay.cameraRect.getRight(), Gameplay.cameraRect.getTop());
			middleCorner.set(Gameplay.cameraRect.getRight(), Gameplay.cameraRect.getBottom());
			lastCorner.set(Gameplay.cameraRect.getLeft(), Gameplay.cameraRect.getBottom());
		} else if(angle == Player.getAngleDownLeft()) {
			firstCorner.set(Gameplay.cameraRect.getLeft(), Gameplay.cameraRect.getTop());
			middleCorner.set(Gameplay.cameraRect.getLeft(), Gameplay.cameraRect.getBottom());
			lastCorner.set(Gameplay.cameraRect.getRight(), Gameplay.cameraRect.getBottom());
		}
		// The first edge is tried, and the second only if the first is missed.
		Point intersection = Utility.lineIntersection(this.rayStart, rayEnd, firstCorner, middleCorner);
		if(intersection == null) {
			edge = Utility.lineIntersection(this.rayStart, rayEnd, middleCorner, lastCorner);
		}
		if(intersection == null && edge == null) {
			Debug.print("Laser: Could not find screen edge, failsafe used for rot: " + angle, (short) 2);
			// If neither edge is crossed, the far end of the ray is used instead.
			edge = new Point(rayEnd);
		}
		if(edge != null) {
			intersection = edge;
		}
		// The result is also stored in screenEdgePoint so isEndAtScreenEdge can compare it with
		// the end point.
		screenEdgePoint.set(intersection);
		return intersection;
	}

	public final Point getClosestPoint(ArrayList points, Point target) {
		Iterator iterator = points.iterator();
		// Returns a new point at the origin when the list is empty.
		Point closest = new Point();
		float closestDistance = Float.MAX_VALUE;
		while(iterator.hasNext()) {
			Point point = (Point) iterator.next();
			float distance = Utility.distance(target, point);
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
				if(rotation == Player.getAngleUpRight() || this.rotation == Player.getAngleUpLeft() || this.rotation == Player.getAngleDownRight()
						|| this.rotation == Player.getAngleDownLeft()) {
					float x = screenEdgePoint.x + Utility.cos(this.rotation) * 12.0F;
					float y = screenEdgePoint.y + -Utility.sin(this.rotation) * 12.0F;
					screenEdgePoint.set(x, y);
				}
			} else {
				// Up-screen beams (90) move toward smaller y, so 270 adds 12 and 90 subtracts 12.
				screenEdgePoint.y += (float) ((rotation == 270.0F ? 1 : backward) * 12);
			}
		} else {
			screenEdgePoint.x += (float) ((rotation == 0.0F ? 1 : backward) * 12);
		}
	}

	public final void stopAtEntity(Entity entity) {
		int forward = 1;
		if(entity != null) {
			GameObject gameObject = entity.gameObject;
			if(gameObject != null) {
				Point stopPoint = new Point(endPoint);
				Collision collision = gameObject.collision;
				float minX;
				float maxX;
				float minY;
				float maxY;
				if(!(collision instanceof PolygonCollision) && !(collision instanceof SpineCollision)) {
					minX = collision.getLeft();
					maxX = gameObject.collision.getRight();
					minY = gameObject.collision.getTop();
					maxY = gameObject.collision.getBottom();
				} else {
					// Bounds of the part of the shape crossed by the beam
					this.segmentStart.set(this.position);
					segmentEnd.set(endPoint);
					ArrayList points = gameObject.collision.getSegmentIntersections(this.segmentStart, segmentEnd);
					// Extremes start near plus and minus the int range, so an empty intersection
					// list leaves min above max.
					maxY = -2.1474836E09F;
					minX = 2.1474836E09F;
					maxX = -2.1474836E09F;
					minY = 2.1474836E09F;
					for(int i = 0; i < points.size(); i++) {
						Point point = (Point) points.get(i);
						float x = point.x;
						if(x < minX) {
							minX = x;
						}
						if(x > maxX) {
							maxX = x;
						}
						float y = point.y;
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
						float stopX = stopPoint.x = Utility.closestValue(new float[]{minX, maxX}, this.position.x);
						float currentRotation = this.rotation;
						// Directions are +1 for right or up-facing angles and -1 otherwise, so a
						// stop behind the muzzle is pushed 100 units ahead.
						int horizontalDirection = !(currentRotation <= 90.0F) && !(currentRotation >= 270.0F) ? -1 : 1;
						Point position = this.position;
						float startX = position.x;
						if((stopX - startX) * horizontalDirection < 0.0F) {
							stopPoint.x = startX + 100.0F;
						}
						float stopY = stopPoint.y = Utility.closestValue(new float[]{minY, maxY}, position.y);
						int verticalDirection = !(this.rotation >= 180.0F) ? -1 : forward;
						float startY = this.position.y;
						if((stopY - startY) * verticalDirection < 0.0F) {
							stopPoint.y = startY + 100.0F;
						}
					} else {
						float stopY = stopPoint.y = Utility.closestValue(new float[]{minY, maxY}, this.position.y);
						int direction = this.rotation != 270.0F ? -1 : forward;
						float startY = this.position.y;
						if((stopY - startY) * direction < 0.0F) {
							stopPoint.y = startY + 100.0F;
						}
					}
				} else {
					float stopX = stopPoint.x = Utility.closestValue(new float[]{minX, maxX}, this.position.x);
					int direction = this.rotation != 0.0F ? -1 : forward;
					float startX = this.position.x;
					if((stopX - startX) * direction < 0.0F) {
						stopPoint.x = startX + 100.0F;
					}
				}
				setEndPoint(stopPoint);
				AdditiveVFX vfx = this.impactVfx;
				vfx.position = endPoint;
				vfx.update();
				updateCollision();
			}
		}
	}

	/**
	 * The end point is pushed 12 units past the hit along the beam, the same step
	 * advanceScreenEdgePoint uses, so a screen edge end still matches after both move.
	 */
	public final void setEndPoint(Point point) {
		if(point != null) {
			float rotation = this.rotation;
			int backward = -1;
			if(rotation != 0.0F && rotation != 180.0F) {
				if(rotation != 90.0F && rotation != 270.0F) {
					if(rotation == Player.getAngleUpRight() || this.rotation == Player.getAngleUpLeft() || this.rotation == Player.getAngleDownRight()
							|| this.rotation == Player.getAngleDownLeft()) {
						float x = point.x + Utility.cos(this.rotation) * 12.0F;
						float y = point.y + -Utility.sin(this.rotation) * 12.0F;
						endPoint.set(x, y);
					}
				} else {
					endPoint.y = point.y + (rotation == 270.0F ? 1 : backward) * 12;
				}
			} else {
				endPoint.x = point.x + (rotation == 0.0F ? 1 : backward) * 12;
			}
		}
	}

	public final void resetEndPoint(float angle) {
		Point edge = getScreenEdgePoint(angle);
		endPoint.set(edge);
	}

	public final void updatePosition() {
		int angle = (int) rotation;
		if(player.hasDirectionalGunBones()) {
			if(angle != 0 && angle != 180) {
				if(angle == 90) {
					position.x = player.gunBoneUp.o();
					position.y = player.gunBoneUp.p();
				} else if(angle == 270) {
					position.x = player.gunBoneDown.o();
					position.y = player.gunBoneDown.p();
				} else if(angle == Player.getAngleUpRight() || angle == Player.getAngleUpLeft() || angle == Player.getAngleDownRight() || angle == Player.getAngleDownLeft()) {
					Bone bone = player.getDiagonalGunBone();
					position.x = bone.o();
					position.y = bone.p();
				}
			} else {
				position.x = player.gunBoneHorizontal.o();
				position.y = player.gunBoneHorizontal.p();
			}
		} else if(angle != 0 && angle != 180) {
			if(angle != 90 && angle != 270) {
				if(angle == Player.getAngleUpRight() || angle == Player.getAngleUpLeft() || angle == Player.getAngleDownRight() || angle == Player.getAngleDownLeft()) {
					position.x = player.getGunBone().o();
					position.y = player.getGunBone().p();
				}
			} else {
				// Vertical beams take the jitter on x and also follow the player's vertical speed;
				// horizontal beams take the jitter on y.
				position.x = player.getGunBone().o() - jitter;
				position.y = player.getGunBone().p() + player.velocity.y;
			}
		} else {
			position.y = player.getGunBone().p() - jitter;
			position.x = player.getGunBone().o();
		}
		Debug.print("posX: " + position);
	}

	@Override
	public void onDestroy() {
		detachFromOwner();
		// The owner link is cut before the beam returns to the pool, so a turret never keeps a
		// pooled beam.
		pool.release(this);
	}

	@Override
	public void onExternalEvent(int i, Entity entity) {
		if(i == 12) {
			stopAtEntity(entity);
		}
	}

	public void beginRemoval() {
		// The check makes repeated stop requests harmless: the closing animation and the muzzle
		// flash removal happen once.
		if(animation.currentAnimation != 1) {
			Entity muzzleFlash = player.muzzleFlash;
			if(muzzleFlash != null) {
				muzzleFlash.setRemove(true);
			}
			animation.setAnimation(1, false, 1);
			// Collisions are ignored while the beam fades out, so it deals no damage during the
			// closing animation.
			collision.setCollisionMode("ignoreCollisions");
		}
	}

	public final void updateBounds(Point[] vertices) {
		CollisionShape polygon = collision.polygon;
		polygon.right = right = polygon.center[0] + Utility.max(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
		CollisionShape polygon1 = collision.polygon;
		polygon1.left = left = polygon1.center[0] + Utility.min(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
		CollisionShape polygon2 = collision.polygon;
		polygon2.top = top = polygon2.center[1] + Utility.min(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
		CollisionShape polygon3 = collision.polygon;
		polygon3.bottom = bottom = polygon3.center[1] + Utility.max(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
	}

	@Override
	public boolean shouldUpdateObject(Rect rect) {
		return true;
	}

	@Override
	public void updateObjectBounds() {
		updateBounds(collision.polygon.vertices);
	}
}
