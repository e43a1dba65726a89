package game.collision;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.VfxData;
import app.common.ObjectList;
import app.game.EnemyEntity;

public class TrailSettings {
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

	/**
	 * The flag returns early on reentry, so an owner whose deallocation calls back here is not
	 * deallocated twice.
	 */
	public void dispose(){
        if(disposing) {
            return;
        }
        disposing = true;

		if(owner != null)owner._deallocateClass();
		owner = null;

		if(position != null)position.dispose();
		position = null;

        disposing = false;
	}

	/**
	 * Sets the full set of fade and motion values; configureLite leaves fadeInTime, loop and
	 * lifeSpan as they were.
	 */
	public void configure(float speed, float headWidth, float offsetX, float offsetY, float startAlpha, float endAlpha, float tailWidth, float fadeInTime, boolean loop, float lifeSpan) {
		this.speed = speed;
		this.headWidth = headWidth;
		this.tailWidth = tailWidth;
		this.fadeInTime = fadeInTime;
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.loop = loop;
		this.lifeSpan = lifeSpan;
	}

	public void configureLite(float speed, float headWidth, float offsetX, float offsetY, float startAlpha, float endAlpha, float tailWidth) {
		this.speed = speed;
		this.headWidth = headWidth;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.startAlpha = startAlpha;
		this.endAlpha = endAlpha;
		this.tailWidth = tailWidth;
	}
}
