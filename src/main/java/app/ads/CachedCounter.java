/*
 * Keeps an integer count in memory and mirrors it as a string entry in PrefsStore. The entry's key
 * is built from a prefix, a per-use value and a suffix. forKey must run first: it builds the
 * storage key, then either reads the stored count or clears the entry and falls back to the
 * default. saveCount writes the current count back, and resetCount restores the default in both
 * memory and storage. Until forKey sets storageKey, both writes are skipped.
 */
package app.ads;

import app.util.Logger;
import app.common.PrefsStore;

public class CachedCounter {

    public String keyPrefix;
    public int maxCount;
    public int defaultCount;
    public int count;
    public boolean saved;

    public String keySuffix;
    public boolean enabled;
    public String key;
    public boolean reset;
    public String storageKey;

    public CachedCounter(String keyPrefix, int maxCount, int defaultValue, String keySuffix) {
        this.keyPrefix = keyPrefix;
        this.maxCount=maxCount;
        this.count=defaultValue;

        this.defaultCount=defaultValue;
        this.saved=false;;
        this.keySuffix=keySuffix;
    }

    /**
     * An empty value gives prefix_suffix; any other value gives prefix_value_suffix. For example,
     * prefix "ads", value "lvl" and suffix "cnt" give "ads_lvl_cnt". A null value throws at
     * equals.
     */
    public final String buildKey(String prefix, String value) {
        String key;
        if (value.equals("")) key = prefix + "_" + this.keySuffix;
        else key = prefix + "_" + value + "_" + this.keySuffix;
        return key;
    }

    // With reset the stored value is removed and the default is used; otherwise the stored value is read
    public final int loadCount(boolean reset) {
        int initialCount = 0;
        if (reset) {
            Logger.log("<<CachedCount>> Resetting cached count in storage for "+storageKey);

            initialCount=this.defaultCount;
            if(storageKey!=null) PrefsStore.remove(storageKey);

            Logger.log("<<CachedCount>> Value in storage = "+ PrefsStore.getString(storageKey,"INVALID"));
        }
        else{
            // The default is passed as text, so an absent entry parses back to defaultCount. A
            // stored non-numeric string throws NumberFormatException.
            initialCount=Integer.parseInt(PrefsStore.getString(storageKey,this.defaultCount+""));
            Logger.log("<<CachedCount>> ("+storageKey+") value = ("+initialCount+")");
        }

        return initialCount;
    }

    public void resetCount() {
        Logger.log("<<CachedCount>>Resetting");
        Logger.log("<<CachedCount>> ("+this.storageKey+") value = ("+this.defaultCount+")");

        // Both storage and the count held in memory are reset to the default.
        this.count=this.defaultCount;
        if(storageKey!=null) PrefsStore.putString(storageKey, defaultCount+"");
    }

    public void saveCount(){
        Logger.log("<<CachedCount>> Saving cache count in storage");
        if(storageKey!=null)
            PrefsStore.putString(storageKey, count+"");
    }

    /**
     * Sets storageKey before loading, so the later saveCount and resetCount calls can persist.
     * Returns this for chaining.
     */
    public CachedCounter forKey(String key, boolean reset) {
        this.key = key;
        this.storageKey = buildKey(this.keyPrefix, key);
        this.reset = reset;

        int storedValue = loadCount(reset);
        count=storedValue;


        return this;
    }

}
