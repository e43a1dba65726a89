/*
 * Boots the game and acts as the static hub for screens, ads, remote config and rewarded videos.
 * loadConfigAndFonts reads bundled JSON, builds the per-level booster cost table, registers the
 * remote-config listener, loads fonts, then calls reset() and installs the first canvas; initAds
 * then loads player, shop and purchase data and decides whether ads are off. Screen changes go
 * through resetGameView, which tears down the current canvas and may show an interstitial, and
 * createGameView, which maps a numeric id to a new screen. When an ad closes, onReturnFromAdEvent
 * opens the id saved in pendingViewId. Remote config arrives through onStateChanged, which caches
 * the values and then parses each key into the public static fields that other classes read.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSettings;
import app.store.SkillRegistry;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.shop.CrateScreen;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.PlayerInputMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import adevents.AdEventListener;
import app.analytics2.Analytics;
import app.currency.ScreenLifecycle;
import app.util.Utility2;
import app.quaviren.QuaviRenManager;
import com.taltavik.gamemanager.CameraShake;
import app.core.RemoteLevelConfig;
import app.game.PlayerProgress;
import app.screens2.DebugMenu;
import app.screens.MainMenuScreen;
import app.common.KeyValueMap;
import debug.Debug;
import app.currency.SideMissionManager;
import app.store.BuildQueue;
import app.store.PremiumItemScreen;
import app.currency.LevelClearScreen2;
import gui.ViewTracker;
import app.currency.CinematicLevel;
import iap.BagInventory;
import iap.SubscriptionRenewal;
import platformbridge.PlatformListener;
import app.common.NotificationPrompt;
import app.common.PlatformService2;
import app.common.IapCatalog;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.game.RankTable;
import app.game.Wallet;
import app.store.ShopManager;
import R.PlayerProfile;
import app.screens4.UiAssets;
import app.screens3.TutorialScreen;
import app.screens3.GameplayScreen;
import app.cloudsync.CloudSyncManager;
import app.screens3.LevelSelectScreen;
import app.screens3.HelpScreen;
import app.screens3.WarehouseScreen;
import app.screens3.SplashScreen;
import app.screens3.CreditsScreen;
import app.screens3.PauseScreen;
import app.cloudsync.CloudSync;
import R.LeaderboardScreen;
import app.scene.MainScreen;
import app.scene.MenuScreen;
import app.strings.LocalizationLoader;
import R.GameConfig;
import R.ConfigLoader;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only rewardGranted and isTranslationEnabled; everything else is static, so an
 * instance mainly serves as the callback target for ad, remote-config and platform events.
 */
public class GameController implements AdEventListener, RemoteConfigListener, PlatformListener {
    public static SpriteFont font2;
    public static SpriteFont font0;
    public static SpriteFont font1;
    public static SpriteFont font3;
    public static SpriteFont font4;
    public static SpriteFont font5;
    public static SpriteFont playerIdFont;
    public static SpriteFont symbolFont;
    public static boolean isSaveMeVisible;
    public static boolean isRateMeShown;
    public static boolean isAdPending;
    /**
     * Starts at 10 and is replaced only when the remote value under RemoteKeys.LIMIT parses as an
     * int; otherwise the previous value stays.
     */
    public static int configuredLimit = 10;
    public static boolean isAdLoaded;
    public static boolean isAdLoading;
    public static GameController instance;
    /**
     * Written by resetGameView before any interstitial is shown, and read by onReturnFromAdEvent
     * to open the screen that was waiting behind the ad.
     */
    public static int pendingViewId = -1;
    /**
     * Set true on every populateRemoteConfigValues call, before applyRemoteConfig parses anything;
     * isRemoteConfigLoaded is the flag that is set only after parsing ends.
     */
    public static boolean isRemoteConfigReady;
    public static int configVersion = 221;
    public static JSONObject saveMeWatchAdJson;
    public static JSONObject hpJson;
    /**
     * Reset to 12 in loadConfigAndFonts and replaced by the remote "rateMeLevel" value when that
     * parses.
     */
    public static int rateMeLevel = 12;
    /**
     * Stays 0 until remote config supplies it; resetGameView skips every interstitial while the
     * last unlocked level is below this cap.
     */
    public static int interstitialLevelCap;
    public static String language = "es";
    /**
     * Maps a level index to its booster cost JSON object; built from the bundled file at startup
     * and rebuilt from boosterCostJson by loadBoosterCost.
     */
    public static KeyValueMap boosterCostTable;
    public static JSONObject boosterCostJson;
    public static JSONObject boosterValuesJson;
    public static int freeBoosterLevelCap = 3;
    public static boolean highlightBooster = true;
    public static String bundleNameResponse;
    public static boolean enableQuickshop;
    public static boolean isVideoReady;
    public static boolean isMainMenuLoaded;
    public static boolean isInterstitialAdShownOnce;
    public static JSONObject activationEventJson;
    public static BaseScreen currentGameView;
    public static JSONObject leaderboardValuesJson;
    public static boolean isInterstitialShowing;
    public static boolean showPlayerId = true;
    public static int maxRewardPercent = 50;
    public static boolean isRewardGranted;
    /**
     * Set back to -1 whenever an ad download fails.
     */
    public static int adDownloadState = -1;
    public static ScreenPosition cloudSyncBtnLvlSelect;
    public static boolean isAdsDisabled;
    public static ScreenPosition cloudSyncBtnMenu;
    /**
     * While true, showRewardedAd returns at once and initAds forces ads off.
     */
    public static boolean isAdFree = true;
    public static ScreenPosition cloudSyncBtnPosition;
    /**
     * When true, ids 515, 517 and 518 all open PremiumItemScreen(519), SpriteFont.defaultText is
     * cleared and isAdFree is forced true.
     */
    public static boolean isPremiumBuild = true;
    public static String cloudSyncSignInButton;
    public static boolean isRatingPending;
    public static float scaleFactor = 1.0F;
    public static float adScale = 1.0F;
    public static boolean isNetworkFlagOn;
    public static boolean isLocalized;
    /**
     * Stored by showRewardedAd and handed to PlayerProgress.redeemPromoCode when the video reward
     * arrives.
     */
    public static String rewardReason;
    public static boolean isRemoteConfigLoaded;
    public static boolean isAdShowing;
    /**
     * Filled once from RemoteConfigManager.copyConfig(); getRemoteValue reads it without a null
     * check, so remote config must have populated it first.
     */
    public static KeyValueMap remoteConfigValues;
    public static boolean isAdsEnabled = true;
    public static boolean isLoadingLevel;
    /**
     * Screen callback for the rewarded ad in flight; reset() and onVideoRewarded set it back to
     * null.
     */
    public static ScreenLifecycle listener;
    public static boolean isGameStarted;
    public static boolean isVideoShowing;
    public static boolean isUpdateLaterPressed;
    public static float minAdDelay = 0.2F;
    public static float maxAdTime = 10000.0F;
    public static float maxPercent = 100.0F;
    public static float speedMultiplier = 1.0F;
    public static RemoteLevelConfig remoteConfigDefault = new RemoteLevelConfig("boolean", Boolean.FALSE);
    public static boolean primaryAccountScreen = true;
    public static boolean isDebugMode;
    public static boolean isSaveProgressEnabled;
    public static boolean isRewardPending;
    public static boolean isCloudSyncEnabled;
    public static boolean packRotationDisabled;
    /**
     * Set by onVideoRewarded and consumed by onReturnFromAdEvent, so the reward sound plays once
     * per granted video.
     */
    public boolean rewardGranted;
    /**
     * Read by the localization worker thread started in applyRemoteConfig.
     */
    public boolean isTranslationEnabled;

    /**
     * Each config read has its own try block, so a failing file prints a stack trace and leaves
     * its field at the prior value while startup continues. The fonts must load before reset() and
     * ScreenFactory.create() build the first canvas.
     */
    public static void loadConfigAndFonts() {
        CloudSyncManager.init();
        GameConfig.load();
        // Cleared here and set true only at the end of applyRemoteConfig, so readers can tell that
        // remote values have not been parsed yet.
        isRemoteConfigLoaded = false;
        CloudSync.initUploadState();
        LocalizationManager.setLocale(LocalizationManager.locale.english);
        try {
            // Bundled default; applyRemoteConfig replaces it only when the remote "saveMe_watchAd"
            // value is non-empty.
            saveMeWatchAdJson = new JSONObject(Gdx.files.internal("jsonFiles/saveMe_watchAd.json").readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            boosterCostTable = new KeyValueMap();
            JSONObject boosterCost = new JSONObject(Gdx.files.internal("Configs/BoosterCost.json").readString());
            Iterator<String> keys = boosterCost.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // a key lists the levels it applies to, separated by '-'
                String[] levels = key.split("-");
                for (int index = 0; index < levels.length; index++) {
                    // For a key such as "3-4-5" the same cost object is stored under levels 3, 4
                    // and 5. A non-numeric part throws NumberFormatException, which the outer
                    // catch takes, ending the whole block, including the desktop BoosterValues
                    // read.
                    int level = Integer.parseInt(levels[index]);
                    JSONObject cost = boosterCost.getJSONObject(key);
                    boosterCostTable.put(level, cost);
                }
            }
            // levels without their own entry reuse the last defined cost
            JSONObject lastCost = null;
            // With entries for levels 0 and 5 and a levelCount of 8, levels 1 to 4 get level 0's
            // object and levels 6 and 7 get level 5's; levels before the first entry stay empty
            // because lastCost is still null.
            for (int level = 0; level < LevelSelectScreen.levelCount; level++) {
                JSONObject cost = (JSONObject) boosterCostTable.get(level);
                if (cost != null) {
                    lastCost = cost;
                } else if (lastCost != null) {
                    boosterCostTable.put(level, lastCost);
                }
            }
            // Only desktop reads the bundled BoosterValues file; on other platforms
            // boosterValuesJson comes from the remote "boosterValues" key.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                boosterValuesJson = new JSONObject(Gdx.files.internal("Configs/BoosterValues.json").readString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rateMeLevel = 12;
        // The instance made here is replaced by reset() below, so the remote config
        // listener keeps this first object, not GameController.instance.
        RemoteConfigManager.setListener(instance = new GameController());
        if (isPremiumBuild) {
            SpriteFont.defaultText = "";
            isAdFree = true;
        }
        GameSettings.setEnabled(false);
        SkillRegistry.reloadSkills();
        // Debug.init runs only when isAdsEnabled is false.
        if (!isAdsEnabled) {
            Debug.init();
        }
        // An IOException from any font stops the block there, so the fonts after it stay null.
        try {
            font0 = new SpriteFont("fonts/fonts");
            font1 = new com.taltavik.gamemanager.FontRenderer("fonts/1/fonts");
            font2 = new com.taltavik.gamemanager.FontRenderer("fonts/2/fonts");
            font3 = new SpriteFont("fonts/3/fonts");
            font4 = new SpriteFont("fonts/4/fonts");
            font5 = new SpriteFont("fonts/5/fonts");
            playerIdFont = new SpriteFont("fonts/PlayerIdFont/fonts");
            symbolFont = new SpriteFont("fonts/fontSymbol/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        UiAssets.loadAssets();
        Debug.versionCode = 231;
        // reset() replaces instance, so the AdManager listener set below is this newer object,
        // while the remote-config listener is the one created above.
        reset();
        GameManager.currentCanvas = ScreenFactory.create();
        AdManager.setListener(instance);
        AdManager.cacheAd("video1");
        AnimationIds.load();
        // On non-desktop platforms a stored "anrCrashed" time is logged to analytics once; the key
        // is removed before logging, so the next start does not report it again.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            String crashTime = Utility2.getExtensionString("anrCrashed", "na");
            if (!crashTime.equals("na")) {
                Utility2.removeExtensionKey("anrCrashed");
                KeyValueMap params = new KeyValueMap();
                params.put("crash_time", crashTime);
                Analytics.logEvent("anrCrashConfirmedFromStorage", params, false);
            }
        }
    }

    public static void trackEvent(String name, int value) {}

    public static void onAdEventEnded(String name) {}

    public static void onItemPurchased() {}

    /**
     * Uses the same strength for start and end; does nothing when vibration is off in
     * PlayerProgress.
     */
    public static void vibrate(int durationMs, float strength) {
        if (!PlayerProgress.vibrationEnabled) {
            return;
        }
        PlatformService2.vibrateGamePad(strength, strength, durationMs);
    }

    /**
     * Ramps from startStrength to endStrength over durationMs; skipped when vibration is off.
     */
    public static void vibrateWithRange(int durationMs, float startStrength, float endStrength) {
        if (!PlayerProgress.vibrationEnabled) {
            return;
        }
        PlatformService2.vibrateGamePad(startStrength, endStrength, durationMs);
    }

    // args: duration in seconds, strength and an optional second strength
    public static void vibrateFromArgs(String[] args) {
        float seconds = Float.parseFloat(args[0]);
        float strength = Float.parseFloat(args[1]);
        // Example: {"0.5", "0.8"} vibrates 500 ms at 0.8 throughout, and {"0.5", "0.8", "0.2"}
        // ramps from 0.8 to 0.2; fewer than two arguments throws ArrayIndexOutOfBoundsException.
        vibrateWithRange((int) (seconds * 1000.0F), strength, args.length == 3 ? Float.parseFloat(args[2]) : strength);
    }

    /**
     * Records the state change with ViewTracker before the canvas handles it; needs
     * GameManager.currentCanvas to be non-null.
     */
    public static void setViewState(int state) {
        ViewTracker.trackStateChange(GameManager.currentCanvas.screenId, state);
        GameManager.currentCanvas.onStateChange(state);
    }

    /**
     * Every id except 500 sets GameplayScreen.entryMode to 1, so a gameplay screen reached through
     * 506 has entryMode 1, while 500 keeps whatever value was already set.
     */
    public static void createGameView(int viewId) {
        if (viewId != 500) {
            GameplayScreen.entryMode = 1;
        }
        GameManager.gameState = viewId;
        QuaviRenManager.pendingViewId = viewId;
        switch (viewId) {
            case 500:
                GameManager.currentCanvas = new GameplayScreen();
                break;
            case 502:
                GameManager.currentCanvas = new CreditsScreen();
                break;
            case 504:
                GameManager.currentCanvas = new HelpScreen();
                break;
            case 505:
                GameManager.currentCanvas = new LevelSelectScreen();
                break;
            case 506:
                // Id 506 resumes play only when a current level exists; otherwise it falls back to
                // level select.
                if (LevelManager.getCurrentLevel() == null) {
                    GameManager.currentCanvas = new LevelSelectScreen();
                    break;
                }
                GameManager.currentCanvas = new GameplayScreen();
                break;
            case 508:
                GameManager.currentCanvas = new MenuScreen();
                break;
            case 509:
                GameManager.currentCanvas = new MainMenuScreen();
                break;
            case 510:
                GameManager.currentCanvas = new LeaderboardScreen();
                break;
            case 514:
                GameManager.currentCanvas = new CinematicLevel();
                break;
            case 515:
                // Premium builds send ids 515, 517 and 518 to the 519 variant of
                // PremiumItemScreen.
                if (isPremiumBuild) {
                    GameManager.currentCanvas = new PremiumItemScreen(519);
                    break;
                }
                GameManager.currentCanvas = new PremiumItemScreen(515);
                break;
            case 516:
                GameManager.currentCanvas = new SplashScreen();
                break;
            case 517:
                if (isPremiumBuild) {
                    GameManager.currentCanvas = new PremiumItemScreen(519);
                    break;
                }
                GameManager.currentCanvas = new PremiumItemScreen(517);
                break;
            case 518:
                if (isPremiumBuild) {
                    GameManager.currentCanvas = new PremiumItemScreen(519);
                    break;
                }
                GameManager.currentCanvas = new PremiumItemScreen(518);
                break;
            case 519:
                GameManager.currentCanvas = new PremiumItemScreen(519);
                break;
            case 523:
                GameManager.currentCanvas = new MainScreen();
                break;
            case 524:
                GameManager.currentCanvas = new PauseScreen();
                break;
            case 525:
                GameManager.currentCanvas = new CrateScreen();
                break;
            // The four ids share WarehouseScreen, which receives the id itself.
            case 526:
            case 527:
            case 528:
            case 529:
                GameManager.currentCanvas = new WarehouseScreen(viewId);
                break;
            case 530:
                GameManager.currentCanvas = new LevelClearScreen2();
                break;
            case 540:
                GameManager.currentCanvas = new TutorialScreen();
                break;
            case 999:
                GameManager.currentCanvas = new TestScreen();
                break;
            case 12121:
                GameManager.currentCanvas = new ViewSkinSelect();
                break;
            case 99999:
                GameManager.currentCanvas = new DebugMenu();
                break;
            // An unknown id leaves the current view in place, but gameState and
            // QuaviRenManager.pendingViewId are still set to that id.
            default:
                break;
        }
        // The display refresh follows every switch except id 516.
        if (viewId != 516) {
            GameGDX.instance.platformBridge.refreshDisplay();
        }
    }

    /**
     * GameManager.currentCanvas is null from here until createGameView assigns the next screen;
     * when an interstitial is shown, that happens only once onReturnFromAdEvent runs. The current
     * canvas must be non-null, because deallocate is called on it.
     */
    public static void resetGameView(int viewId) {
        BaseScreen current = GameManager.currentCanvas;
        if (current != null) {
            GameManager.previousViewId = current.screenId;
        }
        BaseScreen previousView = GameManager.currentCanvas;
        GameManager.currentCanvas = null;
        GameSettings.reset();
        previousView.deallocate();
        // Saved before any ad starts, so onReturnFromAdEvent knows which screen to open
        // afterwards.
        pendingViewId = viewId;
        // Example: with a cap of 5 and level 3 as the last unlocked, the switch happens directly
        // and no interstitial is considered.
        if (LevelManager.getLastLevelUnlocked() < interstitialLevelCap) {
            createGameView(viewId);
            return;
        }
        if (GameManager.interstitialsAllowed && isAdsEnabled) {
            // Leaving gameplay for level select shows the "start" slot, or "middle" as a fallback.
            // If an ad is shown, createGameView is not called here; the switch happens from
            // onReturnFromAdEvent.
            if (previousView instanceof GameplayScreen && viewId == 505) {
                if (!isAdsDisabled && AdManager.isAdReady("start")) {
                    isInterstitialShowing = true;
                    AdManager.showAd("start");
                } else if (!isAdsDisabled && AdManager.isAdReady("middle")) {
                    isInterstitialShowing = true;
                    AdManager.showAd("middle");
                } else {
                    createGameView(viewId);
                }
            } else if (viewId == 500) {
                if (!isAdsDisabled && AdManager.isAdReady("start")) {
                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("end");
                } else if (!isAdsDisabled && !AdManager.isCaching("start") && !AdManager.isCaching("middle") && !AdManager.isAdReady("middle")) {
                    AdManager.cacheAd("middle");
                    createGameView(viewId);
                } else {
                    createGameView(viewId);
                }
            } else {
                createGameView(viewId);
            }
        } else {
            createGameView(viewId);
        }
    }

    /**
     * Returns a constant false, so showRewardedAd always takes the connectivity check and the real
     * ad path.
     */
    public static boolean isDebugBuild() {
        return false;
    }

    /**
     * A missing key gives "" rather than null, which is why callers test for equals(""); a stored
     * value that is not a String throws ClassCastException.
     */
    public static String getRemoteValue(String key) {
        String value = (String) remoteConfigValues.get(key);
        return value == null ? "" : value;
    }

    // Asks the server for the current bundle versions and drops loaded bundles whose version changed
    public static void checkAssetBundles() {
        // Cleared first so the posted runnable sees only the response from this run.
        bundleNameResponse = null;
        // The stored value lists bundles separated by '|', each beginning with its id before a
        // ','. Example: "a,1|b,2" yields the request value "a.zip|b.zip".
        String preloaded = QuaviRenManager.readPref("preloaded_assets_bundles", null);
        if (preloaded != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] bundles = GeometryUtil.split(preloaded, "\\|");
            int length = bundles.length;
            String zipNames = "";
            if (length > 0) {
                for (int index = 0; index < bundles.length; index++) {
                    String[] bundleInfo = GeometryUtil.split(bundles[index], ",");
                    if (index != bundles.length - 1) {
                        zipNames = zipNames + bundleInfo[0] + ".zip|";
                    } else {
                        zipNames = zipNames + bundleInfo[0] + ".zip";
                    }
                }
            }
            String bundleNames = zipNames;
            // The server request runs on a new thread so the caller returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // On desktop a fixed package name and app version replace the encoded tracking
                    // parameters.
                    String params = (Gdx.app.getType() != Application.ApplicationType.Desktop ? Utility2.encodeParams(Utility2.buildTrackingParams(true))
                            : new StringBuilder().append("&packageName=com.example.skyforce1945_prm")
                            .append("&appVersion=330").toString()) + "&bundleName=" + bundleNames;
                    GameController.bundleNameResponse = PlatformService2.postToServer(app.config.AppInitConfig.bundleVersionUrl, params + "&initialize=true");
                    // The pref is read again here, and bundleIds keeps its order, so bundleIds[i]
                    // pairs with the i-th comma-separated version in the server response.
                    String storedBundles = QuaviRenManager.readPref("preloaded_assets_bundles", null);
                    if (storedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {
                        String[] entries = GeometryUtil.splitWithList(storedBundles, "|", new ObjectList());
                        String[] bundleIds = new String[entries.length];
                        if (entries.length > 0) {
                            for (int index = 0; index < entries.length; index++) {
                                bundleIds[index] = GeometryUtil.splitWithList(entries[index], ",", new ObjectList())[0];
                            }
                        }
                        // The version check and the removal from QuaviRenManager.bundleChecksums are
                        // posted to the render thread, so the map is only touched there; the
                        // network request above runs on the worker thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                String response = GameController.bundleNameResponse;
                                // A null, empty, "null" or "Bundle Name not defined" response
                                // leaves every checksum entry in place.
                                if (response != null && !response.equalsIgnoreCase("Bundle Name not defined")
                                        && !GameController.bundleNameResponse.equalsIgnoreCase("") && !GameController.bundleNameResponse.equalsIgnoreCase("null")) {
                                    // Example: ids {a, b} with stored checksums "3" and "4" and
                                    // the response "3,5" keep a and remove b; an id with no
                                    // matching version is compared with "" and removed unless its
                                    // stored value is empty.
                                    String[] versions = GeometryUtil.split(GameController.bundleNameResponse = GameController.bundleNameResponse.trim(), ",");
                                    for (int index = 0; index < bundleIds.length; index++) {
                                        if (QuaviRenManager.bundleChecksums.containsKey(bundleIds[index])) {
                                            String version = index < versions.length ? versions[index] : "";
                                            if (!((String) QuaviRenManager.bundleChecksums.get(bundleIds[index])).equals(version)) {
                                                QuaviRenManager.bundleChecksums.remove(bundleIds[index]);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public static void trackLevelEvent(String name, int value) {}

    /**
     * Creates a fresh instance on every call and clears listener, so a rewarded-ad callback still
     * pending loses its screen callback.
     */
    public static void reset() {
        isGameStarted = false;
        instance = new GameController();
        PlayerInputMapper.setActive(true);
        BoosterFactory.reset();
        CameraShake.reset();
        isAdShowing = false;
        scaleFactor = 1.0F;
        listener = null;
    }

    /**
     * Order matters where one loader reads another's data: ad status is decided only after
     * IapCatalog and all profile data are loaded.
     */
    public static void initAds() {
        // Starts its background request and returns, so the loads below run while that request is
        // in flight.
        checkAssetBundles();
        PlatformService2.initPlatformHandler();
        GameStats.resetStats();
        ShopManager.load();
        IapCatalog.init();
        PlayerPurchases.loadPurchases();
        PlayerProfile.init();
        BuildQueue.load();
        PlayerProgress.loadProgress();
        PlayerProgress.loadSettings();
        SideMissionManager.load();
        Wallet.load();
        RankTable.loadRanks();
        ViewTracker.init();
        PlayerPurchases.restoreAllState();
        ArmoryLoadout.init();
        LevelManager.initGameMode(1);
        BagInventory.load();
        // A purchased ad removal turns ads off, and isAdFree or isPremiumBuild then force them off
        // as well; AdManager.adsDisabled is set only by that forced path.
        isAdsDisabled = IapCatalog.isAdsRemoved();
        if (isAdFree || isPremiumBuild) {
            isAdsDisabled = true;
            AdManager.adsDisabled = true;
        }
        if (isAdsDisabled) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }
        Debug.print("disable Ads:" + isAdsDisabled, (short) 1);
        // The "start" and "nativeAd1" slots are cached only when ads stay on.
        if (!isAdsDisabled) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }
        // Subscription renewal runs on its own thread; any exception is printed and dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SubscriptionRenewal.renewSubscriptions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Desktop always reports no connection, so showRewardedAd shows the no-connection dialog
     * there.
     */
    public static boolean isInternetAvailable() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;
        }
        return Utility2.isNetworkConnected();
    }

    /**
     * Reports video3 as well, although showRewardedAd only ever shows video1 or video2.
     */
    public static boolean isVideoAvailable() {
        return AdManager.isAdReady("video1") || AdManager.isAdReady("video2") || AdManager.isAdReady("video3");
    }

    /**
     * Rebuilds the table with the same split-and-fill steps as loadConfigAndFonts, but from the
     * remote boosterCostJson; when that is null the existing table is kept.
     */
    public static void loadBoosterCost() {
        try {
            if (boosterCostJson != null) {
                boosterCostTable = new KeyValueMap();
                Iterator<String> keys = boosterCostJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String[] levels = key.split("-");
                    for (int index = 0; index < levels.length; index++) {
                        int level = Integer.parseInt(levels[index]);
                        JSONObject cost = boosterCostJson.getJSONObject(key);
                        boosterCostTable.put(level, cost);
                    }
                }
                JSONObject lastCost = null;
                for (int level = 0; level < LevelSelectScreen.levelCount; level++) {
                    JSONObject cost = (JSONObject) boosterCostTable.get(level);
                    if (cost != null) {
                        lastCost = cost;
                    } else if (lastCost != null) {
                        boosterCostTable.put(level, lastCost);
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSaveMeAd() {
        SoundManager.playSoundBasic(157, false);
    }

    public static void populateRemoteConfigValues(RemoteConfigManager.RemoteConfigState state) {
        // The first call caches the values; every call marks the remote config ready.
        if (remoteConfigValues == null) {
            remoteConfigValues = RemoteConfigManager.copyConfig();
        }
        System.out.println("[LOAD TIME] populateRemoteConfigValues " + state);
        isRemoteConfigReady = true;
    }

    /**
     * Persists "REMOVE_ADS" = "true" in PrefsStore before turning ads off for this session.
     */
    public static void removeAds() {
        PrefsStore.putString("REMOVE_ADS", "true");
        AdManager.disableAds();
        isAdsDisabled = true;
    }

    /**
     * The reward itself arrives later through onVideoRewarded. When offline, the listener's onShow
     * runs and a dialog appears before rewardReason is stored; when no video is ready, video1 is
     * cached and the listener's onRelease runs.
     */
    public static void showRewardedAd(String reward, ScreenLifecycle rewardListener, String place) {
        if (isAdFree) {
            return;
        }
        listener = rewardListener;
        if (!isInternetAvailable() && !isDebugBuild()) {
            ScreenLifecycle currentListener = listener;
            if (currentListener != null) {
                currentListener.onShow();
            }
            Debug.log("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService2.showMessageDialog("No Internet Connection.", "Please Connect to Internet");
            return;
        }
        GameController.rewardReason = reward;
        if (isDebugBuild()) {
            instance.onVideoRewarded();
            instance.onReturnFromAdEvent();
            return;
        }
        try {
            KeyValueMap params = new KeyValueMap();
            params.put("place", "" + place);
            BaseScreen currentView = GameManager.currentCanvas;
            if (currentView != null && currentView.screenId == 500) {
                // The level is logged only while gameplay (screen 500) is showing; a null current
                // level throws here and is caught below, so the event is not logged.
                params.put("level", "" + LevelManager.getCurrentLevel().getLevelIndex());
            }
            Analytics.logEvent("rewarded_ad", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // video1 is preferred, with video2 cached as its backup, and the reverse when only video2
        // is ready.
        if (AdManager.isAdReady("video1")) {
            Debug.log("//**  Showing video1 for reward = " + reward);
            AdManager.showAd("video1");
            AdManager.cacheAd("video2");
        } else if (AdManager.isAdReady("video2")) {
            Debug.log("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.cacheAd("video1");
        } else {
            Debug.log("NO VIDEO DOWNLOAD");
            AdManager.cacheAd("video1");
            PlatformService2.showMessageDialog("No Video", "Sorry No Video Available try after sometime.");
            ScreenLifecycle currentListener = listener;
            if (currentListener != null) {
                currentListener.onRelease();
            }
        }
    }

    /**
     * With no listener, a granted reward only redeems the reason code and sets rewardGranted.
     */
    public static void showRewardedAdNoListener(String reward, String place) {
        showRewardedAd(reward, null, place);
    }

    @Override
    public void onInitialized() {}

    @Override
    public void showMessage(String title, String message) {
        PlatformService2.showMessageDialog(title, message);
    }

    /**
     * Runs after every ad closes, rewarded or interstitial, and rebuilds through
     * createGameView(pendingViewId). An id that matches no case leaves the current canvas but
     * still overwrites GameManager.gameState.
     */
    @Override
    public void onReturnFromAdEvent() {
        GameGDX.instance.platformBridge.refreshDisplay();
        if (rewardGranted) {
            SoundManager.playSoundBasic(153, false);
            rewardGranted = false;
        }
        Debug.print("onReturnFromAdEvent ", (short) 1);
        isAdShowing = false;
        createGameView(pendingViewId);
    }

    @Override
    public void onAdShowEvent(String spot) {
        isAdShowing = true;
    }

    /**
     * Forwards the slot name to the current screen, if there is one.
     */
    @Override
    public void onAdDownloadEvent(String spot) {
        Debug.log("onAdDownloadEvent(" + spot + ")");
        BaseScreen currentView = GameManager.currentCanvas;
        if (currentView != null) {
            currentView.onAdDownloaded(spot);
        }
    }

    /**
     * The screen is told first; adDownloadState then goes back to -1.
     */
    @Override
    public void onAdDownloadFailed(String spot) {
        BaseScreen currentView = GameManager.currentCanvas;
        if (currentView != null) {
            currentView.onAdDownloadFailed(spot);
        }
        Debug.log("onAdDownloadFailed(" + spot + ")");
        adDownloadState = -1;
    }

    /**
     * The values are cached first so that getRemoteValue inside applyRemoteConfig has a map to
     * read.
     */
    @Override
    public void onStateChanged(RemoteConfigManager.RemoteConfigState state) {
        populateRemoteConfigValues(state);
        applyRemoteConfig(state);
    }

    /**
     * Most keys sit in their own try block, so one bad value does not stop the others; in the
     * grouped blocks, a failure partway through leaves the later fields at their previous values.
     */
    public void applyRemoteConfig(RemoteConfigManager.RemoteConfigState state) {
        try {
            cloudSyncSignInButton = getRemoteValue("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String position = getRemoteValue("cloudSyncBtnPosition");
            // An empty remote value keeps the previous ScreenPosition.
            if (position != null && !position.equals("")) {
                cloudSyncBtnPosition = new ScreenPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String position = getRemoteValue("cloudSyncBtnPositionLvlSelect");
            if (position != null && !position.equals("")) {
                cloudSyncBtnLvlSelect = new ScreenPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String position = getRemoteValue("cloudSyncBtnPositionMenu");
            if (position != null && !position.equals("")) {
                cloudSyncBtnMenu = new ScreenPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            remoteConfigDefault.fetch("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            CloudSyncManager.loadRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NotificationPrompt.parseConfig(RemoteConfigManager.getConfigStringOrDefault("postNotificationPermissionCondition", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ConfigLoader.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If "leaderboardValues" is not valid JSON, activationEventJson is not updated in this
        // pass.
        try {
            enableQuickshop = Boolean.parseBoolean(getRemoteValue("enableQuickshop"));
            leaderboardValuesJson = new JSONObject(getRemoteValue("leaderboardValues"));
            activationEventJson = new JSONObject(getRemoteValue("activation_event"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A missing "showPlayerID" key or a failure here falls back to true.
            if (!getRemoteValue("showPlayerID").equals("")) {
                showPlayerId = Boolean.parseBoolean(getRemoteValue("showPlayerID"));
            } else {
                showPlayerId = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showPlayerId = true;
        }
        try {
            // Only NumberFormatException is caught; a missing key yields "", which fails to parse
            // and leaves the previous limit, 10 by default.
            configuredLimit = Integer.parseInt(getRemoteValue(RemoteKeys.LIMIT));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            isTranslationEnabled = Boolean.parseBoolean(getRemoteValue("enableTranslation"));
            // With translation off, English is loaded and LocalizationLoader.load runs twice. With
            // translation on and language "es", Spanish is loaded; with any other language no
            // locale is loaded here, and only the final LocalizationLoader.load runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!GameController.this.isTranslationEnabled) {
                        try {
                            LocalizationManager.loadLocale(LocalizationManager.locale.english);
                            LocalizationLoader.load();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (GameController.language.equals("es")) {
                        try {
                            LocalizationManager.loadLocale(LocalizationManager.locale.spanish);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LocalizationLoader.load();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            interstitialLevelCap = Integer.parseInt(getRemoteValue("interstitalLevelCap"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The keys are parsed in order; for example, if "hpJson" is not JSON, rateMeLevel, the
            // booster values and freeBoosterLevelCap all keep their prior values.
            hpJson = new JSONObject(getRemoteValue("hpJson"));
            rateMeLevel = Integer.parseInt(getRemoteValue("rateMeLevel"));
            if (!getRemoteValue("saveMe_watchAd").equals("")) {
                saveMeWatchAdJson = new JSONObject(getRemoteValue("saveMe_watchAd"));
            }
            boosterCostJson = new JSONObject(getRemoteValue("boosterCost"));
            boosterValuesJson = new JSONObject(getRemoteValue("boosterValues"));
            highlightBooster = Boolean.parseBoolean(getRemoteValue("highlightBooster"));
            freeBoosterLevelCap = Integer.parseInt(getRemoteValue("freeBoosterLevelCap"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set true even when some keys failed to parse above.
        isRemoteConfigLoaded = true;
    }

    /**
     * The onHide callback and the sound run only when a screen listener was registered.
     * rewardGranted is set for onReturnFromAdEvent, and listener is cleared so later ad callbacks
     * do not reach the old screen; rewardReason is not cleared.
     */
    public void onVideoRewarded() {
        ScreenLifecycle currentListener = listener;
        if (currentListener != null) {
            currentListener.onHide();
            try {
                SoundManager.playSoundWithVolume(222, 1.0F, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rewardGranted = true;
        String reward = GameController.rewardReason;
        if (reward != null) {
            PlayerProgress.redeemPromoCode(reward);
        }
        listener = null;
    }
}
