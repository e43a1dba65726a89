/*
 * Wraps one libGDX Music stream loaded from a resolved path, keeping its base volume, loop mode
 * and an optional event list whose first entry is invoked on play. Playback is skipped when the
 * player's music is not audible, and the volume handed to the stream is the base volume scaled by
 * global game and player factors. A static counter rises on each load and falls on each dispose,
 * and elapsedTime alternates between a start timestamp and a played duration across play, pause
 * and resume.
 */
package app.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.newgameproject.GameController;
import app.quaviren.QuaviRenManager;
import app.callback.CallbackInvoker;
import app.debug.DebugManager;
import app.game.PlayerProgress;

public class MusicTrack implements Music.OnCompletionListener {
    /**
     * Incremented on every load attempt, even a failed one, and decremented on every dispose.
     */
    public static int activeCount;
    public Music music;
    public String path;
    /**
     * Holds the play start time while playing and the played duration while paused; it is only
     * updated when events is non-null.
     */
    public long elapsedTime = 0L;
    public float volume;
    public float originalVolume;
    public int loopMode;
    public ObjectList events;


    public MusicTrack(float volume, String path, int loop) {

        //Mend the path
        if(path.startsWith("/")){
            path = path.substring(1);
        }

        this.volume = volume;
        this.originalVolume = volume;
        this.path = path;
        this.loopMode = loop;

        load(volume, path, loop);
    }

    static public void resetActiveCount() {
        activeCount = 0;
    }

    @Override
    public void onCompletion(Music music) {
    }

    public float getOriginalVolume(){
        return originalVolume;
    }

    public String getPath() {
        return path;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isPlaying() {
        return music != null && music.isPlaying();
    }

    public boolean load(float volume, String path, int loop) {
        DebugManager.log("Loading..." + path, (short) 64);
        try {

            FileHandle handle = QuaviRenManager.resolveFile(path);
            music = Gdx.audio.newMusic(handle);
            music.setOnCompletionListener(this);
            // Only a loop value of -1 makes the stream loop; any other value plays once.
            music.setLooping(loop == -1);
            music.setVolume(volume * GameController.adScale * PlayerProgress.getMusicVolume());
        } catch (Exception e) {
            e.printStackTrace();
        }
         activeCount++;
         return music != null;
    }

    public void pause() {
        music.pause();
        if (events != null) {
            // Start timestamp becomes duration: playing from 1000 to 1500 leaves 500.
            elapsedTime = PlatformService2.getCurrentTimeMillis() - elapsedTime;
        }
    }

    public void play() {
        // An already playing track is not restarted, so its first event is not invoked twice.
        if (music == null || isPlaying()) {
            return;
        }
        if(!PlayerProgress.isMusicAudible())
            return;

        music.play();
        if (events != null) {
            elapsedTime = PlatformService2.getCurrentTimeMillis();
            if (events.size() > 0) {
                CallbackInvoker.invoke(events.get(0));
            }
        }
    }

    public void resume() {
        if(!PlayerProgress.isMusicAudible())
            return;

        music.play();
        if (events != null) {
            // Duration becomes a shifted start: 500 played, resumed at 3000, gives 2500, so the
            // pause is excluded from later pause calculations.
            elapsedTime = PlatformService2.getCurrentTimeMillis() - elapsedTime;
        }
    }


    public void setVolume(float v) {
        if (music != null) {
            // The stored volume stays unscaled; scaling is applied only to what the stream
            // receives.
            music.setVolume(GameController.adScale * v * GameController.scaleFactor * PlayerProgress.getMusicVolume());
        }
        volume = v;
    }

    public void stop() {
        if (music != null){
            music.stop();
        }
        elapsedTime = 0;
    }

    public boolean dispose() {
        stop();
        if (music != null) {
            music.dispose();
        }
        music = null;

            --activeCount;

        return true;
    }
}
