/*
 * Holds one parsed Spine event command (sound play or stop, VFX spawn or stop, slow motion) and
 * provides the static factories that build it from the split argument strings of an event. Sound
 * factories turn a file path into .ogg names, register each name through PlatformService2 to get
 * an int id, and createSound also loads each sound with SoundManager. The fields SkeletonAnimator
 * reads are command, soundIds, chance, playMode, volume and randomOnce. Most factories catch
 * exceptions, print them and return null or a partly filled object; createStopSound parses its
 * name before its try block.
 */
package com.taltavik.multispine.spine_3_5_51;

import app.util.Logger;

import com.esotericsoftware.spine.Animation;

import app.core2.MathUtils2;
import app.core2.PlatformService2;
import app.core2.SoundManager;

public class SpineEventData {
    public enum Command {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION;

        /**
         * Returns a new array in declaration order on each call, so callers may change it freely.
         */
        public static Command[] all() {
            return new Command[]{PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION};
        }


    }

    public enum Type {
        SOUND, VFX, SLOW_MOTION;

        public static Type[] all() {
            return new Type[]{SOUND, VFX, SLOW_MOTION};
        }

    }

    public Type type;
    public Command command;
    /**
     * Registered ids of the .ogg names, in the order expandDashRange produced their ids.
     */
    public int[] soundIds;
    public int fxId;
    /**
     * For sounds, 1 plays once and -1 loops in SkeletonAnimator; for VFX it is parsed from
     * argument 4 and stored.
     */
    public int playMode;
    public float volume;
    public boolean randomOnce;
    public float chance;
    public String boneName;
    public String vfxPath;
    public String drawOrderSlot;
    public int layer;
    public int drawOrder;
    public boolean flipX;
    public boolean flipY;
    public boolean rotateBone;
    public float slowMotionFactor;
    public float slowMotionDuration;
    public float fadeDuration;

    public static SpineEventData createSlowMotion(String[] eventString) {
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.command = Command.START_SLOW_MOTION;
            eventData.type = Type.SLOW_MOTION;
            int i = 0;
            // Arguments are factor, duration and an optional fade: ["0.5", "1.5"] gives factor
            // 0.5, duration 1.5 and fade 0.2.
            eventData.slowMotionFactor = Float.parseFloat(eventString[i++]);
            eventData.slowMotionDuration = Float.parseFloat(eventString[i++]);
            eventData.fadeDuration = eventString.length > i ? Float.parseFloat(eventString[i++]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    public static SpineEventData createSound(String[] eventString, String skeletonPath, Animation animation) {
        SpineEventData eventData = null;
        try {
            int i = 0;
            String ev = eventString[i++].trim();
            // An empty first argument yields null rather than an event with no sounds.
            if (ev.equals("")) { return null; }

            ev = ev.replace(" ", "_");
            ev = ev.replace('\\', '/');
            // l1 is the last slash and l2 the first dot, so "sfx\\big hit.wav" becomes
            // "sfx/big_hit.wav" with prefix "sfx/" and id text "big_hit".
            int l1 = ev.lastIndexOf("/");
            int l2 = ev.indexOf(".");
            // With no dot, the id runs to the end of the name, so "sfx/hit12"
            // gives the id "hit12".
            if (l2 == -1) { l2 = ev.length(); }

            String id = null;
            try { id = ev.substring(l1 + 1, l2); } catch (Exception e) {e.printStackTrace();}

            String[] ids = MathUtils2.expandDashRange(id);
            int[] soundIds = new int[ids.length];
            String cut = ev.substring(0, l1 + 1);
            for (int j = 0; j < ids.length; j++) {
                // The original extension is dropped: every expanded id is loaded as prefix + id +
                // ".ogg".
                String soundName = cut + ids[j] + ".ogg";
                int soundId = PlatformService2.registerString(soundName);
                Logger.log("Loading Sound : " + soundName + " from " + skeletonPath + ", anim: " + animation);
                SoundManager.load(soundId, soundName);
                soundIds[j] = soundId;
            }

            int playMode = 1;
            if (eventString.length > i) {
                String _mode = eventString[i++];
                playMode = Integer.parseInt(_mode.trim());
            }

            // the third argument is not read
            i = 3;
            // Volume at index 3 defaults to 1, the "randomOnce" flag is read from index 4, and
            // chance at index 5 defaults to 1.
            float volume = eventString.length > i ? Float.parseFloat(eventString[i++]) : 1f;
            boolean randomOnce = false;
            if (eventString.length > i) {
                randomOnce = eventString[i++].equals("randomOnce");
            }
            float chance = 1f;
            if (eventString.length > i) {
                chance = Float.parseFloat(eventString[i++]);
            }
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.PLAY_SOUND;
            eventData.randomOnce = randomOnce;
            eventData.chance = chance;
            eventData.volume = volume;
            eventData.playMode = playMode;
            eventData.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    /**
     * The name is cut as in createSound, so a stop event names the same sound ids as the play
     * event for that sound.
     */
    public static SpineEventData createStopSound(String eventName) {
        // Unlike createSound, this only registers ids and loads nothing, and string cutting errors
        // here reach the caller.
        eventName = eventName.replace(" ", "_");
        eventName = eventName.replace('\\', '/');
        int l1 = eventName.lastIndexOf("/");
        int l2 = eventName.indexOf(".");
        if (l2 == -1) { l2 = eventName.length(); }
        String id = eventName.substring(l1 + 1, l2);
        String cut = eventName.substring(0, l1 + 1);
        String[] ids = MathUtils2.expandDashRange(id);
        int[] soundIds = new int[ids.length];
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.STOP_SOUND;
            for (int j = 0; j < ids.length; j++) {
                String soundName = cut + ids[j] + ".ogg";
                int soundId = PlatformService2.registerString(soundName);
                soundIds[j] = soundId;
            }
            eventData.soundIds = soundIds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }


    public static SpineEventData createVfx(String[] eventString, String skeletonPath, Animation animation, String imagesPath) {
        try {
            SpineEventData eventData = new SpineEventData();
            eventData.type = Type.VFX;
            eventData.command = Command.SPAWN_VFX;
            int i = 0;
            // Argument order: 0 spawn command, 1 VFX path, 2 bone, then optional draw order, play
            // mode, layer and fx id.
            String vfxSpawnCommand = eventString[i++];
            String vfxPath = eventString[i++];
            String spawnBone = eventString[i++];
            int drawOrder = 1;
            String drawOrderSlot = null;
            if (eventString.length > i) {
                // chechk if draw order is based on slot
                String _drawOrder = eventString[i++];
                String _orderVal;
                // "drawOrderSlot+Name" stores slot "Name" and keeps drawOrder 1.
                if (_drawOrder.contains("drawOrderSlot+")) {
                    _orderVal = _drawOrder.substring("drawOrderSlot+".length());
                    drawOrderSlot = _orderVal;
                    drawOrder = 1;
                } else {

                    // Otherwise the "drawOrder" prefix is cut off: "drawOrder+3" gives 3,
                    // "drawOrder-2" gives -2, and any first character other than '+' counts as a
                    // minus.
                    _orderVal = _drawOrder.substring("drawOrder".length());
                    if (_orderVal.equals("+1")) { drawOrder = 1; }
                    else if (_orderVal.equals("-1")) { drawOrder = -1; }
                    else {
                        int sign = (_orderVal.charAt(0) == '+') ? 1 : -1;
                        drawOrder = Integer.parseInt(_orderVal.substring(1, _orderVal.length())) * sign;
                    }
                }
            }

            int playMode = 1;
            if (eventString.length > i) {
                String _mode = eventString[i++];
                playMode = Integer.parseInt(_mode);
            }
            int layer = 0; boolean flipX, flipY, rotateBone;
            flipX = flipY = rotateBone = false;
            if (eventString.length > i) {
                String _layer = eventString[i++];
                // "boneRotation" turns on rotation and flipY, "boneRotationFlip" turns on all
                // three, and any other token is an integer layer with flipY; with no token all
                // stay false and the layer is 0.
                if (_layer.equals("boneRotation")) {
                    rotateBone = true;
                    flipY = true;
                } else if (_layer.equals("boneRotationFlip")) { flipX = flipY = rotateBone = true; } else {
                    layer = Integer.parseInt(_layer);
                    flipY = true;
                }
            }
            int fxId = -1;
            if (eventString.length > i) {
                String _fxId = eventString[i++];
                // The fx name is registered to an int id; without it fxId stays -1.
                fxId = PlatformService2.registerString(_fxId);
            }
            boolean isPath = vfxSpawnCommand.contains("timelineFX");

            if (!isPath && !vfxSpawnCommand.contains("trailSprite") && !vfxSpawnCommand.contains("additiveSpine")) {
                vfxSpawnCommand.contains("sprite");
            }

            eventData.boneName = spawnBone;
            eventData.playMode = playMode;
            eventData.drawOrder = drawOrder;
            eventData.drawOrderSlot = drawOrderSlot;
            eventData.vfxPath = vfxPath;
            eventData.layer = layer;
            eventData.flipX = flipX;
            eventData.flipY = flipY;
            eventData.rotateBone = rotateBone;
            eventData.fxId = fxId;
            return eventData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static SpineEventData createStopVfx(String[] eventString) {
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.command = Command.STOP_VFX;
            eventData.type = Type.VFX;
            // Index 0 is skipped; index 1 is stored as vfxPath and index 2 as the bone name.
            int i = 1;
            String id = eventString[i++];
            eventData.vfxPath = id;
            String boneName = eventString[i++];
            eventData.boneName = boneName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }
}
