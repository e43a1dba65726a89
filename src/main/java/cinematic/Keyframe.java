/*
 * Holds one key of any timeline type: startTime is the frame it fires on, and each parser fills
 * only the fields of its own kind, such as position, animation, action text, meshes, color or
 * sound.
 */
package cinematic;

import com.taltavik.gamemanager.TexturedMesh;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.SoundEffect;

public class Keyframe {
    public int startTime;
    public int interpolation;
    public int index;
    public float[][] bezierHandles;
    public float posX;
    public float posY;
    public float posZ;
    //action
    public int animIndex;
    public String animName;
    public int animId;
    public boolean loop;
    public String actionName;
    public String[] args;
    //fields
    public TexturedMesh points[];
    public float red;
    public float green;
    public float blue;
    public float alpha;
    public String soundName;
    public String action;
    public boolean disposed = false;
    public KeyValueMap soundInstance;
    public int soundId;
    public int loopCount;
    public float volume;
    public float pitch;
    public float pan;

    public Keyframe(int time) {
        startTime = time;
    }

    /**
     * Drops args and meshes, and disposes every non-null value in soundInstance as a SoundEffect
     * before clearing and dropping the map; a nested call made while this runs returns at once
     * because disposed is true until the end.
     */
    public void dispose() {
        if (disposed) return;
        disposed = true;
        args = null;
        points = null;
        if(soundInstance != null){

            ObjectCursor keyIterator = soundInstance.keyIterator();
            while (keyIterator.next()){
                if(soundInstance.get(keyIterator.current()) != null){

                    ((SoundEffect) soundInstance.get(keyIterator.current())).dispose();

                }
            }
            soundInstance.clear();
        }

        soundInstance = null;

        disposed = false;
    }

}
