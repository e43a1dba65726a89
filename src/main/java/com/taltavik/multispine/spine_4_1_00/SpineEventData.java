/*
 * Builds event descriptors from the string parts of a Spine event. Each static factory reads
 * positional fields from the array, fills one object tagged with a Type and a Command, and returns
 * it. When parsing throws, a factory returns null or a partly filled object instead. The sound
 * factories turn a file name into registered ids of .ogg paths, one per name from
 * MathUtils2.expandSemicolonRange, and createSound also loads each sound. SkeletonAnimator finds
 * these objects by event value and reads their command and sound fields when an event fires.
 */
package com.taltavik.multispine.spine_4_1_00;

import app.core2.MathUtils2;
import app.core2.PlatformService2;
import app.core2.SoundManager;
import app.util.Logger;

import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation;

/**
 * Here we define custom spine events depending on the sent name.
 */
public class SpineEventData {

    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION,
    };

    /**
     * What to do when the event fires; SkeletonAnimator acts on PLAY_SOUND, STOP_SOUND and
     * START_SLOW_MOTION.
     */
    public Command command;

    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION,
    };

    public Type type;

    /**
     * For sounds, 1 plays once and -1 plays looped unless already playing, as SkeletonAnimator
     * handles it; createVfx defaults it to 1.
     */
    public int playMode;
    /**
     * Ids from PlatformService2.registerString of each .ogg path; a PLAY_SOUND picks one of them,
     * and a STOP_SOUND stops all of them.
     */
    public int[] soundIds;

    // Slow motion stuff
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionBlend;

    public float pitch;
    /**
     * Used as the chance that the sound plays, not as loudness; the default of 1 skips the random
     * test.
     */
    public float volume;
    public boolean moveWithBone;
    public String slotName;
    public String drawOrderSlot;
    public float drawOrderOffset;
    public boolean boneRotation;
    public int boneRotationIndex;
    public boolean boneRotationFlip;
    public boolean boneRotationFlipY;
    public String vfxName;
    public float vfxSpeed;
    public String skeletonPath;
    /**
     * When set, the first sound id is always used instead of a random one.
     */
    public boolean randomOnce;
   
    /**
     * Some events are not triggers meant to spawn VFX / Sound.
     * Here we also define commands like stopping a sound or slowing down time.
     */
    public static SpineEventData createSlowMotion(String[] eventString) {
        // Fields 0 and 1 are the scale and duration; the optional field 2 is the blend, which
        // defaults to 0.2. Because data is created before parsing, a bad number is printed and an
        // object with only some values set is still returned.
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.command = Command.START_SLOW_MOTION;
            data.type = Type.SLOW_MOTION;
            data.slowMotionScale = Float.parseFloat(eventString[0]);
            data.slowMotionDuration = Float.parseFloat(eventString[1]);
            data.slowMotionBlend = eventString.length > 2 ? Float.parseFloat(eventString[2]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Field 0 is the file name, 1 the play mode, 3 the pitch, 4 the word randomOnce and 5 the
     * volume; field 2 is not read. A blank name returns null, and any parse failure also returns
     * null, because data is only created at the end.
     */
    public static SpineEventData createSound(String[] eventString, String skeletonPath, Animation animation) {
        SpineEventData data = null;
        try {

            String soundName = eventString[0].trim();
            if (soundName.equals("")) {
                return null;
            }

            /* Some formating and trimming */
            soundName = soundName.replace(" ", "_");
            soundName = soundName.replace('\\', '/');
            // For sfx\Foot Step.wav the name becomes sfx/Foot_Step.wav, slash is 3 and dot is 13,
            // giving basename Foot_Step and basepath sfx/. dot is the first dot in the name, not
            // the last.
            int slash = soundName.lastIndexOf("/");
            int dot = soundName.indexOf(".");
            if (dot == -1) {
                // With no extension the basename runs to the end of the name, so "a/step"
                // gives "step".
                dot = soundName.length();
            }
            String basename = null;
            try {
                basename = soundName.substring(slash + 1, dot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /* Range placeholders */
            String[] res = MathUtils2.expandSemicolonRange(basename);
            // One id per expanded name, in the order returned.
            int[] soundIds = new int[res.length];
            int soundId;

            /* Load sound resources */
            String basepath = soundName.substring(0, slash + 1);
            for (int i = 0; i < res.length; i++) {
                // Whatever the source extension, the file used is the .ogg with the same path and
                // basename.
                soundName = basepath + res[i] + ".ogg";
                soundId = PlatformService2.registerString(soundName);
                Logger.log("Loading Sound : " + soundName + " from " + skeletonPath + ", anim: " + animation);
                // Loads each sound here, so every id is loaded before any event can play it.
                SoundManager.load(soundId, soundName);
                soundIds[i] = soundId;
            }

            int playMode = 1;
            float pitch = 1;
            float volume = 1;
            boolean randomOnce = false;

            /* Get sound attributes */
            if (eventString.length > 1) {
                // Integer.parseInt does not accept surrounding spaces, so this field is trimmed
                // first.
                playMode = Integer.parseInt(eventString[1].trim());
            }
            if (eventString.length > 3) {
                pitch = Float.parseFloat(eventString[3]);
            }
            if (eventString.length > 4) {
                // Only the exact text randomOnce turns this on.
                randomOnce = eventString[4].equals("randomOnce");
            }
            if (eventString.length > 5) {
                volume = Float.parseFloat(eventString[5]);
            }

            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.PLAY_SOUND;
            data.randomOnce = randomOnce;
            data.volume = volume;
            data.pitch = pitch;
            data.playMode = playMode;
            data.soundIds = soundIds;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Uses the same name handling as createSound, but the ids are only registered, not loaded;
     * they serve to find instances in SkeletonAnimator.soundInstances. The name parsing sits
     * outside the try, so an exception there reaches the caller.
     */
    public static SpineEventData createStopSound(String soundName) {
        SpineEventData data = null;

        /* Some formating and trimming */
        soundName = soundName.replace(" ", "_");
        soundName = soundName.replace('\\', '/');
        int slash = soundName.lastIndexOf("/");
        int dot = soundName.indexOf(".");
        // As in createSound, a name without an extension uses the whole name as the basename.
        if (dot == -1) {
            dot = soundName.length();
        }
        String basename = soundName.substring(slash + 1, dot);
        String basepath = soundName.substring(0, slash + 1);
        String[] res = MathUtils2.expandSemicolonRange(basename);
        int[] soundIds = new int[res.length];

        try {
            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.STOP_SOUND;
            for (int i = 0; i < res.length; i++) {
                soundName = basepath + res[i] + ".ogg";
                soundIds[i] = PlatformService2.registerString(soundName);
            }
            data.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Field 1 is the slot and field 2 the stored effect name. The optional fields are 3 for draw
     * order, 4 play mode, 5 bone rotation, 6 speed and 7 moveWithBone. Any exception returns null.
     */
    public static SpineEventData createVfx(String skeletonPath, String[] eventString, String actorName, Animation animation, String eventName) {
        try {

            String vfxName = eventString[0];
            SpineEventData data = new SpineEventData();
            data.skeletonPath = skeletonPath;
            data.type = Type.VFX;
            data.command = Command.SPAWN_VFX;
            String slotName = eventString[1];
            String effectName = eventString[2];

            String drawOrderSlot;
            int drawOrderOffset;
            int playMode;
            boolean boneRotation;
            int boneRotationIndex;
            boolean boneRotationFlip;
            boolean boneRotationFlipY;
            float speed;
            boolean moveWithBone = false;

            /* Parse slot range */
            String actualSlot = null;
            String[] range = null;
            if (slotName.contains("-")) {
                String result = slotName.substring(0, eventString[1].indexOf("-"));

                actualSlot = result;
                result = eventString[1].substring(eventString[1].indexOf("-") - 1);
                String actual = eventString[1].substring(0, eventString[1].indexOf("-") - 1);
                String[] split = MathUtils2.split(result, "-");
                // Only digits on both sides of the dash make a range; a name like "gun-muzzle"
                // is just trimmed.
                if (result.matches("\\d-\\d+")) {
                    int startText = Integer.parseInt(split[0]);
                    int endText = Integer.parseInt(split[1]);
                    range = new String[endText - startText + 1];
                    for (int i = 0; i < range.length; i++) {
                        range[i] = (actual + (startText + i));
                    }
                }
                slotName = actualSlot;
            }

            /* Parse additional options */
            if (eventString.length > 3) {
                String st = eventString[3];

                // substring(14) drops the 14-character prefix drawOrderSlot+, so
                // drawOrderSlot+hand names slot hand with offset 1.
                if (st.contains("drawOrderSlot+")) {
                    drawOrderOffset = 1;
                    drawOrderSlot = st.substring(14);
                } else {
                    boolean neg = false;
                    // Otherwise the first 9 characters, the length of drawOrder, are dropped. So
                    // drawOrder+1 gives +1, and drawOrder-3 gives -3, parsed as 3 and then
                    // negated.
                    String substring = st.substring(9);

                    if (substring.equals("+1")) {
                        drawOrderOffset = 1;
                        drawOrderSlot = null;
                    } else if (substring.equals("-1")) {
                        drawOrderOffset = -1;
                        drawOrderSlot = null;
                    } else {

                        // Only an explicit '+' gives a positive offset
                        if (substring.charAt(0) != '+') {
                            neg = true;
                        }

                        drawOrderOffset = Integer.parseInt(substring.substring(1, substring.length()));
                        if (neg) {
                            drawOrderOffset = -drawOrderOffset;
                        }

                        drawOrderSlot = null;
                    }
                }

            } else {
                // Without field 3 the offset is 1 and no slot is named.
                drawOrderOffset = 1;
                drawOrderSlot = null;
            }

            if (eventString.length > 4) {
                playMode = Integer.parseInt(eventString[4]);
            } else {
                playMode = 1;
            }

            if (eventString.length > 5) {

                // boneRotation and boneRotationFlip turn rotation on with index 0, and the second
                // also flips. Any other text must be an integer index, with rotation off. Field 5
                // in any form sets boneRotationFlipY; without it all four values are off.
                if (eventString[5].equals("boneRotation")) {
                    boneRotation = true;
                    boneRotationIndex = 0;
                    boneRotationFlip = false;
                    boneRotationFlipY = true;
                } else if (eventString[5].equals("boneRotationFlip")) {
                    boneRotation = true;
                    boneRotationIndex = 0;
                    boneRotationFlip = true;
                    boneRotationFlipY = true;
                } else {
                    boneRotation = false;
                    boneRotationIndex = Integer.parseInt(eventString[5]);
                    boneRotationFlip = false;
                    boneRotationFlipY = true;
                }

            } else {
                boneRotation = false;
                boneRotationIndex = 0;
                boneRotationFlip = false;
                boneRotationFlipY = false;
            }

            if (eventString.length > 6) {
                speed = Float.parseFloat(eventString[6]);
            } else {
                // Without field 6 the speed is 0.
                speed = 0;
            }

            if (eventString.length > 7) {
                // Only the exact word moveWithBone turns this on.
                moveWithBone = eventString[7].equals("moveWithBone");
            }

            data.vfxName = effectName;
            data.playMode = playMode;
            data.drawOrderOffset = drawOrderOffset;
            data.drawOrderSlot = drawOrderSlot;
            data.slotName = slotName;
            data.boneRotationIndex = boneRotationIndex;
            data.boneRotation = boneRotation;
            data.boneRotationFlip = boneRotationFlip;
            data.boneRotationFlipY = boneRotationFlipY;
            data.vfxSpeed = speed;
            data.moveWithBone = moveWithBone;

            return data;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads field 1 as the slot, cut at the first dash, and field 2 as the effect; field 0 is not
     * read. Because data is created first, a short array is printed and a partly filled object is
     * returned.
     */
    public static SpineEventData createStopVfx(String[] eventString) {
        SpineEventData data = null;

        try {

            data = new SpineEventData();
            data.command = Command.STOP_VFX;
            data.type = Type.VFX;
            String slotName = eventString[1];

            data.slotName = eventString[1].contains("-") ? eventString[1].substring(0, eventString[1].indexOf("-")) : slotName;
            data.vfxName = eventString[2];

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
