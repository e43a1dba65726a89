/*
 * Tracks, in statics, when the common loot crate recharge finishes. The deadline is stored in
 * prefs as a millisecond timestamp, and the string "-1" means no recharge is running.
 * loadRechargeTime reads the saved value, defaulting to two hours from now. When the player has no
 * common crates, it makes sure a deadline exists and saves it.
 */
package app.game;

import app.store.TimeFormat;
import app.common.PlatformService2;
import app.common.PrefsStore;

public class LootCrateTimer {

    public static long rechargeDestTime;
    public boolean active = false;
    public static boolean isRecharging;
    public static void releaseStatic() {

    }
    public static void resetRechargeTimer(){
        rechargeDestTime = 0l;
        isRecharging = false;
    }
    public static long getRechargeDestTime(){
        return rechargeDestTime;
    }
    public static String getRechargeRemainingText(){
        // The remaining time is the deadline minus the current millisecond clock, formatted with
        // colons.
        return TimeFormat.formatColon(getRechargeDestTime()-PlatformService2.getTimeMillis());
    }
    public static void loadRechargeTime(){
        // 7200000 ms is two hours; this default is used when nothing has been saved yet.
        String rechargeDestTimeRaw = PrefsStore.getString("commonlootCrateRechargeDestTime", ""+(PlatformService2.getCurrentTimeMillis()+7200000L));
        if(rechargeDestTimeRaw.equals("-1")){
            isRecharging = false;
        }else {
            isRecharging = true;
            rechargeDestTime = Long.parseLong(rechargeDestTimeRaw);
        }
        // With no crates left, a missing deadline is started two hours from now, and the existing
        // or new deadline is written back to prefs.
        if(PlayerProgress.getCommonCrates()<1) {
            if(!isRecharging){
                rechargeDestTime = PlatformService2.getCurrentTimeMillis()+7200000L;
            }
            PrefsStore.putString("commonlootCrateRechargeDestTime", ""+rechargeDestTime);
            isRecharging = true;
        }
    }
}
