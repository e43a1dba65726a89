// Stand-in for video.WebmVideoPlayer (a gdx-video player, not served): it opens a video file and
// keeps the playback state callers set, but decodes no frames, so getTexture() stays null and
// callers draw their still image instead.
package video;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.io.FileNotFoundException;

public class WebmVideoPlayer {
    private FileHandle file;
    private boolean playing, looping;
    private float volume = 1;

    public void open(FileHandle file) throws FileNotFoundException {
        if (!file.exists()) throw new FileNotFoundException(file.path());
        this.file = file;
    }

    public void play() {
        playing = file != null;
    }

    public void pause() {
        playing = false;
    }

    public void update() {
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public Texture getTexture() {
        return null;
    }

    /**
     * Both sizes are 0 here, where gdx-video gives the frame size.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void dispose() {
        playing = false;
        file = null;
    }
}
