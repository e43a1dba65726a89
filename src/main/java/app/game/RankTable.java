/*
 * Holds the rank table as an array of RankEntry, which loadRanks builds from the internal file
 * jsonFiles/ranks.json. The getters take a 1-based rank and read ranks[rank - 1], so rank 1 is
 * index 0. ranks must be loaded before any getter or applyRankRewards runs, and a rank outside 1
 * to the count throws ArrayIndexOutOfBoundsException.
 */
package app.game;

import app.common.KeyValueMap;
import app.store.ShopManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class RankTable {
    public static RankEntry[] ranks;

    public static void clearRanks(){
        ranks = null;
    }

    public static void applyRankRewards() {
        for (int i = 0; i < ranks.length; i++) {
            try {
                RankEntry r = ranks[i];
                // Each entry's unlock names get that entry's rank as their shop tier. A failure on
                // one entry is printed and the loop moves on to the next.
                ShopManager.setItemTier(r.unlocks, r.rank);
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    public static int getRankCount() {
        return ranks.length;
    }

    public static String getRankName(int rank) {
        return ranks[rank - 1].name;
    }

    public static KeyValueMap getRankRewards(int rank) {
        return ranks[rank - 1].rewards;
    }

    public static String[] getRankUnlocks(int rank) {
        return ranks[rank - 1].unlocks;
    }

    public static float getRankXp(int rank) {
        return ranks[rank - 1].xp;
    }

    public static void loadRanks() {

        JsonReader jsonReader = new JsonReader();
        JsonValue json = jsonReader.parse(Gdx.files.internal("jsonFiles/ranks.json"));
        parseRanks(json);
    }

    public static void parseRanks(JsonValue json) {

        // The rank objects are read from the root's first child.
        JsonValue rankArray = json.child();
        int length = rankArray.size;
        ranks = new RankEntry[length];
        for (int i = 0; i < length; i++) {
            JsonValue rankEntry = rankArray.get(i);

            String name = rankEntry.get("Name").asString().trim();
            // Name and XP are read as strings and trimmed, and XP is parsed as a float, so a
            // missing key or a non-numeric value throws.
            float xp = Float.parseFloat(rankEntry.get("XP").asString().trim());

            JsonValue rewardsArray = rankEntry.get("Rewards");
            KeyValueMap rewardsMap = new KeyValueMap();

            if (rewardsArray != null) {
                parseRewards(rewardsArray, rewardsMap);
            }

            JsonValue unlocksArray = rankEntry.get("Unlocks");
            // Rewards and Unlocks are optional: without them a rank gets an empty map and a
            // zero-length array, never null.
            String[] unlocksArr = new String[(unlocksArray == null ? 0 : unlocksArray.size)];

            if (unlocksArray != null) {
                parseUnlocks(unlocksArray, unlocksArr);
            }

            // Rank numbers come from array position plus one, not from the file.
            ranks[i] = new RankEntry(i+1, xp, name, rewardsMap, unlocksArr);
        }
    }

    public static void parseRewards(JsonValue rewardsArray, KeyValueMap rewards) {

        for (int i = 0; i < rewardsArray.size; i++) {
            JsonValue reward = rewardsArray.get(i);
            // Each reward child's key is the reward name, and its value, read as a string, is the
            // count that grantReward later parses.
            rewards.put(reward.name, reward.asString());
        }
    }

    public static void parseUnlocks(JsonValue unlocksArray, String[] unlockables) {
        for (int i = 0; i < unlocksArray.size; i++) {
            unlockables[i] = unlocksArray.get(i).asString();
        }
    }

    public static class RankEntry {
        public int rank;
        public float xp;
        public String name;
        public KeyValueMap rewards;
        public String[] unlocks;

        public RankEntry(int rank, float xp, String name, KeyValueMap rewards, String[] unlocks) {
            this.rank = rank;
            this.xp = xp;
            this.name = name;
            this.rewards = rewards;
            this.unlocks = unlocks;
        }

        @Override
        public String toString() {
            return rank + " " + name + " " + xp;
        }
    }
}
