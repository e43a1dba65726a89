/*
 * Wraps one libGDX Sound and limits how often it plays: at most two starts per frame, plus an
 * optional cap on overlapping instances that decays over time. A static ring of 100 PooledSound
 * slots records each non-looping play with a timer. advanceFrame, called once per frame, moves the
 * frame counter and calls updatePool, which releases the play ids of expired slots. initPool must
 * run before any non-looping play, because addToPool indexes the pool directly.
 */
package app.core2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import app.quaviren.QuaviRenManager;
import app.common.KeyValueMap;
import app.util.Logger;

public class SoundEffect{

    /**
     * Frame counter cycling from 1 to 100, compared with lastPlayId to spot a new frame.
     */
    public static int currentPlayId = 1;
    public static float globalVolume = 1.0f;
    public Sound sound;
    public long lastPlayTime;
    /**
     * Cap on overlapping instances; zero or less means no cap.
     */
    public long maxInstances;
    /**
     * Milliseconds each instance counts toward the cap. The constructor leaves it at -1, and at
     * zero or below playLimited skips the cap entirely.
     */
    public int duration;
    public boolean playing = false;
    public String path;
    public int lastPlayId;
    public KeyValueMap stopIds;
    public static PooledSound[] pool;
    public static int poolIndex = 0;
    public KeyValueMap activeIds;
    public KeyValueMap spareIds;
    public boolean finished;
    public long currentInstances;

    public SoundEffect(String path) {
        lastPlayTime= 0;
        duration = -1;
        currentInstances =0;
        maxInstances = -1;
        // Only one leading slash is removed.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = path;
        try{

            PlatformService2.now();
                duration = -1;
        }catch (Exception e){
            duration = -1;
            e.printStackTrace();
        }
        loadSound(path);

        activeIds = new KeyValueMap(5);
        stopIds = new KeyValueMap();
        spareIds = new KeyValueMap();
    }
    public SoundEffect(String path, int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }
    public boolean isPlaying(long soundId) {
        if(duration == -1){
            Logger.logMessage("Sound->isPlaying: Sound duration is not set!!! "+path, Logger.debugTag);
        }
        Boolean res =  (Boolean) activeIds.get(soundId);
        if(res == null){
            return false;
        }
        return res.booleanValue();
    }

    /**
     * A path with no dot gets .ogg appended. A missing file makes Gdx.audio.newSound throw rather
     * than this returning false.
     */
    public boolean loadSound(String path) {
        if(!path.contains(".")){
            path = path + ".ogg";
        }
        FileHandle fh= QuaviRenManager.resolveFile(path);
            sound = Gdx.audio.newSound(fh);
            return true;
    }


    public final void releaseId(long playId) {
        this.playing = false;
        this.activeIds.remove(playId);
        this.stopIds.remove(playId);
    }



    /**
     * Pitch is an offset from normal speed: 0 plays at 1.0, and results below 0.5 are clamped, so
     * -0.8 plays at 0.5. Only non-looping ids enter the pool, so a looping id is released only by
     * stopId or stopAll. A play that throws leaves the id at -1.
     */
    public final long startPlayback(float volume, float pitch, float pan, boolean looping, String tag) {
        long soundId = -1;
        float soundPitch=pitch+1f;

            if(looping) {
                soundId = sound.loop(volume, Math.max(0.5f, soundPitch), pan);

            } else {

                try{

                soundId = sound.play(volume, Math.max(0.5f, soundPitch), pan);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (soundId != -1){
                    // Add sound ID to the pool of sounds to keep track of
                    addToPool(soundId, this, tag);
                }
            }

        if (soundId != -1) {
            this.playing=true;
        }

        return soundId;
    }

    public static void releaseInstance(SoundEffect s, long playId) {
        s.releaseId(playId);
    }

    /**
     * The endTime argument and slot field carry the play id, which releaseInstance later passes to
     * releaseId. The timer is set to duration in seconds. After 100 plays the index wraps and
     * overwrites the oldest slot without releasing it.
     */
    public static void addToPool(long endTime, SoundEffect sound, String tag) {
        if (tag == null){
            tag = "";
        }
        pool[poolIndex].sound = sound;
        pool[poolIndex].timer.updateSeconds(sound.duration/1000f);
        pool[poolIndex].timer.restartIfSet();
        pool[poolIndex].tag = tag;
        pool[poolIndex].endTime = endTime;
        poolIndex++;
        if(poolIndex >= pool.length){
            poolIndex = 0;
        }
    }
    public static class PooledSound {
        public SoundEffect sound;
        public long endTime;
        public String tag="";
        public Timer timer;

        public PooledSound(){
            this.timer = new Timer(999f);
        }
        public void releaseInstance() {
            if (this.sound != null) {
                SoundEffect.releaseInstance(this.sound, this.endTime);
            }
        }

        /**
         * Reports expiry once: the timer is stopped after step() first returns true.
         */
        public boolean isExpired() {
            if(timer.step()){
                timer.stop();
                return true;
            }else {
                return false;
            }
        }

        public void reset(){
            this.endTime = -1;
            this.sound = null;
            this.tag = "";
            timer.stop();
        }
        @Override
        public String toString() {
            return " Sound = " + this.sound + " endTime " + this.timer.getSeconds();
        }
    }

    /**
     * Does nothing before initPool, since the loop checks pool for null. Empty slots and slots
     * whose sound has finished set are skipped, and an exception on one slot is printed without
     * stopping the scan.
     */
    public static void updatePool() {
        //Check for old instances that have expired
        int p=0;
        while (pool!=null && p<pool.length){
            PooledSound soundInPool = pool[p];
            if (soundInPool.sound!=null && !soundInPool.sound.finished){
                if(soundInPool.isExpired()){
                    try{
                        soundInPool.releaseInstance();
                        soundInPool.reset();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }p++;
        }

    }



    /**
     * A play id of -1 stops every instance through stopAll.
     */
    public void stopId(long playId) {
        this.playing=false;

        if (playId == -1) {
            this.stopAll();
            return;
        }
        // Remove the instance from the ID maps
        this.activeIds.remove(playId);
        this.stopIds.remove(playId);
        this.sound.stop(playId);

    }

    public void stopAll() {
        if (this.sound == null) {
            return;
        }
        this.playing=false;
        // Clear the ID map.
        this.activeIds.clear();
        this.stopIds.clear();
        this.sound.stop();
    }


    static public void initPool(){
        poolIndex = 0;

        pool = new PooledSound[100];
        int p = 0;
        while (p < pool.length){
            pool[p] = new PooledSound();
            p++;
        }
    }
    public static void advanceFrame(){
        currentPlayId++;
        if(currentPlayId > 100){
            currentPlayId = 1;
        }
        updatePool();
    }
    /**
     * stopIds holds the ids started in the current frame and is cleared once the frame counter
     * moves on. When it holds two, further calls that frame return -1, allowing at most two starts
     * per frame. With a positive duration, currentInstances drops by one per duration elapsed
     * since the last capped start: at 500 ms, 1200 ms elapsed takes 3 instances down by 1200/500 =
     * 2, to 1.
     */
    public long playLimited(float volume, float pitch, float pan, boolean looping, String tag) {
        if (lastPlayId != currentPlayId) { //new frame - reset stopIds
            stopIds.clear();
        }
        if (stopIds.size() > 1) { //we've played  in same frame - dont play
            return -1;
        }
        volume = (volume * globalVolume);

        if (duration <= 0) {
            long soundId = startPlayback(volume, pitch, pan, looping, tag);
            if (soundId != -1) {
                    // Add sound ID to lookup maps
                    activeIds.put(soundId, true);
                    stopIds.put(soundId, true);
                    // Update last played ID
                lastPlayId = currentPlayId;
            }
            return soundId;
        }

        long passedTime = (PlatformService2.now() - lastPlayTime) / duration;
        currentInstances -= passedTime;
        if(currentInstances < 0){
            currentInstances = 0;
        }
        boolean canPlay = true;
        if (this.maxInstances > 0) {
            canPlay = currentInstances < maxInstances;
        }

        if (!canPlay){
            Logger.logMessage("Cant play "+path+" as max exceding max instances "+maxInstances+" current "+currentInstances, Logger.warnTag);
            return -1;
        }else {
            currentInstances ++;
            lastPlayTime = PlatformService2.now();
        }
        long soundId = startPlayback(volume, pitch, pan, looping, tag);
        if (soundId != -1) {
                // Add sound ID to lookup maps
                activeIds.put(soundId, true);
                stopIds.put(soundId, true);
                // Update last played ID
                lastPlayId = currentPlayId;
        }
        return soundId;
    }
    /**
     * Uses normal pitch (offset 0), centre pan and no tag.
     */
    public long play(float volume, boolean looping) {
        return playLimited(volume, 0,0,looping, null);
    }
}
