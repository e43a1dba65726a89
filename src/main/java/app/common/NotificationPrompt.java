/*
 * Decides whether to prompt the player about notifications, using thresholds read from a JSON
 * config. parseConfig resets the per-session count and fills the static fields. showIfEligible
 * then checks the launch count and level-clear count against their minimums and intervals, and
 * then the session and lifetime caps. It ends by showing either a Yes/Skip dialog or the
 * platform's permission request. The lifetime count is kept in PrefsStore under
 * "maxNoOfCountShown" and is raised by incrementShownCount on each showing.
 */
package app.common;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltavik.riextensions.GameContext;
import notifications.NotificationScheduler;

public abstract class NotificationPrompt {

    public static String title;
    public static String message;

    /**
     * With the MAX_VALUE defaults, any launch count below MAX_VALUE fails the first check, so
     * nothing is shown until parseConfig supplies real thresholds.
     */
    public static int minLaunchCount = Integer.MAX_VALUE;
    public static int launchCountInterval = Integer.MAX_VALUE;
    public static int minLevelClear = 0;
    public static int levelClearInterval = Integer.MAX_VALUE;
    public static int dialogId = 10021;
    /**
     * Counts prompts since the last parseConfig, which sets it back to 0 even when the config
     * string is null or empty.
     */
    public static int shownThisSession = 0;
    public static int maxTimesPerLifetime = 0;
    public static int maxTimesPerSession = 1;

    /**
     * The count is stored as a decimal string, so a stored value that is not numeric makes
     * parseInt throw NumberFormatException.
     */
    public static void incrementShownCount() {
        String countStr = PrefsStore.getString("maxNoOfCountShown","0");
        int count = Integer.parseInt(countStr);
        count = count + 1;
        PrefsStore.putString("maxNoOfCountShown", count+"");
    }



    public static void parseConfig(String str){

        try {
            shownThisSession = 0;
            if (str == null) {
                return;
            }
            if (str.isEmpty()) {
                return;
            }

            JSONObject data = new JSONObject(str);

            if (data.has("title")) {
                title = data.getString("title");
            }

            if (data.has("message")) {
                message = data.getString("message");
            }

            // The two condition objects and both max keys are required. A missing one throws
            // JSONException, which the catch below prints, so fields set before the failure keep
            // their new values and later ones keep their old values.
            JSONObject launchObj = data.getJSONObject("launchCountCondition");
            minLaunchCount = launchObj.getInt("greaterThanEqual");
            launchCountInterval = launchObj.getInt("interval");

            JSONObject levelObj = data.getJSONObject("levelClearCondition");
            minLevelClear = levelObj.getInt("greaterThanEqual");
            levelClearInterval = levelObj.getInt("interval");

            maxTimesPerLifetime = data.getInt("maxTimesToShowThroughOutGameLife");
            maxTimesPerSession = data.getInt("maxTimesToShowInASession");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showIfEligible(int levelClearCount) {
        try {

            int launchCount  = GameContext.launchCount;
            if (launchCount < minLaunchCount) {
                return;
            }

            if (levelClearCount < minLevelClear) {
                return;
            }

            // An interval of 3 passes at launch counts 3, 6 and 9. An interval of 0 throws
            // ArithmeticException, which the outer catch swallows, so nothing shows.
            if (launchCount % launchCountInterval != 0) {
                return;
            }

            if (levelClearCount % levelClearInterval != 0) {
                return;
            }

            if (shownThisSession >= maxTimesPerSession) {
                return;
            }

            String prefsVal = PrefsStore.getString("maxNoOfCountShown","0");
            int prefsCount = Integer.parseInt(prefsVal);

            // With maxTimesPerLifetime 2, the prompt passes at stored counts 0, 1 and 2, and stops
            // once the count reaches 3.
            if (prefsCount > maxTimesPerLifetime) {
                return;
            }

            boolean showPermissionDialogBox = NotificationScheduler.shouldShowPermissionRationale();

            if (showPermissionDialogBox && title != null && message != null){

                shownThisSession++;
                incrementShownCount();
                System.out.println("notifications>>> inside creating Dialogbox");
                String btns[] = new String []{
                        "Yes", "Skip"
                };

                PlatformService2.showDialogWithOptions(10021, title, message, btns);

            }else{

                // Both branches count as a showing, for the session and for the stored lifetime
                // total.
                shownThisSession++;
                incrementShownCount();
                NotificationScheduler.requestNotificationPermission();
            }


        } catch (Throwable t) {
            t.printStackTrace();
        }

    }
}
