/*
 * A map-placed effect entity that runs either a Spine skeleton animation or a timeline particle
 * effect, chosen by the isTimelineFX attribute. Construction loads a static config once, reads
 * per-instance attributes with config defaults, then initialize builds the animation or particle
 * effect and collision and applies the starting active state. Each frame updateBehavior follows
 * the parent or attach bone, moves the collider, advances particles and, every 31 particle
 * updates, refreshes looping sound volumes. Switch and cinematic events call activate and
 * deactivate, which move the collider between a damaging layer and "ignoreCollisions" and start or
 * stop particles and sounds.
 */
package com.taltavik.newgameproject;

import cinematic.Cinematic;
import collision.PolygonCollider;
import collision.RectShape;
import collision.SkeletonCollider;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.platform.SpineSkeleton;
import app.debug.DebugManager;
import effects.ParticleEffectManager;
import enemy.EnemyBase;
import app.gun.HammerGun;
import app.common.ObjectCursor;
import app.common.PlatformService2;
import app.common.SoundEffect;
import app.common.KeyValueMap;

public class CustomVFX extends EnemyBase implements SoundCallback
{
    /**
     * World position source applied after parentBone each frame, so it overrides the parent-bone
     * position but not the particle translation done before it.
     */
    public Bone attachBone;
    /**
     * Shared across all instances; loaded lazily by loadConfig and released by _deallocateStatic,
     * it supplies the fallback value for each numeric attribute.
     */
    public static EnemyConfig vfxConfig;
    public String animationName;
    public boolean rotateWithParentBone;
    public boolean timelineFX;
    public ParticleEffect particleEffect;
    public RectShape effectCollision;
    public int loopCount;
    public boolean isSpawnedByEnemy;
    public EnemyBase spawner;
    public boolean ignoreParentBoneScale;
    public boolean soundLooping;
    /**
     * Only filled by onEvent when soundLooping is set, so only looping instances are later stopped
     * or re-volumed.
     */
    public KeyValueMap soundIds = new KeyValueMap(); // stores sound manager indexs against sound ids
    /**
     * Counts particle updates; reset to zero once it passes 30.
     */
    public int frameCounter;
    /**
     * When set and active, both visibility checks report true whatever rect is passed.
     */
    public boolean alwaysUpdate;
    public boolean active; // on by default
    /**
     * Reentry guard for _deallocateClass.
     */
    public boolean deallocating=false;
    /**
     * this(eme) runs initialize before attachBone is assigned, so the bone is first applied on the
     * next updateBehavior.
     */
    public CustomVFX(EntityMapInfo eme, Bone boneToAttach)
    {
        this(eme);
        attachBone =boneToAttach;
    }

    public CustomVFX(EntityMapInfo eme)
    {
        super(342, eme);
        isVfxEntity = true;

        // Must run before loadParameters, whose defaults read vfxConfig.
        loadConfig();
        loadParameters(eme.attributes);

        // initialize sets collision or effectCollision, which updateObjectBounds then reads.
        initialize();
        updateObjectBounds();

        doesShockDamage = true;
        this.targetable = false;

    }

    /**
     * Restarts the animation; for timeline effects also restarts particles, gives them a new empty
     * RectShape as bounds and plays a random row of their sounds.
     */
    private void activate()
    {
        playAnimation();
        active = true;
        if(this.collision!=null){
            if (isSpawnedByEnemy)
                collision.setLayer("enemyExplosion");
            else
                collision.setLayer("environmentalDamage");
        }

        if (timelineFX && particleEffect!=null)
        {
            particleEffect.restart();
            effectCollision = new RectShape(null);
            particleEffect.bounds = effectCollision;
            playSoundEffects();
        }
    }


    /**
     * Keeps the collider but moves it to a non-damaging layer, so activate can restore it without
     * rebuilding.
     */
    private void deactivate()
    {
        active = false;
        if(this.collision!=null)
            collision.setLayer("ignoreCollisions");

        if (timelineFX && particleEffect!=null) {
            particleEffect.stopEmission();
            stopAllSounds();
        }


        if (animation != null && animation.platformObject!=null)
            animation.platformObject.stopAllSounds();
    }

    private void loadParameters(KeyValueMap attributes)
    {
        // Each default is turned into a string and parsed back, e.g. config hp 5.0 gives "5.0" and
        // then 5.0; a non-numeric attribute throws NumberFormatException.
        currentHP = maxHP = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("HP", "" + vfxConfig.hp));
        damage    = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damage", "" + vfxConfig.damage));

        gravity          = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravity", "" + vfxConfig.gravity));
        maxVelocityY     = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "" + vfxConfig.maxDownwardVelocity));
        damageTakenMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damageMultiplier", "" + vfxConfig.damageMultiplier));

        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", "" + vfxConfig.speed));
        isAdditiveAnim = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isAdditiveAnim", "true"));
        timelineFX = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isTimelineFX", "false"));
        loopCount = Integer.parseInt((String)entityMapInfo.attributes.getOrDefault("loopCount","-1"));

        // Unlike parseBoolean, this is case-sensitive: "TRUE" starts the effect inactive.
        active = ((String) attributes.getOrDefault("activate", "true")).equals("true");

        animationName = (String) attributes.getOrDefault("animationName", "energyBall1");
        isSpawnedByEnemy = Boolean.parseBoolean((String) attributes.getOrDefault("isSpawnedByEnemy", "false"));
        // The attribute is negated, so rotation follows the bone unless "dontRotateWithParentBone"
        // is true.
        rotateWithParentBone = !Boolean.parseBoolean((String) attributes.getOrDefault("dontRotateWithParentBone", "false"));
        ignoreParentBoneScale = Boolean.parseBoolean((String) attributes.getOrDefault("ignoreParentBoneScale", "false"));
        setSoundLooping(Boolean.parseBoolean((String) attributes.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean((String) attributes.getOrDefault("alwaysUpdate", "false"));
    }

    public static void _deallocateStatic()
    {
        if (vfxConfig != null)
        {
            vfxConfig.release();
        }
        vfxConfig = null;
    }

    public static void _initStatic()
    {
        vfxConfig = null;
    }

    private void playAnimation()
    {
        if (animation != null)
            this.animation.setAnimation(PlatformService2.hashString(this.animationName), true, loopCount);
    }

    /**
     * No collider is made when damage is 0 or for timeline effects; otherwise animation was always
     * built by initialize, so the skeleton is available here.
     */
    private void setupCollision()
    {
        if (damage == 0 || timelineFX)
        {
            collision = null;

        }
        else
        {
            if (isSpawnedByEnemy)
            {
                collision = new SkeletonCollider(animation.platformObject.skeleton);
                collision.setLayer("enemyExplosion");
                // The skeleton transform is updated first so the collider takes current bone
                // positions.
                animation.updateTransform();
                collision.updatePosition();
            }
            else
            {
                collision = new SkeletonCollider(animation.platformObject.skeleton);
                collision.setLayer("environmentalDamage");
                animation.updateTransform();
                collision.updatePosition();
            }
        }
    }

    /**
     * Bullets are skipped; every other collider receives event 10 with this entity as source.
     */
    @Override
    public void onCollisionWith(AnimatedGameObject collider)
    {
        if(!collider.isBullet)
        collider.onExternalEvent(10, this);
    }

    @Override
    public void paintEnemy(PolygonSpriteBatch polygonSpriteBatch, Vec3 point) {
        if (!active)
            return;

        // The braced block that follows is not governed by this check; it runs whenever the entity
        // is active.
        if (this.animation != null)
            SpineSkeleton.drawSkeletonFull(polygonSpriteBatch, this.animation.platformObject.skeleton, point, false);
        {
            if(collision!=null) collision.draw(polygonSpriteBatch,point);
            if(effectCollision!=null) effectCollision.draw(polygonSpriteBatch,point);
            if (pathWay != null)
                pathWay.drawEdges(polygonSpriteBatch, point);

            if (timelineFX)
                if (particleEffect != null)
                    particleEffect.draw(polygonSpriteBatch, point);
        }
    }

    /**
     * The damage amount is ignored; only entities of type 2 are notified, through event 12.
     */
    @Override
    public void applyDamage(GameEntity _entity, float damage)
    {
        if (_entity.type == 2)
        {
            _entity.onExternalEvent(12, this);
        }
    }

    @Override
    public void updateBehavior()
    {
        if(!active)
            return;

        // Bone-driven placement: copies world position and, per the flags, rotation and scale.
        if (parentBone != null)
        {
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            if (rotateWithParentBone)
                rotation = parentBone.getRotation();

            if (!ignoreParentBoneScale)
                this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        // Translated before attachBone is applied, so particles use the parent-bone or path
        // position from this point.
        if (particleEffect != null)
            particleEffect.translate(position.coordX, position.coordY);

        if (attachBone != null)
        {
            position.coordX = attachBone.getWorldX();
            position.coordY = attachBone.getWorldY();
        }
        if (pathWay != null) {
            followPath();
        }

        // Runs every active frame and can mark the entity for removal.
        checkBelowCollision();

        if (animation != null)
            this.animation.updateTransform();

        if (collision != null) {

            if (isSpawnedByEnemy) {
                this.collision.updatePosition();
            } else {
                this.collision.updatePosition();
            }

        }

        if (timelineFX)
        {
            if (particleEffect != null)
            {
                particleEffect.update();
                frameCounter++;

                // The counter runs 1..31; at 31 volumes are refreshed and it resets, giving one
                // refresh per 31 particle updates.
                if (frameCounter > 30)
                {
                    updateSoundVolumes();
                    frameCounter = 0;
                }

            }
        }
    }



    public final void checkBelowCollision()
    {
        // Despite their names these locals hold the x and y position.
        float width = position.coordX;
        float height = position.coordY;

        PolygonCollider pickEntity = LevelManager.getInstance().pickEntity(width, height, belowCollisionPoly);

        // A polygon flagged killVfx under the effect's position removes the effect.
        if (pickEntity != null && pickEntity.killVfx) {
            setRemove(true);
        }

    }

    public void onParentChanged(GameEntity parent) {
    }

    public void loadConfig()
    {
        if (vfxConfig == null)
        {
            vfxConfig = new EnemyConfig("Configs/GameObjects/enemies/CustomVFX.csv");
        }
    }


    @Override
    public void _deallocateClass()
    {

        // The flag is cleared afterwards, so a later, non-nested call runs again.
        if(deallocating)return;
        deallocating=true;
        this.attachBone=null;
        super._deallocateClass();
        deallocating=false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect)
    {
        if(alwaysUpdate && active)
            return true;

        return super.areObjectBoundsInsideRect(rect);
    }


    public void setSoundLooping(boolean loop)
    {
        soundLooping = loop;
    }

    /**
     * One row of indexGrid is picked at random and each sound id in it is played at the current
     * volume, with this entity as the callback that reports instance ids to onEvent.
     */
    public final void playSoundEffects()
    {
        Integer[][] grid = particleEffect.indexGrid;

        if(grid!=null){
            Integer[] soundIds=grid[PlatformService2.randomIntBelow(grid.length)];
            for(int j=0;j<soundIds.length;j++){
                SoundManager.playSoundWithVolumeCallback(soundIds[j], volume, soundLooping, this);
            }
        }

    }

    /**
     * Removal goes through the cursor, so the map is empty afterwards.
     */
    public final void stopAllSounds()
    {
        ObjectCursor<Integer> keys = soundIds.keyIterator();
        while (keys.next()) {
            Integer soundIndex = keys.current();
            Long id = (Long) soundIds.get(soundIndex);
            stopSound(soundIndex, id);
            keys.remove();
        }
    }

    public final void stopSound(Integer soundId, Long id)
    {

        SoundManager.stopSoundInstance(soundId, id);
    }

    public final void updateSoundVolumes()
    {
        SoundEffect sfx;
        Long id;

        ObjectCursor<Integer> keys = soundIds.keyIterator();
        while (keys.next()) {
            Integer soundIndex = keys.current();

            id = (Long) soundIds.get(soundIndex);
            sfx = SoundManager.getSound(soundIndex);

            // A non-positive volume stops and drops every tracked instance instead of setting it.
            if (volume <= 0) {
                stopSound(soundIndex, id);
                keys.remove();
                continue;
            }


            if(sfx!=null)
            sfx.updateVolume(id, volume);
        }
    }

    @Override
    public void onAnimationStateComplete(int trackIndex)
    {

    }


    /**
     * Timeline effects load from a folder named after the animation, e.g. "energyBall1" gives
     * "Images/GameObjects/particleEffects/energyBall1/"; skeleton effects pick the additive or
     * base skeleton from isAdditiveAnim.
     */
    public void initialize()
    {

        if (timelineFX) {
            animation = null;

            if(GameController.isAdPending)
            {
                String fileNameFormat = "Images/GameObjects/particleEffects/" + this.animationName + "/";

                try
                {
                    particleEffect = ParticleEffectManager.createEffect(fileNameFormat, this.animationName, this.position.coordX, this.position.coordY, rotation, loopCount, getScaleX(), getScaleY(), null, false, this);
                }
                catch(RuntimeException e)
                {
                    try{
                        DebugManager.log("CustomVFX Effect Missing: "+this.animationName+" From  "+this.name, (short) 4);
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

            }
        } else {
            if (isAdditiveAnim) {
                animation = new BoneBoundEntity(this, AnimationIds.additiveVfxSkeleton);
            } else {
                animation = new BoneBoundEntity(this, AnimationIds.vfxBaseSkeleton);
            }
        }
        updateSoundVolumes();

        // Scale is pushed to the root bone before the animation starts and the collider is built
        // from it.
        if (rootBone != null)
            this.rootBone.setScale(getScaleX(), getScaleY());
        playAnimation();

        setupCollision();

        // Applies the state read from the "activate" attribute.
        if(active)
            activate();
        else
            deactivate();

    }

    @Override
    public void onEvent(int id, long sourceId, float value)
    {

        // -1 means no sound instance was created, so nothing is recorded.
        if (sourceId == -1)
        {
            return;
        }

        // Keyed by sound index, so a second instance of the same sound replaces the first id.
        if (soundLooping) {
            soundIds.put(id, sourceId);
        }

    }

    @Override
    public void initSpawn() {
        HammerGun.resetStatics();
    }

    @Override
    public void onAwake()
    {
        super.onAwake();

    }

    @Override
    public void onCinematicEvent(String eventName, String[] eventParams, Cinematic instance)
    {
        // Event names are matched ignoring case.
        if(eventName.equalsIgnoreCase("activate"))
        {
            activate();
        }else if(eventName.equalsIgnoreCase("deactivate"))
        {
            deactivate();
        }
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {

    }



    @Override
    public void onExternalEvent(int eventId, GameEntity entity)
    {
        super.onExternalEvent(eventId, entity);
        // Removal happens only for event 618 sent by the recorded spawner, matched by UID; with no
        // spawner set nothing happens.
        if (eventId == 618)
        {
            if (spawner != null && spawner.UID == entity.UID)
            {
                deactivate();
                setRemove(true);
            }
        }
    }

    @Override
    public void onSleep()
    {
        super.onSleep();
    }


    @Override
    public void onSwitchEvent(Switch_v2 sw, String msg, float vl) {
        if(msg.equalsIgnoreCase("remove")){
            // Only a value of exactly 1 marks removal; any other value clears it.
            setRemove(vl==1?true:false);
        }
        else if (msg.equalsIgnoreCase("activate")){
            // Values other than 1 and 0 are ignored.
            if(vl==1)activate();
            else if(vl==0)deactivate();
        }
    }
    @Override
    public void onSwitchEvent(Switch_v2 sw, String msg, String vl) {
        if(msg.equals("animToSet"))
        {
            // The value is "name*count", e.g. "explode*2" sets animation "explode" looping 2
            // times, and "explode" alone uses -1; a non-numeric count throws.
            String[] args = vl.split("\\*");
            String anim = args[0];
            // This local shadows the field until it is assigned below.
            int loopCount = (args.length == 1) ? -1 : Integer.parseInt(args[1]);
            this.animationName = anim;
            this.loopCount = loopCount;
            playAnimation();
        }
    }

    @Override
    public void particleEffectEmissionComplete(ParticleEffect e) {

        // Hands the finished effect back to the manager; the particleEffect field still references
        // it.
        ParticleEffectManager.releaseEffect(e);
    }



    @Override
    public void setKeepAlive()
    {

        // Defaults to true, so effects are recorded by name unless the map sets keepAlive to
        // false.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));

        if (keepAlive)
        {
            LevelManager.getInstance().recordEntityName(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect rect)
    {
        if(alwaysUpdate && active)
            return true;

        return super.shouldUpdateObject(rect);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate()
    {
        // Repeats the bone following done in updateBehavior so the position matches the cinematic
        // pose before the superclass update.
        if (parentBone != null) {
            position.coordX = parentBone.getWorldX();
            position.coordY = parentBone.getWorldY();
            if (rotateWithParentBone)
                rotation = parentBone.getRotation();

            if (!ignoreParentBoneScale)
                this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        super.updateAfterCinematicTimeLineUpdate();

    }

    @Override
    public void updateFromParent(float statePosX, float statePosY, float rotation, float changeInRotation, float parentStatesRotation) {
        // Only entities not driven by a bone follow their parent this way.
        if (parentBone == null)
        {
            saveOldParameters();
            this.position.coordX += statePosX;
            this.position.coordY += statePosY;
            // Read after this entity has moved, from the parent's current position.
            float parentsOldStatePositionX = parent.position.coordX;
            float parentsOldStatePositionY = parent.position.coordY;

            float here = GeometryUtil.rotatePointX(parentsOldStatePositionX, parentsOldStatePositionY, this.position.coordX, this.position.coordY, changeInRotation, parentStatesRotation);
            float there = GeometryUtil.rotatePointY(parentsOldStatePositionX, parentsOldStatePositionY, this.position.coordX, this.position.coordY, changeInRotation, parentStatesRotation);

            // Adding the difference leaves the position at the rotatePointX and rotatePointY
            // results.
            float diffX = here - this.position.coordX;
            float diffY = there - this.position.coordY;

            this.position.coordX += diffX;
            this.position.coordY += diffY;
            this.rotation += rotation;

            // Re-registers the entity in the spatial grid after it moved, then moves its children.
            if (LevelManager.getInstance() != null && gameObject != null)
            {
                LevelManager.getInstance().spatialGrid.addGameObjectToCells(this);
            }
            updateChildren();
        }

    }

    @Override
    public void updateObjectBounds()
    {
        // Particle bounds take priority, then a 200 by 200 box around the position when there is
        // no collider, then the collider's extents.
        if (effectCollision != null && !effectCollision.isEmpty())
        {
            this.left = effectCollision.getMinX();
            this.right = effectCollision.getMaxX();
            this.top = effectCollision.getMinY();
            this.bottom = effectCollision.getMaxY();

            // clamp oversized effect bounds to a box around the position
            if (right - left > (800))
            {
                float centerX = this.position.coordX;
                this.left = centerX - (800) / 2;
                this.right = centerX + (800) / 2;
            }

            if (bottom - top > (800))
            {
                float centerY = this.position.coordY;
                this.top = centerY - (800) / 2;
                this.bottom = centerY + (800) / 2;
            }

            return;
        }
        else {
            if (collision == null) {
                // E.g. a position of (50, 50) gives bounds from -50 to 150 on each axis.
                this.left = this.position.coordX - 100;
                this.right = this.position.coordX + 100;

                this.top = this.position.coordY - 100;
                this.bottom = this.position.coordY + 100;

                return;
            } else {
                this.left = this.collision.getMinX();
                this.right = this.collision.getMaxX();

                this.top = this.collision.getMinY();
                this.bottom = this.collision.getMaxY();
            }
        }

    }

}
