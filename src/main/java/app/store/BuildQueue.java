/*
 * Tracks timed item builds in memory and mirrors them to a preference string so they survive
 * restarts. startBuild adds an entry to the static queue, appends it to the stored string and may
 * schedule a notification. load rebuilds the queue from that string, then hands due entries to
 * finishCompleted. finishCompleted drops entries whose finish time has passed from both the queue
 * and the stored string and reports them to ShopManager. reset or load must create the queue
 * first, because the methods that read it do not check it for null.
 */
package app.store;

import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.debug.DebugManager;
import notifications.NotificationScheduler;
import com.taltavik.gamemanager.GeometryUtil;

public class BuildQueue {
    public static ObjectList queue;

    public static void reset() {
        queue = new ObjectList();
    }

    /**
     * Matches on item name and the entry's level field; the attribute parameter is compared
     * against level.
     */
    public static boolean isBuilding(String itemName, int attribute) {
        for (int i = 0; i < queue.size(); i++) {
            BuildEntry entry = (BuildEntry) queue.get(i);
            if (entry.itemName.equals(itemName) && entry.level == attribute) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each entry whose finishTime is at or before now is removed from the in-memory queue and from
     * the stored string. Its name, level, attribute and state are then passed to
     * ShopManager.updateItemAmount.
     */
    public static void finishCompleted() {
        for (int i = 0; i < queue.size(); i++) {
            if (((BuildEntry) queue.get(i)).finishTime <= PlatformService2.getTimeMillis()) {
                BuildEntry entry = (BuildEntry) queue.get(i);
                queue.removeAt(i);
                removeFromQueue(entry);
                ShopManager.updateItemAmount(entry.itemName, entry.level, entry.attribute, entry.state);
            }
        }
    }

    /**
     * Returns finish time minus now for the first matching entry, which is zero or negative once
     * that build is due; -1 when nothing matches.
     */
    public static long getRemainingTime(String itemName, int attribute) {
        for (int i = 0; i < queue.size(); i++) {
            BuildEntry entry = (BuildEntry) queue.get(i);
            if (entry.itemName.equals(itemName) && entry.level == attribute) {
                return entry.finishTime - PlatformService2.getTimeMillis();
            }
        }
        return -1;
    }

    public static void load() {
        queue = new ObjectList();
        // Stored as "|"-separated entries, each serialized by BuildEntry.toString()
        String buildQueues = PrefsStore.getString("buildQueue", "");
        // An empty stored string means nothing was queued, so the fresh empty queue is kept.
        if (buildQueues.length() < 1) {
            return;
        }
        String[] queueList = GeometryUtil.split(buildQueues, "\\|");
        for (int i = 0; i < queueList.length; i++) {
            // Entries loaded this way restore state from the fifth field.
            BuildEntry entry = new BuildEntry(queueList[i]);
            queue.add(entry);
            // Each restored entry is recorded with ShopManager before the due ones are finished
            // below.
            ShopManager.recordPurchase(entry.itemName, entry.level);
        }
        finishCompleted();
    }

    /**
     * Every matching entry gets state 2 and a finish time of now, and its notification is
     * cancelled. The next finishCompleted call therefore treats it as due; the stored string is
     * not rewritten here.
     */
    public static void completeBuild(String itemName, int attribute) {
        for (int i = 0; i < queue.size(); i++) {
            if (((BuildEntry) queue.get(i)).itemName.equals(itemName) && ((BuildEntry) queue.get(i)).level == attribute) {
                NotificationScheduler.cancelNotification(PlatformService2.hashString(itemName));
                ((BuildEntry) queue.get(i)).state = 2;
                ((BuildEntry) queue.get(i)).finishTime = PlatformService2.getTimeMillis();
            }
        }
    }

    public static void removeFromQueue(BuildEntry entry) {
        String newStream = "";
        String buildQueues = PrefsStore.getString("buildQueue", "");
        if (buildQueues.length() < 1) {
            return;
        }
        String[] queueList = GeometryUtil.split(buildQueues, "\\|");
        // 99999999 marks no match; if several stored entries match, the last matching index wins
        // and only that one is dropped.
        int remove = 99999999;
        for (int i = 0; i < queueList.length; i++) {
            String[] fields = GeometryUtil.split(queueList[i], ":");
            String itemName = fields[0];
            int level = Integer.parseInt(fields[1]);
            if (itemName.equals(entry.itemName) && level == entry.level) {
                remove = i;
            }
        }
        // Rejoins every other entry, each followed by '|'; for stored entries A|B|C with B
        // matching, the result is A|C|.
        for (int i = 0; i < queueList.length; i++) {
            if (i != remove) {
                newStream += queueList[i] + "|";
            }
        }
        PrefsStore.putString("buildQueue", newStream);
    }

    /**
     * Appends the entry's toString form plus the '|' separator that load and removeFromQueue split
     * on.
     */
    public static void saveEntry(BuildEntry entry) {
        String buildQueues = PrefsStore.getString("buildQueue", "");
        PrefsStore.putString("buildQueue", buildQueues + entry + "|");
    }

    /**
     * Returns without doing anything if the same item at level quantity is already queued.
     * buildTime is a millisecond offset added to now. A nonzero buildTime also schedules a
     * notification keyed by the hash of the item name, the same key that completeBuild cancels.
     */
    public static void startBuild(String itemName, int quantity, int state, long buildTime, int finishTime) {
        if (isBuilding(itemName, quantity))
            return;
        if (buildTime != 0) {
            String message = "Your " + ShopManager.getItemName(itemName) + " is ready to rock, come and join the battle.";
            DebugManager.logInfo("BUILD SCHEDULED:::: " + buildTime);
            NotificationScheduler.scheduleNotificationAsync(PlatformService2.hashString(itemName), (int) buildTime, "Alpha Guns 2", message);
        }
        DebugManager.logInfo("Started Building " + itemName + " attribute " + state + " with build time " + buildTime);
        // Argument positions shift meaning: quantity becomes level, state becomes attribute, and
        // the finishTime parameter becomes the entry's state field.
        BuildEntry entry = new BuildEntry(itemName, quantity, state, PlatformService2.getTimeMillis() + buildTime, finishTime);
        queue.add(entry);
        saveEntry(entry);
    }

    /**
     * One queued build; toString and the one-string constructor convert both ways over the format
     * name:level:attribute:finishTime:state.
     */
    public static class BuildEntry {
        public String itemName;
        public int level;
        public int attribute;
        public long finishTime;
        public int state;

        public BuildEntry(String itemName, int level, int attribute, long buildTime, int state) {
            this.itemName = itemName;
            this.level = level;
            this.finishTime = buildTime;
            this.attribute = attribute;
            this.state = state;
        }

        @Override
        public String toString() {
            return itemName + ":" + level + ":" + attribute + ":" + finishTime + ":" + state;
        }

        /**
         * Needs at least five colon-separated fields, with fields two to five numeric; an item
         * name containing ':' or '|' would not survive the round trip.
         */
        public BuildEntry(String string) {
            String[] fields = GeometryUtil.split(string, ":");
            this.itemName = fields[0];
            this.level = Integer.parseInt(fields[1]);
            this.attribute = Integer.parseInt(fields[2]);
            this.finishTime = Long.parseLong(fields[3]);
            this.state = Integer.parseInt(fields[4]);
        }

    }
}
