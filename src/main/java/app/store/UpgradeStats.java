/*
 * Lookup tables of upgrade stat labels keyed by stat group and index, plus shared key and id
 * constants for currencies, pickups and social rewards. initStats fills the label map and reset
 * nulls both maps, so getStatName needs initStats to have run since the last reset.
 */
package app.store;

import app.common.KeyValueMap;
import app.common.PlatformService2;

public class UpgradeStats extends Object {
    public static KeyValueMap statNames;
    public static KeyValueMap statBackup;

    public static void reset() {
        statNames = null;
        statBackup = null;
    }

    public static String getStatName(String key, int statIndex) {
        // Item types 1 and 7 share the GUN labels and type 8 uses the MELEE labels; every other
        // item looks up its own id, so CHARACTER labels are reached only through the literal key
        // "CHARACTER". Example: a type 8 item with index 2 looks up "MELEE_2" and gets "CRIT
        // DAMAGE".
        int itemType = ShopManager.getItemType(key);
        if (itemType != 7 && itemType != 1) {
            if (itemType == 8) {
                key = "MELEE" + "_";
            } else {
                key = key + "_";
            }
        } else {
            key = "GUN" + "_";
        }

        return (String) UpgradeStats.statNames.get(key + statIndex);
    }

    /**
     * Index 0 gets a 0.1 bonus; every other index, including 1, gets 0.
     */
    public static float getStatBonus(int index) {
        if (index == 1) {
            return 0f;
        }

        if (index == 0) {
            return 0.1f;
        }

        return 0f;
    }

    public static void initStats() {
        UpgradeStats.statNames = new KeyValueMap();
        // Each key is the group name, an underscore and the stat index. Guns have five stats,
        // melee and character have three, and each gadget has two or three.
        UpgradeStats.statNames.put("GUN" + "_" + 0, "DAMAGE");
        UpgradeStats.statNames.put("GUN" + "_" + 1, "CLIP SIZE");
        UpgradeStats.statNames.put("GUN" + "_" + 2, "RANGE");
        UpgradeStats.statNames.put("GUN" + "_" + 3, "CRIT CHANCE");
        UpgradeStats.statNames.put("GUN" + "_" + 4, "CRIT DAMAGE");
        UpgradeStats.statNames.put("CHARACTER" + "_" + 0, "DAMAGE");
        UpgradeStats.statNames.put("CHARACTER" + "_" + 1, "CRIT CHANCE");
        UpgradeStats.statNames.put("CHARACTER" + "_" + 2, "MONEY REWARD");
        UpgradeStats.statNames.put("MELEE" + "_" + 0, "DAMAGE");
        UpgradeStats.statNames.put("MELEE" + "_" + 1, "CRIT CHANCE");
        UpgradeStats.statNames.put("MELEE" + "_" + 2, "CRIT DAMAGE");
        UpgradeStats.statNames.put("airstrike" + "_" + 0, "DAMAGE");
        UpgradeStats.statNames.put("airstrike" + "_" + 1, "CRIT CHANCE");
        UpgradeStats.statNames.put("airstrike" + "_" + 2, "CRIT DAMAGE");
        UpgradeStats.statNames.put("adrenaline" + "_" + 0, "DAMAGE");
        UpgradeStats.statNames.put("adrenaline" + "_" + 1, "DURATION");
        UpgradeStats.statNames.put("machineGunDrone" + "_" + 0, "DAMAGE");
        UpgradeStats.statNames.put("machineGunDrone" + "_" + 1, "BULLETS");
        UpgradeStats.statNames.put("chaserDrone" + "_" + 0, "DAMAGE");
        UpgradeStats.statNames.put("chaserDrone" + "_" + 1, "BULLETS");
        UpgradeStats.statNames.put("heavyDrone" + "_" + 0, "HEALTH");
        UpgradeStats.statNames.put("heavyDrone" + "_" + 1, "BULLETS");
    }

    /**
     * Holds currency keys and tier numbers as non-final statics.
     */
    public static class Economy extends Object {
        public static String premiumCurrencyKey;
        public static String staminaKey;
        public static int tier2 = 2;
        public static int tier3 = 3;

        static {
            Economy.premiumCurrencyKey = "premiumCurrency";
            Economy.staminaKey = "stamina";
        }
    }

    /**
     * Holds keys for the life, bullets and energy drink pickups, with nested classes holding
     * per-gadget ids.
     */
    public static class Pickups {
        public static String lifeKey = "life";
        public static String bulletsKey = "bullets";
        public static String energyDrinkKey = "energyDrink";

        public static class Adrenaline {
            /**
             * Each gadget's id is computed once, with PlatformService2.hashString of its name,
             * when the nested class is first used.
             */
            public static final int typeId = PlatformService2.hashString("adrenaline");
        }

        public static class Airstrike {
            public static final int typeId = PlatformService2.hashString("airstrike");
        }

        public static class ChaserDrone {
            public static final int typeId = PlatformService2.hashString("chaserDrone");
        }

        public static class MachineGunDrone {
            public static final int typeId = PlatformService2.hashString("machineGunDrone");
        }

        public static class HeavyDrone {
            public static final int typeId = PlatformService2.hashString("heavyDrone");
        }

    }

    public static class SocialRewards {
        public static String facebookLikeKey;
        public static String twitterLikeKey;
        public static String youtubeLikeKey;
        /**
         * Set to 15, written as a hex literal.
         */
        public static int likeReward = 0xF;

        static {
            SocialRewards.facebookLikeKey = "facebookLike";
            SocialRewards.twitterLikeKey = "twitterLike";
            SocialRewards.youtubeLikeKey = "youtubeLike";
        }
    }

}
