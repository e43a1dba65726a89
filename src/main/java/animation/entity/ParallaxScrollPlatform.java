/*
 * Builds a textured polygon decoration from map data, draws it shifted by a parallax offset from
 * the camera centre, and can scroll its texture coordinates every frame. A platform's depth
 * (position z) sets its parallaxFactor and widens its edges so culling keeps it while it drifts.
 * Draw, culling and debug bounds all use the same shift formula. Platforms given "originalBounds"
 * are grouped by equal bounds in two static collections, which createEmptyObjects turns into
 * parent PathPlatform entities and then empties. Registered platforms scroll their UVs in
 * updateFromParentEmpty, and all others scroll in paint.
 */
package animation.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.TexturedMesh;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.StopToggleScreen;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.PathPlatform;
import com.taltavik.platform.Bitmap;
import app.camera.CameraManager;
import app.debug.DebugManager;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.UniqueSet;
import cinematic.Cinematic;

public class ParallaxScrollPlatform extends GameEntity {
    /**
     * Outline tested in paint against enemy positions. When set, any enemy inside it lowers the
     * draw alpha to 100.
     */
    public Vec3[] polygonPoints;
    /**
     * Alpha from 0 to 255 passed to the draw call. It is recomputed on every visible paint.
     */
    public int tintAlpha;
    /**
     * Change added to every vertex's u per scroll step. It is the attribute value negated and
     * divided by the bounds width, so it is in texture units, not world units.
     */
    public float uvScrollSpeedX = 0.0f;
    public float uvScrollSpeedY = 0.0f;
    /**
     * Running sum of scroll steps. It drops by 1 each time it passes 1, and the vertex u values
     * drop by 1 in the same step.
     */
    public float uvOffsetX = 0.0f;
    public float uvOffsetY = 0.0f;

    /**
     * Chooses where UVs scroll: true means updateFromParentEmpty (driven by a parent), false means
     * paint.
     */
    public boolean boundsRegistered = false;
    public boolean deallocating = false;
    /**
     * Bounds arrays shared by every instance, each kept once by value through registerBounds. They
     * are filled by constructors and drained by createEmptyObjects.
     */
    public static final UniqueSet boundsRegistry = new UniqueSet();
    /**
     * Maps each registered bounds array to the ObjectList of platforms that have those bounds.
     */
    public static final KeyValueMap boundsToPlatforms = new KeyValueMap();

    public float boundsDiagonal;
    public boolean isMoving;
    /**
     * Multiplies the gap between a centre point and position to give the parallax shift. It is 0
     * when the platform does not move, so the shift is then 0.
     */
    public float parallaxFactor;
    public boolean lockX;
    public boolean lockY,visible;
    /**
     * Edge offsets relative to position: [0] left x, [1] top y, [2] right x, [3] bottom y.
     */
    public float[] bounds;
    /**
     * Edges as first placed, before any parallax widening. updateFromParent moves them along with
     * the live edges.
     */
    public float originalLeft, originalRight, originalTop, originalBottom;

    /**
     * One mesh per vertex group in the map data, indexed the same way as vertices, uvs, triangles
     * and bitmaps.
     */
    public TexturedMesh[] faces;
    /**
     * Passed unchanged as the last two arguments of each face's draw call.
     */
    public float parallaxX;
    public float parallaxY;

    /**
     * Order matters: the edges, isMoving, parallaxFactor and the lock flags must all be set before
     * expandBoundsForParallax reads them. UV speeds and bounds registration come last because they
     * depend on the finished bounds.
     */
    public ParallaxScrollPlatform(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // The array is kept by reference. The edges below are world coordinates: map position plus
        // the offset.
        bounds = entityMapInfo.bounds;
        originalLeft = left = entityMapInfo.position[0] + bounds[0];
        originalRight = right = entityMapInfo.position[0] + bounds[2];
        originalTop = top = entityMapInfo.position[1] + bounds[1];
        originalBottom = bottom = entityMapInfo.position[1] + bounds[3];

        // Only one builder runs. Per-vertex groups take priority over per-face colours, which take
        // priority over a single fill colour.
        faces = new TexturedMesh[entityMapInfo.vertices.length];
        if (entityMapInfo.tintColorGroups != null) {
            buildFacesFromTintColorGroups(entityMapInfo);
        } else if (entityMapInfo.tintColors != null) {
            buildFacesFromTintColors(entityMapInfo);
        } else {
            buildFacesFromFillColor(entityMapInfo);
        }

        //parallax props
        isMoving = Math.abs(entityMapInfo.position[2]) > 20f;
        //override
        isMoving = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("move", "" + isMoving));
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            isMoving = true;
            moveWithPlayer = true;
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            position.coordZ = entityMapInfo.position[2];

        }
        // Example: z = 500 gives a factor of -0.5, and z = -200 gives 0.2. "moveWithPlayer"
        // overwrites z just above, so its value sets the factor.
        parallaxFactor = isMoving ? -entityMapInfo.position[2] / 1000.0f : 0f;

        //lock axis
        lockX = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("lockX", "false"));
        lockY = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("lockY", "false"));
        // The lock flags and parallaxFactor are already set at this point. Depths beyond 1000 in
        // either direction are not widened.
        if (Math.abs(entityMapInfo.position[2]) <= 1000f) {
            expandBoundsForParallax(entityMapInfo);
        }
        //diagonal
        boundsDiagonal = GeometryUtil.distance(bounds[0], bounds[1], bounds[2], bounds[3]);


        visible = true;
        // When "originalBounds" is given, it replaces the current bounds as the size reference and
        // as the registry key.
        if (entityMapInfo.attributes.containsKey("uvScrollSpeedX")) {

            //original sizes of bounds off selected entitiy
            float[] actualBounds = bounds;
            if (entityMapInfo.attributes.get("originalBounds") != null) {
                actualBounds = GeometryUtil.parseFloatArray(entityMapInfo.attributes.get("originalBounds"));
            }
            // Example: a uvScrollSpeedX of 2 with width 400 gives a speed of -0.005 u per step. A
            // width of 0 makes the speed infinite or NaN.
            float width = Math.abs(actualBounds[2] - actualBounds[0]);

            //Update U of uv
            //Scroll speed needs to be negative to move in positive direction
            uvScrollSpeedX = -Float.parseFloat(entityMapInfo.attributes.get("uvScrollSpeedX")) / width;

            // Registration sets boundsRegistered, which moves X scrolling from paint to
            // updateFromParentEmpty.
            if (entityMapInfo.attributes.get("originalBounds") != null) {
                registerBounds(actualBounds);
            }
        }

        if (entityMapInfo.attributes.containsKey("uvScrollSpeedY")) {
            //original sizes off selected entitiy
            float[] actualBounds = bounds;
            if (entityMapInfo.attributes.get("originalBounds") != null) {
                actualBounds = GeometryUtil.parseFloatArray(entityMapInfo.attributes.get("originalBounds"));
            }
            float height = Math.abs(actualBounds[3] - actualBounds[1]);

            //Update V of uv
            //Scroll speed needs to be negative to move in positive direction
            uvScrollSpeedY = -Float.parseFloat(entityMapInfo.attributes.get("uvScrollSpeedY")) / height;

            // The flag check stops a platform with both scroll axes from being added to its group
            // twice.
            if (!boundsRegistered && entityMapInfo.attributes.get("originalBounds") != null) {
                registerBounds(actualBounds);
            }
        }
    }

/**
 * Narrowing cast per element. Indices above 32767 wrap to negative shorts under Java's conversion
 * rules.
 */
public static short[] toShortArray(int[] intArray) {
    short[] shortArray = new short[intArray.length];

    for (int i = 0; i < intArray.length; i++) {
        shortArray[i] = (short) intArray[i];
    }
    return shortArray;
}

    /**
     * Call this after every platform of a level has been built. For each group of equal bounds, it
     * makes one parent per distinct (x, y) position. A second call with no new registrations does
     * nothing, because the collections are cleared at the end.
     */
    public static void createEmptyObjects(){
       ObjectCursor cursor =  boundsRegistry.iterator();
       ObjectList temp = new ObjectList();
       boolean found;
       //create parent objects
       while (cursor.next()){
           // temp gathers the distinct positions of the current bounds group and is reused for
           // each group.
           temp.clear();
           float[] boundsTemp = (float[]) cursor.current();
          ObjectList list = (ObjectList)boundsToPlatforms.get(boundsTemp);
           for (int i = 0; i < list.size(); i++) {
               // found stays true only if no earlier collected position has the same x and y, so
               // each position is added once.
               found = true;
               Vec3 position = ((ParallaxScrollPlatform)list.get(i)).position;
               if (temp.size() == 0) {
                   temp.add(((ParallaxScrollPlatform) list.get(i)).position);
               } else {
                   for (int j = 0; j < temp.size(); j++) {
                       Vec3 a = (Vec3)temp.get(j);
                       if (a.coordX == position.coordX && a.coordY == position.coordY) {
                           found = false;
                       }
                   }
                   if (found) {
                       temp.add(position);
                   }
               }
           }

           // Example: three platforms at (10,20), (10,20) and (50,20) give two parents, one with
           // two children and one with one.
           for (int i = 0; i < temp.size(); i++) {
               EntityMapInfo emptyObject = new EntityMapInfo();
               emptyObject.reset();
               emptyObject.position[0] = ((Vec3)temp.get(i)).coordX;
               emptyObject.position[1] = ((Vec3)temp.get(i)).coordY;
               emptyObject.position[2] = 0;
               emptyObject.bounds = boundsTemp;
               // The bounds hash plus a unique id keeps names distinct when several parents share
               // one bounds array.
               emptyObject.name = "EmptyObject"+boundsTemp.hashCode()+PlatformService2.getUniqueId();
               PathPlatform emptyObjectEntity = new PathPlatform(emptyObject);
               //add all children with same bounds who belong to this empty object
               emptyObjectEntity.childrenList = new ObjectList();
               for (int j = 0; j < list.size(); j++) {
                   Vec3 position = ((ParallaxScrollPlatform)list.get(j)).position;
                   // Position is compared exactly. A moveWithPlayer child has its flag cleared, so
                   // it goes back to scrolling in paint rather than being driven by the parent.
                   if(position.coordX == emptyObjectEntity.position.coordX && position.coordY == emptyObjectEntity.position.coordY){
                       emptyObjectEntity.childrenList.add(list.get(j));
                       //bounds update needed
                       if(((ParallaxScrollPlatform) list.get(j)).moveWithPlayer)
                        ((ParallaxScrollPlatform) list.get(j)).boundsRegistered = false;
                   }
               }
               emptyObjectEntity.childrenStandalone = true;
               LevelManager.getInstance().updateObjectInGrid(emptyObjectEntity);
               EntitySpawner.addEntity(LevelManager.getInstance(),emptyObjectEntity,emptyObject.name,emptyObject.attributes);
           }
       }
       // Emptying both collections gives the next level a fresh grouping.
       temp.clear();
       boundsRegistry.clear();
       boundsToPlatforms.clear();
    }

    //groups this platform with others sharing equal bounds, reusing the already registered bounds array as key
    public final void registerBounds(float[] actualBounds) {
        boundsRegistered = true;
        // Values are compared with exact float equality, so the order of registrations decides
        // which equal array becomes the key.
        if (boundsRegistry.size() != 0) {
            ObjectCursor cursor = boundsRegistry.iterator();
            float[] matchedBounds = null;
            while (cursor.next()) {
                float[] tempBounds = (float[]) cursor.current();
                if (tempBounds[0] == actualBounds[0] &&
                        tempBounds[1] == actualBounds[1] &&
                        tempBounds[2] == actualBounds[2] &&
                        tempBounds[3] == actualBounds[3]) {
                    matchedBounds = tempBounds;
                    break;
                }
            }
            if (matchedBounds != null) {
                ObjectList list = (ObjectList) boundsToPlatforms.get(matchedBounds);
                if (list == null) {
                    list = new ObjectList();
                }
                list.add(this);
                boundsToPlatforms.put(matchedBounds, list);
                return;
            }
            // No value match: the new array becomes its own key. This has the same effect as the
            // empty-registry branch below.
            boundsRegistry.add(actualBounds);
            ObjectList list = (ObjectList) boundsToPlatforms.get(actualBounds);
            if (list == null) {
                list = new ObjectList();
            }
            list.add(this);
            boundsToPlatforms.put(actualBounds, list);
            return;
        }
        boundsRegistry.add(actualBounds);
        ObjectList list = (ObjectList) boundsToPlatforms.get(actualBounds);
        if (list == null) {
            list = new ObjectList();
        }

        list.add(this);
        boundsToPlatforms.put(actualBounds, list);

    }

    /**
     * Every vertex gets the same packed tint colour.
     */
    public final void buildFacesFromFillColor(EntityMapInfo entityMapInfo) {
        for (int i = 0; i < entityMapInfo.vertices.length; i++) {
            // Five floats per vertex: x, y, packed colour, u, v. paint relies on u being at +3 and
            // v at +4.
            float[] fArr = new float[entityMapInfo.vertices[i].length * 5];
            int ind = 0;
            for (int j = 0; j < entityMapInfo.vertices[i].length; j++) {
                fArr[ind] = entityMapInfo.vertices[i][j][0];
                fArr[ind + 1] = entityMapInfo.vertices[i][j][1];
                fArr[ind + 2] = Color.toFloatBits(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
                fArr[ind + 3] = entityMapInfo.uvs[i][j][0];
                fArr[ind + 4] = entityMapInfo.uvs[i][j][1];
                ind += 5;
            }
            // Triangle indices go through toShortArray, so they must fit in a short.
            faces[i] = new TexturedMesh(fArr, toShortArray(entityMapInfo.triangles[i]), entityMapInfo.bitmaps[i]);
        }
    }

    /**
     * Each face i has one colour, shared by all of its vertices.
     */
    public final void buildFacesFromTintColors(EntityMapInfo entityMapInfo) {
        for (int i = 0; i < entityMapInfo.vertices.length; i++) {
            float[] fArr = new float[entityMapInfo.vertices[i].length * 5];
            if (entityMapInfo.tintColors != null) {
                int ind = 0;
                for (int j = 0; j < entityMapInfo.vertices[i].length; j++) {
                    fArr[ind] = entityMapInfo.vertices[i][j][0];
                    fArr[ind + 1] = entityMapInfo.vertices[i][j][1];
                    fArr[ind + 2] = Color.toFloatBits(entityMapInfo.tintColors[i][0], entityMapInfo.tintColors[i][1], entityMapInfo.tintColors[i][2], entityMapInfo.tintColors[i][3]);
                    fArr[ind + 3] = entityMapInfo.uvs[i][j][0];
                    fArr[ind + 4] = entityMapInfo.uvs[i][j][1];
                    ind += 5;
                }
            }
            faces[i] = new TexturedMesh(fArr, toShortArray(entityMapInfo.triangles[i]), entityMapInfo.bitmaps[i]);
        }
    }

    /**
     * Each vertex j of face i has its own colour.
     */
    public final void buildFacesFromTintColorGroups(EntityMapInfo entityMapInfo) {
        for (int i = 0; i < entityMapInfo.vertices.length; i++) {
            float[] fArr = new float[entityMapInfo.vertices[i].length * 5];
            if (entityMapInfo.tintColorGroups != null) {
                int ind = 0;
                for (int j = 0; j < entityMapInfo.vertices[i].length; j++) {
                    fArr[ind] = entityMapInfo.vertices[i][j][0];
                    fArr[ind + 1] = entityMapInfo.vertices[i][j][1];
                    fArr[ind + 2] = Color.toFloatBits(entityMapInfo.tintColorGroups[i][j][0], entityMapInfo.tintColorGroups[i][j][1], entityMapInfo.tintColorGroups[i][j][2], entityMapInfo.tintColorGroups[i][j][3]);
                    fArr[ind + 3] = entityMapInfo.uvs[i][j][0];
                    fArr[ind + 4] = entityMapInfo.uvs[i][j][1];
                    ind += 5;
                }
            }
            faces[i] = new TexturedMesh(fArr, toShortArray(entityMapInfo.triangles[i]), entityMapInfo.bitmaps[i]);
        }
    }

    public void setVisible(boolean b) {
        visible = b;
    }


    /**
     * Widens the edges by |z|/(1000-|z|) times half of 2.2 screens, adjusted by the matching
     * bounds offset times the sign of parallaxFactor. Locked axes are not widened. At |z| = 0
     * nothing changes.
     */
    public void expandBoundsForParallax(EntityMapInfo entityMapInfo) {
        float extraScale = 2.2f;
        if (!lockX) {
            // Example: z = 500 gives a ratio of 1 and a sign of -1. With screenWidth 800 and
            // bounds[0] = -100, left moves out by 880 - 100 = 780.
            left = left - (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenWidth * extraScale) / 2.0f - (bounds[0] * Math.signum(parallaxFactor)));
            right = right + (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenWidth * extraScale) / 2.0f + (bounds[2] * Math.signum(parallaxFactor)));
        }
        if (!lockY) {
            top = top - (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenHeight * extraScale) / 2.0f - (bounds[1] * Math.signum(parallaxFactor)));
            bottom = bottom + (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenHeight * extraScale) / 2.0f + (bounds[3] * Math.signum(parallaxFactor)));
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call during super._deallocateClass return at once. It is cleared
        // afterwards.
        if (deallocating) {
            return;
        }
        deallocating = true;

        faces = null;
        bounds = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int animationId, float time, String message) {
    }

    @Override
    public void animationStateComplete(int currentAnimation) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        // GUI entities are tested against the screen rectangle after subtracting the level offset,
        // with no parallax.
        if (isGUIEntity) {
            return left - LevelManager.offset.coordX < GameManager.screenWidth && right - LevelManager.offset.coordX > 0 && top - LevelManager.offset.coordY < GameManager.screenHeight && bottom - LevelManager.offset.coordY > 0;
        }
        // This rect uses the camera centre and the unexpanded position-plus-bounds. Every other
        // rect goes through shouldUpdateObject.
        if (rect.index == 1001) {
            float parallaxRatioOfPlayerMovemetX = 0, parallaxRatioOfPlayerMovemetY = 0;
            // Example: camera centre x 1000, position x 600 and factor -0.5 give a shift of -200,
            // so the box is tested 200 units further left.
            parallaxRatioOfPlayerMovemetX = (CameraManager.getCenterX() - position.coordX) * (lockX ? 0 : parallaxFactor);
            parallaxRatioOfPlayerMovemetY = (CameraManager.getCenterY() - position.coordY) * (lockY ? 0 : parallaxFactor);
            return position.coordX + parallaxRatioOfPlayerMovemetX + bounds[0] < rect.right
                    && position.coordX + parallaxRatioOfPlayerMovemetX + bounds[2] > rect.left
                    && position.coordY + parallaxRatioOfPlayerMovemetY + bounds[1] < rect.bottom
                    && position.coordY + parallaxRatioOfPlayerMovemetY + bounds[3] > rect.top;
        } else {
            return shouldUpdateObject(rect);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        float parallaxRatioOfPlayerMovemetX = 0, parallaxRatioOfPlayerMovemetY = 0;
        // The shift here uses the update rectangle's centre, so the debug box matches
        // shouldUpdateObject rather than the drawn image.
        parallaxRatioOfPlayerMovemetX = (LevelManager.updateRect.getCenterX() - position.coordX) * (lockX ? 0 : parallaxFactor);
        parallaxRatioOfPlayerMovemetY = (LevelManager.updateRect.getCenterY() - position.coordY) * (lockY ? 0 : parallaxFactor);
        // Subtracting the camera position turns the shifted, widened world edges into screen
        // coordinates for the four debug lines.
        if (DebugManager.showGrid) {
            //left yellow
            Bitmap.drawLine(polygonSpriteBatch,
                    left + parallaxRatioOfPlayerMovemetX - cameraPosition.coordX,
                    top + parallaxRatioOfPlayerMovemetY - cameraPosition.coordY,
                    left + parallaxRatioOfPlayerMovemetX - cameraPosition.coordX,
                    bottom + parallaxRatioOfPlayerMovemetY - cameraPosition.coordY,
                    3, 255, 255, 0, 255);
            //right orange
            Bitmap.drawLine(polygonSpriteBatch,
                    right + parallaxRatioOfPlayerMovemetX - cameraPosition.coordX,
                    top + parallaxRatioOfPlayerMovemetY - cameraPosition.coordY,
                    right + parallaxRatioOfPlayerMovemetX - cameraPosition.coordX,
                    bottom + parallaxRatioOfPlayerMovemetY - cameraPosition.coordY,
                    3, 255, 150, 0, 255);

            //top turquoise
            Bitmap.drawLine(polygonSpriteBatch,
                    right + parallaxRatioOfPlayerMovemetX - cameraPosition.coordX,
                    top + parallaxRatioOfPlayerMovemetY - cameraPosition.coordY,
                    left + parallaxRatioOfPlayerMovemetX - cameraPosition.coordX,
                    top + parallaxRatioOfPlayerMovemetY - cameraPosition.coordY,
                    3, 64, 224, 208, 255);
            //bottom blue
            Bitmap.drawLine(polygonSpriteBatch,
                    right + parallaxRatioOfPlayerMovemetX - cameraPosition.coordX,
                    bottom + parallaxRatioOfPlayerMovemetY - cameraPosition.coordY,
                    left + parallaxRatioOfPlayerMovemetX - cameraPosition.coordX,
                    bottom + parallaxRatioOfPlayerMovemetY - cameraPosition.coordY,
                    3, 0, 0, 255, 255);

        }
    }

    @Override
    public float getBottomWithParallax() {
        // The four getters add the same update-rect-centre shift to one widened edge. A locked
        // axis adds nothing.
        return bottom + (LevelManager.updateRect.getCenterY() - position.coordY) * (lockY ? 0 : parallaxFactor);

    }

    @Override
    public TexturedMesh[] getFaces() {
        return faces;
    }

    @Override
    public float getLeftWithParallax() {
        return left + (LevelManager.updateRect.getCenterX() - position.coordX) * (lockX ? 0 : parallaxFactor);

    }

    @Override
    public float getRightWithParallax() {
        return right + (LevelManager.updateRect.getCenterX() - position.coordX) * (lockX ? 0 : parallaxFactor);

    }

    @Override
    public float getTopWithParallax() {
        return top + (LevelManager.updateRect.getCenterY() - position.coordY) * (lockY ? 0 : parallaxFactor);

    }

    @Override
    public void onCinematicEvent(String event, String[] messages, Cinematic timeLineEntity) {
        if (event.equalsIgnoreCase("visible")) {
            // The value is read from messages[1], and any text other than "true" hides the
            // platform.
            visible = messages[1].equalsIgnoreCase("true");
        }
    }

    @Override
    public void onExternalEvent(int eventID, GameEntity gameObject) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String eventName, String message) {
        if (eventName.equalsIgnoreCase("visible")) {
            // Any text other than "true" hides the platform.
            visible = message.equalsIgnoreCase("true");
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        // While stopped, there is no UV scrolling and no drawing.
        if (StopToggleScreen.decoPolygonStopped) {
            return;
        }

        // UVs do not advance while a level loads. Registered platforms skip this block because
        // updateFromParentEmpty scrolls them.
        if (!boundsRegistered && !GameController.isLoadingLevel) {
            if (uvScrollSpeedX != 0) {
                // Example: with speed 0.3, the offset goes 0.3, 0.6, 0.9, 1.2. On that last step u
                // also drops by 1, then the offset falls to 0.2.
                uvOffsetX += uvScrollSpeedX;

                for (TexturedMesh face : faces) {
                    for (int i = 0; i < face.vertices.length; i += 5) {
                        face.vertices[i + 3] = face.vertices[i + 3] - (uvOffsetX > 1 ? 1 : 0);
                        face.vertices[i + 3] = face.vertices[i + 3] + uvScrollSpeedX;
                    }
                }
                // This runs after the vertex loop, so the vertices and the offset are reduced by 1
                // in the same step.
                if (uvOffsetX > 1) {
                    uvOffsetX = uvOffsetX - 1;
                }
            }
            // Same scheme as X, applied to v at slot +4.
            if (uvScrollSpeedY != 0) {
                uvOffsetY += uvScrollSpeedY;

                for (TexturedMesh face : faces) {
                    for (int i = 0; i < face.vertices.length; i += 5) {
                        face.vertices[i + 4] = face.vertices[i + 4] - (uvOffsetY > 1 ? 1 : 0);
                        face.vertices[i + 4] = face.vertices[i + 4] + uvScrollSpeedY;

                    }
                }
                if (uvOffsetY > 1) {
                    uvOffsetY = uvOffsetY - 1;
                }
            }
        }
        if(visible){
            float parallaxRatioOfPlayerMovemetX = 0, parallaxRatioOfPlayerMovemetY = 0;
            // The shift uses the camera centre, the same as culling rect 1001, so drawing and that
            // test agree.
            parallaxRatioOfPlayerMovemetX = (CameraManager.getCenterX() - position.coordX) * (lockX ? 0 : parallaxFactor);
            parallaxRatioOfPlayerMovemetY = (CameraManager.getCenterY() - position.coordY) * (lockY ? 0 : parallaxFactor);

            // Debug transparency forces alpha 100. Otherwise the alpha comes from the tint colour,
            // which is in the 0 to 1 range.
            if(DebugManager.decorationTransparent){
                tintAlpha = 100;
            }else{
                tintAlpha = (int) (tintColor.a * 255);
            }
            // Enemy positions and the shifted polygon origin are both moved into screen space
            // before the point-in-polygon test.
            if(polygonPoints!=null){
                for (int index = 0; index < polygonPoints.length; index++) {
                    ObjectCursor cursor =  GameplayScreen.gameWorld.getEnemies().iterator();
                    while (cursor.next()){
                        Vec3 enemyPosition = ((EnemyEntity)cursor.current()).position;
                        if(GeometryUtil.pointInPolygon(enemyPosition.coordX - cameraPosition.coordX,
                                enemyPosition.coordY - cameraPosition.coordY,polygonPoints,position.coordX - cameraPosition.coordX + parallaxRatioOfPlayerMovemetX, position.coordY - cameraPosition.coordY + parallaxRatioOfPlayerMovemetY)){
                            tintAlpha = 100;
                            break;
                        }
                    }
                }
            }
            // Each face is drawn at the shifted screen position with the entity's depth, rotation,
            // scale and tint.
            for (TexturedMesh face : faces) {
            Bitmap.drawBoundsLabelScaled(polygonSpriteBatch, face.vertices, position.coordX - cameraPosition.coordX + parallaxRatioOfPlayerMovemetX, position.coordY - cameraPosition.coordY + parallaxRatioOfPlayerMovemetY, position.coordZ, rotation,
                    getScaleX(), getScaleY(), face.indices, face.texture, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255),tintAlpha, parallaxX, parallaxY);
            }
        }
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true when the attribute is absent. Only kept entities get their
        // name recorded.
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            LevelManager.getInstance().recordEntityName(this);
        }
    }

    @Override
    public void setTintFromMapInfo(EntityMapInfo entityMapInfo) {

    }

    @Override
    public boolean shouldUpdateObject(ScalableRect updateRect) {
        // Without a level offset, GUI entities fall through to the parallax test below.
        if (isGUIEntity && LevelManager.offset != null) {
            return left - LevelManager.offset.coordX < GameManager.screenWidth && right - LevelManager.offset.coordX > 0 && top - LevelManager.offset.coordY < GameManager.screenHeight && bottom - LevelManager.offset.coordY > 0;
        }
        float parallaxRatioOfPlayerMovemetX = 0, parallaxRatioOfPlayerMovemetY = 0;
        parallaxRatioOfPlayerMovemetX = (updateRect.getCenterX() - position.coordX) * (lockX ? 0 : parallaxFactor);
        parallaxRatioOfPlayerMovemetY = (updateRect.getCenterY() - position.coordY) * (lockY ? 0 : parallaxFactor);
        // Overlap test with strict comparisons, so widened edges that only touch the update
        // rectangle do not count.
        return left + parallaxRatioOfPlayerMovemetX < updateRect.right
                && right + parallaxRatioOfPlayerMovemetX > updateRect.left
                && top + parallaxRatioOfPlayerMovemetY < updateRect.bottom
                && bottom + parallaxRatioOfPlayerMovemetY > updateRect.top;
    }

    @Override
    public void update() {
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Runs only while a timeline is playing. updateObjectBounds resets the edges to position
        // plus bounds, which drops any parallax widening.
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.direction != 0) {
            updateObjectBounds();
            if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.hasUvs && currentEntityTimeLineManager.playhead != 0) {
                LevelManager levelManager = LevelManager.getInstance();
                float changeInLevelManagerX = (levelManager.cameraPosition.coordX - levelManager.cameraOffset.coordX);
                //amount of bounds X change that corresponds to the uv shift
                float changeInBoundsX = currentEntityTimeLineManager.uvShift * (bounds[2] - bounds[0]) / currentEntityTimeLineManager.lastFrame;
                // Example: uvShift 1, width 400 and lastFrame 100 give 4 per frame. A camera move
                // of 6 gives -0.5, so direction -1 and speed 0.5. A move of 2 gives 0.5, so
                // direction 1 and speed 0.5.
                float precentageUVShiftSpeedShouldMatch = (changeInBoundsX - changeInLevelManagerX) / changeInBoundsX;
                // With no camera movement, the timeline plays forward at normal speed.
                if (Math.abs(changeInLevelManagerX) > 0) {
                    if (precentageUVShiftSpeedShouldMatch < 0) {
                        currentEntityTimeLineManager.direction = -1;
                        currentEntityTimeLineManager.speed = Math.abs(precentageUVShiftSpeedShouldMatch);
                    } else {
                        currentEntityTimeLineManager.direction = 1;
                        currentEntityTimeLineManager.speed = Math.abs(precentageUVShiftSpeedShouldMatch);
                    }
                } else {
                    currentEntityTimeLineManager.direction = 1;
                    currentEntityTimeLineManager.speed = 1f;

                }
            }
        }
    }

    @Override
    public void updateFromParent(float newX, float newY, float newZ, float newRotation, float newScale) {
        // Moves the live and original edges by newX and newY, so they stay consistent with the
        // parent's movement.
        super.updateFromParent(newX, newY, newZ, newRotation, newScale);
        left += newX;
        right += newX;
        top += newY;
        bottom += newY;
        originalLeft += newX;
        originalRight += newX;
        originalTop += newY;
        originalBottom += newY;
    }

    @Override
    public void updateFromParentEmpty() {
        super.updateFromParentEmpty();
        // Only platforms still in a bounds group scroll here. All others scroll in paint.
        if (!boundsRegistered) return;

        // Mirrors the X scrolling in paint, but is run from the parent's update rather than from
        // drawing.
        if (uvScrollSpeedX != 0 && !GameController.isLoadingLevel) {
            uvOffsetX += uvScrollSpeedX;

            for (TexturedMesh face : faces) {
                for (int i = 0; i < face.vertices.length; i += 5) {
                    face.vertices[i + 3] = face.vertices[i + 3] - (uvOffsetX > 1 ? 1 : 0);
                    face.vertices[i + 3] = face.vertices[i + 3] + uvScrollSpeedX;
                }
            }
            if (uvOffsetX > 1) {
                uvOffsetX = uvOffsetX - 1;
            }
        }
        if (uvScrollSpeedY != 0 && !GameController.isLoadingLevel) {
            uvOffsetY += uvScrollSpeedY;

            for (TexturedMesh face : faces) {
                for (int i = 0; i < face.vertices.length; i += 5) {
                    face.vertices[i + 4] = face.vertices[i + 4] - (uvOffsetY > 1 ? 1 : 0);
                    face.vertices[i + 4] = face.vertices[i + 4] + uvScrollSpeedY;
                }
            }
            if (uvOffsetY > 1) {
                uvOffsetY = uvOffsetY - 1;
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // Recomputes the edges from position and the unexpanded bounds, with no parallax widening.
        left = position.coordX + bounds[0];
        right = position.coordX + bounds[2];
        top = position.coordY + bounds[1];
        bottom = position.coordY + bounds[3];

    }
}
