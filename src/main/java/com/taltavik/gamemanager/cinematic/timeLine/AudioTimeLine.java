/*
 * Plays, stops and fades an entity's sound effects as a cinematic reaches audio keyframes. Each
 * key fires once, on the frame before its start time. A play key starts an instance and records it
 * by sound id in the entity's soundIDInstanceTable and ALLsoundIDInstanceTable; a stop key ends
 * the one recorded instance, and STOPALLSOUNDS ends everything in ALLsoundIDInstanceTable. The
 * last fired key's volume is kept on the entity, and on a periodic tick fadeOutSounds applies it
 * to the still-recorded instances or stops them. onSleep stops recorded instances when the entity
 * sleeps.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import app.common.ObjectCursor;
import app.common.SoundEffect;
import app.debug.DebugManager;
import app.game.PlayerProgress;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.SoundManager;

public class AudioTimeLine extends CinematicTimeLine {

    /**
     * Counts applyKeyFrame calls toward the next fade pass and is reset to 0 after each one.
     */
    public int frameCounter;

    public AudioTimeLine() {
        type = TimeLineType.AUDIO;
    }

    /**
     * Guards against re-entry while the base dispose runs; it is a separate field from the base
     * class's flag of the same name.
     */
    public boolean disposing = false;

    @Override
    public void dispose() {

        if (disposing) { return; }

        disposing = true;

        super.dispose();

        disposing = false;

    }

    @Override
    public void applyKeyFrame(GameEntity gameObject, int frameID) {

        if(frameID == currentKey.startTime - 1) {  //-1 for SFX.

            long soundInstance = 0;
            SoundEffect sound = null;

            // When SFX are muted a play key starts nothing, but stop keys still run because they
            // sit in the else branch.
            if(PlayerProgress.isSfxAudible() && currentKey.action.equals("play")) {

                sound = (SoundEffect) currentKey.soundInstance.get(currentKey.soundName);
                Long soundID = (Long) gameObject.soundIDInstanceTable.get(currentKey.soundId);


                // Skips the play if an instance recorded for this sound id is still playing, or if
                // key volume times entity volume is zero or less; e.g. 0.5 * 0 gives 0, so nothing
                // starts.
                if (  !(soundID != null && SoundManager.isSoundPlaying(currentKey.soundId, soundID))  &&   currentKey.volume * gameObject.volume > 0  ) {            // PREVENTS MULTIPLE INSTANCES OF SAME SOUND FROM GETTING CREATED in DIFFERENT KEYFRAMES


                    if( sound == null ) {
                        DebugManager.logInfo("Could not find Sound: " + currentKey.soundName);

                    } else {

                    String errorString = "CINEMATIC SOUND from " + gameObject + ", path: ";

                    // A loop count of -1 plays the sound looping; any other count plays it once.
                    if (currentKey.loopCount == -1) {
                        soundInstance = sound.play(currentKey.volume * gameObject.volume, currentKey.pitch, currentKey.pan, true, errorString);
                    } else {
                        soundInstance = sound.play(currentKey.volume * gameObject.volume, currentKey.pitch, currentKey.pan, false, errorString);
                    }

                    // Stop, fading and sleep act on the per-entity table; the ALL table is cleared
                    // only by STOPALLSOUNDS, so a later stop of the same id leaves its entry
                    // there.
                    gameObject.soundIDInstanceTable.put(currentKey.soundId, soundInstance);
                    gameObject.ALLsoundIDInstanceTable.put(currentKey.soundId, soundInstance);
                    }
                }
            } else if (currentKey.action.equals("stop")) {
                long instanceID = -1;

                // With no recorded instance, instanceID stays -1 and the stop call below is
                // skipped.
                if(gameObject.soundIDInstanceTable!=null && gameObject.soundIDInstanceTable.get(currentKey.soundId)!=null)
                {

                    instanceID = (Long) gameObject.soundIDInstanceTable.get(currentKey.soundId);
                    gameObject.soundIDInstanceTable.remove(currentKey.soundId);
                }


                if (instanceID != -1) {

                    SoundManager.stopSoundInstance(currentKey.soundId, instanceID);

                    gameObject.soundIDInstanceTable.remove(currentKey.soundId);

                    DebugManager.logInfo( "stop event STOP SOUND FROM " + gameObject + ", " );
                }

            }else if (currentKey.action.equals("STOPALLSOUNDS")) {
                long instanceID = -1;
                ObjectCursor soundIDkeyIterator = gameObject.ALLsoundIDInstanceTable.keyIterator();
                // Each entry is stopped and then removed through the cursor, leaving the table
                // empty.
                while (soundIDkeyIterator.next()) {
                    Integer key = (Integer) soundIDkeyIterator.current();
                    instanceID = (Long) gameObject.ALLsoundIDInstanceTable.get(key);
                    SoundManager.stopSoundInstance(key, instanceID);

                    DebugManager.logInfo( "STOPALLSOUNDS STOP SOUND FROM " + gameObject + ", " );
                    soundIDkeyIterator.remove();
                }

            }

            // This is set for every fired key, stop keys included, and fadeOutSounds uses it as
            // the volume for all tracked instances.
            gameObject.prevKeyFrameVolume = currentKey.volume;
        }

        // The pre-increment runs the fade on the 31st call and then restarts the count, so fades
        // happen every 31 frames.
        if(++frameCounter > 30)
        {
            fadeOutSounds(gameObject);
            frameCounter = 0;
        }
    }

    @Override
    public void reset() {

        this.currentKey = keyFrames[0];
    }

    @Override
    public void onSleep(GameEntity gameObject) {

        if(gameObject.soundIDInstanceTable == null)
            return;

        ObjectCursor soundIDkeyIterator = gameObject.soundIDInstanceTable.keyIterator();
        SoundEffect sound = null;

        while (soundIDkeyIterator.next()) {
            Integer key = (Integer) soundIDkeyIterator.current();

            sound = SoundManager.getSound(key);
            Long instanceID = (Long) gameObject.soundIDInstanceTable.get(key);
            // Only entries whose sound is found are stopped and removed; the others stay in the
            // table.
            if (instanceID != null && sound != null) {
                sound.stop(instanceID);
                soundIDkeyIterator.remove();
                DebugManager.logInfo("onSleep STOP SOUND FROM " + gameObject + ", " + sound.path);
            }
        }
    }

    public void logLoopingSounds(GameEntity gameObject)
    {
        if(gameObject.soundIDInstanceTable == null)
            return;

        ObjectCursor soundIDkeyIterator = gameObject.soundIDInstanceTable.keyIterator();
        SoundEffect sound = null;

        while (soundIDkeyIterator.next()) {
            Integer key = (Integer) soundIDkeyIterator.current();

            sound = SoundManager.getSound(key);
            Long instanceID = (Long) gameObject.soundIDInstanceTable.get(key);
            if (instanceID != null && sound != null) {
                DebugManager.log("LOOP CINEMATIC SOUND from " + gameObject + ", path: " + sound.path, (short) 32);
            }
        }
    }

    public final void fadeOutSounds(GameEntity gameObject)
    {

        if(gameObject.soundIDInstanceTable == null)
            return;

        ObjectCursor soundIDkeyIterator = gameObject.soundIDInstanceTable.keyIterator();

        while (soundIDkeyIterator.next()) {

            Integer key = (Integer) soundIDkeyIterator.current();

            long instanceID = (Long) gameObject.soundIDInstanceTable.get(key);
            SoundEffect sound = SoundManager.getSound(key);

            // Every instance gets the same volume, the last fired key's volume times the entity
            // volume; e.g. 0.8 * 0.5 sets 0.4, while 0 stops the sound and drops its entry.
            float volume = gameObject.prevKeyFrameVolume * gameObject.volume;
            if( volume <= 0)
            {
                soundIDkeyIterator.remove();

                SoundManager.stopSoundInstance(key, instanceID);
                DebugManager.logInfo("fadeout STOP SOUND FROM " + gameObject + ", " + sound.path);
            }
            else
                sound.updateVolume(instanceID, volume);


        }
    }


}
