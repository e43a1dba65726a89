/*
 * A formation projectile. A Spine skeleton, loaded once per formation name and shared through a
 * static cache, plays its "animation" track. When started it spawns a CustomVFX child bound to
 * each bone whose name contains "energyBall". A switch "activate" with value 1 or event 604 starts
 * it. After that, update grows the scale by 0.01 per frame up to 1, then moves by velocity, and
 * marks the object for removal when removeTimer fires. Events 606 and 607 go to the parent wave,
 * and 611 removes the object if removeOnOwnerDie is set.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.debug.DebugManager;
import animation.entity.SkeletonAsset;
import enemy.EnemyBase;

public class FormationAttackObject extends AnimatedGameObject {

    public float removeTime;
    public String formationName;
    public FrameTimer removeTimer;
    public String objectAnim;
    public float animationSpeed;
    public boolean started;
    public Array<Bone> energyBones;
    public ObjectList vfxChildren;
    public EnemyBase spawner;
    public static KeyValueMap imageCache = new KeyValueMap();
    public static final int animationKey = PlatformService2.hashString("animation");
    public boolean removeOnOwnerDie;
    public boolean deallocated = false;
    public FormationAttackObject(EntityMapInfo mapInfo) {
        super(428, mapInfo);
        readProperties(mapInfo.attributes);
        initialize();
        updateObjectBounds();
        isBullet = true;
    }
    private void readProperties(KeyValueMap attributes) {
        // A non-numeric speed, speed-scale or time attribute makes Float.parseFloat throw
        // NumberFormatException, failing construction.
        velocity.coordX =  Float.parseFloat((String) attributes.getOrDefault("speedX","0"));
        velocity.coordY = Float.parseFloat((String) attributes.getOrDefault("speedY","0"));
        formationName = (String) attributes.getOrDefault("formationName","star");
        objectAnim = (String) attributes.getOrDefault("objectAnim","energyBall9");
        animationSpeed = Float.parseFloat((String) attributes.getOrDefault("animationSpeed","1"));
        removeTime = Float.parseFloat((String) attributes.getOrDefault("removeTime","300"));
        removeOnOwnerDie = Boolean.parseBoolean((String) attributes.getOrDefault("removeOnOwnerDie","true"));
    }

    public static void _initStatic(){
        imageCache = new KeyValueMap();
    }
    /**
     * Disposes every cached skeleton and drops the map; loadImage creates a new map on its next
     * call and builds each skeleton again.
     */
    public static void clearImageCache(){
        if(imageCache == null)return;
        ObjectCursor iterator = imageCache.keyIterator();
        while (iterator.next()){
            ((SkeletonAsset)imageCache.get(iterator.current())).dispose();
        }
        if(imageCache != null){
            imageCache.clear();
        }
        imageCache = null;
    }

    public void startFormation(){
        started = true;
        collectEnergyBones();
        vfxChildren = new ObjectList();
        for(int i=0;i<energyBones.size;i++) {
            // The name is written into this object's own map info before each child is built, so
            // every child reads the same objectAnim.
            entityMapInfo.attributes.put("animationName", objectAnim);
            CustomVFX vfx = new CustomVFX(entityMapInfo, energyBones.get(i));
            // Adds a random fraction of up to about 1 so sibling effects get differing draw
            // orders.
            vfx.drawOrder = drawOrder + (PlatformService2.randomIntInRange(0,100)/100f);
            // Bone 3 is named "CustomVFX.003" and bone 12 "CustomVFX.0012".
            vfx.name = "CustomVFX.00"+i;
            // The spawner comes from onCreatedAllObjects, so a formation started before that
            // lookup gives its children a null spawner.
            vfx.spawner = spawner;
            EntitySpawner.addEntityAndObject(LevelManager.getInstance(),vfx, vfx.name);
            vfxChildren.add(vfx);
            addChild(vfx);
        }
        removeTimer.resetFlag();
    }
    /**
     * Cached by skeleton name, so all formations of one shape share one asset. The scale comes
     * from AnimationIds.formationAttackScale, not from this object.
     */
    public final SkeletonAsset loadImage(String skeletonName) {
        if(imageCache == null) imageCache = new KeyValueMap();
        SkeletonAsset image = (SkeletonAsset) imageCache.get(skeletonName);
        if(image == null) {
            image = new SkeletonAsset("Images/GameObjects/FormationAttack/" + skeletonName, AnimationIds.formationAttackScale);
            imageCache.put(skeletonName, image);
        }
        return image;
    }
    public final void collectEnergyBones() {
        Array allBones = animation.platformObject.skeleton.getBones();
        energyBones = new Array<>();
        for(int i = 0; i < allBones.size; i++){
            if(allBones.get(i).toString().contains("energyBall")){
                energyBones.add((Bone) allBones.get(i));
            }
        }
    }

    @Override
    public void _deallocateClass(){
        // The flag makes a nested call a no-op and is cleared at the end for reuse. Child effects
        // are only unreferenced here, not deallocated.
        if (deallocated) return;
        deallocated = true;
        energyBones = null;
        vfxChildren = null;
        if(removeTimer != null) removeTimer.deallocate();
        removeTimer = null;
        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {
        // Goes through onExternalEvent so that destruction reports 607 to the wave the same way an
        // external 607 does.
        if(parentWave != null){
            onExternalEvent(607,this);
        }
    }

    @Override
    public void onExternalEvent(int event, GameEntity sender) {
        switch (event) {
            // 606 and 607 dereference parentWave without a check, so they may only arrive when the
            // object belongs to a wave; the wave is passed as its own sender.
            case 607 -> {
                parentWave.onExternalEvent(607, parentWave);
            }
            case 604 -> {
                startFormation();
            }
            case 606 -> {
                parentWave.onExternalEvent(606, parentWave);
            }
            case 611 -> {
                if(removeOnOwnerDie)setRemove(true);
            }
        }


    }

    public void initialize() {
        // Must run before update, which reads removeTimer and animation. The root bone gets the
        // object's current scale so the first pose matches it.
        removeTimer = new FrameTimer(removeTime);
        animation = new BoneBoundEntity(this, loadImage(formationName));
        animation.setAnimation(animationKey, false, -1);
        animation.platformObject.setTimeScale(animationSpeed);
        animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.updateTransform();
    }

    @Override
    public void onCreatedAllObjects() {
        // Resolved here, after every object exists, because the named entity may be created after
        // this one.
        String spawnerUID = (String) entityMapInfo.attributes.get("spawner");
        if(spawnerUID != null){
            spawner = (EnemyBase)LevelManager.namedEntities.get(spawnerUID);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String command, float value) {
        if (command.equals("activate") && value == 1) {
            startFormation();
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        if (DebugManager.collisionsAndPaths) {
            for (int i = 0; energyBones != null && i < energyBones.size; i++) {
                Bitmap.drawPixel(polygonSpriteBatch, (int) energyBones.get(i).getWorldX() - cameraPosition.coordX - 10, (int) energyBones.get(i).getWorldY() - cameraPosition.coordY - 10, 20, 20, 255, 255, 0, 255);
            }
        }
        if (DebugManager.showEntityProperties) {
            entityProperiesDebug.add("animSpeed: " + animation.platformObject.getTimeScaleValue());
        }
        drawBounds(polygonSpriteBatch, cameraPosition);
    }


    @Override
    public boolean onCollision(AnimatedGameObject otherObject) {
        return false;
    }

    @Override
    public void update() {
        if(started) {
            // Stopping the timer after it fires means removal is requested once.
            if (removeTimer.advance(deltaTime)) {
                setRemove(true);
                removeTimer.stop();
            }
            // The object stays in place while growing: from scale 0.5 it takes about 50 frames to
            // reach 1 before velocity applies.
            if(getScaleX()<1){
                setScale(getScaleX()+0.01f);
            }
            else {
                position.coordX += velocity.coordX * deltaTime;
                position.coordY += velocity.coordY * deltaTime;
            }
            animation.platformObject.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }
        // Runs even before start, so the skeleton transform keeps following the object.
        animation.updateTransform();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public EnemyHud getHealthBar(EntityMapInfo mapInfo) {
        return null;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {

    }
}
