package animation.entity;

import app.common.KeyValueMap;
import app.quaviren.QuaviRenManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.platform.SpineEventData;
import skeleton.SkeletonLoader;

/**
 * A Spine skeleton loaded from folder/skeleton.atlas with skeleton.skel (or skeleton.json). The
 * events that carry sound, effect and slow-motion commands are parsed once at load: each gets a
 * unique float value from 2000 up, under which particleEvents holds its SpineEventData.
 * animationFlags group 1 lists the sounds stopped on an animation change, group 2 those that keep
 * playing.
 */
public class SkeletonAsset extends SkeletonLoader {
    public String skeletonPath;
    public KeyValueMap animationFlags;
    public KeyValueMap particleEvents;

    public SkeletonAsset() {
    }

    public SkeletonAsset(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
    }

    public SkeletonAsset(String path, float scale) {
        this(path, scale, false);
    }

    /**
     * SkeletonLoader loads the atlas and the skeleton; as the game's skeleton loaders do,
     * skeleton.skel is preferred and skeleton.json read when no .skel is there.
     */
    public SkeletonAsset(String path, float scale, boolean useJson) {
        // The .skel check is inline because super must come first. A trailing slash is added when
        // missing, so "fx/boom" checks "fx/boom/skeleton.skel". JSON is read when useJson is set
        // or no .skel exists.
        super(path, scale, useJson || !QuaviRenManager.resolveFile((path.endsWith("/") ? path : path + "/") + "skeleton.skel").exists(), true);
        // Uses the path as the loader stored it, not the argument.
        setSkeletonPath(this.path);
    }

    /**
     * SpineSkeleton plays these events through the game's own SoundManager, so they are parsed
     * into com.taltavik.platform.SpineEventData rather than SkeletonLoader's runtime copy.
     */
    @Override
    public void buildEvents(String name, boolean createEvents) {
        // createEvents is ignored; events are always parsed.
        parseEvents(name);
    }

    public void setSkeletonPath(String skeletonPath) {
        this.skeletonPath = skeletonPath;
    }

    public final void parseEvents(String path) {
        animationFlags = new KeyValueMap();
        particleEvents = new KeyValueMap();
        int[] stopOnAnimChange = new int[0], continuePlaying = new int[0];
        // Ids go up by one per kept event across all animations, so they are unique in this
        // skeleton: the third kept event gets 2002.
        float id = 2000;
        Array<Animation> animations = skeletonData.getAnimations();
        for (Animation animation : animations) {
            for (Object timeline : animation.getTimelines()) {
                if (!(timeline instanceof Animation.EventTimeline)) continue;
                for (Event event : ((Animation.EventTimeline) timeline).getEvents()) {
                    // A null event string is treated as empty.
                    String text = event.getString() == null ? "" : event.getString().trim();
                    if (text.contains("trailEffect")) continue;
                    SpineEventData data;
                    // The codes are tested in this order, so an event whose float is 555 is a
                    // sound even if its int is 6000.
                    if (event.getFloat() == 555) {
                        String[] parts = GeometryUtil.splitString(text, "|");
                        data = SpineEventData.createSoundEvent(parts, path, animation);
                        // Only endless sounds (loopCount -1) with a third part get a play mode.
                        // Any other mode text leaves the sound in neither group.
                        if (data != null && data.loopCount == -1 && parts.length > 2) {
                            String playMode = parts[2].trim();
                            if (playMode.equals("stopOnAnimChange")) {
                                stopOnAnimChange = GeometryUtil.growIntArray(stopOnAnimChange, 1);
                                stopOnAnimChange[stopOnAnimChange.length - 1] = data.soundId;
                            } else if (playMode.equals("continuePlaying")) {
                                continuePlaying = GeometryUtil.growIntArray(continuePlaying, 1);
                                continuePlaying[continuePlaying.length - 1] = data.soundId;
                            }
                        }
                    } else if (event.getFloat() == 556) {
                        data = SpineEventData.createStopSoundEvent(text);
                    } else if (event.getInt() == 6000) {
                        data = SpineEventData.createVfxEvent(GeometryUtil.splitString(text, ","), path, animation, skeletonData.getName());
                    } else if (event.getInt() == 6001) {
                        data = SpineEventData.createStopVfxEvent(GeometryUtil.splitString(text, ","));
                    } else if (event.getFloat() == 620) {
                        data = SpineEventData.createSlowMotionEvent(GeometryUtil.splitString(text, "-"));
                    } else {
                        continue;
                    }
                    // An event its creator rejects is dropped without using an id.
                    if (data == null) continue;
                    particleEvents.put(id, data);
                    // The float now holds the id that keys particleEvents. A second parse of the
                    // same data no longer finds the float codes 555, 556 or 620.
                    event.setFloat(id);
                    id++;
                }
            }
        }
        // Both groups are stored even when empty.
        animationFlags.put(1, stopOnAnimChange);
        animationFlags.put(2, continuePlaying);
    }
}
