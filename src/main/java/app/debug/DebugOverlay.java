/*
 * Collects per-frame debug data through static log methods and draws it in renderOverlay. Most log
 * methods drop input when DebugManager.topLevelDebug is off, or when the singleton exists but is
 * disabled; logDebugFill checks only the second. The static maps and lists are shared by every
 * caller and by the render pass, and several are cleared right after they are drawn, so each pass
 * shows only what was logged since the last one. render draws queued textured quads, updateFps
 * averages frame rates over about one second, and update prints the entity and collision lists on
 * a timer while key 158 has turned that on.
 */
package app.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.Color8;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import app.common.KeyValueMap;
import app.common.LinkedKeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.ResourceLoader;
import app.common.SkeletonListener;

import java.io.IOException;

/**
 * Dynamically creates text and numbers on screen for debugging
 */
public class DebugOverlay extends DebugLayer {
	/**
	 * Holds TextureData entries; render draws each one and then clears the list, so an entry is
	 * drawn once.
	 */
	public static ObjectList pendingDraws = new ObjectList();
	public static ObjectList entitiesUpdatedLog = new ObjectList();
	public static ObjectList entitiesPaintedLog = new ObjectList();
	public static ObjectList collisionLog = new ObjectList();
	public long lastFrameTime;
	public static ObjectList skeletonUpdateLog = new ObjectList();
	/**
	 * timingStats is drawn under showSkeletonStats, fillStats under showStats, extraStats under
	 * showNotes and outputStats under showSpriteStats.
	 */
	public static KeyValueMap timingStats = new LinkedKeyValueMap();
	public static KeyValueMap fillStats = new LinkedKeyValueMap();
	public static KeyValueMap extraStats = new LinkedKeyValueMap();
	public static KeyValueMap outputStats = new LinkedKeyValueMap();
	public static ObjectList messages = new ObjectList();

	public static boolean showStats;
	public static boolean showSkeletonStats;
	public static boolean showNotes;
	public static boolean showSpriteStats;
	public static boolean showFps;

	public static DebugOverlay instance;
	/**
	 * Flash state: while the milliseconds since flashStart stay below flashDuration, a full-screen
	 * rectangle in flashRect's colour is drawn.
	 */
	public static boolean flashActive;
	public static Color8 flashRect;
	public static long flashStart;
	public static int flashDuration;
	public static boolean showDebugInfo;
	/**
	 * update prints the debug lists whenever tick returns true; it is created with 5.0f.
	 */
	public FrameTimer refreshTimer;

	public Bitmap sadBitmap;
	public Bitmap happyBitmap;
	/**
	 * Static, and set again by each constructor; it stays null if the read fails, and then the SVN
	 * Rev row is left out.
	 */
	public static String svnRevision;

	/**
	 * These counters are only displayed here as fill rows; resetCounters zeroes skeletonUpdates
	 * alone.
	 */
	public static int entitiesUpdated;
	public static int particleUpdates;
	public static int particleCount;
	public static int skeletonUpdates;
	/**
	 * With no entries, isExcludedTag returns false for any String tag.
	 */
	public static String[] excludedTags = new String[] {
	};

	public DebugOverlay() {
		sadBitmap = new Bitmap("/donotdelete/sad.png");
		happyBitmap = new Bitmap("/donotdelete/happy.png");
		refreshTimer = new FrameTimer(5.0f);

		// Both read failures are caught and printed, so construction still finishes with the two
		// bitmaps and the timer set.
		try {
			svnRevision = ResourceLoader.readText("/buildInfo.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}catch(GdxRuntimeException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records a value shown in the notes section of the overlay.
	 */
	public static void logDebugExtra(Object name, Object data) {
		// When no instance exists yet, the value is still recorded as long as topLevelDebug is on.
		if(!DebugManager.topLevelDebug)return;
		if (instance != null && !instance.enabled)
			return;

		extraStats.put(name, data);
	}

	/**
	 * Records a value shown in the timing section of the overlay.
	 */
	public static void logDebugTiming(Object name, Object data) {
		if(!DebugManager.topLevelDebug)return;
		if (instance != null && !instance.enabled)
			return;

		timingStats.put(name, data);
	}

	/**
	 * It has no topLevelDebug check, so fill rows keep collecting when top-level debug is off;
	 * renderOverlay relies on this, since it logs its own fill rows before its topLevelDebug
	 * return.
	 */
	public static void logDebugFill(Object name, Object data) {
		if (instance != null && !instance.enabled)
			return;
		fillStats.put(name, data);
	}

	public static void logDebugOutput(Object tag, Object data) {
		if(!DebugManager.topLevelDebug)return;
		if (instance != null && !instance.enabled)
			return;

		// The tag is cast to String, so output tags must be Strings.
		if (isExcludedTag(tag))
			return;

		outputStats.put(tag, data);
	}

	public static void logCollision(AnimatedGameObject go1, AnimatedGameObject go2) {
		if(!DebugManager.topLevelDebug)return;
		if (instance != null && !instance.enabled)
			return;

		// Unnamed objects fall back to class name plus UID, so an unnamed Enemy with UID 7 is
		// shown as "Enemy_7".
		String go1Name = (go1.name == null) ? go1.getClass().getSimpleName() + "_" + go1.UID : go1.name;
		String go2Name = (go2.name == null) ? go2.getClass().getSimpleName() + "_" + go2.UID : go2.name;
		collisionLog.add("GO_1: " + go1Name + " <-> GO_2: " + go2Name);
	}

	public static void logEntityPainted(GameEntity entity) {
		if(!DebugManager.topLevelDebug)return;
		if (instance != null && !instance.enabled)
			return;
		// The contains check keeps each entity at most once here, unlike the updated log, which
		// can repeat entries.
		if (entitiesPaintedLog.contains(entity))
			return;
		entitiesPaintedLog.add(entity);
	}

	public static void logEntityUpdated(GameEntity entity) {
		if(!DebugManager.topLevelDebug)return;
		if (instance != null && !instance.enabled)
			return;

		entitiesUpdatedLog.add(entity);
	}

	public static void logSkeletonUpdate(SkeletonListener listener) {
		if(!DebugManager.topLevelDebug)return;
		if (instance != null && !instance.enabled)
			return;

		skeletonUpdateLog.add(listener);
	}

	public static boolean isExcludedTag(Object source_tag) {
		String s_tag = (String) source_tag;
		for (int k = 0; k < excludedTags.length; k++) {
			// Matching is by substring: a tag is excluded if it contains any listed entry.
			if (s_tag.contains(excludedTags[k])) {
				return true;
			}
		}

		return false;
	}

	public static void resetCounters() {
		skeletonUpdates = 0;
		skeletonUpdateLog.clear();
	}

	public static void removeDebugOutput(Object key) {
		if (outputStats != null) {
			outputStats.remove(key);
		}
	}

	// Flash a debug quad at the end of frame to indicate special events
	public static void startFlash(int r, int g, int b, int alpha, int time) {
		flashActive = true;
		flashDuration = time;
		// A new call overwrites every flash field, so it restarts the timing and replaces the
		// colour.
		flashStart = PlatformService2.getCurrentTimeMillis();
		flashRect = new Color8(r, g, b, alpha);
	}

	public static DebugOverlay getInstance() {

		// Created lazily on first request; until then, the instance checks in the log methods do
		// not block anything.
		if (instance == null) {
			instance = new DebugOverlay();
		}
		return instance;
	}

	public static void showMessage(String message, int lifeTime) {
		if(!DebugManager.topLevelDebug)return;
		// Caps the stacked message list at about 90% of screenHeight; extra messages are dropped
		// silently.
		if (messages.size() * 0.7f * Bitmap.getFontSize() > GameManager.screenHeight * 0.9f)
			return;
		// FloatingText keeps lifeTime; renderOverlay removes the message once drawFading returns
		// true.
		FloatingText ft = new FloatingText(message, lifeTime);
		messages.add(ft);
	}

	@Override
	public void onShow() {
	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch, float delta) {
		for (int i = 0; i < pendingDraws.size(); i++) {
			TextureData td = ((TextureData) pendingDraws.get(i));
			spriteBatch.draw(td.texture, td.vertices, 0, td.vertices.length);
		}

		pendingDraws.clear();
	}

	@Override
	public void render3D(ModelBatch renderPipeline) {
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch spriteBatch) {
		// Runs first and before any flag check, so the fps average keeps updating even when
		// showFps is off.
		updateFps(spriteBatch);

		if (svnRevision != null) {
			logDebugFill("SVN Rev", svnRevision);
		}
		logDebugFill("Entities updated", entitiesUpdated);
		logDebugFill("Skeleton  updates", skeletonUpdates);
		logDebugFill("ParticleEffect updates", particleUpdates);
		logDebugFill("Total Particle Count", particleCount);
		// Used and total heap in MiB with integer division, for example 300 MiB used of 512 gives
		// "300/512 mb".
		logDebugFill("Heap", ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
				/ (1024L * 1024L)) + "/" + (Runtime.getRuntime().totalMemory() / (1024L * 1024L)) + " mb");

		// Ends as the y of the last fill row, so the later sections begin below it; it stays 0
		// when showStats is off.
		float bottomLimit = 0;
		if (showStats) {
			Object[] keys = fillStats.keys();
			for (int i = 0; i < keys.length; i++) {
				String s = keys[i] + ": " + fillStats.get(keys[i]);
				// Row i sits at (fontSize+1)*(i+1); with font size 20, the third row (i=2) is at
				// y=63.
				Bitmap.drawStringColoredScaled(spriteBatch, s, 0, (Bitmap.getFontSize() + 1) * (i + 1), 255, 0, 0, 255,
						.8f);
				bottomLimit = (Bitmap.getFontSize() + 1) * (i + 1);
				// The value must be a String that parses as a float; pixel_fill above 100 or
				// texture_fill above 50 gets the sad icon at x=270, five pixels above the row.
				if (((String) keys[i]).startsWith("pixel_fill")) {
					if (Float.parseFloat((String) fillStats.get(keys[i])) > 100) {
						Bitmap.drawBitmap(spriteBatch, sadBitmap, 270, (Bitmap.getFontSize() + 1) * (i + 1) - 5);
					} else {
						Bitmap.drawBitmap(spriteBatch, happyBitmap, 270, (Bitmap.getFontSize() + 1) * (i + 1) - 5);
					}

				} else if (((String) keys[i]).startsWith("texture_fill")) {
					if (Float.parseFloat((String) fillStats.get(keys[i])) > 50) {
						Bitmap.drawBitmap(spriteBatch, sadBitmap, 270, (Bitmap.getFontSize() + 1) * (i + 1) - 5);
					} else {
						Bitmap.drawBitmap(spriteBatch, happyBitmap, 270, (Bitmap.getFontSize() + 1) * (i + 1) - 5);
					}
				}
			}
			// Cleared only inside this branch, so with showStats off, fill entries are kept
			// between passes.
			fillStats.clear();
		}
		
		// When top-level debug is off, only fps and the fill rows are drawn; sections, messages
		// and the flash are skipped.
		if(!DebugManager.topLevelDebug)return;
		
		// The timing, notes and sprite sections all start at bottomLimit, so they share the same
		// starting y.
		if (showSkeletonStats) {
			Object[] keys = timingStats.keys();
			for (int i = 0; i < keys.length; i++) {
				String s = keys[i] + ": " + timingStats.get(keys[i]);
				Bitmap.drawStringColoredScaled(spriteBatch, s, 0, bottomLimit + ((Bitmap.getFontSize() + 1) * (i + 1)),
						255, 0, 0, 255, .8f);
			}
			timingStats.clear();
		}

		if (showNotes) {
			Object[] keys = extraStats.keys();
			for (int i = 0; i < keys.length; i++) {
				String s = keys[i] + ": " + extraStats.get(keys[i]);
				Bitmap.drawStringColoredScaled(spriteBatch, s, 0, bottomLimit + ((Bitmap.getFontSize() + 1) * (i + 1)),
						255, 0, 0, 255, .5f);
			}
			extraStats.clear();
		}

		if (showSpriteStats) {
			Object[] keys = outputStats.keys();
			for (int i = 0; i < keys.length; i++) {
				String s = keys[i] + ": " + outputStats.get(keys[i]);
				Bitmap.drawStringColoredScaled(spriteBatch, s, 0, bottomLimit + ((Bitmap.getFontSize() + 1) * (i + 1)),
						255, 0, 0, 255, .5f);
			}
		} else {
			outputStats.clear();
		}

		for (int i = 0; i < messages.size(); i++) {
			if (((FloatingText) messages.get(i)).drawFading(spriteBatch, i)) {
				// Stepping i back keeps the next message, which shifts down into index i, from
				// being skipped.
				messages.removeAt(i);
				i--;
			}
		}

		if (flashActive) {
			if (PlatformService2.getCurrentTimeMillis() - flashStart < flashDuration) {
				Bitmap.fillRect(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, flashRect.red,
						flashRect.green, flashRect.blue, flashRect.alpha);
			} else {
				flashActive = false;
			}
		}
	}

	public void updateFps(PolygonSpriteBatch spriteBatch) {
		long currentTime = System.currentTimeMillis();
		// Each frame adds an instant rate of 1000/elapsed ms, for example 16 ms gives 62.5; the
		// compound assignment narrows the sum to int.
		fpsSum += (1000.0f / (currentTime - lastFrameTime));
		frameCount++;
		lastFrameTime = currentTime;

		// At the end of each window of more than 1000 ms, fps becomes the integer mean, for
		// example a sum of 3720 over 60 frames gives 62.
		if (currentTime - fpsWindowStart > 1000) {
			fps = fpsSum / frameCount;
			fpsSum = 0;
			frameCount = 0;
			fpsWindowStart = currentTime;
		}

		if (!showFps)
			return;

			Bitmap.drawStringRaw(spriteBatch,"fps: " + fps,0, 0, 255, 0, 0, 255);
			
		// Below 55 fps the sad icon is drawn at x=90, next to the text.
		if (fps < 55) {
			Bitmap.drawBitmap(spriteBatch, sadBitmap, 90, 0);
		} else {
			Bitmap.drawBitmap(spriteBatch, happyBitmap, 90, 0);
		}

	}

	@Override
	public void onHide() {
	}

	@Override
	public void touchDragged(int screenX, int screenY, int pointer) {
		return;
	}

	@Override
	public void touchDown(int x, int y, int pointer) {
		return;
	}

	@Override
	public void touchUp(int x, int y, int pointer) {
		return;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void update() {
		// The timer is only ticked while periodic printing is on.
		if (!showDebugInfo)
			return;

		if (refreshTimer.tick()) {
			printDebugLists();
		}
	}

	@Override
	public void onDebugUserInput(int id, String text) {
	}

	@Override
	public void onDebugDialogResult(int id, int result, String[] data) {
	}

	@Override
	public void onMessage(String word) {
	}

	@Override
	public void onNotify(String word) {
	}

	@Override
	public void advance() {
	}

	public final void printDebugLists() {
		// skeleton updates
		DebugManager.logInfo("Skeletons Updated(" + skeletonUpdateLog.size() + ") : " + skeletonUpdateLog);

		// entity updates
		DebugManager.logInfo("Entities Updated(" + entitiesUpdatedLog.size() + ") : " + entitiesUpdatedLog);

		// entity paints
		DebugManager.logInfo("Entities Painted(" +entitiesPaintedLog.size()+") : ");
		for (int i = 0; i < entitiesPaintedLog.size(); i++) {
			GameEntity go = (GameEntity) entitiesPaintedLog.get(i);
			// Each entry prints its class name, its name or that class name again, and its left,
			// right, top and bottom bounds.
			String name = (go.name == null) ? go.getClass().getSimpleName() : go.name;
			DebugManager.logInfo(go.getClass().getSimpleName() + " : " + name + " (L:" + go.left + ", R:"
					+ go.right + ", T:" + go.top + ", B:" + go.bottom + ")");
		}

		// collisions
		DebugManager.logInfo("Collisions Done(" + collisionLog.size() + ") : ");
		for (int i = 0; i < collisionLog.size(); i++) {
			DebugManager.logInfo((String)collisionLog.get(i));
		}
	}

	@Override
	public void onDebugSwipe(int screenX, int screenY) {
		return;
	}

	@Override
	public void onKeyDown(int keyCode, int character) {
		// 158 toggles periodic printing of the debug lists
		if (keyCode == 158) {
			showDebugInfo = !showDebugInfo;
		}

		// This runs after any key press while printing is on, not only key 158, so every key press
		// prints again and restarts the timer.
		if (showDebugInfo) {
			printDebugLists();
			refreshTimer.start();
		}
	}

	@Override
	public void onDebugKeyUp(int keyCode, int character) {
	}

	/**
	 * fpsSum and frameCount are static and shared, while lastFrameTime and fpsWindowStart belong
	 * to the instance; both start at 0, so the first sample is near zero and the first call closes
	 * the window at once.
	 */
	public static int fpsSum;
	public static int fps;
	public long fpsWindowStart = 0;
	public static int frameCount;

}
