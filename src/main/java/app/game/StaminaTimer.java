package app.game;

import app.common.PlatformService2;
import app.common.PrefsStore;
import app.store.TimeFormat;

public class StaminaTimer {

    public boolean isRunning = false;

    // -------------------------------------------------------------------------
    // Static resources / state
    // -------------------------------------------------------------------------

    public static long    staminaEndTime;   // epoch ms when stamina recharge completes
    public static boolean staminaActive;
    /**
     * The key can be reassigned at runtime, and resetTimer() restores it.
     */
    public static String rechargeKey = "staminaRechargeDestTime";   // preference key holding the recharge end time

    public  static void    init()                 {  }

    public static boolean isRecharging() {
        refill();
        return staminaActive;
    }

    /**
     * Each passed deadline adds one block of stamina; the next deadline follows it while the bar
     * is still short, and a full bar stops the timer.
     */
    public static void refill() {
        while (staminaActive && PlatformService2.getCurrentTimeMillis() >= staminaEndTime) {
            PlayerProgress.addStamina(1);
            if (PlayerProgress.stamina >= PlayerProgress.maxStamina) {
                updateRecharge();
            } else {
                staminaEndTime += 300_000L;
                PrefsStore.putString(rechargeKey, String.valueOf(staminaEndTime));
            }
        }
    }

    public static void resetTimer() {
        staminaEndTime = 0L;
        staminaActive  = false;
        rechargeKey    = "staminaRechargeDestTime";
    }

    public static long getEndTime() {
        return staminaEndTime;
    }

    public static String getRemainingTimeText() {
        // A negative remainder means the end time has passed; it is formatted as it is.
        long deltaMs = getEndTime() - PlatformService2.getTimeMillis();
        int remainingSeconds = (int) TimeFormat.toSeconds(deltaMs);
        return TimeFormat.formatClockSpaced(remainingSeconds);
    }

    public static void load() {
        // With no saved value, the end defaults to 5 minutes from now.
        long defaultEnd = PlatformService2.getCurrentTimeMillis() + 300_000L; // 5 min
        String saved = PrefsStore.getString(rechargeKey, String.valueOf(defaultEnd));

        // "-1" is the sentinel written by updateRecharge when stamina is full.
        if (saved.equals("-1")) {
            staminaActive = false;
        } else {
            staminaActive  = true;
            staminaEndTime = Long.parseLong(saved);
        }

        // While stamina is below max, keep the end time stored and the timer active
        if (PlayerProgress.stamina < PlayerProgress.maxStamina) {
            // Saves the loaded end time, or starts a new deadline if "-1" was read, so a partial
            // stamina state keeps a deadline.
            if (staminaActive) {
                PrefsStore.putString(rechargeKey, String.valueOf(staminaEndTime));
            } else {
                startRecharge();
            }
            staminaActive = true;
        }
    }

    // Starts a new recharge using rechargeKey unless stamina is already full.
    public static void startRecharge() {
        
        if (PlayerProgress.stamina < PlayerProgress.maxStamina) {
            // Every call restarts the full 5 minutes, so calling it repeatedly pushes the deadline
            // back.
            staminaEndTime = PlatformService2.getCurrentTimeMillis()
                    + 300_000L;
            PrefsStore.putString(rechargeKey, String.valueOf(staminaEndTime));
            staminaActive = true;
        }
    }
    public static void updateRecharge() {
        if (PlayerProgress.stamina < PlayerProgress.maxStamina) {
            startRecharge();
        } else {
            // no need of timer
            PrefsStore.putString(rechargeKey, "-1");
            staminaActive = false;
        }
    }
}
