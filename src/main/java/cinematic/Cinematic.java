/*
 * Loads a per-cinematic JSON snippet that names actor entities and attaches a CinematicSequence to
 * each actor, keyed by this entity's UID. It then drives those sequences by activating, pausing,
 * reversing and looping them. loadSnippet runs from onCreatedAllObjects, so the actors must
 * already be registered in LevelManager.namedEntities when it looks them up. activate and
 * deactivate register and unregister the cinematic in CinematicManager's active list.
 * pendingActors holds the actors that have not yet reported through onActorFinished; when it
 * empties, one loop is used up and the actors either restart or the cinematic deactivates. While
 * active, update ticks the tracked actors and widens the world-space rectangle that
 * shouldUpdateObject tests.
 */
package cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.CinematicLetterbox;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

import app.quaviren.QuaviRenManager;
import collision.PolygonCollider;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.debug.DebugManager;
import app.debug.EntityEditor;
import animation.entity.AnimatedEntity;
import animation.entity.ParallaxBoundsEntity;
import animation.entity.ParallaxScrollPlatform;
import animation.entity.SoundPathEntity;
import app.screens3.GameplayScreen;

/**
 * Level entity whose rectangle (left, top, right, bottom) starts as position plus boundsOffsets,
 * can only grow in update, and moves with its parent.
 */
public class Cinematic extends GameEntity {
    public boolean active;
    public boolean selected;
    public String triggerName;
    public ObjectList actors;
    public KeyValueMap actorMap;
    /**
     * Largest lastFrame among this cinematic's actor sequences, recomputed by refreshTimeline and
     * advanceTimeline.
     */
    public float duration;
    public ObjectList trackedActors;
    /**
     * Instance id of the sequence holding that largest lastFrame; on a tie the later actor wins
     * because the comparison uses <=.
     */
    public int endFrame;
    /**
     * Starts at 1 and is negated by reverse; pause and resume change only the per-actor sequences,
     * never this field.
     */
    public int direction;
    public boolean deallocating;
    /**
     * Offsets relative to position, in the order left, top, right, bottom.
     */
    public float[] boundsOffsets;
    public KeyValueMap data;
    public LevelManager objectCollector;
    public int loopCount;
    public boolean activateOnLoad;
    /**
     * Passes still to play; reset restores it from loopCount and onActorFinished counts it down.
     */
    public int remainingLoops;
    public float left;
    public float top;
    public float right;
    public float bottom;
    /**
     * Actors still playing the current pass, each stored with the value 1; refillPendingActors
     * rebuilds it from actors.
     */
    public KeyValueMap pendingActors;

    /**
     * Example: coords (100, 200) with offsets (-10, -20, 30, 40) gives left 90, top 180, right
     * 130, bottom 240.
     */
    public Cinematic(String name, float[] coords, float[] offsets, KeyValueMap keyValueMap, LevelManager levelManager, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.direction = 1;
        this.deallocating = false;
        this.name = name;
        this.position = new Vec3(coords[0], coords[1]);
        this.boundsOffsets = offsets;
        this.data = keyValueMap;
        this.objectCollector = levelManager;
        // A missing "loopCount" gives one pass; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        this.loopCount = Integer.parseInt((String) keyValueMap.getOrDefault("loopCount", "1"));
        // Only the presence of the "activate" key matters, not its value.
        this.activateOnLoad = keyValueMap.containsKey("activate");
        this.remainingLoops = this.loopCount;
        float x = coords[0];
        this.left = offsets[0] + x;
        float y = coords[1];
        this.top = offsets[1] + y;
        this.right = x + offsets[2];
        this.bottom = y + offsets[3];
        this.pendingActors = new KeyValueMap();
    }

    /**
     * Sets each actor's sequence for this cinematic to direction 0; resumeCinematic sets it back
     * to 1 regardless of this.direction.
     */
    private void pauseCinematic() {
        DebugManager.logInfo("pause cinematic: " + this.name);
        for (int i = 0; i < this.actors.size(); i++) {
            ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).direction = 0;
        }
    }

    private void resumeCinematic() {
        DebugManager.logInfo("resume cinematic: " + this.name);
        for (int i = 0; i < this.actors.size(); i++) {
            ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).direction = 1;
        }
    }

    /**
     * The active check keeps the cinematic from being added to CinematicManager's list twice. It
     * registers first, then notifies actors, then refills pendingActors, and only then sets
     * active.
     */
    public void activate() {
        if (this.active) {
            DebugManager.logInfo("Cinematic " + this.name + " is Already Active");
            return;
        }
        DebugManager.logInfo("Activate Cinematic: " + this.name);
        CinematicManager.addToActive(this);
        for (int i = 0; i < this.actors.size(); i++) {
            ((GameEntity) this.actors.get(i)).onCinematicStarted(this);
        }
        refillPendingActors();
        this.active = true;
    }

    /**
     * The trigger is stored even when the cinematic is already active and activate returns early.
     */
    public void startWithTrigger(String trigger) {
        this.triggerName = trigger;
        activate();
    }

    /**
     * Starts duration at a very low value so the first actor's lastFrame always replaces it.
     * Example: lastFrames 30, 50, 50 give duration 50 with endFrame from the third actor. With no
     * actors, duration stays at the start value and endFrame keeps its old value.
     */
    public void refreshTimeline() {
        this.duration = -2.14748365E9f;
        for (int i = 0; i < this.actors.size(); i++) {
            float currentDuration = this.duration;
            if (currentDuration <= ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).lastFrame) {
                this.duration = ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).lastFrame;
                this.endFrame = ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).getInstanceId();
            }
        }
    }

    /**
     * Outside gameplay, the folder comes from the map path. Example: "maps/GUI/menu/main.json"
     * gives indexOf("GUI") = 5, so substring(9, 13) = "menu" and the folder "maps/GUI/menu"; the
     * +4 skips "GUI/".
     */
    public final void loadSnippet() {
        String folder;
        if (GameManager.currentCanvas instanceof GameplayScreen) {
            folder = com.taltavik.newgameproject.LevelManager.getMapFolder(com.taltavik.newgameproject.LevelManager.getCurrentLevel());
        } else {
            String mapPath = this.entityMapInfo.mapPath;
            folder = "maps/GUI/" + mapPath.substring(mapPath.indexOf("GUI") + 4, mapPath.lastIndexOf("/"));
        }
        // With no snippet file, it returns before actors, actorMap and trackedActors are created,
        // so they stay null.
        if (QuaviRenManager.isMissing(folder + "/Snippets/" + this.name + ".json")) {
            return;
        }
        JsonValue snippetJson = new JsonReader().parse(QuaviRenManager.resolveFile(folder + "/Snippets/" + this.name + ".json"));
        this.actorMap = new KeyValueMap();
        this.actors = new ObjectList();
        this.trackedActors = new ObjectList();
        JsonValue actorsJson = snippetJson.get("actors");
        for (int i = 0; i < actorsJson.size; i++) {
            JsonValue actorJson = actorsJson.get(i);
            // Single quotes are stripped from the JSON key before the name lookup.
            String actorName = actorJson.name.replaceAll("'", "");
            GameEntity gameEntity = (GameEntity) LevelManager.namedEntities.get(actorName);
            // A collider name is not an entity name, so the entity named by that collider's
            // "belongsTo" property is used instead.
            if (gameEntity == null && actorName.contains("GUI_Button_Collider")) {
                gameEntity = findColliderOwner(actorName);
            }
            if (gameEntity != null) {
                this.actorMap.put(actorName, gameEntity);
                this.actors.add(gameEntity);
                float scaleX = Float.parseFloat(actorJson.get("setup").get("scale").getString("x"));
                float scaleY = Float.parseFloat(actorJson.get("setup").get("scale").getString("y"));
                boolean scrollPlatform = gameEntity instanceof ParallaxScrollPlatform;
                // Only scroll platforms and letterboxes take scale and rotation from the snippet;
                // every other actor is reset to scale 1 and rotation 0.
                if (scrollPlatform || (gameEntity instanceof CinematicLetterbox)) {
                    gameEntity.setUpScale.coordX = scaleX;
                    gameEntity.setUpScale.coordY = scaleY;
                    gameEntity.setUpRotation.coordZ = Float.parseFloat(actorJson.get("setup").get("rotation").getString("z"));
                } else {
                    gameEntity.setUpScale.coordX = 1.0f;
                    gameEntity.setUpScale.coordY = 1.0f;
                    gameEntity.setUpRotation.coordZ = 0.0f;
                }
                // The sequence is stored on the actor under this cinematic's UID, which every
                // other method here uses to fetch it back.
                CinematicSequence sequence = CinematicSequence.fromJson(actorJson, this, gameEntity);
                gameEntity.addCinematicData(getUID(), sequence);
                int id = gameEntity.ID;
                // these actors are updated by the cinematic itself
                if ((gameEntity instanceof AnimatedEntity && id != 99914 && id != 99915)
                        || gameEntity instanceof ParallaxBoundsEntity
                        || (!(gameEntity instanceof SoundPathEntity) && scrollPlatform)) {
                    this.trackedActors.add(gameEntity);
                }
                DebugManager.logInfo("actorJsonValue " + actorName + " added for node " + this.name);
            }
        }
        // The timeline is computed after all actors are attached, so duration covers each loaded
        // actor before any activation on load.
        refreshTimeline();
        if (this.activateOnLoad) {
            activate();
        }
        DebugManager.logInfo("Cinematic duration " + this.duration);
    }

    /**
     * Does not check active. reset runs first, so active is already false and the loop count
     * restored before the cinematic leaves the manager list and actors are told it finished.
     */
    public void deactivate() {
        DebugManager.logInfo("Deactivate cineamtic: " + this);
        reset();
        CinematicManager.removeFromActive(this);
        ObjectList actorList = this.actors;
        if (actorList != null) {
            for (int i = 0; i < this.actors.size(); i++) {
                ((GameEntity) actorList.get(i)).onCinematicFinished(this);
            }
        }
    }

    /**
     * Draws each link from this cinematic to an actor in two differently coloured halves, offset
     * by the camera vector. Example: cinematic at (0, 0) and actor at (100, 40) meet at midpoint
     * (50, 20).
     */
    public final void drawDebugLinks(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        for (Object obj : this.actorMap.values()) {
            GameEntity gameEntity = (GameEntity) obj;
            float actorX = gameEntity.position.coordX;
            Vec3 ownPosition = this.position;
            float ownX = ownPosition.coordX;
            float midX = (actorX + ownX) / 2.0f;
            float midY = (gameEntity.position.coordY + ownPosition.coordY) / 2.0f;
            Bitmap.drawLine(polygonSpriteBatch, ownPosition.coordX - vec3.coordX, ownPosition.coordY - vec3.coordY, midX - vec3.coordX, midY - vec3.coordY, 3, 194, 66, 244, 255);
            Bitmap.drawLine(polygonSpriteBatch, midX - vec3.coordX, midY - vec3.coordY, gameEntity.position.coordX - vec3.coordX, gameEntity.position.coordY - vec3.coordY, 3, 64, 6, 86, 255);
        }
    }

    /**
     * Linear scan of the level's colliders. The first collider with a matching name decides the
     * result; null means no collider matched.
     */
    public final GameEntity findColliderOwner(String colliderName) {
        for (int i = 0; i < LevelManager.getInstance().colliders.size(); i++) {
            PolygonCollider polygonCollider = (PolygonCollider) LevelManager.getInstance().colliders.get(i);
            if (polygonCollider.name.equals(colliderName)) {
                return (GameEntity) LevelManager.namedEntities.get((String) polygonCollider.properties.get("belongsTo"));
            }
        }
        return null;
    }

    /**
     * Example with loopCount 2: the first emptying drops remainingLoops to 1 and restarts the
     * actors; the second drops it to 0 and deactivates. A count that starts at 0 or less never
     * equals 0 here, so the actors restart after every pass.
     */
    public void onActorFinished(GameEntity gameEntity, CinematicSequence cinematicSequence) {
        this.pendingActors.remove(gameEntity);
        if (this.pendingActors.size() == 0) {
            int loopsLeft = this.remainingLoops - 1;
            this.remainingLoops = loopsLeft;
            if (loopsLeft == 0) {
                deactivate();
            } else {
                restartActors();
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag makes nested calls return while actors and the level manager are
        // being disposed; it is cleared again at the end.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        this.data = null;
        KeyValueMap keyValueMap = this.actorMap;
        if (keyValueMap != null) {
            ObjectCursor keyIterator = keyValueMap.keyIterator();
            while (keyIterator.next()) {
                if (this.actorMap.get(keyIterator.current()) != null) {
                    ((GameEntity) this.actorMap.get(keyIterator.current()))._deallocateClass();
                }
            }
            this.actorMap.clear();
        }
        this.actorMap = null;
        ObjectList actorList = this.actors;
        if (actorList != null) {
            for (int i = 0; i < this.actors.size(); i++) {
                if (actorList.get(i) != null) {
                    ((GameEntity) actorList.get(i))._deallocateClass();
                }
            }
            actorList.clear();
        }
        this.actors = null;
        ObjectList trackedList = this.trackedActors;
        if (trackedList != null) {
            for (int i = 0; i < this.trackedActors.size(); i++) {
                if (trackedList.get(i) != null) {
                    ((GameEntity) trackedList.get(i))._deallocateClass();
                }
            }
            trackedList.clear();
        }
        this.trackedActors = null;
        LevelManager levelManager = this.objectCollector;
        if (levelManager != null) {
            levelManager.dispose();
        }
        this.objectCollector = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int id, float time, String event) {
    }

    @Override
    public void animationStateComplete(int stateId) {
    }

    /**
     * Same selection as refreshTimeline, but each sequence first recomputes its end times, so
     * duration reflects edited timings.
     */
    public void advanceTimeline() {
        this.duration = -2.14748365E9f;
        for (int i = 0; i < this.actors.size(); i++) {
            ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).refreshEndTimes();
            float currentDuration = this.duration;
            if (currentDuration <= ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).lastFrame) {
                this.duration = ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).lastFrame;
                this.endFrame = ((CinematicSequence) ((GameEntity) this.actors.get(i)).entityTimeLineManagerCollection.get(getUID())).getInstanceId();
            }
        }
    }

    public final void refillPendingActors() {
        this.pendingActors.clear();
        for (int i = 0; i < this.actors.size(); i++) {
            this.pendingActors.put(this.actors.get(i), 1);
        }
    }

    /**
     * pendingActors is only touched while active; when inactive, the next refill rebuilds it from
     * actors anyway.
     */
    public void removeActor(GameEntity gameEntity) {
        this.actors.remove(gameEntity);
        if (this.active) {
            this.pendingActors.remove(gameEntity);
        }
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Draws the name above the top-left corner. A selected cinematic gets a green outline;
     * otherwise each edge has its own colour. All points are shifted by the camera vector.
     */
    @Override
    public void drawBounds(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        Bitmap.drawStringOffset(polygonSpriteBatch, this.name, this.left, this.top + Bitmap.getFontSize(), vec3);
        if (this.selected) {
            float left = this.left;
            float camX = vec3.coordX;
            float top = this.top;
            float camY = vec3.coordY;
            Bitmap.drawLine(polygonSpriteBatch, left - camX, top - camY, left - camX, this.bottom - camY, 3, 0, 255, 0, 255);
            float right = this.right;
            float camX2 = vec3.coordX;
            float top2 = this.top;
            float camY2 = vec3.coordY;
            Bitmap.drawLine(polygonSpriteBatch, right - camX2, top2 - camY2, right - camX2, this.bottom - camY2, 3, 0, 255, 0, 255);
            float right3 = this.right;
            float camX3 = vec3.coordX;
            float top3 = this.top;
            float camY3 = vec3.coordY;
            Bitmap.drawLine(polygonSpriteBatch, right3 - camX3, top3 - camY3, this.left - camX3, top3 - camY3, 3, 0, 255, 0, 255);
            float right4 = this.right;
            float camX4 = vec3.coordX;
            float bottom4 = this.bottom;
            float camY4 = vec3.coordY;
            Bitmap.drawLine(polygonSpriteBatch, right4 - camX4, bottom4 - camY4, this.left - camX4, bottom4 - camY4, 3, 0, 255, 0, 255);
            return;
        }
        float left = this.left;
        float camX = vec3.coordX;
        float top = this.top;
        float camY = vec3.coordY;
        Bitmap.drawLine(polygonSpriteBatch, left - camX, top - camY, left - camX, this.bottom - camY, 3, 255, 255, 0, 255);
        float right = this.right;
        float camX2 = vec3.coordX;
        float top2 = this.top;
        float camY2 = vec3.coordY;
        Bitmap.drawLine(polygonSpriteBatch, right - camX2, top2 - camY2, right - camX2, this.bottom - camY2, 3, 255, 150, 0, 255);
        float right3 = this.right;
        float camX3 = vec3.coordX;
        float top3 = this.top;
        float camY3 = vec3.coordY;
        Bitmap.drawLine(polygonSpriteBatch, right3 - camX3, top3 - camY3, this.left - camX3, top3 - camY3, 3, 64, 224, 208, 255);
        float right4 = this.right;
        float camX4 = vec3.coordX;
        float bottom4 = this.bottom;
        float camY4 = vec3.coordY;
        Bitmap.drawLine(polygonSpriteBatch, right4 - camX4, bottom4 - camY4, this.left - camX4, bottom4 - camY4, 3, 0, 0, 255, 255);
    }

    /**
     * Used between loops. Unlike activate, it leaves the manager list and the active flag alone
     * and sets isCinematicPlaying before each actor's start callback.
     */
    public void restartActors() {
        for (int i = 0; i < this.actors.size(); i++) {
            GameEntity gameEntity = (GameEntity) this.actors.get(i);
            gameEntity.isCinematicPlaying = true;
            gameEntity.onCinematicStarted(this);
        }
        refillPendingActors();
    }

    public void reverse() {
        // Flips 1 to -1 and back; actors are then notified so they can react to the new direction.
        this.direction = -this.direction;
        for (int i = 0; i < this.actors.size(); i++) {
            ((GameEntity) this.actors.get(i)).onCinematicReversed(this);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        loadSnippet();
    }

    /**
     * Only attributes containing "activate" are handled. "0" and "0.0" deactivate, and any other
     * string, including "false", activates.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String attribute, String value) {
        if (attribute.contains("activate")) {
            if (!value.equals("0.0") && !value.equals("0")) {
                activate();
            } else {
                deactivate();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        // Direction and on/off text are drawn only when top-level debug is on and the entity
        // editor is not.
        if (DebugManager.topLevelDebug && !EntityEditor.enabled2) {
            Bitmap.drawStringOffset(polygonSpriteBatch, "Direction:" + this.direction, this.position.coordX, this.position.coordY + 25.0f, vec3);
            Bitmap.drawStringOffset(polygonSpriteBatch, this.active ? "on " : "off ", this.position.coordX, this.position.coordY + 50.0f, vec3);
        }
        if (DebugManager.collisionsAndPaths) {
            drawBounds(polygonSpriteBatch, vec3);
            drawDebugLinks(polygonSpriteBatch, vec3);
        }
    }

    /**
     * Restores the loop budget and clears active. pendingActors is refilled only once a snippet
     * has created actors; the manager list is not changed.
     */
    @Override
    public void reset() {
        this.remainingLoops = this.loopCount;
        ObjectList actorList = this.actors;
        if (actorList != null) {
            refillPendingActors();
        }
        this.active = false;
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void setKeepAlive() {
        // A missing attribute means keep alive; any value other than "true" (case-insensitive)
        // gives false.
        this.keepAlive = Boolean.parseBoolean(this.entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
    }

    /**
     * Map type 100 bypasses the test. Otherwise the overlap test is strict, so bounds right = 100
     * against a rectangle left = 100 is not updated.
     */
    @Override
    public boolean shouldUpdateObject(ScalableRect scalableRect) {
        if (LevelManager.getInstance().mapType == 100) {
            return true;
        }
        return this.left < scalableRect.right && this.right > scalableRect.left && this.top < scalableRect.bottom && this.bottom > scalableRect.top;
    }

    @Override
    public void stopSoundsOnSleep() {
        for (int i = 0; i < this.actors.size(); i++) {
            ((GameEntity) this.actors.get(i)).stopSoundsOnSleep();
        }
    }

    /**
     * trackedActors is null until a snippet loads, so nothing runs before that.
     */
    @Override
    public void update() {
        if (this.trackedActors == null) {
            return;
        }
        for (int i = 0; i < this.trackedActors.size(); i++) {
            GameEntity gameEntity = (GameEntity) this.trackedActors.get(i);
            gameEntity.updateEntity();
            int id = gameEntity.ID;
            if (id == 99913 || id == 9991) {
                LevelManager.getInstance().updatedThisFrame.put(gameEntity.UID, 1);
            }
            // grow the bounds to cover every tracked actor
            this.left = Math.min(this.left, gameEntity.getLeftWithParallax());
            this.right = Math.max(this.right, gameEntity.getRightWithParallax());
            this.top = Math.min(this.top, gameEntity.getTopWithParallax());
            this.bottom = Math.max(this.bottom, gameEntity.getBottomWithParallax());
            // Actors whose bounds are inside the paint rectangle are handed to the level manager's
            // active set so they get drawn.
            if (gameEntity.areObjectBoundsInsideRect(LevelManager.paintRect)) {
                this.objectCollector.addToActive(gameEntity);
            }
        }
    }

    /**
     * Only translation moves the bounds; rotation and scale deltas go to the base class alone.
     */
    @Override
    public void updateFromParent(float dx, float dy, float dRotation, float dScaleX, float dScaleY) {
        super.updateFromParent(dx, dy, dRotation, dScaleX, dScaleY);
        this.left += dx;
        this.right += dx;
        this.top += dy;
        this.bottom += dy;
    }

    /**
     * "activate" is checked first and returns. The rest are tested in the order reverse, pause,
     * resume, so an attribute containing two of these words triggers only the first.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String attribute, float value) {
        if (attribute.contains("activate")) {
            if (value != 0.0f) {
                activate();
                return;
            } else {
                deactivate();
                return;
            }
        }
        if (attribute.contains("reverse")) {
            reverse();
        } else if (attribute.contains("pause")) {
            pauseCinematic();
        } else if (attribute.contains("resume")) {
            resumeCinematic();
        }
    }
}
