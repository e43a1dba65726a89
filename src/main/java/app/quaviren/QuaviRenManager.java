package app.quaviren;

import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;

import app.common.ObjectList;
import app.common.KeyValueMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.analytics2.Analytics;
import app.config.AppInitConfig;
import app.core2.AssetLoader;
import app.core2.ChunkedDownloader;
import app.core2.GameController;
import app.core2.MathUtils2;
import app.core2.NamedTask;
import app.core2.PlatformService2;
import app.core2.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages asset bundle downloading, extraction, checksum tracking and cache cleanup.
 */
public abstract class QuaviRenManager {
	public static String[] primaryPrefixes, secondaryPrefixes, bundleNames, bundleAliases;
	public static long cacheCounter;
	public static ExecutorService executor, fileExecutor, deleteExecutor;
	public static KeyValueMap gameViewIds = new KeyValueMap();
	public static KeyValueMap gameViews = new KeyValueMap();
	public static String preloadedBundlesKey = "preloaded_assets_bundles";
	public static String backgroundHistoryKey = "background_preloaded_bundles_history";
	public static ObjectList recentBundles = new ObjectList();
	public static String lastTag = "";
	public static boolean ready = true, initialized = false, started = false;
	public static int cleanupMargin = 10;
	public static boolean menuPending = true;
	public static int batchSize = 10;
	public static ObjectList extraPrefixes = new ObjectList();
	public static int pendingViewId;
	public static String lastConfigJson;

	public static KeyValueMap fileStatus; // file path -> exists in internal storage
	public static NetJavaImpl netImpl;
	public static KeyValueMap bundleChecksums; // bundle name -> checksum
	public static ObjectList accessOrder, deleteQueue;
	public static ObjectList backgroundQueue;
	public static KeyValueMap preloadingBundles;
	public static KeyValueMap backgroundPending;
	public static KeyValueMap loadingHandles; // bundle name -> ChunkedDownloader
	public static KeyValueMap dependencyMap; // bundle zip name -> dependency zip names
	public static KeyValueMap remoteChecksums;
	public static String lastAccessed;

	public static class BundleList {
		public BundleList(String[] names, String joined) {
			this.names = names;
			this.joined = joined;
		}

		public String[] names;
		public String joined;
	}

	/** buildBundleList() - Lists all bundles with a stored checksum, also joined as "name.zip|name.zip". */
	public static BundleList buildBundleList() {
		Object[] keys = bundleChecksums.keys();
		String[] result = new String[keys.length];
		String checksumParam = "";
		for (int i = 0; i < keys.length; i++) {
			// Keys and joined string are built from one keys() snapshot, so the i-th name in names
			// matches the i-th "name.zip" segment. Example: keys a, b give "a.zip|b.zip"; no keys
			// give an empty array and "".
			checksumParam += i == (keys.length - 1) ? keys[i] + ".zip" : keys[i] + ".zip|";
			result[i] = (String) keys[i];
		}
		return new BundleList(result, checksumParam);
	}

	public static void initNet() {
		// Created once and reused; a later call keeps the existing instance.
		if (netImpl == null)
			netImpl = new NetJavaImpl(6);
	}

	// ===================================================================
	// PREFERENCE HELPER
	// ===================================================================

	public static String readPref(String key, String defaultVal) {
		// Desktop keeps these values in platform storage; other platforms use the local-only
		// preference file that initialize() migrates into.
		if (PlatformService2.isDesktop())
			return GameController.getPlatformString(key, defaultVal);
		return Utility2.getPrefString("com.taltavik.non_cloud_prefs", key, defaultVal);
	}

	public static void writePref(String key, String value) {
		if (PlatformService2.isDesktop()) {
			GameController.setPlatformString(key, value);
		} else {
			Utility2.putPrefString("com.taltavik.non_cloud_prefs", key, value);
		}
	}

	// ===================================================================
	// MAIN ENTRY POINT
	// ===================================================================

	/**
	 * Loads a bundle and queues the preload of its dependencies.
	 * Returns true if the bundle was not extracted and a preload was started, false if it was present.
	 *
	 * @param bundleEntry
	 *            the bundle name
	 * @param infoJson
	 *            bundle info to use instead of asking the server, or null
	 */
	public static boolean loadBundle(String bundleEntry, JsonValue infoJson) {
		setLastAccessed(bundleEntry);

		// The extracted folder is missing: forget the bundle unless its checksum matches the remote one
		FileHandle extractedFolder = Gdx.files.local("assets_bundles_extracted/" + bundleEntry.replace("_", "/").replace("Scene/", "Scene_"));
		// A checksum with no extracted folder is only kept when it equals the remote one. A
		// matching bundle counts as served from internal storage (see resolveFile), so it still
		// counts as present.
		if (!extractedFolder.exists() && isExtracted(bundleEntry)) {
			if (remoteChecksums.containsKey(bundleEntry)) {
				try {
					String localChecksum = (String) bundleChecksums.get(bundleEntry);
					String remoteChecksum = (String) remoteChecksums.get(bundleEntry);
					if (!localChecksum.equals(remoteChecksum))
						invalidateBundle(bundleEntry);
				} catch (Exception e) {
					invalidateBundle(bundleEntry);
				}
			} else {
				invalidateBundle(bundleEntry);
			}
		}
		if (!isExtracted(bundleEntry)) {
			// A pending view id is consumed only once: it is reset to -1 so the next missing
			// bundle does not switch to the same view.
			int viewId = pendingViewId;
			if (viewId != -1) {
				registerView(bundleEntry, viewId, GameController.platform.getCurrentView(), true, infoJson);
				pendingViewId = -1;
				GameController.platform.playLoadingView();
			} else {
				registerView(bundleEntry, -1, null, true, infoJson);
			}
			// Dependency preloading runs on the single file thread in both branches, so dependency
			// work is serialized and never blocks the caller.
			fileExecutor.submit(new Runnable() {
				@Override
				public void run() {
					runDependencyPreload(bundleEntry);
				}
			});
			return true;
		}

		fileExecutor.submit(new Runnable() {
			@Override
			public void run() {
				runDependencyPreload(bundleEntry);
			}
		});
		return false;
	}

	/**
	 * Checks whether a path is available. A path inside a bundle loads that bundle;
	 * any other path is looked up in internal storage.
	 *
	 * @param debugMap
	 *            receives "fileNotFound" when the file is missing, may be null
	 * @param infoJson
	 *            bundle info passed on to loadBundle, may be null
	 */
	public static boolean checkMissing(String entry, HashMap debugMap, JsonValue infoJson) {
		if (!isInitialized())
			initialize();

		// Try bundles first
		String bundleName = resolveBundleName(entry);
		// Paths matched by PathFilter skip the bundle route and fall through to the internal
		// storage lookup even when a prefix matches.
		if (bundleName != null && !PathFilter.matchesAny(entry))
			return loadBundle(bundleName, infoJson);

		FileHandle h = Gdx.files.internal(entry);
		if (h.exists()) {
			// Caps the existence cache: once it holds more than 150 entries it is cleared rather
			// than trimmed.
			if (fileStatus.size() > 150)
				fileStatus.clear();

			fileStatus.put(h.path(), true);
			return false;
		} else {
			if (Logger.enabled)
				System.out.println("[ABM-E] This file is missing from bundles please add it: " + entry);
			if (debugMap != null)
				debugMap.put("fileNotFound", "true");
			return true;
		}
	}

	/**
	 * Delegates to checkMissing(entry, debugMap, null).
	 */
	public static boolean isMissingReport(String entry, HashMap debugMap) {
		return checkMissing(entry, debugMap, null);
	}

	/**
	 * Delegates to isMissingReport(entry, null).
	 */
	public static boolean isMissing(String entry) {
		return isMissingReport(entry, null);
	}

	/**
	 * initialize()
	 * 
	 * Initializes the core bundle manager system:
	 * - Reads prefixes from GamePlatform
	 * - Loads cached bundle checksums
	 * - Loads access/delete buffers and background history
	 */
	public static void initialize() {
		// Prepare network layer
		initNet();
		fileStatus = new KeyValueMap();
		// Stays false until applyRemoteChecksums finishes. preloadOfflineBundles waits on this
		// flag.
		ready = false;

		// Initialize remote checksum store
		remoteChecksums = new KeyValueMap();

		// Populate prefixes and bundle names from GamePlatform defaults
		primaryPrefixes = GameController.platform.getPrimaryBundlePrefixes();
		secondaryPrefixes = GameController.platform.getSecondaryBundlePrefixes();
		bundleNames = GameController.platform.getBundleNames();
		bundleAliases = GameController.platform.getBundleAliases();
		// Runs on every start on non-desktop platforms; a value is copied only when the old store
		// holds something other than the default and the local store holds no value yet.
		if (!PlatformService2.isDesktop()) {
			// Migrate from cloud-backed shared preferences to local-only
			migratePref("CACHE_COUNTER", "0");
			migratePref(preloadedBundlesKey, null);
			migratePref("delete_buffer", "");
			migratePref("access_buffer", "");
			migratePref("bundle_cache_counter", "");
			migratePref(backgroundHistoryKey, "");
		}
		// Load monotonically increasing access counter
		cacheCounter = Integer.parseInt(readPref("CACHE_COUNTER", "0"));

		// Reset loading progress UI state flag
		ChunkedDownloader.progressShown = false;
		menuPending = true;
		recentBundles = new ObjectList();
		backgroundPending = new KeyValueMap();
		// Runtime map of all extracted bundles with checksums
		bundleChecksums = new KeyValueMap();

		// Track which bundles are currently being downloaded/preloaded
		preloadingBundles = new KeyValueMap();

		// Per-bundle chunked downloader handles for cancellation
		loadingHandles = new KeyValueMap();

		// Dependency graph: bundle -> dependency bundles
		dependencyMap = new KeyValueMap();

		// Bundles quietly preloaded in background
		backgroundQueue = new ObjectList();
		// ------------------------------------------------------------
		// Worker threads
		// ------------------------------------------------------------
		try {
			// Replacing the executors cancels any work still queued from a previous initialize(),
			// so a re-init does not leave two single-thread workers running side by side.
			if (executor != null && !executor.isShutdown())
				executor.shutdownNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		executor = Executors.newSingleThreadExecutor();
		if (fileExecutor != null) {
			try {
				fileExecutor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fileExecutor = Executors.newSingleThreadExecutor();

		if (deleteExecutor != null) {
			deleteExecutor.shutdownNow();
		}
		deleteExecutor = Executors.newSingleThreadExecutor();

		// ------------------------------------------------------------
		// Register checksums of the bundles listed as default
		// ------------------------------------------------------------
		if (secondaryPrefixes != null && secondaryPrefixes.length > 0) {
			KeyValueMap preBundles = AssetLoader.loadConfig("default_assets_bundles_list.txt");
			Object[] k = preBundles.keys();
			for (int i = 0; i < k.length; i++) {
				String file = (String) k[i];
				if (!isExtracted(file)) {
					remoteChecksums.put(file, (String) preBundles.get(file));
					storeChecksum(file, (String) preBundles.get(file));
				}
			}
		}
		// ------------------------------------------------------------
		// Load previously tracked extracted bundles and their checksums
		// ------------------------------------------------------------
		String extractedBundles = readPref(preloadedBundlesKey, null);
		// Saved checksums are only trusted while the extracted folder itself still exists;
		// otherwise every bundle counts as missing.
		if (extractedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {
			String[] bundles = MathUtils2.split(extractedBundles, "\\|");

			if (bundles.length > 0) {
				for (int i = 0; i < bundles.length; i++) {
					String[] params = MathUtils2.split(bundles[i], ",");

					// Entries without a "name,checksum" pair are skipped. Example: "a,x|b"
					// restores only a.
					if (1 < params.length) {
						String checksum = params[1];

						storeChecksum(params[0], checksum);
					}
				}
			}
		}
		// ------------------------------------------------------------
		// Load recycling queues and history
		// ------------------------------------------------------------
		loadDeleteBuffer();
		loadAccessBuffer();
		loadBackgroundHistoryFile();

		// Writes back the merged set: defaults plus restored entries.
		persistChecksumsFull();

		// Set last; isInitialized() also turns true as soon as bundleChecksums is created, so
		// other threads can see a partly built state before this line.
		initialized = true;
	}

	/** reset() - Resets manager state. */
	public static void reset() {
		fileStatus = null;
		lastConfigJson = null;
		bundleChecksums = null;
		ready = false;
		initialized = false;
	}

	// ===================================================================
	// OFFLINE PRELOAD: Background warm-up of cached bundles
	// ===================================================================

	/**
	 * preloadOfflineBundles()
	 *
	 * Rebuilds the dependency map, then on a new thread waits until the manager and
	 * remote config are ready and preloads bundles that are not in the background history,
	 * plus recently accessed bundles that are missing. Failed bundles are retried.
	 */
	public static void preloadOfflineBundles() {
		if (!isInitialized())
			return;

		// The map is built on the calling thread before the worker starts, so isDependentOf and
		// preloadDependencies see it from then on.
		buildDependencyMap(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ObjectList prefixBundles = new ObjectList();
				ObjectList historyBundles = new ObjectList();
				try {
					// Busy-waits in 100 ms steps with no timeout until checksum reconciliation and
					// remote config are both done.
					while (!ready || !isInitialized() || !RemoteConfigManager.isLoaded()) {
						Utility2.sleepMillis(100);
					}
					for (int i = 0; i < getBundleNames().length; i++) {
						String bundle = getBundleNames()[i].replace(".zip", "");
						// Bundles not in the background history are preloaded eagerly; bundles
						// from the history are preloaded only if they were recently accessed and
						// are not extracted.
						if (isQueued(bundle)) {
							if (!preloadSync(bundle, true))
								prefixBundles.add(bundle);
						} else if (!getDeleteQueue().contains(bundle)) {
							if (getAccessOrder().contains(bundle)) {
								if (!isExtracted(bundle))
									historyBundles.add(bundle);
							}
						}
					}
					if (historyBundles.count() != 0) {
						int maxChangedChecksum;
						try {
							// Remote tuning value, default 3. It limits how many recent
							// access-order slots are examined, counting from the newest; slots
							// whose bundle is not missing still count toward the limit.
							maxChangedChecksum = Integer.parseInt(PrefsStore.getString("checksum_changed_preload_count", "3"));
						} catch (Exception ee) {
							ee.printStackTrace();
							maxChangedChecksum = 3;
						}
						int loadCount = 0;
						// Walks access order from its end, which setLastAccessed keeps as the most
						// recent bundle.
						int index = getAccessOrder().size() - 1;
						while (index >= 0 && loadCount < maxChangedChecksum) {
							String bundle = (String) getAccessOrder().get(index);
							if (historyBundles.contains((String) getAccessOrder().get(index)) && !preloadSync(bundle, true)) {
								prefixBundles.add(bundle);
							}
							loadCount++;
							index--;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (prefixBundles.size() > 0) {
					// Retry the failed bundles on each timer tick, up to max_offline_preload_tries times
					Timer preloadTimer = new Timer(1.0F);
					preloadTimer.begin(false);
					// If the remote value is missing or not a number, the effective limit is 9999
					// tries.
					int maxTries = 9999;
					try {
						maxTries = Integer.parseInt(RemoteConfigManager.getConfigString("max_offline_preload_tries"));
					} catch (Exception ee) {
					}
					// This loop polls without sleeping between timer checks, so it keeps the
					// thread busy until the list empties or the tries run out.
					while (prefixBundles.size() > 0 && maxTries > 0) {
						if (preloadTimer.step()) {
							maxTries--;
							String bundle = (String) prefixBundles.get(0);
							if (preloadSync(bundle, true))
								prefixBundles.remove(bundle);
						}
					}
				}
			}
		}).start();
	}

	// ===================================================================
	// CACHE GC: Counter-based LRU-like eviction
	// ===================================================================

	/**
	 * touchBundle() - Records an access of the bundle containing path.
	 */
	public static void touchBundle(String path) {
		recordAccess(path, null);
	}

	/**
	 * recordAccess(path, tag)
	 *
	 * Records the access of the bundle containing path, then trims the cache.
	 */
	public static void recordAccess(String path, String tag) {
		String bundleName = resolveBundleName(path);
		if (bundleName == null)
			return;
		String accessPack = updateCacheCounter(bundleName, tag);
		// A bundle is trimmed when its counter is more than cleanupMargin behind the global
		// counter.
		trimCache(cleanupMargin, bundleName, accessPack);
	}

	/**
	 * trimCache(range, currentCacheAccessed, accessPack)
	 *
	 * Deletes bundles last accessed more than range counts ago, except dependencies
	 * of currentCacheAccessed, and saves the remaining access list.
	 */
	public static void trimCache(int range, String currentCacheAccessed, String accessPack) {
		String remainingAccess = "";
		try {
			if (!accessPack.equals("")) {
				// Access list format is "name|counter,name|counter". Example: counter 25 with
				// range 10 deletes entries with a counter below 15.
				String[] accessSplit = accessPack.split(",");
				for (int i = 0; i < accessSplit.length; i++) {
					if (Integer.parseInt(accessSplit[i].split("\\|")[1]) < getCacheCounter() - range) {
						// Dont delete if this is a dependency of currently executing bundle
						if (!isDependentOf(currentCacheAccessed, accessSplit[i].split("\\|")[0])) {
							deleteBundle(accessSplit[i].split("\\|")[0]);
							// Deleted entries are nulled and left out of the saved list below.
							accessSplit[i] = null;
						}
					}
				}
				for (int i = 0; i < accessSplit.length; i++) {
					if (accessSplit[i] != null) {
						remainingAccess += accessSplit[i];
						// The separator is decided by array position, so a nulled last entry
						// leaves a trailing comma. Example: "a|1,b|2" with b deleted is saved as
						// "a|1,".
						if (accessSplit.length - 1 != i) {
							remainingAccess += ",";
						}
					}
				}
				if (Logger.enabled)
					System.out.println("[ABM-E] Savimg1:: " + remainingAccess);
				writePref("bundle_cache_counter", remainingAccess);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * deleteBundle(bundleName) Deletes the extracted bundle from disk, drops its checksum
	 * unless it matches the remote one, and marks it for delete.
	 */
	public static void deleteBundle(String bundleName) {
		try {
			long startTime = System.currentTimeMillis();
			// Only "_" is turned back into "/" here, unlike the scene-aware mapping in loadBundle.
			FileHandle f = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/"));
			int tryCount = 0;
			// Tries at most 3 times with 5 ms pauses; a folder that cannot be removed is left on
			// disk without an error.
			while (f.exists() && tryCount < 3) {
				tryCount++;
				PlatformService2.sleepThread(5);
				if (Logger.enabled)
					System.out.println("[ABM-E] Deleting: " + bundleName);
				f.deleteDirectory();
			}
			long endTime = System.currentTimeMillis();
			if (Logger.enabled)
				System.out.println("[ABM-E] Deletion: Took " + (endTime - startTime) + " For Bundle " + bundleName);
			try {
				String localChecksum = (String) bundleChecksums.get(bundleName);
				String remoteChecksum = (String) remoteChecksums.get(bundleName);
				// A checksum equal to the remote one is kept, so the bundle still counts as
				// present. A null local checksum throws and drops it in the catch.
				if (!localChecksum.equals(remoteChecksum)) {
					removeChecksum(bundleName);
				}
			} catch (Exception e) {
				removeChecksum(bundleName);
			}

			// Persisting and delete-queue updates run on the render thread, where the other
			// preference and queue updates in this class also run.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					persistChecksums();
					markForDelete(bundleName);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * deleteWhenFree(handle) — Deletes the file on the delete executor.
	 * Retries up to 10 times with 3s delays.
	 */
	public static void deleteWhenFree(FileHandle handle) {
		deleteExecutor.submit(new Runnable() {
			public void run() {
				int maxTries = 0;
				// Waits 3 s before each try, so a file still held open by the downloader has time
				// to be released; it gives up after 10 tries, roughly 30 s.
				while (handle.exists() && maxTries < 10) {
					maxTries++;
					PlatformService2.sleepThread(3000);
					handle.delete();
				}
				if (Logger.enabled)
					System.out.println("[ABM-E] MAX TRIES = " + maxTries + " " + handle.file().getPath());
			}
		});
	}

	/** isDependentOf(bundle, dep) - Checks if dep is a dependency of bundle. */
	public static boolean isDependentOf(String bundle, String dep) {
		try {
			// Dependency map keys and values both carry ".zip", so both names are normalised
			// before lookup.
			if (!bundle.endsWith(".zip"))
				bundle += ".zip";
			if (!dep.endsWith(".zip"))
				dep += ".zip";
			String[] bundles = (String[]) dependencyMap.get(bundle);
			if (bundles == null)
				return false;
			for (int i = 0; i < bundles.length; i++) {
				if (bundles[i].equals(dep))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** resolveBundleName(entry) - Converts resource path to bundle name. */
	public static String resolveBundleName(String entry) {
		// Normalises separators and the leading and trailing slash so prefix matching works for
		// Windows-style and absolute-style paths.
		entry = entry.replace('\\', '/');
		if (entry.startsWith("/"))
			entry = entry.substring(1);
		if (entry.endsWith("/"))
			entry = entry.substring(0, entry.length() - 1);
		String extracted = "assets_bundles_extracted";
		// Paths already inside the extracted folder never map to a bundle, so resolving them
		// cannot start a new load.
		if (entry.contains(extracted))
			return null;
		for (int i = 0; i < primaryPrefixes.length; i++) {
			if (entry.contains(primaryPrefixes[i])) {
				int index = entry.indexOf(primaryPrefixes[i]) + primaryPrefixes[i].length();
				// A prefix only matches at a segment boundary: end of path, a space or "/".
				// Example: prefix "lvl1" matches "lvl1/x" but not "lvl10/x".
				if (index == entry.length() || entry.charAt(index) == ' ' || entry.charAt(index) == '/') {
					// A prefix ending in "/" names a family of bundles: the file's last path
					// segment is appended. Example: "chars/" with "a/chars/hero" gives
					// "chars_hero".
					if (primaryPrefixes[i].endsWith("/")) {
						String name = primaryPrefixes[i] + entry.substring(entry.lastIndexOf("/") + 1);
						return (name).replace("/", "_");
					}
					return primaryPrefixes[i].replace("/", "_");
				}
			}
		}
		// Order sets precedence: primary prefixes first, then secondary, then extra ones; the
		// first match wins.
		for (int i = 0; i < secondaryPrefixes.length; i++) {
			if (entry.contains(secondaryPrefixes[i])) {
				int index = entry.indexOf(secondaryPrefixes[i]) + secondaryPrefixes[i].length();
				if (index == entry.length() || entry.charAt(index) == ' ' || entry.charAt(index) == '/') {
					if (secondaryPrefixes[i].endsWith("/")) {
						String name = secondaryPrefixes[i] + entry.substring(entry.lastIndexOf("/") + 1);
						return (name).replace("/", "_");
					}
					return secondaryPrefixes[i].replace("/", "_");
				}
			}
		}
		for (int i = 0; i < extraPrefixes.size(); i++) {
			String prefix = (String) extraPrefixes.get(i);
			if (entry.contains(prefix)) {
				int index = entry.indexOf(prefix) + prefix.length();
				if (index == entry.length() || entry.charAt(index) == ' ' || entry.charAt(index) == '/') {
					if (prefix.endsWith("/")) {
						String name = prefix + entry.substring(entry.lastIndexOf("/") + 1);
						return (name).replace("/", "_");
					}
					return prefix.replace("/", "_");
				}
			}
		}
		return null;
	}

	// ===================================================================
	// DOWNLOAD
	// ===================================================================

	public static void showDownloadError(final String bundleName, final int failReason, final String details) {
		if (Logger.enabled)
			System.out.println("[ABM-E] Setting gameView:" + "Menu View");
		GameController.platform.prepareViewChange();
		final Actionable gameView = GameController.platform.getCurrentView();
		final int currentView = GameController.platform.getCurrentViewId();
		// The dialog is only shown when no view is current, or when the current view's id differs
		// from the platform's view id.
		if (gameView == null || gameView.getId() != currentView) {
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					GameController.platform.showMenuView();
					setMenuPending(true);

					if (details.equals("exception")) {
						GameController.platform.showDialog("Error", "You seem to have encountered an error, please contact us at support@games.example", true, new NamedTask("Ok"));
					} else {
						GameController.platform.showDialog("No Internet Connection", "Please check your internet connection and try again later. ", true, new NamedTask("Ok"));
					}

					KeyValueMap params = new KeyValueMap();
					params.put("reason", failReason);
					params.put("bundle", bundleName);
					params.put("details", details);
					// The reason codes come from downloadBundle: 1 unzip failed, 2 tries over, 3
					// no internet, 4 exception or background failure.
					Analytics.logEvent("downloadFailed", params, false);
				}
			});
		}
	}

	public static String computeMd5(FileHandle handle) {
		try {
			byte[] buffer = new byte[16384];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = handle.read();
			int read = 0;
			// Reading stops on 0 or -1. Any failure returns "", which never equals a server
			// checksum, so the file is treated as invalid.
			while ((read = in.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			byte[] md5 = digest.digest();
			BigInteger bi = new BigInteger(1, md5);
			String hex = bi.toString(16);
			// BigInteger drops leading zeros, so the hex is padded to the full 32 digits. Example:
			// a digest starting 0x0a gives "0a...", not "a...".
			while (hex.length() < 32) {
				hex = "0" + hex;
			}

			in.close();
			return hex;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// ----------------------------------------------------------------
	// SINGLE BUNDLE PIPELINE: preload -> download -> unzip -> verify
	// ----------------------------------------------------------------

	/**
	 * preloadBundleImpl(bundleName, background, async, infoJson)
	 *
	 * Internal shared implementation for preloading a single bundle.
	 * Checks if already extracted, already preloading, or present as a zip in storage.
	 * Otherwise downloads it, on a new thread when async is true.
	 */
	public static boolean preloadBundleImpl(String bundleName, final boolean background, final boolean async, JsonValue infoJson) {
		if (!isInitialized())
			initialize();
		// The name is normalised: ".zip" is removed and "/" becomes "_" for the key used in the
		// state maps.
		bundleName = bundleName.replace(".zip", "");
		final String value = bundleName.replace("/", "_");
		try {
			// The bundle counts as present when any checksum is stored, including one that matches
			// the remote checksum.
			if (isExtracted(value)) {
				if (Logger.enabled)
					System.out.println("[ABM-E] Asset Bundle already preloaded:" + value);
				return true;
			} else if (preloadingBundles.containsKey(value)) {
				// A foreground request for a bundle that is already loading marks it in
				// backgroundPending and moves its download to the foreground. downloadBundle then
				// also activates the view for it, or reports the failure.
				if (!background) {
					backgroundPending.put(bundleName, bundleName);
					ChunkedDownloader handle = (ChunkedDownloader) loadingHandles.get(value);
					if (handle != null)
						handle.updateProgress(value, false);
					if (Logger.enabled)
						System.out.println("[ABM-E] Preloading on foregroud:" + value);
				}
				if (Logger.enabled)
					System.out.println("[ABM-E] Asset Bundle already preloading:" + value);
				return false;
			} else {
				if (Logger.enabled)
					System.out.println("[ABM-E] Preloading Asset bundle:" + value);
				// Marked as preloading before any file check, so concurrent callers return early
				// instead of starting a second download.
				addPreloading(value, "");
				FileHandle handle = Gdx.files.internal("assets_bundles/" + bundleName + ".zip");
				if (handle.exists()) {
					if (Logger.enabled)
						System.out.println("[ABM-E] Asset bundle found in internal storage: " + bundleName);
					// A zip found in storage is unzipped; if that fails the bundle goes on to the
					// download path.
					if (!isExtracted(value)) {
						if (unzipBundle(handle, Gdx.files.getLocalStoragePath() + "" + File.separator + "assets_bundles_extracted" + File.separator)) {
							onBundleExtracted(value, "");
							onPreloadDone(value);
							return true;
						} else {
							if (Logger.enabled)
								System.out.println("[ABM-E] Asset bundle unzip failed: " + bundleName);
						}
					}
				}
				handle = Gdx.files.local("assets_bundles/" + bundleName + ".zip");
				if (handle.exists()) {
					if (Logger.enabled)
						System.out.println("[ABM-E] Asset bundle found in local storage: " + bundleName);
					if (!isExtracted(value)) {
						if (unzipBundle(handle, Gdx.files.getLocalStoragePath() + "" + File.separator + "assets_bundles_extracted" + File.separator)) {
							onBundleExtracted(value, "");
							onPreloadDone(value);
							handle.delete();
							return true;
						}
					}
					if (Logger.enabled)
						System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: " + bundleName);
					// A local zip that was not used for extraction is deleted, and the bundle is
					// downloaded again below.
					handle.delete();
				}
				final String finalName = bundleName;
				final JsonValue finalInfo = infoJson;
				// The async path always returns false; the caller learns of success only through
				// the extraction hooks.
				if (async) {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							downloadBundleAsync(finalName, value, background, finalInfo);
							onPreloadFinished(value);
						}
					});
					thread.start();
				} else {
					downloadBundle(finalName, value, background, finalInfo);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// ===================================================================
	// MISC UTILITIES
	// ===================================================================

	/** runDependencyPreload(bundleName) - Preloads the dependencies of a bundle. */
	public static void runDependencyPreload(final String bundleName) {
		preloadDependencies(bundleName);
	}

	/**
	 * preloadDependencies(bundleName)
	 * For each dependency not already extracted, while the bundle itself is not preloading,
	 * preloads it in background.
	 */
	public static void preloadDependencies(final String bundleName) {
		String[] bundles = (String[]) dependencyMap.get(bundleName + ".zip");
		if (bundles != null) {
			for (String bundle : bundles) {
				// Dependencies are skipped when the parent bundle itself is still preloading,
				// since downloadBundle then preloads them from the server's list.
				if (!isExtracted(bundle) && !isPreloading(bundleName)) {
					Logger.log("[ABM-E]  Is Preloaded " + QuaviRenManager.isExtracted(bundleName) + " Is Preloading" + QuaviRenManager.isPreloading(bundleName));
					preloadIfNeeded(bundle, true, false);
				}
			}
		}
	}

	/** removeLoading(bundleName) - Removes a bundle from the preloading set. */
	public static void removeLoading(String bundleName) {
		removePreloading(bundleName);
	}

	/**
	 * buildDependencyMap(currentBundle)
	 *
	 * Populates dependencyMap: each secondary and primary prefix bundle gets the
	 * next batchSize bundles of that list as dependencies. Bundles whose name
	 * contains currentBundle are skipped.
	 */
	public static void buildDependencyMap(String currentBundle) {
		String[] al = new String[primaryPrefixes.length + secondaryPrefixes.length];
		ArrayList<String> n = new ArrayList<String>();
		n.addAll(Arrays.asList(secondaryPrefixes));
		n.addAll(Arrays.asList(primaryPrefixes));
		al = n.toArray(al);
		for (int i = 0; i < al.length; i++) {
			String key = al[i].replace("/", "_");

			String[] ss;
			// Each bundle lists up to batchSize of the bundles after it in the combined list,
			// secondary prefixes first. Example: 5 bundles with batchSize 10 give the first bundle
			// 4 dependencies and the last none.
			if ((al.length - i - 1) <= batchSize) {
				ss = new String[al.length - i - 1];
			} else {
				ss = new String[batchSize];
			}

			for (int l = 1; l <= batchSize; l++) {
				if ((i + l) < al.length) {
					try {
						ss[l - 1] = (al[i + l].replace("/", "_") + ".zip").intern();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			// Bundles whose key contains currentBundle keep their old entry, or get none.
			if (currentBundle == null || !key.contains(currentBundle)) {
				// intern() lets every map key and listed name for the same bundle share one String
				// instance.
				dependencyMap.put((key + ".zip").intern(), ss);
			}
		}
	}

	/** unzipBundle(input, destForTemp) - Extracts zip to the destination directory. Returns true if a file was written. */
	public static boolean unzipBundle(FileHandle input, String destForTemp) {
		File file = new File(destForTemp);
		if (!file.exists())
			file.mkdirs();
		boolean success = false;
		try {
			byte[] buffer = new byte[1024];
			String destPath = file.getCanonicalPath();
			ZipInputStream zis = new ZipInputStream(input.read());
			ZipEntry entry = zis.getNextEntry();
			while (entry != null) {
				// Each entry is checked against the canonical destination; an entry that resolves
				// outside it (for example "../x") stops the whole extraction and returns false.
				File targetFile = new File(destForTemp, entry.getName().replace("\\", "/"));
				String targetPath = targetFile.getCanonicalPath();
				if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
					zis.close();
					return false;
				}
				File destinationFile = null;
				if (entry.isDirectory())
					destinationFile = targetFile;
				else
					destinationFile = targetFile.getParentFile();
				// Returns without closing the zip stream when a folder cannot be created.
				if (!destinationFile.isDirectory() && !destinationFile.mkdirs()) {
					return false;
				}
				if (entry.isDirectory()) {
					zis.closeEntry();
					entry = zis.getNextEntry();
					continue;
				} else {
					FileOutputStream fos = new FileOutputStream(targetFile);
					int len = 0;
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					// A zip that holds only directories counts as failed, because success is set
					// only after a file is written.
					success = true;
				}
				zis.closeEntry();
				entry = zis.getNextEntry();
			}
			zis.closeEntry();
			zis.close();
			// input.read() opens a new stream here, which is closed at once; the stream actually read
			// was already closed above.
			input.read().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/** setBatchSize(size) - Sets how many following bundles are listed as dependencies. */
	public static void setBatchSize(int size) {
		batchSize = size;
	}

	public static String getPackageName() {
		return Utility2.getPackageName();
	}

	public static void deleteBundleEntry(String bundleName) {
		removeChecksum(bundleName);
	}

	public static boolean isStarted() {
		return started;
	}

	public static boolean setMenuPending(boolean menuPending) {
		return QuaviRenManager.menuPending = menuPending;
	}

	/**
	 * notifyDownloadFailed(bundleName, reason, details)
	 *
	 * Cancels active downloads and, once until the menu is shown again,
	 * shows the error and reports it.
	 */
	public static void notifyDownloadFailed(String bundleName, int reason, String details) {
		cancelLoading(bundleName);

		// Only the first failure until setMenuPending(true) shows a dialog, so several failing
		// downloads produce one error.
		if (menuPending) {
			setMenuPending(false);
			showDownloadError(bundleName, reason, details);
		}
	}

	/**
	 * onBundleExtracted(bundleName, checksum)
	 *
	 * On the main thread: takes the bundle out of the delete queue, saves the background
	 * history, stores the checksum and ends preloading. If the checksum matches the remote
	 * one, deleteBundle runs on the executor. Finally writes the checksums to storage.
	 */
	public static void onBundleExtracted(final String bundleName, final String checksum) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Despite its name this removes the bundle from the delete queue; a freshly
				// extracted bundle must not be trimmed as pending delete.
				enqueueDelete(bundleName);
				saveBackgroundHistory();
				setChecksum(bundleName, checksum);
				removeLoading(bundleName);
				try {
					if (getRemoteChecksums().containsKey(bundleName)) {
						String rc = checksum;
						String dc = (String) getRemoteChecksums().get(bundleName);
						// When the download matches the remote checksum the extracted copy is
						// removed again, but the checksum is kept, so the bundle stays marked as
						// extracted.
						if (rc.equals(dc)) {
							getExecutor().execute(new Runnable() {
								@Override
								public void run() {
									deleteBundle(bundleName);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				persistState();
			}
		});

	}

	/**
	 * onPreloadDone(bundleName)
	 *
	 * Post preload completion hook. Does nothing.
	 */
	public static void onPreloadDone(String bundleName) {

	}

	/**
	 * preloadWithRetry(bundleName, background)
	 *
	 * Preloads a missing bundle with up to 3 tries, 3s apart.
	 * Returns false if the bundle was already extracted or all tries failed.
	 */
	public static boolean preloadWithRetry(String bundleName, boolean background) {
		if (!isExtracted(bundleName)) {
			int maxTries = 3;
			while (maxTries > 0) {
				// Synchronous preload: returns true only when the bundle was already extracted. A
				// fresh download still returns false, so a new bundle costs all 3 tries.
				if (preloadBundle(bundleName, background, false)) {
					return true;
				}
				maxTries--;
				if (maxTries > 0)
					PlatformService2.sleepThread(3000);
			}
			// Logger.enabled is checked twice; one check is enough.
			if (Logger.enabled && Logger.enabled)
				System.out.println("[ABM-E] Assets bundle preloading failed: " + bundleName + " TID " + Thread.currentThread().getId());
		}
		return false;
	}

	/**
	 * preloadIfNeeded(bundleName, background, async)
	 *
	 * Preloads a bundle if it is not present.
	 */
	public static void preloadIfNeeded(String bundleEntry, boolean background, boolean async) {
		preloadIfAbsent(bundleEntry, background, async, null);
	}

	/**
	 * persistState()
	 *
	 * Writes the preloaded bundle checksums to storage.
	 */
	public static void persistState() {
		persistChecksumsFull();
	}

	public static void migratePref(String key, String defaultVal) {
		String old = GameController.getPlatformString(key, defaultVal);
		if (old != null && !old.equals(defaultVal) && Utility2.getPrefString("com.taltavik.non_cloud_prefs", key, null) == null) {
			Utility2.putPrefString("com.taltavik.non_cloud_prefs", key, old);
			GameController.logPlatformEvent(key);
		}
	}

	/**
	 * updateCacheCounter(bundleName, tag)
	 *
	 * Records the bundle's access counter in the stored access list and returns the new list.
	 * With a tag, the bundle gets the counter of the tagged bundle; without one, the
	 * global counter is increased unless the bundle was the last one accessed.
	 */
	public static String updateCacheCounter(String bundleName, String tag) {
		String accessPack = readPref("bundle_cache_counter", "");
		// Empty storage splits into one "" element. Its "|" split has no index 1, so reaching it
		// below throws ArrayIndexOutOfBounds.
		String[] accessSplit = accessPack.split(",");
		long accessPassed = getCacheCounter();
		if (tag != null) {
			for (int i = 0; i < accessSplit.length; i++) {
				if (tag.equals(accessSplit[i].split("\\|")[0])) {
					// parseInt limits stored counters to int range.
					accessPassed = Integer.parseInt(accessSplit[i].split("\\|")[1]);
					break;
				}
			}
		}
		boolean found = false;
		boolean incAccess = true;
		for (int i = 0; i < accessSplit.length; i++) {
			if (accessSplit[i].split("\\|")[0].equals(bundleName)) {
				if (tag == null) {
					// Repeated access to the bundle accessed just before does not raise the global
					// counter, so a run of accesses to one bundle does not age out the others.
					if (Integer.parseInt(accessSplit[i].split("\\|")[1]) != getCacheCounter() - 1) {
						accessSplit[i] = bundleName + "|" + getCacheCounter();
						found = true;
						break;
					} else {
						incAccess = false;
						found = true;
						break;
					}
				} else {
					// A tagged bundle shares the tag's counter, so both age out together. Without
					// a match for the tag it gets the current global counter.
					accessSplit[i] = bundleName + "|" + accessPassed;
					found = true;
				}
			}
		}
		String remainingAccess = "";
		for (int i = 0; i < accessSplit.length; i++) {
			remainingAccess += accessSplit[i];
			if (i != accessSplit.length - 1)
				remainingAccess += ",";
		}

		if (!found) {
			// A first entry is written without a leading comma.
			if (!accessPack.equals(""))
				remainingAccess += ",";
			if (tag != null)
				remainingAccess += bundleName + "|" + accessPassed;
			else
				remainingAccess += bundleName + "|" + getCacheCounter();
		}
		try {
			// Pauses 100 ms on every recorded access, on whichever thread calls this.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (incAccess && tag == null) {
			incrementCounter();
		}
		return remainingAccess;
	}

	// ===================================================================
	// LOCK & STATE
	// ===================================================================

	/** incrementCounter() - Increments cache counter and persists to storage. */
	public static void incrementCounter() {
		cacheCounter++;
		// Saved at once so the counter keeps increasing across restarts.
		writePref("CACHE_COUNTER", cacheCounter + "");
	}

	/** isInitialized() - True after initialize() or while bundleChecksums exist. */
	public static boolean isInitialized() {
		// Also true while bundleChecksums exists; reset() clears both so the next call runs
		// initialize() again.
		return initialized || bundleChecksums != null;
	}

	/** getRemoteChecksums() - Returns current remote checksum cache instance. */
	public static KeyValueMap getRemoteChecksums() {
		return remoteChecksums;
	}

	/** isExtracted(bundleName) - Returns true if the bundle has a stored checksum. */
	public static boolean isExtracted(String bundleName) {
		if (!isInitialized())
			initialize();
		return bundleChecksums.containsKey(bundleName);
	}

	/** isPreloading(bundleName) - Returns true if the bundle is being preloaded. */
	public static boolean isPreloading(String bundleName) {
		if (!isInitialized())
			initialize();
		return preloadingBundles.containsKey(bundleName);
	}

	/** isQueued(bundleName) - Returns true if bundle is not background-queued. */
	public static boolean isQueued(String value) {
		return isNotInBackground(value);
	}

	/** isNotInBackground(bundleName) - Returns true if not in background queue. */
	public static boolean isNotInBackground(String bundleName) {
		return !backgroundQueue.contains(bundleName);
	}

	public static ExecutorService getExecutor() {
		return executor;
	}

	public static void removePreloading(String value) {
		preloadingBundles.remove(value);
	}

	public static void addPreloading(String value, String info) {
		preloadingBundles.put(value, info);
	}

	public static KeyValueMap getGameViews() {
		return gameViews;
	}

	public static String[] getBundleNames() {
		return bundleNames;
	}

	/**
	 * setLastAccessed(bundleName)
	 *
	 * Moves a newly accessed bundle to the end of the access order and saves it.
	 */
	public static void setLastAccessed(String bundleName) {
		// Repeated access to the last bundle skips the remove, add and save.
		if (!bundleName.equals(lastAccessed)) {
			accessOrder.remove(bundleName);
			accessOrder.add(bundleName);
			// The list is saved without brackets or spaces, in the comma-separated form that
			// loadAccessBuffer parses.
			writePref("access_buffer", accessOrder.toString().replace("[", "").replace("]", "").replace(" ", ""));
		}
		lastAccessed = bundleName;
	}

	/**
	 * onPreloadFinished(bundleName)
	 *
	 * Called after an async download; forwards to onPreloadDone.
	 */
	public static void onPreloadFinished(String bundleName) {
		onPreloadDone(bundleName);
	}

	public static ObjectList getDeleteQueue() {
		return deleteQueue;
	}

	/**
	 * preloadBundle(bundleName, background, async)
	 *
	 * Preloads the bundle without bundle info.
	 */
	public static boolean preloadBundle(String bundleName, boolean background, boolean async) {
		return preloadBundleImpl(bundleName, background, async, null);
	}

	public static ObjectList getAccessOrder() {
		return accessOrder;
	}

	/**
	 * enqueueDelete(bundleName)
	 *
	 * Removes a bundle from the delete queue.
	 */
	public static void enqueueDelete(String bundleName) {
		addToDeleteQueue(bundleName);
	}

	public static long getCacheCounter() {
		return cacheCounter;
	}

	/**
	 * registerView(bundleName, gameViewId, gameView, background, infoJson)
	 *
	 * Registers the view id and view to activate once the bundle is extracted,
	 * then preloads the bundle on a new thread if needed.
	 */
	public static void registerView(String bundleName, int gameViewId, Actionable gameView, boolean background, JsonValue infoJson) {
		// The first registration wins; later requests for the same bundle do not replace the view
		// id or the view.
		if (gameViewId != -1 && !gameViewIds.containsKey(bundleName))
			gameViewIds.put(bundleName, gameViewId);
		if (gameView != null && !gameViews.containsKey(bundleName))
			gameViews.put(bundleName, gameView);
		// Always preloads as foreground and async, whatever the background argument says.
		preloadIfAbsent(bundleName, false, true, infoJson);
	}

	/**
	 * setChecksum(bundleName, checksum)
	 *
	 * Wrapper for checksum update persisted by later state flush.
	 */
	public static void setChecksum(String bundleName, String checksum) {
		storeChecksum(bundleName, checksum);
	}

	/**
	 * preloadSync(bundleName, background)
	 *
	 * Preloads a bundle with retries on the calling thread.
	 */
	public static boolean preloadSync(String value, boolean background) {
		return preloadWithRetry(value, background);
	}

	/**
	 * saveBackgroundHistory() Saves the background queue together with all extracted bundles.
	 */
	public static void saveBackgroundHistory() {
		saveBackgroundHistoryFull();
	}

	/**
	 * preloadIfAbsent(bundleName, background, async, infoJson)
	 *
	 * Preloads a bundle only if it is not already present in cache.
	 */
	public static void preloadIfAbsent(String bundleEntry, boolean background, boolean async, JsonValue infoJson) {
		if (!isExtracted(bundleEntry))
			preloadBundleImpl(bundleEntry, background, async, infoJson);
	}

	/**
	 * loadAccessBuffer() Reads comma-separated access history from storage.
	 */
	public static void loadAccessBuffer() {
		try {
			accessOrder = new ObjectList();
			String buffer = readPref("access_buffer", "");
			if (buffer != null) {
				// An empty buffer yields a single "" entry, which is added to the list.
				String[] list = buffer.replace(" ", "").split(",");
				for (int i = 0; i < list.length; i++) {
					if (!accessOrder.contains(list[i]))
						accessOrder.add(list[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** markForDelete(bundleName) - Adds bundle to the delete queue. */
	public static void markForDelete(String bundleName) {
		addToDeleteBuffer(bundleName);
	}

	// ===================================================================
	// BACKGROUND QUEUE
	// ===================================================================

	/** loadDeleteBuffer() Reads comma-separated list from storage. */
	public static void loadDeleteBuffer() {
		try {
			deleteQueue = new ObjectList();
			String buffer = readPref("delete_buffer", "");
			if (buffer != null) {
				String[] list = buffer.replace(" ", "").split(",");
				for (int i = 0; i < list.length; i++) {
					if (!deleteQueue.contains(list[i]))
						deleteQueue.add(list[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loadBackgroundHistoryFile()
	 *
	 * Rehydrates background queue from comma-separated history persisted.
	 */
	public static void loadBackgroundHistoryFile() {
		try {
			String text = readPref(backgroundHistoryKey, "");
			if (text != null) {
				String[] list = text.replace(" ", "").split(",");
				for (int i = 0; i < list.length; i++) {
					addToBackground(list[i]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * downloadBundle(bundleName, value, background, infoJson)
	 *
	 * Handles a single bundle download with up to 3 tries:
	 * - requests metadata unless infoJson is given
	 * - preloads dependencies
	 * - downloads and verifies the ZIP, then extracts it
	 * - activates the registered view after extraction if needed
	 */
	public static void downloadBundle(String bundleName, final String value, final boolean background, JsonValue infoJson) {
		int maxTries = 3;
		String result = "";
		boolean isSuccess = false;
		retry:
		while (maxTries > 0) {
			try {
				isSuccess = false;
				// Without network a try only counts down; the failure is reported on the last try.
				if (!PlatformService2.isDesktop() && !Utility2.isNetworkConnected()) {
					// No network
					if (maxTries <= 1) {
						if (Logger.enabled)
							System.out.println("[ABM-E] Max tries over..no internet" + value + " is On bg " + background + " TID " + Thread.currentThread().getId());
						if (!background) {
							notifyDownloadFailed(value, 3, "");
						}
						removePreloading(value);
						result = "noInternet";
						break;
					}
				} else {
					JsonValue tempJSON = infoJson;
					String response = null;
					if (tempJSON == null) {
						String postData = "&packageName=" + getPackageName();
						if (!PlatformService2.isDesktop()) {
							// On devices the tracking parameters replace the package name; on
							// desktop the package name, version and platform server parameters are
							// sent instead.
							KeyValueMap pairs = Utility2.buildTrackingParams(true);
							String encodedUrl = Utility2.encodeParams(pairs);
							postData = encodedUrl;
						} else {
							postData += "&appVersion=" + Utility2.getVersionCode();
							HashMap<String, String> params = GameController.platform.getServerParams();
							if (params != null) {
								Set<HashMap.Entry<String, String>> set = params.entrySet();
								for (Map.Entry<String, String> me : set) {
									postData += "&" + me.getKey() + "=" + me.getValue();
								}
							}
						}
						postData = postData + "&bundleName=" + bundleName + ".zip";

						// Read metadata JSON for bundle from server
						String url = AppInitConfig.remoteAssetsUrl;
						int timeout = AppInitConfig.instance().getQuaviRenManagerTimeout();
						if (Logger.enabled)
							System.out.println("[ABM-E] " + bundleName + " :: Contacting Server: " + url);
						if (Logger.enabled)
							System.out.println("[ABM-E] " + "Waiting For Server Response.. timeout is " + timeout + "ms");
						long jsonStartTime = PlatformService2.now();
						response = new PlatformService2().httpPost(url, postData, timeout);

						if (response != null)
							tempJSON = new JsonReader().parse(response);
						long jsonEndTime = PlatformService2.now();
						if (Logger.enabled)
							System.out.println("[ABM-E] " + bundleName + " server Response timeTaken: " + (jsonEndTime - jsonStartTime));
						if (Logger.enabled)
							System.out.println("[ABM-E] " + "RESPONSE: " + response);
					}

					if (tempJSON != null) {
						String bundleURI = tempJSON.getString("url");
						String remoteCheckSum = tempJSON.getString("checksum");
						// The size given by the server is passed to the chunked downloader.
						long fileSize = tempJSON.getLong("filesize");

						if (tempJSON.has("dependencies")) {
							JsonValue dependencyArray = tempJSON.get("dependencies");

							// Preload dependencies on this thread; stop downloading if one fails
							for (int i = 0; i < dependencyArray.size; i++) {
								String nextDepName = dependencyArray.getString(i);
								// Dependencies are preloaded synchronously before the bundle
								// itself. A synchronous preload returns false even after a fresh
								// download, so a dependency still marked preloading or extracted
								// afterwards counts as loaded. One failure leaves the whole loop,
								// skips the failure handling below and clears the preloading mark.
								String depKey = nextDepName.replace(".zip", "").replace("/", "_");
								boolean depBusy = isPreloading(depKey);
								if (!preloadBundle(nextDepName, background, false) && (depBusy || !(isPreloading(depKey) || isExtracted(depKey)))) {
									if (Logger.enabled)
										System.out.println("[ABM-E] Dependency not preloaded: " + nextDepName);
									result = "";
									removePreloading(value);
									break retry;
								}
							}
						}
						ChunkedDownloader downloader = new ChunkedDownloader(1);
						// Foreground downloads use 3 segments; background downloads use one.
						if (!background)
							downloader.segmentCount = 3;
						loadingHandles.put(value, downloader);
						downloader.downloadFile(bundleName, bundleURI, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), fileSize, background);
						FileHandle handle = Gdx.files.local("assets_bundles/" + bundleName + ".zip");
						boolean isValid = false;
						try {
							// The checksum is checked before extraction, so an incomplete or
							// corrupt zip is never unpacked.
							if (computeMd5(handle).equals(remoteCheckSum)) {
								isValid = true;
							}
						} catch (GdxRuntimeException e) {
							e.printStackTrace();
						}

						if (!isValid) {
							if (Logger.enabled)
								System.out.println("[ABM-E] Incorrect bundle checksum: " + computeMd5(handle) + " :" + bundleName);
							deleteWhenFree(handle);
							removePreloading(value);
						} else if (handle.exists()) {
							// Once downloaded, unpack and update store
							if (Logger.enabled)
								System.out.println("[ABM-E] Asset bundle found in remote storage: " + bundleName);
							if (unzipBundle(handle, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
								onBundleExtracted(value, remoteCheckSum);
								onPreloadDone(value);
								deleteWhenFree(handle);
								// With no registered view the work is done and counts as a
								// success.
								if (gameViewIds.get(value) == null) {
									result = "noViewToSet";
									isSuccess = true;
									break;
								}
								// Activate UI view only once both download and extraction succeeded
								final int viewId = (Integer) gameViewIds.get(value);

								// Switches the view only for foreground loads or loads moved to
								// the foreground. A view id of -1 means no switch.
								if (viewId != -1 && (!background || backgroundPending.containsKey(value))) {
									if (Logger.enabled)
										System.out.println("[ABM-E] Setting gameView:" + viewId);
									GameController.platform.prepareViewChange();
									Gdx.app.postRunnable(new Runnable() {
										@Override
										public void run() {
											Actionable gameView = (Actionable) getGameViews().get(value);
											try {
												if (gameView != null)
													gameView.onBundleReady();
												getGameViews().remove(value);
												// Called with "", so every active download is
												// cancelled and no handle is removed by name; the
												// line below removes this bundle's handle.
												cancelLoadingById("");
												getLoadingHandles().remove(value);
											} catch (Exception e) {
												e.printStackTrace();
											}
											GameController.platform.setGameView(viewId);

										}
									});

								}
								backgroundPending.remove(value);
								gameViewIds.remove(value);
								result = "unzipSuccess";
							} else {
								deleteWhenFree(handle);
								removePreloading(value);
								if (Logger.enabled)
									System.out.println("[ABM-E] unzip failed.." + value + " is On bg " + background);
								if (!background) {
									notifyDownloadFailed(value, 1, "");
								}
								loadingHandles.remove(value);
								result = "unzipFailed";
							}
							isSuccess = true;
							break;
						}
					}
					// Only reached when there was no valid response or the checksum check failed;
					// a bad checksum uses up a try like a network error.
					if (maxTries <= 1) {
						if (Logger.enabled)
							System.out.println("[ABM-E] Max tries over..but internet is connected" + value + " is On bg " + background);
						if (!background) {
							notifyDownloadFailed(value, 2, "serverResponse_" + response);
						}
						removePreloading(value);
						result = "triesOver";
						break;
					}
				}
				if (Logger.enabled)
					System.out.println("[ABM-E] Current Try " + maxTries + " over.." + value + " is On bg " + background + " TID " + Thread.currentThread().getId());
				maxTries--;
				// Waits 3 s between tries; a failed checksum's file is deleted on the delete
				// executor meanwhile.
				PlatformService2.sleepThread(3000);

			} catch (Exception e) {
				removePreloading(value);
				// Notify user of error and report
				if (!background) {
					// Counted as success so the background-pending check below does not report the
					// failure twice.
					isSuccess = true;
					notifyDownloadFailed(value, 4, "");
				}
				e.printStackTrace();
				result = "exception";
				break;
			}
		}
		// Loads moved to the foreground are reported even if they started in the background.
		if (backgroundPending.containsKey(value) && !isSuccess) {
			loadingHandles.remove(value);
			backgroundPending.remove(value);
			notifyDownloadFailed(value, 4, result);
		}

	}

	/**
	 * downloadBundleAsync(path, bundleName, background, info)
	 *
	 * Runs downloadBundle; called from a background thread.
	 */
	public static void downloadBundleAsync(final String path, final String bundleName, final boolean background, final JsonValue info) {
		downloadBundle(path, bundleName, background, info);
	}

	/**
	 * Removes a bundle from the delete queue and saves it.
	 */
	public static void addToDeleteQueue(String bundleName) {
		try {
			deleteQueue.remove(bundleName);
			writePref("delete_buffer", deleteQueue.toString().replace("[", "").replace("]", "").replace(" ", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** addToBackground(bundleName) - Adds a known bundle to the background queue. */
	public static void addToBackground(String bundleName) {
		try {
			// Names not listed in bundleNames are ignored, ignoring case; this drops blank entries
			// from parsed history.
			boolean contains = MathUtils2.containsIgnoreCase(bundleNames, bundleName);
			if (!backgroundQueue.contains(bundleName) && contains)
				backgroundQueue.add(bundleName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * addToDeleteBuffer(bundleName)
	 *
	 * Appends one bundle to delete buffer after validating it is known.
	 */
	public static void addToDeleteBuffer(String bundleName) {
		try {
			boolean contains = MathUtils2.containsIgnoreCase(bundleNames, bundleName);
			if (!deleteQueue.contains(bundleName) && contains) {
				deleteQueue.add(bundleName);
				writePref("delete_buffer", deleteQueue.toString().replace("[", "").replace("]", "").replace(" ", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ===================================================================
	// CHECKSUM TRACKING: Persistent record of downloaded bundles
	// ===================================================================

	/**
	 * invalidateBundle(bundleName)
	 *
	 * Forgets the bundle's checksum and saves the remaining ones
	 * in the same format as persistChecksumsFull.
	 */
	public static void invalidateBundle(String bundleName) {
		removeChecksum(bundleName);
		Object[] keys = bundleChecksums.keys();
		Object[] values = bundleChecksums.values();
		String encoded = "";
		for (int i = 0; i < keys.length; i++) {
			// keys() and values() come from separate calls, so their orders are assumed to match;
			// a missing value is written as an empty checksum.
			String value = i < values.length ? values[i].toString() : "";
			encoded += keys[i] + "," + value + "|";
		}
		if (encoded.length() == 0) {
			writePref(preloadedBundlesKey, "");
		} else {
			// Drops the trailing "|". Example: "a,x|b,y|" is saved as "a,x|b,y".
			writePref(preloadedBundlesKey, encoded.substring(0, encoded.length() - 1));
		}
	}

	public static void removeChecksum(String bundleName) {
		bundleChecksums.remove(bundleName);
	}

	public static void storeChecksum(String bundleName, String checksum) {
		bundleChecksums.put(bundleName, checksum);
	}

	/**
	 * persistChecksumsFull()
	 *
	 * Stores the entire preloaded bundle map with checksums to disk.
	 * Format: "bundle1,chk1|bundle2,chk2|...|bundleN,chkN"
	 */
	public static void persistChecksumsFull() {
		Object[] keys = bundleChecksums.keys();
		Object[] values = bundleChecksums.values();
		String encoded = "";
		for (int i = 0; i < keys.length; i++) {
			String value = i < values.length ? values[i].toString() : "";
			encoded += keys[i] + "," + value + "|";
		}
		if (encoded.length() == 0) {
			writePref(preloadedBundlesKey, "");
		} else {
			writePref(preloadedBundlesKey, encoded.substring(0, encoded.length() - 1));
		}
	}

	/**
	 * saveBackgroundHistoryFull()
	 *
	 * Adds all bundles with a stored checksum to the background queue,
	 * then saves the whole queue.
	 */
	public static void saveBackgroundHistoryFull() {
		Object[] keys = bundleChecksums.keys();
		for (int i = 0; i < keys.length; i++) {
			addToBackground((String) keys[i]);
		}
		writePref(backgroundHistoryKey, backgroundQueue.toString().replace("[", "").replace("]", "").replace(" ", ""));
	}

	/**
	 * persistChecksums() - Saves all current bundle checksums to storage.
	 * Format: "bundle1,checksum1|bundle2,checksum2|...|bundleN,checksumN"
	 */
	public static void persistChecksums() {
		Object[] keys = bundleChecksums.keys();
		String encoded = "";
		for (int i = 0; i < keys.length; i++) {
			// Writes the same format as persistChecksumsFull, but reads each value by its key.
			encoded += keys[i] + "," + bundleChecksums.get((String) keys[i]);
			if (i != keys.length - 1)
				encoded += "|";
		}
		writePref(preloadedBundlesKey, encoded);
	}

	public static KeyValueMap getLoadingHandles() {
		return loadingHandles;
	}

	/**
	 * resolveFile(entry) - Resolves a path to a file handle.
	 * An extracted bundle copy is used if it exists and the bundle's checksum differs from
	 * the remote one; otherwise internal storage, and finally the extracted location.
	 */
	public static FileHandle resolveFile(String entry) {
		if (!isInitialized())
			initialize();
		String bundleName = resolveBundleName(entry);

		FileHandle handle;

		if (bundleName != null && isExtracted(bundleName)) {
			try {
				String localChecksum = (String) bundleChecksums.get(bundleName);
				String remoteChecksum = (String) remoteChecksums.get(bundleName);
				// The extracted copy is used only for bundles whose local checksum differs from
				// the remote one; matching bundles are read from internal storage. The catch
				// covers a missing checksum.
				if (!localChecksum.equals(remoteChecksum)) {
					handle = Gdx.files.local("assets_bundles_extracted/" + entry);
					if (handle.exists())
						return handle;
				}

			} catch (Exception e) {
				handle = Gdx.files.local("assets_bundles_extracted/" + entry);
				if (handle.exists())
					return handle;
			}
		}

		handle = Gdx.files.internal(entry);
		// The cached result from checkMissing is used when present; otherwise the file is checked
		// now, and the result is not stored.
		if ((Boolean) fileStatus.get(handle.path(), handle.exists())) {
			return handle;
		}

		// Fallback when nothing exists; the caller gets a handle that may point to a missing file.
		handle = Gdx.files.local("assets_bundles_extracted/" + entry);
		return handle;
	}

	/**
	 * applyRemoteChecksums(prefixList, infoJson, synchronous)
	 *
	 * Compares the stored checksums of the listed bundles with infoJson on the main thread,
	 * drops mismatching ones, saves the state and marks the manager ready.
	 */
	public static void applyRemoteChecksums(final String[] prefixList, final JSONObject infoJson, final boolean synchronous) {
		try {
			if (infoJson != null) {

				lastConfigJson = infoJson.toString();

				if (prefixList.length > 0) {
					// Only block the caller when synchronous is true
					final boolean[] done = new boolean[] { false };

					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							try {
								for (int i = 0; i < prefixList.length; i++) {
									if (bundleChecksums.containsKey(prefixList[i])) {
										String localMD5 = (String) bundleChecksums.get(prefixList[i]);
										String CheckSum = "";
										try {

											// The server sends either an object with a "checksum"
											// field or the checksum as a plain string; a bundle
											// with neither keeps its local checksum.
											CheckSum = infoJson.getJSONObject(prefixList[i] + ".zip").getString("checksum");

										} catch (Exception e) {
											try {
												CheckSum = infoJson.getString(prefixList[i] + ".zip");
											} catch (JSONException ex) {
												ex.printStackTrace();
												continue;
											}
										}
										boolean notFound = false;
										try {
											// A "bundle not found" answer keeps the local copy
											// only for bundles that have a remote checksum.
											notFound = getRemoteChecksums().containsKey(prefixList[i]) && CheckSum.toLowerCase().contains("bundle not found");
										} catch (Exception e) {
											// a failed check counts as found
										}
										if (notFound)
											continue;
										if (!localMD5.equals(CheckSum)) {
											deleteBundleEntry(prefixList[i]);
										}
									}

								}
								persistChecksums();
								saveBackgroundHistory();
								// ready is set only after the mismatching checksums have been
								// dropped and saved, so preloadOfflineBundles never sees stale
								// entries.
								ready = true;
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							done[0] = true;
						}
					});
					if (synchronous) {

						// Blocks with 16 ms sleeps; called with synchronous true from the render
						// thread itself, this would never return, because the posted work could
						// not run.
						while (!done[0]) {
							PlatformService2.sleepThread(16); // surrender to main-thread handler
						}
					}

				} else {
					ready = true;
				}
			} else {
				ready = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cancelLoading(bundleName)
	 *
	 * Cancels all active downloads and removes the bundle's download handle.
	 */
	public static void cancelLoading(String bundleName) {
		if (loadingHandles != null) {
			Object[] names = loadingHandles.keys();
			// Every active download is cancelled, not just the named one; only the named handle is
			// removed.
			for (Object name : names) {
				ChunkedDownloader handle = (ChunkedDownloader) loadingHandles.get((String) name);
				if (handle != null)
					handle.cancel(false);
			}
			loadingHandles.remove(bundleName);
		}
	}

	public static void cancelLoadingById(String bundleName) {
		cancelLoading(bundleName);
	}
}
