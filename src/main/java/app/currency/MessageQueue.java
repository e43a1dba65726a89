/*
 * Keeps a static queue of upgrade notices, each a string of the form itemId>level, and shows them
 * one per call as OK dialogs through PlatformService2.
 */
package app.currency;

import app.common.ObjectList;
import app.common.PlatformService2;
import app.store.ShopManager;
import app.store.UpgradeStats;
import com.taltavik.gamemanager.GeometryUtil;

public class MessageQueue {
    public static boolean hasPendingReport;
    public boolean enabled = false;
    public static ObjectList pendingMessages = new ObjectList();

    public static void logEvent(String eventName, int eventType) {
    }

    public static void showNextMessage() {
        // No-op when the list is empty, as it is after clearPending.
        if (pendingMessages.size() <= 0) {
            return;
        }

        ObjectList list = pendingMessages;

        // Example: an entry "gun>100" shows the build-completed text, while "gun>3" names stat 3
        // of that item in lower case. If the part after ">" is not a number, parseInt throws
        // before removal and the entry stays at the head.
        String content = (String) list.get(0);
        String parts[] = GeometryUtil.splitString(content, ">");

        String itemId = parts[0];
        int levelClearedAfter = Integer.parseInt(parts[1]);

        if (levelClearedAfter == 100) {
            PlatformService2.showOkDialog(3, "Congratulations!", ShopManager.getItemName(itemId) + " build completed.");
        } else {
            PlatformService2.showOkDialog(3, "Congratulations!", ShopManager.getItemName(itemId) + "'s " + UpgradeStats.getStatName(itemId, levelClearedAfter).toLowerCase() + " is Upgraded.");
        }

        list.removeAt(0);
    }

    public static void clearPending() {
        ObjectList list = pendingMessages;

        if (list != null) {
            list.clear();
        }

        // Empties the existing list in place so holders of it see the change; a new list is made
        // only when the field was null.
        pendingMessages = (list != null) ? list : new ObjectList();
    }


}
