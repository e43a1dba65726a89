/*
 * Attaches one particle effect, parsed from a fixed spec, to each bone of an entity's skeleton
 * whose name contains "fire", and keeps the group on the owner's position, draw order and bounds.
 * playEffects builds a fresh effect per bone each time it runs. animationStateComplete restarts
 * those effects on track 0 and marks the group for removal on any other track.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Color8;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;
import app.common.ObjectList;

public class FireBlastEffectGroup extends AnimatedGameObject {

    public Array<Bone> fireBones;
    public ObjectList fireEffects;

    public GameEntity owner;
    public VfxData effectData;
    public boolean deallocated = false;

    public static int instanceCount;
    public boolean active;


    /** @param bones reference of all bones to pullout the fire bones.  */
    public FireBlastEffectGroup(GameEntity entity, Array<Bone> bones) {
        super(431);
        this.owner = entity;
        collectFireBones(bones);
        initialize();
    }

    /**
     * Expects fireEffects to hold one effect per fire bone, in bone order, as playEffects leaves
     * it.
     */
    public void resetEffects() {
        active = false;
        for (int i = 0; i < fireBones.size; i++) {
            ((ParticleVFX) fireEffects.get(i)).restart();
        }
    }

    /**
     * Names are matched case-insensitively, so "Fire_L" and "hand_fire" both qualify. The effect
     * list starts empty here and is only filled by playEffects.
     */
    public final void collectFireBones(Array<Bone> bones) {
        fireBones = new Array<>();
        fireEffects = new ObjectList();
        effectData = VfxData.parseSpec("timelineFX/fire/fireBlast_human");
        for (int i = 0; i < bones.size; i++) {
            if (bones.get(i).toString().toLowerCase().contains("fire")) {
                Bone bone = bones.get(i);
                fireBones.add(bone);
            }
        }
    }

    public static void _initStatic() {
        instanceCount = 0;
    }

    public static void _deallocateStatic() {
        //Nothing here
    }

    public void playEffects(int attackType) {
        // initialize re-copies the owner's position and clears the remove flag first, so a group
        // removed after a non-zero track can play again.
        initialize();
        active = true;
        fireEffects.clear();
        for (int i = 0; i < fireBones.size; i++) {
            // Each effect is bound to its bone and is removed when it completes. A new set is
            // added every time playEffects is called, replacing the previous set in the list.
            ParticleVFX particle = (ParticleVFX) VfxData.createVfxAtPosition(effectData, position, true,-1,0,1,false,this,true, fireBones.get(i));
            particle.markRemoveOnComplete();
            fireEffects.add(particle);
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag turns a nested call, such as one reached through the owner's teardown, into a
        // no-op. It is cleared at the end so the same instance can be torn down again after reuse.
        if (deallocated) return;
        deallocated = true;
        fireBones = null;

        if(owner != null)owner._deallocateClass();
        owner = null;
        if(fireEffects != null)
        {
            for (int i = 0; i < fireEffects.size(); i++) {
                if(fireEffects.get(i)!=null)((ParticleVFX) fireEffects.get(i))._deallocateClass();
            }
            fireEffects.clear();
        }
        fireEffects = null;

        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void deallocate() {
        //Nothing here
    }

    @Override
    public void resetGameObject() {
        //Nothing here
    }

    @Override
    public boolean onCollision(AnimatedGameObject otherObject) {
        return false;
    }

    @Override
    public void update() {
        //Nothing here
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        //Nothing here
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == 0) {
            resetEffects();
        } else {
            setRemove(true);
        }
    }

    @Override
    public void delayedUpdate() {
        //Nothing here
    }

    public void initialize() {
        position.setXYZ(owner.position.coordX, owner.position.coordY, owner.position.coordZ);
        // The group draws one above the owner's draw order, so it sorts after the owner. owner
        // must be non-null here and in updateObjectBounds.
        drawOrder = owner.drawOrder + 1;
        setRemove(false);
        active = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        //Nothing here
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPosition) {
        for (int i = 0; i < fireBones.size; i++) {
            Bone b = fireBones.get(i);
            // Marks each fire bone's world position with a black point.
            Bitmap.drawPointOffsetColored(polygonSpriteBatch, b.getWorldX(), b.getWorldY(), cameraPosition, Color8.BLACK);
        }
    }

    @Override
    public void updateObjectBounds() {
        left = owner.left;
        right = owner.right;
        top = owner.top;
        bottom = owner.bottom;
    }

}
