/*
 * Runs an enemy node that pairs with another node and fires a beam at it on a repeating timer. The
 * constructor loads the shared CSV config once, then reads per-instance map attributes that
 * override it, and only then builds the timers and picks the starting animation. Once all level
 * objects exist, onCreatedAllObjects links the nodes named in "belongsTo": each listed node gets
 * this node as its targetNode, and its laser is added to the level. Each frame, updateBehavior
 * moves and turns the node, swaps between its two timers to switch the beam on and off, and
 * rebuilds the beam quad. Switch and cinematic events can override the timer cycle, and killing
 * one node also kills its directly linked neighbours.
 */
package app.laser;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.debug.GameLog;
import app.bullets.LaserBeam;
import collision.SkeletonCollider;
import cinematic.Cinematic;
import enemy.EnemyBase;
import enemy.EnemyPhysics;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.EnemyConfig;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.newgameproject.VfxData;

public class LaserNode extends EnemyBase {

    /**
     * Shared by every instance: it is loaded by the first loadConfig call and cleared by
     * _deallocateStatic or _initStatic.
     */
    public static EnemyConfig config;
    public boolean isDeallocating = false;
    public boolean isVisible = true;
    public boolean isAnimated = true;

    /**
     * The node this one's beam ends at; set on the source node in linkNodes, and only nodes with a
     * target run the fire cycle.
     */
    public LaserNode targetNode;
    public LaserNode sourceNode;
    public LaserBeam laser;
    public boolean destroyed = false;
    public float triggerTime;
    public float laserDuration;

    /**
     * triggerTimer times the pause before firing and laserTimer times how long the beam stays on;
     * updateBehavior activates one as it deactivates the other.
     */
    public FrameTimer triggerTimer;
    public FrameTimer laserTimer;
    public AdditiveVFX muzzleVFX;
    public VfxData explosionVFX;
    /**
     * Becomes true on the first switch "activate" event and is never cleared afterwards, so timer
     * expiry stops changing the beam from then on.
     */
    public boolean controlledBySwitch;
    public com.esotericsoftware.spine.Bone muzzleBone;


    public LaserNode(EntityMapInfo gameObject) {
        super(337, gameObject);
        targetable = false;
        AnimationIds.loadLaserNode();
        animation = new BoneBoundEntity(this, AnimationIds.laserNodeSkeleton);
        collision = new SkeletonCollider(animation.platformObject.skeleton);
        collision.setLayer("enemyLayer");

        // Must run before readAttributes, because every attribute falls back to config when the
        // map entity doesn't set it.
        loadConfig();
        readAttributes();
        if (isAnimated) {
            animation.setAnimation(Constants.LaserNodeAnim.IDLE, false, -1);
        } else {
            animation.setAnimation(Constants.LaserNodeAnim.STATIC, false, -1);
        }
        currentHP = maxHP;
        // The timers are built only after readAttributes, so they use the parsed triggerTime and
        // laserDuration.
        triggerTimer = new FrameTimer(triggerTime);
        laserTimer = new FrameTimer(laserDuration);

        rotation = GeometryUtil.normalizeAngle(rotation);
        // The world position of this bone is where the muzzle VFX spawns when the node fires.
        muzzleBone = animation.platformObject.skeleton.findBone("B");
        controlledBySwitch = false;

        targetable = true;
    }

    public static void loadConfig() {
        if (config != null) {
            return;
        }

        config = new EnemyConfig("Configs/GameObjects/laserNode.csv");

    }

    private void readAttributes() {
        // Each value prefers the map entity's attribute string, else the config value; for example
        // an entity with HP "50" gets maxHP 50 whatever the CSV holds.
        maxHP = (entityMapInfo.attributes.containsKey("HP") ? Float.parseFloat(entityMapInfo.attributes.get("HP")) : config.hp);
        damage = (entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat(entityMapInfo.attributes.get("damage")) : config.damage);
        movementSpeed = (entityMapInfo.attributes.containsKey("movespeed") ? Float.parseFloat(entityMapInfo.attributes.get("movespeed")) : config.speed);

        isVisible = Boolean.parseBoolean((entityMapInfo.attributes.containsKey("isVisible") ? entityMapInfo.attributes : config.properties).get("isVisible"));
        // For these keys the whole source map is chosen first and the key is then read from it.
        // Integer.parseInt rejects null and non-integer text such as "2.5" with
        // NumberFormatException, while Boolean.parseBoolean turns a missing value into false.
        triggerTime = Integer.parseInt((entityMapInfo.attributes.containsKey("triggerTimer") ? entityMapInfo.attributes : config.properties).get("triggerTimer"));
        laserDuration = Integer.parseInt((entityMapInfo.attributes.containsKey("laserDurationTimer") ? entityMapInfo.attributes : config.properties).get("laserDurationTimer"));
        isAnimated = Boolean.parseBoolean((entityMapInfo.attributes.containsKey("isAnimated") ? entityMapInfo.attributes : config.properties).get("isAnimated"));
        // When neither the entity nor the config names an explosion, "inAirExplosionBIG" is used.
        explosionVFX = VfxData.fromName((String) (entityMapInfo.attributes.containsKey("explosionVFX") ? (entityMapInfo.attributes.get("explosionVFX")) : config.properties.getOrDefault("explosionVFX", "inAirExplosionBIG")), 1);

    }

    /**
     * Releases the shared config so that the next loadConfig parses the CSV again.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    // Builds the laser's quad from this node to the target node, widened perpendicular to the beam
    private void updateLaserQuad() {
        // The beam angle comes from the slope dy/dx between the two nodes. The sin and cos offsets
        // below are scaled by laserWidth, so the edges sit 8 units to either side of the centre
        // line: for a horizontal beam (angle 0), halfLengthX is 0 and halfLengthY is 8.
        float beamAngle = GeometryUtil.atanDegrees((position.coordY - targetNode.position.coordY) / (position.coordX - targetNode.position.coordX));

        float laserWidth = 8;
        float halfLengthX = GeometryUtil.sin(beamAngle) * laserWidth;
        float halfLengthY = laserWidth * GeometryUtil.cos(beamAngle);

        // The corners are relative to this node: a2X and b2Y are always zero, so the quad spans
        // from the origin to the target's offset. p1Pos then supplies this node's world position
        // as the origin.
        float a1X = targetNode.position.coordX - position.coordX;
        float b1Y = targetNode.position.coordY - position.coordY;
        float a2X = position.coordX - position.coordX;
        float b2Y = position.coordY - position.coordY;

        float[][] quad = new float[4][2];
        quad[0][0] = a2X - halfLengthX;
        quad[0][1] = b2Y + halfLengthY;

        quad[1][0] = a2X + halfLengthX;
        quad[1][1] = b2Y - halfLengthY;

        quad[2][0] = a1X + halfLengthX;
        quad[2][1] = b1Y - halfLengthY;

        quad[3][0] = a1X - halfLengthX;
        quad[3][1] = b1Y + halfLengthY;

        float[] p1Pos = new float[]{position.coordX, position.coordY};
        laser.setPolygon(p1Pos, quad);
        laser.setEndPoints(position, targetNode.position);
    }

    @Override
    public void onCollisionWith(AnimatedGameObject entity) {

    }

    @Override
    public void paintEnemy(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        // isVisible hides only the sprite; the collision shape is drawn either way.
        if (isVisible) {
            EnemyPhysics.paintEnemy(this, polygonSpriteBatch, point);
        }
        collision.draw(polygonSpriteBatch, point);
    }

    @Override
    public void applyDamage(GameEntity attacker, float f) {

        // Damage is ignored while this node owns a laser that is switched off; a node with no
        // laser object always takes damage.
        if (laser != null && !laser.isActive()) {
            return;
        }
        onHit(attacker);

        if ((currentHP -= f) <= 0) {
            destroyChain();
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void updateBehavior() {

        // Bone-attached nodes copy the bone's world position and scale here only outside
        // cinematics; updateAfterCinematicTimeLineUpdate does the copy during cinematics.
        if (parentBone != null && !isCinematicPlaying) {
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if (!destroyed && pathWay != null) {
            followPath();
        }

        // A receiving node faces opposite its source's rotation (+180), so the two ends point at
        // each other. A firing node with no source aims at its target.
        if (sourceNode != null) {
            rotation = sourceNode.rotation + 180;
        } else if (targetNode != null) {
            // A node with no source faces its targetNode when it has one.
            rotation = (float)GeometryUtil.angleBetween(position, targetNode.position) - 90;
        }
        if (targetNode != null) {
            // When the pause ends, the node starts shooting: it shows the shoot animation and
            // muzzle VFX (or the static pose), turns the beam on and swaps the active timer.
            // Switch control blocks this swap.
            if (triggerTimer.update(deltaTime) && !controlledBySwitch) {
                if (isAnimated) {
                    animation.setAnimation(Constants.LaserNodeAnim.SHOOT, true, -1);
                    muzzleVFX = AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_LASER_MUZZLE, muzzleBone.getWorldX(), muzzleBone.getWorldY(), false, -1, this.rotation + 90f, 0.31f, this);
                } else {
                    animation.setAnimation(Constants.LaserNodeAnim.STATIC, true, -1);
                }
                laser.setActive(true);
                laserTimer.activate();
                triggerTimer.deactivate();
            }
            if (laserTimer.update(deltaTime) && !controlledBySwitch) {
                // Setting the loop count to 1 lets the muzzle effect finish its current play
                // rather than cutting it off.
                if(muzzleVFX != null)  {
                    muzzleVFX.animation.setLoopCount(1);
                }
                if (isAnimated) {
                    animation.setAnimation(Constants.LaserNodeAnim.IDLE, true, -1);
                } else {
                    animation.setAnimation(Constants.LaserNodeAnim.STATIC, true, -1);
                }
                laser.setActive(false);
                laserTimer.deactivate();
                triggerTimer.activate();
            }
            // The quad is rebuilt every frame, whether or not the beam is on, because either node
            // may have moved.
            updateLaserQuad();
        }
        animation.update();
        collision.update();
    }

    public final void destroyChain() {
        // This reaches only the immediate target and source; die never calls destroyChain, so
        // nodes further along a chain survive.
        die();
        if (targetNode != null) {
            targetNode.die();
        }
        if (sourceNode != null) {
            sourceNode.die();
        }
    }

    public final void linkNodes() {


        String[] slaveStr = GeometryUtil.split(entityMapInfo.attributes.get("belongsTo"), ",");
        for (String s : slaveStr) {
            LaserNode slave = (LaserNode) LevelManager.namedEntities.get(s);

            // A node may fire at only one target. When several names are listed, sourceNode keeps
            // the last one that linked.
            if (slave.targetNode == null) {   //Only one Slave allowed
                slave.targetNode = this;
                sourceNode = slave;
                animation.setAnimation(Constants.LaserNodeAnim.STATIC, false, -1);
                // The beam is drawn one step below the lower of the two nodes' draw orders, so it
                // appears beneath both.
                slave.laser.setDrawOrder(Math.min(slave.drawOrder, slave.targetNode.drawOrder) - 1);
                // The beam is visible only when both of its ends are visible.
                slave.laser.setVisible(slave.isVisible && slave.targetNode.isVisible);
                LevelManager.getInstance().addEntity(slave.laser);
                slave.updateLaserQuad();
                // The fire cycle begins only here, after linking.
                slave.triggerTimer.activate();
            } else {
                GameLog.log("Only One slave Allowed for node = " + name);
            }

        }
    }

    public final void die()// when the object dies
    {
        // The shouldRemove guard makes repeat calls do nothing, which stops the mutual die calls
        // in destroyChain.
        if (shouldRemove()) {
            return;
        }
        setRemove(true);
        VfxData.createVfx(explosionVFX, position.coordX, position.coordY, false, 1, 0, 1, false, this, false, null);
        if(muzzleVFX != null)
        {
            muzzleVFX.removeAdditiveVFX();
        }
        if(laser != null)
        {
            laser.setRemove(true);
        }
        destroyed = true;
        breakFromParent();
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        return super.areObjectBoundsInsideRect(rect);

    }


    @Override
    public void _deallocateClass() {
        // The flag stops endless recursion, because a target and its source each deallocate the
        // other. It is cleared at the end, after the linked node's call has returned early.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;


        if (targetNode != null) {
            targetNode._deallocateClass();
        }
        targetNode = null;
        if (sourceNode != null) {
            sourceNode._deallocateClass();
        }
        sourceNode = null;

        if (laser != null) {
            laser._deallocateClass();
        }
        laser = null;


        if (triggerTimer != null) {
            triggerTimer.deallocate();
        }
        triggerTimer = null;
        if (laserTimer != null) {
            laserTimer.deallocate();
        }
        laserTimer = null;
        muzzleBone = null;

        if (muzzleVFX != null) {
            muzzleVFX._deallocateClass();
        }
        muzzleVFX = null;

        super._deallocateClass();

        isDeallocating = false;
    }


    @Override
    public void onCinematicEvent(String eventName, String[] values, Cinematic cinematicCommonObject) {

        // These events switch the beam directly without touching the timers or controlledBySwitch,
        // so the next timer expiry can undo them.
        if (eventName.equals("activate")) {
            if (laser != null) {
                laser.setActive(true);
            }
        } else if (eventName.equals("deactivate")) {
            if (laser != null) {
                laser.setActive(false);
            }
        }
    }


    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // Linking waits until every object exists, so the names listed in belongsTo can be found
        // in LevelManager.namedEntities.
        if (entityMapInfo.attributes.get("belongsTo") != null) {
            linkNodes();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchActivator, String eventName, float value) {

        // Any switch "activate" event takes over the beam for good: a value of 1 turns it on, and
        // any other value turns it off.
        if (eventName.equals("activate")) {
            controlledBySwitch = true;
            if (value == 1) {
                if (laser != null) {
                    laser.setActive(true);
                }
            } else {
                if (laser != null) {
                    laser.setActive(false);
                }
            }
        } else if (eventName.equals("movespeed")) {
            movementSpeed = value;
        } else if (eventName.equals("destroy")) {
            destroyChain();
        }

    }


    @Override
    public void updateFromParent(float parentOldX, float parentOldY, float parentX, float parentY, float pos) {
        // The stored position is treated as an offset from the parent's old position, then passed
        // to the GeometryUtil rotate helpers around the parent's current position with parentX and
        // parentY. The node is then re-registered in the spatial grid and its children are
        // updated.
        saveOldParameters();
        position.coordX = parentOldX + position.coordX;
        position.coordY = parentOldY + position.coordY;

        float x = GeometryUtil.rotatePointX(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, parentX, parentY);
        float y = GeometryUtil.rotatePointY(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, parentX, parentY);

        position.coordX = x;
        position.coordY = y;
        if (LevelManager.getInstance() != null && gameObject != null) {
            LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);
        }
        updateChildren();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Unlike updateBehavior, this copies the bone's position even during a cinematic and
        // always aims at the target, ignoring any sourceNode.
        if (parentBone != null) {
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        if (targetNode != null) {
            updateLaserQuad();
            rotation = (float)GeometryUtil.angleBetween(position, targetNode.position) - 90;
        }
        postUpdate();
        animation.update();
        collision.update();
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void onCollisionHook(AnimatedGameObject entity) {
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void onAnimationStateComplete(int i) {
    }

}
