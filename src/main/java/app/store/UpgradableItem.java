/*
 * Models one shop item whose stats come in rows of levels read from a JSON block, and keeps the
 * current level of each row in preferences. populate builds everything in one pass: flags and
 * costs from the info node, saved level indexes via loadLevels, the per-level ItemStats grid, then
 * cached price data. Debug mode skips the cached prices and zeroes unlock costs and times. Level
 * indexes are written as a "|"-joined string under the item name by saveLevels and upgradeLevel,
 * and loadLevels reads them back. Slots 100 and 101 are the purchase and unlock slots in getCost,
 * getNextCostText and getPurchaseStatus, while lower indexes address rows.
 */
package app.store;

import app.common.ObjectList;
import app.common.PrefsStore;
import app.debug.DebugManager;
import app.currency.MessageQueue;
import app.game.Wallet;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;

public class UpgradableItem {
    public final String itemId;
    public String itemName;
    public int itemType;
    /**
     * One row per child of the level data other than the ItemInfo entry; each row holds that row's
     * ItemStats, ordered by level.
     */
    public ItemStats[][] levels;
    /**
     * Current level per row, used as an index into the matching row of levels; it is sized to the
     * row count.
     */
    public int[] levelIndexes;
    public boolean consumable;
    public int parts;
    public int maxParts;
    public String description;
    public long unlockBuildTime;
    public long purchaseBuildTime;
    public long purchaseBuildTimeGold;
    public ScaledVector unlockCost;
    public ScaledVector buildCost;
    public ScaledVector freeCost;
    public boolean isFree;
    public boolean isPurchased;
    public String displayName;
    public String currencySymbol;
    public int unlockLevel;
    /**
     * Set by saveLevels, and by loadLevels when stored levels exist; getPurchaseStatus offers row
     * upgrades only once it is true.
     */
    public boolean isMaxLevel;
    public String displayText = "";
    public float lastValue = 0;
    public int timesUpgraded = 0;
    public int maxCount = 9999999;
    public float goldDiscount;
    public float moneyDiscount;
    public float offset = 0;
    public boolean equipable;
    public boolean isHidden;
    public boolean cannotBeUpgraded;
    public float expiryTime = 48;
    public boolean realMoney;
    public boolean isRare;
    public String weaponType;
    public String rarity;
    public String eventTag;

    public UpgradableItem(String itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }


    public void populate(JsonValue data, int type, JsonValue info) {
        DebugManager.logInfo("POPULATE INFORMATION FOR " + data.name);
        itemName = data.name;
        int n = data.size;
        if (info != null) {
            // With an info node, one child is the ItemInfo entry, which gets no row, so five
            // children give four rows.
            levels = new ItemStats[n - 1][];
        } else {
            levels = new ItemStats[n][];
        }
        levelIndexes = new int[levels.length];
        consumable = info.has("consumable") && info.getString("consumable").equals("true");
        // Types 2, 3, 13 and 14 are always consumable, overriding the info flag.
        if (type == 2 || type == 3 || type == 13 || type == 14) {
            consumable = true;
        }
        equipable = info.has("equipable");
        isHidden = info.has("hidden");
        rarity = info.has("rarity") ? info.getString("rarity") : "common";
        realMoney = info.has("realMoney");
        eventTag = info.getString("eventTag", null);
        cannotBeUpgraded = info.has("cannotBeUpgraded");
        unlockCost = new ScaledVector(info.getString("unlockCost"));
        buildCost = new ScaledVector(info.getString("buildCost"));
        freeCost = new ScaledVector("1,0,0");

        purchaseBuildTime = TimeFormat.parseDuration(info.getString("purchaseBuildTime"));
        // The gold purchase time falls back to the plain purchase time when no gold-specific entry
        // is given.
        purchaseBuildTimeGold = purchaseBuildTime;
        if (info.has("purchaseBuildTimeGold")) {
            purchaseBuildTimeGold = TimeFormat.parseDuration(info.getString("purchaseBuildTimeGold"));
        }

        unlockBuildTime = TimeFormat.parseDuration(info.getString("unlockBuildTime"));
        if (GameController.isDebugMode) {
            unlockBuildTime = 0;
        }
        // loadLevels runs before the rows are filled below and needs only levelIndexes to be
        // sized; it may also set isPurchased and isMaxLevel from stored data.
        loadWeaponType(info);
        loadLevels(data);
        description = info.has("description") ? info.getString("description") : "No description";
        maxCount = Integer.parseInt(info.has("maxCountAllowed") ? info.getString("maxCountAllowed") : "9999999");
        currencySymbol = "$";
        if (GameController.isDebugMode) {
            currencySymbol = "";
        }

        // Only types 1, 7 and 8 track parts, with maxParts defaulting to 7; the count is read as
        // text stored under the id plus "_parts", the key saveParts writes.
        if (hasParts()) {
            if (info.has("maxParts")) {
                maxParts = Integer.parseInt(info.getString("maxParts"));
            } else {
                maxParts = 7;
            }

            parts = Integer.parseInt(PrefsStore.getString(itemId + "_parts", "0"));
        }
        // Runs after maxParts is read, so an item whose levels were stored shows a full part
        // count.
        if (isMaxLevel) parts = maxParts;

        if (info.has("displayName")) {
            displayName = info.getString("displayName");
        }

        // row advances only for non-ItemInfo children, so it stays aligned with the rows allocated
        // above.
        int row = 0;
        for (int i = 0; i < data.size; i++) {
            JsonValue level = data.get(i);
            if (!level.name.equalsIgnoreCase("ItemInfo")) {
                levels[row] = new ItemStats[level.size];
                for (int j = 0; j < level.size; j++) {
                    String value = level.get(j).getString("value");
                    long buildTime = TimeFormat.parseDuration(level.get(j).getString("buildTime"));
                    long buildTimeInGold = buildTime;
                    // Each level's gold build time defaults to its plain build time unless a gold
                    // entry is present.
                    if (level.get(j).has("buildTimeInMilliSecondsGold")) {
                        buildTimeInGold = TimeFormat.parseDuration(level.get(j).getString("buildTimeInMilliSecondsGold"));
                    }

                    ScaledVector upgradeCost = new ScaledVector(level.get(j).getString("upgradeCost"));
                    ScaledVector buildCost = new ScaledVector(level.get(j).getString("instantBuildCost"));
                    ScaledVector speedupCost = new ScaledVector(level.get(j).getString("speedUPCost"));

                    ItemStats stats = new ItemStats(upgradeCost, buildCost, speedupCost, value, buildTime, buildTimeInGold);
                    levels[row][j] = stats;
                }
                row++;
            }
        }

        displayText = this.displayName;

        if (info.has("expiryTime")) {
            expiryTime = Float.parseFloat(info.getString("expiryTime"));
        }

        // Cached prices are skipped in debug mode, where the unlock cost and the times are reset
        // just below anyway.
        if (!GameController.isDebugMode) {
            loadCachedInfo();
        }

        if (GameController.isDebugMode) {
            unlockCost = new ScaledVector("0,0,0");
            unlockBuildTime = 0;
            purchaseBuildTime = 0;
            purchaseBuildTimeGold = 0;
        }
    }

    /**
     * Writes each row index followed by "|", so indexes 2 and 0 are stored as "2|0|" under
     * itemName, the same key loadLevels reads as data.name. Saving also sets isMaxLevel.
     */
    public void saveLevels() {
        isMaxLevel = true;
        String save = "";
        for (int i = 0; i < levelIndexes.length; i++) {
            save += levelIndexes[i] + "|";
        }
        PrefsStore.putString(itemName, save);
    }

    public void markCollected(int time) {
        BuildQueue.completeBuild(itemId, time);
    }

    public void onSelected() {

    }

    public void saveParts() {
        PrefsStore.putString(itemId + "_parts", "" + parts);
    }

    public boolean isBlocked(int time) {
        return false;
    }

    public void onDeselected() {

    }

    public void markPurchased() {
        isPurchased = true;
    }

    /**
     * Raises one row by a level and stores all rows in the same format as saveLevels; unlike
     * saveLevels it leaves isMaxLevel unchanged.
     */
    public void upgradeLevel(int index, String itemName) {
        levelIndexes[index]++;

        String save = "";
        for (int i = 0; i < levelIndexes.length; i++) {
            save += levelIndexes[i] + "|";
        }

        PrefsStore.putString(this.itemName, save);
        // Runs a fixed check for the laserGun item once every row has reached its last level.
        if (itemId.equals("laserGun") && isAllUpgraded()) {
            GameController.onAdEventEnded("CgkI24a4iNEJEAIQJg");
        }
    }

    /**
     * Only row 0 of the adrenaline item starts at 100; every other item and row starts at 1.
     */
    public int getStartingCount(int index) {
        if (itemId.equals("adrenaline") && index == 0) {
            return 100;
        }
        return 1;
    }

    /**
     * Action 0 saves levels, 1 upgrades the given row, and 2 marks the item purchased and saves.
     * Events are logged for 0 and 1 unless ShopManager reports the id as a consumable type. The
     * sound plays after any action code, including unknown ones.
     */
    public void onAction(int action, int index, int id) {
        boolean isConsumable = ShopManager.isConsumableType(id);

        switch (action) {
            case 0:
                saveLevels();
                if (!isConsumable) {
                    MessageQueue.logEvent(itemId, index);
                }
                break;
            case 1: //UPGRADE
                upgradeLevel(index, itemName);
                if (!isConsumable){
                    MessageQueue.logEvent(itemId, index);
                }
                break;
            case 2: //PURCHASE
                markPurchased();
                saveLevels();
                break;
        }

        SoundManager.playSoundBasic(153, false);
    }

    public int getPriority() {
        return 0;
    }

    public boolean hasNextLevel(int index) {
        // True while the row's index is below its last level; with five levels, index 3 gives true
        // and index 4 gives false.
        return this.levelIndexes[index] != this.levels[index].length - 1;
    }



    public final void loadLevels(JsonValue data) {
        String defaultString = "";
        for (int i = 0; i < levelIndexes.length; i++) {
            defaultString += "0|";
        }

        // Any stored string means the item was saved before, so it counts as purchased.
        String storedStats = PrefsStore.getString(data.name, null);
        String[] stats = null;
        if (storedStats != null) {
            stats = GeometryUtil.split(storedStats, "\\|");
            // Types 4, 9, 11, 12, 13 and 14 leave isMaxLevel unset even when stored levels exist.
            if (itemType != 9 && itemType != 4
                    && itemType != 12 && itemType != 11
                    && itemType != 14 && itemType != 13) {
                isMaxLevel = true;
            }
            markPurchased();
            // populate assigns parts from maxParts again once maxParts has been read.
            parts = maxParts;
        } else {
            // Without stored data every row starts at level 0.
            stats = GeometryUtil.split(defaultString, "\\|");
            isMaxLevel = false;
        }

        if (levelIndexes.length == 0) return;
        // Walks the parsed entries, stopping at the last row, so extra stored entries are ignored.
        for (int i = 0; i < stats.length && i < levelIndexes.length; i++) {
            levelIndexes[i] = Integer.parseInt(stats[i]);
        }
    }

    public boolean isDisabled() {
        return false;
    }

    public void onReset() {

    }

    // Index 101 is the unlock slot, 100 the purchase slot; other indexes are upgrade rows.
    public long getCost(int index, boolean isNext, int id) {
        // Currency id 2 always gives zero time. For example, getCost(100, false, 0) gives the gold
        // purchase time and any other id gives the plain one; for a row at level 1, isNext reads
        // the time of level 2.
        if (id == 2) {
            return 0;
        }

        if (index == 101) {
            return unlockBuildTime;
        }

        if (index == 100) {
            if (id == 0) {
                return purchaseBuildTimeGold;
            } else {
                return purchaseBuildTime;
            }
        }

        if (isNext) {
            return levels[index][levelIndexes[index] + 1].getBuildTime(id);
        }
        return levels[index][levelIndexes[index]].getBuildTime(id);
    }

    public int getLevel(int index) {
        return levelIndexes[index];
    }

    public String getCurrentName(int index) {
        return levels[index][levelIndexes[index]].getValue();
    }

    /**
     * Steps alphaMin down through fixed bands: 0.05 gives 10, 0.25 gives 7, 0.6 gives 3, and 0.8
     * or more gives 0.
     */
    public int getCountForRatio(float alphaMin, float distance) {
        if (alphaMin < 0.1f) {
            return 10;
        }
        if (alphaMin < 0.2f) {
            return 8;
        }
        if (alphaMin < 0.3f) {
            return 7;
        }
        if (alphaMin < 0.5f) {
            return 5;
        }
        if (alphaMin < 0.8f) {
            return 3;
        }
        return 0;
    }

    /**
     * Parses the value of the row's last level as a float, whatever the current level is.
     */
    public float getMaxValue(int index) {
        ItemStats[] itemStats = levels[index];
        return Float.parseFloat(itemStats[itemStats.length - 1].getValue());
    }

    public String getNextName(int index) {
        // At the last level this returns the fixed marker text instead of reading past the end of
        // the row.
        if (!hasNextLevel(index)) {
            return "MaxUpgradeReached";
        }
        return levels[index][levelIndexes[index] + 1].getValue();
    }

    public String getNextCostText(int index, int id) {
        if (index == 101) {
            // The unlock price takes off moneyDiscount percent: a cost of 200 with a discount of
            // 10 gives 200 - 20, rendered as "180.0".
            return "" + (unlockCost.get(id) - unlockCost.get(id) * moneyDiscount / 100.0f);
        }

        // The purchase price uses goldDiscount in the same way.
        if (index == 100) {
            return "" + (buildCost.get(id) - buildCost.get(id) * goldDiscount / 100.0f);
        }

        int next = getLevel(index) + 1;
        // Past the row's last level the text is "Purchased" rather than a cost.
        if (next >= levels[index].length) {
            return "Purchased";
        }

        return "" + levels[index][getLevel(index) + 1].getUpgradeCost(id);
    }

    public ObjectList getIcon() {
        return null;
    }

    // Returns a numeric purchase state code for the given slot and currency.
    public int getPurchaseStatus(int index, int id, int amount) {
        // A build in progress takes precedence over every other state.
        if (BuildQueue.isBuilding(itemId, index)) {
            return 9;
        }

        // Before purchase only slot 101 is evaluated: 15 when unavailable, 11 when restricted for
        // this currency, 4 when unaffordable, otherwise 3. Any other slot gives 8.
        if (!isPurchased) {
            if (index == 101) {
                if (unlockCost.isUnavailable()) {
                    return 15;
                }

                if (unlockCost.isRestricted(id)) {
                    return 11;
                }

                if (!Wallet.canAfford(unlockCost.get(id), id)) {
                    return 4;
                }
                return 3;
            } else {
                return 8;
            }
        } else {
            // After purchase, slot 101 gives 10. Without isMaxLevel, slot 100 gives 4 or 2 by
            // affordability and rows give 7. With it, slot 100 gives 5, a row at its end gives 12,
            // and otherwise the next level's upgrade cost decides between 4 and 1.
            if (index == 101) {
                return 10;
            }

            if (!isMaxLevel) {
                if (index == 100) {
                    if (!Wallet.canAfford(buildCost.get(id), id)) {
                        return 4;
                    }
                    return 2;
                } else {
                    return 7;
                }
            } else {
                if (index == 100) {
                    return 5;
                }

                if (!hasNextLevel(index)) {
                    return 12;
                }

                if (!Wallet.canAfford(levels[index][levelIndexes[index] + 1].getUpgradeCost(id), id)) {
                    return 4;
                }
                return 1;
            }
        }
    }

    public String getLevelName(int index, int levelIndex) {
        return levels[index][levelIndex].getValue();
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Every row must be at its last level; with no rows the result is false.
     */
    public boolean isAllUpgraded() {
        // Checked only once isMaxLevel is set; for rows of lengths 3 and 2, indexes 2 and 1 give
        // true.
        if (!isMaxLevel) {
            return false;
        }

        boolean result = levelIndexes.length > 0;
        for (int i = 0; i < levelIndexes.length; i++) {
            result = result && levelIndexes[i] == (levels[i].length - 1);
        }
        return result;
    }

    public void incrementTimes() {
        timesUpgraded++;
    }

    public void loadWeaponType(JsonValue info) {
        // gunType is used when both are present; with neither, the type is an empty string.
        if (info.has("gunType")) {
            weaponType = info.get("gunType").asString();
        } else if (info.has("meleeType")) {
            weaponType = info.get("meleeType").asString();
        } else {
            weaponType = "";
        }
    }

    public boolean isValidId(int index) {
        // -999 and the purchase and unlock slots are rejected; otherwise an index is valid when it
        // is below the row count.
        if (index == -999)
            return false;
        if (index == 100 || index == 101)
            return false;
        return index < levels.length;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public boolean hasParts() {
        return (itemType == 8 || itemType == 7 || itemType == 1);
    }

    public boolean isEquipable() {
        return equipable;
    }

    /**
     * Overrides the third component of both the unlock and build cost, and the currency symbol,
     * from a cached "@"-separated string. The number in field 3 feeds both costs and field 4 gives
     * the symbol.
     */
    public void loadCachedInfo() {
        String cachedInfo = PrefsStore.getString("cachedInfo_" + itemId, null);
        // A missing or empty entry, or the literal text "null", leaves the costs from the JSON.
        if (cachedInfo == null || cachedInfo.equals("null") || cachedInfo.equals("")) return;
        // Values are saved before parsing so that either catch can restore them, which leaves the
        // item as populate built it when the cache entry cannot be read.
        String displayInfo = this.displayName;
        float unlockCost = this.unlockCost.values[2];
        float buildCost = this.buildCost.values[2];
        String currencySymbol = this.currencySymbol;
        try {
            String[] data = GeometryUtil.splitString(cachedInfo, "@");
            ShopManager.stripParentheses(data[0]);
            data[3] = ShopManager.extractNumber(data[3]);
            String symbol = data[4];

            this.unlockCost.values[2] = Float.parseFloat(data[3]);
            this.buildCost.values[2] = Float.parseFloat(data[3]);
            this.currencySymbol = symbol;
        } catch (NumberFormatException e) {
            this.displayName = displayInfo;
            this.unlockCost.values[2] = unlockCost;
            this.buildCost.values[2] = buildCost;
            this.currencySymbol = currencySymbol;
        } catch (Exception e) {
            this.displayName = displayInfo;
            this.unlockCost.values[2] = unlockCost;
            this.buildCost.values[2] = buildCost;
            this.currencySymbol = currencySymbol;
        }
    }

}
