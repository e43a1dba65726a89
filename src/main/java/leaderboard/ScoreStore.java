package leaderboard;

import app.common.PrefsStore;

/**
 * Keeps the player's best score of each level in the preferences, under "levelScore_" and the
 * level index.
 */
public class ScoreStore {
    public static void saveScore(int levelIndex, int score) {
        String key = "levelScore_" + levelIndex;
        if (score > Integer.parseInt(PrefsStore.getString(key, "0"))) {
            PrefsStore.putString(key, "" + score);
        }
    }

    public static void flush() {
        PrefsStore.flushAndClear();
    }
}
