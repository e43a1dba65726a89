/*
 * Spawns particle or VFX effects on the bones of an animated owner's skeleton. update ticks a
 * FrameTimer, which startEffect starts and stopEffect stops. Each tick increments counter and
 * spawns one effect on a randomly chosen bone whose name contains "explosion". The seven-argument
 * constructor sets initialized, which switches spawning from integer effect ids through
 * VFX.createVFX to named ParticleVFX effects, and those are only created while
 * GameController.isAdPending is true. A separate target list, read from a skeleton event or
 * defaulting to the explosion bones, lets spawnOnTargets place particleName on every target at
 * once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import app.common.PlatformService2;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;

public class ExplosionSpawner {
    public Array targetBones;
    public int counter;
    public Array explosionBones;
    public FrameTimer effectTimer;
    public int[] effectIds;
    public int effectCount;
    public boolean active = false;

    public int spawnLimit = 2;
    public AnimatedGameObject owner;
    public boolean initialized = false;
    public String[] effectNames;
    public String particleName;

    /**
     * The float parameter counter shadows the int field of the same name and only sets the timer
     * interval, so the field stays 0 until update ticks.
     */
    public ExplosionSpawner(AnimatedGameObject mainBoss, int[] effectIssuers, int singleExplosionEffectCount, float counter, Array<Bone> bones) {
        owner = mainBoss;
        effectIds = effectIssuers;
        effectCount = singleExplosionEffectCount;
        effectTimer = new FrameTimer(counter);
        // collectExplosionBones must run first because collectEventBones copies explosionBones as
        // its default target list.
        collectExplosionBones(bones);
        collectEventBones();
    }

    public ExplosionSpawner(AnimatedGameObject mainBoss, int[] effectIssuers, int singleExplosionEffectCount, float timeInterval, Array<Bone> bones, String[] particleNames, String particleId) {
        owner = mainBoss;
        effectIds = effectIssuers;
        effectCount = singleExplosionEffectCount;
        effectTimer = new FrameTimer(timeInterval);
        collectExplosionBones(bones);
        collectEventBones();
        effectNames = particleNames;
        this.particleName = particleId;
        initialized = true;
    }

    /**
     * counter is incremented before spawning, so after n ticks it equals n.
     */
    public void update() {
        if (effectTimer.tick()) {
            counter++;
            this.spawnEffect();
        }
    }

    public void reset() {
    }

    public void startEffect() {
        effectTimer.start();
    }

    public void stopEffect() {
        effectTimer.stop();
    }

    public void release() {
    }

    /**
     * active blocks re-entry, so a nested dispose reached while the owner is being deallocated
     * returns at once; the flag is cleared again at the end.
     */
    public void dispose() {
        if (active) return;
        active = true;
        explosionBones = null;
        targetBones = null;
        if(effectTimer != null) {
            effectTimer.resetFlag();
        }
        effectTimer = null;
        if(owner != null) {
            owner._deallocateClass();
        }
        owner = null;
        active = false;
    }

    /**
     * Spawns particleName on each target bone, sized by the bone's world X scale and then set to
     * the bone's local scale. Nothing is created when initialized is false, and when
     * GameController.isAdPending is false the loop returns at the first bone.
     */
    public void spawnOnTargets() {
        for (int i = 0; i < targetBones.size; i++) {
            Bone bone = (Bone) targetBones.get(i);
            if (initialized) {
                if (!GameController.isAdPending) {
                    return;
                }
                ParticleVFX e = ParticleVFX.create(particleName, bone.getWorldX(), bone.getWorldY(), false, 1, 0f, bone.getWorldScaleX(), false, 255f, 255f, 255f, 255f, bone, owner, false, false, true);

                // create may return null, so removal-on-completion and rescaling apply only to a
                // real effect.
                if(e != null)
                {
                        e.markRemoveOnComplete();
                        e.setScale(bone.getScaleX(), bone.getScaleY());
                }
            }
        }
    }

    /**
     * Targets default to explosionBones. Every event carrying 70 with a non-empty string replaces
     * the whole list, so the last such event read wins, and an empty string keeps the earlier
     * list.
     */
    public final void collectEventBones() {
        targetBones = explosionBones;
        Array events = owner.animation.platformObject.skeleton.getData().getEvents();
        for (int i = 0; i < events.size; i++) {
            EventData event = (EventData) events.get(i);
            // an event with the int value 70 lists the bones to spawn on
            if (event.getInt() == 70)
            {
                String boneList = event.getString();
                if (boneList != null && !boneList.isEmpty()) {
                    String[] boneNames = GeometryUtil.splitString(boneList, ",");
                    targetBones = new Array<>();

                    for (int j = 0; j < boneNames.length; j++) {
                        String boneName = boneNames[j].trim();
                        Bone bone = owner.animation.platformObject.skeleton.findBone(boneName);
                        targetBones.add(bone);
                    }
                }
            }
        }
    }

    public final void spawnEffect() {
        // randomIntBelow chooses the bone index here, and it chooses the effect name or effect id
        // below in the same way.
        int rand = PlatformService2.randomIntBelow(explosionBones.size);
        Bone boneTarget = (Bone) explosionBones.get(rand);
        {
            if (initialized) {
                if (GameController.isAdPending) {
                    String effectName = effectNames[PlatformService2.randomIntBelow(effectNames.length)];

                    ParticleVFX e = ParticleVFX.create(effectName, boneTarget.getWorldX(), boneTarget.getWorldY(), false, 1, 0f, boneTarget.getWorldScaleX(), false, 255f, 255f, 255f, 255f, boneTarget, owner, false, false, true);

                    if(e != null)
                    {
                            e.markRemoveOnComplete();
                            e.setScale(boneTarget.getScaleX(), boneTarget.getScaleY());
                    }
                }
            } else {
                // Without initialized, a random entry of effectIds is spawned attached to the
                // bone, then scaled to the bone's local scale if creation succeeded.
                GameEntity e = VFX.createVFX(effectIds[PlatformService2.randomIntBelow(effectIds.length)], boneTarget, false, 1, owner);
                if (e != null)
                    e.setScale(boneTarget.getScaleX(), boneTarget.getScaleY());
            }
        }
    }

    /**
     * Keeps, in their given order, the bones whose toString contains "explosion" (case-sensitive).
     * A fresh Array is built on every call, so repeated calls don't accumulate bones.
     */
    public final void collectExplosionBones(Array bones) {
        explosionBones = new Array();
        for (int i = 0; i < bones.size; i++) {
            if (((Bone) bones.get(i)).toString().contains("explosion")) {
                explosionBones.add(bones.get(i));
            }
        }
    }

}
