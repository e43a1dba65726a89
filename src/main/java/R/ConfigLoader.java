/*
 * Holds two JSON objects copied from GameController's static fields. load picks them up and hands
 * the second one to GameConfig, while reset clears both.
 */
package R;

import com.taltavik.newgameproject.GameController;

import org.json.JSONObject;

public class ConfigLoader {

    public static JSONObject mainConfig;
    public static JSONObject secondaryConfig;

    public static void reset() {
        mainConfig = null;
        secondaryConfig = null;
    }

    public static void load() {
        mainConfig = GameController.activationEventJson;
        secondaryConfig = GameController.leaderboardValuesJson;
        // A null secondary object leaves GameConfig's current JSON as it was.
        if(secondaryConfig != null)
            GameConfig.setConfig(secondaryConfig);
    }
}
