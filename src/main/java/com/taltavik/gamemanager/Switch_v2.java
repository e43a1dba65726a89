/*
 * A level switch that, when turned on or off, sends configured attribute values to named target
 * entities. Its trigger modes, target list, animation style, HP and gravity are read from the map
 * entity's key-value attributes in onCreate, and targets are resolved in onCreatedAllObjects,
 * which also sends each target its initial off value. Turning on or off can come from collision
 * callbacks, damage, numbered external events, cinematic or switch events, player action, button
 * presses, a timer, or an AND/OR combination of other switches polled in update. The fields isOn
 * and activationCount, together with the pendingCollision and touching flags, are the shared state
 * that decides what each trigger does.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.ChildCountTrigger;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import cinematic.Cinematic;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.debug.DebugManager;
import app.debug.GameLog;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;
import collision.CompositeCollider;
import collision.PolygonCollider;
import collision.PolygonShape;

public class Switch_v2 extends AnimatedGameObject {
    /**
     * Value of maxActivations meaning no limit; activate only counts against the limit when
     * maxActivations differs from it.
     */
    public static final int ALWAYS_ACTIVE = -1;
    public static final int ANIM_LIGHTS = 1;
    public static final int ANIM_LEVER = 3;
    public static final int ANIM_OTHER = 2;

    /**
     * Activation and deactivation codes reuse the same numbers (1, 2, 6, 7, 8), so each set must
     * only be compared against its own field.
     */
    public static final int ACTIVATE_COLLISION_ENTER = 1;
    public static final int ACTIVATE_ON_PLAYER_ACTION = 2;
    public static final int ACTIVATE_REWARD_BASKET = 3;
    public static final int ACTIVATE_CHILDCOUNT_TRIGGER = 6;
    public static final int ACTIVATE_AUTOMATIC = 7;
    public static final int ACTIVATE_WITH_BUTTON = 8;
    public static final int ACTIVATE_COLLISION_STAY = 9;

    public static final int DEACTIVATE_COLLISION_ENTER = 1;
    public static final int DEACTIVATE_COLLISION_EXIT = 4;
    public static final int DEACTIVATE_ON_PLAYER_ACTION = 2;
    public static final int DEACTIVATE_TIMED = 3;
    public static final int DEACTIVATE_CHILDCOUNT_TRIGGER = 6;
    public static final int DEACTIVATE_NEVER = 5;
    public static final int DEACTIVATE_AUTOMATIC = 7;
    public static final int DEACTIVATE_WITH_BUTTON = 8;


    /**
     * Filled by setBelongsTo only when a logicCondition attribute exists; update reads isOn from
     * each entry when the condition is AND or OR.
     */
    public ObjectList logicSwitches;
    /**
     * Bag of target indices built in onCreatedAllObjects; activate draws one index from it when
     * isRandom is set.
     */
    public RandomBag randomPicker;
    /**
     * Target chosen by the last random activation; applyDeactivation sends off values only to this
     * one, and before any activation it is 0, so the first target gets the initial off value.
     */
    public int selectedIndex;
    /**
     * Reset to 0 in initialize and raised by each successful activate; activate returns early once
     * it reaches maxActivations.
     */
    public int activationCount;
    public boolean ignoreCollisions;
    public int maxActivations;
    public int activationType;
    public int deactivationType;
    public int animationType;
    public FrameTimer timer;
    public boolean isOn;
    public GameEntity checkCollisionActor;
    public String checkCollisionName;

    /**
     * Set on the first touch and cleared by checkCollisionExitOnUpdate once touching is false, so
     * a continuous overlap triggers handleActivation only once.
     */
    public boolean pendingCollision;

    public float spawnX;
    public float spawnY;
    public float spawnZ;
    public KeyValueMap entityAttributes;
    /**
     * Holds entityInfo.bounds from the constructor; createBody passes it to PolygonShape when the
     * switch has no skeleton.
     */
    public float[] tintValues;
    public SwitchEventData[] actors;
    public boolean isRandom;
    public boolean skipAnimationEvent;
    public boolean isEnemySwitch;
    public boolean applyGravity;
    /**
     * NA makes update return before the logic check, so only AND or OR switches are driven by
     * logicSwitches.
     */
    public logicConditions logicCondition = logicConditions.NA;

    /**
     * Guards _deallocateClass against re-entry while its cleanup runs.
     */
    public boolean deallocating = false;
    public boolean isDisposed = false;
    /**
     * True while an overlap is being reported; update clears it each frame when there is no
     * checkCollisionActor, so it stays true only if onTouch runs again before the next exit check.
     */
    public boolean touching;

    public Switch_v2(EntityMapInfo entityInfo) {
        super(9992, entityInfo);
        setSpawnData(entityInfo.position[0], entityInfo.position[1],
                entityInfo.rotation[2], entityInfo.attributes, entityInfo.bounds);
    }

    public enum logicConditions {
        AND,
        OR,
        NA;
    }

    public SwitchEventData[] getActors(){
        return actors;
    }

    public boolean isPlayerActionPending() {
        // True when a player action would change the state: off with playerAction activation, or
        // on with playerAction deactivation.
        return ((activationType == ACTIVATE_ON_PLAYER_ACTION && !isOn) || (deactivationType == DEACTIVATE_ON_PLAYER_ACTION && isOn));
    }

    public final void setSpawnData(float _x, float _y, float _z, KeyValueMap kvEntity, float[] listBounds) {
        spawnX = _x;
        spawnY = _y;
        spawnZ = _z;
        entityAttributes = kvEntity;
        tintValues = listBounds;
    }

    /**
     * Rebuilds all runtime state from the stored spawn data; both onCreate and resetGameObject go
     * through here.
     */
    private void initialize() {
        ID = 9992;
        // The spawn position is applied only when the parent's ID is -1; otherwise the current
        // position is kept.
        if (parent.ID == -1) {
            position = new Vec3(spawnX, spawnY);
        }

        velocity = new Vec3();

        pendingCollision = false;
        touching = false;
        isOnGround = false;
        activationCount = 0;

        // Order matters: readTriggerConfig sets animationType, isEnemySwitch and maxHP, which
        // createBody then uses to pick the collider and the collision layer.
        loadActors(entityAttributes);
        readTriggerConfig(entityAttributes, spawnZ);
        createBody(entityAttributes, tintValues);
        gameObject = this;
    }

    public final void createBody(KeyValueMap kvEntity, float[] listBounds) {
        // Every style except ANIM_OTHER gets a Spine skeleton with a skeleton-based collider;
        // ANIM_OTHER gets a plain polygon from the stored bounds and no animation.
        if (animationType != ANIM_OTHER) {
            AnimationIds.ensureLoaded();
            animation = new BoneBoundEntity(this , new SpineSkeleton(this, AnimationIds.switchSkeleton, true));
            collision = new CompositeCollider(animation.platformObject.skeleton, this);
            playIdleAnimation();
            applyTintColor(kvEntity);
        } else {
            collision = new PolygonShape(this, listBounds);
        }

        // Layer precedence: an enemy switch wins, then a switch without HP, and any switch with HP
        // goes on the bullet layer.
        if(isEnemySwitch){
            collision.setLayer("switch_with_enemy");
        }else if(maxHP == 0){
            collision.setLayer("switch");
        }else{
            collision.setLayer("switch_with_bullet");
        }

        collision.updatePosition();
    }

    @Override
    public void setKeepAlive() {
        // A missing keepAlive attribute counts as true, so such switches are recorded by name in
        // the LevelManager unless the map opts out.
        String s = entityMapInfo.attributes.getOrDefault("keepAlive", "true");
        keepAlive = Boolean.parseBoolean(s);

        if (keepAlive) {
             LevelManager.getInstance().recordEntityName( this);
        }
    }

    public final void readTriggerConfig(KeyValueMap kvEntity, float rotation) {

        // Unknown values, and the default, leave collisionEnter; "lastWave" also keeps
        // collisionEnter but sets ignoreCollisions, and "enemies" keeps it while setting
        // isEnemySwitch further down.
        String tmp = (String) kvEntity.getOrDefault("activationType", "collisionEnter");
        activationType = ACTIVATE_COLLISION_ENTER;
        if (tmp.equals("collisionStay")) {
            activationType = ACTIVATE_COLLISION_STAY;
        } else if (tmp.equals("playerAction")) {
            activationType = ACTIVATE_ON_PLAYER_ACTION;
        } else if (tmp.equals("rewardBasket")) {
            activationType = ACTIVATE_REWARD_BASKET;
        } else if (tmp.equals("otherSwitch")) {
            activationType = ACTIVATE_CHILDCOUNT_TRIGGER;
        } else if (tmp.equals("automatic")) {
            activationType = ACTIVATE_AUTOMATIC;
        } else if (tmp.equals("button")) {
            activationType = ACTIVATE_WITH_BUTTON;
        } else if (tmp.equals("lastWave")) {
            ignoreCollisions = true;
        }


        // Unknown values, and the default, fall back to deactivating on collision exit.
        tmp = (String) kvEntity.getOrDefault("deactivationType", "collisionExit");
        deactivationType = DEACTIVATE_COLLISION_EXIT;
        if (tmp.equals("collisionEnter")) {
            deactivationType = DEACTIVATE_COLLISION_ENTER;
        } else if (tmp.equals("never")) {
            deactivationType = DEACTIVATE_NEVER;
        } else if (tmp.equals("playerAction")) {
            deactivationType = DEACTIVATE_ON_PLAYER_ACTION;
        } else if (tmp.equals("timer")) {
            deactivationType = DEACTIVATE_TIMED;
            // The timer is created only for the "timer" mode, with a duration of 1 second when
            // timerSec is absent; activate starts it and updateTimer counts it down.
            float timerSec = Float.parseFloat((String) kvEntity.getOrDefault("timerSec", "1"));
            timer = new FrameTimer(timerSec);

        } else if (tmp.equals("otherSwitch")) {
            deactivationType = DEACTIVATE_CHILDCOUNT_TRIGGER;
        } else if (tmp.equals("automatic")) {
            deactivationType = DEACTIVATE_AUTOMATIC;
        }
        else if (tmp.equals("button")) {
            deactivationType = DEACTIVATE_WITH_BUTTON;
        }

        // Without an hp attribute maxHP keeps its earlier value; a non-zero maxHP enables damage
        // activation, the bullet collision layer and the HP refill on deactivation.
        if(entityMapInfo.attributes.containsKey("hp")){
            this.maxHP = Float.parseFloat(entityMapInfo.attributes.get("hp"));
            this.currentHP = maxHP;
        }

        // The attribute only needs to be present; its value is never read.
        if(entityMapInfo.attributes.containsKey("isRandom")){
            isRandom = true;

        }
        if(((String) kvEntity.getOrDefault("activationType", "collisionEnter")).equals("enemies")){
            isEnemySwitch = true;
        }

        String animationsHas = "";
        animationsHas = (String) kvEntity.getOrDefault("animationType", "false");
        // Anything other than "lights" or "lever", including the "false" default, means
        // ANIM_OTHER.
        animationType = ANIM_OTHER;
        if (animationsHas.equals("lights")) {
            animationType = ANIM_LIGHTS;
        } else if (animationsHas.equals("lever")) {
            animationType = ANIM_LEVER;
        }

        String gravity = "";
        gravity = (String) kvEntity.getOrDefault("applyGravity", "true");
        // Gravity is on unless the attribute is something other than "true", and it is always
        // forced off for ANIM_OTHER, which has no skeleton.
        if (gravity.equals("true")) {
            applyGravity = true;
        }

        if (animationType == ANIM_OTHER) {
            applyGravity = false;
        }

        // The default of -1 equals ALWAYS_ACTIVE; for example, "2" lets activate succeed twice
        // until the next initialize.
        maxActivations = Integer.parseInt((String) kvEntity.getOrDefault("maxActivation", "-1"));

        setParentName(kvEntity);
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void onCreate() {
        initialize();
    }

    @Override
    public void _deallocateClass() {
        // Set for the whole cleanup so a nested call, for example through checkCollisionActor,
        // returns at once.
        if (deallocating) {
            return;
        }

        deallocating = true;
        // variables cleanup
        actors = null;
        applyGravity = false;
        if (timer != null) {
            this.timer.resetFlag();
        }
        timer = null;
        if (checkCollisionActor != null) {
            checkCollisionActor._deallocateClass();
        }

        checkCollisionActor = null;


        entityAttributes = null;
        tintValues = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect cameraPortREct) {
        // A running timer keeps the switch updating even when the base class would skip it, so a
        // timed deactivation still fires.
        if (timer != null && timer.isRunning()) {
            return true;
        }
        return super.shouldUpdateObject(cameraPortREct);
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs after every entity exists, because target names are resolved through
        // LevelManager.namedEntities.
        linkActors();

        int length = actors.length;
        // The keys are the target indices 0 to length-1; with three targets the bag holds 0, 1 and
        // 2.
        Integer[] keys = new Integer[length];
        for (int i = 0; i < length; i++) {
            keys[i] = i;
        }

        randomPicker = new RandomBag(keys);
    }

    public final void linkActors() {
        for (int i = 0; i < actors.length; i++) {
            String name = actors[i].getName();
            GameEntity ga = findActor(name);

            // A missing name is only logged, and that slot keeps a null entity.
            if (ga == null)
                GameLog.logError(this.name + " could not find actor: " + name);

            actors[i].setEntity(ga);
        }

        String belongs = (String) entityAttributes.get("belongsTo");
        if (belongs != null) {
            setBelongsTo(belongs);
        }

        // The entity looked up here is polled in each update with checkCollisionActor instead of
        // relying on collision callbacks.
        if (entityAttributes.containsKey("checkCollisionWith")) {
            checkCollisionName = (String) entityAttributes.get("checkCollisionWith");
            checkCollisionActor = (GameEntity) LevelManager.namedEntities.get(checkCollisionName);
        }


        // Sends every target its off value once at start, leaving isOn false; passing true lets
        // sendDeactivateEvents skip WaveManager targets.
        applyDeactivation(true);
        skipAnimationEvent = true;    // the next switch sound is skipped
    }

    @Override
    public void resetGameObject() {
        // The reset replays the full creation sequence: initialize, then the target linking that
        // onCreatedAllObjects would do.
        initialize();
        linkActors();
    }


    public void activate() {
        if (isDisposed) {
            return;
        }
        // With maxActivations 1, the second call finds activationCount at 1 and returns without
        // effects.
        if (maxActivations != ALWAYS_ACTIVE) {
            if (activationCount >= maxActivations) {
                return;
            }
        }

        if (name.equals("Switch.010")) {
            DebugManager.logInfo("asdadas");
        }
        if (name.equals("Switch.013")) {
            DebugManager.logInfo("asdadas2");
        }
        if (name.equals("Switch.011")) {
            DebugManager.logInfo("asdadas1");
        }
        if (name.equals("Switch.016")) {
            DebugManager.logInfo("asdadas2");
        }
        if (name.equals("Switch.006")) {
            DebugManager.logInfo("asdadas2");
        }

        // Counted before any effects are applied, so the limit includes this activation.
        activationCount++;
        if (animation != null) {
            playActivateAnimation();
        }
        // Only the timer deactivation mode creates a timer, so other modes skip this.
        if (timer != null) {
            timer.start();
        }

        if (!isRandom) {
            for (int i = 0; i < actors.length; i++) {
                sendActivateEvents(actors[i]);
            }
        } else {
            // In random mode only the drawn target receives its on value, and that index is
            // remembered for the matching off event.
            selectedIndex = (Integer) randomPicker.next();
            sendActivateEvents(actors[selectedIndex]);
        }

        // Set last, so event handlers run while isOn still has its old value.
        isOn = true;
    }

    public final void toggle() {
        if (isOn) {
            deactivate();
        } else {
            activate();
        }
    }

    public void deactivate() {
        applyDeactivation(false);
    }

    @Override
    public void onSwitchEvent(Switch_v2 newRoot, String sender, String val) {
        // The match is a substring test, so any sender name containing "ignoreCollisions" sets the
        // flag.
        if (sender.contains("ignoreCollisions")) {
            ignoreCollisions = Boolean.parseBoolean(val);
        }
    }


    @Override
    public void onSwitchEvent(Switch_v2 newRoot, String sender, float val) {
        // "deactivate" also contains "activate", so the value decides: any non-zero value turns
        // the switch on and 0 turns it off.
        if (sender.contains("activate")) {
            if (val != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (sender.contains("ignoreCollisions")) {
            // Only exactly 1 sets the flag; any other number clears it.
            ignoreCollisions = (val == 1);
        }
    }

    @Override
    public void animationStateComplete(int animationID) {
        // When the lever's on or off animation ends, the matching idle animation takes over, so
        // the lever rests in its new pose.
        if (animationID == AnimationNames.switchOn) {
            animation.setAnimation(AnimationNames.switchOnIdle, false, -1);
        } else if (animationID == AnimationNames.switchOff) {
            animation.setAnimation(AnimationNames.switchOffIdle, false, -1);
        }
    }

    public final void playIdleAnimation() {
        // The lights style plays its off animation and the switch sound; other styles play the
        // lever's off animation.
        if (animationType == ANIM_LIGHTS) {
            animation.setAnimation(AnimationNames.lightsOff, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(AnimationNames.switchOff, false, 1);
        }
    }

    public final void playActivateAnimation() {
        if (animationType == ANIM_LIGHTS) {
            animation.setAnimation(AnimationNames.lightsOn, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(AnimationNames.switchOn, false, 1);
        }
    }

    public final void applyTintColor(KeyValueMap info) {

        // Defaults to opaque white when no tintColor is given; a given string must parse to at
        // least four numbers (red, green, blue, alpha).
        float[] tintColor = {1, 1, 1, 1};
        if (info != null) {
            if (info.get("tintColor") != null) {
                String tintColorString = (String) info.get("tintColor");
                tintColor = GeometryUtil.parseFloatArray(tintColorString);
            }
        }

        this.tintColor = new Color(tintColor[0], tintColor[1], tintColor[2], tintColor[3]);
        animation.platformObject.skeleton.setColor(this.tintColor);
    }

    public final void playSwitchSound() {
        // Consumes a pending skip set after linking, so one sound is dropped and later ones play.
        if (skipAnimationEvent) {
            skipAnimationEvent = false;
            return;
        }
        if (animation != null) {
            int id = animation.animationId;
            // The sound is played only while a lights animation is current.
            if (id != AnimationNames.lightsOn && id != AnimationNames.lightsOff) {
                return;
            }
            SoundManager.playSoundBasic(379, false);
        }
    }

    public void updateCollision() {
        this.collision.updatePosition();
    }

    @Override
    public void update() {

        // Collision exit and stay checks run before touching may be cleared below, so they see the
        // state from the previous frame's callbacks.
        saveOldParameters();

        checkCollisionExitOnUpdate();

        checkCollisionStay();

        if (applyGravity) {
            applyGravity();
            snapToGround();
        }

        // With a watched entity, touching is recomputed from a direct overlap test; otherwise it
        // is cleared so collision callbacks must set it again.
        if (checkCollisionActor != null) {
            checkCollisionActor();
        } else {
            touching = false;
        }


        if (deactivationType == DEACTIVATE_TIMED) {
            updateTimer();
        }

        if (animation != null) {
            animation.updateTransformSkipFrames(3);
        }

        updateCollision();
        updateChildren();
        boolean execute = false;
        // AND starts at true and OR at false; with switches A on and B off, AND gives false and OR
        // gives true, and an empty list gives true for AND.
        switch (logicCondition){
            case AND: execute = true;
            for(int i =0 ; i< logicSwitches.count();i++){
                execute=execute && (((Switch_v2)logicSwitches.get(i)).isOn);
            }
                break;
            case OR:execute = false;
                for(int i =0 ; i< logicSwitches.count();i++){
                    execute = execute || ((Switch_v2)logicSwitches.get(i)).isOn;

                }
                break;
            default:
                return;
        }
        // The logic can only turn the switch on; it never turns it off when the inputs change.
        if(execute == true && !isOn){
            activate();
        }
    }

    private void applyGravity() {
        if (isOnGround) {
            return;
        }

        // Y grows downward here; velocity rises by 0.5 per update to a cap of 8, reached after 16
        // updates from rest.
        velocity.coordY += 0.5f;
        if (velocity.coordY > 8) {
            velocity.coordY = 8;
        }

        position.coordY += velocity.coordY * deltaTime;
    }

    public final void snapToGround() {
        PolygonCollider genPoly = null;
        isOnGround = false;
        // Probes one unit below the bottom edge of the collider, taking position as its centre.
        float yPos = position.coordY + collision.getHeight() / 2 + 1;
        LevelManager lm =  LevelManager.getInstance();
        genPoly = lm.pickEntity(position.coordX, yPos, belowCollisionPoly);

        // The last polygon found is kept in belowCollisionPoly, so a miss does not clear it.
        if (genPoly != null) {
            belowCollisionPoly = genPoly;
        }

        // skip when there is no polygon below or it does not collide
        if (genPoly == null || genPoly.hurtNoCollisionCollider) {

        } else {
            // Of the polygon's surface heights at this x, the one closest to the current y is
            // used, and the centre is set so the bottom rests on it.
            float[] yRange = genPoly.getYRange(position.coordX);
            float y = yRange[GeometryUtil.closestIndex(yRange, position.coordY)];

            position.coordY = y - collision.getHeight() / 2;


            isOnGround = true;
        }
    }

    public final void updateTimer() {
        if (timer != null) {
            if (timer.isRunning()) {
                // advance reports completion; the timer is then stopped before deactivating so it
                // is not restarted by update.
                boolean finished = timer.advance(deltaTime);
                if (finished) {
                    this.timer.stop();
                    deactivate();
                }

            }
        }

    }

    public final void checkCollisionStay(){
        // Activates on every update while touching, so only maxActivations or the on state of the
        // targets limits repeats.
        if(activationType == ACTIVATE_COLLISION_STAY && touching && ignoreCollisions == false) {
            activate();
        }
    }
    public final void checkCollisionActor() {
        // Previous collision results on the watched entity are cleared first, so the overlap test
        // reflects only the current collider.
        checkCollisionActor.clearCollisions();
        if (checkCollisionActor.isCollisionWith(collision)) {
            onTouch();
        }else{
            touching = false;
        }
    }

    /**
     * Expects entries like "name, attr, value1, value2" separated by "|"; each entry needs at
     * least four comma fields, and the attribute must exist.
     */
    public final void loadActors(KeyValueMap kvEntity) {
        String actorAttrs = (String) kvEntity.get("actorAttributes");
        actorAttrs = actorAttrs.trim();
        String[] picks = GeometryUtil.splitString(actorAttrs, "|");
        SwitchEventData[] actorList = new SwitchEventData[picks.length];
        for (int i = 0; i < picks.length; i++) {
            String actorSeq = picks[i];
            String[] ball = GeometryUtil.split(actorSeq, ",");

            for (int j = 0; j < ball.length; j++) {
                actorList[i] = new SwitchEventData();
                String name = ball[0];
                name = name.trim();
                actorList[i].setName(name);


                String attr = ball[1];
                attr = attr.trim();
                actorList[i].setAttr(attr);

                String onVal = ball[2];
                onVal = onVal.trim();
                String offVal = ball[3];
                offVal = offVal.trim();

                try {
                    // "DONT_CARE" or "---" is stored as the -999 sentinel, which makes the send
                    // methods skip that target.
                    if (!onVal.equalsIgnoreCase("DONT_CARE") && !onVal.equalsIgnoreCase("---")) {
                        float xx = Float.parseFloat(onVal);
                        actorList[i].setOffValue(xx);

                    } else {
                        actorList[i].setOffValue(-999);
                    }

                    if (!offVal.equalsIgnoreCase("DONT_CARE") && !offVal.equalsIgnoreCase("---")) {
                        float yy = Float.parseFloat(offVal);
                        actorList[i].setOnValue(yy);
                    } else {
                        actorList[i].setOnValue(-999);
                    }

                } catch (NumberFormatException nfe) {
                    if (!onVal.equalsIgnoreCase("DONT_CARE") && !onVal.equalsIgnoreCase("---")) {

                        actorList[i].setOffAttr(onVal);

                    } else {
                        actorList[i].setOffAttr("---");
                    }

                    if (!offVal.equalsIgnoreCase("DONT_CARE") && !offVal.equalsIgnoreCase("---")) {

                        actorList[i].setOnAttr(offVal);
                    } else {
                        actorList[i].setOnAttr("---");
                    }
                }


            }
        }
        this.actors = actorList;
    }

    public final void sendActivateEvents(SwitchEventData actor) {
        // A -999 value from the actor list means this target gets nothing on activation.
        if (actor.getOnValue() == -999) {
            return;
        }

        GameEntity ga = actor.getEntity();
        // A target with ID 100 fans the event out to every enemy currently in the game world.
        if(ga.ID == 100){
            ObjectCursor enemies =  GameplayScreen.gameWorld.getEnemies().cursor();
            while (enemies.next()){
                sendActivateEvent(actor, (EnemyEntity) enemies.current());
            }
        }else{
            sendActivateEvent(actor, ga);
        }

    }

    public final void sendActivateEvent(SwitchEventData actor, GameEntity ga) {
        // A null string attribute means the numeric value is sent; otherwise the string is sent
        // unless it is "---".
        if (actor.getOnAttr() == null) {
            ga.entitySwitchEvent(this, actor.getAttr(), actor.getOnValue());
        } else {
            if (!actor.getOnAttr().equalsIgnoreCase("---")) {
                ga.entitySwitchEvent(this, actor.getAttr(), actor.getOnAttr());
            }
        }
    }
    public final void sendDeactivateEvent(SwitchEventData actor, GameEntity ga) {
        if (actor.getOffAttr() == null) {
            ga.entitySwitchEvent(this, actor.getAttr(), actor.getOffValue());
        } else {
            if (!actor.getOffAttr().equalsIgnoreCase("---")) {
                ga.entitySwitchEvent(this, actor.getAttr(), actor.getOffAttr());
            }
        }
    }
    public final void sendDeactivateEvents(SwitchEventData actor, boolean firstTime) {
        if (actor.getOffValue() == -999) {
            return;
        }

        GameEntity ga = actor.getEntity();

        // During the initial deactivation a WaveManager target gets no off event.
        if (firstTime && (ga instanceof WaveManager)) {
            return;
        }
        if(ga.ID == 100){
            ObjectCursor enemies =  GameplayScreen.gameWorld.getEnemies().cursor();
            while (enemies.next()){
                sendDeactivateEvent(actor, (EnemyEntity) enemies.current());
            }
        }else{

            sendDeactivateEvent(actor, ga);
        }

    }

    /**
     * Shared by deactivate, at runtime, and by linkActors, at start with firstTime true; it does
     * not touch activationCount, so the activation limit stays consumed.
     */
    public void applyDeactivation(boolean firstTime) {
        if (isDisposed) {
            return;
        }
        DebugManager.logInfo("Switch Dectivate: " + this);

        if (animation != null) {
            playIdleAnimation();
        }
        if (isRandom == false) {
            for (int i = 0; i < actors.length; i++) {
                sendDeactivateEvents(actors[i], firstTime);
            }
        } else {
            // Random switches undo only the target picked by the last activation.
            sendDeactivateEvents(actors[selectedIndex], firstTime);
        }
        // Refills HP so a damage-activated switch can be shot on again after turning off.
        if(maxHP!=0){
            currentHP = maxHP;
        }
        isOn = false;
    }

    public final GameEntity findActor(String s) {
        GameEntity ga = (GameEntity) LevelManager.namedEntities.get(s);

        // Names containing "currentCam" that are not registered fall back to a camera lookup.
        if(ga == null && s.contains("currentCam")) {
            ga = CameraEventHandler.findCamera(null);
        }

        return ga;
    }

    @Override
    public void animationEvent(int trackID, float time, String msg) {
    }

    @Override
    public void delayedUpdate() {
    }

    public void paintConnection(PolygonSpriteBatch gl, Vec3 feelerRect) {
        if (actors == null) {
            return;
        }
        for (int i = 0; i < actors.length; i++) {
            GameEntity firstEntity = actors[i].getEntity();

            // The first camera target stops drawing for all remaining targets, while a null entity
            // skips only its own line.
            if (firstEntity instanceof CameraEventHandler) {
                break;
            }
            if (firstEntity == null){
                continue;
            }
            // Each link is drawn in two segments via the midpoint, in two shades, so the direction
            // from switch to target shows; feelerRect shifts world coordinates to the view.
            float midX = (firstEntity.position.coordX + position.coordX) / 2;
            float midY = (firstEntity.position.coordY + position.coordY) / 2;
            Bitmap.drawLine(gl, position.coordX - feelerRect.coordX, position.coordY - feelerRect.coordY, midX - feelerRect.coordX, midY - feelerRect.coordY, 3, 0x00, 0xFF, 0xFF, 0xFF);
            Bitmap.drawLine(gl, midX - feelerRect.coordX, midY - feelerRect.coordY, firstEntity.position.coordX - feelerRect.coordX, firstEntity.position.coordY - feelerRect.coordY, 3, 0x00, 0x99, 0xFF, 0xFF);
        }
    }



    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getMinX();
            right = collision.getMaxX();
            top = collision.getMinY();
            bottom = collision.getMaxY();
        }
    }
    public final void setBelongsTo(String belongs) {
        // With logicCondition, belongsTo is a comma-separated list of switch names whose on states
        // feed the AND or OR in update.
        if (entityAttributes.containsKey("logicCondition")) {
            String[] names = belongs.split(",");
            logicSwitches = new ObjectList();
            for(int i =0; i < names.length;i++){
                // Names are used as split, without trimming, and each entry is cast to Switch_v2.
                logicSwitches.add((Switch_v2) LevelManager.getInstance().namedEntities.get(names[i]));
            }
            logicCondition = parseLogicCondition(((String) entityAttributes.get("logicCondition")).toLowerCase());
        } else {
            GameEntity ga = (GameEntity) LevelManager.namedEntities.get(belongs);
            // Without logicCondition, belongsTo is linked only when it names an entity with ID
            // 113, which is then treated as a ChildCountTrigger.
            if (ga == null || ga.ID != 113) {
                return;
            }

            linkPlatform((ChildCountTrigger) ga);

            // Overrides the configured activation type once the switch is linked to that trigger.
            activationType = ACTIVATE_REWARD_BASKET;
        }
    }

    public final logicConditions parseLogicCondition(String kvEntity){
        // The caller lowercases the value, so "AND" and "Or" also match; anything else gives NA.
        switch(kvEntity){
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
            default:
                return logicConditions.NA;
        }
    }

    public final void linkPlatform(ChildCountTrigger ccp) {
        ccp.linkedSwitch = this;
        for (int i = 0; i < actors.length; i++) {
            // The trigger's cached position takes the on values of positionX and positionY
            // targets, with the Y value negated.
            if (actors[i].getAttr().equalsIgnoreCase("positionX")) {
                ccp.cachedPosition.coordX = actors[i].getOnValue();
            }
            if (actors[i].getAttr().equalsIgnoreCase("positionY")) {
                ccp.cachedPosition.coordY = -actors[i].getOnValue();
            }
        }

    }

    @Override
    public void paint(PolygonSpriteBatch gl, Vec3 feelerRect) {
        if (animation != null) {
            SpineSkeleton.drawSkeletonAt(gl, this.animation.platformObject.skeleton, feelerRect);
        }

        // HP text is drawn only in top-level debug mode and only for switches with HP.
        if (DebugManager.topLevelDebug) {
            if (maxHP > 0) {
                drawString(gl, "Switch HP: " + currentHP,0,feelerRect);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch gl, Vec3 feelerRect) {
        super.paintDebug(gl, feelerRect);
        drawBounds(gl, feelerRect);
        collision.draw(gl, feelerRect);
        drawString(gl, isOn ? "on " : "off ",-50,feelerRect);
    }

    public void onAutomatic() {
        // With a watched entity, touching is decided by polling in update instead, so the
        // automatic event is ignored.
        if (checkCollisionActor == null) {
            onTouch();
        }
    }

    @Override
    public void onAwake() {
        // Automatic switches turn on when they wake and, with automatic deactivation, off when
        // they sleep.
        if (activationType == ACTIVATE_AUTOMATIC && !isOn) {
            activate();
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        if (deactivationType == DEACTIVATE_AUTOMATIC) {
            deactivate();
        }
    }

    public final void checkCollisionExitOnUpdate() {
        // A collision ended when an overlap was pending and no touch was reported since the last
        // update; the pending flag is cleared even while collisions are ignored.
        if (pendingCollision && touching == false) {
            if(ignoreCollisions == false)
                deactivateOnCollisionExit();
            pendingCollision = false;
        }
    }

    public final void deactivateOnCollisionExit() {
        if (deactivationType == DEACTIVATE_COLLISION_EXIT) {
            deactivate();
        }
    }

    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    @Override
    public void takeDamage(GameEntity knifeGameEntity,float damage) {
        if (ignoreCollisions)
            return;

        // Only damage from a source of type 1 counts; once HP is 0, further hits are ignored until
        // deactivation refills it.
        if (knifeGameEntity.type == 1) {
            if (currentHP > 0) {
                currentHP -= damage;
            } else {
                return;
            }

            // With hp 3 and two hits of 2, HP goes 1, then -1, is clamped to 0, and the switch
            // activates.
            if (currentHP <= 0) {
                currentHP = 0;
                activate();
            }
        }
    }

    @Override
    public void onCinematicEvent(String value, String[] args, Cinematic c) {
        if (value.equalsIgnoreCase("activate")) {
            activate();
        } else if (value.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (value.equalsIgnoreCase("ignoreCollisions")) {
            // The flag comes from the second argument, and only "1" sets it.
            ignoreCollisions = args[1].equals("1") ? true : false;
        }
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // A skeleton switch settles on top of a platform that is itself airborne, becoming its
        // child so it moves with it.
        if (AnimationNames.isPlatformType(other.ID) && animationType != ANIM_OTHER) {
            if (position.coordY + collision.getHeight() / 2.0f > other.collision.getMinY() &&  !other.isOnGround) {
                velocity.coordY = 0;
                isOnGround = true;
                other.addChild(this);
                // The centre is placed so the bottom edge sits 3 units below the platform's top,
                // overlapping it slightly.
                position.coordY = other.collision.getMinY() - (collision.getHeight() / 2.0f) + 3;
            }
        } else if (other.isEnemy) {
            onTouch();
        }
        return false;
    }

    public final void onTouch() {
        // Only the first touch of an overlap runs the activation logic; later touches just refresh
        // the flags.
        if (!pendingCollision && !ignoreCollisions) {
            handleActivation();
        }
        touching = true;
        pendingCollision = true;
    }

    @Override
    public void onExternalEvent(int name, GameEntity reason) {
        // Event 10 applies the sender's damage, 604 forces activation, and 605, 603 and 608 route
        // to player action, automatic touch and button handling.
        switch (name) {
            case 10:
                takeDamage(reason, reason.damage);
                break;
            case 604:
                activate();
                break;
            case 605:
                onPlayerAction();
                break;
            case 603:
                onAutomatic();
                break;
            case 608:
                onButtonPressed();
                break;
        }
    }

    public final void onButtonPressed() {
        // A press turns the switch on or off only when the matching type is the button mode.
        if(!isOn && activationType == ACTIVATE_WITH_BUTTON){
            activate();
        }else if(isOn && deactivationType == DEACTIVATE_WITH_BUTTON){
            deactivate();
        }
    }

    public final void onPlayerAction() {
        // While collisions are ignored, player actions are ignored too.
        if (ignoreCollisions) {
            return;
        }
        if (!isOn && activationType == ACTIVATE_ON_PLAYER_ACTION) {
            activate();
        } else if (isOn && deactivationType == DEACTIVATE_ON_PLAYER_ACTION) {
            deactivate();
        }
    }

    public final void handleActivation() {
        // When both modes are collisionEnter, each new touch flips the state; otherwise a touch
        // can only do what its own mode allows for the current state.
        if (activationType == ACTIVATE_COLLISION_ENTER && deactivationType == DEACTIVATE_COLLISION_ENTER) {
            toggle();
        } else {
            if (activationType == ACTIVATE_COLLISION_ENTER && !isOn) {
                activate();
            }

            if (deactivationType == DEACTIVATE_COLLISION_ENTER && isOn) {
                deactivate();
            }
        }
    }
}
