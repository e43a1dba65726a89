/*
 * Holds the game's shared animation, event and screen tables, plus small classifiers for numeric
 * ids. Most ints are the result of PlatformService2.hashString on a fixed name, grouped into
 * nested classes by object kind. Alias classes such as Tank, MotherBot, CrateAnimations and
 * BOMB_SITE copy those values under names for particular entities. Screen ids are handled in two
 * directions: screenIdFromName turns a screen name into an id by substring match, and
 * CinematicNames turns an id into step strings, node names and map paths. A set of wrapper classes
 * (Lookup, ScreenInfo, Screens and others) forwards to those tables. Each hashed value is computed
 * once, when its declaring class is first initialized, and aliases copy the value their source
 * held at that moment.
 */
package com.taltavik.newgameproject;

import app.common.PlatformService2;
import app.screens.ArmoryTutorialScreen;

/**
 * Only static members follow. Nested classes reach outer fields by simple name (Heading, Idle,
 * TutorialPanel), so using one of them also initializes this outer class and runs every hash
 * declared at this level.
 */
public class AnimationNames {

    /**
     * Public and not final, so any code can reassign it; readers get whatever value it holds when
     * they read it, not a fixed text.
     */
    public static String deleteOldLevelsBuffer = "DELETE_OLD_LEVELS_BUFFER";


    /**
     * Each hash is a method call made while the class initializes, so none of these ints is a
     * compile-time constant. They cannot be switch case labels, and callers must compare them with
     * == or if chains.
     */
    public static final int test = PlatformService2.hashString("test");
    public static final int test2 = PlatformService2.hashString("test2");
    public static final int test3 = PlatformService2.hashString("test3");
    
    /**
     * off and on are reused further down as lightsOff and lightsOn, so changing either literal
     * changes both names.
     */
    public static final int off = PlatformService2.hashString("off");
    public static final int on = PlatformService2.hashString("on");
    /**
     * These four lever values are copied by the switch aliases near the end of the class. There,
     * switchOn takes leverOffToOn and switchOff takes leverOnToOff.
     */
    public static final int leverOnIdle = PlatformService2.hashString("lever_on_idle");
    public static final int leverOffIdle = PlatformService2.hashString("lever_off_idle");
    public static final int leverOnToOff = PlatformService2.hashString("lever_on_to_off");
    public static final int leverOffToOn = PlatformService2.hashString("lever_off_to_on");

    /**
     * A nested holder is initialized apart from the outer class, so heavyGunStand is hashed on its
     * first use and not when the outer fields are.
     */
    public static class HeavyGunAnims {
        public static final int heavyGunStand = PlatformService2.hashString("heavyGunStand");
    }

    public static final int springNormal = PlatformService2.hashString("springNormal");
    public static final int spring = PlatformService2.hashString("spring");
    public static final int evilNormal = PlatformService2.hashString("evilnormal");
    /**
     * The hashed text is exactly evilAttck as written. Renaming the field changes nothing, but
     * editing the literal changes the id every caller compares against.
     */
    public static final int evilAttack = PlatformService2.hashString("evilAttck");
    public static final int scare = PlatformService2.hashString("scare");
    public static final int scareBlast = PlatformService2.hashString("scareBlast");
    public static final int in = PlatformService2.hashString("in");
    public static final int out = PlatformService2.hashString("out");
    /**
     * The field is named animA, but the hashed text is the single letter a.
     */
    public static final int animA = PlatformService2.hashString("a");
    public static final int animALanding = PlatformService2.hashString("a_landing");
    public static final int land = PlatformService2.hashString("land");
    /**
     * stand hashes the same text as WalkerAnims.stand and ShootStandAnims.stand.
     */
    public static final int stand = PlatformService2.hashString("stand");
    public static final int l2R = PlatformService2.hashString("l2R");
    public static final int parachuteIdle = PlatformService2.hashString("parachute_idle");
    /**
     * idle is copied by Heading.IDLE, Idle.name and TutorialPanel.IDLE. ButtonAnims,
     * IdleBlastAnims and BombAnims each hash the same text idle for their own idle field.
     */
    public static final int idle = PlatformService2.hashString("idle");
    public static final int parachuteLanding = PlatformService2.hashString("parachute_landing");
    public static final int landing = PlatformService2.hashString("landing");


    /**
     * The first block declares fresh hashes of GUI event names, and the block from enter onward
     * mostly renames those hashes under shorter names.
     */
    public static class MenuEventIds {
        public static final int controlIn = PlatformService2.hashString("control_in");
        public static final int controlOut = PlatformService2.hashString("control_out");
        /**
         * The hashed literal is controlIdle in camel case, while its neighbours use underscores;
         * only the exact text given to hashString counts.
         */
        public static final int controlIdle = PlatformService2.hashString("controlIdle");


        public static final int controlPauseIn = PlatformService2.hashString("control_pause_in");
        public static final int controlPauseOut = PlatformService2.hashString("control_pause_out");
        public static final int controlButton1Press = PlatformService2.hashString("controlbutton1Press");
        public static final int controlButton2Press = PlatformService2.hashString("controlbutton2Press");
        public static final int controlChangePositionPress = PlatformService2.hashString("control_changePositionPress");


        public static final int leaderButtonIdle = PlatformService2.hashString("leaderButtonIdle");
        /**
         * The literal spells achivement exactly as written, and that text is what gets hashed.
         */
        public static final int leaderButtonIdleAchivementPress = PlatformService2.hashString("leaderButtonIdle_achivement_press");
        public static final int leaderButtonIdleLeaderBoardPress = PlatformService2.hashString("leaderButtonIdle_leaderBoard_press");
        public static final int leaderButtonOff = PlatformService2.hashString("leaderButton_off");
        public static final int leaderButtonOn = PlatformService2.hashString("leaderButton_on");

        
        public static final int pauseScreenIdle = PlatformService2.hashString("pauseScreenIdle");
        public static final int pauseExit = PlatformService2.hashString("pauseExit");
        public static final int pauseIdle = PlatformService2.hashString("pauseIdle");
        public static final int resumeClick = PlatformService2.hashString("resumeClick");
        public static final int countdown = PlatformService2.hashString("countdown");
        public static final int restartClick = PlatformService2.hashString("restartClick");
        public static final int exitClick = PlatformService2.hashString("exitClick");




        public static final int settingIdleControlsPress = PlatformService2.hashString("settingIdle_controls_press");
        public static final int settingIdleFacebookPress = PlatformService2.hashString("settingIdle_facebook_press");
        public static final int settingIdleFeedbackPress = PlatformService2.hashString("settingIdle_feedback_press");

        public static final int musicOff = PlatformService2.hashString("music_off");
        public static final int musicOn = PlatformService2.hashString("music_on");
        public static final int soundOff = PlatformService2.hashString("sound_off");
        public static final int soundOn = PlatformService2.hashString("sound_on");
        public static final int vibrationOff = PlatformService2.hashString("vibration_off");
        public static final int vibrationOn = PlatformService2.hashString("vibration_on");
        public static final int settingOff = PlatformService2.hashString("setting_off");
        public static final int settingOn = PlatformService2.hashString("setting_on");
        public static final int settingIdle = PlatformService2.hashString("settingIdle");

        public static final int shopIdleBulletPress = PlatformService2.hashString("shopIdle_bullet_press");
        public static final int shopIdleLivePress = PlatformService2.hashString("shopIdle_live_press");
        public static final int shopOn = PlatformService2.hashString("shop_on");
        public static final int shopIdle = PlatformService2.hashString("shopIdle");
        public static final int shopOff = PlatformService2.hashString("shop_off");
        /**
         * Each alias reads a field declared above it. Java rejects a simple-name forward reference
         * in a static initializer, so these lines must stay below their sources.
         */
        public static final int enter = controlIn;
        public static final int enterAlt = controlPauseIn;
        public static final int exit = controlOut;
        public static final int idle = controlIdle;
        public static final int selectButton1 = controlButton1Press;
        public static final int selectButton2 = controlButton2Press;
        public static final int selectCustom = controlChangePositionPress;
        /**
         * pauseEnter and pauseReenter are fresh hashes, not copies, even though they sit among the
         * aliases.
         */
        public static final int pauseEnter = PlatformService2.hashString("pauseEnter");
        public static final int pauseReenter = PlatformService2.hashString("pauseReenter");
        /**
         * pauseReturn and exitLevel both copy pauseExit, so they hold one value. A caller cannot
         * tell the two apart by id.
         */
        public static final int pauseReturn = pauseExit;
        public static final int resume = resumeClick;
        public static final int restart = restartClick;
        public static final int exitLevel = pauseExit;
        /**
         * exitToMenu copies countdown, so it holds the hash of countdown and not of any exit name.
         */
        public static final int exitToMenu = countdown;
        /**
         * settingsIdle, with an s, copies settingIdle, so both spellings give the same id.
         */
        public static final int settingsIdle = settingIdle;

    }

    /**
     * Three lookups keyed by screen id, each returning null for ids it does not list. Their id
     * lists differ: 508 appears in all three, while 524 and 525 have map lists but no node list.
     * Callers must null-check each result on its own.
     */
    public static class CinematicNames {
        public static String getPrimaryCinematic(int screenId) {
            if (isReserved(screenId)) {
            }
            // Both paths end here, so this returns null for every screenId.
            return null;
        }

        /**
         * Returns one comma-joined string of steps, each written as verb>target (playCinematic or
         * custom), in the order written, not an array like the other two lookups.
         */
        public static String getCinematicForScreen(final int screenID) {
            if (isReserved(screenID)) {
                if (ArmoryTutorialScreen.cinematicPending) {
                    return "playCinematic>Cinematic_Node.007,playCinematic>Cinematic_Node.003,playCinematic>Cinematic_Node.004,custom>showAllBackPanel";
                }
                return "playCinematic>Cinematic_Node.005,playCinematic>Cinematic_Node.001,playCinematic>Cinematic_Node.008,custom>triggerGUIEvent";
            } else if (screenID == 508) {
                //Main Menu Screen
                return "playCinematic>s_Cinematic_Node.003,playCinematic>s_Cinematic_Node.001,playCinematic>s_Cinematic_Node.007,playCinematic>s_Cinematic_Node.018,playCinematic>s_Cinematic_Node.020,playCinematic>characterAnim_Cinematic_Node.027";
            }
            // Any id that neither the isReserved branch nor the 508 branch takes returns null, so
            // callers must handle a missing step list.
            return null;
        }

        /**
         * Each listed id gets a freshly built array on every call, so a caller may change the
         * returned array without affecting later calls.
         */
        public static String[] getCinematicNodes(int screenID) {
            if (screenID == 523) {
                return new String[]{"cm_Cinematic_Node", "cm_Cinematic_Node.007"};
            }
            if (screenID == 515) {
                // 515 returns the same three node names as 517, 518 and 519 below. These are the
                // four ids isShopScreen accepts.
                return new String[]{"Cinematic_Node.003", "Cinematic_Node", "Cinematic_Node.017"};
            }
            if (screenID == 508) {
                // 508 is the id screenIdFromName returns for any name containing menu.
                return new String[]{"menu_Cinematic_Node.003", "characterAnim_Cinematic_Node.003"};
            }
            if (screenID == 509) {
                return new String[]{"Cinematic_Node", "Cinematic_Node.004"};
            }
            if (screenID == 514) {
                return new String[]{"survivalOptionPanel_Cinematic_Node.001"};
            }

            if (screenID == 505) {
                return new String[]{"levelSelectGUI_Cinematic_Node.017"};
            }

            // 518 is listed here and in isShopScreen, though none of the names screenIdFromName
            // checks produces it.
            if (screenID == 517 || screenID == 518 || screenID == 519) {
                return new String[]{"Cinematic_Node.003", "Cinematic_Node", "Cinematic_Node.017"};
            }
            // The four crate ids each get one node. For example,
            // screenIdFromName("selectCrateWithRare") gives 529, and that id maps to
            // chest_Cinematic_Node.004.
            if (screenID == 526) {
                return new String[]{"chest_Cinematic_Node.017"};
            }

            if (screenID == 527) {
                return new String[]{"chest_Cinematic_Node.001"};
            }

            if (screenID == 528) {
                return new String[]{"chest_Cinematic_Node.005"};
            }

            if (screenID == 529) {
                return new String[]{"chest_Cinematic_Node.004"};
            }
            // 525 and 524, which do have map lists, fall through to null here, as do the ids that
            // have no maps.
            return null;
        }

        /**
         * Returns map paths for a screen, most written as path|GUI. As with the node lookup, each
         * hit builds a new array.
         */
        public static String[] getCinematicMaps(int screenID) {
            if (screenID == 523) {
                return new String[]{"maps/GUI/controlsMapping/controlsMapping.map|GUI"};
            }
            if (screenID == 515) {
                return new String[]{"maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI", "maps/GUI/IAPPurchaseScreen/IAPPurchaseScreen.map|GUI"};
            }
            if (screenID == 508) {
                // 508 loads four maps, the shared Settings and TopPanel among them, and is the
                // only id here with characterAnimation.
                return new String[]{"maps/GUI/MainScreen/MainScreen.map|GUI", "maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI", "maps/GUI/characterAnimation/characterAnimation.map|GUI"};
            }
            if (screenID == 509) {
                return new String[]{"maps/GUI/CharacterSelect/CharacterSelect.map|GUI", "maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI"};
            }
            if (screenID == 514) {
                return new String[]{"maps/GUI/loadOutPanel/loadOutPanel.map|GUI", "maps/GUI/Settings/Settings.map|GUI", "maps/GUI/survivalOptionPanel/survivalOptionPanel.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI"};
            }
            if (screenID == 505) {
                // The last path here has no |GUI suffix, and neither does 524's single path, so
                // entries come in two forms.
                return new String[]{"maps/GUI/LevelSelectGUI/levelSelectGUI.map|GUI", "maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI", "maps/GUI/loadOutPanel/loadOutPanel.map|GUI", "maps/GUI/LevelSelectScreen/levelSelect.map"};
            }
            if (screenID == 517 || screenID == 518 || screenID == 519) {
                return new String[]{"maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI", "maps/GUI/IAPPurchaseScreen/IAPPurchaseScreen.map|GUI"};
            }

            if (screenID == 525) {
                return new String[]{"maps/GUI/openCrate/openCrate.map|GUI"};
            }

            // 526 to 529 share one list, while 525 has only its own single map above.
            if (screenID == 526 || screenID == 527 || screenID == 528 || screenID == 529) {
                return new String[]{"maps/GUI/Settings/Settings.map|GUI", "maps/GUI/TopPanel/TopPanel.map|GUI", "maps/GUI/chestScreen/chestScreen.map|GUI"};
            }

            if (screenID == 524) {
                return new String[]{"maps/GUI/gunTryMap/gunTryMap.map"};
            }

            // Ids screenIdFromName can return but not listed here, such as 500, 502, 504 and 506,
            // get null, so needsPreload reports false for them.
            return null;
        }
    }

    /**
     * Mutable field holding the same number as the final QUIT_DIALOG_ID below; reassigning it does
     * not change that constant, so the two can differ.
     */
    public static int primaryCode = 2008;
    /**
     * Mutable field holding the same number as the final STORE_DIALOG_ID.
     */
    public static int secondaryCode = 4;
    /**
     * 65536 is 2 to the 16th and is exact in a float. For example, 131072 / fixedScale gives 2.0.
     */
    public static float fixedScale = 65536.0f;
    /**
     * Public and not final, so these strings can be replaced at run time before they are used.
     */
    public static String firstAchievementId = "YOUR_PLAY_GAMES_ID_1";
    public static String secondAchievementId = "YOUR_PLAY_GAMES_ID_2";
    /**
     * Two distinct, non-final request codes; a comparison against either uses whatever value the
     * field holds at that moment.
     */
    public static int firstRequestCode = 12357;
    public static int secondRequestCode = 12359;

    /**
     * Matches by String.contains in a fixed order and returns the first hit. The test is
     * case-sensitive, and a null name throws NullPointerException at the first check.
     */
    public static int screenIdFromName(String name) {
        // menu is tested first, so a name containing both menu and shop maps to 508, not 515.
        if (name.contains("menu")) return 508;
        if (name.contains("gameplay")) return 500;
        if (name.contains("help")) return 504;
        if (name.contains("character")) return 509;
        if (name.contains("survival")) return 514;
        if (name.contains("shop")) return 515;
        // levelSelect is case-sensitive, so a name like levelselect matches nothing here.
        if (name.contains("levelSelect")) return 505;
        if (name.contains("goldPurchase")) return 519;
        if (name.contains("cashPurchase")) return 517;
        if (name.contains("credits")) return 502;
        if (name.contains("story")) return 506;
        if (name.contains("openCrate")) return 525;
        if (name.contains("selectCrateWithCommon")) return 527;
        if (name.contains("selectCrateWithLegendary")) return 528;
        if (name.contains("selectCrateWithRare")) return 529;
        if (name.contains("selectCrate")) return 526;

        // 0 means no pattern matched. None of the CinematicNames lookups lists 0, so every one of
        // them returns null for it.
        return 0;
    }

    /**
     * Unlike the other groups these ints are not final. buttonStates copies them when it
     * initializes, so a later reassignment here does not reach buttonStates.
     */
    public static class ButtonAnims {
        public static int entry = PlatformService2.hashString("entry");
        public static int clicked = PlatformService2.hashString("clicked");
        public static int idle = PlatformService2.hashString("idle");
        public static int exit = PlatformService2.hashString("exit");
    }

    /**
     * Answers false for every id, so isEnabled answers true and isScrollLocked false for every id.
     */
    public static boolean isReserved(int id) {
        return false;
    }

    public static boolean isControlKey(int id) {
        // The groups overlap: 49 is also in isNumericGroup, 318 in isSpecialKeyGroup, 4004 in
        // isHardwareKey and 316 in isRange36To39. One id can therefore satisfy several
        // classifiers.
        return isDpadKey(id) || id == 34 || id == 344 || id == 317 || id == 318 || id == 319 || id == 2001 || id == 2002 || id == 2003 || id == 4004 || id == 49 || id == 316;
    }

    public static boolean isHardwareKey(int id) {
        return id == 7000 || id == 4003 || id == 4004 || id == 4001 || id == 7000 || id == 4002;
    }

    public static boolean isDpadKey(int id) {
        // The five ids 19 to 23 are contiguous, so this equals 19 <= id && id <= 23.
        return id == 19 || id == 20 || id == 21 || id == 22 || id == 23;
    }

    public static boolean isRange36To39(int id) {
        // Despite the name, 316 also passes, so five values answer true: 36, 37, 38, 39 and 316.
        return (36 <= id && id <= 39) || id == 316;
    }

    public static boolean isRange300To308(int id) {
        // Both bounds are inclusive, so nine values pass, 300 through 308.
        return 300 <= id && id <= 308;
    }

    public static boolean isSpecialKeyGroup(int id) {
        return id == 62 || id == 318 || id == 53 || id == 346 || id == 61 || id == 84 || id == 54;
    }

    public static boolean isNumericGroup(int id) {
        // The ids 45 to 49 are contiguous, and 49 also counts as a control key.
        return id == 45 || id == 46 || id == 47 || id == 48 || id == 49;
    }
    
    public static boolean isKeyGroup5000(int id) {
        // Accepts exactly 5001 to 5004; the order of the tests does not change the result.
        return id == 5001 || id == 5003 || id == 5002 || id == 5004;
    }

    public static boolean isShopScreen(int id) {
        // 517 and 519 come from the cashPurchase and goldPurchase names and 515 from shop.
        // isSpecialScreen and contains both answer with this test.
        return id == 515 || id == 519 || id == 517 || id == 518;
    }

    /**
     * GameOverAnim renames three of these values.
     */
    public static class LevelSelectAnims {
        public static final int levelSelectClick = PlatformService2.hashString("levelSelectClick");
        public static final int levelFailedIdle = PlatformService2.hashString("levelFailedIdle");
        public static final int bg = PlatformService2.hashString("bg");
        /**
         * Hashes the same text as MenuEventIds.resumeClick.
         */
        public static final int resumeClick = PlatformService2.hashString("resumeClick");
    }

    /**
     * CrateAnimations renames these by rarity and stage.
     */
    public static class CrateAnims {
        public static final int aboutToOpenCom = PlatformService2.hashString("aboutToOpenCom");
        public static final int aboutToOpenLegendary = PlatformService2.hashString("aboutToOpenLegendary");
        public static final int aboutToOpenRare = PlatformService2.hashString("aboutToOpenRare");
        public static final int idleCom = PlatformService2.hashString("idleCom");
        public static final int idleLegendary = PlatformService2.hashString("idleLegendary");
        public static final int idleRare = PlatformService2.hashString("idleRare");
        public static final int openCommon = PlatformService2.hashString("openCommon");
        /**
         * The literal is openlegendary with a lower-case l, unlike openCommon and openRare; that
         * exact text is what gets hashed.
         */
        public static final int openLegendary = PlatformService2.hashString("openlegendary");
        public static final int openRare = PlatformService2.hashString("openRare");
    }

    public static class LootCardAnims {
        public static final int lootCardIdle = PlatformService2.hashString("lootCardIdle");
        public static final int lootCardClick = PlatformService2.hashString("lootCardClick");
    }

    /**
     * States and ids rename these drone values for the machine-gun, heavy and chaser entities.
     */
    public static class DroneAnims {
        public static final int machineGunDroneFly = PlatformService2.hashString("machineGunDroneFly");
        public static final int machineGunDroneShoot = PlatformService2.hashString("machineGunDroneShoot");
        public static final int destroyed = PlatformService2.hashString("destroyed");
        public static final int heavyDroneFly = PlatformService2.hashString("heavyDroneFly");
        public static final int heavyDroneShoot = PlatformService2.hashString("heavyDroneShoot");
        /**
         * destroyedHeavy and destroyedHealer pass the same text, destroyed, as destroyed above,
         * and so do WalkerAnims, TierAnims and BombAnims.
         */
        public static final int destroyedHeavy = PlatformService2.hashString("destroyed");
        public static final int healerDroneFly = PlatformService2.hashString("healerDroneFly");
        public static final int healerDroneShoot = PlatformService2.hashString("healerDroneShoot");
        public static final int healerDroneShoot2 = PlatformService2.hashString("healerDroneShoot2");
        public static final int destroyedHealer = PlatformService2.hashString("destroyed");
    }

    public static class MasterSlaveAnims {
        public static final int slave = PlatformService2.hashString("slave");
        public static final int masterAnticipation =  PlatformService2.hashString("master_anticipation");
        public static final int master = PlatformService2.hashString("master");
    }


    public static class WalkerAnims {
        public static final int walkForward = PlatformService2.hashString("walkForward");
        public static final int destroyed = PlatformService2.hashString("destroyed");
        public static final int stand = PlatformService2.hashString("stand");
    }

    /**
     * Every literal here starts with an underscore. hunterDestroyed hashes _hunterdestroyed, with
     * a lower-case d.
     */
    public static class HawkAnims {
        public static final int hawk = PlatformService2.hashString("_hawk");
        public static final int hawkDestroyed = PlatformService2.hashString("_hawkDestroyed");
        public static final int hawkFlip = PlatformService2.hashString("_hawkFlip");
        public static final int hawkStandToPlayerRideEnemy = PlatformService2.hashString("_hawkStandToPlayerRide_enemy");
        public static final int hawkPlayerRide = PlatformService2.hashString("_hawkPlayerRide");
        public static final int hawkPlayerRideToStand = PlatformService2.hashString("_hawkPlayerRideToStand");
        public static final int hawkStandToPlayerRide = PlatformService2.hashString("_hawkStandToPlayerRide");
        public static final int hawkShoot = PlatformService2.hashString("_hawkShoot");
        public static final int hunter = PlatformService2.hashString("_hunter");
        public static final int hunterDestroyed = PlatformService2.hashString("_hunterdestroyed");
        public static final int hurt = PlatformService2.hashString("_hurt");

    }

    /**
     * MachineGun, and through it SubmarineGun, reads these two values.
     */
    public static class ShootStandAnims {
        public static final int shoot = PlatformService2.hashString("shoot");
        public static final int stand = PlatformService2.hashString("stand");
    }

    /**
     * The seven weapon names carry a leading underscore and the jump names do not. HumanEnemy
     * renames the whole group.
     */
    public static class WeaponAnims {
        public static final int bazooka= PlatformService2.hashString("_bazooka");
        public static final int heavy= PlatformService2.hashString("_heavy");
        public static final int multi= PlatformService2.hashString("_multi");
        public static final int gun=  PlatformService2.hashString("_gun");
        public static final int gunShield=  PlatformService2.hashString("_gunShield");
        public static final int knifeShield=  PlatformService2.hashString("_knifeShield");
        public static final int knife=  PlatformService2.hashString("_knife");
        public static final int jumpStart=  PlatformService2.hashString("jumpStart");
        public static final int jumpLoop=  PlatformService2.hashString("jumpLoop");
        public static final int jumpEnd=  PlatformService2.hashString("jumpEnd");
        public static final int rollJumpStart=  PlatformService2.hashString("rollJumpStart");
        public static final int rollJumpLoop=  PlatformService2.hashString("rollJumpLoop");
        public static final int rollJumpEnd=  PlatformService2.hashString("rollJumpEnd");
        /**
         * jumpLoopAlt passes the same text, jumpLoop, as jumpLoop above, so HumanEnemy.extraMix
         * and HumanEnemy.jumpLoop hash one name.
         */
        public static final int jumpLoopAlt=  PlatformService2.hashString("jumpLoop");
    }

    public static class ModeAnims {
        /**
         * Manual is capitalized in the literal while auto and fly are not. fly is the same text
         * FlyAnims hashes.
         */
        public static final int manual = PlatformService2.hashString("Manual");
        public static final int auto = PlatformService2.hashString("auto");
        public static final int fly = PlatformService2.hashString("fly");
    }

    /**
     * MotherBot renames most of these. brake and brake2 lack the leading underscore the rest use.
     */
    public static class EnemyAnims {
        public static final int shoot = PlatformService2.hashString("_shoot");
        public static final int destroyed = PlatformService2.hashString("_destroyed");
        public static final int stand = PlatformService2.hashString("_stand");
        public static final int walk = PlatformService2.hashString("_walk");
        public static final int hurt = PlatformService2.hashString("_hurt");
        public static final int playerRide = PlatformService2.hashString("_playerRide");
        /**
         * The _enemy variant is not used by MotherBot, whose ENTER takes standToPlayerRide
         * instead.
         */
        public static final int standToPlayerRideEnemy = PlatformService2.hashString("_standToPlayerRide_enemy");
        public static final int playerRideToStand = PlatformService2.hashString("_playerRideToStand");
        public static final int standToPlayerRide = PlatformService2.hashString("_standToPlayerRide");
        public static final int walkBackward = PlatformService2.hashString("_walkBackward");
        public static final int flip = PlatformService2.hashString("_flip");
        public static final int brake = PlatformService2.hashString("brake");
        public static final int brake2 = PlatformService2.hashString("brake2");
    }

    /**
     * VehicleAnims and RideAnims hash the same nine texts, so matching fields hold the same
     * values. Helicopter reads this group and the submarines read RideAnims.
     */
    public static class VehicleAnims {
        public static final int idle = PlatformService2.hashString("_idle");
        public static final int shoot = PlatformService2.hashString("_shoot");
        public static final int destroyed = PlatformService2.hashString("_destroyed");
        public static final int standToPlayerRideEnemy = PlatformService2.hashString("_standToPlayerRide_enemy");
        public static final int playerRide = PlatformService2.hashString("_playerRide");
        public static final int hurt = PlatformService2.hashString("_hurt");
        public static final int playerRideToStand = PlatformService2.hashString("_playerRideToStand");
        public static final int standToPlayerRide = PlatformService2.hashString("_standToPlayerRide");
        public static final int flip = PlatformService2.hashString("_flip");

    }

    public static class RideAnims {
        public static final int idle = PlatformService2.hashString("_idle");
        public static final int shoot = PlatformService2.hashString("_shoot");
        public static final int destroyed = PlatformService2.hashString("_destroyed");
        public static final int standToPlayerRideEnemy = PlatformService2.hashString("_standToPlayerRide_enemy");
        public static final int playerRide = PlatformService2.hashString("_playerRide");
        public static final int hurt = PlatformService2.hashString("_hurt");
        public static final int playerRideToStand = PlatformService2.hashString("_playerRideToStand");
        public static final int standToPlayerRide = PlatformService2.hashString("_standToPlayerRide");
        public static final int flip = PlatformService2.hashString("_flip");
    }

    /**
     * T1, T3 and T4 have full sets, and T2 and T5 have only some states. Tank reads T1, T3 and T4
     * only, and destroyed has no tier prefix.
     */
    public static class TierAnims {
        public static final int t1RunForward = PlatformService2.hashString("T1_runForward");
        public static final int t1RunBackward = PlatformService2.hashString("T1_runBackward");
        public static final int t1Stand = PlatformService2.hashString("T1_stand");
        public static final int t1Shoot = PlatformService2.hashString("T1_shoot");
        public static final int t1Hurt = PlatformService2.hashString("T1_hurt");
        public static final int t1StandToPlayerRideEnemy = PlatformService2.hashString("T1_standToPlayerRide_enemy");
        public static final int t1PlayerRide = PlatformService2.hashString("T1_playerRide");
        public static final int t1PlayerRideToStand = PlatformService2.hashString("T1_playerRideToStand");
        public static final int t1StandToPlayerRide = PlatformService2.hashString("T1_standToPlayerRide");
        public static final int t1Flip = PlatformService2.hashString("T1_flip");
        public static final int t2RunForward = PlatformService2.hashString("T2_runForward");
        public static final int t2Stand = PlatformService2.hashString("T2_stand");
        public static final int t2Shoot = PlatformService2.hashString("T2_shoot");
        public static final int t2Flip = PlatformService2.hashString("T2_flip");
        public static final int t3RunForward = PlatformService2.hashString("T3_runForward");
        public static final int t3RunBackward = PlatformService2.hashString("T3_runBackward");
        public static final int t3Stand = PlatformService2.hashString("T3_stand");
        public static final int t3Shoot = PlatformService2.hashString("T3_shoot");
        public static final int t3Hurt = PlatformService2.hashString("T3_hurt");
        public static final int t3PlayerRide = PlatformService2.hashString("T3_playerRide");
        public static final int t3StandToPlayerRideEnemy = PlatformService2.hashString("T3_standToPlayerRide_enemy");
        public static final int t3PlayerRideToStand = PlatformService2.hashString("T3_playerRideToStand");
        public static final int t3StandToPlayerRide = PlatformService2.hashString("T3_standToPlayerRide");
        public static final int t3Flip = PlatformService2.hashString("T3_flip");
        public static final int t4RunForward = PlatformService2.hashString("T4_runForward");
        public static final int t4RunBackward = PlatformService2.hashString("T4_runBackward");
        public static final int t4Stand = PlatformService2.hashString("T4_stand");
        public static final int t4Hurt = PlatformService2.hashString("T4_hurt");
        public static final int t4Shoot = PlatformService2.hashString("T4_shoot");
        public static final int t4PlayerRide = PlatformService2.hashString("T4_playerRide");
        public static final int t4StandToPlayerRideEnemy = PlatformService2.hashString("T4_standToPlayerRide_enemy");
        public static final int t4PlayerRideToStand = PlatformService2.hashString("T4_playerRideToStand");
        public static final int t4StandToPlayerRide = PlatformService2.hashString("T4_standToPlayerRide");
        public static final int t4Flip = PlatformService2.hashString("T4_flip");
        public static final int t5RunForward = PlatformService2.hashString("T5_runForward");
        public static final int t5Stand = PlatformService2.hashString("T5_stand");
        /**
         * T5 has a start, loop and stop triple for its machine gun, where the other tiers have a
         * single shoot state.
         */
        public static final int t5ShootMachineGunStart = PlatformService2.hashString("T5_shoot_machineGun_start");
        public static final int t5ShootMachineGun = PlatformService2.hashString("T5_shoot_machineGun");
        public static final int t5ShootMachineGunStop = PlatformService2.hashString("T5_shoot_machineGun_stop");
        public static final int t5ShootChaser = PlatformService2.hashString("T5_shoot_chaser");
        public static final int t5Flip = PlatformService2.hashString("T5_flip");
        public static final int destroyed = PlatformService2.hashString("destroyed");
        public static final int t5ShootAirTarget = PlatformService2.hashString("T5_shoot_airTarget");
    }


    /**
     * Shake strength names, from veryVeryTiny up to medium, plus a playerHurt entry.
     */
    public static class CameraShakeAnims {
        public static final int small = PlatformService2.hashString("camShakeSmall");
        public static final int playerHurt = PlatformService2.hashString("camShakePlayerHurt");
        public static final int tiny = PlatformService2.hashString("camShakeTiny");
        public static final int veryTiny = PlatformService2.hashString("camShakeVeryTiny");
        public static final int veryVeryTiny = PlatformService2.hashString("camShakeVeryVeryTiny");
        public static final int medium = PlatformService2.hashString("camShakeMedium");

    }

    /**
     * The wave complete literals contain a space, and that space is part of the hashed text.
     */
    public static class WaveAnims {
        public static final int waveSmall = PlatformService2.hashString("_wave_small");
        public static final int waveInSmall = PlatformService2.hashString("_wave_in_small");
        public static final int waveOutSmall = PlatformService2.hashString("_wave_out_small");
        public static final int nextWave = PlatformService2.hashString("_next_wave");
        public static final int nextWaveIn = PlatformService2.hashString("_next_wave_in");
        public static final int nextWaveOut = PlatformService2.hashString("_next_wave_out");
        /**
         * The space is part of the text given to hashString.
         */
        public static final int waveComplete = PlatformService2.hashString("_wave complete");
        public static final int waveCompleteIn = PlatformService2.hashString("_wave complete_in");
        public static final int waveCompleteOut = PlatformService2.hashString("_wave complete_out");
        public static final int wave = PlatformService2.hashString("_wave");
        public static final int waveIn = PlatformService2.hashString("_wave_in");
        public static final int waveOut = PlatformService2.hashString("_wave_out");

    }

    public static class AppreciationAnims {
        /**
         * These inputs are written as audio paths, not short animation names, and are hashed the
         * same way.
         */
        public static final int awesome = PlatformService2.hashString("audio/gui/appreciation/awesome");
        public static final int epic = PlatformService2.hashString("audio/gui/appreciation/epic");
        public static final int flawless = PlatformService2.hashString("audio/gui/appreciation/flawless");
        public static final int perfect = PlatformService2.hashString("audio/gui/appreciation/perfect");
        public static final int incredible = PlatformService2.hashString("audio/gui/appreciation/incredible");
        public static final int wellDone = PlatformService2.hashString("audio/gui/appreciation/welldone");

        /**
         * A plain, non-final number, not a hash, so it can be reassigned at run time.
         */
        public static int defaultValue = 333;
    }

    /**
     * Bullet, BulletAnimations, MarkerStates and Effects rename some of these values.
     */
    public static class BulletAnims {
        public static final int enemyChaser = PlatformService2.hashString("enemyChaser");
        public static final int enemyGrenade = PlatformService2.hashString("enemyGrenade");
        public static final int enemyBullet02 = PlatformService2.hashString("enemyBullet02");
        public static final int energyBall110 = PlatformService2.hashString("energyBall110");
        public static final int cannonBall = PlatformService2.hashString("cannonBall");
        public static final int hoverBoard = PlatformService2.hashString("hoverBoard");
        public static final int airStrike11 = PlatformService2.hashString("airStrike1.1");
        public static final int airStrike12 = PlatformService2.hashString("airStrike1.2");
        public static final int airStrike13 = PlatformService2.hashString("airStrike1.3");
        public static final int playerBouncingBulletIdle = PlatformService2.hashString("playerBouncingBullet_idle");
        public static final int playerBouncingBullet = PlatformService2.hashString("playerBouncingBullet");
        public static final int playerBouncingBulletIdleCR = PlatformService2.hashString("playerBouncingBullet_idle_CR");
        public static final int playerBouncingBulletCR = PlatformService2.hashString("playerBouncingBullet_CR");
        public static final int airStrikeLand = PlatformService2.hashString("airStrikeLand");
        public static final int airStrike2CR = PlatformService2.hashString("airStrike2_CR");
        public static final int targetLock = PlatformService2.hashString("targetLock");
        public static final int targetMarkerStart = PlatformService2.hashString("targetMarker_start");
        public static final int targetMarkerLoop = PlatformService2.hashString("targetMarker_loop");
        public static final int weakSpot = PlatformService2.hashString("weakSpot");
        public static final int weakSpotIdle = PlatformService2.hashString("weakSpotIdle");
        public static final int airStrike23 = PlatformService2.hashString("airStrike2.3");
        public static final int scifiBullet6_1 = PlatformService2.hashString("scifiBullet6_1");
        public static final int enemyBullet021 = PlatformService2.hashString("enemyBullet02.1");
        public static final int helicopter1Bullet = PlatformService2.hashString("helicopter1_bullet");
        public static final int enemyGrenade4 = PlatformService2.hashString("enemyGrenade4");
        public static final int giantRoboFireBall = PlatformService2.hashString("giantRobo_fireBall");
        public static final int enemyGrenade2 = PlatformService2.hashString("enemyGrenade2");
        public static final int enemyGrenadeHelicopter = PlatformService2.hashString("enemyGrenadeHelicopter");
        public static final int enemyGrenade3 = PlatformService2.hashString("enemyGrenade3");
        public static final int scifiBullet19 = PlatformService2.hashString("scifiBullet19");
        public static final int rocket2 = PlatformService2.hashString("rocket2");
        public static final int wreakBall = PlatformService2.hashString("wreakBall");
        public static final int spikyBall = PlatformService2.hashString("spikyBall");
        public static final int playerMgDrone = PlatformService2.hashString("playerMgDrone");
        public static final int scifiBullet9_1 = PlatformService2.hashString("scifiBullet9_1");
        public static final int scifiBullet9_2 = PlatformService2.hashString("scifiBullet9_2");
        public static final int scifiBullet10_1 = PlatformService2.hashString("scifiBullet10.1");
        public static final int scifiBullet11_1 = PlatformService2.hashString("scifiBullet11_1");
        public static final int rocket3 = PlatformService2.hashString("rocket3");
        public static final int rocketT5 = PlatformService2.hashString("rocket_T5");
        public static final int rocket4 = PlatformService2.hashString("rocket4");
        public static final int rocket5 = PlatformService2.hashString("rocket5");
        public static final int rocket6 = PlatformService2.hashString("rocket6");
        public static final int rocket7 = PlatformService2.hashString("rocket7");
        public static final int rocket8 = PlatformService2.hashString("rocket8");
        public static final int rocket10 = PlatformService2.hashString("rocket10");
        public static final int rocket12 = PlatformService2.hashString("rocket12");
        public static final int rocket15 = PlatformService2.hashString("rocket15");
        public static final int rocket16 = PlatformService2.hashString("rocket16");
        public static final int ceComodo = PlatformService2.hashString("CE_comodo");
        public static final int humanTurretBullet = PlatformService2.hashString("humanTurret_bullet");
        public static final int submarine1Bullet = PlatformService2.hashString("submarine1_bullet");
        public static final int submarine2Bullet = PlatformService2.hashString("submarine2_bullet");
        public static final int scifiBullet21 = PlatformService2.hashString("scifiBullet21");
        public static final int playerMachineGun11 = PlatformService2.hashString("playerMachineGun11");
        public static final int motherTankBullet = PlatformService2.hashString("mother tank_bullet");
        public static final int rocket14 = PlatformService2.hashString("rocket14");
        public static final int rocket11Ninja = PlatformService2.hashString("rocket11_ninja");
        public static final int smallGuyEnemyBullet5 = PlatformService2.hashString("smallGuy_enemyBullet5");
        public static final int energyBall116 = PlatformService2.hashString("energyBall116");
        public static final int energyBall118 = PlatformService2.hashString("energyBall118");
        public static final int energyBall117 = PlatformService2.hashString("energyBall117");
        public static final int spaceGrabberBulletDrop = PlatformService2.hashString("spaceGrabberBullet_drop");
        public static final int spaceGrabberBullet = PlatformService2.hashString("spaceGrabberBullet");
        public static final int shipBossBullet = PlatformService2.hashString("shipBoss_bullet");
        public static final int rocket8Bazooka = PlatformService2.hashString("rocket8_bazooka");
        public static final int machineGunBullet = PlatformService2.hashString("machineGun-bullet");
        public static final int playerMachineGun = PlatformService2.hashString("playerMachineGun");
        public static final int playerMachineGun3 = PlatformService2.hashString("playerMachineGun3");
        public static final int droneMachineGun = PlatformService2.hashString("droneMachineGun");
        public static final int playerMachineGunImpact3 = PlatformService2.hashString("playerMachineGun_impact3");
        public static final int playerHammerGunBullet = PlatformService2.hashString("playerHammerGunBullet");
        public static final int rocket16Water = PlatformService2.hashString("rocket16_water");
        /**
         * These hash wave_small, wave_medium and wave_big without the leading underscore, so they
         * differ from the WaveAnims values.
         */
        public static final int waveSmall = PlatformService2.hashString("wave_small");
        public static final int waveMedium = PlatformService2.hashString("wave_medium");
        public static final int waveBig = PlatformService2.hashString("wave_big");
        /**
         * Copies playerMachineGun, so it must stay below that field; BulletAnimations.animId holds
         * the same value.
         */
        public static final int defaultAnim = playerMachineGun;

    }

    /**
     * Generic stage names (start, loop, end) sit here next to action names.
     */
    public static class ActionAnims {
        public static final int start = PlatformService2.hashString("start");
        public static final int loop = PlatformService2.hashString("loop");
        public static final int end = PlatformService2.hashString("end");
        public static final int airStrike = PlatformService2.hashString("airStrike");
        public static final int customControl = PlatformService2.hashString("customControl");
        public static final int gunSwitching = PlatformService2.hashString("gun_switching");
        public static final int jumpToLowerPlatform = PlatformService2.hashString("jumpToLowerPlatform");
        public static final int switchActivation = PlatformService2.hashString("switchActivation");
        public static final int tankEntry = PlatformService2.hashString("tankEntry");
        public static final int tankExit = PlatformService2.hashString("tankExit");
        public static final int explosive = PlatformService2.hashString("explosive");
        public static final int drone = PlatformService2.hashString("drone");
    }
    /**
     * Explosive renames these three.
     */
    public static class IdleBlastAnims {
        public static final int idle = PlatformService2.hashString("idle");
        public static final int blast= PlatformService2.hashString("blast");
        public static final int afterDie= PlatformService2.hashString("afterDie");
    }

    /**
     * Missile, AirStrikePlane and EnemyBullet all read fly from here.
     */
    public static class FlyAnims {
        public static final int fly = PlatformService2.hashString("fly");
    }
    /**
     * Size variants; bigLeft is a separate hash from big.
     */
    public static class SizeAnims {
        public static final int small = PlatformService2.hashString("small");
        public static final int big = PlatformService2.hashString("big");
        public static final int bigLeft= PlatformService2.hashString("bigLeft");
    }

    /**
     * BOMB_SITE renames these five under other names.
     */
    public static class BombAnims {
        public static final int blink = PlatformService2.hashString("blink");
        public static final int blinkLoop = PlatformService2.hashString("blink_loop");
        public static final int destroyed = PlatformService2.hashString("destroyed");
        public static final int idle = PlatformService2.hashString("idle");
        public static final int bombDefused = PlatformService2.hashString("bombDefused");
    }
    /**
     * shakeAnim, declared below, copies shake, and shakeHeavy is a separate hash.
     */
    public static final int shake = PlatformService2.hashString("shake");
    public static final int shakeHeavy = PlatformService2.hashString("shakeHeavy");
    public static final int shakeAnim = shake;
    /**
     * These read the lever and on/off fields declared near the top, which are already set by the
     * time these lines run.
     */
    public static final int switchOn = leverOffToOn;
    public static final int switchOnIdle = leverOnIdle;
    public static final int switchOff = leverOnToOff;
    public static final int switchOffIdle = leverOffIdle;
    public static final int lightsOn = on;
    public static final int lightsOff = off;
    /**
     * Initialized from literals, so unlike the hashes these two are compile-time constants. They
     * can be case labels, and the compiler copies their values into the classes that use them, so
     * changing one means recompiling those classes.
     */
    public static final int QUIT_DIALOG_ID = 2008;
    public static final int STORE_DIALOG_ID = 4;
    /**
     * A plain literal, not a hash like its neighbours, and also a compile-time constant.
     */
    public static final int saveProgressAnim = 12345;

    public static class Tank {
        /**
         * DIE takes the unprefixed destroyed value, shared by every tier. T2 and T5 have no
         * entries here.
         */
        public static final int DIE = TierAnims.destroyed;
        public static final int TANK1_STAND = TierAnims.t1Stand, TANK1_MOVE_FORWARD = TierAnims.t1RunForward, TANK1_MOVE_BACKWARD = TierAnims.t1RunBackward;
        public static final int TANK1_SHOOT = TierAnims.t1Shoot, TANK1_HURT = TierAnims.t1Hurt, TANK1_ENTER = TierAnims.t1StandToPlayerRide;
        public static final int TANK1_READY_FOR_ENTER = TierAnims.t1PlayerRide, TANK1_EXIT = TierAnims.t1PlayerRideToStand, TANK1_TURN = TierAnims.t1Flip;
        public static final int TANK3_STAND = TierAnims.t3Stand, TANK3_MOVE_FORWARD = TierAnims.t3RunForward, TANK3_MOVE_BACKWARD = TierAnims.t3RunBackward;
        public static final int TANK3_SHOOT = TierAnims.t3Shoot, TANK3_HURT = TierAnims.t3Hurt, TANK3_ENTER = TierAnims.t3StandToPlayerRide;
        public static final int TANK3_READY_FOR_ENTER = TierAnims.t3PlayerRide, TANK3_EXIT = TierAnims.t3PlayerRideToStand, TANK3_TURN = TierAnims.t3Flip;
        public static final int TANK4_STAND = TierAnims.t4Stand, TANK4_MOVE_FORWARD = TierAnims.t4RunForward, TANK4_MOVE_BACKWARD = TierAnims.t4RunBackward;
        public static final int TANK4_SHOOT = TierAnims.t4Shoot, TANK4_HURT = TierAnims.t4Hurt, TANK4_ENTER = TierAnims.t4StandToPlayerRide;
        public static final int TANK4_READY_FOR_ENTER = TierAnims.t4PlayerRide, TANK4_EXIT = TierAnims.t4PlayerRideToStand, TANK4_TURN = TierAnims.t4Flip;
    }

    /**
     * Every value comes from EnemyAnims, so its leading-underscore names apply here.
     */
    public static class MotherBot {
        public static final int STAND = EnemyAnims.stand, MOVE_FORWARD = EnemyAnims.walk, MOVE_BACKWARD = EnemyAnims.walkBackward, SHOOT = EnemyAnims.shoot;
        public static final int DIE = EnemyAnims.destroyed, HURT = EnemyAnims.hurt, ENTER = EnemyAnims.standToPlayerRide;
        public static final int READY_FOR_ENTER = EnemyAnims.playerRide, EXIT = EnemyAnims.playerRideToStand, TURN = EnemyAnims.flip;
    }

    public static class Helicopter {
        /**
         * FLY is the idle value, and there is no SHOOT entry. ENTER takes standToPlayerRide, not
         * the _enemy variant.
         */
        public static final int FLY = VehicleAnims.idle, DIE = VehicleAnims.destroyed, HURT = VehicleAnims.hurt, ENTER = VehicleAnims.standToPlayerRide;
        public static final int READY = VehicleAnims.playerRide, EXIT = VehicleAnims.playerRideToStand, TURN = VehicleAnims.flip;
    }

    public static class LaserSubmarine {
        /**
         * IDLE and SWIM both take RideAnims.idle, so the two names give one value.
         */
        public static final int IDLE = RideAnims.idle, SWIM = RideAnims.idle, SHOOT = RideAnims.shoot, DIE = RideAnims.destroyed, HURT = RideAnims.hurt;
        public static final int ENTER = RideAnims.standToPlayerRide, READY = RideAnims.playerRide, EXIT = RideAnims.playerRideToStand;
    }

    /**
     * Inherits the static fields, so RoundingSubmarine.IDLE is LaserSubmarine.IDLE. Reading it
     * through this name initializes only LaserSubmarine, the class that declares the field.
     */
    public static class RoundingSubmarine extends LaserSubmarine {
    }

    public static class MachineGun {
        public static final int IDLE = ShootStandAnims.stand, SHOOT = ShootStandAnims.shoot;
    }

    /**
     * Inherits IDLE and SHOOT from MachineGun, so both names give the same values.
     */
    public static class SubmarineGun extends MachineGun {
    }

    public static class States {
        /**
         * Reads the machine-gun drone values; DEATH is the shared destroyed value.
         */
        public static final int IDLE = DroneAnims.machineGunDroneFly, ATTACK = DroneAnims.machineGunDroneShoot, DEATH = DroneAnims.destroyed;
    }

    public static class ids {
        /**
         * heavyDie and chaserDie read destroyedHeavy and destroyedHealer, which hash the same text
         * as destroyed. The chaser names read the healer drone values.
         */
        public static final int heavyStand = DroneAnims.heavyDroneFly, heavyAttack = DroneAnims.heavyDroneShoot, heavyDie = DroneAnims.destroyedHeavy;
        public static final int chaserStand = DroneAnims.healerDroneFly, chaserAttack = DroneAnims.healerDroneShoot;
        public static final int chaserUnlimitedAttack = DroneAnims.healerDroneShoot2, chaserDie = DroneAnims.destroyedHealer;
    }

    public static class Effects {
        /**
         * Both effect ids take playerMachineGunImpact3, so they are equal.
         */
        public static final int DRONE_BULLET_EFFECT_ID = BulletAnims.playerMachineGunImpact3, UNLIMITED_BULLET_EFFECT_ID = BulletAnims.playerMachineGunImpact3;
    }

    public static class CrateAnimations {
        /**
         * Each rarity maps idle, opening and opened onto the CrateAnims idle, aboutToOpen and open
         * values.
         */
        public static final int commonIdle = CrateAnims.idleCom, commonOpening = CrateAnims.aboutToOpenCom, commonOpened = CrateAnims.openCommon;
        public static final int rareIdle = CrateAnims.idleRare, rareOpening = CrateAnims.aboutToOpenRare, rareOpened = CrateAnims.openRare;
        public static final int legendaryIdle = CrateAnims.idleLegendary, legendaryOpening = CrateAnims.aboutToOpenLegendary, legendaryOpened = CrateAnims.openLegendary;
    }

    public static class LootCard {
        public static final int IDLE = LootCardAnims.lootCardIdle, REVEAL = LootCardAnims.lootCardClick;
    }

    public static class GameOverAnim {
        /**
         * levelSelectOut takes levelSelectClick and resumeOut takes resumeClick, so these hold
         * click hashes under exit names.
         */
        public static final int idle = LevelSelectAnims.levelFailedIdle, levelSelectOut = LevelSelectAnims.levelSelectClick, resumeOut = LevelSelectAnims.resumeClick;
    }

    public static class Explosive {
        /**
         * explode takes blast and exploded takes afterDie.
         */
        public static final int idle = IdleBlastAnims.idle, explode = IdleBlastAnims.blast, exploded = IdleBlastAnims.afterDie;
    }

    public static class BOMB_SITE {
        /**
         * Each name takes the BombAnims value written beside it: BLAST plays the blink_loop hash,
         * EXPLODE the destroyed hash, and SET the bombDefused hash.
         */
        public static final int IDLE = BombAnims.idle, BLINK = BombAnims.blink, BLAST = BombAnims.blinkLoop, EXPLODE = BombAnims.destroyed, SET = BombAnims.bombDefused;
    }

    public static class Bullet {
        /**
         * launch and ignite are fresh hashes, and missileFly copies FlyAnims.fly. Reading any
         * field here first initializes FlyAnims and BulletAnims.
         */
        public static final int missileLaunch = PlatformService2.hashString("launch"), missileIgnite = PlatformService2.hashString("ignite"), missileFly = FlyAnims.fly;
        /**
         * airStrikeBomb and airStrikeBombAlt take the 1.1 and 1.2 strike values, and idleAnimation
         * takes the bouncing bullet idle.
         */
        public static final int airStrikeBomb = BulletAnims.airStrike11, airStrikeBombAlt = BulletAnims.airStrike12, idleAnimation = BulletAnims.playerBouncingBulletIdle;
    }

    public static class HumanEnemy {
        /**
         * The jump names for each weapon take the WeaponAnims weapon suffixes, not jump
         * animations. chaserJump takes multi.
         */
        public static final int bazookaJump = WeaponAnims.bazooka, heavyJump = WeaponAnims.heavy, chaserJump = WeaponAnims.multi;
        public static final int pistolJump = WeaponAnims.gun, shieldJump = WeaponAnims.gunShield, knifeJump = WeaponAnims.knife;
        /**
         * extraMix takes jumpLoopAlt, which hashes the same text as jumpLoop, so extraMix equals
         * jumpLoop below.
         */
        public static final int knifeShieldJump = WeaponAnims.knifeShield, extraMix = WeaponAnims.jumpLoopAlt;
        public static final int jumpStart = WeaponAnims.jumpStart, jumpLoop = WeaponAnims.jumpLoop, jumpEnd = WeaponAnims.jumpEnd;
        public static final int rollStart = WeaponAnims.rollJumpStart, rollLoop = WeaponAnims.rollJumpLoop, rollEnd = WeaponAnims.rollJumpEnd;
    }

    public static class Missile {
        /**
         * Reading this initializes Bullet, which in turn initializes FlyAnims and BulletAnims.
         */
        public static final int launch = Bullet.missileLaunch;
    }

    public static class AirStrikePlane {
        /**
         * Same value as EnemyBullet.fly and Bullet.missileFly.
         */
        public static final int fly = FlyAnims.fly;
    }

    public static class EnemyBullet {
        public static final int fly = FlyAnims.fly;
    }

    public static class BulletAnimations {
        public static final int animId = BulletAnims.playerMachineGun;
    }

    public static class MarkerStates {
        /**
         * fire takes the looping target-marker value, not targetMarkerStart.
         */
        public static final int fire = BulletAnims.targetMarkerLoop;
    }

    public static class Special {
        public static final int dieLoop = PlatformService2.hashString("dieLoop");
    }

    public static class Vehicle {
        /**
         * Takes VehicleAnims.idle, which equals RideAnims.idle.
         */
        public static final int defaultAnim = VehicleAnims.idle;
    }

    public static class Heading {
        /**
         * Reads the outer idle field, so using Heading initializes the outer class with all of its
         * top-level hashes.
         */
        public static final int IDLE = idle;
    }

    public static class Idle {
        public static final int name = idle;
    }

    public static class characterAnimation {
        /**
         * The hashed text matches the characterAnimation map name listed for screen 508.
         */
        public static final int id = PlatformService2.hashString("characterAnimation");
    }

    public static class buttonStates {
        /**
         * Copies the mutable ButtonAnims values at initialization. released takes exit, and locked
         * is a fresh hash.
         */
        public static final int idle = ButtonAnims.idle, pressed = ButtonAnims.clicked, released = ButtonAnims.exit;
        public static final int locked = PlatformService2.hashString("locked");
    }

    public static class TutorialPanel {
        /**
         * All three read outer fields: SHOW is in, HIDE is out and IDLE is idle.
         */
        public static final int SHOW = in, IDLE = idle, HIDE = out;
    }

    public static class HudSlot {
        /**
         * Three slot names, each a separate hash.
         */
        public static final int WORLD = PlatformService2.hashString("world"), TOP = PlatformService2.hashString("top"), BOTTOM = PlatformService2.hashString("bottom");
    }

    public static class CounterAnims {
        /**
         * Round and timer stages, each a separate hash.
         */
        public static final int roundEnter = PlatformService2.hashString("roundEnter"), roundShow = PlatformService2.hashString("roundShow");
        public static final int roundHold = PlatformService2.hashString("roundHold"), roundExit = PlatformService2.hashString("roundExit");
        public static final int roundIdle = PlatformService2.hashString("roundIdle"), timerEnter = PlatformService2.hashString("timerEnter");
        public static final int timerShow = PlatformService2.hashString("timerShow"), timerHold = PlatformService2.hashString("timerHold");
        public static final int timerReady = PlatformService2.hashString("timerReady"), timerCount = PlatformService2.hashString("timerCount");
        public static final int timerCountLoop = PlatformService2.hashString("timerCountLoop"), timerExit = PlatformService2.hashString("timerExit");
    }

    /**
     * The screen tables under the names the screens use; each entry is a CinematicNames lookup.
     */
    public static class Lookup {
        public static String primaryFor(int screenId) {
            // Same result as ScreenInfo.getActions and ViewTable.getViewName.
            return CinematicNames.getCinematicForScreen(screenId);
        }

        public static String[] secondaryFor(int screenId) {
            // secondaryFor and lookup both return the map list, not the node list; getNamedActions
            // is the route to node names.
            return CinematicNames.getCinematicMaps(screenId);
        }

        public static String[] lookup(int screenId) {
            return CinematicNames.getCinematicMaps(screenId);
        }

        public static String getActionName(int screenId) {
            // Goes through getPrimaryCinematic, not getCinematicForScreen like primaryFor, and so
            // returns null for every id.
            return CinematicNames.getPrimaryCinematic(screenId);
        }

        public static String[] getNamedActions(int screenId) {
            // The only wrapper here that reaches getCinematicNodes.
            return CinematicNames.getCinematicNodes(screenId);
        }
    }

    public static class ScreenInfo {
        public static String getActions(int screenId) {
            return CinematicNames.getCinematicForScreen(screenId);
        }

        public static String[] getAssetPaths(int screenId) {
            // Returns the map paths, including the path|GUI form, as CinematicNames gives them.
            return CinematicNames.getCinematicMaps(screenId);
        }
    }

    public static class ScreenLookup {
        public static String[] getScreenData(int screenId) {
            // Gives the same array contents as Screens.namesFor, ScreenData.forScreen and
            // screenTable.get.
            return CinematicNames.getCinematicMaps(screenId);
        }
    }

    public static class Screens {
        /**
         * A literal, so a compile-time constant. 505 is the id screenIdFromName returns for
         * levelSelect names.
         */
        public static final int switchTarget = 505;

        public static String[] namesFor(int screenId) {
            return CinematicNames.getCinematicMaps(screenId);
        }
    }

    public static class ScreenData {
        public static String[] forScreen(int screenId) {
            return CinematicNames.getCinematicMaps(screenId);
        }
    }

    public static class ViewTable {
        public static String getViewName(int screenId) {
            return CinematicNames.getCinematicForScreen(screenId);
        }
    }

    public static class screenTable {
        public static String[] get(int screenId) {
            return CinematicNames.getCinematicMaps(screenId);
        }
    }

    public static int getViewId(String name) {
        // getViewId, getId and getScreenId all return screenIdFromName's result, including 0 when
        // no pattern matches.
        return screenIdFromName(name);
    }

    public static int getId(String name) {
        return screenIdFromName(name);
    }

    public static int getScreenId(String name) {
        return screenIdFromName(name);
    }

    public static boolean isSpecialScreen(int id) {
        // contains answers with the same shop test.
        return isShopScreen(id);
    }

    /**
     * Screens that load maps of their own.
     */
    public static boolean needsPreload(int id) {
        // True only for ids getCinematicMaps lists. For example, gameplay maps to 500, which has
        // no list, so the answer is false, while menu maps to 508, which has four maps, so the
        // answer is true.
        return CinematicNames.getCinematicMaps(id) != null;
    }

    public static boolean isEnabled(int id) {
        // Inverse of isReserved, so this is true for every id.
        return !isReserved(id);
    }

    public static boolean isScrollLocked(int id) {
        // Same answer as isReserved, so false for every id.
        return isReserved(id);
    }

    public static boolean contains(int id) {
        // Another name for isShopScreen, so only 515, 517, 518 and 519 answer true.
        return isShopScreen(id);
    }
    /**
     * Entity-type groups by the class ID each entity is built with: 100 the player, 337
     * LaserNode, 351 DamagingObject, 432 EnemyCustomAnim (every map enemy), 312 AirStrikePlane,
     * 8999 PathPlatform and 9001 RideableVehicle. Only the player (100) is kept when a wave
     * rebuilds its entities.
     */
    public static boolean isPersistentObject(int id) {
        // isIgnoredTarget tests the same id, so changing the player's id means changing both
        // methods.
        return id == 100;
    }

    /**
     * Laser nodes and damaging objects stay where the map puts them.
     */
    public static boolean isStationary(int id) {
        // 337 is also the id tested by isCrushable and isInSecondaryGroup, and 351 appears only
        // here.
        return id == 337 || id == 351;
    }

    public static boolean isAirborne(int id) {
        // Delegates so that isAirborne and isFlying always agree on one id, 312.
        return isFlying(id);
    }

    /**
     * The air strike plane is the one entity that flies on its own.
     */
    public static boolean isFlying(int id) {
        // The single id 312; isAirborne gives the same answer.
        return id == 312;
    }

    /**
     * The army truck carries the enemies that ride it.
     */
    public static boolean isCarrier(int id) {
        // Only 9001 is a carrier; no other classifier here tests it.
        return id == 9001;
    }

    /**
     * A charging player smashes a laser node outright (humans get their death animation instead).
     */
    public static boolean isCrushable(int id) {
        // The same id as isInSecondaryGroup and one of the two in isStationary.
        return id == 337;
    }

    /**
     * The moving path platform that enemies and switches stand on.
     */
    public static boolean isPlatform(int id) {
        // Only 8999 passes; isPlatformType gives the same answer.
        return id == 8999;
    }

    public static boolean isPlatformType(int id) {
        // Delegates so both names keep one id.
        return isPlatform(id);
    }

    /**
     * A hammer bullet takes no damage from the player that threw it.
     */
    public static boolean isIgnoredTarget(int id) {
        // Same id as isPersistentObject, so the two lists move together.
        return id == 100;
    }

    /**
     * Kills of map enemies count as enemies killed, kills of laser nodes as the second group;
     * anything else that dies as an enemy counts as unmatched.
     */
    public static boolean isInPrimaryGroup(int id) {
        // Only 432 counts here, and 337 goes to the secondary group. An id in neither group
        // returns false from both methods.
        return id == 432;
    }

    public static boolean isInSecondaryGroup(int id) {
        // Shares 337 with isCrushable and isStationary.
        return id == 337;
    }
}
