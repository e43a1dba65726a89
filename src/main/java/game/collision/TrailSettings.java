/*
 * Holds configuration for a spawned bullet as plain public fields that other code reads and writes
 * directly. The only logic is dispose, which releases the owner and the position, and
 * configure/configureLite, which copy spawn, direction, scale and angle values. configure also
 * sets damage, the charged flag and draw order.
 */
package game.collision;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.VfxData;
import app.common.ObjectList;
import app.game.EnemyEntity;

public class TrailSettings {
    /**
     * Set only while dispose runs, so a call back into dispose during the owner's deallocation
     * returns at once.
     */
    public boolean disposing = false;
	public GameEntity owner;
	public Vec3 position;
	public float rotation;
    public int duration;
	public Bone bone;
	public Bone[] bones;
    public String animationName;
    public String name;
    public int frameStart;
    public int frameEnd;
    public float speed;
    public boolean loop;
    public boolean reverse;
    public float scale;
    public float spread;
    public float offsetX;
    public float offsetY;
    public float scaleY;
    public float lifeSpan;
    public float speedX;
    public float speedY;
    public float startAlpha;
    public float endAlpha;
    public boolean visible;
    public EnemyEntity mover;
    public VfxData trailVfx;
    public ObjectList events;
    public boolean additive;
    public VfxData hitVfx;
    public int priority;
    public boolean mirrored;
    public float radius;
	public boolean isActive;
	public boolean enabled = true;
	public boolean flipX;
	public int segments;
	public String label;
	public int layer;
	public int[] frameIndices;
	public int count;
	public boolean paused;
	public int order;
	public String bitmapName;
	public VfxData startPoint;
	public float fadeInTime;
	public int fadeOutFrames;
	public VfxData impactVfx;
	public VfxData endPoint;
	public float delay;
	public float angle;
	public float headWidth;
	public float tailWidth;
	public int groupId;
	public String atlasName;
	public boolean locked;
	public float spawnX;
	public float spawnY;
	public float directionX;
	public float directionY;
	public float scaleX;
	public float damage;
	public float baseDamage;
	public float drawOrder;
	public float hp;
	public float lifeTime;
	public float chasingTimer;
	public float moveSpeed;
	public float switchTime;
	public float trailOffset;
	public float targetX;
	public float targetY;
	public float acceleration;
	public float randomOffsetX;
	public float spawnTop;
	public int animation;
	public int impactEffectId;
	public int flippedEffectId;
	public int bulletAnim;
	public int bulletCriticalAnim;
	public int destroyBehavior;
	public int hpLimit;
	public int piercePower;
	public int trailType;
	public int counterA;
	public int counterB;
	public int counterC;
	public int[] camShakeAnims;
	public boolean isCharged;
	public boolean isChaser;
	public boolean isPlayerBullet;
	public boolean isCritDmgOnly;
	public boolean additiveAnim;
	public boolean applyGravity;
	public boolean flipY;
	public boolean flipOnBounce;
	public boolean rotateWithParentBone;
	public boolean customCollision;
	public boolean killOnPlayerCollision;
	public String bulletTag;
	public String trailName;
	public String criticalTrailName;
	public String waterTrailName;
	public String criticalWaterTrailName;
	public VfxData impactVFX;
	public VfxData muzzleVFX;
	public VfxData criticalImpactVfx;
	public VfxData waterImpactVfx;
	public VfxData waterCriticalImpactVfx;
	public ObjectList impactSounds;
	public Bone parentBone;
	public Bone[] trailBones;

	/**
	 * Can be called more than once: later calls find owner and position already null and only
	 * toggle the flag.
	 */
	public void dispose(){
        if(disposing) {
            return;
        }
        disposing = true;

		// Each reference is nulled right after its release, so a second dispose does not release
		// the same object again.
		if(owner != null)owner._deallocateClass();
		owner = null;

		if(position != null)position.dispose();
		position = null;

        // Resetting the flag lets an object that is reused after dispose be disposed again.
        disposing = false;
	}

	/**
	 * Sets where a bullet spawns and how it flies: position, direction, scale, sprite angle,
	 * damage, the charged flag and draw order; configureLite leaves the last three as they were.
	 */
	public void configure(float x, float y, float dirX, float dirY, float scaleX, float scaleY, float angle, float damage, boolean charged, float drawOrder) {
		configureLite(x, y, dirX, dirY, scaleX, scaleY, angle);
		this.damage = damage;
		this.isCharged = charged;
		this.drawOrder = drawOrder;
	}

	/**
	 * Writes only the seven spawn and shape fields. Damage, isCharged, drawOrder and every other
	 * field keep whatever was set earlier, so reuse relies on configure or direct writes to reset
	 * them.
	 */
	public void configureLite(float x, float y, float dirX, float dirY, float scaleX, float scaleY, float angle) {
		// The spawn point and direction are stored exactly as given; the direction is not
		// normalised here.
		this.spawnX = x;
		this.spawnY = y;
		this.directionX = dirX;
		this.directionY = dirY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;
	}
}
