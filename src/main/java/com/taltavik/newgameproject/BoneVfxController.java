/*
 * Spawns visual effects on numbered bones of a helper Spine skeleton when that skeleton fires
 * animation events. The constructor builds the skeleton with this object as its listener and
 * gathers its bones into six lists by letter prefix. Each incoming event string becomes a
 * BoneVfxEvent, which holds a timer and an ordered list of bones. Each frame, updateEvents moves
 * the skeleton onto the root bone and updates it, then advances every queued event's timer by the
 * caller's delta time. A due event spawns a normal or an additive effect on one bone or on all of
 * them.
 */
package com.taltavik.newgameproject;

import animation.entity.SkeletonAsset;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.platform.SpineSkeleton;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SkeletonListener;

public class BoneVfxController implements SkeletonListener {
    public SpineSkeleton spineSkeleton;

    /**
     * Each list holds the bones named with that letter followed by 1, 2, 3 and so on, in numeric
     * order. A list stays empty if the skeleton has no bone with suffix 1.
     */
    public ObjectList
            groupA, groupB, groupC,
            groupD, groupE, groupF;

    /* ─────────── Fields ─────────── */
    public final Bone rootBone;
    /**
     * Holds BoneVfxEvent instances in arrival order; updateEvents walks this list every frame.
     */
    public ObjectList events;
    /**
     * Supplies deltaTime for the event timers and is passed on to every spawned effect.
     */
    public GameEntity caller;

    /** Constructor – gathers bones for A-F and prepares memory. */
    public BoneVfxController(Bone rootBone,
                             SkeletonAsset rigData,
                             GameEntity caller) {

        // Must run before the collectBones calls, since they read bones from this skeleton.
        this.spineSkeleton = new SpineSkeleton(this,rigData);
        this.groupA = collectBones("A", spineSkeleton.skeleton);
        this.groupB = collectBones("B", spineSkeleton.skeleton);
        this.groupC = collectBones("C", spineSkeleton.skeleton);
        this.groupD = collectBones("D", spineSkeleton.skeleton);
        this.groupE = collectBones("E", spineSkeleton.skeleton);
        this.groupF = collectBones("F", spineSkeleton.skeleton);
        this.rootBone = rootBone;
        this.events = new ObjectList();
        this.caller = caller;
    }

    /* ─────────── Helpers ─────────── */

    /** Grab bones A1..A‑n until one is missing. */
    public final ObjectList collectBones(String prefix, Skeleton skeleton) {
        ObjectList list = new ObjectList();
        // Numbering starts at 1 and stops at the first gap: with A1, A2 and A4 present, the list
        // holds only A1 and A2.
        int i = 1;
        Bone b;
        while ((b = skeleton.findBone(prefix + i)) != null) {
            list.add(b);
            i++;
        }
        return list;
    }

    /** Return the group “A” → groupA, etc. */
    public final ObjectList findGroup(String tag) {
        // Tags are matched case-sensitively, and a null tag throws NullPointerException from the
        // String switch.
        switch (tag) {
            case "A": return groupA;
            case "B": return groupB;
            case "C": return groupC;
            case "D": return groupD;
            case "E": return groupE;
            case "F": return groupF;
            // An unknown tag, including a lowercase letter, yields null rather than an empty list.
            default: return null;
        }
    }

    /**
     * These static accessors let BoneVfxEvent reach the enclosing controller's groups, root bone
     * and caller.
     */
    public static ObjectList findGroupOf(BoneVfxController bboneVfxController, String s) {
        return bboneVfxController.findGroup(s);
    }

    public static Bone getRootBone(BoneVfxController bboneVfxController) {
        return bboneVfxController.rootBone;
    }

    public static GameEntity getCaller(BoneVfxController bboneVfxController) {
        return bboneVfxController.caller;
    }

    /* ─────────── Runtime API ─────────── */




    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
        // Format: blendMode|vfxName|interval[|loops[|loop]]|bones
        String[] d = GeometryUtil.splitString(name,"|");
        // Parse name into components

        BoneVfxEvent event = new BoneVfxEvent(d);

        // The event's timer is already running from its constructor, so spawn timing is counted
        // from the moment the event arrived.
        events.add(event);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {

    }

    public void setSkin(String skin) {
        // The names tank4 and tank2, in any letter case, leave the current animation untouched.
        if(skin.equalsIgnoreCase("tank4")||skin.equalsIgnoreCase("tank2")) return;
        // The skin name is used as an animation name, and the update that follows applies it right
        // away.
        spineSkeleton.setAnimationByName(skin, 1);
        spineSkeleton.update();
    }

    /** Process and fire any VFX events that are due this frame. */
    public void updateEvents() {
        // Moving the skeleton onto the root bone and updating it refreshes the bone world
        // positions that spawnVfx reads, before any timer fires.
        spineSkeleton.skeleton.setX(rootBone.getWorldX());
        spineSkeleton.skeleton.setY(rootBone.getWorldY());
        spineSkeleton.update();
        // The size is read once, so the loop covers exactly the events queued at that point.
        for(int i = 0,size = events.size(); i< size; i++) {
            BoneVfxEvent e = (BoneVfxEvent) events.get(i);

            // When advance reports the event as due, trigger spawns on one bone or on all of them,
            // depending on the interval.
            if (e.timer.advance(caller.deltaTime) ) e.trigger();
        }
    }

    /* ─────────── Inner class ─────────── */
    public  class BoneVfxEvent {

        /**
         * Hash of the effect name from the second field.
         */
        public  int vfxId;
        public FrameTimer timer;        // runtime timer
        public ObjectList bones;        // bones we can spawn on
        /**
         * Holds 1 for the exact string additive and 0 otherwise; spawnVfx chooses its spawn path
         * by this value.
         */
        public int blendMode;
        /**
         * The defaults for loops and loop stay in place when the event has four fields.
         */
        public int loops=1;
        public boolean loop= false;

        /**
         * Index into bones of the next spawn point in staggered mode; it equals bones.size() once
         * every bone has fired.
         */
        public int nextIndex;      // next bone to hit
        /* ctor – parse the string once */
        public BoneVfxEvent(String[] d) {

            // Five fields set loops from the fourth field; six fields also read loop from the
            // fifth; any other length keeps the defaults. Example: additive|spark|0.1|3|true|B
            // gives loops 3, loop true, blendMode 1 and group B.
            switch (d.length){
                case 5: loops = Integer.parseInt(d[3]); break;
                case 6: loop = Boolean.parseBoolean(d[4]);loops = Integer.parseInt(d[3]); break;
            }

            blendMode = d[0].equals("additive")? 1: 0;
            vfxId     = PlatformService2.hashString(d[1]);
            // The interval becomes the timer duration, and a duration of 0 makes trigger spawn on
            // every bone at once.
            timer     = new FrameTimer(Float.parseFloat(d[2]));
            timer.start();

            // ---- build ordered ObjectList of Bone objects ----
            bones = new ObjectList();
            // The bone spec is always the last field, whatever the field count.
            String target = d[d.length-1];
            // token case → whole group
            if (!target.contains(",") && target.length() <= 1) {
                // A single character with no comma, such as C, takes that whole group in its
                // numeric order.
                addGroup(target);
            } else {                 // explicit list of bones
                String[] names = target.split(",");
                 // The group comes from the first letter of the first name only. So C2,C4 searches
                 // group C, and in C2,D1 the name D1 is not found and is skipped.
                 ObjectList groupObjects = findGroupOf(BoneVfxController.this,String.valueOf(names[0].charAt(0)));
                  addBonesByName(groupObjects,names);
            }

            nextIndex     = 0;


        }

        /* helpers */
        public final void addGroup(String tag) {

            ObjectList groupObjects = findGroupOf(BoneVfxController.this,tag);
            bones.addAll(groupObjects);

        }
        public final void addBonesByName(ObjectList groupObjects ,String[] names) {

            // Bones are added in the order the names are listed, not in group order; a name absent
            // from the group adds nothing.
            for (String n : names)
                for (int i = 0,size = groupObjects.size();i<size;i++) {
                    Bone b = (Bone) groupObjects.get(i);
                    if (b.getData().getName().equals(n)) {
                        bones.add(b);
                        break;
                    }
                }

        }





        /* Called by BoneVfxController.updateEvents() */
        public void trigger() {
                        // With zero duration, every bone spawns in this one call and the timer
                        // stops; nextIndex moves to the end so the event counts as finished.
                        if(timer.getDurationSeconds()==0) {
                            nextIndex = bones.size();
                            for( int i=0;i<nextIndex;i++){
                                Bone b = (Bone) bones.get(i);
                                spawnVfx(b);
                            }
                            timer.stop();
                        }
                        else {
                        // In staggered mode, one bone spawns per due tick. With three bones, the
                        // third call spawns the bone at index 2 and stops the timer.
                        Bone b = (Bone) bones.get(nextIndex++);
                        spawnVfx(b);
                        if(nextIndex==bones.size()) timer.stop();}
        }

        /* shorthand */
        public final void spawnVfx(Bone b) {

            // Effect scale is the bone's world X scale times the root bone's; for example, 0.5 on
            // the bone and 2 on the root gives 1.0. The additive path also receives the bone
            // itself and a fixed false flag.
            if(blendMode!=1) VFX.createVFX(vfxId, b,loop, loops, b.getWorldScaleX()*getRootBone(BoneVfxController.this).getWorldScaleX(),getCaller(BoneVfxController.this));
            else AdditiveVFX.createAdditiveVFX(vfxId, loops, b.getWorldScaleX()*getRootBone(BoneVfxController.this).getWorldScaleX(), false,getCaller(BoneVfxController.this),loop,b);
        }
    }

}
