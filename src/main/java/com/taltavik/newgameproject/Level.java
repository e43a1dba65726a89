/*
 * Describes one game level, built from a JSON entry by fromJson, which fills fields through
 * loadFields and then sets the unlock state and a per-level update-rect scale. The static helpers
 * read shared state from LevelManager, ArmoryLoadout and ShopManager rather than from an instance.
 * getLevelLabel chooses the caption for the current screen. needsUpgrade compares the equipped
 * weapons' shop item counters against power thresholds that come from either the current mode or
 * the current level.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import app.screens3.LevelSelectScreen;
import app.store.ScaledVector;
import app.store.ShopManager;

public class Level {
    public int levelIndex;
    public String version;
    public String displayName;
    public String levelName;
    public String areaId;
    public String label;
    public String mission;
    public String extraMission;
    /**
     * Defaults to 2 when the JSON has no updateRectScale key; fromJson can still override it with
     * 1.5 for two specific area and mission pairs.
     */
    public float updateRectScale = 2;
    public String ratingLabel;
    public String rifleRecommended1;
    public String rifleRecommended2;
    public String meleeRecommended;
    public String pistolRecommended;
    public boolean isBossLevel;
    public boolean completed;
    public boolean unlocked;
    /**
     * Holds exactly four entries, so a levelGold array longer than four in the JSON makes
     * loadFields throw.
     */
    public int[] levelGold = new int[4];
    public int riflePower;
    public int pistolPower;
    public int meleePower;
    public boolean lastMission;
    public boolean alwaysUnlocked;
    public boolean removeDeco;
    public MODE mode;
    public int area;
    public String secondaryName;
    public String tertiaryName;
    public int slotCount;
    /**
     * Defaults to 1, but loadFields always replaces it, and debug mode replaces it with 0.
     */
    public int staminaRequired = 1;

    public static int instanceCount = 0;

    public int getStaminaRequired() {
        return this.staminaRequired;
    }


    public Level(int index) {
        this.levelIndex = index;
    }

    public static String getLevelLabel() {
        // Shows the current level's name on any screen except level select. The "" + concatenation
        // turns a null display name into the text "null" instead of throwing.
        if (!(GameManager.currentCanvas instanceof LevelSelectScreen) && LevelManager.getCurrentLevel() != null) {
            return "" + LevelManager.getCurrentLevel().getDisplayName();
        }
        return "LEVEL " + LevelManager.getLastLevelUnlocked();
    }

    /**
     * Returns true when the loadout has no primary weapon in slot 0. That check runs before
     * anything else, so every later branch can dereference slot 0.
     */
    public static boolean needsUpgrade() {
        Level l = LevelManager.getCurrentLevel();
        if (ArmoryLoadout.getPrimaryAt(0) == null) {
            return true;
        }

        int mode = LevelManager.currentMode.modeId;
        // Modes 1004 and 1008 use values from the current mode as thresholds. These are checked
        // before the level-null test, so they apply even with no current level. Example: cost 16
        // gives 16 / 1.6 = 10.0, and a counter of 10 needs an upgrade because the test is <=.
        if (1004 == mode || 1008 == mode) {
            return ShopManager.getItemCounter(ArmoryLoadout.getPrimaryAt(0).gunName) <= LevelManager.currentMode.cost / 1.6f
                    || (!ShopManager.isItemVisible("secondPrimaryGunSlot") && ArmoryLoadout.getPrimaryAt(1) != null && ShopManager.getItemCounter(ArmoryLoadout.getPrimaryAt(1).gunName) <= LevelManager.currentMode.cost / 1.6f)
                    || ShopManager.getItemCounter(ArmoryLoadout.getPistolAt(0).gunName) <= LevelManager.currentMode.primaryItemId / 1.6f
                    || ShopManager.getItemCounter(ArmoryLoadout.getMeleeGun()) <= LevelManager.currentMode.secondaryItemId / 1.6f;
        } else if (LevelManager.currentMode.timeLimited) {
            // Time-limited modes ignore power entirely; any checked weapon whose ammo status is
            // not "ok" means an upgrade is needed.
            return !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(0).gunName).equals("ok") || (!ShopManager.isItemVisible("secondPrimaryGunSlot") && ArmoryLoadout.getPrimaryAt(1) != null && !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(1).gunName).equals("ok"))
                    || !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPistolAt(0).gunName).equals("ok") || !ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getMeleeGun()).equals("ok");
        }

        if (l == null) {
            return false;
        }
        // The second primary slot counts only while the "secondPrimaryGunSlot" item is not visible
        // and slot 1 holds a weapon. Example: riflePower 32 gives a threshold of 20.0.
        return ShopManager.getItemCounter(ArmoryLoadout.getPrimaryAt(0).gunName) <= l.riflePower / 1.6f
                || (!ShopManager.isItemVisible("secondPrimaryGunSlot") && ArmoryLoadout.getPrimaryAt(1) != null && ShopManager.getItemCounter(ArmoryLoadout.getPrimaryAt(1).gunName) <= l.riflePower / 1.6f)
                || ShopManager.getItemCounter(ArmoryLoadout.getPistolAt(0).gunName) <= l.pistolPower / 1.6f
                || ShopManager.getItemCounter(ArmoryLoadout.getMeleeGun()) <= l.meleePower / 1.6f;
    }

    public String getMission() {
        return mission;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return levelName;
    }

    public String getAreaId() {
        return areaId;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setUnlocked(boolean unlocked) {
        // Levels in area 5 and above ignore every call, so they stay at whatever unlocked value
        // was assigned directly.
        if (alwaysUnlocked) {
            return;
        }
        this.unlocked = unlocked;
    }

    @Override
    public String toString() {
        return getVersion() + "-" + getDisplayName();
    }

    public static Level fromJson(int levelIndex, JsonValue json) {
        Level level = new Level(levelIndex);
        loadFields(json, level);
        // Assigned straight to the field, which bypasses the alwaysUnlocked guard in setUnlocked.
        level.unlocked = !LevelManager.isLevelUnlocked(level.levelIndex);
        if (!GameController.isAdsEnabled)
            level.unlocked = true;
        // Runs after loadFields, so these 1.5 values override any updateRectScale read from the
        // JSON.
        if (level.getAreaId().equalsIgnoreCase("2") && level.getMission().equalsIgnoreCase("5")) {
            level.updateRectScale = 1.5f;
        } else if (level.getAreaId().equalsIgnoreCase("3") && level.getMission().equalsIgnoreCase("1")) {
            level.updateRectScale = 1.5f;
        }
        return level;
    }

    /**
     * Every numeric and boolean value is read as a string and parsed. A non-numeric number string
     * throws NumberFormatException, while a boolean string other than "true" (ignoring case)
     * parses as false.
     */
    public static void loadFields(JsonValue json, Level level) {
        level.levelName = json.getString("name");
        level.displayName = json.getString("displayName");
        level.version = "1";
        level.areaId = json.getString("area");
        // An area of 5 or more marks the level as always unlocked, which freezes its unlocked flag
        // against setUnlocked.
        level.area = Integer.parseInt(level.areaId);
        if (level.area >= 5) {
            level.alwaysUnlocked = true;
        }
        level.mission = json.getString("Mission");
        level.mode = MODE.NORMAL;
        level.staminaRequired = Integer.parseInt(json.getString("staminaRequired"));
        if (GameController.isDebugMode)
            level.staminaRequired = 0;
        if (json.has("updateRectScale"))
            level.updateRectScale = Float.parseFloat(json.getString("updateRectScale"));
        level.riflePower = Integer.parseInt(json.getString("riflePower"));
        // Only the key's presence matters; any value, even "false", sets removeDeco to true.
        level.removeDeco = json.has("removeDeco");
        level.pistolPower = Integer.parseInt(json.getString("pistolPower"));
        level.meleePower = Integer.parseInt(json.getString("meleePower"));
        level.meleeRecommended = json.getString("meleeRecommended");
        level.pistolRecommended = json.getString("pistolRecommended");
        level.rifleRecommended1 = json.getString("rifleRecommended1");
        level.rifleRecommended2 = json.getString("rifleRecommended2");
        level.isBossLevel = Boolean.parseBoolean(json.getString("isBossLevel"));
        level.lastMission = Boolean.parseBoolean(json.getString("lastMission"));
        // Called only after the name, area, mission and other fields above are filled in on the
        // level it receives.
        level.label = LevelManager.getMapPath(level);
        JsonValue goldJson = json.get("levelGold");
        for (int i = 0; i < goldJson.size; i++) {
            level.levelGold[i] = Integer.parseInt(goldJson.getString(i));
            if (GameController.isDebugMode)
                level.levelGold[i] = (int)(ScaledVector.scale(level.levelGold[i]));
        }
    }

    public enum MODE {
        NORMAL;

        /**
         * Builds a new single-element array on every call.
         */
        public static MODE[] allModes() {
            return new MODE[]{
                    NORMAL
            };
        }
    }
}
