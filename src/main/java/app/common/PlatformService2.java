/*
 * Collects static helpers the game calls from anywhere: platform checks, date strings in
 * yyyy_MM_dd form, random numbers from GameGDX.instance.random, DialogScreen construction, string
 * hashing with a reverse lookup cache, and blocking HTTP requests. The HTTP helpers all share
 * responseReady and lastResponse. Each clears them, sends through Gdx.net, and polls every 200 ms
 * until a listener callback sets responseReady. The post helpers also hold the connecting flag so
 * that one request runs at a time. A background thread started in the static initializer empties
 * the errorReports queue that reportError fills, every 100 ms.
 */
package app.common;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.GameContext;
import app.config.AppInitConfig;
import app.core2.NamedTask;
import app.debug.DebugManager;
import app.game.PlayerProgress;
import R.ResponseCallback;
import app.screens4.DialogScreen;
import app.screens4.PackDialog;
import app.screens4.PlaceholderScreen;
import app.util.Utility2;

import java.net.HttpURLConnection;
import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class PlatformService2 {
	/**
	 * Maps each value hashString returns back to the string it came from, for getCachedString and
	 * unhashString; resetState replaces it with an empty map.
	 */
	public static KeyValueMap  hashCache     = new KeyValueMap();
	/**
	 * Set false before each request and true by the listener on every outcome; the request methods
	 * wait until it turns true.
	 */
	public static boolean      responseReady;
	public static Bitmap       pendingBitmap;
	/**
	 * Holds the body of the last HTTP 200 response, or null after any other status, failure,
	 * cancel or exception.
	 */
	public static String       lastResponse;
	public static boolean      busyFlag;
	/**
	 * Volatile so the waiting loops in the post methods see another thread clear it after its
	 * request ends.
	 */
	public static volatile boolean connecting;
	/**
	 * getUniqueId pre-increments this, so the first id handed out is 1.
	 */
	public static int          uniqueIdCount;
	/**
	 * Queue of LoadError entries; reportError stops adding once it holds more than 10, and the
	 * background thread empties it.
	 */
	public static ObjectList   errorReports    = new ObjectList();

	static {
		try {
			// Loops forever; an exception in one pass is logged and the next pass runs after the
			// 100 ms sleep.
			new Thread() {
				@Override
				public void run() {
					while (true) {
						try {
							if (errorReports.size() > 0) {
								// The report text is assembled, then the queue is emptied; it is not sent anywhere
								String report = "name=" + GameGDX.instance.getGameName() + "&platform=android&version=" + GameGDX.instance.getVersionName()
										+ "&device=" + getDeviceId() + "&";
								// Counts only entries with a non-null exception, so the numbered
								// keys stay contiguous. If the first entry has no exception and
								// the second has one, the second gets title0.
								int reportIndex = 0;
								for (int i = 0; i < errorReports.size(); i++) {
									LoadError error = (LoadError) errorReports.get(i);
									if (error != null && error.exception != null) {
										report = report + "title" + reportIndex + "=" + error.message + "&exception" + reportIndex + "=" + error.exception
												+ "&stacktrace" + reportIndex + "=" + stackTraceOf(error) + "&innerexception" + reportIndex + "="
												+ error.exception.getLocalizedMessage() + "&data" + reportIndex + "=&";
										reportIndex++;
									}
								}
								errorReports.clear();
							}
						} catch (Exception e) {
							DebugManager.logException("ReportError Thread", e);
						}
						sleepThread(100);
					}
				}
			}.start();
		} catch (Exception e) {
			DebugManager.logException("ReportErrorStart", e);
		}
	}

	/**
	 * Builds a date from today's split parts, subtracting one from the month because Calendar
	 * counts months from 0, then sets day plus one and steps back a day. For 2024_03_15 this
	 * sets March 16, steps back to March 15, and returns 2024_03_15.
	 */
	public static String getTodayDateString() {
		String todayDateString = getTodayDateString2();
		int[] datings = splitDateToInts(todayDateString);
		Calendar calendar = Calendar.getInstance();
		calendar.set(datings[0], datings[1] - 1, datings[2] + 1);
		calendar.add(Calendar.DATE, -1);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
		String calendarTime = format1.format(calendar.getTime());
		return calendarTime;
	}

	/**
	 * randomDigits(100) appends three numbers below 100, so "bob" might become "bob42793" before
	 * hashing; the salted name also lands in hashCache.
	 */
	public static String makeSecureKey(String name) {
		return hashString(name + randomDigits(100)) + "";
	}

	public static String getDeviceId() {
		return GameGDX.instance.platformBridge.getDeviceIdentifier();
	}

	/**
	 * "2024_03_15" gives {2024, 3, 15}, since parseInt drops the leading zero; a non-numeric part
	 * throws NumberFormatException.
	 */
	public static int[] splitDateToInts(String _date) {
		String[] parts = _date.split("_");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i]);
		}
		return result;
	}

	public static void flushStorage() {
		GameGDX.instance.platformBridge.flushPlatformStorage();
	}

	/**
	 * Clears the hash cache and all HTTP state, but leaves uniqueIdCount and errorReports as they
	 * are.
	 */
	public static void resetState() {
		hashCache = new KeyValueMap();
		responseReady = false;
		pendingBitmap = null;
		lastResponse = null;
		busyFlag = false;
		connecting = false;
	}

	public static boolean isAndroid() {
		return (Gdx.app.getType() == Application.ApplicationType.Android);
	}

	public static boolean isDesktop() {
		return (Gdx.app.getType() == Application.ApplicationType.Desktop);
	}

	public static boolean isFullScreen() {
		return Gdx.graphics.isFullscreen();
	}

	public static boolean isIOS() {
		return (Gdx.app.getType() == Application.ApplicationType.iOS);
	}

	/**
	 * True when the platform reports a battery level of 1.0 or less.
	 */
	public static boolean isLowMemoryDevice() {
		return (GameGDX.instance.platformBridge.getBatteryLevel() <= 1.0F);
	}

	public static boolean isSupported() {
		return true;
	}

	/**
	 * Calendar rolls over months and years when stepping back, so on 2024_03_01 the match is
	 * 2024_02_29. The comparison is an exact string match, so _date must be zero-padded
	 * yyyy_MM_dd.
	 */
	public static boolean isYesterday(String _date) {
		String todayDateString = getTodayDateString2();
		int[] datings = splitDateToInts(todayDateString);
		Calendar calendar = Calendar.getInstance();
		calendar.set(datings[0], datings[1] - 1, datings[2]);
		calendar.add(Calendar.DATE, -1);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
		String calendarTime = format1.format(calendar.getTime());
		if (_date.equals(calendarTime)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean randomBoolean() {
		return GameGDX.instance.random.nextBoolean();
	}

	/**
	 * nextDouble lies in [0, 1), so the result runs from Min up to, but before float rounding not
	 * reaching, Max.
	 */
	public static float randomFloat(float Min, float Max) {
		return (float) (Min + ((Max - Min) * GameGDX.instance.random.nextDouble()));
	}

	public static int randomRawInt() {
		return GameGDX.instance.random.nextInt();
	}

	public static int randomIntBelow(int maxRandom) {
		// nextInt(bound) throws IllegalArgumentException when maxRandom is 0 or negative.
		return GameGDX.instance.random.nextInt(maxRandom);
	}

	/**
	 * max is exclusive, so min 3 and max 7 yield 3 to 6; max not above min throws
	 * IllegalArgumentException.
	 */
	public static int randomIntInRange(int min, int max) {
		return min + GameGDX.instance.random.nextInt(max - min);
	}

	public static void openUrl(String url) {
		try {
			Gdx.net.openURI(url);
		} catch (Exception e) {
			DebugManager.logException("platformService->openURL", e);
			logPlatformError("platformService->openURL", e);
		}
	}

	public static void logMemoryStats() {
		Runtime info = Runtime.getRuntime();

		DebugManager.log("***** Heap utilization statistics [MB] *****", (short) 1);

		long totalMemory = info.totalMemory();

		// 1048576 bytes per MB; the long divisions below truncate, so 1.9 MB logs as 1.
		long MemB = 1024 * 1024;

		DebugManager.log("Total Memory: " + totalMemory / MemB, (short) 1);
		DebugManager.log("Free Memory: " + info.freeMemory() / MemB, (short) 1);
		DebugManager.log("Used Memory: " + (info.totalMemory() - info.freeMemory()) / MemB, (short) 1);
		DebugManager.log("Max Memory: " + info.maxMemory() / MemB, (short) 1);
	}

	/**
	 * Anything the bridge throws is printed, not rethrown, so callers can log from inside their
	 * own catch blocks without being interrupted.
	 */
	public static void logPlatformError(String message, Exception e) {
		try {
			GameGDX.instance.platformBridge.logError(message, e);
		} catch (Exception e2) {
		  e2.printStackTrace();
		}
	}

	/**
	 * Skips the report if an equal LoadError is already queued. A failure during that lookup is
	 * logged and the add still goes ahead. The size check allows an eleventh entry: at size 10 the
	 * report is added, and at 11 it is dropped.
	 */
	public static void reportError(String msg, Throwable cause) {
		LoadError report = new LoadError(msg, cause);
		try {
			for (int i = 0; i < errorReports.size(); i++) {
				if (report.equals((LoadError) errorReports.get(i))) return;
			}
		} catch (Throwable t) {
			DebugManager.logThrowable("PlatformService->reportError", t);
		}
		if (errorReports.size() > 10) return;
		errorReports.add(report);
	}

	public static void enterFullScreen() {
		Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
		Gdx.graphics.setFullscreenMode(mode);
	}

	public static void exitFullScreen() {
		Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
		Gdx.graphics.setWindowedMode(mode.width, mode.height);
	}

	/**
	 * The error's exception must be non-null; the drain thread checks this before calling.
	 */
	public static String stackTraceOf(LoadError error) {
		return stackTraceString(error);
	}

	public static void showConsentBlankBox() {
		System.out.println("CONSENT SHOW BLANK BOX");
		PlaceholderScreen.getInstance().pushIfAbsent();
	}

	public static String getLastResponse() {
		return lastResponse;
	}

	public static void notifyGameReady() {
		GameGDX.instance.notifyGameReady();
	}

	public static String setLastResponse(String value) {
		lastResponse = value;
		return value;
	}

	/**
	 * Builds a single-button dialog with no params and returns it already shown.
	 */
	public static DialogScreen createDialog(int dialogId, String title, String msg, String affirmButton) {
		return createDialogWithButtons(dialogId, title, msg, new String[] { affirmButton }, null);
	}

	public static boolean setResponseReady(boolean value) {
		responseReady = value;
		return value;
	}

	public static void showOkDialog(int dialogId, String title, String msg) {
		DialogScreen dialog = new DialogScreen(dialogId, title, msg, new String[] { "Ok" }, null, null);
		dialog.show();
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static void showMessageDialog(String title, String msg) {
		// Uses dialog id 2, the same id showDialog passes.
		DialogScreen dialog = new DialogScreen(2, title, msg, new String[] { "Ok" }, null, null);
		dialog.show();
	}

	/**
	 * Returns the local clock when AppInitConfig.useSystemTime is set. Otherwise it posts the
	 * tracking params and reads the body as milliseconds: a null response leaves -1, and a
	 * non-numeric body throws NumberFormatException to the caller.
	 */
	public static long getServerTime() {

		long serverTime = -1;
		if (!AppInitConfig.useSystemTime) {
			String url = AppInitConfig.serverTimeUrl;
			String params = Utility2.encodeParams(Utility2.getDefaultTrackingParamsAlt());
			String response = Utility2.postToServer(url, params, "POST");

			if (response != null) {
				serverTime = Long.parseLong(response);
			}
		} else
			return System.currentTimeMillis();

		return serverTime;
	}

	// [DIALOGS]
	public static void showDialog(String title, String msg, String affirmButton) {
		createDialogWithButtons(2, title, msg, new String[] { affirmButton }, null);
	}

	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}

	public static DialogScreen createDialogWithItems(int dialogId, String title, String msg, boolean centerText, NamedTask[] items) {
		DialogScreen dialog = new DialogScreen(dialogId, title, msg, centerText, items);
		dialog.show();
		return dialog;
	}

	public static void dismissBlankBox() {
		System.out.println("CONSENT dismissBlankBox");
		BaseScreen p = GameManager.currentCanvas;
		if (p != null) {
			p.removeScreen(PlaceholderScreen.getInstance());
		}
	}

	public static DialogScreen createDialogWithButtons(int dialogId, String title, String msg, String[] buttons, String[] params) {
		DialogScreen dialog = new DialogScreen(dialogId, title, msg, buttons, params, null);
		dialog.show();
		return dialog;
	}

	/**
	 * Asks the player for text; the platform hands the entry to GameGDX.forwardMessage under the
	 * given id.
	 */
	public static void showInputDialog(int id, String message) {
		GameGDX.instance.savePreference(id, message);
	}

	public static void initPlatformHandler() {
		GameGDX.instance.touchGestureDetector = new TouchGestureDetector();
	}

	public static DialogScreen createDialogWithFlags(int dialogId, String title, String msg, String[] buttons, String[] params, boolean[] flags) {
		DialogScreen dialog = new DialogScreen(dialogId, title, msg, buttons, params, flags);
		dialog.show();
		return dialog;
	}

	public static void resetGame() {
		GameGDX.instance.resetGame();
	}

	public static void showDialogWithOptions(int dialogId, String title, String msg, String[] options) {
		createDialogWithButtons(dialogId, title, msg, options, null);
	}

	public static void showBitmapDialog(int dialogId, String title, String msg, String[] buttons, String[] params, Bitmap image) {
		PackDialog dialog = new PackDialog(dialogId, msg, title, buttons, params, null, image);
		dialog.show();
	}

	/**
	 * Local date in the default time zone, zero-padded, as in "2024_03_15"; the other date helpers
	 * split this form with splitDateToInts.
	 */
	public static String getTodayDateString2() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
		String calendarTime = format1.format(calendar.getTime());

		return calendarTime;
	}

	public static void showDialogNow(int dialogId, String title, String msg, String[] buttons, String[] params) {
		DialogScreen dialog = new DialogScreen(dialogId, title, msg, buttons, params, null);
		// setShowNow is called before show, so it applies to this showing.
		dialog.setShowNow();
		dialog.show();
	}

	public static String formatTimeMillis(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);

		SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
		String calendarTime = format1.format(calendar.getTime());

		return calendarTime;
	}

	public static void savePreference(int key, String value) {
		GameGDX.instance.savePreference(key, value);
	}
	public static void sendPlatformEvent(int eventId, int error) {
		GameGDX.instance.platformBridge.setGameValue(eventId, error);
	}

	/**
	 * Both strings parse to local midnight, and TimeUnit.convert truncates toward zero. 2024_03_01
	 * to 2024_03_04 gives 3, an end before the start gives a negative count, and an unparseable
	 * string gives 0, the same as for two equal dates.
	 */
	public static long daysBetween(String startDate, String endDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");

		Date start = null;
		Date end = null;
		long diff = 0;
		try {
			start = format.parse(startDate);
			end = format.parse(endDate);
			diff = end.getTime() - start.getTime();

			return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * An interruption is logged and swallowed, so the polling loops that call this simply carry
	 * on.
	 */
	public static void sleepThread(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			DebugManager.logException("platformservice->sleepthread", e);
		}
	}

	/**
	 * Starts at 17 and, for each character, multiplies by 31 and adds that one-character string's
	 * hashCode, which is the char code. "ab" gives 17*31+97=624, then 624*31+98=19442, and the
	 * empty string gives 17. Overflow wraps, and negatives are flipped except Integer.MIN_VALUE,
	 * whose negation is itself. A key that hashes to a value already cached replaces the earlier
	 * string.
	 */
	public static int hashString(String key) {
		int hash = 17;

		for (int i = 0 ; i < key.length() ; i++)
			hash = hash * 31 + key.substring(i, i + 1).hashCode();

		if (hash < 0)
			hash = hash * (-1);

		hashCache.put(hash, key);
		return hash;
	}

	/**
	 * Same value as hashString, and the key is cached in the same way.
	 */
	public static int stringToId(String key) {
		return hashString(key);
	}

	public static int getId(String key) {
		return hashString(key);
	}

	/**
	 * Finds only strings hashed in this run since the last resetState.
	 */
	public static String unhashString(int value) {
		return getCachedString(value);
	}

	/**
	 * A new number on every call, for entity names that must not repeat.
	 */
	public static int getUniqueId() {
		return ++uniqueIdCount;
	}

	public static void pauseGame() {
		GameGDX.instance.pauseGame();
	}

	/**
	 * Same date arithmetic as isYesterday, so on 2024_01_01 this returns 2023_12_31.
	 */
	public static String getYesterdayDateString() {
		String todayDateString = getTodayDateString2();
		int[] datings = splitDateToInts(todayDateString);
		Calendar calendar = Calendar.getInstance();
		calendar.set(datings[0], datings[1] - 1, datings[2]);
		calendar.add(Calendar.DATE, -1);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
		String calendarTime = format1.format(calendar.getTime());

		return calendarTime;
	}

	/**
	 * Needs a current GL context. The buffer has room for 16 ints because glGetIntegerv may write
	 * several; only the first is read.
	 */
	public static int getMaxTextureSize() {
		IntBuffer maxSize = BufferUtils.newIntBuffer(16);
		Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, maxSize);
		return maxSize.get();
	}

	public static void resetPlatformState() {
		GameGDX.instance.loadingThread = null;
		GameGDX.instance.loadingActive = false;
	}

	/**
	 * Appends three numbers, each from 0 to maxNum-1, so the length varies: with 100, draws 5, 42
	 * and 99 give "54299".
	 */
	public static String randomDigits(int maxNum) {
		int threshold = 3;
		String asSecret = "";
		for (int i = 0; i < threshold; i++) {
			asSecret = asSecret + randomIntBelow(maxNum);
		}
		return asSecret;
	}

	/**
	 * Formats the time as a local date, rebuilds that day in a Calendar, and steps back one day,
	 * so any time on 2024_03_01 gives 2024_02_29.
	 */
	public static String getYesterdayDateStringFor(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy_MM_dd");
		String calendarTime = format1.format(calendar.getTime());
		int[] datings = splitDateToInts(calendarTime);
		Calendar calendar1 = Calendar.getInstance();
		calendar1.set(datings[0], datings[1] - 1, datings[2]);
		calendar1.add(Calendar.DATE, -1);
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy_MM_dd");
		String calendarTime2 = format2.format(calendar1.getTime());

		return calendarTime2;
	}

	/**
	 * Does nothing when the player has vibration turned off in PlayerProgress; a failing platform
	 * call is only logged.
	 */
	public static void vibrate(int milliseconds) {
		try {
			if (PlayerProgress.vibrationEnabled) {
				Gdx.input.vibrate(milliseconds);
			}
		} catch (Exception e) {
			DebugManager.log("exception in PlatformService.vibrate:" + e, (short) 2);
		}
	}

	/**
	 * Blocks the calling thread until the request ends. It returns the body on HTTP 200, or null
	 * on any other status, failure, cancel or exception. It does not take the connecting flag
	 * itself; the post methods hold it around their calls here.
	 */
	public static String getStringFromServer(String link) {
		try {

			// The setters return their argument, so each assignment only stores the value again.
			responseReady = setResponseReady(false);
			lastResponse = setLastResponse(null);

			Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
			httpGet.setUrl(link);
			Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse response) {
					int stausCode = -1;
					try {
						stausCode = response.getStatus().getStatusCode();
						// The body is stored only on HTTP 200; other status codes leave
						// lastResponse null.
						if (stausCode == HttpURLConnection.HTTP_OK) {
							PlatformService2.setLastResponse(response.getResultAsString());
							PlatformService2.setResponseReady(true);
						} else {

							PlatformService2.setResponseReady(true);
						}
					} catch (Exception ex) {
						DebugManager.logException("PlatformService->GetStringFromServerIN:" + stausCode, ex);

						logPlatformError("PlatformService->GetStringFromServerIN:" + stausCode, ex);
						PlatformService2.setLastResponse(null);
						PlatformService2.setResponseReady(true);
					}

				}

				@Override
				public void failed(Throwable t) {
					PlatformService2.setResponseReady(true);
				}

				@Override
				public void cancelled() {
					// A cancelled request is handled exactly like a failure, so the waiting loop
					// is released with lastResponse null.
					failed(null);
				}

			});// End of httpGet
			// There is no timeout; the loop ends only when a listener callback or the catch below
			// sets responseReady.
			while (!responseReady) {
				PlatformService2.sleepThread(200);

			}

		} catch (Exception e) {
			DebugManager.logException("PlatformService->GetStringFromServer", e);

			logPlatformError("PlatformService->GetStringFromServer", e);
			responseReady = setResponseReady(true);
		}
		DebugManager.log("Server response: " + lastResponse, (short) 64);
		return lastResponse;
	}

	public static void vibrateGamePad(float leftIntensity, float rightIntensity, int durationMilliSeconds) {
		vibrateGamePadFull(leftIntensity, rightIntensity, durationMilliSeconds, true);
	}

	/**
	 * Same waiting as getStringFromServer, and the callback also gets the result on every outcome.
	 */
	public static String getStringFromServerWithCallback(String link, final ResponseCallback callback) {
		try {
			// While focus is ignored, returns null without sending anything and without calling
			// the callback.
			if (GameContext.focusIgnored) {
				return null;
			}

			responseReady = setResponseReady(false);
			lastResponse = setLastResponse(null);

			Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
			httpGet.setUrl(link);
			Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse response) {
					int stausCode = -1;
					try {
						stausCode = response.getStatus().getStatusCode();
						if (stausCode == HttpURLConnection.HTTP_OK) {
							PlatformService2.setLastResponse(response.getResultAsString());
							PlatformService2.setResponseReady(true);

							if (callback != null) {
								// responseReady is set before the callback runs, so the waiting
								// caller may resume while the callback is still running on the
								// listener's thread.
								callback.onResponse(getLastResponse());
							}
						} else {

							PlatformService2.setResponseReady(true);

							if (callback != null) {
								callback.onResponse(getLastResponse());
							}

						}
					} catch (Exception ex) {
						DebugManager.logException("PlatformService->GetStringFromServerIN:" + stausCode, ex);

						logPlatformError("PlatformService->GetStringFromServerIN:" + stausCode, ex);
						PlatformService2.setLastResponse(null);
						PlatformService2.setResponseReady(true);

						if (callback != null) {
							callback.onResponse(getLastResponse());
						}
					}

				}

				@Override
				public void failed(Throwable t) {
					PlatformService2.setResponseReady(true);

					if (callback != null) {
						callback.onResponse(getLastResponse());
					}
				}

				@Override
				public void cancelled() {
					failed(null);
				}

			});// End of httpGet
			while (!responseReady) {
				PlatformService2.sleepThread(200);

			}

		} catch (Exception e) {
			DebugManager.logException("PlatformService->GetStringFromServer", e);

			logPlatformError("PlatformService->GetStringFromServer", e);
			responseReady = setResponseReady(true);
		}
		DebugManager.log("Server response: " + lastResponse, (short) 64);
		return lastResponse;
	}

	/**
	 * Any failure, such as calling this with no gamepad present, is logged at level 2 and not
	 * rethrown.
	 */
	public static void vibrateGamePadFull(float leftIntensity, float rightIntensity, int durationMilliSeconds, boolean pauseOnEvents) {
		try {
			// gdx-controllers has one vibration strength, so the stronger motor's is used.
			GameGDX.gamepad.startVibration(durationMilliSeconds, Math.max(leftIntensity, rightIntensity));

		} catch (Exception e) {
			DebugManager.log("exception in PlatformService.vibrateGamePad:" + e, (short) 2);
		}
	}

	/**
	 * One frame per line with a trailing newline; an empty trace gives the empty string.
	 */
	public static String stackTraceString(LoadError error) {
		StackTraceElement[] arr = error.exception.getStackTrace();
		return joinStackTrace(arr);
	}

	public static String joinStackTrace(StackTraceElement[] arr) {
		String result = "";
		for (int i = 0; i < arr.length; i++) {
			result += arr[i] + "\n";
		}
		return result;
	}

	/**
	 * Date.getDay counts in the local zone from 0 for Sunday to 6 for Saturday.
	 */
	public static int getDayOfWeek() {
		int day = Calendar.getInstance().getTime().getDay();
		return day;
	}

	/**
	 * Returns the string cached for the given hash.
	 */
	public static String getCachedString(int value) {
		return (String) hashCache.get(value);
	}

	/**
	 * With null postData this falls through to a GET via getStringFromServer. Otherwise it sends a
	 * POST and returns the body on HTTP 200, logging any other status and returning null. It
	 * returns null without sending while focus is ignored.
	 */
	public static String postToServer(final String link, final String postData) {
		if (GameContext.focusIgnored) {
			return null;
		}
		String linkFinal = link;
		if (linkFinal != null && linkFinal.contains("http://")) {
			linkFinal = linkFinal.replace("http://", "https://");
		}
		// The connecting check and the set below are held under one lock, so only one thread
		// passes the loop at a time.
		synchronized (PlatformService2.class) {
			// The waiting thread sleeps while holding the class lock, so other callers queue on
			// the lock itself until the flag clears.
			while (connecting) {
				sleepThread(200);
			}
			connecting = true;
		}
		DebugManager.log("Connecting server: " + linkFinal, (short) 64);
		if (postData == null) {
			DebugManager.log("Doing HTTP_GET............", (short) 64);
			String temp = PlatformService2.getStringFromServer(linkFinal);
			// Cleared here because this path returns before the clear at the end of the method.
			PlatformService2.connecting = false;
			DebugManager.log("Server response: " + temp, (short) 64);
			return temp;
		}
		try {
			responseReady = setResponseReady(false);
			lastResponse = setLastResponse(null);

			Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.POST);
			httpGet.setUrl(linkFinal);
			httpGet.setContent(postData);
			Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse response) {
					int stausCode = -1;
					try {
						stausCode = response.getStatus().getStatusCode();
						if (stausCode == HttpURLConnection.HTTP_OK) {
							String rr = response.getResultAsString();
							PlatformService2.setLastResponse(rr);
							PlatformService2.setResponseReady(true);
						} else {
							DebugManager.logException("PlatformService->Invalid Status code:" + stausCode, new Exception());

							logPlatformError("PlatformService->Invalid Status code:" + stausCode, new Exception());

							PlatformService2.setLastResponse(null);

							PlatformService2.setResponseReady(true);
						}
					} catch (Exception ex) {
						DebugManager.logException("PlatformService->GetStringFromServerPostIN:" + stausCode, ex);

						logPlatformError("PlatformService->GetStringFromServerPostIN:" + stausCode, ex);
						PlatformService2.setLastResponse(null);
						PlatformService2.setResponseReady(true);
					}
				}

				@Override
				public void failed(Throwable t) {
					PlatformService2.setResponseReady(true);
				}

				@Override
				public void cancelled() {
					failed(null);
				}
			});// End of httpGet
			while (!PlatformService2.responseReady) { sleepThread(200); }
		} catch (Exception e) {
			DebugManager.logException("PlatformService->GetStringFromServerPost", e);

			logPlatformError("PlatformService->GetStringFromServerPost", e);
			responseReady = setResponseReady(true);
		}
		// Reached on every POST outcome, since exceptions are caught above, so the next waiting
		// caller can proceed.
		PlatformService2.connecting = false;
		DebugManager.log("Server response: " + lastResponse, (short) 64);
		return lastResponse;

	}

	/**
	 * Same flow as postToServer, except that it also logs the post data and hands the result, null
	 * on any failure, to the callback before returning it.
	 */
	public static String postToServerWithCallback(final String link, final String postData, final ResponseCallback callback) {
		if (GameContext.focusIgnored) {
			return null;
		}
		String linkFinal = link;
		if (linkFinal != null && linkFinal.contains("http://")) {
			linkFinal = linkFinal.replace("http://", "https://");
		}
		synchronized (PlatformService2.class) {
			while (connecting) {
				sleepThread(200);
			}
			connecting = true;
		}
		DebugManager.log("Connecting server: " + linkFinal, (short) 64);
		DebugManager.log("postParameters : " + postData, (short) 64);
		if (postData == null) {
			DebugManager.log("Doing HTTP_GET............", (short) 64);
			String temp = PlatformService2.getStringFromServerWithCallback(linkFinal, callback);
			PlatformService2.connecting = false;
			DebugManager.log("Server response: " + temp, (short) 64);
			return temp;
		}
		try {
			responseReady = setResponseReady(false);
			lastResponse = setLastResponse(null);

			Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.POST);
			httpGet.setUrl(linkFinal);
			httpGet.setContent(postData);
			Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
				@Override
				public void handleHttpResponse(Net.HttpResponse response) {
					int stausCode = -1;
					try {
						stausCode = response.getStatus().getStatusCode();
						if (stausCode == HttpURLConnection.HTTP_OK) {
							String rr = response.getResultAsString();
							PlatformService2.setLastResponse(rr);
							PlatformService2.setResponseReady(true);
							if (callback != null) {
								callback.onResponse(getLastResponse());
							}
						} else {
							DebugManager.logException("PlatformService->Invalid Status code:" + stausCode, new Exception());

							logPlatformError("PlatformService->Invalid Status code:" + stausCode, new Exception());

							PlatformService2.setLastResponse(null);

							PlatformService2.setResponseReady(true);

							if (callback != null) {
								callback.onResponse(getLastResponse());
							}
						}
					} catch (Exception ex) {
						DebugManager.logException("PlatformService->GetStringFromServerPostIN:" + stausCode, ex);

						logPlatformError("PlatformService->GetStringFromServerPostIN:" + stausCode, ex);
						PlatformService2.setLastResponse(null);
						PlatformService2.setResponseReady(true);

						if (callback != null) {
							callback.onResponse(getLastResponse());
						}
					}
				}

				@Override
				public void failed(Throwable t) {
					PlatformService2.setResponseReady(true);

					if (callback != null) {
						callback.onResponse(getLastResponse());
					}
				}

				@Override
				public void cancelled() {
					failed(null);
				}
			});// End of httpGet
			while (!PlatformService2.responseReady) { sleepThread(200); }
		} catch (Exception e) {
			DebugManager.logException("PlatformService->GetStringFromServerPost", e);

			logPlatformError("PlatformService->GetStringFromServerPost", e);
			responseReady = setResponseReady(true);
		}
		PlatformService2.connecting = false;
		DebugManager.log("Server response: " + lastResponse, (short) 64);
		return lastResponse;

	}

	/**
	 * Both dates parse to local midnight, so the result is normally a multiple of 24: 2024_03_01
	 * to 2024_03_02 gives 24. An unparseable string gives 0.
	 */
	public static long hoursBetween(String startDate, String endDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");

		Date start = null;
		Date end = null;
		long diff = 0;
		try {
			start = format.parse(startDate);
			end = format.parse(endDate);
			diff = end.getTime() - start.getTime();

			return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return 0;

	}
}
