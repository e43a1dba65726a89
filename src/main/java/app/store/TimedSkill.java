/*
 * A named timed boost whose expiry, in epoch milliseconds, is saved under its name plus _skill so
 * that loadState can restore it.
 */
package app.store;

import app.common.PlatformService2;
import app.common.PrefsStore;

public class TimedSkill {
    public String name;
    public String storageKey;
    public long expiryTime;
    public boolean active;
    public boolean consumed = false;
    public long lastDuration;

    public TimedSkill(String name){
        this.name = name;
        this.storageKey = name+"_skill";
    }

    /**
     * Stacks time: while active, the new hours extend from the current expiry, so a skill ending
     * at T reaches T plus 7,200,000 ms after activate(2). Otherwise it counts from now.
     */
    public void activate(float hours) {
        lastDuration = (long)(hours*60*60*1000);

        long current = PlatformService2.getCurrentTimeMillis();
        if(active){
            current = expiryTime;
        }
        expiryTime = current+lastDuration;
        PrefsStore.putString(storageKey,expiryTime+"");
        active = true;
    }

    public  long getExpiryTime() {
        return expiryTime;
    }

    public String getRemainingText() {
        return TimeFormat.formatColon(getExpiryTime() - PlatformService2.getTimeMillis());
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Any stored value other than -1 marks the skill active, even an expiry already in the past;
     * isActive reports only this flag.
     */
    public void loadState(){
        String value = PrefsStore.getString(storageKey,"-1");
        if(value.equals("-1")){
            active = false;
        }else{
            active = true;
            expiryTime = Long.parseLong(value);
        }
    }
}
