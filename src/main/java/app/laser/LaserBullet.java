/*
 * A laser enemy entity, drawn as a stretched bitmap from startPoint to endPoint and checked
 * against targets through a four-vertex polygon collider. Callers set the two points with
 * setPoints and the quad with setColliderPoints, and updateObjectBounds then derives the
 * axis-aligned bounds from it. onCollisionWith damages a target at or past the current end, moves
 * endPoint onto it and keeps an impact effect there. updateBehavior folds each frame's hit flag
 * into static fields shared by all lasers, which _initStatic and resetStatics clear, and the
 * disabled flag stops collision, drawing, updates and collider edits.
 */
package app.laser;

import game.collision.CollisionGrid;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

import app.common.SpriteFrame;
import app.debug.DebugManager;
import collision.PolygonCollider;
import enemy.EnemyBase;

/**
 * @ClassName LaserBullet
 * @Description An object class for lasers
 */
public class LaserBullet extends EnemyBase {
    public static long sharedTimer;

    /**
     * Set by any laser whose hit counted inside LevelManager.soundRect; it is cleared only by the
     * static reset methods, not each frame.
     */
    public static boolean anyLaserHit;

    /**
     * Largest volume among lasers that counted a hit since the last reset.
     */
    public static float peakVolume;
    public Vec3 startPoint;
    public Vec3 endPoint;
    /**
     * Set in onCollisionWith and cleared at the end of every updateBehavior.
     */
    public boolean hasHit;
    public boolean persistent;
    public boolean disabled = false;
    /**
     * paintEnemy overwrites this with -1 before each draw and passes it to drawBitmapOffset.
     */
    public int drawState = 0;
    public boolean deallocating = false;

    /**
     * Impact effect kept at endPoint; null until the first collision, and nulled again when that
     * VFX completes, so the next collision creates a fresh one.
     */
    public GameEntity effectVfx = null;
    public Bitmap laserBitmap;
    public VfxData vfxFactory;

    public static void resetStatics() {
        anyLaserHit = false;
        peakVolume = 0;
    }

    /**
     * Clears the shared hit flag
     */
    public static void _deallocateStatic() {
        anyLaserHit = false;
    }

    /**
     * Resets the shared static laser state
     */
    public static void _initStatic() {
        sharedTimer = 0;
        anyLaserHit = false;
        peakVolume = 0;
    }

    public LaserBullet(int id, EntityMapInfo bulletLaserCreationInfo, float damage, boolean isPlayerBullet, String animationName, String bitmapName, VfxData vfxFactory) {
        // initialize
        super(id, bulletLaserCreationInfo);

        //init bitmap
        targetable = false;

        Bitmap.resetPacking(Bitmap.Packing.NONE);

        // Assets load first so the laserAnticipations table is filled before the bitmap is looked
        // up by name.
        AnimationIds.loadAssets();

        laserBitmap = (Bitmap) AnimationIds.laserAnticipations.get(bitmapName);
        laserBitmap.setTextureWrap(1, 0);

        // Zero damage falls back to 1; any other value, negative included, is kept as given.
        if (damage != 0)
            this.damage = damage;
        else
            this.damage = 1;

        maxVolume = volume;

        // collision
        collision = new PolygonCollider("laserCollider", new float[]{position.coordX, position.coordY, position.coordZ},
                new float[4][2],
                left, right, top, bottom, bulletLaserCreationInfo.attributes);

            // Player lasers use the playerBullet layer; enemy lasers use a layer for bullets that
            // are not destroyed on contact.
            if (isPlayerBullet)
                collision.setLayer("playerBullet");
            else
                collision.setLayer("enemyBulletNonDestroyable");


        // With a reward pending the laser builds its own frame animation from sprite files; an
        // IOException is only printed and construction goes on.
        if (GameController.isRewardPending) {
            animation = new FrameAnimation(this);
            try {
                ((FrameAnimation) animation).setFrames(SpriteFrame.loadSprites("Images/lasers/animated/" + animationName + "/" + animationName), 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            animation.setAnimation(0, false, -1);
        } else {
            animation = (EntityBinding) AnimationIds.laserAnimations.get(animationName);
        }

        this.vfxFactory = vfxFactory;

        // Only player lasers join the CollisionGrid pending list; setRemove takes them out again.
        if (isPlayerBullet) {
            CollisionGrid.getInstance().pendingList.add(this);
        }
        disabled = false;
    }

    /**
     * Bounds are the min and max of the four vertex coordinates plus the collider offset, written
     * to both this entity and the collider; top is the smallest Y. With offset (10,20), X values
     * 0,5,5,0 and Y values 0,0,3,3, this gives left 10, right 15, top 20 and bottom 23.
     */
    private void updateCollisionBounds(Vec3[] vertices) {
        if (disabled) {
            return;
        }


        PolygonCollider polygonCollider = collision.otherChild;
        this.right = polygonCollider.offset[0] + GeometryUtil.max(vertices[0].coordX, vertices[1].coordX, vertices[2].coordX, vertices[3].coordX);
        polygonCollider.maxX = this.right;

        this.left = polygonCollider.offset[0] + GeometryUtil.min(vertices[0].coordX, vertices[1].coordX, vertices[2].coordX, vertices[3].coordX);
        polygonCollider.minX = this.left;

        this.top = polygonCollider.offset[1] + GeometryUtil.min(vertices[0].coordY, vertices[1].coordY, vertices[2].coordY, vertices[3].coordY);
        polygonCollider.minY = this.top;

        this.bottom = polygonCollider.offset[1] + GeometryUtil.max(vertices[0].coordY, vertices[1].coordY, vertices[2].coordY, vertices[3].coordY);
        polygonCollider.maxY = this.bottom;

    }

        /**
     * When a laser damages a target
     *
     * @param target the object the laser touches
     *
     */
    @Override
    public void onCollisionWith(AnimatedGameObject target) {
        // Disabled lasers, immune or hidden targets and targets with no HP left are skipped before
        // any geometry work.
        if (disabled) {
            return;
        }

        if (target.isImmune) {
            return;
        }

        if(target.hide){
            return;
        }

        if (target.currentHP <= 0) {
            return;
        }

        // Only startPoint's X is used: the target's Y extent at that column, or null when the
        // column misses it.
        float[] targetXRange = target.collision.getYRange(startPoint.coordX);

        if (targetXRange == null) {
            return;
        }

        float targetYPosition = GeometryUtil.closestValue(targetXRange, startPoint.coordY);

        // The end moves only toward larger Y. With endY 100 and a target edge at 150, the end
        // becomes 150 and damage is dealt; a target edge at 80 only logs a message.
        if (targetYPosition >= endPoint.coordY) {
            endPoint.coordY = targetYPosition;
            hasHit = true;

            target.takeDamage(this, damage);
        }
        else {
            DebugManager.logInfo("No Collision");
        }
        // The effect is created or moved on every call that gets this far, whether or not damage
        // was dealt.
        updateEffect();
    }

    /**
     * To render the laser
     *
     * @param spriteBatch batch to draw into
     * @param camOffset Camera's top left offset
     */
    @Override
    public void paintEnemy(PolygonSpriteBatch spriteBatch, Vec3 camOffset) {
        if (disabled) {
            return;
        }

        EntityBinding anim = animation;
        // The current frame image is picked by the animation's animationId and loopCount.
        Bitmap bitmap = anim.frames[anim.animationId][anim.loopCount].image;
        drawState = -1;

        // The width passed is the start-to-end distance divided by the X scale, which is also
        // passed. A distance of 200 at scale 2 gives 100, and the scale takes it back to 200.
        Bitmap.drawBitmapOffset(spriteBatch, bitmap, startPoint.coordX, startPoint.coordY - bitmap.getHeight() / 2, drawState, -1,
                (int) (GeometryUtil.distance(startPoint, endPoint) * (1 / getScaleX())),
                bitmap.getHeight(),
                0, bitmap.getHeight() / 2, (float) GeometryUtil.angleBetween(startPoint, endPoint), getScaleX(), getScaleY(), camOffset);

        collision.draw(spriteBatch, camOffset);
    }

    /**
     * Updates if a laser has hit
     */
    @Override
    public void updateBehavior() {
        if (disabled) {
            return;
        }

        animation.updateTransform();

        // Only hits whose bounds lie inside the sound rect feed the shared flags.
        if (hasHit && areObjectBoundsInsideRect(LevelManager.soundRect)) {
            anyLaserHit = true;

            peakVolume = volume > peakVolume ? volume : peakVolume;
        }

        // hasHit is cleared once counted, so the next update counts only a hit that collision
        // handling sets again.
        hasHit = false;
    }

    public void setHasHit(boolean hasHit) {
        this.hasHit = hasHit;
    }

    public boolean getHasHit() {
        return hasHit;
    }

    /**
     * The given Vec3 objects are stored, not copied, and _deallocateClass disposes these same
     * objects.
     */
    public void setPoints(Vec3 start, Vec3 end) {
        startPoint = start;
        endPoint = end;
    }

    public void updateEffect() {
        if (effectVfx == null) {
            // The first call creates the effect through the factory at the end point, using this
            // laser's Y scale; later calls just move it.
            effectVfx = VfxData.createVfx(vfxFactory, endPoint.coordX, endPoint.coordY, false, 1, 0, getScaleY(), false, this, false,null);
        }
        else {
            effectVfx.position.coordX = endPoint.coordX;
            effectVfx.position.coordY = endPoint.coordY;

        }
    }

    /**
     * To deallocate pointers for a laser
     */
    @Override
    public void _deallocateClass() {
        // This flag stops a second entry while this instance is still being torn down, so the
        // points are disposed only once.
        if (deallocating) {
            return;
        }
        deallocating = true;

        if(startPoint != null)
            startPoint.dispose();
        startPoint = null;

        if(endPoint != null)
            endPoint.dispose();
        endPoint = null;

        // The bitmap is AnimationIds' cached one, shared by every laser of that name, so
        // AnimationIds releases it.
        laserBitmap = null;
        super._deallocateClass();
        // Cleared after the parent's teardown, so a later call runs the teardown again and finds
        // both points already null.
        deallocating = false;
    }

    public static void preload() {
    }

    public void setDrawOrder(float drawOrder) {
        this.drawOrder = drawOrder;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        boolean result = super.areObjectBoundsInsideRect(rect);

        return result;
    }

    public void setPersistent(boolean val) {
        this.persistent = val;
    }

    /**
     * The anchor becomes the collider offset, and four vertices are copied by value, so
     * colliderVertices needs at least four rows of two values. Bounds are not refreshed here;
     * updateObjectBounds does that.
     */
    public void setColliderPoints(float[] anchorPoint, float[][] colliderVertices) {
        if(disabled == true){
            return;
        }
        PolygonCollider polygonCollider = collision.otherChild;
        polygonCollider.offset[0] = anchorPoint[0];
        polygonCollider.offset[1] = anchorPoint[1];
        Vec3[] vertices = polygonCollider.vertices;

        Vec3 point0 = vertices[0];
        float[] point0CoordsDelta = colliderVertices[0];
        point0.coordX = point0CoordsDelta[0];
        point0.coordY = point0CoordsDelta[1];

        Vec3 point1 = vertices[1];
        float[] point1CoordsDelta = colliderVertices[1];
        point1.coordX = point1CoordsDelta[0];
        point1.coordY = point1CoordsDelta[1];

        Vec3 point2 = vertices[2];
        float[] point2CoordsDelta = colliderVertices[2];
        point2.coordX = point2CoordsDelta[0];
        point2.coordY = point2CoordsDelta[1];

        Vec3 point3 = vertices[3];
        float[] point3CoordsDelta = colliderVertices[3];
        point3.coordX = point3CoordsDelta[0];
        point3.coordY = point3CoordsDelta[1];
    }

    @Override
    public void onCreatedAllObjects() {
    }

    @Override
    public void onVFXComplete(VFX vfx, int animID) {
        super.onVFXComplete(vfx, animID);
        // Only this laser's own effect is forgotten, so the next collision creates a new one.
        if (vfx.equals(effectVfx)) {
            effectVfx = null;
        }
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animationID) {
        super.onAdditiveVFXComplete(vfx, animationID);
        if (vfx.equals(effectVfx)) {
            effectVfx = null;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Vec3 camOffset) {
        if (disabled){
            return;
        }
        drawBounds(spriteBatch,camOffset);
    }

    @Override
    public void onCollisionHook(AnimatedGameObject otherEntity){

    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        // Removal from the pending list happens only when remove is true and the list exists.
        if(CollisionGrid.getInstance().pendingList != null && remove){
            CollisionGrid.getInstance().pendingList.remove(this);
        }
    }

    @Override
    public void updateObjectBounds() {
        updateCollisionBounds(collision.otherChild.vertices);
    }
}
