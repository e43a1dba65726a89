/*
 * Registers sounds under caller keys and plays or stops them by key. A key maps to the hash of its
 * normalized path, and that hash to one SoundEffect, so several keys naming one file share an
 * instance. PlatformService2.initStringTable must have run first, because the path hash is
 * registered in its table. Playback is handed to GameController.executeAsync, so playSound returns
 * before the sound starts.
 */
package app.core2;

import com.badlogic.gdx.utils.GdxRuntimeException;

import app.common.KeyValueMap;
import app.util.Logger;

public abstract class SoundManager {
    public static KeyValueMap soundsByHash;
    public static KeyValueMap hashByKey;

    public static void init(){
    soundsByHash = new KeyValueMap();
    hashByKey = new KeyValueMap();
}

    public static void load(int key , String filePath){
        loadSound(key, filePath, -1);
    }
    /**
     * Normalizes the path: backslashes become slashes, one leading and one trailing slash are
     * removed, and .ogg is appended unless present, so "\sfx\hit\" becomes "sfx/hit.ogg". The key
     * is remapped even when that path is already loaded. A missing file is logged, and no
     * SoundEffect is stored for its hash.
     */
    public static void loadSound(int key , String filePath, int maxInstances) {
        if(soundsByHash == null){
            soundsByHash = new KeyValueMap();
        }
        if(hashByKey == null){
            hashByKey = new KeyValueMap();
        }
        filePath = filePath.replace('\\', '/');
        if (filePath.startsWith("/")){
            filePath = filePath.substring(1);
        }
        if (filePath.endsWith("/")){
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        if (!filePath.contains(".ogg")) {
            filePath = filePath + ".ogg";
        }
        int hash = PlatformService2.registerString(filePath);
        hashByKey.put(key, hash);
        if(soundsByHash.containsKey(hash)){
            return;
        }
        try {
            soundsByHash.put(hash, new SoundEffect(filePath, maxInstances));
        }catch (GdxRuntimeException e){
            Logger.logMessage("Sound Not Found: " + filePath, Logger.errorTag);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public static SoundEffect getSound(int key){
        return (SoundEffect) soundsByHash.get((Integer)hashByKey.get(key));
    }

    public static boolean isPlaying(int key, long playId){
        if(soundsByHash == null){
            return false;
        }
        SoundEffect sound = getSound(key);
        if(sound != null){
            return sound.isPlaying(playId);

        }
        return false;
    }
    /**
     * Returns early for zero volume, before init, or while GameController.ready is true. The
     * listener runs in the async task after play and gets the play id only for looping sounds;
     * non-looping starts report -1.
     */
    public static void playSound(final int key,final float volume, final boolean loop, final SoundCompletionListener l){
        if(volume == 0){
            return;
        }
        if(soundsByHash == null) return;
        if (GameController.ready) return;
        final SoundEffect sound = getSound(key);
        if (sound != null) {
            GameController.executeAsync(new Runnable() {
                @Override
                public void run() {
                    long playId = sound.play(volume, loop);
                    if(l != null) {
                        if (volume == 0 || !loop) {
                            playId = -1;
                        }

                        l.onComplete(key, playId);

                    }
                }
            });
        }
    }
    public static void playSoundWithCallback(int key,float volume, boolean loop,String tag, final SoundCompletionListener l) {
        playSound(key, volume, loop, l);
    }
    /**
     * A play id of -1 stops all instances of that sound.
     */
    public static void stopSound(int key,long playId){
        if(soundsByHash == null){
            return;
        }
        SoundEffect sound = getSound(key);
        if(sound != null){
            sound.stopId(playId);
        }
    }

}
