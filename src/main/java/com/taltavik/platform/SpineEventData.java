/*
 * Turns Spine animation event strings, already split into fields, into command records for playing
 * or stopping sounds, spawning or stopping visual effects and starting slow motion. Each static
 * factory fills command, type and the fields of that one command. Creating sound and VFX events
 * also loads the sound, sprite frame or particle effect they name. Most failures are printed
 * rather than thrown: the play-sound and spawn factories then return null, while the stop and
 * slow-motion factories return a partly filled object.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VfxData;

import app.common.PlatformService2;
import app.debug.DebugManager;

import effects.ParticleEffectManager;

public class SpineEventData {

    public enum Type{
        SOUND,
        VFX,
        SLOW_MOTION
    }
    public SpineEventData()
    {

    }

    public enum Command
    {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION
    }
    /**
     * Every factory sets command and type; the remaining fields are filled only for the command
     * they belong to and otherwise stay at Java defaults.
     */
    public SpineEventData.Command command;
    public SpineEventData.Type type;

    //Sound
    public float volume;
    /**
     * loopCount is used by both sound and VFX events. soundId is the hash of the underscored sound
     * name, which play and stop events compute the same way.
     */
    public int loopCount;
    public int soundId;

    //VFX
    public String effectName;
    public String boneName;
    public int drawOrder;
    public String slotName;
    /**
     * vfxSlotIndex holds the hash of the optional seventh field, or -1 when that field is absent.
     */
    public int vfxSlotIndex;
    public VfxData vfxData;
    public int boneIndex;
    public boolean boneRotation;
    public boolean flipRotation;
    public boolean followBone;

    /**
     * Returns true only when the effect is missing. For a timelineFX type it preloads the folder
     * built from a "folder/name" second field, so "fire/big" gives
     * Images/GameObjects/particleEffects/fire/big/. A RuntimeException from the preload logs the
     * owner, or anim when owner is null, and returns true. Other types return false without
     * loading. A second field without "/" throws out of this method.
     */
    public static boolean checkEffectAvailable(String[] eventString, String owner, Animation animation, String anim)
    {
        if (eventString[0].contains("timelineFX")) {
            String temp[] = eventString[1].split("/");
            String timelineFXfolder = temp[0];
            String timelineFXEffectName = temp[1];
            String folderPath = "Images/GameObjects/particleEffects/" + timelineFXfolder + "/" + timelineFXEffectName + "/";

            try {
                ParticleEffectManager.getInstance().preloadEffect(folderPath);
            } catch (RuntimeException e) {
                try {
                    String ownerName = owner != null ? owner : anim;
                    DebugManager.log("Effect Missing: " + temp[0] + "/" + temp[1] + " From  " + ownerName + ", anim: " + animation, (short) 4);
                } catch (Exception ignored) {
                }
                return true;
            }
        }

        return false;
    }

    /*<editor-fold desc="Parsing">*/

    public static SpineEventData createSlowMotionEvent(String[] eventString)
    {
       // The object exists before parsing, so a bad number returns it with the command set and the
       // failed and later values left at 0. The fields are scale, duration and an optional fade
       // that defaults to 0.2.
       SpineEventData data = null;
        try {
            data = new SpineEventData();

            data.command = SpineEventData.Command.START_SLOW_MOTION;
            data.type = SpineEventData.Type.SLOW_MOTION;

            data.slowMotionScale = Float.parseFloat(eventString[0]);
            data.slowMotionDuration = Float.parseFloat(eventString[1]);
            data.slowMotionFade = eventString.length > 2 ? Float.parseFloat(eventString[2]) : 0.2f;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionFade;

    /**
     * Fields are the sound name, an optional loop count, an unused third field and an optional
     * volume defaulting to 1.0. The sound is loaded during parsing, and because the object is
     * built last, any failure returns null. For example, {" hit sound ", "2"} gives hit_sound with
     * 2 loops and volume 1.0.
     */
    public static SpineEventData createSoundEvent(String[] eventString, String owner, Animation animation) {
        SpineEventData data = null;
        int loops = 1;
        try {
            String soundName = eventString[0].trim().replace(" ", "_");
            if (eventString.length > 1) {
                loops = Integer.parseInt(eventString[1].trim());
            }
            int id = PlatformService2.hashString(soundName);
            DebugManager.logInfo("Loading Sound : "+soundName+ " from " + owner + ", anim: " + animation);
            SoundManager.loadSound(id, soundName);
            float volume = eventString.length > 3 ? Float.parseFloat(eventString[3]) : 1.0f;

            data = new SpineEventData();
            data.command = SpineEventData.Command.PLAY_SOUND;
            data.type = SpineEventData.Type.SOUND;

            data.volume = volume;
            data.loopCount = loops;
            data.soundId = id;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static SpineEventData createStopSoundEvent(String soundName)
    {
       // Hashes the name with spaces turned into underscores, which matches a play event's soundId
       // for the same name when that name has no leading or trailing spaces.
       int soundId = PlatformService2.hashString(soundName.replace(" ", "_"));
       SpineEventData data = null;

        try {
            data = new SpineEventData();

            data.command = SpineEventData.Command.STOP_SOUND;
            data.type = SpineEventData.Type.SOUND;
            data.soundId = soundId;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * The field layout is type, effect name, bone, then optional draw order, loop count, bone mode
     * and VFX slot name. Any parse failure, or a missing timelineFX effect, returns null.
     */
    public static SpineEventData createVfxEvent(String[] eventString,String  owner,Animation animation, String anim)
    {
        try
        {
            SpineEventData data = new SpineEventData();

            data.command = SpineEventData.Command.SPAWN_VFX;
            data.type = SpineEventData.Type.VFX;

            String effectType = eventString[0];
            String effectName = eventString[1];
            String boneName = eventString[2];

            int drawOrder = 1;
            String slotName = null;
            if (eventString.length > 3)
            {
                // There are two draw-order forms. "drawOrderSlot+" followed by a slot name keeps
                // drawOrder 1 and records the slot. Otherwise the 9-character prefix is cut and
                // the next character is read as the sign, with anything but '+' meaning negative,
                // so "drawOrder-3" gives -3 and "drawOrder+12" gives 12.
                String drawOrderS = eventString[3];

                if (drawOrderS.contains("drawOrderSlot+")) {
                    slotName = drawOrderS.substring(14);
                    drawOrder = 1;
                } else {
                    drawOrderS = drawOrderS.substring(9);
                    if (drawOrderS.equals("+1")) {
                        drawOrder = 1;
                    } else if (drawOrderS.equals("-1")) {
                        drawOrder = -1;
                    } else {
                        boolean isPositive = drawOrderS.charAt(0) == '+';
                        drawOrder = Integer.parseInt(drawOrderS.substring(1, drawOrderS.length())) * (isPositive ? 1 : -1);
                    }

                }
            }

            int loops = 1;
            if (eventString.length > 4) {
                loops = Integer.parseInt(eventString[4]);
            }

            boolean boneRotation = false;
            boolean flipRotation = false;
            boolean followBone = false;
            int boneIndex = 0;
            if (eventString.length > 5)
            {
                // Any sixth field turns on followBone. "boneRotation" also uses bone rotation,
                // "boneRotationFlip" flips it as well, and anything else must parse as a bone
                // index.
                if (eventString[5].equals("boneRotation")) {
                    boneRotation = true;
                    followBone = true;
                }
                else  if (eventString[5].equals("boneRotationFlip")) {
                    boneRotation = true;
                    flipRotation = true;
                    followBone = true;
                }
                else {
                    boneIndex = Integer.parseInt(eventString[5]);
                    followBone = true;
                }
            }

            int vfxSlotIndex = -1;
            if (eventString.length > 6)
            {
                vfxSlotIndex = PlatformService2.hashString(eventString[6]);
            }

            VfxData vfx = null;
            // Type names are tested with case-sensitive contains in this order, so the first match
            // wins and unmatched types fall to the last branch.
            if (effectType.contains("timelineFX"))
            {
                if(checkEffectAvailable(eventString, owner, animation, anim))
                {
                    return null;
                }
                vfx = VfxData.fromName(effectName, 3);
            }
            else if (effectType.contains("trailSprite"))
            {
                vfx = VfxData.fromName(effectName, 5);
            }
            else if (effectType.contains("additiveSpine"))
            {
                vfx = VfxData.fromName(effectName, 2);
            }
            else if (effectType.contains("sprite"))
            {
                // Sprite effects load their frame by the raw name, and the resolved path is what
                // the event then stores as effectName.
                SpriteVFX.loadSpriteFrame(effectName);
                effectName = GeometryUtil.resolvePath(effectName);
                vfx = VfxData.fromName(effectName, 4);
            }
            else
            {
                vfx = VfxData.fromName(effectName, 1);
            }

            data.boneName = boneName;
            data.loopCount = loops;
            data.drawOrder = drawOrder;
            data.slotName = slotName;
            data.vfxData  = vfx;
            data.effectName  = effectName;
            data.boneIndex  = boneIndex;
            data.boneRotation  = boneRotation;
            data.flipRotation  = flipRotation;
            data.followBone  = followBone;
            data.vfxSlotIndex = vfxSlotIndex;

            return data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

       return null;
    }

    public static SpineEventData createStopVfxEvent(String[] eventString)
    {
        // Reads the effect name and bone from the same positions as createVfxEvent; a short array
        // returns the object with those fields still null.
        SpineEventData data = null;
        try {
            data = new SpineEventData();
            data.command = SpineEventData.Command.STOP_VFX;
            data.type = SpineEventData.Type.VFX;

            data.effectName  = eventString[1];
            data.boneName = eventString[2];

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /*</editor-fold>/>*/
}
