/*
 * Polygon collision shape whose vertices are stored relative to a world position held in offset,
 * so every world-space test adds offset[0] and offset[1] to each vertex. The cached bounds minX to
 * maxY are kept in world space and serve as a cheap rejection before per-edge work. The
 * constructor turns substrings of the name and keys of the property map into boolean fields and
 * the flags bit mask. Moving shifts offset and bounds. Rotating rebuilds vertices from
 * originalVertices and then recomputes the bounds. The overlap and intersection methods share four
 * scratch points, tempPointA to tempPointD, so each call overwrites what an earlier call left
 * there.
 */
package collision;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.debug.DebugManager;
import app.entities.InteractiveEntity;
import animation.entity.ParallaxScrollPlatform;
import animation.entity.SoundPathEntity;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

/**
 * Collision shape composed of multiple vertices
 */
public class PolygonCollider extends CollisionShape {

    /**
     * Each flag is a distinct power of two, (int) Math.pow(2, n) being the same as 1 << n, so
     * flags combine with | and are tested with &. For example, FLAG_DEATH | FLAG_POLY is 1 | 8 =
     * 9.
     */
    public static final int FLAG_DEATH = (int) Math.pow(2, 0);
    public static final int FLAG_IGNORE_PLAYER_BULLETS = (int) Math.pow(2, 1);
    public static final int FLAG_HURT = (int) Math.pow(2, 2);
    public static final int FLAG_POLY = (int) Math.pow(2, 3);

    /**
     * The sequence continues from bit 4 to bit 15, so no two constants share a bit.
     */
    public static final int FLAG_IGNORE_ENEMY = (int) Math.pow(2, 4);
    public static final int FLAG_IGNORE_PLAYER = (int) Math.pow(2, 5);
    public static final int FLAG_IGNORE_SHADOW = (int) Math.pow(2, 6);
    public static final int FLAG_DONT_PATROL = (int) Math.pow(2, 7);
    public static final int FLAG_IGNORE_ENEMY_SIDE = (int) Math.pow(2, 8);
    public static final int PLATFORM_FLAG = (int) Math.pow(2, 9);
    public static final int FLAG_IGNORE_BULLETS = (int) Math.pow(2, 10);
    public static final int FLAG_HURT_NO_COLLISION = (int) Math.pow(2, 11);
    public static final int FLAG_IGNORE_ENEMY_BULLETS = (int) Math.pow(2, 12);
    public static final int FLAG_KILL_VFX = (int) Math.pow(2, 13);
    public static final int FLAG_IGNORE_POWER_UPS = (int) Math.pow(2, 14);
    public static final int FLAG_IGNORE_RISING_BULLETS = (int) Math.pow(2, 15);

    /**
     * This is the list that intersectEdges returns. It is cleared at the start of every
     * intersectEdges call, and draw replaces it with a new list, so a caller must copy the hits
     * before the next call. dispose treats its entries as Vec3.
     */
    public ObjectList pendingResults;

    /**
     * These points are moved by setPosition and rotated about offset by updateTransform.
     * updateTransform clears the list afterwards, so a point is only rotated if it was added after
     * the previous rotation.
     */
    public ObjectList attachedPoints = new ObjectList();
    /**
     * This is the world position, with index 0 for x and index 1 for y. The constructor stores the
     * array it is given without copying it, so setPosition and translate also write into the
     * caller's array. The copy constructor reads index 2, so that path needs at least three
     * entries.
     */
    public float[] offset;
    /**
     * These are the world-space axis-aligned bounds, meaning vertex plus offset. containsPoint2,
     * overlapsRect and overlapsCollider compare against them strictly, so touching edges do not
     * count.
     */
    public float minX, minY, maxX, maxY;

    public boolean dontSpawn;
    public boolean shock;
    public boolean ignoreTopAndSideCollision;
    public boolean ignoreTopCollision;
    public boolean deathCollider;
    public boolean hurtCollider;
    public boolean hurtNoCollisionCollider;
    public boolean bossCollider;
    public boolean polyCollider;
    public boolean ignoreEnemy;
    public boolean ignorePlayer;
    public boolean ignoreBullets;
    public boolean ignorePowerUps;
    public boolean ignoreSideCollision;
    public boolean skippable;
    public boolean ignoreEnemyBullets;
    public boolean killVfx;
    public float playerSlidingSpeed;
    /**
     * This holds the movement applied by the most recent setPosition or translateAndRefresh call.
     */
    public float lastDeltaX,lastDeltaY;
    public boolean ignoreShadow;
    public boolean ignoreRisingBullets;
    public boolean dontPatrol;
    public boolean isPlatform, moveEnemy;
    public boolean forceChaserHammerCollision;

    public boolean obstructPlayerHandGrenade;
    public boolean obstructAirStrikeBomb;
    public int damage;
    public float touchX, touchY;
    /**
     * applyProperties builds this bit mask from the FLAG_ constants. Several booleans, such as
     * bossCollider and skippable, have no bit here.
     */
    public int flags;
    public boolean isComplexShape;

    /**
     * These are the spatial grid cells this collider is registered in. translateAndRefresh removes
     * the collider from each of these cells before reinserting it, so the field must be non-null
     * before translate is called.
     */
    public int[] meshIndices;//geometry/ spatialGrid related indices

    public Vec3 origin;
    /**
     * vertices are the current, possibly rotated, points relative to offset. originalVertices are
     * the unrotated source that updateTransform rotates from.
     */
    public Vec3[] vertices;
    public Vec3[] originalVertices;

    /**
     * These scratch points are reused by intersectsLine, intersectEdges, hitTestLine, overlaps and
     * getIntersectionsWith to hold world-space edge endpoints without allocating.
     */
    public Vec3 tempPointA = new Vec3();
    public Vec3 tempPointB = new Vec3();
    public Vec3 tempPointC = new Vec3();
    public Vec3 tempPointD = new Vec3();

    public KeyValueMap properties;
    public ObjectList collisionResults;
    public Vec3 drawOffset = new Vec3();
    public float priority;

    public SoundPathEntity physicsBody;
    public AnimatedGameObject attachedObject;


    /**
     * The name is assigned before applyProperties because its kind checks read the name. Both
     * vertex arrays are sized before setVertices, which fills them up to vertices.length. The
     * bounds are taken as passed in and are not computed from the vertices.
     */
    public PolygonCollider(String name, float[] offset, float[][] vertices, float minX, float maxX, float minY, float maxY, KeyValueMap charProperties) {
        this.index = _nextIndex++;
        this.name = name;
        this.offset = offset;
        this.origin = new Vec3(offset[0], offset[1]);
        this.vertices = new Vec3[vertices.length];
        this.originalVertices = new Vec3[this.vertices.length];

        // properties must be set before applyProperties because that method tests keys on this
        // field, not on its parameter.
        this.properties = charProperties;
        collisionResults = new ObjectList();
        if (charProperties != null) {
            applyProperties(charProperties);
        }
        setVertices(vertices);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Pointing otherChild at this collider lets another shape's overlaps find this polygon
        // through shape.otherChild.
        otherChild = this;
    }

    /**
     * For each collider, this looks up the entity named by its belongsTo property. A collider
     * whose name contains decoOverlapPlayerCollider gives its vertices to that platform and is
     * dropped from the list. Any other collider is attached according to the entity's type, and
     * nothing happens when no entity matches. properties must be non-null for every collider in
     * the list.
     */
    public static void resolveBelongsTo(ObjectList colliders) {
        for (int i = 0; i < colliders.size(); i++) {
            PolygonCollider coll = ((PolygonCollider) colliders.get(i));
            String name = coll.name.toUpperCase();
            String belongsTo = (String) coll.properties.get("belongsTo");
            GameEntity entity = (GameEntity) LevelManager.namedEntities.get(belongsTo);

            DebugManager.log("Collider: " + name + " belongsTo: " + entity, (short) 1);

            if (coll.name.contains("decoOverlapPlayerCollider") ) {
                ParallaxScrollPlatform platform = ((ParallaxScrollPlatform) entity);
                for (int p = 0; p < coll.vertices.length; p++) {
                    Vec3 v = coll.vertices[p];
                    // This rebases each vertex so it is relative to the platform's position
                    // instead of this collider's offset. For example, with offset x of 100, vertex
                    // x of 10 and platform x of 80, the result is 10 - (80 - 100) = 30, and 80 +
                    // 30 is the same world x of 110.
                    v.coordX -= platform.position.coordX - coll.offset[0];
                    v.coordY -= platform.position.coordY - coll.offset[1];
                }
                // The platform receives this collider's own Vec3 array, not a copy.
                platform.polygonPoints = coll.vertices;
                // After removal the index steps back, so the collider that moves into this slot
                // is still processed.
                colliders.remove(coll);
                i--;
                continue;
            }

            if (entity != null) {
                if (entity instanceof SoundPathEntity) {
                    ((SoundPathEntity) entity).setPhysicsBody(coll);
                } else if (entity instanceof InteractiveEntity) {
                    ((InteractiveEntity) entity).setupCollider(coll);
                }
            }
        }
    }

    /**
     * The open bounding box test rejects most points cheaply, and only points strictly inside it
     * reach the polygon test. That test is given offset, so the vertices stay relative. A point
     * exactly on a bound returns false.
     */
    public boolean containsPoint2(float x, float y) {
        //BBox check
        if (x > minX && x < maxX && y > minY && y < maxY) {
            return GeometryUtil.pointInPolygon(x, y, vertices, offset[0], offset[1]);
        }
        return false;
    }


    /**
     * Edge i runs from vertex i to vertex i+1, and the modulo joins the last vertex back to the
     * first. Two Vec3 are allocated for each edge tested.
     */
    public boolean intersectsSegment(Vec3 a, Vec3 b) {
        for (int i = 0; i < vertices.length; i++) {
            Vec3 px = vertices[i];
            Vec3 py = vertices[(i + 1) % vertices.length];

            Vec3 p1x = new Vec3(px.coordX + offset[0], px.coordY + offset[1]);
            Vec3 p2x = new Vec3(py.coordX + offset[0], py.coordY + offset[1]);

            if (GeometryUtil.segmentsIntersect(a, b, p1x, p2x)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The clipsSegment bounding box test runs first, so the per-edge test only runs for lines that
     * can reach the box. It reuses tempPointA and tempPointB as the segment ends.
     */
    public boolean intersectsLine(float x, float y, float x1, float y1) {
        if (clipsSegment(x, y, x1, y1)) {
            tempPointA.setXY(x, y);
            tempPointB.setXY(x1, y1);
            return intersectsSegment(tempPointA, tempPointB);
        }
        return false;
    }

    /**
     * Checks whether the axis aligned bounding box of this collider overlaps the given rectangle.
     */
    public boolean overlapsRect(ScalableRect rect) {
        // rect.top is compared with minY and rect.bottom with maxY, so top is the smaller y. All
        // four comparisons are strict, so rectangles that only touch do not overlap.
        return minX < rect.right && maxX > rect.left && minY < rect.bottom && maxY > rect.top;
    }


    /**
     * The name checks form an else-if chain, so only the first matching kind applies. The property
     * checks after it look only at whether a key is present. Their values are read only for
     * damage, priority and playerSlidingSpeed, and each of those must be a String.
     */
    public final void applyProperties(KeyValueMap charProperties) {
        if (GeometryUtil.containsIgnoreCase(name, "deathCollider")) {
            deathCollider = true;
            ignoreShadow = true;
            flags |= FLAG_DEATH;

            if(GeometryUtil.containsIgnoreCase(name, "shock")) shock = true;

        } else if (GeometryUtil.containsIgnoreCase(name, "polyCollider")) {
            polyCollider = true;
            flags |= FLAG_POLY;
        } else if (GeometryUtil.containsIgnoreCase(name, "hurtNoCollisionCollider")) {
            hurtNoCollisionCollider = true;
            flags |= FLAG_HURT_NO_COLLISION;
            // damage defaults to the string "1". A value that is not an integer makes
            // Integer.parseInt throw a NumberFormatException.
            damage = Integer.parseInt((String) charProperties.getOrDefault("damage", "1"));

            if(GeometryUtil.containsIgnoreCase(name, "shock")) shock = true;
        } else if (GeometryUtil.containsIgnoreCase(name, "hurtCollider")) {
            hurtCollider = true;
            flags |= FLAG_HURT;
            damage = Integer.parseInt((String) charProperties.getOrDefault("damage", "1"));

            if(GeometryUtil.containsIgnoreCase(name, "shock")) shock = true;
        } else if (GeometryUtil.containsIgnoreCase(name, "bossCollider") || GeometryUtil.containsIgnoreCase(name, "fishCollider")) {
            bossCollider = true;
        }


        if (properties.containsKey("ignoreTopAndSideCollision")) {
            ignoreTopAndSideCollision = true;
        }
        if (properties.containsKey("ignoreTopCollision")) {
            ignoreTopCollision = true;
        }

        if (properties.containsKey("ignoreEnemy")) {
            ignoreEnemy = true;
            flags |= FLAG_IGNORE_ENEMY;
        }

        if (properties.containsKey("ignorePlayerBullets")) {
            flags |= FLAG_IGNORE_PLAYER_BULLETS;
        }
        if (properties.containsKey("forceChaserHammerCollision")) {
            forceChaserHammerCollision = true;
        }
        if (properties.containsKey("obstructAirStrikeBomb")) {
            obstructAirStrikeBomb = true;
        }
        if (properties.containsKey("obstructPlayerHandGrenade")) {
            obstructPlayerHandGrenade = true;
        }

        if (properties.containsKey("ignorePlayer")) {
            ignorePlayer = true;
            flags |= FLAG_IGNORE_PLAYER;
        }
        if (properties.containsKey("ignoreBullets")) {
            ignoreBullets = true;
            flags |= FLAG_IGNORE_BULLETS;
        }
        if (properties.containsKey("ignorePowerUps")) {
            ignorePowerUps = true;
            flags |= FLAG_IGNORE_POWER_UPS;
        }

        if (properties.containsKey("ignoreRisingBullets")) {
            ignoreRisingBullets = true;
            flags |= FLAG_IGNORE_RISING_BULLETS;
        }

        if (properties.containsKey("ignoreShadow")) {
            ignoreShadow = true;
            flags |= FLAG_IGNORE_SHADOW;
        }

        if (properties.containsKey("dontPatrol")) {
            dontPatrol = true;
            flags |= FLAG_DONT_PATROL;
        }

        if (properties.containsKey("ignoreEnemySide")) {
            flags |= FLAG_IGNORE_ENEMY_SIDE;
        }

        // The value is parsed only when the key exists, so the default of "0" is not used on this
        // path.
        if (properties.containsKey("priority")) {
            setPriority(Float.parseFloat((String) charProperties.getOrDefault("priority", "0")));
        }

        if (properties.containsKey("skippable")) {
            skippable = true;
        }

        if (properties.containsKey("playerSlidingSpeed")) {
            playerSlidingSpeed = Float.parseFloat((String) properties.get("playerSlidingSpeed"));
        }
        if (properties.containsKey("ignoreEnemyBullets")) {
            ignoreEnemyBullets = true;
            flags |= FLAG_IGNORE_ENEMY_BULLETS;
        }
        // killVFX sets four ignore booleans and their bits in one OR, on top of FLAG_KILL_VFX.
        // That is 16 | 32 | 1024 | 4096 | 8192, which adds 13216 to flags.
        if (properties.containsKey("killVFX")) {
            killVfx = true;
            ignoreEnemy = true;
            ignorePlayer = true;
            ignoreBullets = true;
            ignoreEnemyBullets = true;
            flags |= FLAG_IGNORE_ENEMY | FLAG_IGNORE_PLAYER | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS | FLAG_KILL_VFX;
        }

        if (properties.containsKey("dontSpawn")) {
            dontSpawn = true;
        }
    }

    /**
     * vertices are rebuilt from the unrotated originalVertices, so rot is an absolute angle and
     * repeated calls do not accumulate. Attached points are rotated about offset with one cos and
     * sin pair, and the bounds are then recomputed from the rotated vertices. There must be at
     * least one vertex.
     */
    public void updateTransform(float rot) {
        GeometryUtil.rotateOffsetVertices(originalVertices, rot, vertices);

        // Update the attached points.
        float cos = GeometryUtil.cos(rot);
        float sin = GeometryUtil.sin(rot);
        for (int i = 0; i < attachedPoints.size(); i++) {

            Vec3 point = (Vec3) attachedPoints.get(i);

            float x = point.coordX;
            float y = point.coordY;
            point.coordX = GeometryUtil.rotatePointX(offset[0], offset[1], x, y, sin, cos);
            point.coordY = GeometryUtil.rotatePointY(offset[0], offset[1], x, y, sin, cos);
        }
        // The list is emptied, so points must be added again before the next call if they should
        // be rotated again.
        attachedPoints.clear();
        // Update the min and max properties
        float minX = vertices[0].coordX, minY = vertices[0].coordY, maxX = minX, maxY = minY;
        // The bounds start at vertex 0, which is why this loop starts at 1. The local minima and
        // maxima are relative until offset is added below.
        for (int i = 1; i < vertices.length; i++) {
            minX = Math.min(minX, vertices[i].coordX);
            maxX = Math.max(maxX, vertices[i].coordX);
            minY = Math.min(minY, vertices[i].coordY);
            maxY = Math.max(maxY, vertices[i].coordY);
        }
        float offx = offset[0];
        this.minX = minX + offx;
        this.maxX = maxX + offx;
        float offy = offset[1];
        this.minY = minY + offy;
        this.maxY = maxY + offy;
    }


    /**
     * Only offset moves here: it becomes origin rotated about point by rot. origin itself is
     * unchanged. updateTransform then rotates the shape by the same angle.
     */
    public void rotateAround(Vec3 point, float rot) {
        // Set the new position based off of rotation
        float px = point.coordX;
        float py = point.coordY;
        float sx = origin.coordX;
        float sy = origin.coordY;
        float x = GeometryUtil.rotatePointX(px, py, sx, sy, rot);
        float y = GeometryUtil.rotatePointY(px, py, sx, sy, rot);

        this.offset[0] = x;
        this.offset[1] = y;
        // Update the vertices
        updateTransform(rot);
    }

    /**
     * Vertices are relative to offset, so only offset, origin, the bounds and attached points need
     * shifting by the delta. For example, moving from (10,5) to (14,2) gives dx = 4 and dy = -3,
     * so minX and maxX gain 4 and minY and maxY lose 3.
     */
    public void setPosition(float x, float y) {
        float oldX = this.offset[0];
        float oldY = this.offset[1];
        this.offset[0] = x;
        this.offset[1] = y;
        float dx = x - oldX, dy = y - oldY;

        this.origin.coordX += dx;
        this.origin.coordY += dy;
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;

        for (int i = 0; i < attachedPoints.size(); i++) {
            Vec3 point = (Vec3) attachedPoints.get(i);
            point.coordX += dx;
            point.coordY += dy;
        }

        this.lastDeltaX = dx;
        this.lastDeltaY = dy;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    /**
     * This uses the LevelManager singleton's spatial grid.
     */
    public void translate(float x, float y) {
        this.translateAndRefresh(x, y, LevelManager.getInstance() );
    }

    /**
     * The collider is removed from its old cells before the shift, while meshIndices still names
     * them. The move is applied to offset, origin and the bounds, and then the collider is
     * reinserted at its new bounds.
     */
    public void translateAndRefresh(float x, float y, LevelManager manager) {
        for(int i=0;i<meshIndices.length;i++) {
            manager.spatialGrid.getCell(meshIndices[i]).getColliders().remove(index);
        }

        this.offset[0] += x;
        this.offset[1] += y;
        this.origin.coordX += x;
        this.origin.coordY += y;
        minX += x;
        maxX += x;
        minY += y;
        maxY += y;
        this.lastDeltaX = x;
        this.lastDeltaY = y;
        manager.spatialGrid.insertSprite(this);
    }

    /**
     * The bounds are rebuilt from the current vertices plus offset. The else-if cannot miss a
     * maximum, because after seeding from vertex 0 any value below min is also below max. The
     * collider is registered in the grid only when a LevelManager instance exists.
     */
    public void updateAabb() {
        minX = vertices[0].coordX;
        maxX = vertices[0].coordX;
        minY = vertices[0].coordY;
        maxY = vertices[0].coordY;
        for (int i = 0; i < vertices.length; i++) {
            if (minX > vertices[i].coordX) {
                minX = vertices[i].coordX;
            } else if (maxX < vertices[i].coordX) {
                maxX = vertices[i].coordX;
            }
            if (minY > vertices[i].coordY) {
                minY = vertices[i].coordY;
            } else if (maxY < vertices[i].coordY) {
                maxY = vertices[i].coordY;
            }
        }
        minX += offset[0];
        maxX += offset[0];
        minY += offset[1];
        maxY += offset[1];
        if (LevelManager.getInstance() != null) {
            LevelManager.getInstance().spatialGrid.insertSprite(this);
        }
    }

    /**
     * This guard makes a nested dispose call on the same object, made while one is already
     * running, return at once. It is reset at the end, so a later separate call runs in full
     * again.
     */
    public boolean isDisposing = false;

    @Override
    public void dispose() {
        if (isDisposing) return;

        isDisposing = true;
        // After these nulls, any method that reads offset, vertices or the scratch points throws a
        // NullPointerException.
        offset = null;
        vertices = null;
        properties = null;
        if (physicsBody != null) physicsBody._deallocateClass();
        physicsBody = null;
        if (tempPointA != null) tempPointA.dispose();
        tempPointA = null;
        if (tempPointB != null) tempPointB.dispose();
        tempPointB = null;
        if (tempPointC != null) tempPointC.dispose();
        tempPointC = null;
        if (tempPointD != null) tempPointD.dispose();
        tempPointD = null;
        if (drawOffset != null) drawOffset.dispose();
        drawOffset = null;
        originalVertices = null;
        if (origin != null) origin.dispose();
        origin = null;
        if (attachedObject != null) attachedObject._deallocateClass();
        attachedObject = null;
        if (attachedPoints != null) {
            for (int i = 0; i < attachedPoints.size(); i++) {
                if (attachedPoints.get(i) != null) ((Vec3) attachedPoints.get(i)).dispose();
            }
            attachedPoints.clear();
        }
        attachedPoints = null;
        // pendingResults holds hits returned by intersectEdges, so each entry is disposed as a
        // Vec3.
        if (pendingResults != null) {
            for (int i = 0; i < pendingResults.size(); i++) {
                if (pendingResults.get(i) != null) ((Vec3) pendingResults.get(i)).dispose();
            }
            pendingResults.clear();
        }
        pendingResults = null;

        super.dispose();

        isDisposing = false;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    /**
     * Every edge is converted to world space in tempPointA and tempPointB, and each non-null
     * crossing with start to end is collected. The returned list is the shared pendingResults,
     * created lazily and emptied on every call, and it is empty when nothing crosses.
     */
    @Override
    public ObjectList intersectEdges(Vec3 start, Vec3 end) {
        Vec3 hit;

        if (pendingResults == null) pendingResults = new ObjectList();
        pendingResults.clear();

        for (int i = 0; i < vertices.length; i++) {
            tempPointA.coordX = vertices[i].coordX + offset[0];
            tempPointA.coordY = vertices[i].coordY + offset[1];
            tempPointB.coordX = vertices[(i + 1) % vertices.length].coordX + offset[0];
            tempPointB.coordY = vertices[(i + 1) % vertices.length].coordY + offset[1];
            hit = GeometryUtil.segmentIntersection(tempPointA, tempPointB, start, end);
            if (hit != null) {
                pendingResults.add(hit);
            }
        }
        return pendingResults;
    }

    /**
     * This stops at the first crossing edge in vertex order and copies the hit and that edge's
     * world endpoints into the three output vectors. When it returns false, the outputs are left
     * untouched.
     */
    @Override
    public boolean hitTestLine(Vec3 start, Vec3 end, Vec3 edgeStart, Vec3 edgeEnd, Vec3 intersection) {
        for (int i = 0; i < vertices.length; i++) {
            tempPointA.coordX = vertices[i].coordX + offset[0];
            tempPointA.coordY = vertices[i].coordY + offset[1];
            tempPointB.coordX = vertices[(i + 1) % vertices.length].coordX + offset[0];
            tempPointB.coordY = vertices[(i + 1) % vertices.length].coordY + offset[1];
            Vec3 hit = GeometryUtil.segmentIntersection(tempPointA, tempPointB, start, end);
            if (hit != null) {
                intersection.copyFrom(hit);
                edgeStart.copyFrom(tempPointA);
                edgeEnd.copyFrom(tempPointB);
                return true;
            }
        }

        return false;
    }

    /**
     * Pass a Y value and get the X values of the intersection points of that Y value along the shape.
     * (Could be up to 8)
     */
    @Override
    public float[] getXRange(float y) {
        // Only edges whose world y ends lie strictly on opposite sides of y count, so horizontal
        // edges and vertices exactly at y are skipped. Hits follow edge order and are not sorted.
        // Unused slots stay Float.MAX_VALUE.
        int intersections = 0;
        float[] results = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float yDelta, y1, y2;
        for (int i = 0; i < vertices.length; i++) {
            y1 = vertices[i].coordY;
            y2 = vertices[(i + 1) % vertices.length].coordY;
            if ((y1 + offset[1] < y && y2 + offset[1] > y) || (y1 + offset[1] > y && y2 + offset[1] < y)) {
                // compute slope
                yDelta = vertices[(i + 1) % vertices.length].coordY - vertices[i].coordY;
                float xDelta = vertices[(i + 1) % vertices.length].coordX - vertices[i].coordX;

                // For example, for the edge (0,0) to (4,8) with offset (100,50) and y = 54, the
                // slope is 2, (54 - 0 - 50) / 2 = 2, and x = 2 + 0 + 100 = 102. For a vertical
                // edge the slope is infinite, the quotient is 0, and x is the edge's own x.
                results[intersections++] = (y - y1 - offset[1]) / (yDelta / xDelta) + vertices[i].coordX + offset[0];

                // The check runs after each write, so the eight slots are filled and the loop
                // stops before index 8 would be written.
                if (intersections >= 8) {
                    DebugManager.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! ", (short) 2);
                    break;
                }
            }
        }
        return results;
    }


    @Override
    public float getMaxX() {
        return maxX;
    }


    @Override
    public float getMinY() {
        return minY;
    }


    @Override
    public float getWidth() {
        return maxX - minX;
    }

    /**
     * The method dispatches on which child of the other shape is set. A skeleton is tested edge
     * against edge and then for its points inside this shape. A polygon gets a bounds check, edge
     * crossings, and containment both ways. A rectangle gets a bounds check, edges, corners, and
     * the first vertex. For a polygonChild the test is handed back to the other shape.
     */
    @Override
    public boolean overlaps(CollisionShape shape) {
        SkeletonCollider skeletonCollider = shape.circleChild;
        if (skeletonCollider != null) {
            // Test every edge against every edge of the skeleton bounding polygons

            Array<FloatArray> polygons = skeletonCollider.bounds.getPolygons();
            int sides = vertices.length;

            for (int j = 0; j < polygons.size; j++) {
                FloatArray poly = polygons.get(j);
                for (int i = 0; i < sides; i++) {


                    tempPointA.coordX = vertices[i].coordX + offset[0];
                    tempPointA.coordY = vertices[i].coordY + offset[1];
                    tempPointB.coordX = vertices[(i + 1) % sides].coordX + offset[0];
                    tempPointB.coordY = vertices[(i + 1) % sides].coordY + offset[1];
                    // The skeleton polygon is a flat list of x,y pairs, so n steps by 2 and the
                    // modulo wraps the last point to the first. For example, with size 6 and n =
                    // 4, D is read from entries 0 and 1.
                    for(int n=0;n<poly.size;n+=2){
                        tempPointC.coordX = poly.get(n);
                        tempPointC.coordY = poly.get(n+1);
                        tempPointD.coordX = poly.get( (n+2) % poly.size);
                        tempPointD.coordY = poly.get( (n+3) % poly.size);
                        if (GeometryUtil.segmentsIntersect(tempPointA, tempPointB, tempPointC, tempPointD)) return true;
                    }
                }
            }

            // A skeleton polygon lying wholly inside this shape crosses no edge, so its points are
            // tested for containment.
            for (int j = 0; j < polygons.size; j++) {
                FloatArray poly = polygons.get(j);
                for(int i = 0; i < poly.size; i+=2) {
                    if (containsPoint(poly.get(i), poly.get(i + 1))) return true;
                }
            }
            return false;
        } else if (shape.otherChild != null) {
            // A bounding box miss returns early, before the sides times sidesOther edge loop.
            if (!overlapsCollider(shape.otherChild)) return false;

            PolygonCollider other = shape.otherChild;

            // Are we intersecting the other?
            int sides = vertices.length;
            int sidesOther = other.vertices.length;

            for (int i = 0; i < sides; i++) {
                tempPointA.coordX = vertices[i].coordX + offset[0];
                tempPointA.coordY = vertices[i].coordY + offset[1];
                tempPointB.coordX = vertices[(i + 1) % sides].coordX + offset[0];
                tempPointB.coordY = vertices[(i + 1) % sides].coordY + offset[1];
                for (int j = 0; j < sidesOther; j++) {
                    tempPointC.coordX = other.vertices[j].coordX + other.offset[0];
                    tempPointC.coordY = other.vertices[j].coordY + other.offset[1];
                    tempPointD.coordX = other.vertices[(j + 1) % sidesOther].coordX + other.offset[0];
                    tempPointD.coordY = other.vertices[(j + 1) % sidesOther].coordY + other.offset[1];
                    if (GeometryUtil.segmentsIntersect(tempPointA, tempPointB, tempPointC, tempPointD))
                        return true;
                }
            }

            // Test the other's vertices against this shape, and this shape's against the other
            for (int i = 0; i < sidesOther; i++) {
                Vec3 corner = other.vertices[i];
                if (containsPoint(corner.coordX + other.offset[0], corner.coordY + other.offset[1])) {
                    return true;
                }
            }

            // Containment is checked in both directions, because a polygon entirely inside the
            // other crosses no edges and would otherwise be missed.
            for (int i = 0; i < sides; i++) {
                Vec3 corner = vertices[i];
                if (other.containsPoint(corner.coordX + offset[0], corner.coordY + offset[1])) {
                    return true;
                }
            }

            return false;
        } else if (shape.rectChild != null) {
            RectShape other = shape.rectChild;
            // This rejects on the boxes first, then tests the rectangle's four sides as segments
            // around its corners against the polygon. The > and < comparisons mean boxes that only
            // touch still go on to the edge tests.
            if (other.minX > maxX || other.maxX < minX || other.minY > maxY || other.maxY < minY)
                return false;

            // Test each edge of the rectangle against the polygon
            boolean result = intersectsLine(other.minX, other.minY, other.maxX, other.minY)
                    || intersectsLine(other.maxX, other.minY, other.maxX, other.maxY)
                    || intersectsLine(other.maxX, other.maxY, other.minX, other.maxY)
                    || intersectsLine(other.minX, other.maxY, other.minX, other.minY);

            if (result) {
                return true;
            }

            // Is a corner of the rectangle inside the polygon?
            if (containsPoint(other.minX, other.maxY)) {
                return true;
            }
            if (containsPoint(other.minX, other.minY)) {
                return true;
            }

            if (containsPoint(other.maxX, other.maxY)) {
                return true;
            }
            if (containsPoint(other.maxX, other.minY)) {
                return true;
            }
            // Is the polygon entirely inside the rectangle?
            float firstX = vertices[0].coordX + offset[0];
            float firstY = vertices[0].coordY + offset[1];
            // At this point no edge crosses and no rectangle corner is inside the polygon. So the
            // polygon is either wholly inside the rectangle or disjoint from it, and one vertex is
            // enough to decide.
            return firstX >= other.minX && firstX <= other.maxX && firstY >= other.minY && firstY <= other.maxY;
        } else if (shape.polygonChild != null) {
            return shape.overlaps(this);
        }
        return false;
    }

    /**
     * Pass an X value and get the Y values of the intersection points of that X value along the shape.
     * (Could be up to 8)
     */
    @Override
    public float[] getYRange(float x) {
        // This mirrors getXRange for a vertical line at x, with y = y1 + slope * (x - x1), all in
        // world space. For example, for the edge (0,0) to (10,5) with offset (0,0) and x = 4, the
        // slope is 0.5 and y = 2. Edges with both ends at the same x never match.
        int intersections = 0;
        float[] results = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float xDelta, x1, x2;

        for (int i = 0; i < vertices.length; i++) {
            //consider each side of the polygon.
            x1 = vertices[i].coordX;
            x2 = vertices[(i + 1) % vertices.length].coordX;
            if ((x1 + offset[0] < x && x2 + offset[0] > x) || (x1 + offset[0] > x && x2 + offset[0] < x)) {
                // compute slope
                xDelta = vertices[(i + 1) % vertices.length].coordX - vertices[i].coordX;
                float yDelta = vertices[(i + 1) % vertices.length].coordY - vertices[i].coordY;
                // to compute a Y coordinate given an X coordinate:
                // yCoord = y1 + ((y2 - y1) / (x2 - x1)) * (xCoord - x1);
                results[intersections++] = vertices[i].coordY + (yDelta / xDelta) * (x - x1 - offset[0]) + offset[1];
                if (intersections >= 8) {
                    DebugManager.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
                    break;
                }
            }
        }
        return results;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return containsPoint2(x, y);
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch, Vec3 offset) {

        // Shapes are outlined only when collision debugging is on. The colour is chosen by the
        // first true field in this order, given as RGBA from 0 to 255. The parameter offset is the
        // view offset and shadows the field, so the outline is drawn at this.offset minus it.
        if (DebugManager.collisionsAndPaths) {
            if (ignoreEnemy) {
                Bitmap.drawPolylinePoints(polygonSpriteBatch, vertices, 2, vertices.length, 0, 255, 0, 255, -offset.coordX + this.offset[0], -offset.coordY + this.offset[1], true);
            } else if (ignorePlayer) {
                Bitmap.drawPolylinePoints(polygonSpriteBatch, vertices, 2, vertices.length, 0, 0, 255, 255, -offset.coordX + this.offset[0], -offset.coordY + this.offset[1], true);
            } else if (deathCollider) {
                Bitmap.drawPolylinePoints(polygonSpriteBatch, vertices, 2, vertices.length, 0, 0, 0, 255, -offset.coordX + this.offset[0], -offset.coordY + this.offset[1], true);
            } else if (ignoreBullets) {
                Bitmap.drawPolylinePoints(polygonSpriteBatch, vertices, 2, vertices.length, 0, 100, 100, 255, -offset.coordX + this.offset[0], -offset.coordY + this.offset[1], true);
            } else if (hurtCollider) {
                Bitmap.drawPolylinePoints(polygonSpriteBatch, vertices, 2, vertices.length, 250, 24, 150, 255, -offset.coordX + this.offset[0], -offset.coordY + this.offset[1], true);
            } else if (hurtNoCollisionCollider) {
                Bitmap.drawPolylinePoints(polygonSpriteBatch, vertices, 2, vertices.length, 250, 70, 160, 255, -offset.coordX + this.offset[0], -offset.coordY + this.offset[1], true);
            } else {
                Bitmap.drawPolylinePoints(polygonSpriteBatch, vertices, 2, vertices.length, 255, 0, 0, 255, -offset.coordX + this.offset[0], -offset.coordY + this.offset[1], true);
            }

            Bitmap.drawPointOffset(polygonSpriteBatch, this.origin.coordX, this.origin.coordY, offset);
        }
        if (DebugManager.topLevelDebug && isComplexShape) {
            Bitmap.drawStringColored(polygonSpriteBatch, "This Collider has too many sides", this.offset[0] - offset.coordX, this.offset[1] - offset.coordY + 30, 255, 0, 0, 255);
        }

        // Each attached point is drawn at drawOffset relative to the view offset.
        for (int i = 0; i < attachedPoints.size(); i++) {
            Vec3 point = (Vec3) attachedPoints.get(i);
            Bitmap.drawPoint(polygonSpriteBatch, drawOffset.coordX - offset.coordX, drawOffset.coordY - offset.coordY);
        }
        // A fresh pendingResults list is allocated on every draw, so a list returned earlier by
        // intersectEdges is no longer the one later calls clear.
        pendingResults = new ObjectList();
    }

    /**
     * When an object is attached, the collider first moves to the object's position and then
     * rotates around that same position by the object's rotation.
     */
    @Override
    public void updatePosition() {
        if (attachedObject != null) {
            setPosition(attachedObject.position.coordX,  attachedObject.position.coordY);
            rotateAround(attachedObject.position, attachedObject.rotation);
        }
    }

    //CLIPS A LINE AND A BOX
    public boolean clipsSegment(float x1, float y1,
                                float x2, float y2) {
        // The segment is first rejected when both ends lie beyond the same side of the bounding
        // box. Otherwise the line through the two points is tested for a crossing strictly inside
        // each box side. A vertical segment has an infinite slope, so the left and right tests
        // fail but xAtBottom equals x1. A horizontal segment gets slope 0, so yAtLeft equals y1.
        // For example, with a 0 to 10 box, the segment (-5,5) to (15,5) gives yAtLeft = 5, which
        // returns true.
        float left = minX,
                bottom = minY,
                right = maxX,
                top = maxY;

        if ((x1 <= left && x2 <= left) ||
                (y1 <= bottom && y2 <= bottom) ||
                (x1 >= right && x2 >= right) ||
                (y1 >= top && y2 >= top))
            return false;

        float slope = (y2 - y1) / (x2 - x1);

        float yAtLeft = (left - x1) * slope + y1;
        if (yAtLeft > bottom && yAtLeft < top)
            return true;

        float yAtRight = (right - x1) * slope + y1;
        if (yAtRight > bottom && yAtRight < top)
            return true;

        float xAtBottom = (bottom - y1) / slope + x1;
        if (xAtBottom > left && xAtBottom < right)
            return true;

        float xAtTop = (top - y1) / slope + x1;
        return xAtTop > left && xAtTop < right;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * This is a strict overlap test on both axis-aligned boxes, so colliders whose boxes only
     * touch do not overlap.
     */
    public final boolean overlapsCollider(PolygonCollider other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY;
    }

    /**
     * value must have at least vertices.length rows, and any extra rows are ignored. Each vertex
     * gets two separate Vec3 objects, so rotating vertices later leaves originalVertices
     * unchanged.
     */
    public final void setVertices(float[][] value) {//x,y
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Vec3(value[i][0], value[i][1]);
            originalVertices[i] = new Vec3(value[i][0], value[i][1]);
        }
    }

    /**
     * Every edge of this shape is crossed with every edge of the other using the coordinate form
     * of segmentIntersection. A fresh list is returned each call, with at most sides times
     * otherSides points.
     */
    public ObjectList getIntersectionsWith(PolygonCollider collider) {
        // Collect the intersection points of every edge pair of both shapes
        ObjectList result = new ObjectList();
        int sides = vertices.length;
        int otherSides = collider.vertices.length;
        for (int i = 0; i < sides; i++) {

            Vec3 p1 = tempPointA;
            Vec3 p2 = tempPointB;
            p1.coordX = vertices[i].coordX + offset[0];
            p1.coordY = vertices[i].coordY + offset[1];
            p2.coordX = vertices[(i + 1) % sides].coordX + offset[0];
            p2.coordY = vertices[(i + 1) % sides].coordY + offset[1];

            for (int j = 0; j < collider.vertices.length; j++) {
                Vec3 p3 = tempPointC;
                Vec3 p4 = tempPointD;
                p3.coordX = collider.vertices[j].coordX + collider.offset[0];
                p3.coordY = collider.vertices[j].coordY + collider.offset[1];
                p4.coordX = collider.vertices[(j + 1) % otherSides].coordX + collider.offset[0];
                p4.coordY = collider.vertices[(j + 1) % otherSides].coordY + collider.offset[1];
                Vec3 intersection = GeometryUtil.segmentIntersection(p1.coordX, p1.coordY, p2.coordX, p2.coordY, p3.coordX, p3.coordY, p4.coordX, p4.coordY);
                if (intersection != null) {
                    result.add(intersection);
                }
            }
        }
        return result;
    }

    /**
     * Pass a Y value and get the X values of the intersection points of that Y value along the shape,
     * each followed by the angle of the crossed edge.
     * (Could be up to 8)
     */
    public float[] getAnglesAtX(float y) {
        // The results are pairs of x and edge angle in degrees, so 16 slots hold eight pairs.
        // Edges are matched strictly as in getXRange. The angle is the sign of the slope times the
        // arctangent of its absolute value in degrees.
        int intersections = 0;
        float[] results = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float yDelta, y1, y2;
        for (int i = 0; i < vertices.length; i++) {
            y1 = vertices[i].coordY;
            y2 = vertices[(i + 1) % vertices.length].coordY;
            if ((y1 + offset[1] < y && y2 + offset[1] > y) || (y1 + offset[1] > y && y2 + offset[1] < y)) {
                // compute slope
                yDelta = vertices[(i + 1) % vertices.length].coordY - vertices[i].coordY;
                float xDelta = vertices[(i + 1) % vertices.length].coordX - vertices[i].coordX;
                float slope = (yDelta / xDelta);
                results[intersections++] = (y - y1 - offset[1]) / slope + vertices[i].coordX + offset[0];
                // Convert the slope to degrees
                if (Float.isInfinite(slope)) {
                    // A matched edge has distinct y ends, so an infinite slope means a vertical
                    // edge, which is reported as 90 whichever way it points.
                    results[intersections++] = 90;
                } else {
                    // For example, the edge (0,0) to (10,-10) has slope -1, which gives -45.
                    results[intersections++] = (Math.signum(slope) * GeometryUtil.atanDegrees(Math.abs(slope)));

                }

                // Each crossing adds two entries, so the count is always even and reaches exactly
                // 16 when the array is full.
                if (intersections >= 16) {
                    DebugManager.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!!", (short) 2);
                    break;
                }
            }
        }
        return results;
    }

    /**
     * This returns pairs of y and edge angle in degrees for a vertical line at x. A matched edge
     * has distinct x ends, so xDelta is nonzero and the slope is finite unless the division
     * overflows. The sign split gives atanDegrees of the slope's magnitude, negated for a falling
     * edge. For example, the edge (0,0) to (2,2) at x = 1 yields 1 and then the arctangent of 1 in
     * degrees.
     */
    public float[] getAnglesAtY(float x) {
        int intersections = 0;
        float[] results = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float xDelta, x1, x2;

        for (int i = 0; i < vertices.length; i++) {
            //consider each side of the polygon.
            x1 = vertices[i].coordX;
            x2 = vertices[(i + 1) % vertices.length].coordX;
            if ((x1 + offset[0] < x && x2 + offset[0] > x) || (x1 + offset[0] > x && x2 + offset[0] < x)) {
                // compute slope
                xDelta = vertices[(i + 1) % vertices.length].coordX - vertices[i].coordX;
                float yDelta = vertices[(i + 1) % vertices.length].coordY - vertices[i].coordY;
                // to compute a Y coordinate given an X coordinate:
                // yCoord = y1 + ((y2 - y1) / (x2 - x1)) * (xCoord - x1);
                float slope = (yDelta / xDelta);
                results[intersections++] = vertices[i].coordY + slope * (x - x1 - offset[0]) + offset[1];
                if (Float.isInfinite(slope)) {
                    results[intersections++] = 90;
                } else {
                    if (slope >= 0) {
                        results[intersections++] = GeometryUtil.atanDegrees(Math.abs(slope));
                    } else {
                        results[intersections++] = -GeometryUtil.atanDegrees(Math.abs(slope));
                    }
                }
                if (intersections >= 16) {
                    DebugManager.log(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
                    break;
                }
            }
        }
        return results;
    }

    public float getPriority() {
        return priority;
    }

    /**
     * The delegated constructor receives zero-filled vertices. setVertices then replaces them with
     * the source's current, possibly rotated, vertices, which also become this copy's
     * originalVertices. offset is a new three-entry array, so the source offset needs at least
     * three entries. properties and meshIndices are shared with the source, not copied.
     * applyProperties runs again under the new name.
     */
    public PolygonCollider(PolygonCollider rCollider, String name) {
        this(name, new float[]{rCollider.offset[0], rCollider.offset[1], rCollider.offset[2]}, new float[rCollider.vertices.length][2],
                rCollider.minX, rCollider.maxX, rCollider.minY, rCollider.maxY, rCollider.properties);
        float[][] verticesCopy = new float[rCollider.vertices.length][2];
        for (int i = 0; i < rCollider.vertices.length; i++) {
            verticesCopy[i][0] = rCollider.vertices[i].coordX;
            verticesCopy[i][1] = rCollider.vertices[i].coordY;
        }
        setVertices(verticesCopy);
        meshIndices = rCollider.meshIndices;
    }
}
