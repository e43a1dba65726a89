/*
 * Abstract base for game entities, holding transform, parent/child hierarchy, health-bar,
 * cinematic and Spine-event state that subclasses drive through update, delayedUpdate, paint and
 * the animation hooks. Entities are built from EntityMapInfo attributes, and createdAllObjects
 * later resolves name-based links (switches, bullet spawners, parent bone, tutorial draw list)
 * once all named entities exist. Each frame updateEntity saves the previous transform, runs either
 * update or the active cinematic sequence, fires delayedUpdate on its period and pushes the
 * transform change down to children. Spine animation events spawn or stop VFX keyed by effect and
 * bone, trigger switches and bullet spawners, and then reach subclasses through animationEvent.
 * Lifecycle runs through create, wakeUp/sleep, destroy and _deallocateClass, with registered
 * listeners notified on create, destroy and custom events.
 */
package com.taltavik.gamemanager;

import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.debug.DebugManager;
import app.debug.GameLog;
import app.particles.SpinePermanenceParticle;
import app.screens3.GameplayScreen;
import cinematic.Cinematic;
import cinematic.CinematicSequence;
import collision.CollisionShape;
import collision.PolygonCollider;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.cinematic.timeLine.AudioTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EnemyHud;
import com.taltavik.newgameproject.EnemyWave;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TrailEffect;
import com.taltavik.newgameproject.TrailTemplate;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VfxData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;
import effects.EffectModifier;
import effects.ParticleEffectManager;
import enemy.EnemyBase;
import game.collision.BaseBullet;

/**
 * The SkeletonListener callbacks are the three *OfSkeleton overrides, which route skeleton events
 * into the VFX, switch and spawner handling here before the abstract hooks.
 */
abstract public class GameEntity implements SkeletonListener, EffectModifier {
    /**
     * Set true by wakeUp and false by sleep; wasUpdatedLastFrame reports it, so it tracks awake
     * state rather than whether updateEntity ran this frame.
     */
    public boolean lastFrameUpdated;
    /**
     * Values for cinematicUpdateType: 0 makes cinematicUpdateEntity refresh only the skeleton
     * transform and collider after the timeline step, 1 also runs the full update(); the default
     * -1 runs the timeline alone.
     */
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;
    public boolean FollowPlayerX;
    /**
     * Lerp factor read together with FollowPlayerX; it becomes 0.5 when the attribute is missing
     * or not a number.
     */
    public float FollowPlayerXLerp;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    public boolean showWarningLine;
    public boolean targetable;
    public int ID;
    public float damageTakenMultiplier = 1f;
    public float maxVolume = 1f;
    public float volume = 1f;
    public KeyValueMap soundIDInstanceTable = new KeyValueMap();
    public KeyValueMap ALLsoundIDInstanceTable = new KeyValueMap();
    public float currentHP, maxHP, damage;
    public boolean keepAlive;
    public boolean isEnemy;
    public boolean isPlatform;
    public String parentNameFromMap;
    /**
     * Never null after construction: the no-arg constructor installs the DefaultEntity
     * placeholder, and an ID of -1 is how the hierarchy code tells the placeholder from a real
     * parent.
     */
    public GameEntity parent;
    public boolean isDisabled;
    public boolean doesEnvironmentalDamage;
    public boolean isAcidBody, doesShockDamage;
    /**
     * Holds AnimationListener objects; the notify methods cast every element to that type.
     */
    public ObjectList listenerList = new ObjectList();
    /**
     * Shared counter; each new instance takes the current value as its UID and increments it, so
     * UIDs rise in construction order.
     */
    private static int nextUID;
    public boolean moveWithPlayer;
    public String name;
    public EntityMapInfo entityMapInfo;
    public EntityMapInfo storedEntityMapInfo;
    public float deltaTime;// 1 by default, set on every update
    public boolean isDrone;
    public AnimatedGameObject gameObject;
    public EntityBinding animation;
    /**
     * The sequence driving this entity now; set by onCinematicStarted, cleared when its cinematic
     * finishes or when the entity leaves all cinematics.
     */
    public CinematicSequence currentEntityTimeLineManager;
    /**
     * Cinematic UID to CinematicSequence, filled by addCinematicData and looked up in
     * onCinematicStarted.
     */
    public KeyValueMap entityTimeLineManagerCollection = new KeyValueMap();
    public boolean isCinematicPlaying;

    /**
     * Becomes true after the first VFX spawned from a Spine event; from then on events with a
     * negative loop count are ignored.
     */
    private boolean AfterDieVFXTriggered;
    public float top, left, right, bottom;
    public boolean isInDecoList;
    /**
     * Parallel to childrenList, holding each child's name; both lists are created together on the
     * first addChild.
     */
    public ObjectList childrenName;
    public ObjectList childrenList;
    public Vec3 position = new Vec3(), velocity = new Vec3();
    public EntityPath pathWay;
    public int pathType = 0;
    public float rotation = 0;
    public int[] cellID;
    public PolygonCollider belowCollisionPoly;
    public PolygonCollider aboveCollisionPoly;
    public PolygonCollider sideCollisionPoly;
    public EnemyWave parentWave;
    public EnemyBase enemy;
    public BaseBullet bullet;
    /**
     * Removal flag only; set through setRemove and read through shouldRemove, nothing in this
     * class deletes the entity itself.
     */
    private boolean remove;
    public EnemyHud healthBar;
    public boolean hide;
    public boolean isAdditiveAnim;
    public boolean canGivePowerUp;
    public boolean isGUIEntity;
    public boolean isInsideSoundRect;
    public boolean isOnGround;
    public boolean killBulletsOnDie;
    public boolean isBullet;
    public float prevKeyFrameVolume = 1;
    /// Position and rotation saved by saveOldParameters().
    public float oldX, oldY, oldRotation;
    public float movementSpeed;
    public boolean shouldSnapOnEdgeVertex;
    public float xpMultiplier = 1;
    public boolean hideUpdateAndPaint;
    public GameEntity[] tutsEntitiesToDraw;
    /**
     * Re-entry guard for _deallocateClass, which recurses into parent and children that point back
     * here.
     */
    boolean blockDeallocation = false;
    /**
     * Skeleton slot this entity was attached to by attachToSlot; while set, paintEntity skips the
     * normal paint.
     */
    private Slot slotParent;
    public boolean isSelected;
    public String[] spawnPointsFromWave;
    public int type;

    public int order_in_wave;
    public float drawOrder;
    public Bone parentBone;
    public Bone targetBoneChaserBullet;
    public boolean isGlobalEntity;
    private int cinematicUpdateType = -1;
    private float scaleX = 1;
    private float scaleY = 1;
    private float scaleZ = 1;

    /**
     * Period of delayedUpdate, counted in calls to updateEntity; 1 runs it every frame.
     */
    private int delayedUpdateFactor = 1;
    public int updateCounter;

    public int framesToSkip = 0;

    public final int UID = nextUID++;
    public Integer UIDInteger = UID;

    public Vec3 setUpScale, setUpRotation;
    public Color tintColor;
    public boolean enemyNotNormalSpawn;
    /**
     * Live VFX spawned by Spine events, keyed by effectName + "/" + boneName so a repeated event
     * replaces the previous effect on the same bone.
     */
    private KeyValueMap vfxFromSpineEventsTable;
    /**
     * Event key to Switch_v2 or BulletSpawner, filled from map attributes by registerSwitches and
     * registerBulletSpawners.
     */
    public KeyValueMap switchesToActivateOnAnimEvent, bulletSpawnerToActivateOnAnimEvent;
    public boolean showTimelineVFX;
    private ObjectList slotChildrenList;
    /**
     * Debug text lines, rebuilt by paintEntity on each call.
     */
    public ObjectList entityProperiesDebug;
    private boolean useVolumeScaling = true;
    /**
     * Gates SPAWN_VFX Spine events only; STOP_VFX events are still handled when false.
     */
    private boolean createVFXFromSpine = true;

    public GameEntity(EntityMapInfo entityMapInfo) {//base constructor of all the gameobjects spawned at runtime
        // Runs the no-arg constructor first so the placeholder parent, tint, tables and deltaTime
        // exist before map data is applied.
        this();

        this.entityMapInfo = entityMapInfo;
        // A failure here is only printed and leaves drawOrder at 0, so a bad depth value does not
        // stop construction.
        try {
            this.initDrawOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.storedEntityMapInfo = entityMapInfo;
        this.name = entityMapInfo.name;
        // Position is set before getHealthBar further down, so the health bar is built with the
        // Vec3 this call creates rather than the field-initialised one.
        this.setPosition(entityMapInfo.position);
        this.rotation = entityMapInfo.rotation[2]; // index 2 is the Z rotation

        // Only X and Y are taken from the scale array; scaleZ keeps its default of 1.
        float[] scales = entityMapInfo.scale;
        this.setScale(scales[0], scales[1]);

        // steamScaleY, when present, replaces only the Y scale set just above; a non-numeric value
        // throws from Float.parseFloat.
        if (entityMapInfo.attributes.containsKey("steamScaleY")) {
            this.setScale(this.getScaleX(), Float.parseFloat(entityMapInfo.attributes.get("steamScaleY")));
        }
        this.velocity = new Vec3(0, 0);
        damageTakenMultiplier = 1f;
        setTintFromMapInfo(entityMapInfo);
        setParentName(entityMapInfo.attributes);
        healthBar = getHealthBar(entityMapInfo);
        readPathType(entityMapInfo);
        setVolumeAttribute(entityMapInfo);
        setCinematicUpdateType(entityMapInfo);
        setSpawnPosition(entityMapInfo);
        setFollowPlayerX(entityMapInfo);

        KeyValueMap setup = entityMapInfo.entityMap;
        // A missing entityMap means not a GUI entity; otherwise the isGUIEntity value is compared
        // case-insensitively with "true".
        isGUIEntity = setup != null && ((String) setup.getOrDefault("isGUIEntity", "false")).equalsIgnoreCase("true");

        // Only the presence of the key matters and its value is never read; the same holds for
        // givePowerUp below.
        if (entityMapInfo.attributes.containsKey("removeForSteam")) {
            setRemove(true);
        }

        if (entityMapInfo.attributes.containsKey("givePowerUp")) {
            canGivePowerUp = true;
        }
    }

    /**
     * Defaults shared by both constructors; the parent placeholder set here keeps every parent
     * dereference non-null.
     */
    public GameEntity() {
        setParentInvalid();
        setUpScale = new Vec3(1, 1, 1);
        setUpRotation = new Vec3();
        tintColor = new Color(1, 1, 1, 1);
        vfxFromSpineEventsTable = new KeyValueMap();
        switchesToActivateOnAnimEvent = new KeyValueMap();
        bulletSpawnerToActivateOnAnimEvent = new KeyValueMap();
        deltaTime = 1;
        slotChildrenList = new ObjectList();
        entityProperiesDebug = new ObjectList();
        useVolumeScaling = true;
        createVFXFromSpine = true;
        showTimelineVFX(true);
    }

    /**
     * A missing attribute clears FollowPlayerX; "true" in any case sets it and reads
     * followPlayerXLerp, falling back to 0.5 when absent or unparsable; "false" clears it; any
     * other text leaves both fields unchanged. Example: followPlayerX=TRUE with
     * followPlayerXLerp=abc yields true and 0.5, with the parse error printed.
     */
    public void setFollowPlayerX(EntityMapInfo entityMapInfo) {
        String stringFollowPlayerX = entityMapInfo.attributes.getOrDefault("followPlayerX", null);
        if (stringFollowPlayerX == null) {
            FollowPlayerX = false;
            return;
        }

        if (stringFollowPlayerX.equalsIgnoreCase("true")) {
            FollowPlayerX = true;
            String stringFollowPlayerXLerp =
                    entityMapInfo.attributes.getOrDefault("followPlayerXLerp", null);

            if (stringFollowPlayerXLerp != null) {
                try {
                    FollowPlayerXLerp = Float.parseFloat(stringFollowPlayerXLerp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    FollowPlayerXLerp = 0.5f;
                }
            } else {
                FollowPlayerXLerp = 0.5f;
            }
            return;
        }

        if (stringFollowPlayerX.equalsIgnoreCase("false")) {
            FollowPlayerX = false;
            return;
        }

    }

    /**
     * Each axis is read on its own with the same rule: missing or "false" clears the flag, "true"
     * in any case sets it, and other text leaves it unchanged.
     */
    public void setSpawnPosition(EntityMapInfo entityMapInfo) {
        String spawnAtX = entityMapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        if (spawnAtX == null) {
            SpawnAtPlayerX = false;
        } else if (spawnAtX.equalsIgnoreCase("true")) {
            SpawnAtPlayerX = true;
        } else if (spawnAtX.equalsIgnoreCase("false")) {
            SpawnAtPlayerX = false;
        }

        String spawnAtY = entityMapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (spawnAtY == null) {
            SpawnAtPlayerY = false;
        } else if (spawnAtY.equalsIgnoreCase("true")) {
            SpawnAtPlayerY = true;
        } else if (spawnAtY.equalsIgnoreCase("false")) {
            SpawnAtPlayerY = false;
        }
    }


    /**
     * Outside the map type noted below nothing happens; otherwise the bitmap's sprite is sized at
     * twice its width and height.
     */
    public static void upScaleTexture(Bitmap bitmap) {
        // 101 is the PC map type
        if (LevelManager.getInstance().mapType != 101) {
            return;
        }
        downScaleTexture(bitmap, 2f);
    }

    /**
     * Runs once per bitmap, guarded by the ready flag. bitmap.scale becomes 0.4 when two thirds of
     * the width has a fractional part and 0 otherwise: width 300 gives 200, which divides evenly,
     * so 0; width 100 gives 66.67, remainder about 0.67, so 0.4. The sprite is then sized to width
     * and height times scale.
     */
    public static void downScaleTexture(Bitmap bitmap, float scale) {
        if (!bitmap.ready) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float modulus = ((2 * width) / 3);
            bitmap.scale = (modulus % ((int) modulus)) != 0f ? 0.4f : 0f;
            bitmap.sprite.setSize(width * scale, height * scale);
            bitmap.ready = true;

        }
    }

    public static void downScaleTexture(Bitmap bitmap) {
    }

    /**
     * Linear falloff from 1 at startY to 0 at endY, passed through GeometryUtil.clamp with bounds
     * 0 and 1. Example: start 0, end 100, current 25 gives 1 - 0.25 = 0.75; current 150 gives -0.5
     * before clamping.
     */
    public static float getVolumeFactor(float startY, float endY, float currentY) {
        return GeometryUtil.clamp(0, 1, 1 - ((currentY - startY) / (endY - startY)));
    }

    /**
     * maxVolume keeps its current value when the attribute is absent, and a present but
     * non-numeric value throws. useVolumeScaling defaults to true, and any text other than "true"
     * in any case turns it off.
     */
    public void setVolumeAttribute(EntityMapInfo entityMapInfo) {
        maxVolume = entityMapInfo.attributes.containsKey("maxVolume") ?
                Float.parseFloat(entityMapInfo.attributes.get("maxVolume")) : maxVolume;
        useVolumeScaling = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    /**
     * Called each frame from updateEntity; while the camera manager is not running, volume keeps
     * its last value.
     */
    public void setVolume() {
        if (!CameraManager.isRunning()) {
            return;
        }

        setVolumeRelativeToCamera();
    }

    /**
     * In this class volume is simply reset to maxVolume each frame, with no dependence on camera
     * position.
     */
    public void setVolumeRelativeToCamera() {
        volume = maxVolume;
    }

    /**
     * Builds the number from text: the integer part of the map's Z depth, a dot, then the UID
     * digits. Example: depth 5.7 and UID 42 give "5.42", so 5.42.
     */
    public void initDrawOrder() {
        drawOrder = Float.parseFloat((int) entityMapInfo.position[2] + "." + UID);
    }

    /**
     * Strict comparisons, so a point exactly on an edge counts as outside; the top edge is the
     * smaller Y, so Y grows downward here.
     */
    public boolean isPositionInsideRect(ScalableRect rect) {
        if (position.coordX > rect.getLeftEdge() && position.coordX < rect.getRightEdge() && position.coordY > rect.getTopEdge() && position.coordY < rect.getBottomEdge()) {
            return true;
        }
        return false;
    }

    /**
     * Caches the result in isInsideSoundRect; in this class areObjectBoundsInsideRect always
     * returns true.
     */
    public boolean areObjectBoundsInsideRect_forSound(ScalableRect rect) {
        isInsideSoundRect = areObjectBoundsInsideRect(rect);
        return isInsideSoundRect;
    }

    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        return true;
    }

    /**
     * Overlap test on the stored bounds with strict inequalities, so boxes that only touch along
     * an edge do not count.
     */
    public boolean areaBoundsInside(AnimatedGameObject other) {
        return top < other.bottom && bottom > other.top && left < other.right && right > other.left;
    }

    public boolean shouldUpdateObject(ScalableRect rect) {
        return true;
    }

    /**
     * @return boolean whether grid updates are to be performed for this object.
     */
    public boolean shouldUpdateGridCell() {
        return true;
    }

    // Called after all objects are created.
    public void updateObjectBounds() {

    }

    /**
     * Only leaving type 2 (once) asks the path to recompute its velocity, and that step needs
     * pathWay to be set.
     */
    public void changePathType(int pathType) {
        int oldPathType = this.pathType;
        this.pathType = pathType;

        if (oldPathType == 2) {
            pathWay.updateVelocity();
        }
    }

    public void breakFromParent() {
        parent.removeChild(this);
    }

    /**
     * pathType starts at 0 (loop); "pingPong" sets 1 and "once" sets 2, compared
     * case-insensitively, while "loop", a missing key or any other value leaves pathType as it
     * already was. snapToEdge only needs to be present.
     */
    public final void readPathType(EntityMapInfo entityMapInfo) {
        shouldSnapOnEdgeVertex = entityMapInfo.attributes.containsKey("snapToEdge");
        String type = entityMapInfo.attributes.containsKey("pathType") ? entityMapInfo.attributes.get("pathType") : "loop";
        if (type.equalsIgnoreCase("pingPong")) {
            pathType = 1;
        } else if (type.equalsIgnoreCase("once")) {
            pathType = 2;
        }

    }

    /**
     * Refuses an entity that is already an ancestor of this one, which would form a cycle. A child
     * with a real parent (ID not -1) is detached first, so re-adding an existing child removes and
     * appends it again instead of duplicating it.
     */
    public void addChild(GameEntity entity) {
        if (!isAncestor(entity)) {
            if (childrenList == null) {
                childrenList = new ObjectList();
                childrenName = new ObjectList();
            }

            if (entity.parent != null) {
                if (entity.parent.ID != -1) {
                    entity.breakFromParent();
                }
            }

            childrenList.add(entity);
            childrenName.add(entity.name);
            entity.parent = this;
        }
    }

    /**
     * The child is reset to the placeholder parent even when it was not in the list. childrenName
     * loses one entry equal to the name, so children sharing a name are not told apart there.
     */
    public void removeChild(GameEntity entity) {
        if (childrenList != null) {
            childrenList.remove(entity);
            childrenName.remove(entity.name);
        }
        entity.setParentInvalid();
    }

    /**
     * Each breakFromParent calls back into removeChild and shrinks childrenList, so the index
     * loop walks backwards to reach every child before the final clear.
     */
    public void removeAllChildren() {
        if (childrenList != null) {
            for (int iLoop = childrenList.size() - 1; iLoop >= 0; iLoop--) {
                ((GameEntity) childrenList.get(iLoop)).breakFromParent();
            }

            childrenList.clear();
        }
    }

    /**
     * Children that removeWithParent (true in this class) are only flagged for removal and keep
     * this as parent, the rest are detached; the lists are then dropped and this entity leaves its
     * own parent.
     */
    public void removeChildrenOnSelfRemove() {
        if (childrenList != null) {
            for (int iLoop = childrenList.size() - 1; iLoop >= 0; iLoop--) {
                GameEntity child = (GameEntity) childrenList.get(iLoop);
                if (child.removeWithParent()) {
                    child.setRemove(true);
                } else {
                    child.breakFromParent();
                }
            }
            childrenList.clear();
            childrenName.clear();
            childrenList = null;
            childrenName = null;
        }
        breakFromParent();
    }

    public boolean removeWithParent() {
        return true;
    }

    /**
     * Walks up this entity's parent chain until the placeholder (ID -1) and returns true when the
     * given entity appears on it; addChild uses this to stop a descendant becoming an ancestor.
     */
    public boolean isAncestor(GameEntity entity) {
        if (parent.ID == -1) {// default entity
            return false;
        }
        if (parent.equals(entity)) {
            DebugManager.log("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }
        return parent.isAncestor(entity);
    }

    /**
     * Each entity goes through addChild, so the ancestor check and detach rules apply one by one.
     */
    public void addChildren(ObjectList entities) {
        for (int iLoop = 0; iLoop < entities.size(); iLoop++) {
            addChild((GameEntity) entities.get(iLoop));
        }
    }

    /**
     * Binds the sequence to this entity and stores it under the cinematic UID; a second call with
     * the same UID replaces the entry.
     */
    public void addCinematicData(int uid, CinematicSequence entityTimeLine) {
        entityTimeLine.setPlayer(this);
        entityTimeLineManagerCollection.put(uid, entityTimeLine);
    }

    public abstract void update();

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    /**
     * applyCinematicLines only asks the AudioTimeLine entries of the active sequence to log their
     * looping sounds; the other two steps are empty hooks in this class.
     */
    public void printCurrentlyLoopingSounds() {
        applyCinematicLines();
        printSkeletonSounds();
        printDecoPolySounds();
    }

    public void printDecoPolySounds() {
    }

    public void printSkeletonSounds() {
    }

    public final void applyCinematicLines() {
        if (currentEntityTimeLineManager == null) return;

        for (ObjectCursor cursor = currentEntityTimeLineManager.timelines.iterator(); cursor.next(); ) {
            CinematicTimeLine keys = (CinematicTimeLine) cursor.current();
            if (keys instanceof AudioTimeLine) {
                ((AudioTimeLine) keys).logLoopingSounds(this);
            }
        }
    }

    /**
     * Sends onSleep to every timeline of the active sequence and is reached from sleep through
     * stopSoundsOnSleep; with no active sequence nothing happens.
     */
    public final void endCinematicLines() {
        if (currentEntityTimeLineManager == null) return;
        for (ObjectCursor cursor = currentEntityTimeLineManager.timelines.iterator(); cursor.next(); ) {
            ((CinematicTimeLine) cursor.current()).onSleep(this);
        }

    }

    public void cinematicReversed(Cinematic cinematic) {

    }

    /**
     * The sequence is reversed only while a cinematic is playing, when
     * currentEntityTimeLineManager is set; the hook runs in either case.
     */
    public final void onCinematicReversed(Cinematic cinematic) {
        if (isCinematicPlaying) {
            currentEntityTimeLineManager.reverse();
        }
        cinematicReversed(cinematic);
    }

    /**
     * With a trigger name set, the call goes to the entity registered under that name in
     * LevelManager.namedEntities; without one nothing happens here.
     */
    public void onCinematicFinishEvent(Cinematic cinematic) {
        String name = cinematic.triggerName;
        if (name != null) {
            GameEntity gameEntity = (GameEntity) LevelManager.namedEntities.get(name);
            gameEntity.onCinematicFinishEvent(cinematic);
        }
    }

    /**
     * Routes to onCinematicEvent with the owner of the active sequence, so a cinematic must be
     * running when this is called.
     */
    public final void onCinematicAction(String action, String[] args) {
        DebugManager.logInfo("Cinematic Event in " + name + " action " + action);
        onCinematicEvent(action, args, currentEntityTimeLineManager.owner);
    }

    /**
     * Delegated to the named trigger entity when one is set. Otherwise args[1] names the other
     * entity for setParent (this becomes its child) and setChild (it becomes this entity's child);
     * unknown events are ignored.
     */
    public void onCinematicEvent(String event, String[] args, Cinematic cinematic) {
        String name = cinematic.triggerName;
        if (name != null) {
            GameEntity gameEntity = (GameEntity) LevelManager.namedEntities.get(name);
            gameEntity.onCinematicEvent(event, args, cinematic);
        } else {
            switch (event) {
                case "hide":
                    hide = true;
                    break;
                case "unHide":
                    hide = false;
                    break;
                case "setParent": {
                    GameEntity entity = (GameEntity) LevelManager.namedEntities.get(args[1]);
                    entity.addChild(this);
                    break;
                }
                case "setChild": {
                    GameEntity entity = (GameEntity) LevelManager.namedEntities.get(args[1]);
                    addChild(entity);
                    break;
                }
                case "breakFromParent":
                    breakFromParent();
                    break;
            }

        }
    }

    public void onCinematicStartEvent(Cinematic cinematic) {
    }

    public void onCinematicTimeLineApplied(CinematicTimeLine timeLine, float time, Cinematic cinematic) {
    }

    /**
     * An entity plays one sequence at a time: a different running cinematic is deactivated before
     * the new one's sequence, registered by addCinematicData under its UID, is started.
     */
    public final void onCinematicStarted(Cinematic cinematic) {
        if (currentEntityTimeLineManager != null) {
            if (currentEntityTimeLineManager.owner.UID != cinematic.UID) {
                DebugManager.logInfo("Deactivating Cinematic: " + currentEntityTimeLineManager.owner + " in  " + this + " because of: " + cinematic.name);
                currentEntityTimeLineManager.owner.deactivate();
            }
        }

        currentEntityTimeLineManager = (CinematicSequence) entityTimeLineManagerCollection.get(cinematic.getUID());
        isCinematicPlaying = true;
        currentEntityTimeLineManager.start();
        onCinematicStartEvent(cinematic);
    }

    /**
     * Finish notices from a cinematic that no longer owns the active sequence are ignored, so an
     * earlier cinematic finishing cannot clear a later one.
     */
    public final void onCinematicFinished(Cinematic cinematic) {
        if (currentEntityTimeLineManager != null) {
            if (currentEntityTimeLineManager.owner.UID == cinematic.UID) {
                currentEntityTimeLineManager = null;
                isCinematicPlaying = false;
                onCinematicFinishEvent(cinematic);
            }
        }
    }

    /**
     * Listeners hear about creation only after onCreate has finished.
     */
    public final void create() {
        onCreate();
        notifyListenersCreated();
    }

    public void onCreate() {
        createBubblesObj();
    }

    /**
     * Clears lastFrameUpdated before onSleep, which by default stops skeleton sounds and sleeps
     * the cinematic timelines.
     */
    public final void sleep() {
        lastFrameUpdated = false;
        onSleep();
    }

    public void stopSoundsOnSleep() {
        stopSpineSounds();
        endCinematicLines();
    }

    /**
     * Teardown order: slot detach hook, VFX spawned by Spine events, sounds, subclass onDestroy,
     * HUD references, listeners, then cinematics.
     */
    public final void destroy() {

        disconnectFromSlotParent();
        onDestroyCleanup();

        // Particle VFX are restarted and left to remove themselves on completion, sprite VFX are
        // removed only when looping forever (loopCount -1) so finite ones can end, and every other
        // kind is removed at once.
        for (ObjectCursor keyCursor = vfxFromSpineEventsTable.keyIterator(); keyCursor.next(); ) {
            String effectName = (String) keyCursor.current();
            GameEntity gameEntity = (GameEntity) vfxFromSpineEventsTable.get(effectName);
            int id = gameEntity.ID;
            // 354: particle VFX, 433: sprite VFX
            if (id == 354) {
                ParticleVFX particleVFX = (ParticleVFX) gameEntity;
                particleVFX.restart();
                particleVFX.markRemoveOnComplete();
            } else if (id == 433) {
                SpriteVFX spriteVFX = (SpriteVFX) gameEntity;

                if (spriteVFX.loopCount == -1) {
                    gameEntity.setRemove(true);
                }

            } else {
                gameEntity.setRemove(true);
            }
        }
        stopSpineSounds();
        onDestroy();
        clearHealthBarReferences();
        notifyListenersDestroyed();
        removeFromCinematicTimeLines();
    }

    public void onDestroy() {
        resetAnimations();
    }

    public final void deallocateEntity() {
        deallocate();
        deallocateGameObject();
        NoOpCallbacks.handle(this, null, false);
    }

    public final void onDestroyCleanup() {

    }

    /**
     * Every registered listener gets onComplete with this entity once creation finishes.
     */
    public final void notifyListenersCreated() {
        for (int iLoop = 0; iLoop < listenerList.size(); iLoop++) {
            ((AnimationListener) listenerList.get(iLoop)).onComplete(this);
        }
    }

    /**
     * Every listener gets onStart with this entity, then the list is cleared, so later notifyEvent
     * calls reach nobody.
     */
    public final void notifyListenersDestroyed() {
        for (int iLoop = 0; iLoop < listenerList.size(); iLoop++) {
            ((AnimationListener) listenerList.get(iLoop)).onStart(this);
        }
        listenerList.clear();
    }

    public void registerForlifecycleListener(AnimationListener listener) {
        listenerList.add(listener);
    }

    public void unregisterForlifecycleListener(AnimationListener listener) {
        listenerList.remove(listener);
    }

    public void saveOldParameters() {
        //update previous pos
        oldX = position.coordX;
        oldY = position.coordY;
        oldRotation = rotation;
    }


    /**
     * A selected entity is frozen: nothing below runs, not even time scaling.
     */
    public final void updateEntity() {

        if (isSelected) {
            return;
        }

        // deltaTime comes from the global time scale and is also pushed into the skeleton.
        float timeScale = GameplayScreen.getTimeScale();
        setDeltaTime(timeScale);
        // The previous transform must be saved before any movement so updateChildren can compute
        // this frame's delta.
        saveOldParameters();
        setVolume();

        // A playing cinematic replaces update(); cinematicUpdateEntity may still call it,
        // depending on cinematicUpdateType.
        if (isCinematicPlaying) {
            cinematicUpdateEntity();
        } else {
            update();
        }

        // delayedUpdate fires when the counter reaches the factor: with factor 3 the counter goes
        // 1, 2, 3, fires on the third call and restarts at 0.
        updateCounter++;
        if (updateCounter == delayedUpdateFactor) {
            updateCounter = 0;
            delayedUpdate();
        }
        // Children follow after this entity's own movement, then the health bar and power-up check
        // run.
        updateChildren();
        updateHealthBar();
        checkForPowerUp();
    }


    public void checkForPowerUp() {

    }

    public void createBubblesObj() {
    }

    /**
     * The same value goes to the skeleton's setScale when a skeleton is present.
     */
    public void setDeltaTime(float time) {
        this.deltaTime = time;

        if (animation != null) {
            SpineSkeleton platformObject = animation.platformObject;
            if (platformObject != null) {
                platformObject.setScale(time);
            }
        }
    }

    public void drawPosition(PolygonSpriteBatch polyBatch, Vec3 cam) {
        if (DebugManager.topLevelDebug) {
            Bitmap.drawPoint(polyBatch, position, cam);
        }
    }

    /**
     * positionY is stored negated: a value of 120 sets coordY to -120. A reset value of -999
     * returns before anything else, including onSwitchEvent; every other call, handled here or
     * not, ends in onSwitchEvent.
     */
    public final void entitySwitchEvent(Switch_v2 swtch, String attribute, float val) {
        if (attribute.equalsIgnoreCase("positionX")) {
            this.position.coordX = val;
        } else if (attribute.equalsIgnoreCase("positionY")) {
            this.position.coordY = -val;
        } else if (attribute.equalsIgnoreCase("reset")) {
            if (val == -999) {//-999 means no value
                return;
            }
            reset();
        } else if (attribute.equalsIgnoreCase("HP")) {
            setHPFromSwitch(val);
        }
        onSwitchEvent(swtch, attribute, val);
    }

    /**
     * Only attributes not matched here reach onSwitchEvent. hpBarVisible acts only on "true" with
     * a bar not in WORLD mode; changePathType falls back to 1 (pingPong) for unknown text;
     * setParent and setChild resolve val through LevelManager.namedEntities.
     */
    public final void entitySwitchEvent(Switch_v2 swtch, String attribute, String val) {
        switch (attribute) {
            case "hpBarVisible": {
                switch (val) {
                    case "true":
                        if (this.healthBar == null || this.healthBar.mode == AnimationNames.HudSlot.WORLD) return;
                        moveHealthBarToHud();
                        break;
                }
                break;
            }

            case "changePathType": {
                switch (val) {
                    case "loop":
                        changePathType(0);
                        break;
                    case "pingPong":
                        changePathType(1);
                        break;
                    case "once":
                        changePathType(2);
                        break;
                    default:
                        changePathType(1);
                        break;
                }
                break;
            }

            case "changePath":
                EntityPath.attachNamedPath(this, val, -1);
                break;

            case "changeDirection":
                pathWay.steer(val);
                break;

            case "setParent": {
                GameEntity entity = (GameEntity) LevelManager.namedEntities.get(val);
                entity.addChild(this);
                break;
            }

            case "setChild": {
                GameEntity entity = (GameEntity) LevelManager.namedEntities.get(val);
                addChild(entity);
                break;
            }
            case "breakFromParent":
                breakFromParent();
                break;
            default:
                onSwitchEvent(swtch, attribute, val);
                break;
        }
    }

    /**
     * Event data is looked up by the event time in the skeleton's soundEventData; a null result or
     * any other command leaves the event unhandled here.
     */
    public final void handleParticleEvent(int trackIndex, float time, String name) {

        SpineEventData soundEventData = (SpineEventData) animation.platformObject.soundEventData.get(time);

        if (createVFXFromSpine && soundEventData != null && soundEventData.command == SpineEventData.Command.SPAWN_VFX) {

            if (animation == null) return;
            if (animation.platformObject == null) return;

            DebugManager.logVerbose("Received Particle Start Event: | " + this + "| " + name + " | anim: " + PlatformService2.getCachedString(animation.animationId));

            String boneName = soundEventData.boneName;
            int drawOrder = soundEventData.drawOrder;
            int loop = soundEventData.loopCount;
            VfxData vfxData = soundEventData.vfxData;
            String effectKey = soundEventData.effectName;

            GameEntity gameEntity = null;
            // Once a Spine-event VFX has been made, further events with a negative loop count are
            // skipped.
            if (AfterDieVFXTriggered && loop < 0) return;

            Slot slot = null;
            String slotName = soundEventData.slotName;
            if (slotName != null) {
                slot = SpineSkeleton.findSlotOfBone(animation.platformObject.skeleton, slotName);
            }
            // A missing bone is logged and ends the event; a missing slot only means the effect is
            // not attached to a slot.
            Bone bone = animation.platformObject.skeleton.findBone(boneName);

            if (bone == null) {
                GameLog.logAtLevel("Bone missing: " + boneName + " from: " + animation.platformObject.skeletonPath + " in: " + this + " | anim: " + PlatformService2.getCachedString(animation.animationId), 1);
                return;
            }

            // Rotation starts from the event's boneIndex value; with boneRotation it becomes the
            // bone's world X rotation, plus 180 when flipRotation is set and the skeleton is not
            // flipped on X.
            float rotation = soundEventData.boneIndex;
            if (soundEventData.boneRotation) {
                rotation = bone.getWorldRotationX();
                if (soundEventData.flipRotation && !animation.platformObject.skeleton.getFlipX()) {
                    rotation += 180;
                }
            }

            // -999 means the VFX has no trail
            if (vfxData.trailId != -999) {
                // The first matching kind wins: trail, then timeline particle, then additive id,
                // then vfx id, then sprite name; data matching none creates nothing.
                gameEntity = VfxData.createVfxAtPositionWithTrail(vfxData, position, false, -1, rotation, bone.getScaleX(), false, this, true, bone, soundEventData.vfxSlotIndex);

                if (gameEntity != null) {
                    TrailEffect trailEffect = (TrailEffect) gameEntity;
                    // Draw order is the owner's draw order plus the event's offset plus a random
                    // fraction from randomIntInRange(10, 99) / 100. Example: owner 5.42, offset 2
                    // and a roll of 37 give 7.79.
                    trailEffect.drawOrder = this.drawOrder + drawOrder;

                    trailEffect.drawOrder += PlatformService2.randomIntInRange(10,99) / 100f;
                }
            } else if (vfxData.timelineName != null) {

                // Timeline particles add 90 degrees on top of the bone rotation, and only when
                // boneRotation is set.
                if (soundEventData.boneRotation) {
                    rotation += 90f;
                }

                gameEntity = VfxData.createVfxAtPosition(vfxData, position, false, -1, rotation, bone.getScaleX(), false, this, true, bone);
                if (gameEntity != null) {
                    ParticleVFX particleVFX = (ParticleVFX) gameEntity;
                    if (soundEventData.followBone) {
                        particleVFX.setTimeScale(rotation);
                    }

                    // The particle removes itself when it completes, and vfxCreated then gives
                    // subclasses the new effect.
                    particleVFX.markRemoveOnComplete();
                    particleVFX.drawOrder = this.drawOrder + drawOrder;
                    particleVFX.drawOrder += PlatformService2.randomIntInRange(10,99) / 100f;


                    vfxCreated(particleVFX);
                }

            } else if (vfxData.additiveVfxId != 0) {
                gameEntity = VfxData.createVfxAtPosition(vfxData, position, false, loop, rotation, bone.getScaleX(), false, this, true, bone);
                if (gameEntity != null) {
                    gameEntity.drawOrder = this.drawOrder + drawOrder;
                    gameEntity.drawOrder += PlatformService2.randomIntInRange(10,99) / 100f;
                }
            } else if (vfxData.vfxId != 0) {
                gameEntity = VfxData.createVfxAtPosition(vfxData, position, false, loop, rotation, bone.getScaleX(), false, this, true, bone);
                if (gameEntity != null) {
                    gameEntity.drawOrder = this.drawOrder + drawOrder;
                    gameEntity.drawOrder += PlatformService2.randomIntInRange(10,99) / 100f;
                }
            } else if (vfxData.spriteName != null) {
                gameEntity = VfxData.createVfxAtPosition(vfxData, position, false, loop, rotation, bone.getScaleX(), false, this, false, bone);
                if (gameEntity != null) {
                    gameEntity.drawOrder = this.drawOrder + drawOrder;
                    gameEntity.drawOrder += PlatformService2.randomIntInRange(10,99) / 100f;
                }
            }

            if (gameEntity != null) {
                // An earlier effect under the same effect/bone key is recycled or retired before
                // the new one takes its place in the table: particles restart and remove on
                // completion, trails reset their timer, anything else is removed.
                GameEntity oldEntity = (GameEntity) vfxFromSpineEventsTable.get(effectKey + "/" + boneName);
                if (oldEntity != null) {

                    // 354: particle VFX, 360: trail effect
                    if (oldEntity.ID == 354) {
                        ParticleVFX particleVFX = (ParticleVFX) oldEntity;
                        particleVFX.restart();
                        particleVFX.markRemoveOnComplete();
                    } else if (oldEntity.ID == 360) {
                        TrailEffect trailEffect = (TrailEffect) oldEntity;
                        trailEffect.resetTimer();
                    } else {
                        oldEntity.setRemove(true);
                    }

                }

                vfxFromSpineEventsTable.put(effectKey + "/" + boneName, gameEntity);
                // Slot attachment also records the slot on the effect, which stops paintEntity
                // from painting it the normal way.
                if (slot != null) {
                    attachToSlot(slot, gameEntity);
                }

                AfterDieVFXTriggered = true;
            }
        } else if (soundEventData != null && soundEventData.command == SpineEventData.Command.STOP_VFX) {
            // Stop events find the effect by the same effect/bone key; a particle VFX is restarted
            // instead of removed while GameController.isAdPending is set, and the table entry
            // stays in place.
            if (animation == null) return;
            if (animation.platformObject == null) return;

            DebugManager.logInfo("Received Particle Stop Event: " + this + ": " + name);

            String effectKey = soundEventData.effectName;
            String boneName = soundEventData.boneName;

            GameEntity gameEntity = (GameEntity) vfxFromSpineEventsTable.get(effectKey + "/" + boneName);
            if (gameEntity != null) {
                if (gameEntity.ID == 354 && GameController.isAdPending) {
                    ParticleVFX particleVFX = (ParticleVFX) gameEntity;
                    particleVFX.restart();
                } else {
                    gameEntity.setRemove(true);
                }
            }
        }
    }

    /**
     * Only an event at time exactly 26 spawns a Spine particle, named by the event.
     */
    public final void handleTimedAnimEvent(float time, String name) {

        if (time == 26) {
            SpinePermanenceParticle.spawnSpineParticle(this, animation.platformObject, name);
        }
    }

    /**
     * Order per event: VFX handling, timed particle, switch and bullet spawner triggers picked by
     * substring, the track 75 trail burst, then the subclass hook.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
        handleParticleEvent(trackIndex, time, name);
        handleTimedAnimEvent(time, name);

        if (name.contains("switchEvent")) {
            activateSwitch(name);
        }

        if (name.contains("bulletSpawnerEvent")) {
            activateBulletSpawner(name);
        }
        // track 75 spawns a trail burst named by the event
        if (trackIndex == 75 && TrailEffect.templates != null) {
            // The template is chosen by the hash of the event name, and the burst is placed at the
            // entity's position rather than a bone's.
            int trailId = PlatformService2.hashString(name);
            TrailTemplate tpl = (TrailTemplate) TrailEffect.templates.get(trailId);
            if (tpl != null) {
                Vec3 bonePosition = position;
                TrailEffect.spawnBurst(tpl, bonePosition.coordX, bonePosition.coordY, false, null, this);
            }
        }

        animationEvent(trackIndex, time, name);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        animationStateComplete(trackIndex);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int trackEntry) {

    }

    public abstract void animationEvent(int trackIndex, float time, String name);

    public abstract void animationStateComplete(int trackIndex);

    /**
     * The event name is split on commas and element 1 is the lookup key, so the name needs at
     * least one comma. Example: "bulletSpawnerEvent,left" activates the spawner stored under
     * "left"; an unknown key does nothing.
     */
    public final void activateBulletSpawner(String bulletSpawnerName) {
        String[] bulletEvent = bulletSpawnerName.split(",");
        BulletSpawner bulletSpawner = (BulletSpawner) bulletSpawnerToActivateOnAnimEvent.get(bulletEvent[1]);
        if (bulletSpawner == null) {
            return;
        }
        bulletSpawner.activate();
    }

    /**
     * Reads bulletSpawnerToActivate as comma-separated key-entityName pairs, with "---" as the
     * no-data marker. Example: "left-spawnerA,right-spawnerB" maps left to the entity named
     * spawnerA. Only the first two dash-separated parts of each pair are used.
     */
    public final void registerBulletSpawners(){

        if (entityMapInfo != null) {
            if (entityMapInfo.attributes != null) {
                String data = entityMapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");

                if (!data.equals("---")) {
                    String[] tokens = data.split(",");
                    for (int iLoop = 0; iLoop < tokens.length; iLoop++) {
                        String[] entry = tokens[iLoop].split("-");
                        bulletSpawnerToActivateOnAnimEvent.put(entry[0], (BulletSpawner) LevelManager.namedEntities.get(entry[1]));
                    }
                }
            }
        }
    }

    /**
     * Runs once all map entities exist, so name lookups in these steps can resolve; the subclass
     * hook runs first, then switches, spawners, parent bone and bounds.
     */
    public final void createdAllObjects() {
        DebugManager.logInfo("onCreatedAllObjects call for: " + this);
        onCreatedAllObjects();
        registerSwitches();
        registerBulletSpawners();
        resolveParentBone();
        updateObjectBounds();
    }

    public void onCreatedAllObjects() {

        if (entityMapInfo != null) {
            if (entityMapInfo.attributes != null) {

                try {
                    // Names are separated by "|" and each is resolved through
                    // LevelManager.namedEntities; any exception is only printed.
                    String entitiesToDraw = entityMapInfo.attributes.get("entitiesToDrawForTuts");
                    if (entitiesToDraw != null) {
                        String[] names = GeometryUtil.split(entitiesToDraw, "\\|");
                        tutsEntitiesToDraw = new GameEntity[names.length];
                        for (int i = 0; i < names.length; i++) {
                            tutsEntitiesToDraw[i] = (GameEntity) LevelManager.namedEntities.get(names[i]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same key-entityName format and "---" marker as registerBulletSpawners, read from
     * switchToActivate.
     */
    public final void registerSwitches() {
        if (entityMapInfo != null) {
            if (entityMapInfo.attributes != null) {
                String data = entityMapInfo.attributes.getOrDefault("switchToActivate", "---");

                if (!data.equals("---")) {
                    String[] tokens = data.split(",");
                    for (int iLoop = 0; iLoop < tokens.length; iLoop++) {
                        String[] entry = tokens[iLoop].split("-");
                        switchesToActivateOnAnimEvent.put(entry[0], (Switch_v2) LevelManager.namedEntities.get(entry[1]));
                    }
                }
            }
        }
    }

    /**
     * Same comma rule as activateBulletSpawner: element 1 of the event name is the key, and an
     * unregistered key does nothing.
     */
    public final void activateSwitch(String switchName) {
        String[] event = switchName.split(",");
        Switch_v2 swtch = (Switch_v2) switchesToActivateOnAnimEvent.get(event[1]);
        if (swtch == null) {
            return;
        }
        swtch.activate();
    }

    public boolean shouldAddGameObjectToCell() {
        return gameObject != null && gameObject.collision != null;
    }

    public void callDelayedUpdateEvery(int factor) {
        delayedUpdateFactor = factor;
    }

    public abstract void delayedUpdate();

    /**
     * Passes the event id, this entity and args to every registered listener's onEvent.
     */
    public void notifyEvent(int entityEvent, Object[] args) {
        for (int iLoop = 0; iLoop < listenerList.size(); iLoop++) {
            ((AnimationListener) listenerList.get(iLoop)).onEvent(entityEvent, this, args);
        }
    }

    /**
     * The default handler only logs at level 2; the numeric entitySwitchEvent reaches it for every
     * attribute, including positionX, positionY, reset and HP.
     */
    public void onSwitchEvent(Switch_v2 swtch, String attribute, float val) {
        DebugManager.log("===", (short) 2);
        DebugManager.log("Switch event called for: " + this.name + ", but has not been implemented", (short) 2);
        DebugManager.log("Switch: " + swtch + ", Attribute: " + attribute + ", value: " + val, (short) 2);
        DebugManager.log("===", (short) 2);
    }

    public void onSwitchEvent(Switch_v2 swtch, String attribute, String val) {
        DebugManager.log("===", (short) 2);
        DebugManager.log("Switch event called for: " + this.name + ", but has not been implemented", (short) 2);
        DebugManager.log("Switch: " + swtch + ", Attribute: " + attribute + ", value: " + val, (short) 2);
        DebugManager.log("===", (short) 2);
    }

    public float getDelayedUpdateFactor() {
        return delayedUpdateFactor;
    }

    public float getScaleX() {
        return scaleX;
    }

    /**
     * Sets all three axes, unlike the two-argument overload, which leaves scaleZ alone.
     */
    public void setScale(float scale) {
        scaleX = scaleY = scaleZ = scale;
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    /**
     * Only "true" in any case counts; a kept-alive entity has its name recorded with the
     * LevelManager.
     */
    public void setKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
        if (keepAlive) {
            LevelManager.getInstance().recordEntityName(this);
        }
    }

    public void setParentInvalid() {
        parent = DefaultEntity.get();
    }

    /**
     * Without a parent attribute the previous parentNameFromMap is kept.
     */
    public void setParentName(KeyValueMap attrib) {
        if (attrib.containsKey("parent")) {
            parentNameFromMap = (String) attrib.get("parent");
        }
    }

    public void deallocate() {
    }

    public void deallocateGameObject() {
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean shouldRemove() {
        return remove;
    }

    /**
     * Moves by the parent's translation, then rotates the result around the parent's current
     * position using the cosine and sine computed once by the parent. Example: a parent moving by
     * (5, 0) with no rotation moves a child at (10, 0) to (15, 0). Saving old values first lets
     * this entity's own updateChildren pass the same change down to its children.
     */
    public void updateFromParent(float deltaX, float deltaY, float deltaRot, float rotCos, float rotSin) {
        saveOldParameters();
        position.coordX += deltaX;
        position.coordY += deltaY;
        float newX = GeometryUtil.rotatePointX(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, rotCos, rotSin);
        float newY = GeometryUtil.rotatePointY(parent.position.coordX, parent.position.coordY, position.coordX, position.coordY, rotCos, rotSin);
        deltaX = newX - position.coordX;
        deltaY = newY - position.coordY;
        position.coordX += deltaX;
        position.coordY += deltaY;
        // The grid is refreshed only when a level exists and this entity has a game object.
        if (LevelManager.getInstance() != null) {
            if (gameObject != null) {
                LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);
            }
        }
        updateChildren();
    }

    public void updateFromParentEmpty() {
    }

    /**
     * Works from the delta since saveOldParameters; nothing is sent when position and rotation are
     * unchanged. Cosine and sine of the rotation change are computed once and shared by all
     * children.
     */
    public void updateChildren() {
        if (childrenList == null) {
            return;
        }
        float deltaX = position.coordX - oldX;
        float deltaY = position.coordY - oldY;
        float deltaRot = rotation - oldRotation;
        if (deltaX == 0 && deltaRot == 0 && deltaY == 0) {
            return;
        }
        float rotCos = GeometryUtil.cos(deltaRot);
        float rotSin = GeometryUtil.sin(deltaRot);
        for (int iLoop = 0; iLoop < childrenList.size(); iLoop++) {
            GameEntity entity = (GameEntity) childrenList.get(iLoop);
            entity.updateFromParent(deltaX, deltaY, deltaRot, rotCos, rotSin);
        }
    }

    public float getWidthForTutorial() {
        return 0;
    }

    public float getHeightForTutorial() {
        return getTutorialHeightOffset();
    }

    public float getTutorialWidthOffset() {
        return 0;
    }

    public float getTutorialHeightOffset() {
        return 0;
    }

    /**
     * Both tutorial paint methods paint each listed entity in array order.
     */
    public void paintForTutorialGUI(PolygonSpriteBatch ps, Vec3 cam) {
        if (tutsEntitiesToDraw != null) {
            for (int iLoop = 0; iLoop < tutsEntitiesToDraw.length; iLoop++) {
                tutsEntitiesToDraw[iLoop].paint(ps, cam);
            }
        }
    }

    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch ps, Vec3 cam) {
        if (tutsEntitiesToDraw != null) {
            for (int iLoop = 0; iLoop < tutsEntitiesToDraw.length; iLoop++) {
                GameEntity entity = tutsEntitiesToDraw[iLoop];
                entity.paint(ps, cam);
            }
        }
    }

    public void onPressedEventForTutorial(int x, int y, int pointer) {

    }

    public void onReleasedEventForTutorial(int x, int y, int pointer) {
    }

    public void setFacing(int facing) {
    }

    public void giveHealthBar(String name, Bone boneToTrack) {
        healthBar = new EnemyHud(this, name, position, boneToTrack);
    }

    /**
     * Returns null unless showHPBar is present, and its value becomes the bar name. bossBar and
     * fadeOutBar must equal "true" exactly, with fadeOutBar defaulting to "true", so flashOnDamage
     * is on unless the attribute says otherwise.
     */
    public EnemyHud getHealthBar(EntityMapInfo enemyData) {
        EnemyHud bar = null;
        if (enemyData.attributes.containsKey("showHPBar")) {
            bar = new EnemyHud(this, enemyData.attributes.get("showHPBar"), position);
            String isBoss = enemyData.attributes.getOrDefault("bossBar", "false");
            String flashOnDamage = enemyData.attributes.getOrDefault("fadeOutBar", "true");
            if (isBoss.equals("true")) {
                bar.isBig = true;
            }
            if (flashOnDamage.equals("true")) {
                bar.flashOnDamage = true;
            }
        }
        return bar;
    }

    public void paintHealthBar(PolygonSpriteBatch ps, Vec3 cam) {

        if (healthBar != null) {
            healthBar.drawBar(ps, cam);
        }
    }


    public int getUID() {
        return UID;
    }

    /**
     * Wraps this entity in a new Parachute that becomes its parent. The copied map info gets the
     * name "parachute." plus a number from randomIntInRange(111, 555), points back to this entity
     * through activeWithChild and drops the copied parent attribute, while this entity's parent
     * attribute is set to the parachute name.
     */
    public void createParachuteObject() {

        float gravity = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float maxYVel = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));

        EntityMapInfo mapInfo = new EntityMapInfo(this.entityMapInfo);

        mapInfo.name = "parachute." + PlatformService2.randomIntInRange(111, 555);
        this.entityMapInfo.attributes.put("parent", mapInfo.name);
        mapInfo.attributes.put("activeWithChild", this.entityMapInfo.name);
        mapInfo.attributes.remove("parent");
        // Gravity and maximum downward velocity are written only when non-zero, so a value of 0
        // leaves the attribute unset.
        if (gravity != 0) {
            mapInfo.attributes.put("gravity", gravity + "");
        }
        if (maxYVel != 0) {
            mapInfo.attributes.put("maxDownwardVelocity", maxYVel + "");
        }


        // Depth is this entity's draw order minus 1. Example: draw order 5.42 gives 4.42.
        mapInfo.position = new float[]{position.coordX, position.coordY, this.drawOrder - 1};

        GameEntity parachuteEnt = new Parachute(mapInfo);
        parachuteEnt.addChild(this);
        // The parachute is spawned with this entity's name and attributes, after its game object
        // was cleared.
        parachuteEnt.gameObject = null;
        EntitySpawner.addEntity(LevelManager.getInstance(), parachuteEnt, entityMapInfo.name, entityMapInfo.attributes);

    }

    /**
     * Spawns a PowerUp at this entity's X and Y, with Z raised by 2 and a name made unique by
     * PlatformService2.getUniqueId. Defaults: jump height 12, PowerUpChaserGun, not flying, not
     * moving in screen.
     */
    public void givePowerUp() {

        String jump = entityMapInfo.attributes.getOrDefault("powerUpJumpHeight", "12");
        String powerUp = entityMapInfo.attributes.getOrDefault("powerUpName", "PowerUpChaserGun");
        String isFlying = entityMapInfo.attributes.getOrDefault("powerUpIsFlying", "false");
        String moveInScreen = entityMapInfo.attributes.getOrDefault("powerUpMoveInScreen", "false");
        powerUp += "." + PlatformService2.getUniqueId();
        // From here entityMapInfo is the new local, which shadows the field; every read of this
        // entity's own attributes happens above.
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        KeyValueMap attributes = new KeyValueMap();
        entityMapInfo.setValues(powerUp, new float[]{position.coordX, position.coordY, this.position.coordZ + 2}, new float[3], new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, attributes);
        entityMapInfo.attributes.put("hasBox", "false");
        entityMapInfo.attributes.put("removeOnTimer", "true");
        entityMapInfo.attributes.put("isFlying", isFlying);
        entityMapInfo.attributes.put("jumpHeight", jump);
        entityMapInfo.attributes.put("moveInScreen", moveInScreen);
        GameEntity new_powerUp = new PowerUp(entityMapInfo);
        EntitySpawner.addEntity(LevelManager.getInstance(), new_powerUp, entityMapInfo.name, attributes);

    }

    public boolean isCollisionWith(CollisionShape s) {
        return false;
    }


    /**
     * Replaces tintColor with a new Color, whereas resetEntityVariables sets the existing one in
     * place.
     */
    public void setTintFromMapInfo(EntityMapInfo entityMapInfo) {
        this.tintColor = new Color(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
    }

    public void setHPFromSwitch(float newHP) {
        maxHP = newHP;
        currentHP = newHP;
    }

    /**
     * Replaces the Vec3 object, so holders of the old one no longer see this entity move; the
     * two-argument overload changes the existing object instead.
     */
    public void setPosition(float[] pos) {
        this.position = new Vec3(pos);
    }

    public void setPosition(float x, float y) {
        position.coordX = x;
        position.coordY = y;
    }

    public void reset() {//override as per requirement
        resetEntity();
    }

    public void clearCollisions() {

    }

    public void resetHP(float val) {
        this.currentHP = val;
        this.maxHP = val;
    }

    /**
     * Only with snapToEdge set does this move the entity onto the given point.
     */
    public void onEdgeComplete(float x, float y) {
        if (shouldSnapOnEdgeVertex) {
            this.position.coordX = x;
            this.position.coordY = y;
        }
    }

    public void paintFromCache(PolygonSpriteBatch polyBatch, Vec3 cam) {

    }

    public void cachePaint(PolygonSpriteBatch bhBatch) {
    }

    public void onSleep() {
        stopSoundsOnSleep();
    }

    public abstract void resetEntity();

    public void resetAnimations() {

    }

    /**
     * Clears transient state, then, when a stored map copy exists, replays the constructor's
     * attribute reading from it and finally rejoins the parent named in the map. The
     * followPlayerX, spawnAtPlayer, removeForSteam and givePowerUp attributes are not re-read
     * here.
     */
    public void resetEntityVariables() {
        position.zero();
        velocity.zero();
        damageTakenMultiplier = 1;
        setUpScale.setXYZ(1, 1, 1);
        setUpRotation.zero();
        tintColor.set(1, 1, 1, 1);
        setRemove(false);

        if (storedEntityMapInfo != null) {
            this.entityMapInfo.copyFrom(storedEntityMapInfo);
            this.initDrawOrder();
            this.name = storedEntityMapInfo.name;
            this.setPosition(storedEntityMapInfo.position);
            this.rotation = storedEntityMapInfo.rotation[2]; // index 2 is the Z rotation
            this.setScale(storedEntityMapInfo.scale[0], storedEntityMapInfo.scale[1]);
            this.tintColor.set(storedEntityMapInfo.tintColor[0], storedEntityMapInfo.tintColor[1], storedEntityMapInfo.tintColor[2], storedEntityMapInfo.tintColor[3]);
            setParentName(storedEntityMapInfo.attributes);
            healthBar = getHealthBar(storedEntityMapInfo);
            readPathType(storedEntityMapInfo);
            setVolumeAttribute(storedEntityMapInfo);
            setCinematicUpdateType(storedEntityMapInfo);
            // As in the constructor, a missing entity map leaves isGUIEntity false.
            isGUIEntity = storedEntityMapInfo.entityMap != null && Boolean.parseBoolean((String) storedEntityMapInfo.entityMap.getOrDefault("isGUIEntity", "false"));
            // In this class movementSpeed is read only here, with "speed" defaulting to 0.
            movementSpeed = Float.parseFloat(storedEntityMapInfo.attributes.getOrDefault("speed", "0"));

        }

        reattachToParent();
    }

    /**
     * Leaves a real current parent before the lookup, so the entity never sits in two child lists.
     */
    public final void reattachToParent() {

        if (parent.ID != -1) {
            parent.removeChild(this);
        }
        attachToParentByName();
    }

    public final void attachToParentByName() {
        // Falls back to the placeholder when the name is missing; only a real parent gets this
        // entity as a child.
        parent = (GameEntity) LevelManager.namedEntities.getOrDefault(parentNameFromMap, DefaultEntity.get());
        if (parent.ID != -1) {
            parent.addChild(this);
        }
    }

    /**
     * The effect is disposed, then handed back to ParticleEffectManager.
     */
    public void particleEffectComplete(ParticleEffect particle) {
        particle.dispose();
        ParticleEffectManager.releaseEffect(particle);
    }

    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {

    }

    public void vfxCreated(ParticleVFX vfx) {
    }

    public void onPathCreate(EntityPath path) {
        DebugManager.logInfo("Created Path with name " + path.name);
    }

    public void setCinematicUpdateType(int i) {
        cinematicUpdateType = i;
    }

    /**
     * A missing key sets -1 (timeline only); unknown text leaves the current value.
     */
    public void setCinematicUpdateType(EntityMapInfo entityMapInfo) {
        String updateType = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);
        if (updateType == null) {
            setCinematicUpdateType(-1);
        } else if (updateType.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        } else if (updateType.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
        }
    }

    /**
     * Forwarded to every child, which forwards to its own children in turn.
     */
    public void onPathEndReached() {
        if (childrenList != null) for (int i = 0; i < childrenList.size(); i++) {
            GameEntity e = (GameEntity) childrenList.get(i);
            e.onPathEndReached();
        }
    }

    public void onEntityMapInfoUpdate() {

    }

    /**
     * Sets lastFrameUpdated and, for a bar in WORLD mode, calls moveHealthBarToHud, which
     * initialises it and keeps it on the entity because only TOP and BOTTOM bars move.
     */
    public final void wakeUp() {
        lastFrameUpdated = true;
        onAwake();
        if (healthBar != null) {
            if (healthBar.mode == AnimationNames.HudSlot.WORLD) {
                moveHealthBarToHud();
            }
        }
    }

    public void onAwake() {
    }

    /**
     * TOP and BOTTOM bars move into GameplayScreen's shared slots and the entity's own reference
     * is dropped; updateHealthBar then finds them by owner UID. Bars in other modes stay on the
     * entity after init.
     */
    public final void moveHealthBarToHud() {
        healthBar.init();
        if (healthBar.mode == AnimationNames.HudSlot.TOP) {
            GameplayScreen.topHud = healthBar;
            healthBar = null;
        } else if (healthBar.mode == AnimationNames.HudSlot.BOTTOM) {
            GameplayScreen.bottomHud = healthBar;
            healthBar = null;
        }
    }

    /**
     * The before hook always runs; the timeline step, mode-specific work and after hook need an
     * active sequence. With mode -1 only the timeline moves the entity.
     */
    public final void cinematicUpdateEntity() {
        updateBeforeCinematicTimeLineUpdate();
        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.update();
            if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
                if (animation != null) {
                    animation.updateTransform();
                }
                if (gameObject != null) {
                    if (gameObject.collision != null) gameObject.collision.updatePosition();
                }
            } else if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
                update();
            }
            updateAfterCinematicTimeLineUpdate();
        }
    }

    public void updateAfterCinematicTimeLineUpdate() {

    }

    public void updateBeforeCinematicTimeLineUpdate() {

    }

    /**
     * Each cinematic drops this entity through removeActor. The entry is then dropped through
     * the cursor, so the collection is not changed under the loop.
     */
    public void removeFromCinematicTimeLines() {
        for (ObjectCursor keyCursor = entityTimeLineManagerCollection.keyIterator(); keyCursor.next(); ) {
            CinematicSequence entityTimeLineContainer = (CinematicSequence) entityTimeLineManagerCollection.get(keyCursor.current());
            entityTimeLineContainer.owner.removeActor(this);
            keyCursor.remove();
        }

        if (currentEntityTimeLineManager != null) {
            isCinematicPlaying = false;
            currentEntityTimeLineManager = null;
        }
    }

    /**
     * Drawn only while DebugManager.showGrid is on; bounds are shifted by the camera into screen
     * space.
     */
    public void drawBounds(PolygonSpriteBatch batch,Vec3 camera){
        if(DebugManager.showGrid) {
            float bounceX = this.left - camera.coordX;
            float bounceY = this.top - camera.coordY;
            float bounceRightX = this.right - camera.coordX;
            float bounceBottomY = this.bottom - camera.coordY;

            //      yellow left edge
            //      orange right edge
            //      turquoise top edge
            //      blue bottom edge
            Bitmap.drawLine(batch, bounceX, bounceY, bounceX, bounceBottomY, 3, 255, 255, 0, 255);

            Bitmap.drawLine(batch, bounceRightX, bounceY, bounceRightX, bounceBottomY, 3, 255, 150, 0, 255);

            Bitmap.drawLine(batch, bounceRightX, bounceY, bounceX, bounceY, 3, 64, 224, 208, 255);

            Bitmap.drawLine(batch, bounceRightX, bounceBottomY, bounceX, bounceBottomY, 3, 0, 0, 255, 255);
        }
    }

    public void drawBoundsWithParallax(PolygonSpriteBatch ps, Vec3 cam) {
    }

    /**
     * Same drawing as drawBounds without the showGrid check.
     */
    public void drawBoundsDirectly(PolygonSpriteBatch ps, Vec3 cam) {


        float bounceX = this.left - cam.coordX;
        float bounceY = this.top - cam.coordY;
        float bounceRightX = this.right - cam.coordX;
        float bounceBottomY = this.bottom - cam.coordY;

        //      yellow left edge
        //      orange right edge
        //      turquoise top edge
        //      blue bottom edge
        Bitmap.drawLine(ps, bounceX, bounceY, bounceX, bounceBottomY, 3, 255, 255, 0, 255);

        Bitmap.drawLine(ps, bounceRightX, bounceY, bounceRightX, bounceBottomY, 3, 255, 150, 0, 255);

        Bitmap.drawLine(ps, bounceRightX, bounceY, bounceX, bounceY, 3, 64, 224, 208, 255);

        Bitmap.drawLine(ps, bounceRightX, bounceBottomY, bounceX, bounceBottomY, 3, 0, 0, 255, 255);

    }

    /**
     * In this class the parallax getters return the raw bounds.
     */
    public float getLeftWithParallax() {
        return this.left;
    }

    public float getRightWithParallax() {
        return this.right;
    }

    public float getTopWithParallax() {
        return this.top;
    }

    public float getBottomWithParallax() {
        return this.bottom;
    }

    public void paintTrail(PolygonSpriteBatch ps, Vec3 cam) {

    }

    public void paintOnGUI(PolygonSpriteBatch ps) {

    }

    public void onGUIExternalEvent(int iEvent) {
    }

    public void onFireVFXEvent(FireVFX vfx, int iEvent, float time, String sEvent) {

    }

    public void onFireVFXComplete(FireVFX vfx, int iEvent) {
    }

    public void onVFXEvent(VFX vfx, int iEvent, float time, String sEvent) {

    }

    public void onVFXComplete(VFX vfx, int iEvent) {

    }

    public void onSpriteVFXComplete(SpriteVFX vfx, int iEvent) {
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int iEvent, float time, String sEvent) {

    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int iEvent) {

    }

    public TexturedMesh[] getFaces() {
        return null;
    }

    public void onExternalEvent(int iEvent, GameEntity entity) {
    }

    /**
     * An entity with its own bar updates it; otherwise it updates whichever shared HUD slot it
     * owns. Dead entities then lose those slots in the same frame.
     */
    public final void updateHealthBar() {
        if (healthBar != null) {
            healthBar.update();
        } else {
            if (GameplayScreen.topHud != null && GameplayScreen.topHud.owner.UID == UID) {
                GameplayScreen.topHud.update();
            } else if (GameplayScreen.bottomHud != null && GameplayScreen.bottomHud.owner.UID == UID) {
                GameplayScreen.bottomHud.update();
            }
        }

        clearHealthBarReferences();
    }

    /**
     * Any HP at or below 0 frees a shared top or bottom HUD slot owned by this UID. Example: a
     * boss at -3 HP holding the top bar leaves topHud null.
     */
    public final void clearHealthBarReferences() {
        if (currentHP <= 0) {
            if (GameplayScreen.topHud != null && GameplayScreen.topHud.owner.UID == UID) {
                GameplayScreen.topHud = null;
            }
        }

        if (currentHP <= 0) {
            if (GameplayScreen.bottomHud != null && GameplayScreen.bottomHud.owner.UID == UID) {
                GameplayScreen.bottomHud = null;
            }
        }
    }

    public static void _deallocateStatic() {

    }

    /**
     * Recursion reaches the parent, children, registered switches and bullet spawners, the game
     * object, enemy, bullet and wave. Those can point back here, so blockDeallocation makes a
     * nested call on this entity return at once; the flag is reset at the end.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (entityMapInfo != null) {
            entityMapInfo.clear();
        }
        entityMapInfo = null;
        if (storedEntityMapInfo != null) {
            storedEntityMapInfo.clear();
        }
        storedEntityMapInfo = null;
        if (switchesToActivateOnAnimEvent != null) {
            for (ObjectCursor i = switchesToActivateOnAnimEvent.keyIterator(); i.next(); ) {
                if (switchesToActivateOnAnimEvent.get(i.current()) == null) {
                    continue;
                }
                (((Switch_v2) switchesToActivateOnAnimEvent.get(i.current())))._deallocateClass();
            }
            switchesToActivateOnAnimEvent.clear();
        }
        switchesToActivateOnAnimEvent = null;
        if (bulletSpawnerToActivateOnAnimEvent != null) {
            for (ObjectCursor i = bulletSpawnerToActivateOnAnimEvent.keyIterator(); i.next(); ) {
                if (bulletSpawnerToActivateOnAnimEvent.get(i.current()) == null) {
                    continue;
                }
                ((BulletSpawner) bulletSpawnerToActivateOnAnimEvent.get(i.current()))._deallocateClass();
            }
            bulletSpawnerToActivateOnAnimEvent.clear();
        }
        bulletSpawnerToActivateOnAnimEvent = null;
        if (gameObject != null) {
            gameObject._deallocateClass();
        }
        gameObject = null;
        if (position != null) {
            position.dispose();
        }
        position = null;
        if (velocity != null) {
            velocity.dispose();
        }
        velocity = null;
        if (enemy != null) {
            enemy._deallocateClass();
        }
        enemy = null;

        if (bullet != null) {
            bullet._deallocateClass();
        }
        bullet = null;
        tintColor = null;
        if (pathWay != null) {
            pathWay.dispose();
        }
        pathWay = null;
        if (parent != null) {
            parent._deallocateClass();
        }
        parent = null;
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                if (childrenList.get(i) == null) {
                    continue;
                }
                ((GameEntity) childrenList.get(i))._deallocateClass();
            }
            childrenList.clear();
        }
        childrenList = null;
        if (childrenName != null) {
            childrenName.clear();
        }
        childrenName = null;
        cellID = null;
        if (listenerList != null) {
            listenerList.clear();
        }
        listenerList = null;
        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.dispose();
        }
        currentEntityTimeLineManager = null;
        if (setUpRotation != null) {
            setUpRotation.dispose();
        }
        setUpRotation = null;
        if (setUpScale != null) {
            setUpScale.dispose();
        }
        setUpScale = null;
        spawnPointsFromWave = null;

        if (parentWave != null) {
            parentWave._deallocateClass();
        }
        parentWave = null;
        targetBoneChaserBullet = null;

        if (this.healthBar != null) {
            healthBar.dispose();
        }
        healthBar = null;
        blockDeallocation = false;
    }

    /**
     * Override this function to show any any debug info over entity/GUI element
     *
     * @param ps SpriteBatch for drawing on the screen
     */
    public void paintDebug(PolygonSpriteBatch ps, Vec3 cam) {
    }

    public abstract void paint(PolygonSpriteBatch ps, Vec3 cam);

    /**
     * Reports the wakeUp/sleep state, not whether updateEntity ran this frame.
     */
    public boolean wasUpdatedLastFrame() {
        return lastFrameUpdated;
    }

    /**
     * Records the slot on the attached entity and keeps that entity in slotChildrenList.
     */
    public final void attachToSlot(Slot slot, GameEntity particleEffect) {
        SpineSkeleton.attachToSlot(slot, particleEffect);
        particleEffect.slotParent = slot;
        slotChildrenList.add(particleEffect);
    }

    public void disconnectFromSlotParent() {
    }

    public void paintFromSlot(PolygonSpriteBatch ps, Vec3 camera) {
        // blend function: (GL_DST_COLOR, GL_ONE) for ID 9997, else (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
        if (ID == 9997) {
            ps.setBlendFunction(774, 1);
        } else {
            ps.setBlendFunction(770, 771);
        }
        // With hideGameObjects off everything paints; with it on, only entities without a game
        // object that are not VFX, AdditiveVFX or ParticleVFX paint.
        if (!DebugManager.hideGameObjects || (gameObject == null && !(this instanceof VFX) && !(this instanceof AdditiveVFX) && !(this instanceof ParticleVFX))) {
            paint(ps, camera);
            paintHealthBar(ps, camera);
        }

    }

    /**
     * Each child link is drawn in two halves, green from this entity to the midpoint and orange
     * from the midpoint to the child, so the colours show which end is the parent.
     */
    public void showRelations(PolygonSpriteBatch ps, Vec3 camera) {
        if (childrenList != null) {
            for (int iLoop = 0; iLoop < childrenList.size(); iLoop++) {
                GameEntity child = (GameEntity) childrenList.get(iLoop);
                Bitmap.drawLine(ps,
                        position.coordX - camera.coordX, position.coordY - camera.coordY,
                        (position.coordX + child.position.coordX) / 2f - camera.coordX, (position.coordY + child.position.coordY) / 2f - camera.coordY,
                        3, 0, 255, 0, 255);

                Bitmap.drawLine(ps,
                        (position.coordX + child.position.coordX) / 2f - camera.coordX, (position.coordY + child.position.coordY) / 2f - camera.coordY,
                        child.position.coordX - camera.coordX, child.position.coordY - camera.coordY,
                        3, 255, 165, 0, 255);
            }
        }
    }

    /**
     * The debug list is rebuilt on each call. HP and damage lines need a game object and a
     * non-zero value; the animation line needs a skeleton and a cached name.
     */
    public void paintEntity(PolygonSpriteBatch ps, Vec3 cam) {

        entityProperiesDebug.clear();

        if (slotParent == null) {
            paintFromSlot(ps, cam);
        }

        if (DebugManager.showEntityProperties) {
            if (this.gameObject != null) {
                if (this.maxHP != 0) {
                    entityProperiesDebug.add("HP: " + this.currentHP + " / " + this.maxHP);
                }
                if (this.damage != 0) {
                    entityProperiesDebug.add("dmg: " + this.damage);
                }
            }
            if (animation != null) {
                SpineSkeleton platformObject = animation.platformObject;
                if (platformObject != null) {
                    String cachedString = PlatformService2.getCachedString(animation.animationId);
                    if (cachedString != null) {
                        entityProperiesDebug.add("anim: " + cachedString);
                    }
                }
            }
        }

    }

    /**
     * Selected entities get a translucent green fill over their bounds after the subclass debug
     * paint.
     */
    public final void entityPaintDebug(PolygonSpriteBatch ps, Vec3 cam) {
        paintDebug(ps, cam);
        if (isSelected) {
            Bitmap.fillRect(ps, this.left - cam.coordX, this.top - cam.coordY, Math.abs(this.left - this.right), Math.abs(this.top - this.bottom), 0, 255, 0, 150);

        }
    }

    /**
     * Runs only when no bone is set yet and the parent has an animation; a parentBone name not
     * found in the parent skeleton throws and stops setup.
     */
    public final void resolveParentBone() {
        if (parentBone == null && parent.animation != null) {

            if (entityMapInfo != null) {
                if (entityMapInfo.attributes != null) {
                    if (entityMapInfo.attributes.containsKey("parentBone")) {
                        String boneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
                        parentBone = parent.animation.platformObject.skeleton.findBone(boneName);
                        if (parentBone == null) {
                            throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + parent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Affects spawn events only; stop events still remove effects.
     */
    public void turnOffSpineVFXCreation() {
        this.createVFXFromSpine = false;
    }

    public void turnOnSpineVFXCreation() {
        this.createVFXFromSpine = true;
    }

    public void stopSpineSounds() {
        if (animation != null) {
            SpineSkeleton platformObject = animation.platformObject;
            if (platformObject != null) {
                platformObject.stopAllSounds();
            }
        }
    }

    public void showTimelineVFX(boolean show) {
        this.showTimelineVFX = show;
    }

}
