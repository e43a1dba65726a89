/*
 * Moves a GameEntity along a chain of vertices read from level settings strings. The settings
 * constructor turns position, vertices, edges, bounds and attributes into world-space vertices and
 * one speed per edge. The static attach helpers give each target entity its own copy through the
 * copy constructor, then initialize picks the starting vertex and direction. Each frame, advance
 * calls advanceLinear or advanceSmooth, which check whether the entity is within tolerance of
 * vertices[toIndex] and, if so, call stepAlongEdge to move the fromIndex/toIndex pair by a mode
 * (wrap, bounce or stop). Velocities are a direction scaled by the speed of the current edge,
 * which is read from edgeSpeeds at the smaller of the two indices.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.debug.DebugManager;

public class EntityPath {
    public String name;
    public float[][] vertices;
    /**
     * World-space bounds: the settings position plus the four bounds offsets, read in the order
     * min x, min y, max x, max y.
     */
    public float minX, maxX, minY, maxY;
    /**
     * Vertex the entity leaves on the current edge; toIndex is the vertex it heads for.
     */
    public int fromIndex;
    public int toIndex;
    /**
     * Copies of the indices chosen by initialize, which restoreSavedPosition returns to.
     */
    public int savedFromIndex, savedToIndex;
    /**
     * +1 walks toward higher vertex indices and -1 toward lower ones.
     */
    public int direction = 1;
    public GameEntity entity;
    /**
     * One speed per path edge; an edge between i and i+1 reads edgeSpeeds[Math.min(i, i+1)].
     */
    public float[] edgeSpeeds;
    public float currentSpeed;
    public float baseSpeed;
    public float tolerance;
    /**
     * Set when the isLerp attribute is present; advance then uses advanceSmooth.
     */
    public boolean smoothed;
    /**
     * Speed that updateSpeed eases currentSpeed toward, by lerpStep on each call.
     */
    public float targetSpeed;
    /**
     * Direction of the current edge in smoothed mode; updateSpeed scales it by currentSpeed.
     */
    public Vec3 edgeDirection;
    public int stepCount;
    public float lerpStep;
    /**
     * Set by stepAlongEdge when an end of the path is hit; advanceSmooth clears it.
     */
    public boolean endReached;
    public KeyValueMap attributes;
    public boolean closed;
    /**
     * Set from the entity's isLooped attribute; lets initialize wrap toIndex, and makes drawEdges
     * draw the closing edge.
     */
    public boolean looped;
    public Vec3 lastVelocity;
    public Vec3 savedVelocity;
    public boolean disposing = false;

    /**
     * Settings values are strings: position is a float list, vertices and edges are tuple lists
     * split on "),(", and attributes are key=value pairs split on ';'.
     */
    public EntityPath(KeyValueMap settings) {
        float[] position = GeometryUtil.parseFloatArray((String) settings.get("position"));

        float[][] vertices = GeometryUtil.parseFloatArrays(GeometryUtil.splitString((String) settings.get("vertices"), "),("));
        float[][] edges = GeometryUtil.parseFloatArrays(GeometryUtil.splitString((String) settings.get("edges"),    "),("));

        KeyValueMap attributes = GeometryUtil.parseKeyValues(GeometryUtil.splitString((String) settings.get("attributes"), ";"), "=");

        // The "indices" result holds vertex ids whose consecutive pairs buildEdgeSpeeds matches
        // against the edges to order the speeds.
        KeyValueMap adjusted = GeometryUtil.buildPathVertices(vertices, edges);

        float[][] verts = (float[][])adjusted.get("verts");
        int[] indices = (int[])adjusted.get("indices");

        float[] boundsInfo = GeometryUtil.parseFloatArray((String)settings.get("bounds"));

        // Example: position (100, 50) with bounds (-10, -5, 10, 5) gives minX 90, minY 45, maxX
        // 110, maxY 55.
        minX = position[0] + boundsInfo[0];
        minY = position[1] + boundsInfo[1];

        maxX = position[0] + boundsInfo[2];
        maxY = position[1] + boundsInfo[3];

        this.attributes = attributes;

        edgeSpeeds = buildEdgeSpeeds(settings, indices);
        this.name = (String) settings.get("name");

        if (attributes.containsKey("isLerp"))
            smoothed = true;

        // Defaults to 0.05 when the attribute is absent; a non-numeric value makes parseFloat
        // throw NumberFormatException.
        lerpStep = Float.parseFloat((String)attributes.getOrDefault("lerpStep", "0.05"));



        // Shifts each vertex by the position so vertices are in world space; each vertex needs at
        // least three components, because the third is offset by position[2].
        for (int i = 0; i < verts.length; i++) {
            float[] v = verts[i];
            v[0]+=position[0];
            v[1]+=position[1];
            v[2]+=position[2];
        }

        this.vertices = verts;

    }

    /**
     * Gives the entity its own copy, so index, direction and speed state are per entity.
     * initialize with -1 starts at the vertex closest to the entity, and onPathCreate runs only
     * after the copy is ready.
     */
    public static void attach(EntityPath path, GameEntity e)
    {
        EntityPath copy = new EntityPath(path);
        e.pathWay = copy;

        copy.initialize(e, -1);
        copy.entity = e;
        e.onPathCreate(copy);
    }
    /**
     * Reads the comma-separated speed attribute, one value per original edge; returns null when it
     * is absent so buildEdgeSpeeds falls back to speed 1.
     */
    public static float[] parseSpeeds(KeyValueMap settings){
        KeyValueMap attributes = GeometryUtil.parseKeyValues(GeometryUtil.splitString((String) settings.get("attributes"), ";"), "=");
        String s = (String) attributes.get("speed");
        if (s==null) return null;
        float[] temp = GeometryUtil.parseFloats(GeometryUtil.splitString(s, ","));
        return temp;
    }
    /**
     * Reorders the per-edge speeds into path order: speeds[i] is the speed of the original edge
     * found between path vertices i and i+1. Example: speed "2,3" with edgeIndices {1,0} gives
     * {3,2}. Without a speed attribute every entry is 1.
     */
    public static float[] buildEdgeSpeeds(KeyValueMap settings, int[] newIndices){
        float[][] edges = GeometryUtil.parseFloatArrays(GeometryUtil.splitString((String) settings.get("edges"),    "),("));

        int[] edgeIndices = findEdgeIndices(newIndices, edges);


        float[] speedIndices = parseSpeeds(settings);
        float[] speeds;
        if (speedIndices != null){
            speeds = new float[edgeIndices.length];
            for (int i = 0; i < speeds.length; i++) {
                speeds[i] = speedIndices[edgeIndices[i]];
            }
        }else{
            speeds = new float[edgeIndices.length];
            for (int i = 0; i < speeds.length; i++) { speeds[i] = 1; }
        }
        return speeds;
    }
    /**
     * For each consecutive pair of path vertices, wrapping the last back to the first, records
     * which original edge joins them in either orientation; edge endpoints are floats compared
     * with the int ids. Example: newIndices {0,2,1} with edges (0,2),(1,2),(1,0) gives {0,1,2}.
     * When several edges match, the last one wins; an unmatched slot stays 0; with more vertices
     * than edges the slot index wraps modulo the edge count.
     */
    public static int[] findEdgeIndices(int[] newIndices, float[][] originalEdges){
        int[] edgeIndices = new int[originalEdges.length]; // len of edges
        //for every line segment within the newIndices array, check if it matches one in edges
        for (int i = 0; i < newIndices.length; i++) {
            for (int j = 0; j < originalEdges.length; j++) {
                float[] edg = originalEdges[j];
                if (edg[0] == newIndices[i] && edg[1] == newIndices[(i+1)%newIndices.length] ||
                    edg[1] == newIndices[i] && edg[0] == newIndices[(i+1)%newIndices.length]) {
                    edgeIndices[i % edgeIndices.length] = j;
                }
            }
        }
        return edgeIndices;
    }

    /**
     * For each template path, attaches a copy to every named entity listed in its comma-separated
     * belongsTo attribute; ids that are not found, and entities that belong to a wave, are
     * skipped.
     */
    public static void attachAllToEntities(KeyValueMap paths) {
        ObjectCursor iter = paths.keyIterator();

        while (iter.next()) {
            EntityPath path = (EntityPath) paths.get((String) iter.current());
            String belonging = (String) path.attributes.get("belongsTo");
            String[] ids = GeometryUtil.split(belonging, ",");

            for (int i = 0; i < ids.length; i++) {
            	GameEntity e = (GameEntity) LevelManager.namedEntities.get(ids[i]);
                if (e != null && e.parentWave==null){
                    EntityPath.attach(path, e);
                }
            }
        }
    }

    /**
     * Works like attachAllToEntities but only for entities whose ID appears in matching; a
     * repeated ID attaches again, and each attach replaces the previous pathWay.
     */
    public static void attachToMatching(KeyValueMap paths, ObjectList matching) {
        ObjectCursor iter = paths.keyIterator();

        while (iter.next()) {
            EntityPath path = (EntityPath) paths.get((String) iter.current());
            String belonging = (String) path.attributes.get("belongsTo");
            String[] ids = GeometryUtil.split(belonging, ",");

            for (int i = 0; i < ids.length; i++) {
                GameEntity e = (GameEntity) LevelManager.namedEntities.get(ids[i]);
                if (e != null && e.parentWave==null){
                    ObjectCursor iter2 = matching.iterator();
                    while(iter2.next()){
                        GameEntity f = (GameEntity) iter2.current();
                        if (e.ID == f.ID)
                            EntityPath.attach(path, e);
                    }
                }
            }
        }
    }

    /**
     * Unlike attach, this starts at the given vertex index (a negative index means the closest
     * vertex), sets entity before initialize, and does not call onPathCreate.
     */
    public static void attachCopy(GameEntity e, EntityPath origPath, EntityPath newPath, int fromIndex){
        EntityPath copy = new EntityPath(newPath);
        e.pathWay = copy;
        copy.entity = e;
        copy.initialize(e, fromIndex);
    }

    /**
     * Set the path to the given pathName
     * @param pathName name of the path to set to
     */
    public static void attachNamedPath(GameEntity e, String pathName, int fromIndex){
        // Does nothing when there is no LevelManager instance; the path is looked up by name in
        // its paths map.
        if (LevelManager.getInstance() != null) {
            EntityPath newPath = (EntityPath) LevelManager.getInstance().paths.get(pathName);
            EntityPath origPath = e.pathWay;
            attachCopy(e, origPath, newPath, fromIndex);
        }
    }
    
    /**
     * The disposing flag blocks re-entry while releasing and is reset at the end, so a later call
     * runs again; it also calls _deallocateClass on the attached entity.
     */
    public void dispose(){
    	if (disposing) { return; }
    	disposing = true;
        attributes = null;
    	if (savedVelocity != null) { savedVelocity.dispose(); }
    	savedVelocity = null;
    	if (lastVelocity != null) { lastVelocity.dispose(); }
    	lastVelocity = null;
    	if (entity != null) { entity._deallocateClass(); }
    	entity = null;
    	if (edgeDirection != null) { edgeDirection.dispose(); }
    	edgeDirection = null;
    	disposing = false;
    }

    /**
     * Flips direction and swaps fromIndex and toIndex, then returns a new velocity from the
     * from-vertex toward the to-vertex, scaled by that edge's speed. When both indices are equal,
     * fromIndex moves to the last vertex instead. entity.velocity is not set here; callers such as
     * steer assign it.
     */
    public Vec3 reverseVelocity() {
        int tmp = toIndex;
        direction *= -1;
        if (toIndex == fromIndex) fromIndex = vertices.length - 1;
        else {
            toIndex = fromIndex;
            fromIndex = tmp;
        }

        Vec3 velocity = new Vec3(vertices[fromIndex][0], vertices[fromIndex][1]);
        velocity = GeometryUtil.directionBetween(velocity, new Vec3(vertices[toIndex][0], vertices[toIndex][1]));
        velocity.coordX = this.edgeSpeeds[Math.min(this.fromIndex, this.toIndex)] * velocity.coordX;
        velocity.coordY = this.edgeSpeeds[Math.min(this.fromIndex, this.toIndex)] * velocity.coordY;

        return velocity;
    }

    /**
     * Does the same swap as reverseVelocity, but only when dir differs, then recomputes
     * entity.velocity from the entity's current position rather than from the vertex.
     */
    public void setDirection(int dir){
        if (dir == direction) return;
        int tmp = toIndex;
        direction = dir;
        if (toIndex == fromIndex) fromIndex = vertices.length - 1;
        else {
            toIndex = fromIndex;
            fromIndex = tmp;
        }
        updateVelocity();
    }


    /**
     * Reverses along the path when the current edge heads against the requested direction, judged
     * only by the sign of the x difference (left/right) or y difference (up/down) between the two
     * vertices; any other string does nothing.
     */
    public void steer(String leftRight) {
        if (leftRight.equalsIgnoreCase("left")) {
            if (vertices[toIndex][0] > vertices[fromIndex][0]) {
                entity.velocity = reverseVelocity();
            }
        } else if (leftRight.equalsIgnoreCase("right")){
            if (vertices[toIndex][0] < vertices[fromIndex][0]) {
                entity.velocity = reverseVelocity();
            }
        }else if (leftRight.equalsIgnoreCase("up")){
            if (vertices[toIndex][1] > vertices[fromIndex][1]) {
                entity.velocity = reverseVelocity();
            }
        }else if (leftRight.equalsIgnoreCase("down")){
            if (vertices[toIndex][1] < vertices[fromIndex][1]) {
                entity.velocity = reverseVelocity();
            }
        }
    }

    /**
     * Debug overlay, drawn only when DebugManager.collisionsAndPaths is on. Each edge is offset by
     * the camera and tinted by its speed: speed 1 gives red and green 110, and speed 5 gives 150.
     * On looped paths the closing edge from the last vertex to the first uses edgeSpeeds[0], since
     * Math.min(last, 0) is 0.
     */
    public void drawEdges(PolygonSpriteBatch g, Vec3 camPos) {
    	if (!DebugManager.collisionsAndPaths) return;
        if (this.looped){
            for (int i = 0; i < vertices.length; i++) {
                Bitmap.drawLine(g,
                        vertices[i][0]-camPos.coordX, vertices[i][1]-camPos.coordY,
                        vertices[(i + 1) % vertices.length][0]-camPos.coordX, vertices[(i + 1) % vertices.length][1]-camPos.coordY,
                        3, //width
                        (int)(100 + edgeSpeeds[Math.min(i, (i + 1) % vertices.length)] * 10), //red
                        (int)(100 + edgeSpeeds[Math.min(i, (i + 1) % this.vertices.length)] * 10), //green
                        0,
                        255); //alpha
            }
        }else{
            for (int i = 0; i < vertices.length-1; i++) {
                Bitmap.drawLine(g,
                        vertices[i][0]-camPos.coordX, vertices[i][1]-camPos.coordY,
                        vertices[(i + 1) % vertices.length][0]-camPos.coordX, vertices[(i + 1) % vertices.length][1]-camPos.coordY,
                        3, //width
                        (int)(100 + edgeSpeeds[Math.min(i, (i + 1) % vertices.length)] * 10), //red
                        (int)(100 + edgeSpeeds[Math.min(i, (i + 1) % this.vertices.length)] * 10), //green
                        0,
                        255); //alpha
            }
        }
    }

    public void start(GameEntity ent, int index) {
        initialize(ent, index);
    }
    /**
     * Puts the entity back on the vertex initialize started from and restores both edge indices;
     * initialize must have run and entity must be set.
     */
    public void restoreSavedPosition() {
        entity.position.coordX = vertices[savedFromIndex][0];
        entity.position.coordY = vertices[savedFromIndex][1];
        fromIndex = savedFromIndex;
        toIndex = savedToIndex;
        updateVelocity();
    }
    /**
     * Reads direction (the sign of a number, where zero counts as forward) and isLooped from the
     * entity's map attributes, then picks the start vertex: the closest one when index is
     * negative, otherwise index.
     */
    public void initialize(GameEntity ent, int index) {
        if (ent.entityMapInfo.attributes != null){
        if (ent.entityMapInfo.attributes.containsKey("direction")){
            direction = Float.parseFloat(ent.entityMapInfo.attributes.get("direction"))>=0 ? 1 : -1;
        }
        if (ent.entityMapInfo.attributes.containsKey("isLooped")){
            looped = true;
        }
        }
        if (index < 0){
            fromIndex = GeometryUtil.closestVertexIndex(vertices, ent.position);
        }else{
            fromIndex = index;
        }
        // Off either end, toIndex wraps on looped paths and the direction flips on open ones.
        // Example: with 4 vertices, fromIndex 3 and direction 1 on an open path, direction becomes
        // -1 and toIndex 2; on a looped path toIndex becomes (3+1)%4 = 0.
        toIndex = fromIndex + direction;

        if (toIndex < 0) {
            if (looped)
                toIndex = vertices.length - 1;
            else{
                direction *= -1;
                toIndex = fromIndex + direction;
            }
        }
        if (toIndex >= vertices.length) {
            if (looped)
                toIndex = (fromIndex + direction) % vertices.length;
            else{
                direction *= -1;
                toIndex = fromIndex + direction;
            }
        }
        savedFromIndex = fromIndex;
        savedToIndex = toIndex;
        Vec3 velocity = new Vec3(vertices[toIndex][0], vertices[toIndex][1]);
        velocity = GeometryUtil.directionBetween(ent.position, velocity);
        ent.velocity = velocity;
        // Smoothed paths start with targetSpeed set to the second edge's speed and leave the
        // velocity unscaled. Other paths scale it by the current edge speed; the else branch uses
        // edge 0, which is also what Math.min gives when either index is 0.
        if (this.smoothed && this.edgeSpeeds.length >= 2){
            this.targetSpeed = this.edgeSpeeds[1];
        }else {
            if (fromIndex > 0 && toIndex > 0){
                velocity.coordX = edgeSpeeds[Math.min(fromIndex, toIndex)] * velocity.coordX;
                velocity.coordY = edgeSpeeds[Math.min(fromIndex, toIndex)] * velocity.coordY;
            }else{
                velocity.coordX = edgeSpeeds[0] * velocity.coordX;
                velocity.coordY = edgeSpeeds[0] * velocity.coordY;
            }
        }
        // edgeDirection, savedVelocity and lastVelocity each get a new Vec3 holding the start
        // velocity, so later writes to ent.velocity do not change them.
        edgeDirection = new Vec3(velocity.coordX, velocity.coordY);
        savedVelocity = new Vec3(velocity.coordX, velocity.coordY);
        lastVelocity = new Vec3(savedVelocity);

    }

    /**
     * Points entity.velocity from the entity's current position toward vertices[toIndex] and
     * scales it by the current edge speed; entity must be set.
     */
    public void updateVelocity(){
        entity.velocity = GeometryUtil.directionBetween(entity.position, new Vec3(vertices[toIndex][0], vertices[toIndex][1]));
        // scale the velocity by the speed of the current edge

        if (fromIndex > 0 && toIndex > 0){
            entity.velocity.coordX = edgeSpeeds[Math.min(fromIndex, toIndex)] * entity.velocity.coordX;
            entity.velocity.coordY = edgeSpeeds[Math.min(fromIndex, toIndex)] * entity.velocity.coordY;
        }else{
            entity.velocity.coordX = edgeSpeeds[0] * entity.velocity.coordX;
            entity.velocity.coordY = edgeSpeeds[0] * entity.velocity.coordY;
        }
    }

    /**
     * Eases currentSpeed toward targetSpeed by lerpStep on each call and writes edgeDirection
     * times that speed into velocity in place.
     */
    public final void updateSpeed(Vec3 velocity, int stepCount) {
        //apply the speed of the velocity acc to the target speed
        currentSpeed = GeometryUtil.lerp(currentSpeed, targetSpeed, lerpStep);
        velocity.coordX = edgeDirection.coordX * currentSpeed;
        velocity.coordY = edgeDirection.coordY * currentSpeed;
    }

    public Vec3 advance(Vec3 position, Vec3 velocity, float edgeTolerance,
                                 int moveMode){
    	
    	if (!smoothed)
			return advanceLinear(position, velocity, edgeTolerance, moveMode);
		else
			return advanceSmooth(position, velocity, edgeTolerance, moveMode);

    }

    /**
     * The arrival radius is edgeTolerance times currentSpeed, compared as squared distances to
     * avoid a square root. Example: tolerance 2 and speed 3 give radius 6, so any squared distance
     * up to 36 counts. When currentSpeed is 0 only an exact hit counts.
     */
    public Vec3 advanceSmooth(Vec3 position, Vec3 velocity, float edgeTolerance, int moveMode) {
        float toleranceX = position.coordX - vertices[toIndex][0];
        float toleranceY = position.coordY - vertices[toIndex][1];
    	if ((toleranceX*toleranceX  + toleranceY * toleranceY) <= (edgeTolerance * edgeTolerance * currentSpeed*currentSpeed)){
            this.entity.onEdgeComplete(vertices[toIndex][0], vertices[toIndex][1]);
            boolean loopEnded = this.stepAlongEdge(moveMode);
            // After an end, the targetSpeed chosen by stepAlongEdge is kept and the flag is
            // cleared; otherwise targetSpeed becomes the new edge's speed.
            if (loopEnded){
                if (endReached){
                    endReached = false;
                }else {
                    this.targetSpeed = edgeSpeeds[Math.min(fromIndex, toIndex)];
                }
                    edgeDirection = GeometryUtil.directionTowards(position.coordX, position.coordY, vertices[toIndex][0], vertices[toIndex][1]);

            }else{
                // A false step from mode 2 zeroes the direction, so updateSpeed then produces a
                // zero velocity.
                edgeDirection.coordX = 0;edgeDirection.coordY = 0;
            }

            updateSpeed(velocity, stepCount);
          return velocity;
    	}
            updateSpeed(velocity, stepCount);
        return velocity;
    }
    
    public String toString(){
    	return name + " belonging to " + entity;
    }
    /**
     * Advances the edge by one vertex and returns false only when mode 2 stops at an end; modes
     * other than 0, 1 and 2 change nothing and return true.
     */
    public final boolean stepAlongEdge(int mode) {
         switch (mode){
             // step through the list looping back to the beginning when reach the end
             case 0: {
                 // Java's % keeps the sign, so -1 % n is -1 and is remapped to the last vertex as
                 // an end. Example: 4 vertices, direction 1, toIndex 3 gives toIndex 0, then
                 // fromIndex (0-1)%4 = -1, which becomes 3 and reports the end.
                 toIndex = (toIndex + direction) % vertices.length;
                 if (toIndex < 0) {toIndex = vertices.length - 1; this.entity.onPathEndReached(); endReached = true; this.targetSpeed = edgeSpeeds[vertices.length-2];}
                fromIndex = (toIndex - direction) % vertices.length;
                if (fromIndex < 0) {fromIndex = vertices.length - 1; this.entity.onPathEndReached(); endReached = true; this.targetSpeed = edgeSpeeds[vertices.length-2];}

                break;
            }
             // circle step, reverse direction once it gets to the end
            case 1:{
                // Bounces back along the last edge. Example: with 4 vertices, direction 1,
                // fromIndex 2 and toIndex 3, toIndex 4 is out of range, so direction becomes -1,
                // toIndex 2, and fromIndex ends as (2+1)%4 = 3.
                toIndex = toIndex + direction;
                if (toIndex >= vertices.length || toIndex < 0){
                    direction *= -1;
                    toIndex = fromIndex;
                    fromIndex = toIndex + direction;
                    this.entity.onPathEndReached();
                    endReached = true; this.targetSpeed = edgeSpeeds[direction > 0 ? 0 : vertices.length-2];
                }
                fromIndex = (toIndex - direction) % vertices.length;

                break;
            }
            // edge step, stop once either end of the path is reached
            case 2:{
                // Past either end, both indices collapse onto one vertex, 0 at the start and
                // length-2 at the far end, and false is returned so callers zero the velocity.
                toIndex += direction; fromIndex = toIndex - direction;
                if (toIndex < 0) {fromIndex = 0; toIndex = 0; entity.onPathEndReached(); targetSpeed = edgeSpeeds[vertices.length-2]; endReached = true;
                	return false;
                }
                if (toIndex >= vertices.length) {
                	fromIndex = vertices.length-2; toIndex = vertices.length-2; entity.onPathEndReached(); targetSpeed = edgeSpeeds[vertices.length-2]; endReached = true;
                	return false;
                }

                break;
            }
        }
         return true;
    }

    /**
     * Uses the same arrival test as advanceSmooth, but currentSpeed is taken directly from the
     * current edge on each call. Without arrival the passed velocity is returned unchanged.
     */
    public Vec3 advanceLinear(Vec3 position, Vec3 velocity, float edgeTolerance, int moveMode) {
        float toleranceX = position.coordX - this.vertices[toIndex][0];
        float toleranceY = position.coordY - this.vertices[toIndex][1];
        currentSpeed = edgeSpeeds[Math.min(fromIndex, toIndex)];
        if (toleranceX*toleranceX  + toleranceY * toleranceY <= edgeTolerance * edgeTolerance * currentSpeed*currentSpeed) {
            this.entity.onEdgeComplete(vertices[toIndex][0], vertices[toIndex][1]);

            boolean success = this.stepAlongEdge(moveMode); // step by one vertex point and return true if possible, if reached end returns false
            if (success) {
                currentSpeed = edgeSpeeds[Math.min(fromIndex, toIndex)];
                // A new velocity toward the next vertex, scaled by its edge speed; with
                // shouldSnapOnEdgeVertex the position is pulled back by this velocity times
                // movementSpeed.
                velocity = GeometryUtil.directionTowards(position.coordX, position.coordY, vertices[toIndex][0], vertices[toIndex][1]);
                velocity.coordX=currentSpeed*velocity.coordX;
                velocity.coordY=currentSpeed*velocity.coordY;
                if (entity.shouldSnapOnEdgeVertex) {
                    entity.position.coordX = entity.position.coordX - velocity.coordX*entity.movementSpeed;
                    entity.position.coordY = entity.position.coordY - velocity.coordY*entity.movementSpeed;
                }
            } else {
                velocity.coordX = 0;
                velocity.coordY = 0;
                
            }
        } 
        return velocity;
    }

    /**
     * Copies per-instance movement state; edgeSpeeds gets its own array, while vertices,
     * savedVelocity, lastVelocity and entity are shared references. attributes, edgeDirection,
     * targetSpeed and endReached are not copied and start at their defaults.
     */
    public EntityPath(EntityPath copy){
        minX = copy.minX;
        minY = copy.minY;
        maxX = copy.maxX;
        maxY = copy.maxY;
        vertices = copy.vertices;
        edgeSpeeds = new float[copy.edgeSpeeds.length];
        System.arraycopy(copy.edgeSpeeds, 0, edgeSpeeds, 0, edgeSpeeds.length);
        fromIndex = copy.fromIndex;
        toIndex = copy.toIndex;
        savedFromIndex = copy.savedFromIndex;
        savedToIndex = copy.savedToIndex;
        direction = copy.direction;
        looped = copy.looped;
        closed = copy.closed;
        savedVelocity = copy.savedVelocity;
        lastVelocity = copy.lastVelocity;
        entity = copy.entity;
        currentSpeed = copy.currentSpeed;
        baseSpeed = copy.baseSpeed;
        tolerance = copy.tolerance;
        smoothed = copy.smoothed;
        lerpStep = copy.lerpStep;
        name = copy.name;
    }
}
