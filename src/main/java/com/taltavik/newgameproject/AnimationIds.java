/*
 * Keeps the game's loaded art in public static fields: Spine skeleton assets, bitmaps,
 * sprite-frame arrays, fonts, config maps, and the float scales that each skeleton receives when
 * it is built. Load methods fill these fields on demand, and most do so only while their field is
 * still null, so a repeated call reuses the existing object. Aggregate loaders such as loadAll,
 * loadAssets, loadMenuAssets and ensureLoaded chain the single-asset loaders. Many skeleton
 * loaders read a scale field that loadTutorialScales fills from a properties file, so that call
 * must come first, or the skeleton is built with whatever the field holds, which is 0.0f after
 * resetState. releaseAll, release and the smaller release methods dispose and null fields, while
 * resetState only drops references. All fields are public and all but isReady are static, so they
 * act as process-wide state shared by every caller.
 */
package com.taltavik.newgameproject;

import app.particles.BloodSplatterEffect;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;
import animation.entity.SkeletonAsset;
import app.quaviren.QuaviRenManager;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.ResourceLoader;
import app.common.SpriteFrame;
import app.currency.ItemAssets;
import app.debug.DebugManager;
import app.entities.PremiumStoreItem;
import app.game.PlayerProgress;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and works only through the static fields, so callers use the class
 * directly rather than through an instance; load and release calls from different screens all see
 * the same objects.
 */
public class AnimationIds {

    public static SkeletonAsset tank1Skeleton;
    public static SkeletonAsset chaserDroneSkeleton;
    /**
     * Scale fields like this one start at 0.0f and get their value from loadTutorialScales, under
     * the properties key with the same name as the field. The matching loader passes the value to
     * the SkeletonAsset constructor, so a scale changed after its skeleton exists has no effect
     * until that skeleton is released and loaded again.
     */
    public static float tank1Scale;
    public static SkeletonAsset directionSkeleton;
    public static Bitmap bigBarBitmap;
    public static SkeletonAsset vfxSkeleton;
    public static SkeletonAsset cloudSyncSkeleton;
    public static SkeletonAsset tank2Skeleton;
    public static SkeletonAsset machineGunDroneSkeleton;
    public static float tank2Scale;
    public static Bitmap cloudBitmap;
    public static Bitmap bigFillBitmap;
    public static SkeletonAsset droneSkeleton;
    public static SkeletonAsset tank3Skeleton;
    public static SkeletonAsset machineGunAltDroneSkeleton;
    public static float tank3Scale;
    public static Bitmap fogBitmap;
    public static Bitmap bigBarOutlineBitmap;
    public static SkeletonAsset levelClearSkeleton;
    public static SkeletonAsset tank4Skeleton;
    public static SkeletonAsset komodoBossSkeleton;
    public static float tank4Scale;
    public static Bitmap rainBitmap;
    public static Bitmap bossBarBitmap;
    public static SkeletonAsset levelClearLeaderboardSkeleton;
    public static SkeletonAsset tank5Skeleton;
    public static SkeletonAsset giantRoboBossSkeleton;
    public static float tank5Scale;
    public static Bitmap snowBitmap;
    public static Bitmap bossFillBitmap;
    public static Bitmap healthBarBitmap;
    public static SkeletonAsset bugBossSkeleton;
    public static SkeletonAsset platformSkeleton;
    public static float jellyFishScale;
    public static Bitmap dustBitmap;
    public static SkeletonAsset viewLevelSelectPalletteSkeleton;
    public static Bitmap healthFillBitmap;
    public static SkeletonAsset jumBossSkeleton;
    public static SkeletonAsset collapsingPlatformSkeleton;
    public static float submarine1Scale;
    public static Bitmap smokeBitmap;
    public static Bitmap smallBarBitmap;
    public static Bitmap healthBarOutlineBitmap;
    public static SkeletonAsset jumBossWaveSkeleton;
    public static SkeletonAsset raftPlatformSkeleton;
    public static float submarine2Scale;
    public static Bitmap sparkBitmap;
    public static Bitmap smallFillBitmap;
    public static Bitmap bossBarOutlineBitmap;
    public static SkeletonAsset helicopterSkeleton;
    public static SkeletonAsset directionPointerSkeleton;
    public static float submarine3Scale;
    public static Bitmap bubblesBitmap;
    public static Bitmap smallBarOutlineBitmap;
    public static Bitmap shieldBarBitmap;
    public static SkeletonAsset ninjaRoboSkeleton;
    public static SkeletonAsset dropPodSkeleton;
    public static float parachuteScale;
    public static Bitmap glowBitmap;
    public static Bitmap mediumBarBitmap;
    public static Bitmap shieldFillBitmap;
    public static SkeletonAsset motherSpawnerBossSkeleton;
    public static SkeletonAsset watchSkeleton;
    public static float powerUpScale;
    public static Bitmap shadowBitmap;
    public static Bitmap mediumFillBitmap;
    public static Bitmap shieldBarOutlineBitmap;
    public static SkeletonAsset mothertankBossSkeleton;
    public static SkeletonAsset missileSkeleton;
    public static float playerScale;
    /**
     * Filled by loadTrailFrames together with trailFrames. releaseAll frees these two arrays with
     * BitmapDisposal.disposeTextures, while the other frame arrays go through
     * SpriteFrame.releaseFrames.
     */
    public static SpriteFrame[] armFrames;
    public static Bitmap mediumBarOutlineBitmap;
    public static float tutorialSceneScale;
    public static SkeletonAsset aerialAiSkeleton;
    public static SkeletonAsset mineSkeleton;
    public static float ninjaRoboScale;
    public static SpriteFrame[] trailFrames;
    public static Bitmap barBackgroundBitmap;
    public static float tutorialPanelScale;
    public static SkeletonAsset jellyFishSkeleton;
    public static SkeletonAsset rocketSkeleton;
    public static float aerialAI;
    public static Bitmap flashBitmap;
    public static float formationBlastScale;
    public static float watchScale;
    public static SkeletonAsset submarine1Skeleton;
    public static SkeletonAsset shieldSkeleton;
    public static float mothertankBossScale;
    public static SkeletonAsset viewLevelSelectAltSkeleton;
    public static SkeletonAsset shakeSkeleton;
    /**
     * The only scale with a nonzero start value. resetState puts it back to 1.0f instead of 0.0f,
     * so loadLevelSelectTicks, which passes it, still builds at full size after a reset.
     */
    public static float defaultScale = 1.0f;
    public static SkeletonAsset submarine2Skeleton;
    public static SkeletonAsset portalSkeleton;
    public static float smasherScale;
    public static Bitmap overlayBitmap;
    public static SkeletonAsset shotgunBulletsSkeleton;
    public static float bulletsGUIScale;
    public static SkeletonAsset submarine3Skeleton;
    public static SkeletonAsset crateSkeleton;
    public static float dancingBotScale;
    public static SpriteFont sharedFont;
    public static SkeletonAsset gunSkeleton;
    public static float vfxScaleGUI;
    public static SkeletonAsset waterMineSkeleton;
    public static SkeletonAsset barrelSkeleton;
    public static float crawlerScale;
    public static Bitmap usdIconBitmap;
    public static SkeletonAsset viewLevelSelectSkeleton;
    public static SkeletonAsset mainMenuSkeleton;
    public static SkeletonAsset sensorBombSkeleton;
    public static SkeletonAsset doorSkeleton;
    public static float switchScale;
    public static Bitmap rcIconBitmap;
    public static SkeletonAsset shipSelectSkeleton;
    public static SkeletonAsset shopSkeleton;
    public static SkeletonAsset runningBombSkeleton;
    public static SkeletonAsset bridgeSkeleton;
    public static float giantRoboBossScale;
    public static Bitmap pcIconBitmap;
    public static SpriteFont gameFont;
    public static SkeletonAsset storeItemSkeleton;
    public static SkeletonAsset antBossSkeleton;
    public static SkeletonAsset laserNodeSkeleton;
    public static float wallTurretScale;
    public static Bitmap timeIconBitmap;
    /**
     * Built fresh by each loadBoosters call from Booster.csv, and then overlaid with the entries
     * of GameController.boosterValuesJson.
     */
    public static EnemyConfig boosterConfig;
    public static SkeletonAsset rewardSkeleton;
    public static SkeletonAsset machineGunSkeleton;
    public static SkeletonAsset bombSiteSkeleton;
    public static float waterMineScale;
    public static Bitmap coinIconBitmap;
    public static SkeletonAsset airStrikeSkeleton;
    public static SkeletonAsset dailyRewardSkeleton;
    public static SkeletonAsset enemyBulletsSkeleton;
    public static SkeletonAsset quickShopSkeleton;
    public static float sensorBombScale;
    public static Bitmap gemIconBitmap;
    public static Bitmap skinFrameBitmap;
    public static SkeletonAsset spinWheelSkeleton;
    public static SkeletonAsset smasherSkeleton;
    public static SkeletonAsset wallCrawlerBossSkeleton;
    public static float motherbotScale;
    public static Bitmap energyIconBitmap;
    public static Bitmap skinFrameSelectedBitmap;
    public static SkeletonAsset missionSkeleton;
    public static SkeletonAsset explosiveObjectSkeleton;
    public static SkeletonAsset parachuteSkeleton;
    public static float runningBombScale;
    public static Bitmap keyIconBitmap;
    public static Bitmap skinLockedBitmap;
    public static SkeletonAsset achievementSkeleton;
    public static SkeletonAsset fireVfxSkeleton;
    public static SkeletonAsset airstrikerSkeleton;
    public static float antBossScale;
    public static Bitmap ticketIconBitmap;
    public static Bitmap skinPriceTagBitmap;
    public static SkeletonAsset leaderboardSkeleton;
    public static SkeletonAsset additiveVfxSkeleton;
    public static SkeletonAsset coinSkeleton;
    public static float airStrikePlaneScale;
    public static SkeletonAsset pauseScreenSkeleton;
    public static Bitmap skinStatBarBitmap;
    public static SkeletonAsset upgradeSkeleton;
    public static SkeletonAsset redScreenSkeleton;
    public static SkeletonAsset vfxBaseSkeleton;
    public static SkeletonAsset tutorialPanelSkeleton;
    public static float explosiveObjectScale;
    public static Bitmap submitBitmap;
    public static Bitmap skinStatFillBitmap;
    public static SkeletonAsset settingsSkeleton;
    public static SkeletonAsset warningScreenSkeleton;
    public static SkeletonAsset smokeVfxSkeleton;
    public static SkeletonAsset tutorialSceneSkeleton;
    public static float armyTruckScale;
    public static Bitmap submitPressedBitmap;
    public static Bitmap skinBuyButtonBitmap;
    public static SkeletonAsset popupSkeleton;
    public static SpriteFrame[] fireTrailFrames;
    public static SkeletonAsset sideMissionSkeleton;
    /**
     * Raw key/value map from the most recent loadTutorialScales call. releaseAll sets it to null
     * and resetState to an empty map; neither change touches the scale fields already parsed from
     * it.
     */
    public static KeyValueMap settings;
    /**
     * Scale shared by the heavy, machine-gun and chaser drone skeletons. Its properties key is
     * playerDrone, with no Scale suffix.
     */
    public static float playerDrone;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap skinEquipButtonBitmap;
    public static SkeletonAsset dialogSkeleton;
    public static SpriteFrame[] smokeTrailFrames;
    public static SkeletonAsset powerUpSkeleton;
    public static float powerUpGUIScale;
    public static float directionScale;
    public static Bitmap reviewFullBitmap;
    public static Bitmap skinEquippedBitmap;
    public static SkeletonAsset loadingSkeleton;
    public static SpriteFrame[] missileTrailFrames;
    public static SkeletonAsset formationAttackSkeleton;
    public static float shotGunBulletScale;
    public static float laserNodeScale;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap skinArrowLeftBitmap;
    public static SkeletonAsset creditsSkeleton;
    public static SpriteFrame[] sparkTrailFrames;
    public static SkeletonAsset formationBlastSkeleton;
    public static float bulletsScale;
    public static float platformScale;
    public static Bitmap starEmptyBitmap;
    public static Bitmap skinArrowRightBitmap;
    public static SkeletonAsset profileSkeleton;
    public static SpriteFrame[] explosionFrames;
    public static SkeletonAsset dancingBotSkeleton;
    public static float vfxScale;
    public static float collapsingPlatformScale;
    public static Bitmap starFullBitmap;
    public static Bitmap skinBackgroundBitmap;
    public static SkeletonAsset inventorySkeleton;
    public static SpriteFrame[] bigExplosionFrames;
    public static SkeletonAsset crawlerBotSkeleton;
    public static float flyingBot1Scale;
    public static float raftPlatformScale;
    public static Bitmap medalBitmap;
    public static Bitmap skinHighlightBitmap;
    public static SkeletonAsset unlockSkeleton;
    public static SpriteFrame[] smallExplosionFrames;
    public static SkeletonAsset crawlerSkeleton;
    public static float flyingBot2Scale;
    public static float machineGunScale;
    public static Bitmap trophyBitmap;
    public static Bitmap skinNameplateBitmap;
    public static SkeletonAsset rankSkeleton;
    public static SpriteFrame[] waterSplashFrames;
    public static SkeletonAsset ariesBossSkeleton;
    public static float helicopterScale;
    public static float crawlerBotScale;
    public static Bitmap badgeBitmap;
    public static Bitmap skinShadowBitmap;
    public static SkeletonAsset chestSkeleton;
    public static SkeletonAsset playerSkeleton;
    public static SkeletonAsset scorpioBossSkeleton;
    public static float bigGuyScale;
    public static float directionPointerScale;
    public static SpriteFrame[] laserTrailFrames;
    public static Bitmap hudPanelBitmap;
    public static SkeletonAsset victoryDefeatedSkeleton;
    public static SkeletonAsset bigGuySkeleton;
    public static SkeletonAsset sagittariusBossSkeleton;
    public static float fatGuyScale;
    public static float wallCrawlerBossScale;
    /**
     * Maps a laser's file name without extension, taken from the last path segment, to a
     * FrameAnimation. loadLaserAnimations fills it, and releaseAll releases each animation before
     * clearing the map.
     */
    public static KeyValueMap laserAnimations;
    public static Bitmap hudScoreBitmap;
    public static SkeletonAsset trailSkeleton;
    public static SkeletonAsset fatGuySkeleton;
    public static SkeletonAsset geminiBossSkeleton;
    public static float smallGuyScale;
    public static float formationAttackScale;
    /**
     * Maps an anticipation image's file name, extension included, to its Bitmap. The keys
     * therefore differ in form from those in laserAnimations.
     */
    public static KeyValueMap laserAnticipations;
    public static Bitmap hudCoinBitmap;
    public static SkeletonAsset planeSelectSkeleton;
    public static SkeletonAsset smallGuySkeleton;
    public static SkeletonAsset zodiacBossSkeleton;
    public static float humanTurretScale;
    public static float ariesBossScale;
    public static Bitmap redTickBitmap;
    public static Bitmap hudLifeBitmap;
    public static SkeletonAsset buttonsSkeleton;
    public static SkeletonAsset humanTurretSkeleton;
    public static SkeletonAsset motherBotSkeleton;
    public static float bombThrowerPlane;
    public static float scorpioBossScale;
    public static Bitmap arrowLeftBitmap;
    public static Bitmap hudBombBitmap;
    public static Bitmap boosterGreenBitmap;
    public static SkeletonAsset bombThrowerPlaneSkeleton;
    public static SkeletonAsset wallMachineBossSkeleton;
    public static float smasherPlane;
    public static float sagittariusBossScale;
    public static Bitmap arrowRightBitmap;
    public static Bitmap hudPauseBitmap;
    public static Bitmap boosterGreyBitmap;
    public static SkeletonAsset waveHudSkeleton;
    public static SkeletonAsset wallMachineBossSpawnerSkeleton;
    public static float policeJeepScale;
    public static float geminiBossScale;
    public static Bitmap lockBitmap;
    public static Bitmap hudProgressBitmap;
    public static Bitmap boosterOrangeBitmap;
    public static SkeletonAsset smasherPlaneSkeleton;
    public static SkeletonAsset wallMachineBossWeakSpotSkeleton;
    public static float truckScale;
    public static float zodiacBossScale;
    public static Bitmap checkBitmap;
    public static Bitmap hudProgressFillBitmap;
    public static Bitmap airStrikeBitmap;
    public static SkeletonAsset flyingBot1Skeleton;
    public static SkeletonAsset switchSkeleton;
    public static float waveCompleteScale;
    public static float wallMachineBossScale;
    public static Bitmap quickShopCrossBitmap;
    public static Bitmap hudBossIconBitmap;
    public static Bitmap magnetBitmap;
    public static SkeletonAsset flyingBot2Skeleton;
    public static Bitmap explosionBitmap;
    public static float bugBossScale;
    public static float wallMachineBossSpawnerScale;
    public static Bitmap droneBulletBitmap;
    public static Bitmap hudWarningBitmap;
    public static Bitmap laserBitmap;
    public static SkeletonAsset wallTurretSkeleton;
    public static Bitmap muzzleFlashBitmap;
    public static float jumBossScale;
    public static float wallMachineBossWeakSpotScale;
    public static Bitmap noAdsBitmap;
    public static Bitmap hudComboBitmap;
    public static Bitmap droneBitmap;
    public static SkeletonAsset policeJeepSkeleton;
    public static Bitmap bulletHitBitmap;
    public static float jumBossWaveScale;
    public static float komodoBossScale;
    public static Bitmap adIconBitmap;
    public static Bitmap hudShieldBitmap;
    public static Bitmap shieldBitmap;
    public static SkeletonAsset truckSkeleton;
    public static Bitmap debrisBitmap;
    public static float motherSpawnerBossScale;
    public static float dropPodScale;
    public static Bitmap videoIconBitmap;
    public static Bitmap hudMagnetBitmap;
    public static Bitmap healthBitmap;
    public static SkeletonAsset smallBugBotSkeleton;
    public static Bitmap craterBitmap;
    public static float smallBugBotScale;
    public static float bombSiteScale;
    public static Bitmap giftIconBitmap;
    public static Bitmap hudLaserBitmap;
    public static Bitmap spawnerBitmap;
    public static SkeletonAsset robotWithShieldSkeleton;
    public static SkeletonAsset heavyDroneSkeleton;
    public static float robotWithShieldScale;
    public static SkeletonAsset armyTruckSkeleton;
    public static Bitmap shareIconBitmap;
    public static SkeletonAsset boostersSkeleton;
    public static Bitmap fillBitmap;
    /**
     * The ammo bar pieces and the big bar's skull icon are created by loadBitmaps in the same
     * guarded block as the big and boss bars.
     */
    public static Bitmap ammoBarFillBitmap, ammoBaseBitmap, ammoCountBackBitmap, ammoIconBackBitmap, ammoIconFillBitmap, ammoIconFrameBitmap, bigBarIconBitmap;
    /**
     * The names on this line and the next four are aliases in groups. loadResultScreenAssets
     * assigns one Bitmap to each whole group, and release disposes each shared Bitmap through a
     * single name of its group before nulling every alias.
     */
    public static Bitmap resultPanel, resultsPanel, panelBitmap, panelBackground, clearPanelBitmap;
    public static Bitmap resultRow, statRow, statRowBitmap, rowIcon, labelRowBitmap;
    public static Bitmap retryButton, retryButtonNormal, retryButtonUp, retryButtonPressed, retryButtonDown;
    public static Bitmap exitButton, exitButtonUp, exitButtonPressed, exitButtonDown, menuButtonNormal, menuButtonPressed;
    public static Bitmap clearButton, clearButtonPressed, missionFrame1, missionFrame2, shareButtonNormal, shareButtonPressed;
    public static Bitmap transparentScreen, levelClearBackground, levelClearScreen, bitmapH2;
    /**
     * The first three are loaded by loadAssets and markerBitmap by loadControllerAssets; release
     * disposes all four.
     */
    public static Bitmap circleBackground, boosterIcon, cooldownRing, markerBitmap;
    /**
     * Its null state is the guard for the whole loadControllerAssets group, including the marker
     * and both arrow bitmaps.
     */
    public static SkeletonAsset controllerMenuSkeleton;
    public static float overlayAlpha = 1.0f;
    /**
     * Starts true; setDimEnabled is its only writer in this class.
     */
    public static boolean dimEnabled = true;
    public boolean isReady = false;

    /**
     * Creates the shared white SpriteFont once; later calls see the non-null field and load
     * nothing.
     */
    public static void loadWhiteFont() {
        // Bitmap is switched to Packing.NONE for the duration of the font load. resetPackingMode
        // at the end runs whether or not the load threw, because the IOException is caught inside
        // the try.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            if (AnimationIds.sharedFont == null) {
                AnimationIds.sharedFont = new SpriteFont("fonts/white/White");
            }

        } catch (IOException e) {
            // The failure is only printed, so sharedFont stays null and the next call tries the
            // load again.
            e.printStackTrace();
        }

        Bitmap.resetPackingMode();
    }

    /**
     * One guard on smallBarBitmap covers all three pieces, so they are always created together;
     * loadBitmaps calls this before loading the larger bars.
     */
    public static void loadSmallHealthBar() {
        if (smallBarBitmap == null) {
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    /**
     * Uses playerDrone as its scale, so loadTutorialScales must have run, or the skeleton is built
     * at the field's current value, 0.0f after resetState.
     */
    public static void loadHeavyDrone() {
        if (heavyDroneSkeleton == null) {
            heavyDroneSkeleton = new SkeletonAsset("Images/GameObjects/Player/Drones/Heavy", playerDrone);
        }
    }

    /**
     * The whole body runs only while laserAnimations is null. It builds two maps from the files
     * found under two folders: animated lasers become FrameAnimations, and anticipation images
     * become plain Bitmaps.
     */
    public static void loadLaserAnimations() {
        if (laserAnimations == null) {
            laserAnimations = new KeyValueMap();
            // The config keys are laser file names and the values are frame times as strings; it
            // is read once here, before any path is collected.
            KeyValueMap config = ResourceLoader.loadProperties("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ObjectList paths = new ObjectList();
            // Passing true makes collectPngs store paths without the .png extension, which is the
            // form SpriteFrame.loadSprites receives below.
            collectBundleFiles("Images/lasers/animated", paths, true);

            for (int i = 0; i < paths.size(); i++) {
                // Each path gets its own FrameAnimation, created before the try, so a failed load
                // leaves that object unused and nothing is added to the map.
                FrameAnimation animation = new FrameAnimation(null);
                try {
                    SpriteFrame[] frames = SpriteFrame.loadSprites((String) paths.get(i));
                    for (int j = 0; j < frames.length; j++) {
                        frames[j].image.setTextureWrap(1, 0);
                    }
                    // The key is the last path segment. For a collected path
                    // "Images/lasers/animated/beamA", the key is "beamA", which is also the name
                    // looked up in the config. Two files with the same name in different
                    // subfolders produce the same key.
                    String[] split = ((String) paths.get(i)).split("/");
                    // Frame time comes from the config, 150 when the laser has no entry
                    animation.setFrames(frames, config.get(split[split.length - 1]) != null ? Integer.parseInt((String) config.get(split[split.length - 1])) : 150);
                    laserAnimations.put(split[split.length - 1], animation);
                } catch (IOException e) {
                    // A laser whose sprites fail to load is skipped, and the remaining paths still
                    // load.
                    e.printStackTrace();
                }
            }

            // Anticipations are gathered with isHd false, so the full path with .png is kept and
            // handed straight to the Bitmap constructor.
            laserAnticipations = new KeyValueMap();
            paths = new ObjectList();
            collectBundleFiles("Images/lasers/anticipations", paths, false);

            for (int i = 0; i < paths.size(); i++) {
                // For "Images/lasers/anticipations/beamA.png" the key is "beamA.png", so the keys
                // here keep the extension while laserAnimations keys do not.
                String[] split = ((String) paths.get(i)).split("/");
                laserAnticipations.put(split[split.length - 1], new Bitmap((String) paths.get(i)));
            }
        }
    }

    public static void loadLaserNode() {
        if (laserNodeSkeleton == null) {
            laserNodeSkeleton = new SkeletonAsset("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    /**
     * The three skeletons are created on every call, overwriting whatever the fields held, while
     * each rate-us bitmap is loaded only while its field is null.
     */
    public static void loadLevelClearScreens() {
        levelClearSkeleton = new SkeletonAsset("Images/GUI/LevelClearScreen/", 1.0f);
        levelClearLeaderboardSkeleton = new SkeletonAsset("Images/GUI/LevelClearScreenLeaderboard/", 1.0f);
        victoryDefeatedSkeleton = new SkeletonAsset("Images/GUI/VictoryDefeatedAnim/", 1.0f);

        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }

        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }

        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }

        // submitPressedBitmap shares the guard on submitBitmap, so the two pressed and unpressed
        // images are always loaded as a pair.
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * Same as the no-argument version, except that offline selects which folder levelClearSkeleton
     * is read from. The leaderboard and victory skeletons, and the rate-us bitmaps, load the same
     * way in both cases.
     */
    public static void loadLevelClearScreens(boolean offline) {
        if (!offline) {
            levelClearSkeleton = new SkeletonAsset("Images/GUI/LevelClearScreen/", 1.0f);
        } else {
            levelClearSkeleton = new SkeletonAsset("Images/GUI/LevelClearScreen/levelClearLeader_skeleton", 1.0f);
        }
        levelClearLeaderboardSkeleton = new SkeletonAsset("Images/GUI/LevelClearScreenLeaderboard/", 1.0f);
        victoryDefeatedSkeleton = new SkeletonAsset("Images/GUI/VictoryDefeatedAnim/", 1.0f);

        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }

        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }

        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }

        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * There is no null guard, so each call builds both skeletons again; loadLevelAssets calls this
     * only while viewLevelSelectSkeleton is null.
     */
    public static void loadViewLevelSelect() {
        viewLevelSelectSkeleton = new SkeletonAsset("Images/GUI/viewLevelSelect", 1.0f);
        viewLevelSelectPalletteSkeleton = new SkeletonAsset("Images/GUI/viewLevelSelect/pallette", 1.0f);
    }

    /**
     * Both machine-gun drone skeletons hang on one guard and use the shared playerDrone scale.
     */
    public static void loadMachineGunDrones() {
        if (machineGunDroneSkeleton == null) {
            machineGunDroneSkeleton = new SkeletonAsset("Images/GameObjects/Player/Drones/MG", playerDrone);
            machineGunAltDroneSkeleton = new SkeletonAsset("Images/GameObjects/Player/Drones/MG/alternate", playerDrone);
        }
    }

    public static void loadMachineGun() {
        if (machineGunSkeleton == null) {
            machineGunSkeleton = new SkeletonAsset("Images/GameObjects/Player/MachineGun", machineGunScale);
        }
    }

    /**
     * viewLevelSelectAltSkeleton reads the same folder as viewLevelSelectSkeleton but is a
     * separate instance, built at defaultScale. The two have separate release paths: releaseAll
     * for this one and releaseLevelAssets for the other.
     */
    public static void loadLevelSelectTicks() {
        if (viewLevelSelectAltSkeleton == null) {
            viewLevelSelectAltSkeleton = new SkeletonAsset("Images/GUI/viewLevelSelect/", defaultScale);
        }

        if (redTickBitmap == null) {
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
        }
    }

    public static void loadNoAdsIcon() {
        if (noAdsBitmap == null) {
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }
    }

    /**
     * Built at parachuteScale, which comes from the parachuteScale key in loadTutorialScales.
     */
    public static void loadParachute() {
        if (parachuteSkeleton == null) {
            parachuteSkeleton = new SkeletonAsset("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    public static void loadPauseScreen() {
        if (pauseScreenSkeleton == null) {
            pauseScreenSkeleton = new SkeletonAsset("Images/GUI/PauseScreen/skeleton/", 1.0f);
        }
    }

    /**
     * Builds the player skeleton by hand instead of through the SkeletonAsset path constructor. It
     * loads the profile's atlas, scales a SkeletonBinary by playerScale, and reads the binary
     * skeleton from the profile's max_air folder. For profile id 2 the atlas is
     * "Images/GameObjects/Player/Skin/2/skeleton.atlas".
     */
    public static void loadPlayerSkeletonAir() {
        if (playerSkeleton == null) {
            DebugManager.logInfo("Loading loadPlayerSkeleton");
            float scaleL = playerScale;
            // The atlas is loaded before the existence check below, so it is loaded even when the
            // method then returns without a skeleton.
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProgress.getProfileId() + "/skeleton.atlas");
            SkeletonBinary binaryL = new SkeletonBinary(atlas);
            // The scale has to be set on the reader before readSkeletonData, because it applies
            // while the data is read.
            binaryL.setScale(scaleL);
            String activePath = "Images/GameObjects/Player/Skin/" + PlayerProgress.getProfileId() + "/skel/max_air/";
            // When the skeleton file is missing, the method returns with playerSkeleton still null
            // and also skips the gun load below, so a later call tries both again.
            if (QuaviRenManager.isMissing(activePath + "/skeleton.skel")) {
                return;
            }
            // QuaviRenManager.resolveFile supplies the file handle for the path that isMissing
            // just checked, so both calls must be given the same path.
            SkeletonData skelData = binaryL.readSkeletonData(QuaviRenManager.resolveFile(activePath + "/skeleton.skel"));
            playerSkeleton = new SkeletonAsset(atlas, skelData);
        }

        // The gun skeleton uses a fixed 0.1f rather than a configured scale, and it is loaded only
        // by the air and water variants.
        if (gunSkeleton == null) {
            gunSkeleton = new SkeletonAsset("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    /**
     * Plain variant that reads the skeleton file from the profile's root folder and loads no gun.
     * The three player loaders share the playerSkeleton field, so whichever runs first fixes the
     * variant until releasePlayerSkeleton or releaseAll clears it.
     */
    public static void loadPlayerSkeleton() {
        if (playerSkeleton == null) {
            DebugManager.logInfo("Loading loadPlayerSkeleton");
            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProgress.getProfileId() + "/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            String activePath = "Images/GameObjects/Player/Skin/" + PlayerProgress.getProfileId() + "/";
            if (QuaviRenManager.isMissing(activePath + "/skeleton.skel")) {
                return;
            }
            SkeletonData skelData = binary.readSkeletonData(QuaviRenManager.resolveFile(activePath + "/skeleton.skel"));
            playerSkeleton = new SkeletonAsset(atlas, skelData);
        }
    }

    /**
     * Water variant: identical to the air loader except that it reads the skeleton file from the
     * max_water folder.
     */
    public static void loadPlayerSkeletonWater() {
        if (playerSkeleton == null) {
            DebugManager.logInfo("Loading loadPlayerSkeleton");
            float scaleL = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProgress.getProfileId() + "/skeleton.atlas");
            SkeletonBinary binaryL = new SkeletonBinary(atlas);
            binaryL.setScale(scaleL);
            String activePath = "Images/GameObjects/Player/Skin/" + PlayerProgress.getProfileId() + "/skel/max_water/";
            if (QuaviRenManager.isMissing(activePath + "/skeleton.skel")) {
                return;
            }
            SkeletonData skelData = binaryL.readSkeletonData(QuaviRenManager.resolveFile(activePath + "/skeleton.skel"));
            playerSkeleton = new SkeletonAsset(atlas, skelData);
        }
        if (gunSkeleton == null) {
            gunSkeleton = new SkeletonAsset("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    /**
     * Built at powerUpScale, the same scale that loadAll passes to the coin and shield skeletons.
     */
    public static void loadPowerUp() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonAsset("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    /**
     * The cross bitmap is guarded by the skeleton's null check, so it is only ever created
     * alongside the quick-shop skeleton.
     */
    public static void loadQuickShop() {
        if (quickShopSkeleton == null) {
            quickShopCrossBitmap = new Bitmap("Images/GUI/quickShop/cross.png");
            quickShopSkeleton = new SkeletonAsset("Images/GUI/quickShop", 1.0f);
        }
    }

    /**
     * Uses a fixed 0.67f scale rather than a configured one.
     */
    public static void loadRedScreen() {
        if (redScreenSkeleton == null) {
            redScreenSkeleton = new SkeletonAsset("Images/GUI/Red_screen_image/redScreen/", 0.67f);
        }
    }

    /**
     * Uses a fixed 0.6f scale. releaseAll disposes this skeleton unconditionally, so releaseAll
     * expects it to have been loaded.
     */
    public static void loadCloudSync() {
        if (cloudSyncSkeleton == null) {
            cloudSyncSkeleton = new SkeletonAsset("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.6f);
        }
    }

    /**
     * Replaces settings with the map read from filePath, then copies each known key into its
     * field. A missing key leaves that field as it was, so a partial file keeps older values. For
     * example, a file whose tank1Scale entry is "0.5" makes tank1Scale 0.5f, and a later loadTank1
     * builds at that scale. Float.parseFloat throws NumberFormatException on a non-numeric value,
     * which stops the method partway with the earlier fields already set.
     */
    public static void loadTutorialScales(String filePath) {
        settings = ResourceLoader.loadProperties(filePath);
        if (settings.containsKey("tutorialSceneScale")) {
            // Keys match field names exactly and are case-sensitive, so "TutorialSceneScale" would
            // be ignored.
            tutorialSceneScale = Float.parseFloat((String) settings.get("tutorialSceneScale"));
        }
        if (settings.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat((String) settings.get("tutorialPanelScale"));
        }
        if (settings.containsKey("watchScale")) {
            watchScale = Float.parseFloat((String) settings.get("watchScale"));
        }
        if (settings.containsKey("bigGuyScale")) {
            bigGuyScale = Float.parseFloat((String) settings.get("bigGuyScale"));
        }
        if (settings.containsKey("fatGuyScale")) {
            fatGuyScale = Float.parseFloat((String) settings.get("fatGuyScale"));
        }
        if (settings.containsKey("smallGuyScale")) {
            smallGuyScale = Float.parseFloat((String) settings.get("smallGuyScale"));
        }
        if (settings.containsKey("humanTurretScale")) {
            humanTurretScale = Float.parseFloat((String) settings.get("humanTurretScale"));
        }
        // bombThrowerPlane and smasherPlane are read under their bare names, with no Scale suffix.
        if (settings.containsKey("bombThrowerPlane")) {
            bombThrowerPlane = Float.parseFloat((String) settings.get("bombThrowerPlane"));
        }
        if (settings.containsKey("smasherPlane")) {
            smasherPlane = Float.parseFloat((String) settings.get("smasherPlane"));
        }
        if (settings.containsKey("flyingBot1Scale")) {
            flyingBot1Scale = Float.parseFloat((String) settings.get("flyingBot1Scale"));
        }
        if (settings.containsKey("flyingBot2Scale")) {
            flyingBot2Scale = Float.parseFloat((String) settings.get("flyingBot2Scale"));
        }
        if (settings.containsKey("wallTurretScale")) {
            wallTurretScale = Float.parseFloat((String) settings.get("wallTurretScale"));
        }
        if (settings.containsKey("tank1Scale")) {
            tank1Scale = Float.parseFloat((String) settings.get("tank1Scale"));
        }
        if (settings.containsKey("tank2Scale")) {
            tank2Scale = Float.parseFloat((String) settings.get("tank2Scale"));
        }
        if (settings.containsKey("tank3Scale")) {
            tank3Scale = Float.parseFloat((String) settings.get("tank3Scale"));
        }
        if (settings.containsKey("tank4Scale")) {
            tank4Scale = Float.parseFloat((String) settings.get("tank4Scale"));
        }
        if (settings.containsKey("tank5Scale")) {
            tank5Scale = Float.parseFloat((String) settings.get("tank5Scale"));
        }
        if (settings.containsKey("bulletsScale")) {
            bulletsScale = Float.parseFloat((String) settings.get("bulletsScale"));
        }
        if (settings.containsKey("powerUpGUIScale")) {
            powerUpGUIScale = Float.parseFloat((String) settings.get("powerUpGUIScale"));
        }
        if (settings.containsKey("shotGunBulletScale")) {
            shotGunBulletScale = Float.parseFloat((String) settings.get("shotGunBulletScale"));
        }
        if (settings.containsKey("bulletsGUIScale")) {
            bulletsGUIScale = Float.parseFloat((String) settings.get("bulletsGUIScale"));
        }
        if (settings.containsKey("vfxScaleGUI")) {
            vfxScaleGUI = Float.parseFloat((String) settings.get("vfxScaleGUI"));
        }
        if (settings.containsKey("formationBlastScale")) {
            formationBlastScale = Float.parseFloat((String) settings.get("formationBlastScale"));
        }
        if (settings.containsKey("policeJeepScale")) {
            policeJeepScale = Float.parseFloat((String) settings.get("policeJeepScale"));
        }
        if (settings.containsKey("truckScale")) {
            truckScale = Float.parseFloat((String) settings.get("truckScale"));
        }
        if (settings.containsKey("waveCompleteScale")) {
            waveCompleteScale = Float.parseFloat((String) settings.get("waveCompleteScale"));
        }
        if (settings.containsKey("armyTruckScale")) {
            armyTruckScale = Float.parseFloat((String) settings.get("armyTruckScale"));
        }
        if (settings.containsKey("helicopterScale")) {
            helicopterScale = Float.parseFloat((String) settings.get("helicopterScale"));
        }
        if (settings.containsKey("smallBugBotScale")) {
            smallBugBotScale = Float.parseFloat((String) settings.get("smallBugBotScale"));
        }
        if (settings.containsKey("robotWithShieldScale")) {
            robotWithShieldScale = Float.parseFloat((String) settings.get("robotWithShieldScale"));
        }
        if (settings.containsKey("jellyFishScale")) {
            jellyFishScale = Float.parseFloat((String) settings.get("jellyFishScale"));
        }
        if (settings.containsKey("submarine1Scale")) {
            submarine1Scale = Float.parseFloat((String) settings.get("submarine1Scale"));
        }
        if (settings.containsKey("submarine2Scale")) {
            submarine2Scale = Float.parseFloat((String) settings.get("submarine2Scale"));
        }
        if (settings.containsKey("submarine3Scale")) {
            submarine3Scale = Float.parseFloat((String) settings.get("submarine3Scale"));
        }
        if (settings.containsKey("vfxScale")) {
            vfxScale = Float.parseFloat((String) settings.get("vfxScale"));
        }
        if (settings.containsKey("waterMineScale")) {
            waterMineScale = Float.parseFloat((String) settings.get("waterMineScale"));
        }
        if (settings.containsKey("sensorBombScale")) {
            sensorBombScale = Float.parseFloat((String) settings.get("sensorBombScale"));
        }
        if (settings.containsKey("bugBossScale")) {
            bugBossScale = Float.parseFloat((String) settings.get("bugBossScale"));
        }
        if (settings.containsKey("jumBossScale")) {
            jumBossScale = Float.parseFloat((String) settings.get("jumBossScale"));
        }
        if (settings.containsKey("jumBossWaveScale")) {
            jumBossWaveScale = Float.parseFloat((String) settings.get("jumBossWaveScale"));
        }
        if (settings.containsKey("ninjaRoboScale")) {
            ninjaRoboScale = Float.parseFloat((String) settings.get("ninjaRoboScale"));
        }
        if (settings.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale = Float.parseFloat((String) settings.get("motherSpawnerBossScale"));
        }
        if (settings.containsKey("parachuteScale")) {
            parachuteScale = Float.parseFloat((String) settings.get("parachuteScale"));
        }
        // playerScale is what all three player skeleton loaders pass to SkeletonBinary.setScale,
        // so it must be set before any of them runs.
        if (settings.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) settings.get("playerScale"));
        }
        if (settings.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat((String) settings.get("powerUpScale"));
        }
        if (settings.containsKey("mothertankBossScale")) {
            mothertankBossScale = Float.parseFloat((String) settings.get("mothertankBossScale"));
        }
        if (settings.containsKey("aerialAI")) {
            aerialAI = Float.parseFloat((String) settings.get("aerialAI"));
        }
        if (settings.containsKey("motherbotScale")) {
            motherbotScale = Float.parseFloat((String) settings.get("motherbotScale"));
        }
        if (settings.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) settings.get("runningBombScale"));
        }
        if (settings.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) settings.get("runningBombScale"));
        }
        if (settings.containsKey("antBossScale")) {
            antBossScale = Float.parseFloat((String) settings.get("antBossScale"));
        }
        if (settings.containsKey("smasherScale")) {
            smasherScale = Float.parseFloat((String) settings.get("smasherScale"));
        }
        if (settings.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale = Float.parseFloat((String) settings.get("airStrikePlaneScale"));
        }
        if (settings.containsKey("explosiveObjectScale")) {
            explosiveObjectScale = Float.parseFloat((String) settings.get("explosiveObjectScale"));
        }
        if (settings.containsKey("formationAttackScale")) {
            formationAttackScale = Float.parseFloat((String) settings.get("formationAttackScale"));
        }
        // playerDrone feeds the heavy, machine-gun and chaser drone loaders.
        if (settings.containsKey("playerDrone")) {
            playerDrone = Float.parseFloat((String) settings.get("playerDrone"));
        }
        if (settings.containsKey("dancingBotScale")) {
            dancingBotScale = Float.parseFloat((String) settings.get("dancingBotScale"));
        }
        if (settings.containsKey("switchScale")) {
            switchScale = Float.parseFloat((String) settings.get("switchScale"));
        }
        if (settings.containsKey("crawlerScale")) {
            crawlerScale = Float.parseFloat((String) settings.get("crawlerScale"));
        }
        if (settings.containsKey("directionScale")) {
            directionScale = Float.parseFloat((String) settings.get("directionScale"));
        }
        if (settings.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale = Float.parseFloat((String) settings.get("wallCrawlerBossScale"));
        }
        if (settings.containsKey("ariesBossScale")) {
            ariesBossScale = Float.parseFloat((String) settings.get("ariesBossScale"));
        }
        if (settings.containsKey("scorpioBossScale")) {
            scorpioBossScale = Float.parseFloat((String) settings.get("scorpioBossScale"));
        }
        if (settings.containsKey("sagittariusBossScale")) {
            sagittariusBossScale = Float.parseFloat((String) settings.get("sagittariusBossScale"));
        }
        if (settings.containsKey("geminiBossScale")) {
            geminiBossScale = Float.parseFloat((String) settings.get("geminiBossScale"));
        }
        if (settings.containsKey("zodiacBossScale")) {
            zodiacBossScale = Float.parseFloat((String) settings.get("zodiacBossScale"));
        }
        if (settings.containsKey("wallMachineBossScale")) {
            wallMachineBossScale = Float.parseFloat((String) settings.get("wallMachineBossScale"));
        }
        if (settings.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale = Float.parseFloat((String) settings.get("wallMachineBossSpawnerScale"));
        }
        if (settings.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale = Float.parseFloat((String) settings.get("wallMachineBossWeakSpotScale"));
        }
        if (settings.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) settings.get("komodoBossScale"));
        }
        if (settings.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) settings.get("komodoBossScale"));
        }
        if (settings.containsKey("giantRoboBossScale")) {
            giantRoboBossScale = Float.parseFloat((String) settings.get("giantRoboBossScale"));
        }
        if (settings.containsKey("laserNodeScale")) {
            laserNodeScale = Float.parseFloat((String) settings.get("laserNodeScale"));
        }
        if (settings.containsKey("platformScale")) {
            platformScale = Float.parseFloat((String) settings.get("platformScale"));
        }
        if (settings.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale = Float.parseFloat((String) settings.get("collapsingPlatformScale"));
        }
        if (settings.containsKey("raftPlatformScale")) {
            raftPlatformScale = Float.parseFloat((String) settings.get("raftPlatformScale"));
        }
        if (settings.containsKey("machineGunScale")) {
            machineGunScale = Float.parseFloat((String) settings.get("machineGunScale"));
        }
        if (settings.containsKey("crawlerBotScale")) {
            crawlerBotScale = Float.parseFloat((String) settings.get("crawlerBotScale"));
        }
        if (settings.containsKey("directionPointerScale")) {
            directionPointerScale = Float.parseFloat((String) settings.get("directionPointerScale"));
        }
        if (settings.containsKey("dropPodScale")) {
            dropPodScale = Float.parseFloat((String) settings.get("dropPodScale"));
        }
        if (settings.containsKey("bombSiteScale")) {
            bombSiteScale = Float.parseFloat((String) settings.get("bombSiteScale"));
        }
    }

    /**
     * Uses a fixed 1.0f scale rather than a configured one.
     */
    public static void loadShakeSkeleton() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonAsset("Images/GameObjects/enemies/shakeSkeleton", 1.0f);
        }
    }

    /**
     * Built at shotGunBulletScale, which is read from the shotGunBulletScale key (capital G).
     */
    public static void loadShotgunBullets() {
        if (shotgunBulletsSkeleton == null) {
            shotgunBulletsSkeleton = new SkeletonAsset("Images/GameObjects/Bullets/shotGunBullets", shotGunBulletScale);
        }
    }

    public static void loadSideMission() {
        if (sideMissionSkeleton == null) {
            sideMissionSkeleton = new SkeletonAsset("Images/GUI/SideMission/", 1.0f);
        }
    }

    /**
     * There is no guard, so each call creates both skeletons again; loadAssets calls this only
     * while shipSelectSkeleton is null.
     */
    public static void loadSkinSelect() {
        shipSelectSkeleton = new SkeletonAsset("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1.0f);
        planeSelectSkeleton = new SkeletonAsset("Images/GUI/SkinSelect/planeSelector_skeleton", 1.0f);
    }

    /**
     * Disposes and nulls nearly every asset field, and before that runs releaseGameBitmaps and
     * releaseSkinBitmaps. It leaves all scale fields as they are, so loaders called afterwards
     * rebuild at the last loaded scales without another loadTutorialScales.
     */
    public static void releaseAll() {
        try {
            // When cloudSyncSkeleton was never loaded, this dispose throws NullPointerException,
            // which the catch prints before the field is nulled and the method continues.
            cloudSyncSkeleton.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cloudSyncSkeleton = null;

        if (buttonsSkeleton != null)
            buttonsSkeleton.dispose();
        buttonsSkeleton = null;

        // The blood splatter bitmaps are dropped without being disposed here.
        BloodSplatterEffect.bloodBitmaps = null;

        // The HUD and skin bitmaps are released first by their own methods, each of which nulls
        // its fields even when nothing was loaded.
        releaseGameBitmaps();
        releaseSkinBitmaps();

        if (boosterOrangeBitmap != null) {
            boosterOrangeBitmap.dispose();
            boosterOrangeBitmap = null;
        }
        if (boosterGreenBitmap != null) {
            boosterGreenBitmap.dispose();
            boosterGreenBitmap = null;
        }
        if (boosterGreenBitmap != null) {
            boosterGreenBitmap.dispose();
            boosterGreenBitmap = null;
        }
        if (airStrikeBitmap != null) {
            airStrikeBitmap.dispose();
            airStrikeBitmap = null;
        }
        if (shieldBitmap != null) {
            shieldBitmap.dispose();
            shieldBitmap = null;
        }
        if (laserBitmap != null) {
            laserBitmap.dispose();
            laserBitmap = null;
        }
        if (droneBitmap != null) {
            droneBitmap.dispose();
            droneBitmap = null;
        }
        if (fillBitmap != null) {
            fillBitmap.dispose();
            fillBitmap = null;
        }

        if (healthBitmap != null) {
            healthBitmap.dispose();
            healthBitmap = null;
        }
        if (spawnerBitmap != null) {
            spawnerBitmap.dispose();
            spawnerBitmap = null;
        }

        if (magnetBitmap != null) {
            magnetBitmap.dispose();
            magnetBitmap = null;
        }
        // Sprite-frame arrays are released with SpriteFrame.releaseFrames, and each field is
        // nulled whether or not it held frames.
        if (fireTrailFrames != null)
            SpriteFrame.releaseFrames(fireTrailFrames);
        fireTrailFrames = null;
        if (trailSkeleton != null)
            trailSkeleton.dispose();
        trailSkeleton = null;
        if (laserTrailFrames != null)
            SpriteFrame.releaseFrames(laserTrailFrames);
        laserTrailFrames = null;
        if (smokeTrailFrames != null)
            SpriteFrame.releaseFrames(smokeTrailFrames);
        smokeTrailFrames = null;

        if (missileTrailFrames != null)
            SpriteFrame.releaseFrames(missileTrailFrames);
        missileTrailFrames = null;

        if (sparkTrailFrames != null)
            SpriteFrame.releaseFrames(sparkTrailFrames);
        sparkTrailFrames = null;

        // trailFrames and armFrames go through BitmapDisposal.disposeTextures instead of
        // SpriteFrame.releaseFrames.
        if (trailFrames != null)
            BitmapDisposal.disposeTextures(trailFrames);
        trailFrames = null;
        if (armFrames != null)
            BitmapDisposal.disposeTextures(armFrames);
        armFrames = null;
        if (explosionFrames != null)
            SpriteFrame.releaseFrames(explosionFrames);
        explosionFrames = null;
        if (bigExplosionFrames != null)
            SpriteFrame.releaseFrames(bigExplosionFrames);
        bigExplosionFrames = null;
        if (smallExplosionFrames != null)
            SpriteFrame.releaseFrames(smallExplosionFrames);
        smallExplosionFrames = null;

        if (waterSplashFrames != null)
            SpriteFrame.releaseFrames(waterSplashFrames);
        waterSplashFrames = null;

        // Once this is nulled, the next player loader call rebuilds the skeleton from the current
        // profile id.
        if (playerSkeleton != null)
            playerSkeleton.dispose();
        AnimationIds.playerSkeleton = null;
        if (bigGuySkeleton != null)
            bigGuySkeleton.dispose();
        bigGuySkeleton = null;
        if (fatGuySkeleton != null)
            fatGuySkeleton.dispose();
        fatGuySkeleton = null;
        if (smallGuySkeleton != null)
            smallGuySkeleton.dispose();
        smallGuySkeleton = null;
        if (humanTurretSkeleton != null)
            humanTurretSkeleton.dispose();
        humanTurretSkeleton = null;
        if (bombThrowerPlaneSkeleton != null)
            bombThrowerPlaneSkeleton.dispose();
        bombThrowerPlaneSkeleton = null;
        if (shakeSkeleton != null)
            shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (waveHudSkeleton != null)
            waveHudSkeleton.dispose();
        waveHudSkeleton = null;
        if (smasherPlaneSkeleton != null)
            smasherPlaneSkeleton.dispose();
        smasherPlaneSkeleton = null;
        if (flyingBot1Skeleton != null)
            flyingBot1Skeleton.dispose();
        flyingBot1Skeleton = null;
        if (flyingBot2Skeleton != null)
            flyingBot2Skeleton.dispose();
        flyingBot2Skeleton = null;
        if (wallTurretSkeleton != null)
            wallTurretSkeleton.dispose();
        wallTurretSkeleton = null;
        if (policeJeepSkeleton != null)
            policeJeepSkeleton.dispose();
        policeJeepSkeleton = null;
        if (truckSkeleton != null)
            truckSkeleton.dispose();
        truckSkeleton = null;
        if (smallBugBotSkeleton != null)
            smallBugBotSkeleton.dispose();
        smallBugBotSkeleton = null;
        if (robotWithShieldSkeleton != null)
            robotWithShieldSkeleton.dispose();
        robotWithShieldSkeleton = null;
        if (tank1Skeleton != null)
            tank1Skeleton.dispose();
        tank1Skeleton = null;
        if (tank2Skeleton != null)
            tank2Skeleton.dispose();
        tank2Skeleton = null;
        if (tank3Skeleton != null)
            tank3Skeleton.dispose();
        tank3Skeleton = null;
        if (tank4Skeleton != null)
            tank4Skeleton.dispose();
        tank4Skeleton = null;
        if (tank5Skeleton != null)
            tank5Skeleton.dispose();
        tank5Skeleton = null;
        if (bugBossSkeleton != null)
            bugBossSkeleton.dispose();
        bugBossSkeleton = null;
        if (jumBossSkeleton != null)
            jumBossSkeleton.dispose();
        jumBossSkeleton = null;
        if (jumBossWaveSkeleton != null)
            jumBossWaveSkeleton.dispose();
        jumBossWaveSkeleton = null;
        if (helicopterSkeleton != null)
            helicopterSkeleton.dispose();
        helicopterSkeleton = null;
        if (ninjaRoboSkeleton != null)
            ninjaRoboSkeleton.dispose();
        ninjaRoboSkeleton = null;
        if (motherSpawnerBossSkeleton != null)
            motherSpawnerBossSkeleton.dispose();
        motherSpawnerBossSkeleton = null;
        if (mothertankBossSkeleton != null)
            mothertankBossSkeleton.dispose();
        mothertankBossSkeleton = null;
        if (aerialAiSkeleton != null)
            aerialAiSkeleton.dispose();
        aerialAiSkeleton = null;
        if (jellyFishSkeleton != null)
            jellyFishSkeleton.dispose();
        jellyFishSkeleton = null;
        if (submarine1Skeleton != null)
            submarine1Skeleton.dispose();
        submarine1Skeleton = null;
        if (submarine2Skeleton != null)
            submarine2Skeleton.dispose();
        submarine2Skeleton = null;
        if (submarine3Skeleton != null)
            submarine3Skeleton.dispose();
        submarine3Skeleton = null;
        if (waterMineSkeleton != null)
            waterMineSkeleton.dispose();
        waterMineSkeleton = null;
        if (sensorBombSkeleton != null)
            sensorBombSkeleton.dispose();
        sensorBombSkeleton = null;
        if (runningBombSkeleton != null)
            runningBombSkeleton.dispose();
        runningBombSkeleton = null;
        if (antBossSkeleton != null)
            antBossSkeleton.dispose();
        antBossSkeleton = null;
        if (machineGunSkeleton != null)
            machineGunSkeleton.dispose();
        machineGunSkeleton = null;
        if (enemyBulletsSkeleton != null)
            enemyBulletsSkeleton.dispose();
        enemyBulletsSkeleton = null;
        if (smasherSkeleton != null)
            smasherSkeleton.dispose();
        if (levelClearLeaderboardSkeleton != null)
            levelClearLeaderboardSkeleton.dispose();
        levelClearLeaderboardSkeleton = null;
        if (levelClearSkeleton != null)
            levelClearSkeleton.dispose();
        levelClearSkeleton = null;
        smasherSkeleton = null;
        if (explosiveObjectSkeleton != null)
            explosiveObjectSkeleton.dispose();
        explosiveObjectSkeleton = null;
        if (fireVfxSkeleton != null)
            fireVfxSkeleton.dispose();
        fireVfxSkeleton = null;
        if (additiveVfxSkeleton != null)
            additiveVfxSkeleton.dispose();
        additiveVfxSkeleton = null;
        if (vfxBaseSkeleton != null)
            vfxBaseSkeleton.dispose();
        vfxBaseSkeleton = null;
        if (smokeVfxSkeleton != null)
            smokeVfxSkeleton.dispose();
        smokeVfxSkeleton = null;
        if (sideMissionSkeleton != null)
            sideMissionSkeleton.dispose();
        sideMissionSkeleton = null;
        if (warningScreenSkeleton != null)
            warningScreenSkeleton.dispose();
        warningScreenSkeleton = null;
        if (redScreenSkeleton != null)
            redScreenSkeleton.dispose();
        redScreenSkeleton = null;
        if (powerUpSkeleton != null)
            powerUpSkeleton.dispose();
        powerUpSkeleton = null;
        if (formationAttackSkeleton != null)
            formationAttackSkeleton.dispose();
        formationAttackSkeleton = null;
        if (formationBlastSkeleton != null)
            formationBlastSkeleton.dispose();
        formationBlastSkeleton = null;
        if (dancingBotSkeleton != null)
            dancingBotSkeleton.dispose();
        dancingBotSkeleton = null;
        if (crawlerSkeleton != null)
            crawlerSkeleton.dispose();
        crawlerSkeleton = null;
        if (crawlerBotSkeleton != null)
            crawlerBotSkeleton.dispose();
        crawlerBotSkeleton = null;
        if (wallCrawlerBossSkeleton != null)
            wallCrawlerBossSkeleton.dispose();
        wallCrawlerBossSkeleton = null;
        if (ariesBossSkeleton != null)
            ariesBossSkeleton.dispose();
        ariesBossSkeleton = null;
        if (scorpioBossSkeleton != null)
            scorpioBossSkeleton.dispose();
        scorpioBossSkeleton = null;
        if (sagittariusBossSkeleton != null)
            sagittariusBossSkeleton.dispose();
        sagittariusBossSkeleton = null;
        if (geminiBossSkeleton != null)
            geminiBossSkeleton.dispose();
        geminiBossSkeleton = null;
        if (zodiacBossSkeleton != null)
            zodiacBossSkeleton.dispose();
        zodiacBossSkeleton = null;
        if (motherBotSkeleton != null)
            motherBotSkeleton.dispose();
        motherBotSkeleton = null;
        if (wallMachineBossSkeleton != null)
            wallMachineBossSkeleton.dispose();
        wallMachineBossSkeleton = null;
        if (wallMachineBossSpawnerSkeleton != null)
            wallMachineBossSpawnerSkeleton.dispose();
        wallMachineBossSpawnerSkeleton = null;
        if (wallMachineBossWeakSpotSkeleton != null)
            wallMachineBossWeakSpotSkeleton.dispose();
        wallMachineBossWeakSpotSkeleton = null;
        if (switchSkeleton != null)
            switchSkeleton.dispose();
        switchSkeleton = null;
        if (explosionBitmap != null)
            explosionBitmap.dispose();
        explosionBitmap = null;
        if (muzzleFlashBitmap != null)
            muzzleFlashBitmap.dispose();
        muzzleFlashBitmap = null;
        if (bulletHitBitmap != null)
            bulletHitBitmap.dispose();
        bulletHitBitmap = null;
        if (debrisBitmap != null)
            debrisBitmap.dispose();
        debrisBitmap = null;
        if (craterBitmap != null)
            craterBitmap.dispose();
        craterBitmap = null;
        if (heavyDroneSkeleton != null)
            heavyDroneSkeleton.dispose();
        heavyDroneSkeleton = null;
        if (chaserDroneSkeleton != null)
            chaserDroneSkeleton.dispose();
        chaserDroneSkeleton = null;
        if (machineGunDroneSkeleton != null)
            machineGunDroneSkeleton.dispose();
        machineGunDroneSkeleton = null;
        if (machineGunAltDroneSkeleton != null)
            machineGunAltDroneSkeleton.dispose();
        machineGunAltDroneSkeleton = null;
        if (komodoBossSkeleton != null)
            komodoBossSkeleton.dispose();
        komodoBossSkeleton = null;
        if (giantRoboBossSkeleton != null)
            giantRoboBossSkeleton.dispose();
        giantRoboBossSkeleton = null;
        if (platformSkeleton != null)
            platformSkeleton.dispose();
        platformSkeleton = null;
        if (collapsingPlatformSkeleton != null)
            collapsingPlatformSkeleton.dispose();
        collapsingPlatformSkeleton = null;
        if (raftPlatformSkeleton != null)
            raftPlatformSkeleton.dispose();
        raftPlatformSkeleton = null;
        if (directionPointerSkeleton != null)
            directionPointerSkeleton.dispose();
        directionPointerSkeleton = null;
        if (dropPodSkeleton != null)
            dropPodSkeleton.dispose();
        dropPodSkeleton = null;
        if (watchSkeleton != null)
            watchSkeleton.dispose();
        watchSkeleton = null;
        if (missileSkeleton != null)
            missileSkeleton.dispose();
        missileSkeleton = null;
        if (mineSkeleton != null)
            mineSkeleton.dispose();
        mineSkeleton = null;
        if (rocketSkeleton != null)
            rocketSkeleton.dispose();
        rocketSkeleton = null;
        if (shieldSkeleton != null)
            shieldSkeleton.dispose();
        shieldSkeleton = null;
        if (portalSkeleton != null)
            portalSkeleton.dispose();
        portalSkeleton = null;
        if (crateSkeleton != null)
            crateSkeleton.dispose();
        crateSkeleton = null;
        if (barrelSkeleton != null)
            barrelSkeleton.dispose();
        barrelSkeleton = null;
        if (doorSkeleton != null)
            doorSkeleton.dispose();
        doorSkeleton = null;
        if (bridgeSkeleton != null)
            bridgeSkeleton.dispose();
        bridgeSkeleton = null;
        if (laserNodeSkeleton != null)
            laserNodeSkeleton.dispose();
        laserNodeSkeleton = null;
        if (bombSiteSkeleton != null)
            bombSiteSkeleton.dispose();
        bombSiteSkeleton = null;
        if (quickShopSkeleton != null)
            quickShopSkeleton.dispose();
        quickShopSkeleton = null;
        if (parachuteSkeleton != null)
            parachuteSkeleton.dispose();
        parachuteSkeleton = null;
        if (airstrikerSkeleton != null)
            airstrikerSkeleton.dispose();
        airstrikerSkeleton = null;
        if (coinSkeleton != null)
            coinSkeleton.dispose();
        coinSkeleton = null;
        if (tutorialPanelSkeleton != null)
            tutorialPanelSkeleton.dispose();
        tutorialPanelSkeleton = null;
        if (tutorialSceneSkeleton != null)
            tutorialSceneSkeleton.dispose();
        tutorialSceneSkeleton = null;
        // Only the raw settings map is dropped here; the scale fields already parsed from it keep
        // their values.
        settings = null;
        if (armyTruckSkeleton != null)
            armyTruckSkeleton.dispose();
        armyTruckSkeleton = null;
        if (directionSkeleton != null)
            directionSkeleton.dispose();
        directionSkeleton = null;
        if (cloudBitmap != null)
            cloudBitmap.dispose();
        cloudBitmap = null;
        if (fogBitmap != null)
            fogBitmap.dispose();
        fogBitmap = null;
        if (rainBitmap != null)
            rainBitmap.dispose();
        rainBitmap = null;
        if (snowBitmap != null)
            snowBitmap.dispose();
        snowBitmap = null;
        if (dustBitmap != null)
            dustBitmap.dispose();
        dustBitmap = null;
        if (smokeBitmap != null)
            smokeBitmap.dispose();
        smokeBitmap = null;
        if (bubblesBitmap != null)
            bubblesBitmap.dispose();
        bubblesBitmap = null;
        if (glowBitmap != null)
            glowBitmap.dispose();
        glowBitmap = null;
        if (shadowBitmap != null)
            shadowBitmap.dispose();
        shadowBitmap = null;
        if (flashBitmap != null)
            flashBitmap.dispose();
        flashBitmap = null;
        if (viewLevelSelectAltSkeleton != null)
            viewLevelSelectAltSkeleton.dispose();
        viewLevelSelectAltSkeleton = null;
        if (overlayBitmap != null)
            overlayBitmap.dispose();
        overlayBitmap = null;
        // After this, loadWhiteFont sees null and creates the font again.
        if (sharedFont != null)
            sharedFont.dispose();
        sharedFont = null;
        if (shakeSkeleton != null)
            shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (mainMenuSkeleton != null)
            mainMenuSkeleton.dispose();
        mainMenuSkeleton = null;
        if (shopSkeleton != null)
            shopSkeleton.dispose();
        shopSkeleton = null;
        if (storeItemSkeleton != null)
            storeItemSkeleton.dispose();
        storeItemSkeleton = null;
        if (rewardSkeleton != null)
            rewardSkeleton.dispose();
        rewardSkeleton = null;
        if (dailyRewardSkeleton != null)
            dailyRewardSkeleton.dispose();
        dailyRewardSkeleton = null;
        if (spinWheelSkeleton != null)
            spinWheelSkeleton.dispose();
        spinWheelSkeleton = null;
        if (missionSkeleton != null)
            missionSkeleton.dispose();
        missionSkeleton = null;
        if (achievementSkeleton != null)
            achievementSkeleton.dispose();
        achievementSkeleton = null;
        if (leaderboardSkeleton != null)
            leaderboardSkeleton.dispose();
        leaderboardSkeleton = null;
        if (upgradeSkeleton != null)
            upgradeSkeleton.dispose();
        upgradeSkeleton = null;
        if (settingsSkeleton != null)
            settingsSkeleton.dispose();
        settingsSkeleton = null;
        if (popupSkeleton != null)
            popupSkeleton.dispose();
        popupSkeleton = null;
        if (dialogSkeleton != null)
            dialogSkeleton.dispose();
        dialogSkeleton = null;
        if (loadingSkeleton != null)
            loadingSkeleton.dispose();
        loadingSkeleton = null;
        if (creditsSkeleton != null)
            creditsSkeleton.dispose();
        creditsSkeleton = null;
        if (profileSkeleton != null)
            profileSkeleton.dispose();
        profileSkeleton = null;
        if (inventorySkeleton != null)
            inventorySkeleton.dispose();
        inventorySkeleton = null;
        if (unlockSkeleton != null)
            unlockSkeleton.dispose();
        unlockSkeleton = null;
        if (rankSkeleton != null)
            rankSkeleton.dispose();
        rankSkeleton = null;
        if (chestSkeleton != null)
            chestSkeleton.dispose();
        chestSkeleton = null;
        if (shotgunBulletsSkeleton != null)
            shotgunBulletsSkeleton.dispose();
        shotgunBulletsSkeleton = null;
        if (usdIconBitmap != null)
            usdIconBitmap.dispose();
        usdIconBitmap = null;
        if (rcIconBitmap != null)
            rcIconBitmap.dispose();
        rcIconBitmap = null;
        if (pcIconBitmap != null)
            pcIconBitmap.dispose();
        pcIconBitmap = null;
        if (timeIconBitmap != null)
            timeIconBitmap.dispose();
        timeIconBitmap = null;
        if (coinIconBitmap != null)
            coinIconBitmap.dispose();
        coinIconBitmap = null;
        if (gemIconBitmap != null)
            gemIconBitmap.dispose();
        gemIconBitmap = null;
        if (energyIconBitmap != null)
            energyIconBitmap.dispose();
        energyIconBitmap = null;
        if (keyIconBitmap != null)
            keyIconBitmap.dispose();
        keyIconBitmap = null;
        if (ticketIconBitmap != null)
            ticketIconBitmap.dispose();
        ticketIconBitmap = null;
        if (pauseScreenSkeleton != null)
            pauseScreenSkeleton.dispose();
        pauseScreenSkeleton = null;
        // The rate-us bitmaps are released one by one, which lets loadLevelClearScreens load them
        // again because each one there is guarded on its own field.
        if (submitBitmap != null)
            submitBitmap.dispose();
        submitBitmap = null;
        if (submitPressedBitmap != null)
            submitPressedBitmap.dispose();
        submitPressedBitmap = null;

        if (rateUsBaseBitmap != null)
            rateUsBaseBitmap.dispose();
        rateUsBaseBitmap = null;
        if (reviewFullBitmap != null)
            reviewFullBitmap.dispose();
        reviewFullBitmap = null;
        if (reviewEmptyBitmap != null)
            reviewEmptyBitmap.dispose();
        reviewEmptyBitmap = null;
        if (starEmptyBitmap != null)
            starEmptyBitmap.dispose();
        starEmptyBitmap = null;
        if (starFullBitmap != null)
            starFullBitmap.dispose();
        starFullBitmap = null;
        if (medalBitmap != null)
            medalBitmap.dispose();
        medalBitmap = null;
        if (trophyBitmap != null)
            trophyBitmap.dispose();
        trophyBitmap = null;
        if (badgeBitmap != null)
            badgeBitmap.dispose();
        badgeBitmap = null;
        if (redTickBitmap != null)
            redTickBitmap.dispose();
        redTickBitmap = null;
        if (gunSkeleton != null)
            gunSkeleton.dispose();
        gunSkeleton = null;
        if (arrowLeftBitmap != null)
            arrowLeftBitmap.dispose();
        arrowLeftBitmap = null;
        if (arrowRightBitmap != null)
            arrowRightBitmap.dispose();
        arrowRightBitmap = null;
        if (lockBitmap != null)
            lockBitmap.dispose();
        lockBitmap = null;
        if (checkBitmap != null)
            checkBitmap.dispose();
        checkBitmap = null;

        if (quickShopCrossBitmap != null)
            quickShopCrossBitmap.dispose();
        quickShopCrossBitmap = null;
        if (droneBulletBitmap != null)
            droneBulletBitmap.dispose();
        droneBulletBitmap = null;
        if (noAdsBitmap != null)
            noAdsBitmap.dispose();
        noAdsBitmap = null;
        if (adIconBitmap != null)
            adIconBitmap.dispose();
        adIconBitmap = null;
        if (videoIconBitmap != null)
            videoIconBitmap.dispose();
        videoIconBitmap = null;
        if (giftIconBitmap != null)
            giftIconBitmap.dispose();
        giftIconBitmap = null;
        if (shareIconBitmap != null)
            shareIconBitmap.dispose();
        shareIconBitmap = null;
        if (bigBarBitmap != null)
            bigBarBitmap.dispose();
        bigBarBitmap = null;
        if (bigFillBitmap != null)
            bigFillBitmap.dispose();
        bigFillBitmap = null;
        if (bigBarOutlineBitmap != null)
            bigBarOutlineBitmap.dispose();
        bigBarOutlineBitmap = null;
        if (bossBarBitmap != null)
            bossBarBitmap.dispose();
        bossBarBitmap = null;
        if (bossFillBitmap != null)
            bossFillBitmap.dispose();
        bossFillBitmap = null;
        if (healthBarBitmap != null)
            healthBarBitmap.dispose();
        healthBarBitmap = null;
        if (healthFillBitmap != null)
            healthFillBitmap.dispose();
        healthFillBitmap = null;
        if (healthBarOutlineBitmap != null)
            healthBarOutlineBitmap.dispose();
        healthBarOutlineBitmap = null;
        if (bossBarOutlineBitmap != null)
            bossBarOutlineBitmap.dispose();
        bossBarOutlineBitmap = null;
        if (shieldBarOutlineBitmap != null)
            shieldBarOutlineBitmap.dispose();
        shieldBarOutlineBitmap = null;
        if (shieldBarBitmap != null)
            shieldBarBitmap.dispose();
        shieldBarBitmap = null;
        if (shieldFillBitmap != null)
            shieldFillBitmap.dispose();
        shieldFillBitmap = null;
        if (smallBarBitmap != null)
            smallBarBitmap.dispose();
        smallBarBitmap = null;
        if (smallFillBitmap != null)
            smallFillBitmap.dispose();
        smallFillBitmap = null;
        if (smallBarOutlineBitmap != null)
            smallBarOutlineBitmap.dispose();
        if (mediumBarBitmap != null)
            mediumBarBitmap.dispose();
        mediumBarBitmap = null;
        if (mediumFillBitmap != null)
            mediumFillBitmap.dispose();
        mediumFillBitmap = null;
        if (mediumBarOutlineBitmap != null)
            mediumBarOutlineBitmap.dispose();
        if (barBackgroundBitmap != null)
            barBackgroundBitmap.dispose();
        smallBarOutlineBitmap = null;
        barBackgroundBitmap = null;
        mediumBarOutlineBitmap = null;
        mediumFillBitmap = null;
        mediumBarBitmap = null;

        // keys() gives a snapshot array, so the loop reads entries before clear() empties the map.
        // Each value is cast to FrameAnimation, which is what loadLaserAnimations stores.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.keys();
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation) laserAnimations.get((String) keys[i])).release();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
        // Each anticipation Bitmap is disposed and the map is cleared.
        if (laserAnticipations != null) {
            Object[] keys = laserAnticipations.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) laserAnticipations.get((String) keys[i])).dispose();
            }
            laserAnticipations.clear();
            laserAnimations = null;
        }
    }

    /**
     * Only skinFrameBitmap is null-checked, so this relies on all fifteen skin bitmaps being set
     * together whenever that one is. The fields are nulled whether or not anything was disposed.
     */
    public static void releaseSkinBitmaps() {
        if (skinFrameBitmap != null) {
            skinFrameBitmap.dispose();
            skinFrameSelectedBitmap.dispose();
            skinLockedBitmap.dispose();
            skinPriceTagBitmap.dispose();
            skinStatBarBitmap.dispose();
            skinStatFillBitmap.dispose();
            skinBuyButtonBitmap.dispose();
            skinEquipButtonBitmap.dispose();
            skinEquippedBitmap.dispose();
            skinArrowLeftBitmap.dispose();
            skinArrowRightBitmap.dispose();
            skinBackgroundBitmap.dispose();
            skinHighlightBitmap.dispose();
            skinNameplateBitmap.dispose();
            skinShadowBitmap.dispose();
        }
        skinFrameBitmap = null;
        skinFrameSelectedBitmap = null;
        skinLockedBitmap = null;
        skinPriceTagBitmap = null;
        skinStatBarBitmap = null;
        skinStatFillBitmap = null;
        skinBuyButtonBitmap = null;
        skinEquipButtonBitmap = null;
        skinEquippedBitmap = null;
        skinArrowLeftBitmap = null;
        skinArrowRightBitmap = null;
        skinBackgroundBitmap = null;
        skinHighlightBitmap = null;
        skinNameplateBitmap = null;
        skinShadowBitmap = null;
    }

    /**
     * There is no guard, so each call loads both arrays again. If the trail load throws after the
     * arm load succeeded, armFrames holds new frames and trailFrames keeps its previous value.
     */
    public static void loadTrailFrames() {
        try {
            armFrames = SpriteFrame.loadSprites("Images/GameObjects/Trail/arms");
            trailFrames = SpriteFrame.loadSprites("Images/GameObjects/Trail/trail");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as resolveBitmap, under another name.
     */
    public static Bitmap getBitmap(String boosterName) {
        return resolveBitmap(boosterName);
    }

    /**
     * The trail skeleton is separate from the trail frame arrays and is released independently in
     * releaseAll.
     */
    public static void loadTrail() {
        if (trailSkeleton == null) {
            trailSkeleton = new SkeletonAsset("Images/GameObjects/Trail/", 1.0f);
        }
    }

    /**
     * Maps a booster name to one of the booster bitmaps created by loadBoosters, and returns null
     * for a known name before that load. Matching is exact and case-sensitive: "magnet" gives
     * magnetBitmap, while "Magnet" or any unknown name falls to the default and gives
     * airStrikeBitmap. A null name throws NullPointerException, because a Java switch on a String
     * dereferences it.
     */
    public static Bitmap resolveBitmap(String boosterName) {
        switch (boosterName) {
            case "spawner":
                return spawnerBitmap;
            case "health":
                return healthBitmap;
            case "magnet":
                return magnetBitmap;
            case "shield":
                return shieldBitmap;
            case "drone":
                return droneBitmap;
            case "laser":
                return laserBitmap;
            case "airstrike":
                return airStrikeBitmap;
            default:
                return airStrikeBitmap;
        }
    }

    /**
     * Built at tutorialPanelScale, which loadTutorialScales must set first.
     */
    public static void loadTutorialPanel() {
        if (tutorialPanelSkeleton == null) {
            tutorialPanelSkeleton = new SkeletonAsset("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }


    /**
     * Walks the directory tree depth-first in the order FileHandle.list returns entries, recursing
     * into subfolders. It adds every file whose extension contains "png". With isHd true,
     * "a/b/beam.png" is stored as "a/b/beam"; otherwise the full path is stored.
     */
    public static void collectPngs(FileHandle fileHandle, ObjectList objectList, boolean isHd) {
        for (FileHandle handle : fileHandle.list()) {
            if (handle.isDirectory()) {
                collectPngs(handle, objectList, isHd);
            } else if (handle.extension().contains("png")) {
                if (isHd) {
                    objectList.add(handle.pathWithoutExtension());
                } else {
                    objectList.add(handle.path());
                }
            }
        }
    }

    /**
     * Built at tutorialSceneScale, which loadTutorialScales must set first.
     */
    public static void loadTutorialScene() {
        if (tutorialSceneSkeleton == null) {
            tutorialSceneSkeleton = new SkeletonAsset("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    /**
     * The scale is chosen before the guard, so the flag matters only on the call that creates the
     * skeleton. loadAll runs loadMainAssets (false) before loadHighResAssets (true) when both are
     * needed, so in that path the world vfxScale is the one used.
     */
    public static void loadAdditiveVfx(boolean isGUI) {
        float scale;

        if (isGUI) {
            scale = vfxScaleGUI;
        } else {
            scale = vfxScale;
        }
        if (additiveVfxSkeleton == null) {
            additiveVfxSkeleton = new SkeletonAsset("Images/GameObjects/AdditiveVFX/", scale);
        }
    }

    /**
     * The same first-call rule applies as for loadAdditiveVfx: once vfxBaseSkeleton exists, later
     * calls with the other flag keep its original scale.
     */
    public static void loadVfx(boolean isGUI) {
        float scale;
        if (isGUI) {
            scale = vfxScaleGUI;
        } else {
            scale = vfxScale;
        }
        if (vfxBaseSkeleton == null) {
            vfxBaseSkeleton = new SkeletonAsset("Images/GameObjects/VFX/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);

        Bitmap.resetPackingMode();
    }

    /**
     * Built at airStrikePlaneScale. The booster airstrike skeleton in loadBoosters is a different
     * field with a fixed scale.
     */
    public static void loadAirstriker() {
        if (airstrikerSkeleton == null) {
            airstrikerSkeleton = new SkeletonAsset("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    public static void loadWarningScreen() {
        if (warningScreenSkeleton == null) {
            warningScreenSkeleton = new SkeletonAsset("Images/GUI/GamePlayView/warningScreen", 1.0f);
        }
    }

    public static void loadBombSite() {
        if (bombSiteSkeleton == null) {
            bombSiteSkeleton = new SkeletonAsset("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    /**
     * The wave HUD is built at waveCompleteScale, not at a scale named after the wave HUD.
     */
    public static void loadWaveHud() {
        if (waveHudSkeleton == null) {
            waveHudSkeleton = new SkeletonAsset("Images/GUI/GamePlayView/HUD/wave/", waveCompleteScale);
        }
    }

    /**
     * Each call builds a new boosterConfig from the CSV and then writes every key of
     * GameController.boosterValuesJson into its properties as a string. A key present in both
     * therefore ends with the value written last, the JSON one. When the JSON object is null, the
     * CSV values stand alone.
     */
    public static void loadBoosters() {
        // Loading boosters configuration
        boosterConfig = new EnemyConfig("Configs/GameObjects/Booster.csv");
        JSONObject value = GameController.boosterValuesJson;
        if (value != null) {
            Iterator<String> keys = value.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // A key whose getString fails is printed and skipped, and the loop goes on
                    // with the next key.
                    boosterConfig.properties.put(key, GameController.boosterValuesJson.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // These four skeletons are created on every call at fixed scales. vfxSkeleton reads the
        // same folder as vfxBaseSkeleton but at 1 rather than at a vfx scale.
        airStrikeSkeleton = new SkeletonAsset("Images/GameObjects/AirStrike/", 1);
        boostersSkeleton = new SkeletonAsset("Images/GameObjects/Boosters/", 1);
        vfxSkeleton = new SkeletonAsset("Images/GameObjects/VFX/", 1);
        droneSkeleton = new SkeletonAsset("Images/GameObjects/Drone/", 0.2f);
        // Loading booster images
        if (airStrikeBitmap == null) {
            // Different types of booster images
            boosterGreenBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/green.png");
            // The booster bitmaps share the airStrikeBitmap guard, so all eleven are created
            // together the first time and left alone afterwards; releaseAll disposes them through
            // their own fields.
            boosterGreyBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/grey.png");
            boosterOrangeBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/orange.png");
            airStrikeBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/airStrike.png");
            magnetBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/magnet.png");
            shieldBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/shield.png");
            laserBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/laser.png");
            droneBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/drone.png");
            fillBitmap = new Bitmap("Images/GUI/SkinSelect/fill.png");
            healthBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/health.png");
            spawnerBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/health.png");
        }
    }


    /**
     * Loads icons by currency code through ItemAssets, with no guard, so each call replaces the
     * four fields. resetCurrencyIcons later drops them without disposing.
     */
    public static void loadCurrencyIcons() {
        usdIconBitmap = ItemAssets.loadBitmap("USD");
        rcIconBitmap = ItemAssets.loadBitmap("RC");
        pcIconBitmap = ItemAssets.loadBitmap("PC");
        timeIconBitmap = ItemAssets.loadBitmap("time");
    }

    public static void loadEnemyBullets(boolean isGUI) {
        // The enemy bullet skeleton is rebuilt on every call at bulletsScale, whichever flag is
        // passed.
        enemyBulletsSkeleton = new SkeletonAsset("Images/GameObjects/Bullets/enemyBullets", bulletsScale);

        if (fireTrailFrames == null || missileTrailFrames == null) {
            try {
                // The trails atlas is loaded with packing set to NONE, before the fire trail
                // frames are read from it.
                Bitmap.setPacking(Bitmap.Packing.NONE);
                Bitmap.loadAtlas("Images/trails/package");
                fireTrailFrames = SpriteFrame.loadSprites("Images/trails/animated/fireTrail/fireTrail");

                Bitmap.resetPackingMode();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Uses the extracted asset bundle folder when present, otherwise the packaged path
    public static boolean collectBundleFiles(String path, ObjectList paths, boolean isHd) {
        // The extracted copy is looked up in local storage: for path "Images/lasers/animated" it
        // checks "assets_bundles_extracted/Images/lasers/animated". The method returns false on
        // both branches, and both callers ignore the result.
        if (Gdx.files.local("assets_bundles_extracted/" + path).exists()) {
            collectPngs(Gdx.files.local("assets_bundles_extracted/" + path), paths, isHd);
        } else {
            collectPngs(Gdx.files.internal(path), paths, isHd);
        }
        return false;
    }

    public static void loadButtons() {
        if (buttonsSkeleton == null) {
            // Uses a fixed 1.2f scale; releaseMenuAssets and releaseAll both dispose it.
            buttonsSkeleton = new SkeletonAsset("Images/GUI/buttons", 1.2f);
        }
    }

    /**
     * hudPanelBitmap acts as the marker for the HUD set: the first eleven are disposed without
     * their own checks, and the last three are checked one by one. Every field is nulled
     * afterwards regardless.
     */
    public static void releaseGameBitmaps() {
        if (hudPanelBitmap != null) {
            hudPanelBitmap.dispose();
            hudScoreBitmap.dispose();
            hudCoinBitmap.dispose();
            hudLifeBitmap.dispose();
            hudBombBitmap.dispose();
            hudPauseBitmap.dispose();
            hudProgressBitmap.dispose();
            hudProgressFillBitmap.dispose();
            hudBossIconBitmap.dispose();
            hudWarningBitmap.dispose();
            hudComboBitmap.dispose();
            if (hudShieldBitmap != null) hudShieldBitmap.dispose();
            if (hudMagnetBitmap != null) hudMagnetBitmap.dispose();
            if (hudLaserBitmap != null) hudLaserBitmap.dispose();
        }
        hudPanelBitmap = null;
        hudScoreBitmap = null;
        hudCoinBitmap = null;
        hudLifeBitmap = null;
        hudBombBitmap = null;
        hudPauseBitmap = null;
        hudProgressBitmap = null;
        hudProgressFillBitmap = null;
        hudBossIconBitmap = null;
        hudWarningBitmap = null;
        hudComboBitmap = null;
        hudShieldBitmap = null;
        hudMagnetBitmap = null;
        hudLaserBitmap = null;
    }

    public static void loadChaserDrone() {
        if (chaserDroneSkeleton == null) {
            // Third user of playerDrone, along with the heavy and machine-gun drone loaders.
            chaserDroneSkeleton = new SkeletonAsset("Images/GameObjects/Player/Drones/Chaser", playerDrone);
        }
    }

    /**
     * Clears only the player skeleton so that a player loader can rebuild it, for example for
     * another profile, since those loaders build paths from PlayerProgress.getProfileId.
     */
    public static void releasePlayerSkeleton() {
        if (playerSkeleton != null)
            playerSkeleton.dispose();
        playerSkeleton = null;
    }

    public static void loadDirection() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonAsset("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * Built at armyTruckScale from the armyTruck folder under the enemies path.
     */
    public static void loadArmyTruck() {
        if (armyTruckSkeleton == null) {
            armyTruckSkeleton = new SkeletonAsset("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * Drops the four currency icons without disposing them; loadCurrencyIcons fills them again.
     */
    public static void resetCurrencyIcons() {
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
    }

    public static void loadHelicopter() {
        if (helicopterSkeleton == null) {
            helicopterSkeleton = new SkeletonAsset("Images/GameObjects/enemies/helicopter/", helicopterScale);
        }
    }

    /**
     * The properties key and field are motherbotScale (lowercase b), while the skeleton field is
     * motherBotSkeleton.
     */
    public static void loadMotherBot() {
        if (motherBotSkeleton == null) {
            motherBotSkeleton = new SkeletonAsset("Images/GameObjects/enemies/motherBot/", motherbotScale);
        }
    }

    public static void loadTank1() {
        if (tank1Skeleton == null) {
            tank1Skeleton = new SkeletonAsset("Images/GameObjects/enemies/tank/t1/", tank1Scale);
        }
    }

    public static void loadTank3() {
        if (tank3Skeleton == null) {
            tank3Skeleton = new SkeletonAsset("Images/GameObjects/enemies/tank/t3/", tank3Scale);
        }
    }

    public static void loadTank4() {
        if (tank4Skeleton == null) {
            tank4Skeleton = new SkeletonAsset("Images/GameObjects/enemies/tank/t4/", tank4Scale);
        }
    }

    public static void loadSubmarine2() {
        if (submarine2Skeleton == null) {
            submarine2Skeleton = new SkeletonAsset("Images/GameObjects/enemies/waterEnemy/submarine2/", submarine2Scale);
        }
    }

    public static void loadSubmarine3() {
        if (submarine3Skeleton == null) {
            submarine3Skeleton = new SkeletonAsset("Images/GameObjects/enemies/waterEnemy/submarine3/", submarine3Scale);
        }
    }

    /**
     * Always uses the world vfxScale; it has no GUI variant, unlike the other vfx loaders.
     */
    public static void loadFireVfx() {
        if (fireVfxSkeleton == null) {
            fireVfxSkeleton = new SkeletonAsset("Images/GameObjects/FireVFX/", vfxScale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPackingMode();
    }

    public static void loadFont() {
        // Takes the font already held by GameController rather than loading one, so it yields null
        // if that font is not yet set.
        AnimationIds.gameFont = GameController.font2;
    }

    /**
     * Loads the world-sized set: bullets and the three vfx skeletons with isGUI false, then
     * boosters, then the bubbles bitmap, which has no guard and is replaced on each call. loadAll
     * calls this only while boostersSkeleton is null, which loadBoosters sets.
     */
    public static void loadMainAssets() {
        loadEnemyBullets(false);
        loadVfx(false);
        loadAdditiveVfx(false);
        loadSmokeVfx(false);
        loadBoosters();
        bubblesBitmap = new Bitmap("Images/bubbles.png");

        Bitmap.setPacking(Bitmap.Packing.NONE);

        Bitmap.resetPackingMode();
    }

    /**
     * The GUI-sized counterpart of loadMainAssets. Because the vfx loaders are guarded, vfx
     * skeletons built earlier by loadMainAssets keep the world scale, while loadEnemyBullets
     * rebuilds its skeleton anyway. droneBulletBitmap, loaded last under NONE packing, is the
     * marker loadAll checks before calling this.
     */
    public static void loadHighResAssets() {
        loadTrailFrames();
        loadNoAdsIcon();
        loadEnemyBullets(true);
        loadVfx(true);
        loadAdditiveVfx(true);
        loadFireVfx();
        loadDirection();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPackingMode();
    }

    /**
     * Smoke vfx follows the same first-call scale rule as the other vfx loaders.
     */
    public static void loadSmokeVfx(boolean isGUI) {
        float scale;
        if (isGUI) {
            scale = vfxScaleGUI;
        } else {
            scale = vfxScale;
        }
        if (smokeVfxSkeleton == null) {
            smokeVfxSkeleton = new SkeletonAsset("Images/GameObjects/SmokeVFX/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPackingMode();
    }

    /**
     * Built at switchScale; ensureLoaded calls this.
     */
    public static void loadSwitch() {
        if (switchSkeleton == null) {
            switchSkeleton = new SkeletonAsset("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * Resets every static field of this class through resetState.
     */
    public static void initialize() {
        resetState();
    }

    /**
     * Drops references without disposing them, so it is meant for moments when the owning textures
     * are already gone. Afterwards settings is an empty map, defaultScale is 1.0f, every other
     * scale is 0.0f, and the ResourceLoader cache is cleared. Loaders then build skeletons at scale 0.0f
     * until loadTutorialScales runs again.
     */
    public static void resetState() {
        buttonsSkeleton = null;
        trailFrames = null;
        armFrames = null;
        sideMissionSkeleton = null;
        PremiumStoreItem.coinBitmap = null;
        noAdsBitmap = null;
        laserTrailFrames = null;
        explosionFrames = null;
        bigExplosionFrames = null;
        smallExplosionFrames = null;
        waterSplashFrames = null;
        redTickBitmap = null;
        waveHudSkeleton = null;
        smasherSkeleton = null;
        smokeVfxSkeleton = null;
        settings = null;
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        flyingBot1Scale = 0.0f;
        flyingBot2Scale = 0.0f;
        helicopterScale = 0.0f;
        bigGuyScale = 0.0f;
        fatGuyScale = 0.0f;
        smallGuyScale = 0.0f;
        humanTurretScale = 0.0f;
        bombThrowerPlane = 0.0f;
        smasherPlane = 0.0f;
        policeJeepScale = 0.0f;
        truckScale = 0.0f;
        bugBossScale = 0.0f;
        jumBossScale = 0.0f;
        jumBossWaveScale = 0.0f;
        motherSpawnerBossScale = 0.0f;
        smallBugBotScale = 0.0f;
        robotWithShieldScale = 0.0f;
        tank1Scale = 0.0f;
        tank2Scale = 0.0f;
        tank3Scale = 0.0f;
        tank4Scale = 0.0f;
        tank5Scale = 0.0f;
        jellyFishScale = 0.0f;
        submarine1Scale = 0.0f;
        submarine2Scale = 0.0f;
        submarine3Scale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        waveCompleteScale = 0.0f;
        playerScale = 0.0f;
        ninjaRoboScale = 0.0f;
        aerialAI = 0.0f;
        mothertankBossScale = 0.0f;
        smasherScale = 0.0f;
        dancingBotScale = 0.0f;
        crawlerScale = 0.0f;
        switchScale = 0.0f;
        giantRoboBossScale = 0.0f;
        wallTurretScale = 0.0f;
        waterMineScale = 0.0f;
        sensorBombScale = 0.0f;
        motherbotScale = 0.0f;
        runningBombScale = 0.0f;
        antBossScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDrone = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        platformScale = 0.0f;
        collapsingPlatformScale = 0.0f;
        raftPlatformScale = 0.0f;
        machineGunScale = 0.0f;
        crawlerBotScale = 0.0f;
        directionPointerScale = 0.0f;
        wallCrawlerBossScale = 0.0f;
        formationAttackScale = 0.0f;
        ariesBossScale = 0.0f;
        scorpioBossScale = 0.0f;
        sagittariusBossScale = 0.0f;
        geminiBossScale = 0.0f;
        zodiacBossScale = 0.0f;
        wallMachineBossScale = 0.0f;
        wallMachineBossSpawnerScale = 0.0f;
        wallMachineBossWeakSpotScale = 0.0f;
        komodoBossScale = 0.0f;
        dropPodScale = 0.0f;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cloudBitmap = null;
        fogBitmap = null;
        rainBitmap = null;
        snowBitmap = null;
        dustBitmap = null;
        smokeBitmap = null;
        sparkBitmap = null;
        bubblesBitmap = null;
        glowBitmap = null;
        shadowBitmap = null;
        flashBitmap = null;
        viewLevelSelectAltSkeleton = null;
        overlayBitmap = null;
        sharedFont = null;
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
        coinIconBitmap = null;
        gemIconBitmap = null;
        energyIconBitmap = null;
        keyIconBitmap = null;
        ticketIconBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        // defaultScale is set back to 1.0f, not zeroed, so loaders using it still build at full
        // size after a reset.
        defaultScale = 1.0f;
        fireTrailFrames = null;
        smokeTrailFrames = null;
        // With playerSkeleton null and playerScale at 0.0f, a player loader run before
        // loadTutorialScales builds a zero-scale skeleton.
        playerSkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        humanTurretSkeleton = null;
        bombThrowerPlaneSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        flyingBot2Skeleton = null;
        wallTurretSkeleton = null;
        policeJeepSkeleton = null;
        truckSkeleton = null;
        smallBugBotSkeleton = null;
        robotWithShieldSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        bugBossSkeleton = null;
        jumBossSkeleton = null;
        jumBossWaveSkeleton = null;
        helicopterSkeleton = null;
        ninjaRoboSkeleton = null;
        motherSpawnerBossSkeleton = null;
        mothertankBossSkeleton = null;
        aerialAiSkeleton = null;
        jellyFishSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        waterMineSkeleton = null;
        sensorBombSkeleton = null;
        runningBombSkeleton = null;
        antBossSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        explosiveObjectSkeleton = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxBaseSkeleton = null;
        powerUpSkeleton = null;
        formationAttackSkeleton = null;
        formationBlastSkeleton = null;
        dancingBotSkeleton = null;
        crawlerSkeleton = null;
        crawlerBotSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        sagittariusBossSkeleton = null;
        geminiBossSkeleton = null;
        zodiacBossSkeleton = null;
        motherBotSkeleton = null;
        wallMachineBossSkeleton = null;
        wallMachineBossSpawnerSkeleton = null;
        wallMachineBossWeakSpotSkeleton = null;
        switchSkeleton = null;
        explosionBitmap = null;
        muzzleFlashBitmap = null;
        bulletHitBitmap = null;
        debrisBitmap = null;
        craterBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAltDroneSkeleton = null;
        komodoBossSkeleton = null;
        giantRoboBossSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        raftPlatformSkeleton = null;
        directionPointerSkeleton = null;
        dropPodSkeleton = null;
        watchSkeleton = null;
        missileSkeleton = null;
        mineSkeleton = null;
        rocketSkeleton = null;
        shieldSkeleton = null;
        portalSkeleton = null;
        crateSkeleton = null;
        barrelSkeleton = null;
        doorSkeleton = null;
        bridgeSkeleton = null;
        laserNodeSkeleton = null;
        missileTrailFrames = null;
        sparkTrailFrames = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        coinSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        settings = new KeyValueMap();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        flyingBot1Scale = 0.0f;
        flyingBot2Scale = 0.0f;
        helicopterScale = 0.0f;
        bigGuyScale = 0.0f;
        fatGuyScale = 0.0f;
        smallGuyScale = 0.0f;
        humanTurretScale = 0.0f;
        bombThrowerPlane = 0.0f;
        smasherPlane = 0.0f;
        policeJeepScale = 0.0f;
        bugBossScale = 0.0f;
        jumBossScale = 0.0f;
        jumBossWaveScale = 0.0f;
        motherSpawnerBossScale = 0.0f;
        smallBugBotScale = 0.0f;
        robotWithShieldScale = 0.0f;
        tank1Scale = 0.0f;
        tank2Scale = 0.0f;
        tank3Scale = 0.0f;
        tank4Scale = 0.0f;
        tank5Scale = 0.0f;
        jellyFishScale = 0.0f;
        submarine1Scale = 0.0f;
        submarine2Scale = 0.0f;
        submarine3Scale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        ninjaRoboScale = 0.0f;
        aerialAI = 0.0f;
        mothertankBossScale = 0.0f;
        smasherScale = 0.0f;
        dancingBotScale = 0.0f;
        crawlerScale = 0.0f;
        switchScale = 0.0f;
        giantRoboBossScale = 0.0f;
        wallTurretScale = 0.0f;
        waterMineScale = 0.0f;
        sensorBombScale = 0.0f;
        motherbotScale = 0.0f;
        runningBombScale = 0.0f;
        antBossScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDrone = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        platformScale = 0.0f;
        collapsingPlatformScale = 0.0f;
        raftPlatformScale = 0.0f;
        machineGunScale = 0.0f;
        crawlerBotScale = 0.0f;
        directionPointerScale = 0.0f;
        wallCrawlerBossScale = 0.0f;
        formationAttackScale = 0.0f;
        ariesBossScale = 0.0f;
        scorpioBossScale = 0.0f;
        sagittariusBossScale = 0.0f;
        geminiBossScale = 0.0f;
        zodiacBossScale = 0.0f;
        wallMachineBossScale = 0.0f;
        wallMachineBossSpawnerScale = 0.0f;
        wallMachineBossWeakSpotScale = 0.0f;
        komodoBossScale = 0.0f;
        dropPodScale = 0.0f;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cloudBitmap = null;
        fogBitmap = null;
        rainBitmap = null;
        snowBitmap = null;
        dustBitmap = null;
        smokeBitmap = null;
        sparkBitmap = null;
        bubblesBitmap = null;
        glowBitmap = null;
        shadowBitmap = null;
        flashBitmap = null;
        viewLevelSelectAltSkeleton = null;
        overlayBitmap = null;
        sharedFont = null;
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
        coinIconBitmap = null;
        gemIconBitmap = null;
        energyIconBitmap = null;
        keyIconBitmap = null;
        ticketIconBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        defaultScale = 1.0f;
        fireTrailFrames = null;
        smokeTrailFrames = null;
        playerSkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        humanTurretSkeleton = null;
        bombThrowerPlaneSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        flyingBot2Skeleton = null;
        wallTurretSkeleton = null;
        policeJeepSkeleton = null;
        truckSkeleton = null;
        smallBugBotSkeleton = null;
        robotWithShieldSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        bugBossSkeleton = null;
        jumBossSkeleton = null;
        jumBossWaveSkeleton = null;
        helicopterSkeleton = null;
        ninjaRoboSkeleton = null;
        motherSpawnerBossSkeleton = null;
        mothertankBossSkeleton = null;
        aerialAiSkeleton = null;
        jellyFishSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        waterMineSkeleton = null;
        sensorBombSkeleton = null;
        runningBombSkeleton = null;
        antBossSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        explosiveObjectSkeleton = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxBaseSkeleton = null;
        powerUpSkeleton = null;
        formationAttackSkeleton = null;
        formationBlastSkeleton = null;
        dancingBotSkeleton = null;
        crawlerSkeleton = null;
        crawlerBotSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        sagittariusBossSkeleton = null;
        geminiBossSkeleton = null;
        zodiacBossSkeleton = null;
        motherBotSkeleton = null;
        wallMachineBossSkeleton = null;
        wallMachineBossSpawnerSkeleton = null;
        wallMachineBossWeakSpotSkeleton = null;
        switchSkeleton = null;
        explosionBitmap = null;
        muzzleFlashBitmap = null;
        bulletHitBitmap = null;
        debrisBitmap = null;
        craterBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAltDroneSkeleton = null;
        komodoBossSkeleton = null;
        giantRoboBossSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        raftPlatformSkeleton = null;
        directionPointerSkeleton = null;
        dropPodSkeleton = null;
        watchSkeleton = null;
        missileSkeleton = null;
        mineSkeleton = null;
        rocketSkeleton = null;
        shieldSkeleton = null;
        portalSkeleton = null;
        crateSkeleton = null;
        barrelSkeleton = null;
        doorSkeleton = null;
        bridgeSkeleton = null;
        laserNodeSkeleton = null;
        missileTrailFrames = null;
        sparkTrailFrames = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        coinSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        settings = new KeyValueMap();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        flyingBot1Scale = 0.0f;
        flyingBot2Scale = 0.0f;
        helicopterScale = 0.0f;
        bigGuyScale = 0.0f;
        fatGuyScale = 0.0f;
        smallGuyScale = 0.0f;
        humanTurretScale = 0.0f;
        bombThrowerPlane = 0.0f;
        smasherPlane = 0.0f;
        policeJeepScale = 0.0f;
        bugBossScale = 0.0f;
        jumBossScale = 0.0f;
        jumBossWaveScale = 0.0f;
        motherSpawnerBossScale = 0.0f;
        smallBugBotScale = 0.0f;
        robotWithShieldScale = 0.0f;
        tank1Scale = 0.0f;
        tank2Scale = 0.0f;
        tank3Scale = 0.0f;
        tank4Scale = 0.0f;
        tank5Scale = 0.0f;
        jellyFishScale = 0.0f;
        submarine1Scale = 0.0f;
        submarine2Scale = 0.0f;
        submarine3Scale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        ninjaRoboScale = 0.0f;
        aerialAI = 0.0f;
        mothertankBossScale = 0.0f;
        smasherScale = 0.0f;
        dancingBotScale = 0.0f;
        crawlerScale = 0.0f;
        switchScale = 0.0f;
        giantRoboBossScale = 0.0f;
        wallTurretScale = 0.0f;
        waterMineScale = 0.0f;
        sensorBombScale = 0.0f;
        motherbotScale = 0.0f;
        runningBombScale = 0.0f;
        antBossScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDrone = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        platformScale = 0.0f;
        collapsingPlatformScale = 0.0f;
        raftPlatformScale = 0.0f;
        machineGunScale = 0.0f;
        crawlerBotScale = 0.0f;
        directionPointerScale = 0.0f;
        wallCrawlerBossScale = 0.0f;
        formationAttackScale = 0.0f;
        ariesBossScale = 0.0f;
        scorpioBossScale = 0.0f;
        sagittariusBossScale = 0.0f;
        geminiBossScale = 0.0f;
        zodiacBossScale = 0.0f;
        wallMachineBossScale = 0.0f;
        wallMachineBossSpawnerScale = 0.0f;
        wallMachineBossWeakSpotScale = 0.0f;
        komodoBossScale = 0.0f;
        dropPodScale = 0.0f;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cloudBitmap = null;
        fogBitmap = null;
        rainBitmap = null;
        snowBitmap = null;
        dustBitmap = null;
        smokeBitmap = null;
        sparkBitmap = null;
        bubblesBitmap = null;
        glowBitmap = null;
        shadowBitmap = null;
        flashBitmap = null;
        viewLevelSelectAltSkeleton = null;
        overlayBitmap = null;
        sharedFont = null;
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
        coinIconBitmap = null;
        gemIconBitmap = null;
        energyIconBitmap = null;
        // The ResourceLoader cache is cleared partway through the field resets. The field assignments around
        // it are plain nulls and zeros, so their order does not matter.
        if (ResourceLoader.cache != null) ResourceLoader.cache.clear();
        keyIconBitmap = null;
        ticketIconBitmap = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        defaultScale = 1.0f;
        fireTrailFrames = null;
        smokeTrailFrames = null;
        playerSkeleton = null;
        fatGuySkeleton = null;
        smallGuySkeleton = null;
        humanTurretSkeleton = null;
        smasherPlaneSkeleton = null;
        flyingBot1Skeleton = null;
        bombThrowerPlaneSkeleton = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        bugBossSkeleton = null;
        jumBossSkeleton = null;
        jumBossWaveSkeleton = null;
        helicopterSkeleton = null;
        ninjaRoboSkeleton = null;
        motherSpawnerBossSkeleton = null;
        mothertankBossSkeleton = null;
        aerialAiSkeleton = null;
        jellyFishSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        waterMineSkeleton = null;
        sensorBombSkeleton = null;
        runningBombSkeleton = null;
        antBossSkeleton = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        explosiveObjectSkeleton = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxBaseSkeleton = null;
        powerUpSkeleton = null;
        formationAttackSkeleton = null;
        formationBlastSkeleton = null;
        dancingBotSkeleton = null;
        crawlerSkeleton = null;
        crawlerBotSkeleton = null;
        ariesBossSkeleton = null;
        scorpioBossSkeleton = null;
        sagittariusBossSkeleton = null;
        geminiBossSkeleton = null;
        zodiacBossSkeleton = null;
        motherBotSkeleton = null;
        wallMachineBossSkeleton = null;
        wallMachineBossSpawnerSkeleton = null;
        wallMachineBossWeakSpotSkeleton = null;
        switchSkeleton = null;
        explosionBitmap = null;
        muzzleFlashBitmap = null;
        bulletHitBitmap = null;
        debrisBitmap = null;
        craterBitmap = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        machineGunAltDroneSkeleton = null;
        komodoBossSkeleton = null;
        giantRoboBossSkeleton = null;
        platformSkeleton = null;
        collapsingPlatformSkeleton = null;
        raftPlatformSkeleton = null;
        directionPointerSkeleton = null;
        dropPodSkeleton = null;
        watchSkeleton = null;
        shotgunBulletsSkeleton = null;
        missileSkeleton = null;
        mineSkeleton = null;
        rocketSkeleton = null;
        shieldSkeleton = null;
        portalSkeleton = null;
        crateSkeleton = null;
        barrelSkeleton = null;
        doorSkeleton = null;
        bridgeSkeleton = null;
        laserNodeSkeleton = null;
        missileTrailFrames = null;
        sparkTrailFrames = null;
        parachuteSkeleton = null;
        airstrikerSkeleton = null;
        coinSkeleton = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        settings = new KeyValueMap();
        bulletsScale = 0.0f;
        vfxScale = 0.0f;
        flyingBot1Scale = 0.0f;
        flyingBot2Scale = 0.0f;
        helicopterScale = 0.0f;
        bigGuyScale = 0.0f;
        fatGuyScale = 0.0f;
        smallGuyScale = 0.0f;
        humanTurretScale = 0.0f;
        bombThrowerPlane = 0.0f;
        smasherPlane = 0.0f;
        policeJeepScale = 0.0f;
        bugBossScale = 0.0f;
        waveCompleteScale = 0.0f;
        jumBossScale = 0.0f;
        jumBossWaveScale = 0.0f;
        motherSpawnerBossScale = 0.0f;
        smallBugBotScale = 0.0f;
        robotWithShieldScale = 0.0f;
        tank1Scale = 0.0f;
        tank2Scale = 0.0f;
        tank3Scale = 0.0f;
        tank4Scale = 0.0f;
        tank5Scale = 0.0f;
        jellyFishScale = 0.0f;
        submarine1Scale = 0.0f;
        submarine2Scale = 0.0f;
        submarine3Scale = 0.0f;
        parachuteScale = 0.0f;
        powerUpScale = 0.0f;
        playerScale = 0.0f;
        ninjaRoboScale = 0.0f;
        aerialAI = 0.0f;
        mothertankBossScale = 0.0f;
        smasherScale = 0.0f;
        dancingBotScale = 0.0f;
        crawlerScale = 0.0f;
        switchScale = 0.0f;
        giantRoboBossScale = 0.0f;
        wallTurretScale = 0.0f;
        waterMineScale = 0.0f;
        sensorBombScale = 0.0f;
        motherbotScale = 0.0f;
        runningBombScale = 0.0f;
        antBossScale = 0.0f;
        airStrikePlaneScale = 0.0f;
        explosiveObjectScale = 0.0f;
        armyTruckScale = 0.0f;
        playerDrone = 0.0f;
        directionScale = 0.0f;
        laserNodeScale = 0.0f;
        platformScale = 0.0f;
        collapsingPlatformScale = 0.0f;
        raftPlatformScale = 0.0f;
        machineGunScale = 0.0f;
        crawlerBotScale = 0.0f;
        directionPointerScale = 0.0f;
        wallCrawlerBossScale = 0.0f;
        formationAttackScale = 0.0f;
        ariesBossScale = 0.0f;
        scorpioBossScale = 0.0f;
        sagittariusBossScale = 0.0f;
        geminiBossScale = 0.0f;
        zodiacBossScale = 0.0f;
        wallMachineBossScale = 0.0f;
        wallMachineBossSpawnerScale = 0.0f;
        wallMachineBossWeakSpotScale = 0.0f;
        komodoBossScale = 0.0f;
        dropPodScale = 0.0f;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cloudBitmap = null;
        fogBitmap = null;
        rainBitmap = null;
        snowBitmap = null;
        dustBitmap = null;
        smokeBitmap = null;
        sparkBitmap = null;
        bubblesBitmap = null;
        glowBitmap = null;
        shadowBitmap = null;
        flashBitmap = null;
        viewLevelSelectAltSkeleton = null;
        overlayBitmap = null;
        sharedFont = null;
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
        coinIconBitmap = null;
        gemIconBitmap = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        energyIconBitmap = null;
        keyIconBitmap = null;
        ticketIconBitmap = null;
        pauseScreenSkeleton = null;
    }

    /**
     * The startup load: the full-screen overlay and the result panels.
     */
    public static void load() {
        // The overlay is created once; the result-screen set has its own guard inside
        // loadResultScreenAssets.
        if (overlayBitmap == null) {
            overlayBitmap = new Bitmap("Images/GUI/overlay.png");
        }
        loadResultScreenAssets();
    }

    /**
     * One panel, row and button set serves every result screen; each screen reads it under its
     * own field names.
     */
    public static void loadResultScreenAssets() {
        // Everything hangs on the resultPanel guard, so the whole set is created together once.
        // release nulls resultPanel, which allows a full reload.
        if (resultPanel == null) {
            // A chained assignment gives all five fields the same Bitmap instance, so disposing
            // through one name frees it for all of them.
            resultPanel = resultsPanel = panelBitmap = panelBackground = clearPanelBitmap = new Bitmap("Images/GUI/ResultScreen/panel.png");
            resultRow = statRow = statRowBitmap = rowIcon = labelRowBitmap = new Bitmap("Images/GUI/ResultScreen/row.png");
            retryButton = retryButtonNormal = retryButtonUp = new Bitmap("Images/GUI/ResultScreen/retry.png");
            retryButtonPressed = retryButtonDown = new Bitmap("Images/GUI/ResultScreen/retryPressed.png");
            // The menu image also serves clearButton and missionFrame1, and its pressed image on
            // the next line serves clearButtonPressed and missionFrame2.
            exitButton = exitButtonUp = menuButtonNormal = clearButton = missionFrame1 = new Bitmap("Images/GUI/ResultScreen/menu.png");
            exitButtonPressed = exitButtonDown = menuButtonPressed = clearButtonPressed = missionFrame2 = new Bitmap("Images/GUI/ResultScreen/menuPressed.png");
            shareButtonNormal = new Bitmap("Images/GUI/ResultScreen/share.png");
            shareButtonPressed = new Bitmap("Images/GUI/ResultScreen/sharePressed.png");
        }
    }

    /**
     * Shares the result-screen set; calling it after load or loadLevelClearAssets loads nothing
     * new.
     */
    public static void loadResultsAssets() {
        loadResultScreenAssets();
    }

    public static void loadLevelClearAssets() {
        loadResultScreenAssets();
    }

    /**
     * Booster ring, laser frames, skin select and result panels; each part loads only once.
     */
    public static void loadAssets() {
        // loadLaserAnimations guards itself, and boosters load only while boostersSkeleton is
        // null, so repeated calls do not rebuild boosterConfig. The circle, icon and ring bitmaps
        // are created together under the circleBackground guard.
        loadLaserAnimations();
        if (boostersSkeleton == null) {
            loadBoosters();
        }
        if (shipSelectSkeleton == null) {
            loadSkinSelect();
        }
        loadResultScreenAssets();
        if (circleBackground == null) {
            circleBackground = new Bitmap("Images/GUI/Boosters/circle.png");
            boosterIcon = new Bitmap("Images/GUI/Boosters/icon.png");
            cooldownRing = new Bitmap("Images/GUI/Boosters/cooldownRing.png");
        }
    }

    /**
     * World assets once: bullets, effects, boosters, trails, and the pickups and formation blast
     * skeletons.
     */
    public static void loadAll() {
        // boostersSkeleton and droneBulletBitmap serve as the markers that loadMainAssets and
        // loadHighResAssets already ran. The main set goes first, so the shared vfx skeletons get
        // the world scale.
        if (boostersSkeleton == null) {
            loadMainAssets();
        }
        if (droneBulletBitmap == null) {
            loadHighResAssets();
        }
        // Coin, shield and formation blast share the coinSkeleton guard. Coin and shield use
        // powerUpScale and the blast uses formationBlastScale, so loadTutorialScales must come
        // first.
        if (coinSkeleton == null) {
            coinSkeleton = new SkeletonAsset("Images/GameObjects/Coin/", powerUpScale);
            shieldSkeleton = new SkeletonAsset("Images/GameObjects/Shield/", powerUpScale);
            formationBlastSkeleton = new SkeletonAsset("Images/GameObjects/FormationAttack/blast", formationBlastScale);
        }
    }

    public static void loadGeneralBitmaps() {
        loadAll();
        loadBitmaps();
    }

    /**
     * Runs loadAll, then the drone, side-mission, switch and direction loaders. Each of these has
     * its own null guard, so calling this again loads only what is missing.
     */
    public static void ensureLoaded() {
        loadAll();
        loadMachineGunDrones();
        loadSideMission();
        loadSwitch();
        loadDirection();
    }

    /**
     * Health, boss and ammo bars for the HUD and enemy bars.
     */
    public static void loadBitmaps() {
        // The small bar set loads first under its own guard. The big, boss and ammo bars, with
        // their icons, then load once under the bigBarBitmap guard; hudBossIconBitmap is later
        // freed by releaseGameBitmaps.
        loadSmallHealthBar();
        if (bigBarBitmap == null) {
            bigBarBitmap = new Bitmap("Images/GUI/HealthBar/Big/bigBar.png");
            bigFillBitmap = new Bitmap("Images/GUI/HealthBar/Big/bigFill.png");
            bigBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/Big/bigBar_outline.png");
            bigBarIconBitmap = new Bitmap("Images/GUI/HealthBar/Big/skull.png");
            bossBarBitmap = new Bitmap("Images/GUI/HealthBar/Boss/bossBar.png");
            bossFillBitmap = new Bitmap("Images/GUI/HealthBar/Boss/bossFill.png");
            bossBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/Boss/bossBar_outline.png");
            hudBossIconBitmap = new Bitmap("Images/GUI/HealthBar/Boss/bossIcon.png");
            ammoBarFillBitmap = new Bitmap("Images/GUI/HealthBar/Ammo/barFill.png");
            ammoBaseBitmap = new Bitmap("Images/GUI/HealthBar/Ammo/base.png");
            ammoCountBackBitmap = new Bitmap("Images/GUI/HealthBar/Ammo/countBack.png");
            ammoIconBackBitmap = new Bitmap("Images/GUI/HealthBar/Ammo/iconBack.png");
            ammoIconFillBitmap = new Bitmap("Images/GUI/HealthBar/Ammo/iconFill.png");
            ammoIconFrameBitmap = new Bitmap("Images/GUI/HealthBar/Ammo/iconFrame.png");
        }
    }

    /**
     * Both tutorial skeletons read tutorialSceneScale and tutorialPanelScale, so
     * loadTutorialScales must run first. loadFont only copies a reference.
     */
    public static void loadTutorialAssets() {
        loadTutorialScene();
        loadTutorialPanel();
        loadFont();
    }

    public static void loadLeaderboardAssets() {
        if (leaderboardSkeleton == null) {
            leaderboardSkeleton = new SkeletonAsset("Images/GUI/leaderboard/button/", 1.0f);
        }
    }

    /**
     * The level-select skeletons are built only while viewLevelSelectSkeleton is null; the tick
     * and cloud-sync loaders are guarded separately.
     */
    public static void loadLevelAssets() {
        if (viewLevelSelectSkeleton == null) {
            loadViewLevelSelect();
        }
        loadLevelSelectTicks();
        loadCloudSync();
    }

    /**
     * The currency icons reload on every call because loadCurrencyIcons has no guard; the check
     * bitmap is created once.
     */
    public static void loadMenuAssets() {
        load();
        loadButtons();
        loadCurrencyIcons();
        loadNoAdsIcon();
        if (checkBitmap == null) {
            checkBitmap = new Bitmap("Images/GUI/viewLevelSelect/check.png");
        }
    }

    /**
     * Disposes both level-select skeletons and nulls them, so loadLevelAssets builds them again on
     * its next call.
     */
    public static void releaseLevelAssets() {
        if (viewLevelSelectSkeleton != null) viewLevelSelectSkeleton.dispose();
        if (viewLevelSelectPalletteSkeleton != null) viewLevelSelectPalletteSkeleton.dispose();
        viewLevelSelectSkeleton = null;
        viewLevelSelectPalletteSkeleton = null;
    }

    /**
     * The buttons skeleton is disposed, but the currency icons are only nulled through
     * resetCurrencyIcons, not disposed.
     */
    public static void releaseMenuAssets() {
        if (buttonsSkeleton != null) buttonsSkeleton.dispose();
        buttonsSkeleton = null;
        resetCurrencyIcons();
    }

    public static void loadControllerAssets() {
        load();
        // The controller skeleton is the guard for the marker and both arrow bitmaps. releaseAll
        // also disposes the arrow bitmaps through their fields.
        if (controllerMenuSkeleton == null) {
            controllerMenuSkeleton = new SkeletonAsset("Images/GUI/controlsMapping/", 1.0f);
            markerBitmap = new Bitmap("Images/GUI/controlsMapping/marker.png");
            arrowLeftBitmap = new Bitmap("Images/GUI/controlsMapping/arrowLeft.png");
            arrowRightBitmap = new Bitmap("Images/GUI/controlsMapping/arrowRight.png");
        }
    }

    public static void setDimEnabled(boolean enabled) {
        dimEnabled = enabled;
    }

    /**
     * Starts the VFX, AdditiveVFX and FireVFX pools in that order; this class keeps no pool state
     * of its own.
     */
    public static void initPools() {
        VFX.initVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        FireVFX.initFireVFXPool();
    }

    /**
     * Disposes what load, loadAssets, loadResultScreenAssets and loadControllerAssets built; the
     * shared bitmaps are disposed once.
     */
    public static void release() {
        // The array lists one name per distinct Bitmap, so each shared result-screen bitmap is
        // disposed once. resultPanel, for example, stands for the four other panel aliases. Null
        // entries, from loaders that never ran, are skipped.
        Bitmap[] owned = {overlayBitmap, resultPanel, resultRow, retryButton, retryButtonPressed, exitButton, exitButtonPressed,
                shareButtonNormal, shareButtonPressed, circleBackground, boosterIcon, cooldownRing, markerBitmap, arrowLeftBitmap, arrowRightBitmap};
        for (Bitmap bitmap : owned) {
            if (bitmap != null) bitmap.dispose();
        }
        if (controllerMenuSkeleton != null) controllerMenuSkeleton.dispose();
        // Every alias is nulled in chained assignments, so the loaders' null guards, such as
        // resultPanel, circleBackground and controllerMenuSkeleton, let them build fresh objects
        // next time.
        overlayBitmap = resultPanel = resultsPanel = panelBitmap = panelBackground = clearPanelBitmap = null;
        resultRow = statRow = statRowBitmap = rowIcon = labelRowBitmap = null;
        retryButton = retryButtonNormal = retryButtonUp = retryButtonPressed = retryButtonDown = null;
        exitButton = exitButtonUp = menuButtonNormal = clearButton = missionFrame1 = null;
        exitButtonPressed = exitButtonDown = menuButtonPressed = clearButtonPressed = missionFrame2 = null;
        shareButtonNormal = shareButtonPressed = circleBackground = boosterIcon = cooldownRing = markerBitmap = null;
        arrowLeftBitmap = arrowRightBitmap = null;
        controllerMenuSkeleton = null;
    }
}
