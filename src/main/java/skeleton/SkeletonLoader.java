/*
 * Loads a spine skeleton and its texture atlas from a directory, reading either binary .skel or
 * .json data. It then scans every animation's event timelines and turns specially tagged events
 * into SpineEventData entries. Tags are read from an event's float value (555, 556, 620) or its
 * int value (6000, 6001). Each recognized event gets a fresh id counting up from 2000. That id is
 * the key in events and is also written back into the event's float, so the parsed data can later
 * be found from the event itself. Sound ids flagged to stop or keep playing on animation change
 * are gathered into continueEvents.
 */
package skeleton;

import app.common.KeyValueMap;
import app.quaviren.QuaviRenManager;
import app.core2.Bitmap2;
import app.core2.MathUtils2;
import app.core2.PlatformService2;
import app.util.Logger;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.multispine.spine_3_5_51.SpineEventData;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SkeletonLoader {
	public String path;
	public boolean cached = false;
	public SkeletonData skeletonData;
	public TextureAtlas atlas;
	/**
	 * Sound ids to handle on animation change. Key 1: sounds to stop, key 2: sounds to keep playing.
	 */
	public KeyValueMap continueEvents;

	/**
	 * Parsed spine events (sound, particle effects, slow motion), keyed by the id assigned to the event.
	 */
	public KeyValueMap events;

	/**
	 * Loads at once. The protected no-argument constructor leaves every field unset until load is
	 * called.
	 */
	public SkeletonLoader(String path, float scale, boolean json, boolean createEvents) {
		this.load(path, scale, json, createEvents);
	}

	protected SkeletonLoader() {
	}

	/**
	 * The atlas is nulled after disposal, so a second call skips it instead of disposing it again.
	 */
	public void dispose(){
		if(atlas != null) atlas.dispose();
		atlas = null;
		skeletonData = null;
	}

	/**
	 * A trailing slash is added when missing, so "hero" and "hero/" both resolve to
	 * hero/skeleton.atlas plus hero/skeleton.skel or hero/skeleton.json. A zero scale is only
	 * logged, and loading goes on.
	 */
	public final void load(String assetPath, float scaleMultiplier, boolean json, boolean createEvents) {
		PlatformService2.now();
		if (!assetPath.endsWith("/")) {
			assetPath += "/";
		}

		if (scaleMultiplier == 0) {
			Logger.log("Scale is 0 for skeleton :" + assetPath);
		}

		String name = assetPath + "skeleton";

		// The atlas is loaded before either reader is built, because both readers take it in their
		// constructor.
		atlas = Bitmap2.loadAtlas(name + ".atlas");

		if (!json) {
			SkeletonBinary spineloader = new SkeletonBinary(atlas);
			spineloader.setScale(scaleMultiplier);
			skeletonData = spineloader.readSkeletonData(QuaviRenManager.resolveFile(name + ".skel"));
		} else {
			SkeletonJson spineloader = new SkeletonJson(atlas);
			spineloader.setScale(scaleMultiplier);
			skeletonData = spineloader.readSkeletonData(QuaviRenManager.resolveFile(name + ".json"));
		}
		// Needs skeletonData to be set, which is why it comes after reading. path becomes
		// assetPath plus "skeleton".
		buildEvents(name, createEvents);
		setPath(name);
		PlatformService2.now();
	}

	/**
	 * Replaces both maps on each call. Writing ids back changes the events' float values, so a
	 * later call on the same data no longer finds the 555, 556 or 620 float tags on those events.
	 * The int tags stay unchanged.
	 */
	public void buildEvents(String name, boolean createEvents) {
		continueEvents = new KeyValueMap();
		events = new KeyValueMap();

		int[][] stopSounds = new int[0][];
		int[][] continueSounds = new int[0][];
		// Each parsed event gets a unique id, written back into the spine event's float value
		float startID = 2000;
		Animation.EventTimeline eventTimeline;

		Array<Animation> animations = skeletonData.getAnimations();

		for (int anim = 0; anim < animations.size; anim++) {
			Animation parentAnim = animations.get(anim);
			Array timelines = parentAnim.getTimelines();

			for (int j = 0; j < timelines.size; j++) {
				Object timeLine = timelines.get(j);
				if (timeLine instanceof Animation.EventTimeline) {
					eventTimeline = (Animation.EventTimeline) timeLine;

					for (int i = 0; i < eventTimeline.getEvents().length; i++) {
						Event spineEvent = eventTimeline.getEvents()[i];

						// The float-tagged sound branches only apply when createEvents is true,
						// while the int-tagged vfx branches and the 620 branch apply either way.
						// The sound string is split on "|".
						if (createEvents && spineEvent.getFloat() == 555.0F) {
							String[] eventStrings = MathUtils2.splitByString(spineEvent.getString().trim(), "|");
							SpineEventData eventValues = SpineEventData.createSound(
								eventStrings,
								name,
								parentAnim
							);

							// A null result skips the event without using up an id, so the ids
							// stay consecutive.
							if (eventValues == null) {
								continue;
							}
							// Only entries whose playMode is -1 have their flag read from
							// eventStrings[2]. A flag of 1 adds the sound ids to stopSounds, 2
							// adds them to continueSounds, and -1 to neither. Each array is first
							// extended, then filled at its last index.
							if (eventValues.playMode == -1) {
								int flag = parseEventFlag(eventStrings[2].trim());
								if (flag == 1) {
									stopSounds = MathUtils2.extendIntMatrix(stopSounds, 1);
									stopSounds[stopSounds.length - 1] = eventValues.soundIds;
								} else if (flag == 2) {
									continueSounds = MathUtils2.extendIntMatrix(continueSounds, 1);
									continueSounds[continueSounds.length - 1] = eventValues.soundIds;
								}
							}

							events.put(startID, eventValues);
							spineEvent.setFloat(startID);

						} else if (createEvents && spineEvent.getFloat() == 556.0F) {
							SpineEventData eventValues = SpineEventData.createStopSound(spineEvent.getString().trim());
							if (eventValues == null) {
								continue;
							}

							events.put(startID, eventValues);
							spineEvent.setFloat(startID);

						} else if (spineEvent.getInt() == 6000) {
							String value3 = spineEvent.getString().trim();
							Logger.log("parsing: particle start event: " + value3 + ", anim: " + parentAnim + ", path: " + name);
							SpineEventData eventValues = SpineEventData.createVfx(
								MathUtils2.split(value3, ","),
								name,
								parentAnim,
								skeletonData.getImagesPath()
							);

							if (eventValues == null) {
								continue;
							}
							events.put(startID, eventValues);
							spineEvent.setFloat(startID);

						} else if (spineEvent.getInt() == 6001) {
							SpineEventData eventValues = SpineEventData.createStopVfx(MathUtils2.split(spineEvent.getString().trim(), ","));
							if (eventValues == null) {
								continue;
							}

							events.put(startID, eventValues);
							spineEvent.setFloat(startID);

						} else if (spineEvent.getFloat() == 620.0F) {
							SpineEventData eventValues = SpineEventData.createSlowMotion(
								MathUtils2.split(spineEvent.getString().trim(), "-")
							);
							if (eventValues == null) {
								continue;
							}

							events.put(startID, eventValues);
							spineEvent.setFloat(startID);
						} else {
							// Unrecognized events keep their original float and take no id.
							continue;
						}
						// For example, the first three recognized events get 2000, 2001 and 2002.
						startID++;
					}
				}
			}
		}

		// Key 1 holds the stop-on-change sound arrays and key 2 the keep-playing ones. Either can
		// be empty.
		continueEvents.put(1, stopSounds);
		continueEvents.put(2, continueSounds);
	}

	/**
	 * Only the exact, case-sensitive texts give 1 or 2. Anything else gives -1.
	 */
	public final int parseEventFlag(String flag) {
		return flag.equals("stopOnAnimChange") ? 1 : flag.equals("continuePlaying") ? 2 : -1;
	}

	public void setPath(String s) {
		this.path = s;
	}

	/**
	 * Returns null before load has set the path.
	 */
	@Override
	public String toString() {
		return path;
	}
}
