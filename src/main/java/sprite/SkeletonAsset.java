/*
 * Loads a spine atlas and skeleton data from one directory and preprocesses its animation events.
 * load builds the file names, reads JSON or binary data at the given scale, then calls
 * parseEvents, which needs skeleton already set. parseEvents turns recognized events into
 * SpineEventData entries in secondaryEvents, each under its own key from 2000 upwards, and writes
 * that key into the event's float. primaryEvents ends up holding two lists of sound id arrays,
 * under keys 1 and 2.
 */
package sprite;

import app.quaviren.QuaviRenManager;
import app.core2.Bitmap2;
import app.core2.MathUtils2;
import app.util.Logger;

import app.common.KeyValueMap;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.multispine.spine_4_1_00.SpineEventData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonJson;

/**
 * Contains reusable spine skeleton data
 */
public class SkeletonAsset {

    public String path;
    public TextureAtlas atlas;
    public SkeletonData skeleton;
    public KeyValueMap primaryEvents;
    public KeyValueMap secondaryEvents;
    public SkeletonAsset(String path, float scale, boolean useJson, boolean useEvents){
        load(path, scale, useJson, useEvents);
    }

    /**
     * Disposes the atlas textures and drops every reference; the object holds no data until load
     * runs again.
     */
    public void dispose(){
        if (atlas != null) atlas.dispose();
        atlas = null;
        skeleton = null;
        primaryEvents = null;
        secondaryEvents = null;
    }

    public final void load(String skeletonPath, float mScale, boolean useJson, boolean useSkeletonEvents) {
        Logger.log("LOADING: "+skeletonPath,Logger.defaultTag);
        // Example: "chars/hero" reads "chars/hero/skeleton.atlas" and then
        // "chars/hero/skeleton.json" or ".skel", and path becomes "chars/hero/skeleton".
        if (!skeletonPath.endsWith("/")) {
            skeletonPath += "/";
        }
        // A zero scale is only logged; loading continues with it.
        if (mScale == 0) Logger.info("Scale is 0 for skeleton :" + skeletonPath);
        String skinName = skeletonPath + "skeleton";
        atlas = Bitmap2.loadAtlas(skinName + ".atlas");
        if (useJson) {
            SkeletonJson skeletonLoader = new SkeletonJson(atlas);
            skeletonLoader.setScale(mScale);

            skeleton = skeletonLoader.readSkeletonData(QuaviRenManager.resolveFile(skinName + ".json"));
        } else {
            SkeletonBinary skeletonLoader = new SkeletonBinary(atlas);
            skeletonLoader.setScale(mScale);

            skeleton = skeletonLoader.readSkeletonData(QuaviRenManager.resolveFile(skinName + ".skel"));
        }

        // Must follow the data load, because event parsing walks the skeleton's animations; the
        // path passed on is skinName, not the directory.
        parseEvents(skinName, useSkeletonEvents);
        setPath(skinName);
    }

    /**
     * Replaces both maps on every call. Accepted events keep their rewritten float, so a later
     * pass no longer matches them by float value, though the int checks still apply.
     */
    public final void parseEvents(String path, boolean playOneTimeSound) {
        primaryEvents = new KeyValueMap();
        secondaryEvents = new KeyValueMap();
        // Both lists start empty and gain one row per qualifying sound event.
        int[][] soundEventsToStopOnNewAnim = new int[0][];
        int[][] soundEventToContinue = new int[0][];

        // Each accepted event is added under a distinct key starting at 2000, and its own float
        // value is overwritten with that key. Example: the third accepted event gets 2002.
        float time = 2000;
        Array animations = skeleton.getAnimations();
        for (int animationCount = 0; animationCount < animations.size; ++animationCount) {
            Animation animation = (Animation) animations.get(animationCount);

            Array timelines = animation.getTimelines();
            for (int x = 0; x < timelines.size; ++x) {
                if (!(timelines.get(x) instanceof Animation.EventTimeline)) continue;

                Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(x);


                for (int index = 0; index < eventTimeline.getEvents().length; ++index) {
                    Event event = eventTimeline.getEvents()[index];

                    String data = event.getString();
                    // Trail effect events keep their float value and use no key.
                    if (data.contains("trailEffect")) continue;// skip trail effects

                    // Sound branches apply only when playOneTimeSound is true; otherwise events
                    // with these float values fall through to the int and float checks below.
                    if (playOneTimeSound && event.getFloat() == 555) {

                        String[] parts = MathUtils2.splitByString(event.getString(), "|");

                        SpineEventData spineEventData = SpineEventData.createSound(parts, path, animation);
                        if (spineEventData == null) continue;

                        if (spineEventData.playMode == -1) {
                            // A trimmed third part of stopOnAnimChange goes into the key 1 list
                            // and continuePlaying into the key 2 list, anything else into neither;
                            // the entry is added to secondaryEvents in every case.
                            int triggerType = parseEventType(parts[2].trim());

                            if (triggerType == 1) {
                                soundEventsToStopOnNewAnim = MathUtils2.extendIntMatrix(soundEventsToStopOnNewAnim, 1);
                                soundEventsToStopOnNewAnim[soundEventsToStopOnNewAnim.length - 1] = spineEventData.soundIds;
                            } else if (triggerType == 2) {
                                soundEventToContinue = MathUtils2.extendIntMatrix(soundEventToContinue, 1);
                                soundEventToContinue[soundEventToContinue.length - 1] = spineEventData.soundIds;
                            }
                        }

                        secondaryEvents.addEvent(time, spineEventData);
                        event.setFloat(time);

                    } else if (playOneTimeSound && event.getFloat() == 556) {
                        String id = event.getString().trim();
                        SpineEventData spineEventData = SpineEventData.createStopSound(id);
                        // A null result skips the event without using up a key, here and in every
                        // other branch.
                        if (spineEventData == null) continue;

                        secondaryEvents.addEvent(time, spineEventData);
                        event.setFloat(time);

                    } else {
                        // These two branches test the event's int, not its float, and split the
                        // trimmed text on commas.
                        if (event.getInt() == 6000) {
                            String vfxString = event.getString().trim();
                            Logger.info("parsing: particle start event: " + vfxString + ", anim: " + animation + ", path: " + path);

                            String[] parts = MathUtils2.split(vfxString, ",");

                            SpineEventData spineEventData = SpineEventData.createVfx(vfxString, parts, path, animation, skeleton.getName());
                            if (spineEventData == null) continue;

                            secondaryEvents.addEvent(time, spineEventData);
                            event.setFloat(time);

                        } else if (event.getInt() == 6001) {

                            String[] parts = MathUtils2.split(event.getString().trim(), ",");
                            SpineEventData spineEventData = SpineEventData.createStopVfx(parts);
                            if (spineEventData == null) continue;

                            secondaryEvents.addEvent(time, spineEventData);
                            event.setFloat(time);

                        } else if (event.getFloat() == 620) {
                            // Slow-motion text is split on hyphens instead.
                            String[] parts = MathUtils2.split(event.getString().trim(), "-");
                            SpineEventData spineEventData = SpineEventData.createSlowMotion(parts);
                            if (spineEventData == null) continue;

                            secondaryEvents.addEvent(time, spineEventData);
                            event.setFloat(time);

                        } else continue;
                    }

                    // Skipped and rejected events leave the counter unchanged, so keys have no
                    // gaps.
                    time++;
                }
            }
        }

        primaryEvents.put(1, soundEventsToStopOnNewAnim);
        primaryEvents.put(2, soundEventToContinue);

    }

    public final int parseEventType(String data) {
        // Exact, case-sensitive match; any other text gives -1.
        if (data.equals("stopOnAnimChange")) {
            return 1;
        } else if (data.equals("continuePlaying")) {
            return 2;
        }
        return -1;
    }

    /**
     * load passes the directory plus "skeleton", with no extension.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
