/*
 * Turns play results into grades on a 3 to 10 scale. calculateRank averages a grade for discarded
 * parts with one for levels completed. rankName maps 3 to 10 onto C through SS, 0 onto "?" and any
 * other value onto an empty string. rankValue reads a table that initRankTable must build first.
 */
package app.currency;

import app.common.KeyValueMap;
import app.debug.DebugManager;
import app.store.ScaledVector;
import com.taltavik.newgameproject.GameController;

public class RankUtils {

    public static KeyValueMap rankTable;

    /* =========================================================
       BASE PART GRADE
       ========================================================= */
    public static float baseRank(int discardedParts) {

        // Fewer discards score higher: 0 gives 10, 1 gives 9, 2 gives 7, 3 to 5 give 5, more give
        // 3, and negatives score as 0.
        if (discardedParts <= 0) return 10;
        if (discardedParts <= 1) return 9;
        if (discardedParts <= 2) return 7;
        if (discardedParts <= 5) return 5;
        return 3;
    }

    /* =========================================================
       LEVEL GRADE
       ========================================================= */
    public static float levelMultiplier(int levelCompleted) {

        // Bounds are exclusive: 24 gives 3, 25 to 44 give 5, 45 to 59 give 7, 60 to 74 give 9, 75
        // and up give 10.
        if (levelCompleted < 25) return 3;
        if (levelCompleted < 45) return 5;
        if (levelCompleted < 60) return 7;
        if (levelCompleted < 75) return 9;
        return 10;
    }

    /* =========================================================
       FINAL RANK CALCULATION
       ========================================================= */
    public static int calculateRank(int discardedParts, int levelCompleted) {

        // Example: 2 discards and level 50 give 7 and 7, so the result is 7; 0 discards and level
        // 30 give 10 and 5, averaging 7.5, which averageRank returns as 7.
        float base = baseRank(discardedParts);
        float level = levelMultiplier(levelCompleted);

        return averageRank(base, level);
    }

    public static String rankName(int rank) {
        if (rank == 0) {
            return "?";
        }
        switch (rank) {
            case 3:
                return "C";
            case 4:
                return "C+";
            case 5:
                return "B";
            case 6:
                return "B+";
            case 7:
                return "A";
            case 8:
                return "A+";

            case 9:
                return "S";
            case 10:
                return "SS";
        }
        return "";
    }

    public static int averageRank(float baseRank, float levelRank) {
        float rankCalculated = (baseRank + levelRank) / 2;
        DebugManager.logVerbose("rankCalculated: " + rankCalculated);
        int finalRank = (int) (rankCalculated);
        DebugManager.logVerbose("truncated : " + finalRank);
        // Rounds up only when the fraction exceeds 0.5. Both grades from calculateRank are whole
        // numbers, so their mean ends in .0 or .5, and the result is the truncated value.
        if (Math.abs(rankCalculated - finalRank) > 0.5f) {
            return finalRank + 1;
        } else
            return finalRank;

    }

    public static int skillTier(int skillLevel) {

        if (skillLevel <= 3) return 3;    // C
        if (skillLevel <= 5) return 4;   // C+
        if (skillLevel <= 8) return 5;   // B
        if (skillLevel <= 12) return 6; // B+
        if (skillLevel <= 18) return 7; // A
        if (skillLevel <= 25) return 8; // A+
        if (skillLevel <= 35) return 9; // S
        return 10;                      // SS
    }

    public static int levelTier(int completedLevel) {

        if (completedLevel <= 10) return 3;   // C
        if (completedLevel <= 20) return 4;   // C+
        if (completedLevel <= 30) return 5;   // B
        if (completedLevel <= 40) return 6;   // B+
        if (completedLevel <= 55) return 7;   // A
        if (completedLevel <= 79) return 8;   // A+
        if (completedLevel <= 100) return 9;   // S
        return 10;                              // SS
    }

    public static int rankValue(int level) {
        // Levels past the last table key are clamped to it, then rounded down to a multiple of 5,
        // so level 37 reads key 35.
        if (level > (rankTable.size() - 1) * 5)
            level = (rankTable.size() - 1) * 5;
        if (!GameController.isDebugMode) return (Integer) rankTable.get((level / 5) * 5);
        return (int) ScaledVector.scale(((Integer) rankTable.get((level / 5) * 5)).intValue());
    }

    public static void initRankTable() {
        rankTable = new KeyValueMap();
        Integer zero = 0;
        // Each multiple of 5 from 0 to 100 maps to itself minus 5, so key 10 holds 5 and key 100
        // holds 95. Keys 5 and 0 are then given 2 and 0.
        for (int i = 0; i <= 100; i += 5) {
            rankTable.put(i, i - 5);
        }
        rankTable.put(5, 2);

        rankTable.put(zero, zero);
    }
}
