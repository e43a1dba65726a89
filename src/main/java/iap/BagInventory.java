/*
 * Keeps a per-item bag count in bagStore and a per-item cap in countStore, both maps of item id to
 * decimal strings. init must run before any other method so that both maps exist. load calls init,
 * then replaces each default count with the value saved under "BAG_" plus the id. saveAll writes
 * those same keys back.
 */
package iap;

import app.common.KeyValueMap;
import app.common.PrefsStore;
import app.debug.GameLog;

public class BagInventory
{
    public static KeyValueMap bagStore;
    public static KeyValueMap countStore;

    public static void removeItem(String id) {
        BagInventory.removeItems(id, 1);
    }

    /**
     * Counts are stored as strings, so each change parses the value, adjusts it and writes it
     * back.
     */
    public static void removeItems(String id, int value) {
        BagInventory.checkExists(id);
        int count = Integer.parseInt((String)BagInventory.bagStore.get(id));

        count -= value;

        BagInventory.bagStore.put(id, "" + count);
    }

    public static int getCount(String id) {
        BagInventory.checkExists(id);
        return Integer.parseInt((String)BagInventory.bagStore.get(id));
    }

    /**
     * Uses "0" when nothing has been saved for this id.
     */
    public static String loadBagValue(String id) {
        return PrefsStore.getString("BAG_" + id, "0");
    }

    public static int getLimit(String id) {
        return Integer.parseInt((String)BagInventory.countStore.get(id));
    }

    /**
     * Returns how many of value did not fit, e.g. limit 10, count 7, value 5 gives toAdd 3 and
     * count 12, so 10 is stored and 2 is returned.
     */
    public static int addItems(String id, int value) {
        BagInventory.checkExists(id);
        int toReturn = 0;
        // At 9999 or more, the count is pinned to 9999 and the whole value is returned as not
        // added.
        if (BagInventory.getCount(id) >= 9999) {
            BagInventory.bagStore.put(id, "9999");
            return value;
        }
        int count = Integer.parseInt((String)BagInventory.bagStore.get(id));
        int limit = BagInventory.getLimit(id);

        int toAdd = limit - count;

        count += value;

        if (count < limit) {
            BagInventory.bagStore.put(id, "" + count);
        } else {
            BagInventory.bagStore.put(id, "" + limit);
        }
        // Math.max gives zero when value fits below the limit.
        toReturn += Math.max(0, value - toAdd);
        return toReturn;
    }

    /** Starts from the defaults, then takes back the counts saveAll stored. */
    public static void load() {
        init();
        // Keys come from the fresh defaults, so only items PowerUpDefaults defines are restored.
        Object[] keys = bagStore.keys();
        for (int i = 0; i < keys.length; i++) {
            bagStore.put(keys[i], loadBagValue((String) keys[i]));
        }
    }

    public static void init() {
        BagInventory.bagStore = PowerUpDefaults.emptyInventory();
        BagInventory.countStore = PowerUpDefaults.fullInventory();
    }

    public static void saveAll() {
        Object keys[] = BagInventory.bagStore.keys();

        for (int i = 0; i < keys.length; i++)
        {
            PrefsStore.putString("BAG_" + keys[i], (String)BagInventory.bagStore.get((String) keys[i]));
        }
    }

    public static void setCount(String key, int i) 
    {
        BagInventory.bagStore.put(key, "" + i);
    }

    /**
     * Only logs a missing id and returns normally, so the caller carries on.
     */
    public static void checkExists(String id) {
        if (BagInventory.bagStore.get(id) == null) {

            GameLog.logAtLevel("Item Does not exist !! " + id, 0);
        }
    }
}
