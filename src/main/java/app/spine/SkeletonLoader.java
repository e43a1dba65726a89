/*
 * Loads a Spine skeleton from a folder holding skeleton.atlas plus skeleton.json or skeleton.skel,
 * then walks every animation's event timelines to build SpineEventData for sound, effect and
 * slow-motion events. Each accepted event gets a key in eventTimelines, and the same key is
 * written back into the event through setEventIndex. Sound ids flagged to stop on animation change
 * or to keep playing are grouped in stopFlagEvents under keys 1 and 2. The constructor runs the
 * whole load, and dispose frees the atlas and drops the data.
 */
package app.spine;

import app.quaviren.QuaviRenManager;
import app.core2.Bitmap2;
import app.core2.MathUtils2;
import app.core2.PlatformService2;
import app.util.Logger;

import app.common.KeyValueMap;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.multispine.spine_3_2_01.SpineEventData;

import skeleton.Animation;
import skeleton.SkeletonBinaryLoader;
import skeleton.SkeletonData;
import skeleton.SkeletonJsonLoader;
import skeleton.SpineEvent;

public class SkeletonLoader {
	public SkeletonData skeletonData;

	/**
	 * Keys 1 and 2 map to int[][] arrays of sound id lists, numbered as parseFlagType numbers the
	 * flags.
	 */
	public KeyValueMap stopFlagEvents;

	/**
	 * Maps each accepted event's index, counted from 2000, to its SpineEventData.
	 */
	public KeyValueMap eventTimelines;

	public TextureAtlas atlas;
	/**
	 * The folder path plus the skeleton base name, without an extension, as set at the end of
	 * load.
	 */
	public String path;
	
	public SkeletonLoader(String path, float scale, boolean useJson, boolean handleParticles) {
		
		load(path, scale, useJson, handleParticles);
	}
	
	public void dispose() {
		if(atlas != null) {
			atlas.dispose();
		}
		
		// The fields are nulled even when atlas was already null, so calling dispose a second time
		// does nothing harmful.
		atlas = null;
		skeletonData = null;
	}
	
	public final void load(String path, float scale, boolean useJson, boolean handleParticles) {
		PlatformService2.now();

		// A trailing slash is added, so anims/hero becomes anims/hero/ and the atlas resolves as
		// anims/hero/skeleton.atlas.
		if (!path.endsWith("/"))
			path += "/";

		// A zero scale is only logged, and loading goes on with it.
		if (scale == 0) {
			Logger.log("Scale is 0 for skeleton :" + path);
		}


		String skeletonName = "skeleton";
		String skeletonFile = path + skeletonName;

		// The atlas is loaded first because both readers are built on it.
		atlas = Bitmap2.loadAtlas(skeletonFile + ".atlas");

		if (useJson) {
			SkeletonJsonLoader skeletonJsonLoader = new SkeletonJsonLoader(atlas);
			skeletonJsonLoader.setScale(scale);
			skeletonData = skeletonJsonLoader.readJson(QuaviRenManager.resolveFile(skeletonFile + ".json"));

		} else {
			SkeletonBinaryLoader skeletonBinaryLoader = new SkeletonBinaryLoader(atlas);
			skeletonBinaryLoader.setScale(scale);

			skeletonData = skeletonBinaryLoader.readBinary(QuaviRenManager.resolveFile(skeletonFile + ".skel"));

			skeletonFile.toLowerCase();
		}

		// Events are parsed only after the data has been read; the extensionless skeleton path is
		// passed on to the sound and effect builders.
		parseEvents(skeletonFile, handleParticles);

		setPath(skeletonFile);

		PlatformService2.now();
	}

	/**
	 * Reads the events of every animation and registers the supported ones in eventTimelines,
	 * giving each valid event an index counted up from 2000.
	 * 555 / 556: Sound events (only when handleParticles is set)
	 * 6000: Particle start event
	 * 6001: Particle stop event
	 * 620: Slow motion event
	 */
	public final void parseEvents(String path, boolean handleParticles) {
		// Both maps are replaced on each call, so parsing again drops the entries built from
		// earlier data.
		stopFlagEvents = new KeyValueMap();
		eventTimelines = new KeyValueMap();
		
		int[][] stopOnAnimChangeIds = new int[0][];
		int[][] continuePlayingIds = new int[0][];
		// The index grows only for accepted events, so keys have no gaps: three accepted events
		// get 2000, 2001 and 2002, whatever is skipped between them.
		float index = 2000;
		
		Array<Animation> anims = skeletonData.getAnimations();
		
		for (int i = 0; i < anims.size; i++) {
			Animation animation = anims.get(i);
			
			Array animTimeLines = animation.getTimelines();
			
			for (int j = 0; j < animTimeLines.size; j++) {
				// Only event timelines are scanned; timelines of other kinds are skipped.
				if (!(animTimeLines.get(j) instanceof Animation.AnimEventTimeline)) {
					continue;						
				}
				
				Animation.AnimEventTimeline timeLine = (Animation.AnimEventTimeline) animTimeLines.get(j);
				
				for (int eventIndex = 0; eventIndex < timeLine.getEvents().length; eventIndex++) {
					boolean isValidEvent = true;
					SpineEvent spineEvent = timeLine.getEvents()[eventIndex];
					
					// Sound and slow-motion events match on getKind, while the particle start and
					// stop events match on getId.
					if (handleParticles && spineEvent.getKind() == 555) {
						// The value is split on pipes; when playMode is -1 the third part is read
						// as the flag name, so that branch needs at least three parts.
						String[] parts = MathUtils2.splitByString(spineEvent.getStringValue().trim(), "|");

						SpineEventData spineEventData = SpineEventData.createSound(parts, path, animation);
						if (spineEventData == null) {
							isValidEvent = false;
						} else {
							if (spineEventData.playMode == -1) {
								int flagType = parseFlagType(parts[2].trim());
								
								if (flagType == 1) {
									// Each flagged sound adds one row holding its soundIds; any
									// other flag adds no row, but the event is still registered.
									stopOnAnimChangeIds = MathUtils2.extendIntMatrix(stopOnAnimChangeIds, 1);
									stopOnAnimChangeIds[stopOnAnimChangeIds.length - 1] = spineEventData.soundIds;
								} else if (flagType == 2) {
									continuePlayingIds = MathUtils2.extendIntMatrix(continuePlayingIds, 1);
									continuePlayingIds[continuePlayingIds.length - 1] = spineEventData.soundIds;
								}
							}
							
							eventTimelines.add(index, spineEventData);
							spineEvent.setEventIndex(index);
						}
					} else {
						SpineEventData spineEventData = null;
						
						if (handleParticles && spineEvent.getKind() == 556) {
							spineEventData = SpineEventData.createStopSound(spineEvent.getStringValue().trim());
							
							if (spineEventData == null) {
								isValidEvent = false;
							} else {
								eventTimelines.add(index, spineEventData);
								spineEvent.setEventIndex(index);
							}
						} else if (spineEvent.getId() == 6000) {
							String eventString = spineEvent.getStringValue().trim();
							Logger.log("parsing: particle start event: " + eventString + ", anim: " + animation + ", path: " + path);
							spineEventData = SpineEventData.createVfx(MathUtils2.split(eventString, ","), path, animation, skeletonData.getImagesPath());
							
							if (spineEventData == null) {
								isValidEvent = false;
							} else {
								eventTimelines.add(index, spineEventData);
								spineEvent.setEventIndex(index);
							}
						} else if (spineEvent.getId() == 6001) {
							spineEventData = SpineEventData.createStopVfx(MathUtils2.split(spineEvent.getStringValue().trim(), ","));
							
							if (spineEventData == null) {
								isValidEvent = false;
							} else {
								eventTimelines.add(index, spineEventData);
								spineEvent.setEventIndex(index);
							}
						} else if (spineEvent.getKind() == 620) {
							spineEventData = SpineEventData.createSlowMotion(MathUtils2.split(spineEvent.getStringValue().trim(), "-"));
							
							if (spineEventData == null) {
								isValidEvent = false;
							} else {
								eventTimelines.add(index, spineEventData);
								spineEvent.setEventIndex(index);
							}
						} else {
							// Events of any other kind or id get no index and do not advance the
							// counter.
							isValidEvent = false;
						}
					}
					
					if (isValidEvent) {
						index++;					
					}
				}
			}
			
		}
		
		// Both lists are stored even when they are empty, so keys 1 and 2 are always present after
		// parsing.
		stopFlagEvents.add(1, stopOnAnimChangeIds);
		stopFlagEvents.add(2, continuePlayingIds);
	}
	
	public final int parseFlagType(String flagType) {
		if (flagType.equals("stopOnAnimChange")) {
			return 1;
		} else if (flagType.equals("continuePlaying")) {
			return 2;			
		}

		// Any other name gives -1, which parseEvents ignores.
		return -1;
	}
	
	/**
	 * Set path of skeleton data.
	 */
	public void setPath(String path) {
		this.path = path;
	}

}
