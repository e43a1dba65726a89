package app.currency;

import com.taltavik.newgameproject.LevelInfo;

/**
 * What the selected energy gate asks before entry: the area flag it needs and the stamina the
 * selected level costs.
 */
public class GateContext {
    public static int requiredFlag;
    public static int staminaCost;

    public static void refresh() {
        staminaCost = LevelInfo.getCurrentLevel().getStaminaCost();
    }
}
