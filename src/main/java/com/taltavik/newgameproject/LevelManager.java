/*
 * Holds all campaign and survival-mode state in static fields and persists progress through
 * PrefsStore. initGameMode builds the mode list first. For mode 1 it then parses levelInfo.json
 * into levels and the name index, reads the last-unlocked value, decodes the packed star string
 * into each Level, and sets unlock flags. selectLevel, selectLevelById and the survival selectors
 * set currentLevel and currentMode, which getMapPath and getSurvivalMapPath read later. Stars are
 * kept in two places: slotCount decoded from one packed string, and the levelStars map loaded from
 * per-level keys.
 */
package com.taltavik.newgameproject;

import app.action.Action2;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.core.GameModeConfig;
import app.currency.EnergyGate;
import app.currency.SideMissionManager;
import app.debug.GameLog;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.screens3.LevelSelectScreen;
import app.screens3.SplashScreen;
import app.store.ShopManager;
import app.store.UpgradeStats;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.RandomBag;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Loads the campaign levels, tracks star ratings and unlock progress,
 * and resolves map paths for campaign and survival modes.
 */
public class LevelManager {

	/**
	 * Levels are kept in JSON order, so list position i is the index passed to Level.fromJson.
	 */
	public static ObjectList levels;

	public static boolean levelsLocked;

	public static RandomBag activeGameState;

	public static int selectedIndex;

	public static GameModeConfig currentMode;

	public static int gameMode;

	/**
	 * Keyed by level index + 1 and filled from per-level prefs keys, separately from each Level's
	 * slotCount.
	 */
	public static KeyValueMap levelStars = new KeyValueMap();

	/**
	 * Maps "AREA<area>_MISSION<mission>" to a position in levels.
	 */
	public static KeyValueMap levelIndexByName = new KeyValueMap();

	public static boolean initialized = false;


	public static ObjectList gameModes = new ObjectList();

	public static int reservecount;

	public static int bonusCount;

	public static int lastLevelIndex;

	public static int lastLevelUnlocked;

	public static Level currentLevel;
	/**
	 * Holds two decimal characters per level, starting with the level at position 1.
	 */
	public static StringBuffer starData;

public static int getGameMode() {
	return gameMode;
}
/**
 * Returns true for indices at or above lastLevelUnlocked. loadLevelData negates this, so there a
 * level is marked unlocked only when its index is below lastLevelUnlocked. For example,
 * lastLevelUnlocked 3 unlocks indices 0 to 2.
 */
public static boolean isLevelUnlocked(int levelIndex) {
	return levelIndex >= lastLevelUnlocked;
}
public static void clearCurrentLevel() {
	currentLevel = null;
}
public static void setLevelStars(Level level, int stars) {
	levels.indexOf(level);
	level.slotCount = stars;
}

public static void setGameMode(int gameMode) {
	LevelManager.gameMode = gameMode;
}
/**
 * For each of the four slots this looks up a shop item by the level's power value, and uses the
 * level's recommended name when the lookup returns null.
 */
public static void selectLevel(Level level) {
	currentLevel = level;
	currentLevel.ratingLabel = ShopManager.findPistol(currentLevel.pistolPower);
	if (currentLevel.ratingLabel == null)
		currentLevel.ratingLabel = currentLevel.pistolRecommended;
	currentLevel.secondaryName = ShopManager.findRifle(currentLevel.riflePower);
	if (currentLevel.secondaryName == null)
		currentLevel.secondaryName = currentLevel.rifleRecommended1;
	currentLevel.tertiaryName = ShopManager.findSecondRifle(currentLevel.riflePower);
	if (currentLevel.tertiaryName == null)
		currentLevel.tertiaryName = currentLevel.rifleRecommended2;
	currentLevel.extraMission = ShopManager.findMeleeItem(currentLevel.meleePower);
	if (currentLevel.extraMission == null)
		currentLevel.extraMission = currentLevel.meleeRecommended;
}

public static boolean isMode22() {
	// True only when bonusCount is exactly 22; isMode11 and isMode33 work the same way.
	if (bonusCount == 22){
		return true;
	}
	return false;
}

public static void selectSurvivalMode(int id) {
	// The loop has no break, so if several configs share an id, each of them has applyConfig run
	// and the last one becomes currentMode.
	for (int i = 0;i < gameModes.size(); i++) {
		if(((GameModeConfig)gameModes.get(i)).modeId == id) {
			currentMode = (GameModeConfig)gameModes.get(i);
			((GameModeConfig)gameModes.get(i)).applyConfig();
		}
	}
}

public static void selectSurvivalModeByName(String mode) {
	for (int i = 0;i < gameModes.size(); i++) {
		if(((GameModeConfig)gameModes.get(i)).modeName.equals(mode)) {
			currentMode = (GameModeConfig)gameModes.get(i);
			((GameModeConfig)gameModes.get(i)).applyConfig();
			ArmoryLoadout.loadArmoury(currentMode.modeId);
			// For every mode except the campaign (1001), two unhide actions run on the singleton
			// of the gamemanager LevelManager.
			if (currentMode.modeId != 1001){
				Action2[] actions = GeometryUtil.parseActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);

				for(int j = 0; j < actions.length; j++) {
					actions[j].perform(com.taltavik.gamemanager.LevelManager.getInstance(), null);
				}
			}
		}
	}
}

/**
 * Converts the compact format, which has one two-character rating per area after a four-character
 * prefix, into one pair per level. Each "area-mission" entry in levelSplit.json is turned into the
 * end index of that area, and the rating is repeated end minus the previous end times. For
 * example, ends 5 and 8 with data "xxxx0302" give "03" five times, then "02" three times. The old
 * key is removed and the result is stored under the _NEW key. levelIndexByName must already be
 * filled.
 */
public static String expandStarData(StringBuffer levelStarData) {
	String strData = levelStarData.substring(4);
	String starst = "";
	JsonReader reader = new JsonReader();
	JsonValue root = reader.parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
	int areaIndex = 0;
	int count = 0;
	int k = 0;
	while (k < strData.length()) {
		String[] range = GeometryUtil.split(root.getString(areaIndex),"-");
		int levelIndex = getLevelIndex(Integer.parseInt(range[0]),Integer.parseInt(range[1]));
		String starValue = strData.substring(k, k + 2);
		for (int l = 0; l < levelIndex - count; l++) {
			starst = starst + starValue;
		}
		count = levelIndex;
		areaIndex++;
		k += 2;
	}
	PrefsStore.remove("InGameRankKeyEpisode1");
	PrefsStore.putString("InGameRankKeyEpisode1_NEW",starst);
	return starst;
}

public static void resetUsableItems() {
	ArmoryLoadout.resetLoadout();
	ArmoryLoadout.onLoadHook();
	// Lives are refilled only when they are at or below zero.
	if (PlayerProgress.getLives() <= 0){
		PlayerProgress.resetLives();
	}
	ShopManager.setItemMultiplier("adrenaline", 0);
	ShopManager.setItemMultiplier(UpgradeStats.Pickups.lifeKey, 0);
	ShopManager.setItemMultiplier(UpgradeStats.Pickups.bulletsKey, 0);
}

public static void resetUsableItemsWithAirstrike() {
	ArmoryLoadout.resetLoadout();
	ArmoryLoadout.onLoadHook();
	if (PlayerProgress.getLives() <= 0){
		PlayerProgress.resetLives();
	}
	// This variant also clears gadget purchases and zeroes the airstrike multiplier.
	GadgetManager.clearPurchases(null);
	ShopManager.setItemMultiplier("airstrike", 0);
	ShopManager.setItemMultiplier("adrenaline", 0);
	ShopManager.setItemMultiplier(UpgradeStats.Pickups.lifeKey, 0);
	ShopManager.setItemMultiplier(UpgradeStats.Pickups.bulletsKey, 0);
}

public static void loadLevelStars() {
	// The old key takes priority over the _NEW key while it still exists.
	if(PrefsStore.getString("InGameRankKeyEpisode1", null) != null) {
		starData = new StringBuffer(PrefsStore.getString("InGameRankKeyEpisode1", ""));
	}else {
		starData = new StringBuffer(PrefsStore.getString("InGameRankKeyEpisode1_NEW", ""));
	}
	int starDataIndex = 0;
	// An empty string gets "00" for each level. A string shorter than the level count minus 4 is
	// treated as the compact per-area format and expanded.
	if(starData.toString().equals("")) {
		for(int l = 0; l < levels.size(); l++) {
			starData.append("00");
		}
	}else if(starData.length() < levels.size()-4) {
		String starsExpanded = expandStarData(starData);
		starData = new StringBuffer(starsExpanded);
	}
	// Padding to 2*(size-1) characters ensures that every level after position 0 has a pair to
	// parse.
	while (starData.length() < 2 * (levels.size() - 1)) {
		starData.append("00");
	}
	// The loop starts at 1, so the level at position 0 never gets a rating. Pair j goes to the
	// level at position j+1, and any nonzero value marks that level completed. For example, "0300"
	// gives position 1 three stars and leaves position 2 at 0.
	for (int k = 1; k < levels.size(); k++) {
		String byte1 = ""+starData.charAt(starDataIndex) + starData.charAt(starDataIndex + 1);
		((Level) levels.get(k)).slotCount = Integer.parseInt(byte1);
		if(((Level) levels.get(k)).slotCount > 0) {
			((Level) levels.get(k)).setCompleted(true);
		}
		starDataIndex += 2;
	}
}

public static void initSurvival() {
}
public static void loadLastLevelUnlocked() {
	// Defaults to 1 and writes the value back, so the key exists after the first load.
	lastLevelUnlocked = Integer.parseInt(PrefsStore.getString("lastLevelUnlocked_NEW", "1"));
	PrefsStore.putString("lastLevelUnlocked_NEW" , lastLevelUnlocked+"");
}


public static void startGame() {
	// currentMode must be set before this call. The campaign mode 1001 uses view 506, and every
	// other mode uses 500.
	if(currentMode.modeId != 1001) {
		GameController.resetGameView(500);
	} else {
		GameController.resetGameView(506);
	}
}

public static void setLastLevelUnlocked(int i) {
	// Stores one past the given index and persists it.
	lastLevelUnlocked = i + 1;
	PrefsStore.putString("lastLevelUnlocked_NEW" , lastLevelUnlocked+"");
}

public static void selectLevelById(int levelIndex) {
	// Selecting a level by id also switches to the campaign mode 1001 before selectLevel runs.
	// While levels are locked the call is ignored.
	if (levelsLocked)
		return;
	for (int k = 0; k < levels.size(); k++) {
		Level level = (Level) levels.get(k);
		if (levelIndex == level.getLevelIndex()) {
			selectSurvivalMode(1001);
			selectLevel(level);
			return;
		}
	}
	GameLog.log("Level not found in list: " + levelIndex);
}

public static void unlockFirstLevel() {
	getLevelById(1).setUnlocked(true);
}

public static void unlockNextLevel() {

	// Treats the level index as the list position. On the last level, index + 1 is past the end of
	// the list, so nothing is unlocked there.
	if (currentLevel.getLevelIndex() + 1 >= levels.size())
		return;
	Level next = (Level) levels.get(currentLevel.getLevelIndex() + 1);
	// lastLevelUnlocked only advances. When the next index is at or above it, the value becomes
	// next index + 1.
	if (isLevelUnlocked(next.getLevelIndex())){
		setLastLevelUnlocked(next.getLevelIndex());
	}
	((Level) levels.get(currentLevel.getLevelIndex() + 1)).setUnlocked(true);
	next.setUnlocked(true);
}

public static void resetState() {
	// levelStars, levelIndexByName and gameModes are not cleared here.
	levels = new ObjectList();
	levelsLocked = false;
	activeGameState = null;
	selectedIndex = 0;
	currentMode = null;
	gameMode = 0;
	currentLevel = null;
	initialized = false;
	lastLevelUnlocked = 0;
	reservecount = 0;
	bonusCount = 0;
	lastLevelIndex = 0;
	starData = null;
}




/**
 * Levels and the name index must be filled before loadLastLevelUnlocked and loadLevelStars run,
 * because decoding the star data needs the level count and the name lookup.
 */
public static void loadLevelData() {
	
	levelIndexByName = new KeyValueMap();
	levels = new ObjectList();

	JsonReader json = new JsonReader();
	JsonValue mainJson = json.parse(Gdx.files.internal("jsonFiles/levelInfo.json"));

	for (int i = 0; i < mainJson.get(0).size; i++) {

		Level level = Level.fromJson(i, mainJson.get(0).get(i));

		levelIndexByName.put("AREA" + level.getAreaId() + "_MISSION" + level.getMission(), i);

		levels.add(level);
	}
	lastLevelIndex = levels.size() - 1;

	loadLastLevelUnlocked();
	loadLevelStars();

	for (int i = 0; i < levels.size(); i++) {
		((Level) levels.get(i)).setUnlocked(!isLevelUnlocked(((Level) levels.get(i)).getLevelIndex()));
	}
	GameUtils.load();
	// The background clear runs only while the FORCE_CLEAR_STORAGE flag is absent and
	// interstitialLevelCap is not -999. Once the flag is stored, later loads mark the splash done
	// directly.
	if (PrefsStore.getString("FORCE_CLEAR_STORAGE", null) == null ) {
		if (GameController.interstitialLevelCap != -999)
			forceClearStorage();
		else
			SplashScreen.splashDone = true;
	} else SplashScreen.splashDone = true;
}

public static void forceClearStorage() {

	new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				System.out.println("deleteAllExtractedMaps");
				PrefsStore.putString("FORCE_CLEAR_STORAGE", "true");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs after the try block, so the splash is marked done even if storing the flag
			// throws.
			SplashScreen.splashDone = true;
		}
	}).start();
}

public static String getLevelName(int index) {
	// Returns the level's area id, not its name.
	Level level = findLevelById(index);
	return level.getAreaId();
}

public static int getStarRating(Level level) {
	return level.slotCount;
}

public static Level getCurrentLevel() {
	return currentLevel;
}

public static boolean isGameplayActive() {
	// True when GameplayScreen has no current screen.
	return app.screens3.GameplayScreen.currentScreen == null;
}

public static GameModeConfig getSurvivalModeById(int id) {
	for (int i = 0;i < gameModes.size(); i++) {
		if(id == ((GameModeConfig)gameModes.get(i)).modeId) {
			return (GameModeConfig)gameModes.get(i);
		}
	}
	return null;
}

public static int getLastLevelUnlocked() {
	return lastLevelUnlocked;
}

public static Level getLevelById(int i) {
	for (int k =0 ;k< levels.size(); k++) {
		Level l = (Level) levels.get(k);
		if (i == l.getLevelIndex()) return l;
	}
	return null;
}

public static Level getLevelByArea(int area,int mission) {
	// The mission is zero-padded, so area 2 and mission 3 look up "AREA2_MISSION03". An unknown
	// key cannot be unboxed into an int.
	int j = (Integer)(levelIndexByName.get("AREA" + area + "_MISSION" + padTwoDigits(mission)));
	return (Level) levels.get(j);
}

public static Level findLevelById(int levelIndex) {
	for (int k =0 ;k< levels.size(); k++) {
		if (levelIndex == ((Level) levels.get(k)).getLevelIndex()) 
			return (Level) levels.get(k);
	}
	return null;
}

public static String getMapFolder(Level level) {
	// The area is always prefixed with "0", for example version 1, area 2, mission 03 gives
	// "maps/episode1/area02/mission03".
	return "maps/" + "episode" + level.getVersion() + "/" + "area" + "0" + level.getAreaId() + "/mission" + level.getMission();
}

public static int getLevelIndex(int areaID , int missionID) {
	return (Integer)(levelIndexByName.get("AREA" + areaID + "_MISSION" + padTwoDigits(missionID)));
}

public static String getMapPath(Level level) {
	// When ads are disabled and a reward is granted, the path points to testmap/test.map beside
	// the code source location. Backslash separators are converted to forward slashes.
	if ((!GameController.isAdsEnabled && GameController.isRewardGranted)) {
		try {
			String path = new File(LevelManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			path = path.substring(0, path.lastIndexOf("\\")) + "\\testmap\\test.map";
			path = path.replace("\\", "/");
			
			return path;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	// Any non-campaign mode is delegated to getSurvivalMapPath. With mode 1001 or no mode, that
	// method calls back here, and the campaign branch below is taken.
	if(currentMode != null && currentMode.modeId != 1001)
		return getSurvivalMapPath();
	
	if(currentMode != null && currentMode.modeId != 1001)
		return getSurvivalMapPath();
	else {
		// The prologue has a fixed path. Every other level uses "<folder>/mission<mission>.map".
		if (level.getName().equalsIgnoreCase("prologue")) {
			return "maps/episode1/prologue/prologue.map";
		}
		return getMapFolder(level) + "/mission" + level.getMission() + ".map";
	}
}

public static int getLevelStars(int levelId) {
	return (Integer) levelStars.get(levelId);
}
public static int getLevelCount() {
	return levels.size();
}

public static String getSurvivalMapPath() {
	if(currentMode != null) {
		// Modes 1002 and 1004 use smaller map variants on low-memory devices. Modes 1006 and 1007
		// take the path from the side-mission unlock info. Unknown ids return null.
		switch (currentMode.modeId) {
		case 1001:
			return getMapPath(getCurrentLevel());
		case 1002:
			//SAVIOUR PATH
			if (PlatformService2.isLowMemoryDevice())
				return "maps/survival/saviour_1GB/saviour.map";
			else
				return "maps/survival/saviour/saviour.map";
		case 1004:
			//mercenary PATH
			if (PlatformService2.isLowMemoryDevice())
				return "maps/survival/mercenary_1GB/mercenary.map";
			else
				return "maps/survival/mercenary/mercenary.map";
		case 1007: case 1006:
			return ((EnergyGate)(SideMissionManager.unlockInfo)).mapPath;
		case 1008:
			return "maps/survival/bossRush/bossRush.map";
		case 1009:
			return "maps/survival/timeTrial/timeTrial.map";
		case 1005:
			return "maps/survival/bossAreas/bossAreas.map";
		default:
			return null;
		}
	}
	return getMapPath(getCurrentLevel());
}

public static String padTwoDigits(int val) {
	// 7 gives "07" and 12 gives "12".
	if (val < 10)
		return "0" + val;
	return "" + val;
}

public static String getSurvivalModeName(int id) {
	for (int k =0 ;k< gameModes.size(); k++) {
		if (id == ((GameModeConfig)gameModes.get(k)).modeId)
			return ((GameModeConfig)gameModes.get(k)).modeName;
	}
	return "";
}

public static void loadLevelStarInfo() {
	// Loads keys for levels 1 through unlockedLevels, each defaulting to 0.
	for(int i = 0; i < LevelSelectScreen.unlockedLevels; i++) {
		levelStars.put(i+1, Integer.parseInt(PrefsStore.getString("LevelStarInfo_Level" + (i+1), "0")));
	}
}

public static void saveStarRating(float progress) {
	// Progress below 40 gives 1 star, below 70 gives 2, otherwise 3; for example, 65 gives 2.
	if (progress < 40) {
		levelStars.put(currentLevel.getLevelIndex()+1, 1);
	} else if (progress < 70) {
		levelStars.put(currentLevel.getLevelIndex()+1, 2);
	} else {
		levelStars.put(currentLevel.getLevelIndex()+1, 3);
	}
	// The latest rating is always written under the "Current" key. The best-rating key is left
	// alone when it already holds a higher value, for example a stored 3 is kept after a new 2.
	PrefsStore.putString("LevelStarInfo_LevelCurrent" + (currentLevel.getLevelIndex()+1), "" + levelStars.get(currentLevel.getLevelIndex()+1));	
	if(PrefsStore.getString("LevelStarInfo_Level" + (currentLevel.getLevelIndex()+1), "0") != null) {
		if(Integer.parseInt(PrefsStore.getString("LevelStarInfo_Level" + (currentLevel.getLevelIndex()+1), "0")) > ((Integer) levelStars.get(currentLevel.getLevelIndex()+1)).intValue())
			return;
	}
	PrefsStore.putString("LevelStarInfo_Level" + (currentLevel.getLevelIndex()+1), "" + levelStars.get(currentLevel.getLevelIndex()+1));
}

public static Level getNextLevel() {
	if (levelsLocked)
		return null;
	// If currentLevel is not in the list, indexOf gives -1 and the level at position 0 is
	// returned.
	int index = levels.indexOf(currentLevel);

	if (index == levels.size() - 1)
		return null;

	return (Level) levels.get(index + 1);

}


public static void initSurvivalModes() {
	// Each call rebuilds the list of eight mode configs, discarding any earlier ones.
	gameModes = new ObjectList();
	gameModes.add( new GameModeConfig(1001));
	gameModes.add( new GameModeConfig(1002)); //SAVIOUR
	gameModes.add( new GameModeConfig(1004)); //mercenary
	gameModes.add( new GameModeConfig(1005)); //Boss Areas
	gameModes.add( new GameModeConfig(1007));
	gameModes.add( new GameModeConfig(1006));
	gameModes.add( new GameModeConfig(1008)); //Boss Rush
	gameModes.add( new GameModeConfig(1009)); //Time Trial

}


public static void initGameMode(int gameMode) {
	initSurvivalModes();
	setGameMode(gameMode);
	// Mode 1 loads the campaign data and mode 2 calls the empty initSurvival. Any other value
	// loads nothing but still marks the manager initialized.
	switch (gameMode) {
	case 1:
		loadLevelData();
		break;
	case 2:
		initSurvival();
		break;
	}
	initialized = true;
	levelsLocked = false;
	SideMissionManager.load();
}

public static boolean isMode33() {
	if (bonusCount == 33){
		return true;
	}
	return false;
}


public static boolean isMode11() {
	if (bonusCount == 11){
		return true;
	}
	return false;
}

public static boolean isMultipleOfFive(int level) {
	// Zero and negative multiples of 5 also return true.
	return level%5 == 0;
}

}
