package app.store;

import app.common.IapCatalog;
import app.common.KeyValueMap;
import app.common.ObjectList;
import app.currency.ItemAssets;
import app.entities.ShopScroller;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.gun.Gun;
import app.hud.StoreItem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.shop.LootTables;
import iap2.IapManager;
import iap2.ProductInfo;

/**
 * The store's catalog and item state. Items are read from CATALOG on first use: each top-level
 * entry is one item whose "ItemInfo" child (its last child) gives the item's "type"; the type
 * picks the item class, unless ItemInfo names a daily amount ("amountToGiveEachDay") or a pack
 * category ("comboPackCategory"); "eventTag" makes the item the timed pack of that event. The
 * other children are upgrade rows, arrays of levels. Slot 101 of an item is its unlock, 100 its
 * build, other indexes are its upgrade rows; currencies are those of Wallet (2 is real money,
 * bought through the IAP flow).
 */
public class ShopManager {
    /**
     * Read through Gdx.files.internal, so the path is relative to the internal assets.
     */
    public static final String CATALOG = "jsonFiles/storeItems.json";
    /**
     * Null until the first lookup loads the catalog, and null again after resetStatics.
     */
    public static KeyValueMap items;
    public static KeyValueMap multipliers = new KeyValueMap();
    // weapon-part pools of the loot crates, by rarity: common, rare, epic, legendary
    public static ObjectList pendingRefunds = new ObjectList();
    public static ObjectList lastPurchases = new ObjectList();
    public static ObjectList ownedItems = new ObjectList();
    public static ObjectList restoredIds = new ObjectList();
    public static ObjectList productCache = new ObjectList();
    public static ObjectList purchaseCache = new ObjectList();

    public static void load() {
        KeyValueMap loaded = new KeyValueMap();
        KeyValueMap byType = new KeyValueMap();
        CoinPack.goldPacks.clear();
        CoinPack.cashPacks.clear();
        // Without a running libGDX app, Gdx.files is null and the catalog stays empty.
        if (Gdx.files != null && Gdx.files.internal(CATALOG).exists()) {
            JsonValue catalog = new JsonReader().parse(Gdx.files.internal(CATALOG));
            for (JsonValue data = catalog.child; data != null; data = data.next) {
                // Every entry needs an ItemInfo child, otherwise getInt fails on null. A missing
                // type becomes -1.
                JsonValue info = data.get("ItemInfo");
                int type = info.getInt("type", -1);
                UpgradableItem item = createItem(data.name, type, data);
                item.populate(data, type, info);
                loaded.put(item.itemId, item);
                // Type keys are strings, e.g. type 13 is stored under "13".
                if (byType.get("" + type) == null) byType.put("" + type, new ObjectList());
                ((ObjectList) byType.get("" + type)).add(item.itemId);
                // Every item needs a rarity, otherwise toLowerCase fails on null.
                String rarity = item.rarity.toLowerCase();
                // Any rarity other than legendary, epic or rare goes to the common pool. load only
                // appends to these pools; resetStatics renews them.
                if (item.hasParts()) {
                    (rarity.equals("legendary") ? restoredIds : rarity.equals("epic") ? ownedItems : rarity.equals("rare") ? lastPurchases : pendingRefunds).add(item.itemId);
                }
            }
        }
        if (Gdx.files != null && Gdx.files.internal(LootTables.TABLES).exists()) {
            LootTables.load(new JsonReader().parse(Gdx.files.internal(LootTables.TABLES)));
        }
        // item ids by type, e.g. "13" the daily packs
        UpgradeStats.statBackup = new KeyValueMap();
        Object[] types = byType.keys();
        for (int i = 0; i < types.length; i++) {
            ObjectList ids = (ObjectList) byType.get(types[i]);
            UpgradeStats.statBackup.put(types[i], toStrings(ids));
        }
        // Published only after the whole catalog is read. Until then items is null, so a getItem
        // call made during loading would start another load.
        items = loaded;
        // Runs after items is set, so item lookups inside it do not reload the catalog.
        PackManager.load();
    }

    /**
     * Every element must be a String, otherwise the cast fails.
     */
    static String[] toStrings(ObjectList list) {
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = (String) list.get(i);
        return result;
    }

    /**
     * Order matters. Checks on the id come first, then the ItemInfo keys, then the type. For
     * example, a type 2 item with amountToGiveEachDay becomes a DailyRewardItem, not a CoinPack.
     */
    public static UpgradableItem createItem(String id, int type, JsonValue data) {
        if (id.equals("removeAds")) return new RemoveAdsAction(id, type);
        if (id.endsWith("Crate") || id.equals("enterGunTryMap")) return new RewardItem(id, type);
        if (data.get("ItemInfo").has("amountToGiveEachDay")) return new DailyRewardItem(id, type, data);
        if (data.get("ItemInfo").has("comboPackCategory")) return new ComboPackItem(id, type, data);
        switch (type) {
            case 0:
                return new MaxOfferItem(id, type);
            case 1:
            case 7:
            case 8:
                return new GunWeapon(id, type);
            case 2:
            case 3:
                return new CoinPack(id, type);
            case 9:
                return new Consumable(id, type);
            case 13:
            case 14:
                return new ComboPackItem(id, type, data);
            default:
                return new UpgradableItem(id, type);
        }
    }

    /**
     * Clearing items makes the next lookup reload the catalog. That reload also empties the
     * coin-pack lists first.
     */
    public static void resetStatics() {
        items = null;
        multipliers = new KeyValueMap();
        pendingRefunds = new ObjectList();
        lastPurchases = new ObjectList();
        ownedItems = new ObjectList();
        restoredIds = new ObjectList();
        productCache = new ObjectList();
        purchaseCache = new ObjectList();
    }

    public static UpgradableItem getItem(String id) {
        // Loads the catalog even when id is null.
        if (items == null) load();
        return id == null ? null : (UpgradableItem) items.get(id);
    }

    public static boolean containsItem(String id) {
        return getItem(id) != null;
    }

    public static boolean hasItem(String id) {
        return containsItem(id);
    }

    public static int getItemType(String id) {
        UpgradableItem item = getItem(id);
        return item == null ? -1 : item.itemType;
    }

    public static boolean isConsumableType(int type) {
        // These are the CoinPack (2, 3), Consumable (9) and ComboPackItem (13, 14) types of
        // createItem.
        return type == 2 || type == 3 || type == 9 || type == 13 || type == 14;
    }

    /** Owned: built, its level record saved. */
    public static boolean isItemVisible(String id) {
        UpgradableItem item = getItem(id);
        return item != null && item.isMaxLevel;
    }

    /** Unlocked. */
    public static boolean isItemSelectable(String id) {
        UpgradableItem item = getItem(id);
        return item != null && item.isPurchased;
    }

    /** Bought again and again rather than owned once. */
    public static boolean isItemActive(String id) {
        UpgradableItem item = getItem(id);
        return item != null && item.isConsumable();
    }

    public static boolean isItemOwned(String id) {
        return isItemActive(id);
    }

    public static boolean isItemCollectable(String id) {
        UpgradableItem item = getItem(id);
        // True for an unknown id.
        return item == null || !item.isEquipable();
    }

    /** Equipped in the armory loadout. */
    public static boolean isItemEnabled(String id) {
        // && binds tighter than ||, so the null check guards only meleeGuns.
        return ArmoryLoadout.meleeGuns != null && ArmoryLoadout.meleeGuns.contains(id) || inLoadout(ArmoryLoadout.primaryGuns, id) || inLoadout(ArmoryLoadout.pistolGuns, id);
    }

    static boolean inLoadout(ObjectList guns, String id) {
        for (int i = 0; guns != null && i < guns.size(); i++) {
            Gun gun = (Gun) guns.get(i);
            if (gun != null && gun.gunName.equals(id)) return true;
        }
        return false;
    }

    /** The player holds as many as allowed. */
    public static boolean isItemBuilt(String id) {
        UpgradableItem item = getItem(id);
        return item != null && item.isDisabled();
    }

    public static boolean isItemHidden(String id) {
        UpgradableItem item = getItem(id);
        return item != null && item.isHidden;
    }

    public static boolean isItemBlocked(String id) {
        UpgradableItem item = getItem(id);
        // Checks the build slot (100).
        return item != null && item.isBlocked(100);
    }

    public static boolean isItemFree(String id, int level) {
        // Cost in real money (currency 2). An unknown id, or a row at its last level, also costs 0
        // and so counts as free.
        return getItemCost(id, level, 2) == 0;
    }

    public static boolean isItemAvailable(String id, int index) {
        UpgradableItem item = getItem(id);
        return item != null && item.isValidId(index);
    }

    /** An upgrade row that can still be raised. */
    public static boolean consumeItem(String id, int index) {
        UpgradableItem item = getItem(id);
        return item != null && item.isValidId(index) && item.hasNextLevel(index);
    }

    public static int getUnlockState(String id, int level, int currency, int amount) {
        UpgradableItem item = getItem(id);
        // 14 for an unknown id, the same code unlockItem returns.
        return item == null ? 14 : item.getPurchaseStatus(level, currency, amount);
    }

    public static void setItemMultiplier(String id, float multiplier) {
        multipliers.put(id, multiplier);
    }

    static float multiplierFor(String id) {
        Object multiplier = multipliers.get(id);
        // Without a multiplier for the exact id, uses the one of the id's first piece when split
        // at "X".
        if (multiplier == null) multiplier = multipliers.get(GeometryUtil.splitString(id, "X")[0]);
        // Defaults to 1, so prices are unchanged unless a multiplier was set.
        return multiplier == null ? 1 : (Float) multiplier;
    }

    /** Price of the unlock (101), the build (100) or the next level of an upgrade row. */
    public static float getItemCost(String id, int level, int currency) {
        UpgradableItem item = getItem(id);
        if (item == null) return 0;
        float cost;
        if (level == 101) {
            // Discounts are percentages. For example, a 1000 unlock with moneyDiscount 25 costs
            // 750. The unlock always uses moneyDiscount and the build always uses goldDiscount,
            // whatever the currency.
            cost = item.unlockCost.get(currency) * (1 - item.moneyDiscount / 100f);
        } else if (level == 100) {
            cost = item.buildCost.get(currency) * (1 - item.goldDiscount / 100f);
        } else if (item.isValidId(level) && item.hasNextLevel(level)) {
            // The price of the level after the current one, at levelIndexes[level] + 1.
            cost = item.levels[level][item.levelIndexes[level] + 1].getUpgradeCost(currency);
        } else {
            return 0;
        }
        // The multiplier applies to unlock, build and upgrade prices alike.
        return cost * multiplierFor(id);
    }

    /** Price of finishing the next level of an upgrade row at once. */
    public static int getBuildTime(String id, int level, int currency) {
        UpgradableItem item = getItem(id);
        if (item == null || !item.isValidId(level) || !item.hasNextLevel(level)) return 0;
        // This is the buildCost price, not a time. The int cast truncates, e.g. 12.9 becomes 12.
        return (int) item.levels[level][item.levelIndexes[level] + 1].buildCost.get(currency);
    }

    /** Time left of a running build, else the time a build takes, e.g. "Instant". */
    public static String getItemTime(String id, int level, int currency) {
        UpgradableItem item = getItem(id);
        // Because && binds tighter than ||, the unlock and build slots (100, 101) skip the row
        // check.
        if (item == null || level < 100 && !(item.isValidId(level) && item.hasNextLevel(level))) return "0";
        long time = BuildQueue.isBuilding(id, level) ? BuildQueue.getRemainingTime(id, level) : item.getCost(level, true, currency);
        // Negative times are shown as 0.
        return TimeFormat.formatFull(Math.max(0, time));
    }

    /**
     * Buys the slot: the price is paid (mode 3: through the IAP flow), then the slot is applied at
     * once (modes 1 and 3) or built over its build time (mode 0). Returns the slot's state code
     * before buying (2 build, 1 upgrade, 3 unlock; 4 means it could not be afforded).
     */
    public static int unlockItem(final String id, final int level, final int currency, final int mode) {
        final UpgradableItem item = getItem(id);
        // 14 for an unknown id, and nothing is charged.
        if (item == null) return 14;
        int state = item.getPurchaseStatus(level, currency, 0);
        // Any other state returns without charging anything.
        if (state != 1 && state != 2 && state != 3) return state;
        TaskState task = new TaskState(0);
        // The price is truncated to int here, while the float price is passed as the last
        // argument.
        task.configure(id, level, (int) getItemCost(id, level, currency), currency, new TaskCallback() {
            @Override
            public void onComplete(TaskState task, int resultCode) {
                // Only codes 101 and 103 apply the purchase. Any other result leaves the item
                // unchanged.
                if (resultCode != 101 && resultCode != 103) return;
                long buildTime = item.getCost(level, true, currency);
                // Mode 0 with no build time still completes at once.
                if (mode == 0 && buildTime > 0) {
                    BuildQueue.startBuild(id, level, currency, buildTime, 0);
                } else {
                    completeItem(item, level);
                }
            }
        }, getItemCost(id, level, currency));
        TaskRunner.process(task);
        return state;
    }

    static void completeItem(UpgradableItem item, int level) {
        // The slot picks the action: unlock (101) gives 2, build (100) gives 0, and an upgrade row
        // gives 1.
        item.onAction(level == 101 ? 2 : level == 100 ? 0 : 1, level, item.itemType);
    }

    /** A build of the queue finished. */
    public static void updateItemAmount(String id, int level, int currency, int state) {
        UpgradableItem item = getItem(id);
        if (item != null) completeItem(item, level);
    }

    /** A build restored from the queue: building it needed the item unlocked. */
    public static void recordPurchase(String id, int level) {
        UpgradableItem item = getItem(id);
        // The unlock slot itself is not marked as bought here.
        if (item != null && level != 101) item.markPurchased();
    }

    /** Pays the price of finishing the build now and finishes it. */
    public static void startBuilding(String id, int level, int currency, int state) {
        UpgradableItem item = getItem(id);
        float cost = getBuildTime(id, level, currency);
        if (item == null) return;
        // Funds are checked before anything is spent or queued.
        if (!Wallet.canAfford(cost, currency)) {
            PurchaseHelper.showInsufficientFunds(currency, null, cost);
            return;
        }
        // The int cast truncates the price paid, the same as getBuildTime.
        Wallet.spend((int) cost, currency);
        // Queued with zero time so that finishCompleted below completes it in the same call.
        BuildQueue.startBuild(id, level, currency, 0, state);
        item.markCollected(level);
        BuildQueue.finishCompleted();
    }

    /** Gives the item: marked bought and its record saved. */
    public static void equipItem(String id) {
        UpgradableItem item = getItem(id);
        // Uses action 2 (unlock) with the build slot (100).
        if (item != null) item.onAction(2, 100, item.itemType);
    }

    public static void collectItem(String id) {
        UpgradableItem item = getItem(id);
        if (item != null) item.onSelected();
    }

    public static void upgradeItemNow(String id) {
        UpgradableItem item = getItem(id);
        if (item != null) item.onDeselected();
    }

    public static void openItem(String id) {
        ItemAssets.setSelectedItemId(id);
        LevelManager.getInstance().onGUIExternalEvent(8000);
    }

    public static void setItemTier(String[] ids, int rank) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            UpgradableItem item = getItem(ids[i]);
            if (item == null) continue;
            item.unlockLevel = rank;
            // Items at or below the player's rank unlock at once. Higher ones keep their state,
            // and nothing is locked again.
            if (rank <= PlayerProgress.rank) item.markPurchased();
        }
    }

    /** Unlocks the items a rank gives. */
    public static void resetItems(String[] ids) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            UpgradableItem item = getItem(ids[i]);
            if (item != null) item.markPurchased();
        }
    }

    public static int getItemTier(String id) {
        UpgradableItem item = getItem(id);
        return item == null ? 0 : item.unlockLevel;
    }

    public static String getItemIcon(String id) {
        UpgradableItem item = getItem(id);
        return item == null ? id : item.getDisplayName();
    }

    public static String getItemName(String id) {
        UpgradableItem item = getItem(id);
        return item == null || item.displayText == null ? id : item.displayText;
    }

    public static String getPluralName(String id) {
        // Simply appends "s", e.g. "Grenade" becomes "Grenades".
        return getItemName(id) + "s";
    }

    public static String getItemDescription(String id) {
        UpgradableItem item = getItem(id);
        return item == null ? "" : item.description;
    }

    public static String getItemSubtitle(String id) {
        UpgradableItem item = getItem(id);
        return item instanceof ComboPackItem ? ((ComboPackItem) item).comboCategory : null;
    }

    public static String getPrice(String id) {
        UpgradableItem item = getItem(id);
        return item == null ? "" : item.currencySymbol;
    }

    public static int getItemValue(String id) {
        UpgradableItem item = getItem(id);
        return item == null ? 0 : item.maxCount;
    }

    /** Power rating of a weapon. */
    public static int getItemCounter(String id) {
        UpgradableItem item = getItem(id);
        return item == null ? 0 : item.getPriority();
    }

    public static int getItemSize(String id) {
        UpgradableItem item = getItem(id);
        // The level of row 0, or 0 when the item has no rows.
        return item == null || item.levelIndexes.length == 0 ? 0 : item.getLevel(0);
    }

    public static String getItemText(int index, String id) {
        // Unlike the lookups above, this and the following getters fail on an unknown id.
        return getItem(id).getCurrentName(index);
    }

    public static String getUpgradeValue(int index, String id) {
        return getItemText(index, id);
    }

    public static String getItemInfo(int index, String id, int levelIndex) {
        return getItem(id).getLevelName(index, levelIndex);
    }

    public static String getItemString(int index, String id) {
        return getItem(id).getNextName(index);
    }

    public static float getItemFloat(int index, String id) {
        return getItem(id).getMaxValue(index);
    }

    public static int getItemQuantity(String id, int index) {
        UpgradableItem item = getItem(id);
        return item == null ? 1 : item.getStartingCount(index);
    }

    /** The share of maxValue that the next level of the row adds. */
    public static float getPercentValue(String id, int index, float maxValue, float ratio) {
        if (maxValue == 0 || !consumeItem(id, index)) return 0;
        UpgradableItem item = getItem(id);
        // Both names must parse as floats. For example, current "10", next "15" and maxValue 50
        // give 0.1.
        return (Float.parseFloat(item.getNextName(index)) - Float.parseFloat(item.getCurrentName(index))) / maxValue;
    }

    /** Daily rewards being paid out. */
    public static String[] getHiddenItemIds() {
        if (items == null) load();
        ObjectList ids = new ObjectList();
        Object[] all = items.values();
        for (int i = 0; i < all.length; i++) {
            // Includes only daily items that have a record.
            if (all[i] instanceof DailyRewardItem && ((DailyRewardItem) all[i]).hasRecord) ids.add(((DailyRewardItem) all[i]).itemId);
        }
        return toStrings(ids);
    }

    public static String getItemLabel(String id) {
        // Fails unless the id is a DailyRewardItem.
        return ((DailyRewardItem) getItem(id)).getRewardText();
    }

    public static String getNextKey(String id) {
        // The same for every id: the time left until the next midnight.
        return TimeFormat.timeUntilNextMidnight();
    }

    public static void completeItem(String id) {
        ((DailyRewardItem) getItem(id)).claim();
    }

    public static void hideInvalidChildren(ShopScroller scroller) {
        for (int i = 0; i < scroller.itemChildren.size(); i++) {
            StoreItem child = (StoreItem) scroller.itemChildren.get(i);
            // Only ever hides children and never shows one again.
            if (!containsItem(child.tag) || isItemHidden(child.tag)) child.hide = true;
        }
    }

    /** The item of the type with the lowest power of at least power; skip passes over the first ones. */
    public static String findItem(int type, int power, int skip) {
        if (items == null) load();
        ObjectList found = new ObjectList();
        Object[] all = items.values();
        for (int i = 0; i < all.length; i++) {
            UpgradableItem item = (UpgradableItem) all[i];
            if (item.itemType != type || item.getPriority() < power) continue;
            int at = 0;
            while (at < found.size() && ((UpgradableItem) found.get(at)).getPriority() <= item.getPriority()) at++;
            found.insert(at, item);
        }
        // Null when fewer than skip + 1 items qualify.
        return found.size() > skip ? ((UpgradableItem) found.get(skip)).itemId : null;
    }

    public static String findPistol(int power) {
        return findItem(7, power, 0);
    }

    public static String findRifle(int power) {
        return findItem(1, power, 0);
    }

    public static String findSecondRifle(int power) {
        return findItem(1, power, 1);
    }

    public static String findMeleeItem(int power) {
        return findItem(8, power, 0);
    }

    public static String getPrimaryGun(int power) {
        return findItem(1, power, 0);
    }

    public static String getSecondaryGun(int power) {
        return findItem(1, power, 1);
    }

    public static String getSpecial(int power) {
        return findItem(8, power, 0);
    }

    public static String getItem(int power) {
        return findItem(0, power, 0);
    }

    /** What a real-money request carries, so a purchase completed later can still be granted. */
    public static KeyValueMap buildPurchaseInfo(TaskState task) {
        KeyValueMap params = new KeyValueMap();
        params.put("item", task.name);
        params.put("level", task.type);
        return params;
    }

    /** Consumes every store purchase the account holds. */
    public static void consumePendingPurchases() {
        ProductInfo[] products = IapManager.queryProducts(IapCatalog.getIapIds());
        for (int i = 0; products != null && i < products.length; i++) {
            // Consumes every purchase returned for the catalog's IAP ids, whatever the product.
            if (products[i] != null && products[i].purchases != null) IapManager.consumePurchase(products[i].purchases);
        }
    }

    public static String extractNumber(String text) {
        // Keeps digits and dots only, e.g. "$1,299.00" gives "1299.00". Several dots all survive.
        return text.replaceAll("[^0-9.]", "");
    }

    public static String stripParentheses(String text) {
        // The match is greedy, from the first "(" to the last ")". For example, "Gold (x2) (sale)"
        // gives "Gold".
        return text.replaceAll("\\s*\\(.*\\)", "");
    }
}
