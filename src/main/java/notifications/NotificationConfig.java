/*
 * Parses a JSON configuration string into shared static fields: a title and message, launch-count
 * and level-clear thresholds and intervals, and show limits per session and per lifetime. Every
 * field is static, so one loadConfig call updates the values that all code in the process reads.
 */
package notifications;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationConfig {

    public static String title;
    public static String message;

    /* launchCount Condition */
    public static int launchCountThreshold = Integer.MAX_VALUE;
    public static int launchCountInterval = Integer.MAX_VALUE;

    /* Level Complete Condition */
    public static int levelClearThreshold;
    public static int levelClearInterval = Integer.MAX_VALUE;

    /* Management */
    public static int maxTimesPerLife;
    public static int maxTimesPerSession = 1;
    public static int sessionShownCount;

    /**
     * Resets the session counter first, even when the input is null or empty and nothing is
     * parsed. Title and message are optional, but every other key is required: a missing one
     * throws JSONException, which is caught and printed. Fields assigned earlier in the same call
     * keep their new values, and the rest keep their prior values.
     */
    public static void loadConfig(String PM2Config) {
        try {
            sessionShownCount = 0;
            if(PM2Config == null) return;
            if(PM2Config=="") return;

            JSONObject initObject = new JSONObject(PM2Config);

           /* Basic Info */
            if (initObject.has("title")) {
                title = initObject.getString("title");
            }
            if (initObject.has("message")) {
                message = initObject.getString("message");
            }

            /* launchCount Condition */
            JSONObject launchCountCondition = initObject.getJSONObject("launchCountCondition");
            launchCountThreshold = launchCountCondition.getInt("greaterThanEqual");
            launchCountInterval = launchCountCondition.getInt("interval");

            /* Level Clear Condition */
            JSONObject levelClearCondition = initObject.getJSONObject("levelClearCondition");
            levelClearThreshold = levelClearCondition.getInt("greaterThanEqual");
            levelClearInterval = levelClearCondition.getInt("interval");

            /* Management */
            maxTimesPerLife = initObject.getInt("maxTimesToShowThroughOutGameLife");
            maxTimesPerSession = initObject.getInt("maxTimesToShowInASession");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
