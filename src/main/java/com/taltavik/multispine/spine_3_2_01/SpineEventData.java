/*
 * Turns the split parts of an animation event string into SpineEventData records for sounds,
 * effects and slow motion. Each factory fills only the fields its command uses. A parse error is
 * printed and, depending on the factory, yields null or a partly filled record. The sound
 * factories turn a file name into ids with PlatformService2.registerString over the names from
 * MathUtils2.expandDashRange, so play and stop records are built the same way.
 * SpineAnimationController matches those ids against its playing sounds.
 */
package com.taltavik.multispine.spine_3_2_01;

import app.util.Logger;

import app.core2.MathUtils2;
import app.core2.PlatformService2;
import app.core2.SoundManager;

public class SpineEventData {
    public String boneName;

    //sound, vfx etc.
    public Type type;

    public int playMode;//1 once, -1 loop

    public String animationName;
    public boolean boneRotationSet;
    public int drawOrderOffset;
    public String drawOrderSlot;
    public boolean useBoneRotation;
    public boolean flipBoneRotation;
    public int zOrder;
    public int soundId;

    public Command command;

    public float volume;
    /**
     * 1 means always play, and SpineAnimationController rolls only when the value differs from 1.
     */
    public float probability;
    public boolean randomOnce;
    public int[] soundIds;

    //Slow motion
    public float slowMotionFade;
    public float slowMotionScale;
    public float slowMotionDuration;

    public static SpineEventData createSlowMotion(String[] eventString) {

        SpineEventData data = null;

        try {
            data = new SpineEventData();
            data.command = Command.START_SLOW_MOTION;
            data.type = Type.SLOW_MOTION;
            // The record exists before parsing, so on a parse error it comes back with only the
            // fields set so far rather than null.
            data.slowMotionScale = Float.parseFloat(eventString[0]); // Ex: 0,5
            data.slowMotionDuration = Float.parseFloat(eventString[1]); // Ex: 0.5

            //fade
            if(eventString.length > 2 )
                data.slowMotionFade = Float.parseFloat(eventString[2]); // Ex: 0.2
            else
                data.slowMotionFade = 0.2f;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;

    }

    public static SpineEventData createSound(String[] eventString, String animationName, skeleton.Animation animation) {

        SpineEventData data = null;

        try {

            String fileName = eventString[0].trim();
            int playMode = 1;

            boolean randomOnce = false;
            float probability = 1;
            float volume = 1;

            // An empty name gives null, and nothing is loaded.
            if(fileName.equals("")){
                return null;
            }

            // Spaces become underscores and backslashes become slashes before the name is cut, so
            // sfx\big hit.wav becomes sfx/big_hit.wav, with key big_hit and path sfx/.
            fileName = fileName.replace(" ", "_").replace('\\', '/');

            int start = fileName.lastIndexOf("/") + 1;

            // end is the first dot anywhere in the name. If that dot lies in a folder before the
            // last slash, substring throws, the error is printed and key stays null.
            int end = fileName.indexOf(".");

            // With no extension the rest of the name is the key, e.g. "sfx/hit1" gives key
            // "hit1".
            if(end == -1)
                end = fileName.length();

            String key = null;

            try {
                key = fileName.substring(start, end);
            }catch (Exception e){
                e.printStackTrace();
            }

            /// Considering multiple indexes, e.g. sword-2 slash_3 sounds
            String[] indices = MathUtils2.expandDashRange(key);

            int soundIds[] = new int[indices.length];

            String filePath;

            filePath = fileName.substring(0, start);

            for(int i =0; i< indices.length; i++)
            {
                // Each expanded name is loaded as an .ogg from the same folder, whatever extension
                // the event gave.
                String tempFileName = filePath + indices[i] + ".ogg";

                int id = PlatformService2.registerString(tempFileName);
                Logger.log("Loading Sound : " + tempFileName + " from " + animationName + ", anim: " + animation);
                SoundManager.load(id, tempFileName);

                soundIds[i] = id;
            }

            // Part 1 is the play mode, 3 the volume, 4 the word randomOnce and 5 the probability.
            // Missing parts keep the defaults 1, 1, false and 1.
            if(eventString.length > 1)
                playMode = Integer.parseInt(eventString[1].trim());

            //get the sound volume
            if(eventString.length > 3)
                volume =  Float.parseFloat(eventString[3]);


            if(eventString.length > 4)
                randomOnce =  eventString[4].equals("randomOnce");

            if(eventString.length > 5)
                probability =  Float.parseFloat(eventString[5]);

            // The record is created only after all parsing succeeds, so any earlier error returns
            // null.
            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.PLAY_SOUND;
            data.randomOnce = randomOnce;
            data.probability = probability;
            data.volume = volume;
            data.playMode = playMode;
            data.soundIds = soundIds;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;

    }

    /**
     * The name is cut as in createSound, so a stop event names the same sound ids as the play
     * event for that sound.
     */
    public static SpineEventData createStopSound(String eventString) {

        SpineEventData data = null;
        String fileName = eventString;

        fileName = fileName.replace(" ", "_").replace('\\', '/');

        int start = fileName.lastIndexOf("/") + 1;

        int end = fileName.indexOf(".");

        if(end == -1)
            end = fileName.length();

        String key = null;

        // Unlike in createSound, this cut lies outside the try, so a bad name throws to the
        // caller.
        key = fileName.substring(start, end);

        String filePath;

        filePath = fileName.substring(0, start);

        String[] indices = MathUtils2.expandDashRange(key);

        int soundIds[] = new int[indices.length];

        try {
            data = new SpineEventData();
            data.type = Type.SOUND;
            data.command = Command.STOP_SOUND;

            for(int i =0; i< indices.length; i++)
            {
                // Only ids are needed to stop sounds, so nothing is loaded here.
                String tempFileName = filePath + indices[i] + ".ogg";
                int id = PlatformService2.registerString(tempFileName);

                soundIds[i] = id;
            }

            data.soundIds = soundIds;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static SpineEventData createStopVfx(String[] eventString) {

        SpineEventData data = null;

        try {

            data = new SpineEventData();
            data.command = Command.STOP_VFX;
            data.type = Type.VFX;

            // Part 1 is the effect's animation name and part 2 the bone.
            data.animationName = eventString[1];
            data.boneName = eventString[2];

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;

    }



    public static SpineEventData createVfx(String[] eventString, String sourceName, skeleton.Animation animation, String tag) {

        SpineEventData data = null;

        try {

            data = new SpineEventData();
            data.type = Type.VFX;
            data.command = Command.SPAWN_VFX;

            String fileName = eventString[0];
            String animationName = eventString[1];    //animation name within the effect file
            String boneName = eventString[2];               ///bone to attach to

            int drawOrderOffset = 1;
            int zOrder = 0;
            boolean boneRotationSet = false;
            int playMode = 1;
            String drawOrderSlot = null;

            boolean useBoneRotation = false;
            boolean flipBoneRotation = false;

            if(eventString.length > 3){

                String offsetText = eventString[3];


                String offset = null;

                // Text containing drawOrderSlot+ names a slot, and substring(14) skips exactly
                // that prefix when it starts the text. Otherwise the first nine characters are
                // dropped and the rest is taken as the offset.
                if (offsetText.contains("drawOrderSlot+")) {
                    drawOrderSlot = offsetText.substring(14);
                }
                else {
                    offset = offsetText.substring(9);
                }

                if (offset != null) {
                    if (offset.equals("+1")) {
                        drawOrderOffset = 1;
                    } else if (offset.equals("-1")) {
                        drawOrderOffset = -1;
                    } else//for now considering format to be -> "+1" or '-10' etc
                    {
                        // Other offsets are read as a sign plus a number, so -10 gives sign -1
                        // times 10, which is -10.
                        char ch = offset.charAt(0);
                        int sign = (ch == '+') ? 1 : -1;

                        int num = Integer.parseInt(offset.substring(1, offset.length()));
                        num = num * sign;
                        drawOrderOffset = num;
                    }
                }

            }


            if(eventString.length > 4)
                playMode = Integer.parseInt(eventString[4]);

            //get rotation bool
            if (eventString.length > 5 ){
                // Part 5 is either a rotation keyword or a z order, and each branch sets
                // boneRotationSet. Text that is neither a keyword nor a number throws, and the
                // whole call returns null.
                if(eventString[5].equals("boneRotation"))
                {
                    useBoneRotation = true;
                    flipBoneRotation = false;
                    boneRotationSet = true;
                }else if(eventString[5].equals("boneRotationFlip")) {
                    useBoneRotation = true;
                    flipBoneRotation = true;
                    boneRotationSet = true;
                }else
                {
                    zOrder =  Integer.parseInt(eventString[5]);
                    boneRotationSet = true;
                }
            }


            int soundId = -1;

            if (eventString.length > 6 ){
                // Part 6 names an extra sound, registered to an id. Without it, soundId stays -1.
                soundId = PlatformService2.registerString(eventString[6]);
            }

            if(fileName.contains("timelineFX") || fileName.contains("trailSprite") || fileName.contains("additiveSpine") ||  fileName.contains("sprite")){
            }

            data.boneName = boneName;
            data.playMode = playMode;
            data.drawOrderOffset = drawOrderOffset;
            data.drawOrderSlot = drawOrderSlot;
            data.animationName = animationName;
            data.zOrder = zOrder;
            data.useBoneRotation = useBoneRotation;
            data.flipBoneRotation = flipBoneRotation;
            data.boneRotationSet = boneRotationSet;
            data.soundId = soundId;


        } catch (Exception e) {
            e.printStackTrace();
            // Errors here return null explicitly, even after the record has been created.
            return null;
        }

        return data;

    }

    public enum Type {
        SOUND, VFX, SLOW_MOTION;

        public static Type[] all() {
            return new Type[]{
                    SpineEventData.Type.SOUND, SpineEventData.Type.VFX, SpineEventData.Type.SLOW_MOTION
            };
        }
    }

    public enum Command {
        PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION;

        public static Command[] all() {
            return new Command[]{
                    SpineEventData.Command.PLAY_SOUND, SpineEventData.Command.STOP_SOUND, SpineEventData.Command.SPAWN_VFX, SpineEventData.Command.STOP_VFX, SpineEventData.Command.START_SLOW_MOTION
            };
        }
    }
}
