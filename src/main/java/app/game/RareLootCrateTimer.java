package app.game;

import app.common.PlatformService2;
import app.common.PrefsStore;
import app.store.TimeFormat;

public class RareLootCrateTimer {

    public boolean isRunning = false;

    // -------------------------------------------------------------------------
    // Static resources / state
    // -------------------------------------------------------------------------

    public static long    rareLootEndTime; // epoch ms when active
    public static boolean rareLootActive;

    public  static void    init()                 {  }

    public static void      resetTimer() {
        rareLootEndTime = 0L;
        rareLootActive  = false;
    }

    public static long getEndTime() {
        return rareLootEndTime;
    }

    public static String getRemainingTimeText() {
        return TimeFormat.formatColon(getEndTime() - PlatformService2.getTimeMillis());
    }

    public static void load() {
        // With no saved value the end defaults to 24 h from now, and that default is not saved
        // unless no crates are left.
        long defaultEnd = PlatformService2.getCurrentTimeMillis() + 86_400_000L; // 24 h
        String saved = PrefsStore.getString(
                "rarelootCrateRechargeDestTime",
                String.valueOf(defaultEnd));

        // "-1" means no recharge is pending.
        if (saved.equals("-1")) {
            rareLootActive = false;
        } else {
            rareLootActive  = true;
            // Throws NumberFormatException if the stored value is not a number.
            rareLootEndTime = Long.parseLong(saved);
        }

        // With no crate left, keep the end time stored and the timer active
        if (PlayerProgress.getRareCrates() < 1) {
            // If the value was "-1", the end time starts from the 24 h default and is saved.
            if (!rareLootActive) {
                rareLootEndTime = defaultEnd;
            }
            PrefsStore.putString("rarelootCrateRechargeDestTime",
                    String.valueOf(rareLootEndTime));
            rareLootActive = true;
        }
    }
}
