/*
 * Draws a column of bubble sprites that rise from an anchor, which is either the column's own map
 * position or a bone of an owning animated object. Each point has its own scale, which sets both
 * its drawn size and its step per update. Indices waiting to respawn sit in pendingIndices, and
 * delayedUpdate respawns one per call at the anchor. update moves the points and queues those that
 * have left the view. Once onStart sets finished, points that pass the top edge are retired
 * instead, and the column removes itself when all are retired; update and paint do nothing unless
 * isMode11 holds.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.AnimationListener;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import app.camera.CameraManager;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.debug.DebugManager;
import enemy.EnemyBase;

public class BubbleColumn extends AnimatedGameObject implements AnimationListener {
    public Vec3[] points;
    /**
     * Per-point factor from randomSpacing. It stays 0 until the point's first reset, so until then
     * update does not move the point and paint draws it at zero size.
     */
    public float[] pointScales;
    public boolean[] flags;
    /**
     * Set for a point once it passes the top edge after finishing; initPoints is the only place
     * that clears it, so each index counts once toward doneCount.
     */
    public boolean[] pointDone;

    /**
     * Fraction of the camera-to-column distance that is added to drawn positions; the map-based
     * constructor derives it from depth.
     */
    public float parallax = 0.0f;

    public int pointCount = 10;
    /**
     * Negative, so each update lowers a point's Y by 1.1 times its scale.
     */
    public float speed = -1.1f;
    /**
     * Y of the most recently respawned point; update re-queues a point only once it is at least
     * 100 below this.
     */
    public float lastY;
    public int minSpacing = 5,maxSpacing = 10;
    public float baseScale = 1.0f;


    /**
     * -99 means no offset has been chosen yet; paint picks one the first time it draws the label.
     */
    public int labelOffset = -99;
    public boolean finished;
    public int doneCount;
    public AnimatedGameObject owner;
    public Bone followBone;

    public float bubbleWidth,bubbleHeight;

    /**
     * Queue of point indices waiting for delayedUpdate to respawn them. Each index appears at most
     * once, because initPoints adds each index once and update checks contains before adding.
     */
    public ObjectList pendingIndices;

    /**
     * Map-placed column: a moveWithPlayer attribute overrides the depth, and the depth then sets
     * parallax.
     */
    public BubbleColumn(EntityMapInfo entityMapInfo) {
        super(347, entityMapInfo);
        baseScale = getScaleX();
        updateObjectBounds();
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat((String) entityMapInfo.attributes.get("moveWithPlayer"));
            position.coordZ = entityMapInfo.position[2];
        }
        if (Math.abs(entityMapInfo.position[2]) > 20.0f) {
            // Depths of magnitude 20 or less count as zero. Beyond that, depth 300 gives parallax
            // -0.3 and depth -300 gives 0.3.
            parallax = -entityMapInfo.position[2] / 1000.0f;
        } else {
            parallax = 0.0f;
        }
        callDelayedUpdateEvery(120);

        // Reads the size of the shared bubble bitmap, so AnimationIds.bubblesBitmap must be set
        // before any column is built.
        bubbleWidth = AnimationIds.bubblesBitmap.getWidth();
        bubbleHeight = AnimationIds.bubblesBitmap.getHeight();

        pendingIndices = new ObjectList();

        initPoints();
    }

    /**
     * Bone-attached column. It registers itself as the owner's lifecycle listener and has no map
     * info, so updateObjectBounds falls back to the superclass and paint draws no anchor point.
     */
    public BubbleColumn(AnimatedGameObject animatedGameObject, Bone linkBone) {
        super(347);
        this.followBone = linkBone;
        owner = animatedGameObject;

        callDelayedUpdateEvery(90);

        bubbleWidth = AnimationIds.bubblesBitmap.getWidth();
        bubbleHeight = AnimationIds.bubblesBitmap.getHeight();

        owner.registerForlifecycleListener(this);
        pendingIndices = new ObjectList();
        initPoints();
    }

    /**
     * An integer from minSpacing to maxSpacing divided by ten; with the defaults 5 and 10 the
     * factor lies between 0.5 and 1.0.
     */
    public final float randomSpacing() {
        return ((float) PlatformService2.randomIntInRange(minSpacing, maxSpacing)) / 10f;
    }

    /**
     * Rebuilds the arrays at pointCount length and queues every index, so the column starts empty
     * and fills one point per delayedUpdate call.
     */
    public final void initPoints() {
        points = new Vec3[pointCount];
        pointScales = new float[pointCount];
        pointDone = new boolean[pointCount];
        for (int nI = 0; nI < points.length; nI++) {
            points[nI] = new Vec3();
            this.pendingIndices.add(nI);
        }
    }

    /**
     * True once the point's Y is less than the paint rect's top-edge value, which points reach as
     * speed lowers their Y.
     */
    public final boolean isBelowScreen(int i) {
        return this.points[i].coordY < LevelManager.paintRect.getTopEdge();
    }

    /**
     * True when the point lies left or right of the paint rect or past its bottom edge.
     */
    public final boolean isOutOfView(int i) {
        return this.points[i].coordX < LevelManager.paintRect.getLeftEdge() ||
                this.points[i].coordX > LevelManager.paintRect.getRightEdge() ||
                this.points[i].coordY > LevelManager.paintRect.getBottomEdge();
    }

    /**
     * Respawns a point with a new random scale at the anchor, and takes its index off the pending
     * queue so it is not reset twice.
     */
    public final void resetPoint(int i) {
        pointScales[i] = randomSpacing();
        syncPointToAnchor(i);
        if(pendingIndices != null  && pendingIndices.contains(i)) {
            pendingIndices.remove(i);
        }
    }

    /**
     * The followed bone takes priority over the column's own position; either way, lastY records
     * this spawn height.
     */
    public final void syncPointToAnchor(int i) {
        if (followBone != null) {
            points[i].coordX = followBone.getWorldX();
            points[i].coordY = followBone.getWorldY();
            lastY = points[i].coordY;
            return;
        }
        points[i].coordX = position.coordX;
        points[i].coordY = position.coordY;
        lastY = points[i].coordY;
    }

    public boolean disposed = false;

    @Override
    public void _deallocateClass() {
        // disposed is true only while teardown runs, so a call that comes back through the owner's
        // teardown returns at once. Clearing it at the end lets a later call run again.
        if(disposed) {
            return;
        }
        disposed = true;


        points = null;
        pointScales = null;
        flags = null;
        pointDone = null;
        if(owner != null) {
            // Tearing down an attached column also tears down its owner.
            owner._deallocateClass();
        }
        owner = null;
        followBone = null;
        if (pendingIndices != null) {
            pendingIndices.clear();
        }
        pendingIndices = null;
        super._deallocateClass();
        disposed = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        // After finishing, this returns true for any rect. Before that, an attached column answers
        // with its owner's bounds.
        if (finished) {
            return true;
        } else {
            if(owner != null) {
                return owner.areObjectBoundsInsideRect(rect);
            }
            return super.areObjectBoundsInsideRect(rect);
        }
    }

    @Override
    public void deallocate() {
        points = null;
        pointScales = null;
        // The bitmap is static and shared, so after this the constructors cannot read its size
        // until it is set again.
        AnimationIds.bubblesBitmap = null;
    }

    @Override
    public void delayedUpdate() {
        // Takes one index per call from the front, at the interval given to
        // callDelayedUpdateEvery: 120 for map columns and 90 for attached ones.
        if(pendingIndices.size() > 0 ) {
            int i = (int) pendingIndices.get(0);
            resetPoint(i);
        }
    }

    @Override
    public void onEvent(int n, GameEntity gameRoot, Object[] callbackParams) {
    }

    @Override
    public void onStart(GameEntity gameRoot) {
        // From here on, update retires points that pass the top edge instead of re-queuing them.
        finished = true;
    }

    @Override
    public void onComplete(GameEntity gameRoot) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch,Vec3 point) {
        if (!com.taltavik.newgameproject.LevelManager.isMode11()) {
            return;
        }
        // Example: with parallax -0.3 and a camera centre 100 to the right of the column, every
        // sprite shifts 30 to the left.
        float spriteOffsetX = (CameraManager.getCenterX() - position.coordX) * parallax;
        float spriteOffsetY = (CameraManager.getCenterY() - position.coordY) * parallax;
        for (int nI = 0; nI < points.length; nI++) {
            if (!pointDone[nI]) {
                // Each sprite is centred on its point by subtracting half its scaled size, then
                // shifted by the view offset point.
                Bitmap.drawBitmapRotated(spriteBatch, AnimationIds.bubblesBitmap, (int) ((points[nI].coordX - bubbleWidth * pointScales[nI] * baseScale / 2.0f) - point.coordX + spriteOffsetX), (int) ((points[nI].coordY - bubbleHeight * pointScales[nI] * baseScale / 2.0f) - point.coordY + spriteOffsetY), 0.0f, 0.0f, 0.0f, pointScales[nI] * baseScale, pointScales[nI] * baseScale);
                this.drawBounds(spriteBatch, point);
            }
        }
        if (entityMapInfo != null) {
            Bitmap.drawPoint(spriteBatch, (position.coordX - point.coordX) + spriteOffsetX, (position.coordY - point.coordY) + spriteOffsetY);
        }
        if (owner != null) {
            // Picked once from 30 to 200 and kept as this column's label offset from then on.
            if (labelOffset == -99) {
                labelOffset = PlatformService2.randomIntInRange(30, 200);
            }
            drawString(spriteBatch, "bg: " + owner.name + ": " + owner.UID, labelOffset, point);
            // draw line to owner
            Bitmap.drawLineOffset(spriteBatch, position.coordX, position.coordY, owner.position.coordX, owner.position.coordY,1, 255, 0, 0, 255, point);

        }
    }

    @Override
    public void update() {
        if (!com.taltavik.newgameproject.LevelManager.isMode11()) {
            return;
        }
        // Columns placed from the map have no bone to follow
        if (followBone != null) {
            position.coordX = followBone.getWorldX();
            position.coordY = followBone.getWorldY();
        }
        if(owner instanceof EnemyBase) {
            DebugManager.logInfo("bubbleGene: "+ owner+" : "+owner.UID);
        }
        for (int nI = 0; nI < points.length; nI++) {
            // Example: a point with scale 0.5 moves 0.55 down in Y per update.
            points[nI].coordY += speed * pointScales[nI];
            if (isBelowScreen(nI)) {
                if (finished) {
                    if (!pointDone[nI]) {
                        pointDone[nI] = true;
                        doneCount++;
                        // The column is removed only when every point has been retired, and
                        // pointDone ensures each point counts once.
                        if (doneCount == pointCount) {
                            setRemove(true);
                        }
                    }
                } else {
                    // Example: with lastY 500, a point at 399 gives 101 and is queued, while a
                    // point at 401 waits.
                    if (!pointDone[nI] && (lastY - points[nI].coordY >= 100.0f) && !pendingIndices.contains(nI)) {
                        pendingIndices.add(nI) ;
                    }
                }
            }
            else {
                // Points not yet past the top edge but beside the view or past its bottom are
                // queued at once.
                if (isOutOfView(nI)) {
                    if(!pendingIndices.contains(nI)) {
                        pendingIndices.add(nI);
                    }
                }
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        if(entityMapInfo != null) {
            // With map info, the bounds are the bubble size scaled around the position, then
            // widened for depth.
            left = position.coordX - (bubbleWidth / 2.0f) * Math.abs(getScaleX());
            right = position.coordX + (bubbleWidth / 2.0f) * Math.abs(getScaleX());
            top = position.coordY - (bubbleHeight / 2.0f) * Math.abs(getScaleY());
            bottom = position.coordY + (bubbleHeight / 2.0f) * Math.abs(getScaleY());

            if(Math.abs(entityMapInfo.position[2]) <= 1000.0f) {
                // The widening factor is abs(z) / (1000 - abs(z)). Example: depth 500 gives 1, so
                // with screen width 1000 and bubble width 50 each side grows by (2200 + 50) / 2 =
                // 1125.
                left = left - ((Math.abs(entityMapInfo.position[2])) / (1000.0f - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenWidth * 2.2f + bubbleWidth) / 2.0f);
                right = right + ((Math.abs(entityMapInfo.position[2])) / (1000.0f - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenWidth * 2.2f + bubbleWidth) / 2.0f);
                top = top - ((Math.abs(entityMapInfo.position[2])) / (1000.0f - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenHeight * 2.2f + bubbleHeight) / 2.0f);
                bottom = bottom + ((Math.abs(entityMapInfo.position[2])) / (1000.0f - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenHeight * 2.2f + bubbleHeight) / 2.0f);
            }
        }else {
            super.updateObjectBounds();
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject entity) {
        return false;
    }

    @Override
    public void animationEvent(int eventType, float skeletonTime, String event) {
    }

    @Override
    public void animationStateComplete(int completedAnimation) {
    }

    @Override
    public void resetGameObject() {
    }
}
