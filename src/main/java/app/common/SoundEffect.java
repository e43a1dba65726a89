/*
 * Wraps one libGDX Sound loaded from a path and controls how its instances start, pause and stop.
 * play limits starts in two ways: a per-phase count tied to the static phase counter, and a
 * concurrency estimate built from duration and maxInstances. It then calls playRaw, which applies
 * the global mute checks and starts the sound. One-shot instances go into a static ring of 100
 * QueuedSound slots, which initQueue must create before any such play. tick runs playDue on every
 * eighth call, and playDue ends expired instances through stopInstance, which fires onFinish and
 * clears the id from loopFlags and activeIds.
 */
package app.common;

import app.quaviren.QuaviRenManager;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.game.PlayerProgress;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.platform.GameGDX;

public class SoundEffect {
	/**
	 * Cycles 1, 2, 3 in tick; play compares it with phaseAtPlay to reset its per-phase count.
	 */
	public static int phase = 1;
	public boolean playing = false;
	public int duration = -1;
	public String path;
	public Sound sound;
	public KeyValueMap loopFlags;
	public KeyValueMap activeIds;
	/**
	 * Cap on concurrent plays estimated from duration; -1 or 0 disables the cap.
	 */
	public long maxInstances = -1;
	public long activeInstances = 0;
	public long lastPlayTime = 0;
	public boolean paused;
	public SoundCallback onFinish;
	public boolean isGunSound;
	public int phaseAtPlay;
	public KeyValueMap volumes;

	public static boolean enabled = true;
	public static int tickCounter;
	public static int queueHead;
	public static QueuedSound[] playQueue;
	public static int liveCount;
	public static long loadTimeTotal;

	/**
	 * Ring-buffer slot for one one-shot play; startTime holds the instance id, and endTime holds
	 * the wall-clock time after which playDue ends it.
	 */
	public static class QueuedSound {
		public SoundEffect owner;
		public long startTime;
		public long endTime = -1L;
		public String label = "";

		public void stopOwner() {
			if (owner != null) {
				stopAt(owner, startTime);
			}
		}

		public boolean isExpired(long current_time) {
			return current_time > endTime;
		}

		public void clear() {
			startTime = -1;
			endTime = -1;
			owner = null;
			label = "";
		}

		public String toString() {
			return " Sound = " + owner + " endTime " + endTime;
		}
	}

	public static void stopAt(SoundEffect sfx, long instanceId) {
		sfx.stopInstance(instanceId);
	}

	/**
	 * Overwrites the slot at queueHead whatever it holds, so once 100 entries wrap around, an
	 * older entry is never ended through the queue. Example: duration 400 at time 1000 gives
	 * endTime 1400.
	 */
	public static void enqueue(long instanceId, SoundEffect sfx, String label) {
		if (label == null) {label = "";}
		QueuedSound slot = playQueue[queueHead];
		slot.owner = sfx;
		slot.endTime = PlatformService2.getCurrentTimeMillis() + sfx.duration;
		playQueue[queueHead].label = label;
		playQueue[queueHead].startTime = instanceId;
		queueHead = queueHead + 1;
		if (queueHead >= playQueue.length) {queueHead = 0;}
	}

	public static void playDue() {
		// Slots whose owner is paused are skipped so paused sounds do not time out; the try keeps
		// one failing callback from ending the sweep.
		for (int i = 0; i < playQueue.length; ++i) {
			long currentTime = PlatformService2.getCurrentTimeMillis();
			QueuedSound slot = playQueue[i];
			SoundEffect sfx = slot.owner;
			if (sfx == null) {continue;}
			if (sfx.paused) {continue;}
			if (!slot.isExpired(currentTime)) {continue;}
			try {
				playQueue[i].stopOwner();
				playQueue[i].clear();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void initQueue() {
		queueHead = 0;
		playQueue = new QueuedSound[100];
		for (int i = 0; i < playQueue.length; ++i) {
			playQueue[i] = new QueuedSound();
		}
		liveCount = 0;
	}

	public static int durationFor(String path) {
		return 99;
	}

	/**
	 * The queue is swept on every eighth call: tickCounter reaches 8, resets to 0 and playDue
	 * runs.
	 */
	public static void tick() {
		phase++;
		if (phase > 3) {phase = 1;}
		tickCounter++;
		if (tickCounter <= 7) {return;}
		tickCounter = 0;
		playDue();
	}

	/**
	 * A leading slash is dropped before the path is used for both the duration lookup and loading.
	 */
	public SoundEffect(String path) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		this.path = path;
		try {
			long start = PlatformService2.getCurrentTimeMillis();
			// Duration comes from the platform bridge, and the lookup time is added to
			// loadTimeTotal; any exception leaves duration at -1, which makes play skip the
			// instance cap.
			duration = GameGDX.instance.platformBridge.getCounter(this.path);
			long diff = PlatformService2.getCurrentTimeMillis() - start;
			SoundEffect.loadTimeTotal += diff;
		} catch (Exception ex) {
			duration = -1;
			ex.printStackTrace();
		}
		loadSound(this.path);
		loopFlags = new KeyValueMap(5);
		activeIds = new KeyValueMap();
		volumes = new KeyValueMap();
		// Gun sounds are the only ones muted when the static enabled flag is false.
		if (path.contains("player/guns/")) {
			isGunSound = true;
		}
	}

	public SoundEffect(String path, int maxInstances) {
		this(path);
		this.maxInstances = maxInstances;
	}

	public final long playRaw(float volumn, float pitch, float pan, boolean loop, String label) {
		if (!enabled && isGunSound) {return -1L;}
		if (!PlayerProgress.isSfxAudible()) {return -1L;}
		if (GameManager.isAdShowing) {return -1L;}
		long instanceId;
		// pitch is an offset added to 1.0 with a floor of 0.5: pitch 0 plays at normal rate, and
		// -0.7 gives 0.3, which is raised to 0.5.
		if (loop) {
			instanceId = sound.loop(volumn, Math.max(0.5f, (pitch + 1.0f)), pan);
		} else {
			instanceId = sound.play(volumn, Math.max(0.5f, (pitch + 1.0f)), pan);
			// Only one-shot instances are queued for timed stopping; looping ones stay until
			// stopped explicitly.
			if (instanceId != -1L) {
				enqueue(instanceId, this, label);
			}
		}
		if (instanceId != -1) {
			DebugOverlay.logDebugOutput(instanceId + " " + path, loop ? "looping" : "once");
			playing = true;
		}
		return instanceId;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isPlaying(long id) {
		if (duration == -1) {
			DebugManager.log("Sound->isPlaying: Sound duration is not set!!! " + path, (short) 2);
		}
		// Returns the stored flag, or false for ids never recorded or already removed.
		Boolean looping = (Boolean) loopFlags.get(id);
		if (looping == null) {return false;}
		return looping;
	}

	public boolean loadSound(String path) {
		// The ".ogg" extension is added only when no dot appears anywhere in the path.
		if (!path.contains(".")) {path = (path + ".ogg");}
		FileHandle file = QuaviRenManager.resolveFile(path);
		sound = Gdx.audio.newSound(file);

		liveCount++;
		return true;
	}

	/**
	 * Bookkeeping only: it does not halt the audio, but it fires onFinish and drops the id from
	 * both maps; playDue reaches it when a queued one-shot expires.
	 */
	public final void stopInstance(long id) {
		playing = false;
		if (onFinish != null) {
			onFinish.onFinished();
		}
		loopFlags.remove(id);
		activeIds.remove(id);
		DebugOverlay.removeDebugOutput(id + " " + path);
	}

	public void pauseAll() {
		// Pauses each id flagged true in loopFlags; paused also makes playDue leave this sound's
		// queue slots alone.
		ObjectCursor keys = loopFlags.keyIterator();
		while (keys.next()) {
			boolean v = (Boolean) loopFlags.get(keys.current());
			if (v) {sound.pause((Long) keys.current());}
		}
		paused = true;
	}

	public long play(float volume, float pitch, float pan, boolean loop, String label) {
		// Entering a new phase empties activeIds, and a third play in the same phase is refused
		// because the size is then 2.
		if (phaseAtPlay != phase) {activeIds.clear();}
		if (activeIds.size() > 1) {
			return -1L;
		}
		// The requested volume is scaled by the ad scale and the player's SFX volume before
		// playback.
		float adjusted = volume * GameController.adScale * PlayerProgress.getSfxVolume();
		// Without a known positive duration, the instance cap is skipped entirely.
		if (duration <= 0) {
			long playId = playRaw(adjusted, pitch, pan, loop, label);
			if (playId != -1L) {
				loopFlags.put(playId, true);
				activeIds.put(playId, true);
				phaseAtPlay = phase;
			}
			return playId;
		}
		long now = PlatformService2.getCurrentTimeMillis();
		long elapsed = now - lastPlayTime;
		// Counts one instance as finished per elapsed duration. Example: with duration 500 and
		// 1200 ms since the last play, 3 active becomes 3 - 2 = 1.
		activeInstances = activeInstances - (elapsed / duration);
		if (activeInstances < 0L) {activeInstances = 0L;}
		if (maxInstances > 0L && activeInstances >= maxInstances) {
			DebugManager.log("Cant play " + path + " as max exceding max instances " + maxInstances + " current " + activeInstances, (short) 32);
			return -1L;
		}
		// The slot is counted and lastPlayTime moved even if playRaw then returns -1.
		activeInstances = activeInstances + 1L;
		lastPlayTime = PlatformService2.getCurrentTimeMillis();
		long id = playRaw(adjusted, pitch, pan, loop, label);
		if (id != -1L) {
			loopFlags.put(id, true);
			activeIds.put(id, true);
			phaseAtPlay = phase;
		}
		return id;
	}

	public long playSimple(float volume, boolean loop, String label) {
		return play(volume, 0.0f, 0.0f, loop, label);
	}

	public void resumeAll() {
		// Resumes the same true-flagged ids that pauseAll paused and lets playDue time them out
		// again.
		ObjectCursor keys = loopFlags.keyIterator();
		while (keys.next()) {
			boolean v = (Boolean) loopFlags.get(keys.current());
			if (v) {sound.resume((Long) keys.current());}
		}
		paused = false;
	}

	/**
	 * Stores a per-instance base volume that updateVolume multiplies in.
	 */
	public void setVolume(long id, float value) {
		volumes.put(id, value);
	}

	public void updateVolume(long id, float value) {
		Float vol = (Float) volumes.get(id);
		float volume = 1f;
		if (vol != null) {volume = vol;}
		// Example: value 0.5 with a stored 0.8 gives 0.4 before the ad scale and SFX volume; ids
		// with no stored volume use 1.
		sound.setVolume(id, value * volume * GameController.adScale * PlayerProgress.getSfxVolume());
	}

	public void stopAll() {
		if (sound == null) {return;}
		playing = false;
		loopFlags.clear();
		activeIds.clear();
		sound.stop();
	}

	/**
	 * Unlike stopInstance, this halts the audio and does not call onFinish; an id of -1 stops
	 * every instance through stopAll. Any queue slot for the id stays until it expires.
	 */
	public void stop(long instanceId) {
		playing = false;
		if (instanceId == -1) {
			stopAll();
			return;
		}
		DebugOverlay.removeDebugOutput(instanceId + " " + path);
		loopFlags.remove(instanceId);
		activeIds.remove(instanceId);
		sound.stop(instanceId);
	}

	public boolean dispose() {
		try {
			if (sound != null) {
				sound.stop();
				sound.dispose();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// sound is cleared even when stop or dispose throws, so stopAll does nothing afterwards.
		sound = null;

		liveCount--;
		return true;
	}
}
