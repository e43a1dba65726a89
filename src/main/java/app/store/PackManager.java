/*
 * Tracks time-limited store packs as they move between states. Each pack is one TimedEvent per
 * event tag. A triggered pack becomes active, or is queued if a pack with the same shop subtitle
 * is already on offer. It moves to last chance once its end time passes, and to expired when
 * expirePack runs for it. load must run first, since the other methods read the map and lists it
 * creates. Each list change is mirrored into a prefs string of tag|endTime entries that load
 * restores. Level milestones, the daily and weekend rotation and expirePack's follow-ups all feed
 * triggerEvent, and the tappable store sprites are rebuilt from the last-chance and active lists.
 */
package app.store;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.currency.GameScreen;
import app.currency.GameScreen3;
import app.currency.ItemAssets;
import app.currency.SideMissionManager;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameSprite;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.GameContext;

public class PackManager {

    /**
     * Packs currently offered with a countdown; an endTime of -999 marks one with no end, which
     * endTimedPacks and findActivePack skip.
     */
    public static ObjectList activePacks;
    /**
     * Packs whose end time has passed but which stay on offer until expirePack removes them;
     * rebuildSprites lays these out before active ones.
     */
    public static ObjectList lastChancePacks;
    /**
     * Event tag to its single TimedEvent; every list holds these same instances, so contains and
     * remove work on the shared object and changes to endTime or shown are seen everywhere.
     */
    public static KeyValueMap packsByKey;

    /**
     * Used by drawPackSprites for pack labels; while it is null the draw throws, and that
     * exception is caught and printed.
     */
    public static SpriteFont font;

    /**
     * Built by rebuildSprites; handleTouch and drawPackSprites read each sprite's text as a pack
     * tag.
     */
    public static GameSprite[] packSprites;
    /**
     * Started whenever a pack screen is opened; while it runs, handleTouch ignores taps, so one
     * tap cannot open the screen twice.
     */
    public static FrameTimer tapDelay = new FrameTimer(0.5f);
    public static FrameTimer resetDelay = new FrameTimer(2.0f);
    /**
     * Layout origin of the last rebuildSprites call, reused when expirePack rebuilds the row.
     */
    public static int startX;
    public static int startY;
    /**
     * X of the last touch-down, set by setTouchX and compared in handleTouch to tell a tap from a
     * drag.
     */
    public static int touchStartX;
    /**
     * Packs that expirePack finished; isExpired checks this list, and triggerEvent refuses any
     * pack in it.
     */
    public static ObjectList expiredPacks;
    /**
     * Packs triggered while a pack with the same subtitle was on offer; activateQueuedPack
     * promotes them one at a time.
     */
    public static ObjectList queuedPacks;
    /**
     * Prefs key holding the last shown index into the daily list; -1 means the next rotation
     * starts at entry 0.
     */
    public static String dailyPackIndexKey = "dailyPackLastInt";
    public static String weekPackIndexKey = "weekLastInt";

    /**
     * Delegates to triggerEvent, so all of its guards apply; the url value is not used.
     */
    public static void showPack(String key) {
        String url=GameController.bundleNameResponse;
        triggerEvent(key);
    }

    /**
     * The pack of each event is the catalog item whose ItemInfo names it as "eventTag"; the lists
     * come back from the prefs that addPackToList, removePackFromList and expirePack write.
     */
    public static void load() {
        // The map and all four lists are recreated, so a second load starts empty before restoring
        // from prefs.
        packsByKey = new KeyValueMap();
        activePacks = new ObjectList();
        lastChancePacks = new ObjectList();
        expiredPacks = new ObjectList();
        queuedPacks = new ObjectList();
        Object[] items = ShopManager.items.values();
        for (int i = 0; i < items.length; i++) {
            UpgradableItem item = (UpgradableItem) items[i];
            // Items without an eventTag are not packs and are skipped.
            if (item.eventTag != null) packsByKey.put(item.eventTag, new TimedEvent(item.itemId, 0, item.eventTag));
        }
        restorePacks(activePacks, "ACTIVE_PACK");
        restorePacks(lastChancePacks, "LAST_CHANCE_PACK");
        restorePacks(queuedPacks, "QUEUED_PACK");
        // EXPIRE_PACK holds bare tags separated by commas, with no end time; tags no longer in the
        // catalog are dropped.
        String[] expired = GeometryUtil.split(PrefsStore.getString("EXPIRE_PACK", ""), ",");
        for (int i = 0; i < expired.length; i++) {
            if (packsByKey.get(expired[i]) != null) expiredPacks.add(packsByKey.get(expired[i]));
        }
        // Runs after restoring, so packs whose end time passed while the game was closed go
        // straight to last chance.
        endTimedPacks();
    }

    /**
     * Reads entries of the form tag|endTime. An entry whose tag is not a known pack, or that has
     * no end time, is skipped; a known tag with a non-numeric time makes Long.parseLong throw out
     * of load.
     */
    static void restorePacks(ObjectList list, String prefsKey) {
        String[] packs = GeometryUtil.split(PrefsStore.getString(prefsKey, ""), ",");
        for (int i = 0; i < packs.length; i++) {
            String[] fields = GeometryUtil.split(packs[i], "\\|");
            TimedEvent pack = (TimedEvent) packsByKey.get(fields[0]);
            if (pack == null || fields.length < 2) continue;
            pack.endTime = Long.parseLong(fields[1]);
            list.add(pack);
        }
    }

    /** An active pack whose time is up gets its last chance. */
    public static void endTimedPacks() {
        // Walks backwards because removeActiveAt shifts later entries down; a forward loop would
        // skip the entry after each removal.
        for (int i = activePacks.size() - 1; i >= 0; i--) {
            TimedEvent pack = (TimedEvent) activePacks.get(i);
            // -999 marks a pack without an end time, which never moves to last chance.
            if (pack.endTime != -999L && pack.endTime <= PlatformService2.getCurrentTimeMillis()) {
                removeActiveAt(i);
                addPackToList(pack, lastChancePacks, "LAST_CHANCE_PACK");
                // Setting shown lets showPendingPackDialog open this pack's screen on its next
                // check.
                pack.shown = true;
            }
        }
    }


    /**
     * Adds the pack with the endTime already set on it. A queued pack therefore keeps the end time
     * computed when it was triggered, and time spent in the queue counts against it.
     */
    public static void activatePack(String eventTag) {
        TimedEvent pack = (TimedEvent) packsByKey.get(eventTag);

        addPackToList(pack, activePacks, "ACTIVE_PACK");
    }


    /**
     * Offers area packs only when the game-over count for that level is exactly 1, so each offer
     * fires on the first failure and not on later ones.
     */
    public static void onLevelMilestone(int levelNo) {
        int failCount = SideMissionManager.getGameOverCount(levelNo);

        if (levelNo == 2) {
            if (failCount == 1) {
                // Area 2 waits until both the super saver and champion packs have expired.
                if (isExpired("EVENT_SUPER_SAVER_PACK") && isExpired("EVENT_CHAMPION")) {
                    triggerEvent("EVENT__GAME_OVER_AREA_2");
                }
            }
        }

        if (levelNo == 3) {
            if (failCount == 1) {
                triggerEvent("EVENT__GAME_OVER_AREA_3");
            }
        }

        if (levelNo == 4) {
            if (failCount == 1) {
                triggerEvent("EVENT__GAME_OVER_AREA_4");
            }
        }

        if (levelNo == 8) {
            // Level 8 maps to the area 5 event and also needs removeAds still visible in the shop.
            if (failCount == 1 && ShopManager.isItemVisible("removeAds")) {
                triggerEvent("EVENT__GAME_OVER_AREA_5");
            }
        }
    }

    /**
     * Runs a daily pack rotation at most once every two days, plus a weekend rotation, after
     * moving timed-out packs to last chance.
     */
    public static void rotateTimedPacks() {
        endTimedPacks();
        // The first call seeds the timestamp with now, so timeDiff is 0 and no daily pack shows
        // until two days later.
        if (PrefsStore.getString("IAP_PURCHASED_TIME_LAST", null) == null) {
            PrefsStore.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService2.getCurrentTimeMillis());
        }

        long purchaseTime = Long.parseLong(PrefsStore.getString("IAP_PURCHASED_TIME_LAST", "" + PlatformService2.getCurrentTimeMillis()));
        long timeDiff = PlatformService2.getCurrentTimeMillis() - purchaseTime;
        int lastDailyPackIndex = 0;
        // Two days in milliseconds
        if (timeDiff >= 172800000L) {
            // Resets the two-day window before showing, so the next daily pack is at least another
            // two days away.
            PrefsStore.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService2.getCurrentTimeMillis());

            //Show pack
            lastDailyPackIndex = Integer.parseInt(PrefsStore.getString(dailyPackIndexKey, "-1"));
            // Advances through the list stored under key 13: a stored -1 gives index 0. With a
            // 3-entry list, a stored 2 gives index 3, which falls back to entry 0 and stores -1.
            int index = lastDailyPackIndex + 1;

            String[] list = ((String[]) UpgradeStats.statBackup.get("13"));
            if (index >= list.length) {
                lastDailyPackIndex = 0;
                PrefsStore.putString(dailyPackIndexKey, "-1");
            } else {
                PrefsStore.putString(dailyPackIndexKey, "" + index);
                lastDailyPackIndex = index;
            }

            // List entries are pack ids; findKeyByPackId turns one into the event tag that
            // triggerEvent needs.
            showPack(findKeyByPackId(list[lastDailyPackIndex]));
        }

        // Runs on day-of-week values 0 and 6 unless weekdayPackDate is today or yesterday, so two
        // consecutive qualifying days give only one weekly pack.
        if ((PlatformService2.getDayOfWeek() == 0 || PlatformService2.getDayOfWeek() == 6)
                && !PrefsStore.getString("weekdayPackDate", "").equalsIgnoreCase(PlatformService2.getTodayDateString2())
                && !PrefsStore.getString("weekdayPackDate", "").equalsIgnoreCase(PlatformService2.getYesterdayDateString())) {

            lastDailyPackIndex = Integer.parseInt(PrefsStore.getString(weekPackIndexKey, "-1"));
            int index = lastDailyPackIndex + 1;

            // Same wraparound as the daily list, using the list under key 14 and its own stored
            // index.
            String[] list = ((String[]) UpgradeStats.statBackup.get("14"));
            if (index >= list.length) {
                lastDailyPackIndex = 0;
                PrefsStore.putString(weekPackIndexKey, "-1");
            } else {
                PrefsStore.putString(weekPackIndexKey, "" + index);
                lastDailyPackIndex = index;
            }

            showPack(findKeyByPackId(list[lastDailyPackIndex]));
            // Recorded after showing; this date is what the today and yesterday checks above
            // compare against.
            PrefsStore.putString("weekdayPackDate", PlatformService2.getTodayDateString2());
        }
    }

    /**
     * Reports whether a pack with the same shop subtitle is already active or in last chance.
     * Returns false at the first null entry or null key, or when the new pack has no subtitle. Any
     * exception, such as a null subtitle on a listed pack, also ends in false.
     */
    public static boolean isDuplicate(TimedEvent e1) {
        // A fresh list, so both sources can be checked in one loop without touching the originals.
        ObjectList allPurchases = new ObjectList();
        for (int i = 0; i < activePacks.size(); i++) {
            allPurchases.add(activePacks.get(i));
        }
        if (lastChancePacks != null) {
            for (int i = 0; i < lastChancePacks.size(); i++) {
                allPurchases.add(lastChancePacks.get(i));
            }
        }
        try {
            for (int i = 0; i < allPurchases.size(); i++) {
                if (allPurchases.get(i) != null && e1.key != null && ((TimedEvent) allPurchases.get(i)).key != null) {
                    String sub1 = ShopManager.getItemSubtitle(e1.key);
                    if (sub1 == null) {
                        return false;
                    } else {
                        String sub2 = ShopManager.getItemSubtitle((((TimedEvent) allPurchases.get(i)).key));
                        if (sub2.equals(sub1)) {

                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Activates at most one queued pack per call: the first that no longer duplicates an active or
     * last-chance pack. The others wait for a later call.
     */
    public static void activateQueuedPack() {
        try {
            if (queuedPacks.size() > 0) {
                for (int i = 0; i < queuedPacks.size(); i++) {
                    if (!isDuplicate((TimedEvent) queuedPacks.get(i))) {
                        activatePack(((TimedEvent) queuedPacks.get(i)).tag);
                        if (queuedPacks.get(i) != null) {
                            // After activating, removes the pack from the queue and its
                            // QUEUED_PACK entry, looking it up again by tag in packsByKey.
                            dequeuePack((TimedEvent) packsByKey.get(((TimedEvent) queuedPacks.get(i)).tag));
                        }
                        // The store row sits at 10% of screen width and 75% of screen height;
                        // consumePack uses the same origin.
                        rebuildSprites((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));
                        break;
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The tag must be a known pack, since its item type is read through packsByKey. After removing
     * it, queued and follow-up packs are offered and the sprites rebuilt.
     */
    public static void expirePack(String eventTag) {
        String expiredString = PrefsStore.getString("EXPIRE_PACK", "");
        expiredString = expiredString + eventTag + ",";
        int itemType = ShopManager.getItemType(((TimedEvent) packsByKey.get(eventTag)).key);
        // Item types 13 and 14 are not recorded as expired, so triggerEvent can offer them again
        // later.
        if (itemType != 13 && itemType != 14) {
            PrefsStore.putString("EXPIRE_PACK", expiredString);
        }
        for (int i = 0; i < lastChancePacks.size(); i++) {
            if (!((TimedEvent) lastChancePacks.get(i)).tag.equals(eventTag)) {
                continue;
            }
            ((TimedEvent) lastChancePacks.get(i)).shown = false;
            if (itemType != 13 && itemType != 14) {
                expiredPacks.add(lastChancePacks.get(i));
            }
            // Only the first last-chance entry with this tag is removed; the loop stops after it.
            removePackFromList(((TimedEvent) lastChancePacks.get(i)), lastChancePacks, "LAST_CHANCE_PACK");
            break;
        }

        // Activate the next queued pack, if any.
        activateQueuedPack();
        //Check if we should display another pack after this.
        if (eventTag.equals("EVENT_LEVEL_70_PERCENT")) {
            triggerEvent("EVENT_SUPER_SAVER_PACK");
        }


        if(eventTag.equals("EVENT_SUPER_SAVER_PACK")){
            triggerEvent("EVENT_CHAMPION");
        }

        if (eventTag.equals("EVENT_LEVEL_2_3COMPLETE") || eventTag.equalsIgnoreCase("EVENT__GAME_OVER_AREA_2")) {

            // Big saver needs removeAds hidden and the level found by getLevelIndex(3, 1)
            // unlocked; survival below uses getLevelIndex(3, 6).
            if (!ShopManager.isItemVisible("removeAds") && LevelManager.getLevelById(LevelManager.getLevelIndex(3, 1)).isUnlocked()) {
                triggerEvent("EVENT_BIG_SAVER");
            }
        }

        if (eventTag.equals("EVENT_LEVEL_3_4COMPLETE") || eventTag.equalsIgnoreCase("EVENT__GAME_OVER_AREA_3")) {

            if (!ShopManager.isItemVisible("removeAds") && LevelManager.getLevelById(LevelManager.getLevelIndex(3, 6)).isUnlocked()) {
                triggerEvent("EVENT_SURVIVAL");
            }
        }

        if (eventTag.equals("EVENT_LEVEL_2_3COMPLETE") || eventTag.equals("EVENT__GAME_OVER_AREA_2")
                || eventTag.equals("EVENT_LEVEL_5_2COMPLETE") || eventTag.equals("EVENT__GAME_OVER_AREA_5")
                || eventTag.equals("EVENT_LEVEL_3_4COMPLETE") || eventTag.equals("EVENT__GAME_OVER_AREA_3")
        || eventTag.equals("EVENT_LEVEL_4_2COMPLETE")
        || eventTag.equals("EVENT__GAME_OVER_AREA_4")) {
            //Hammer pack.
            if (activePacks.size() <= 0 && lastChancePacks.size() < 1) {
                triggerEvent("EVENT_HAMMER_PACK");
            }
        }

        if (eventTag.equals("EVENT_GOLD_SUPPLY")) {
            // Stores a launch count, one launch from now, tied to the starter pack's tag.
            setActivePackAfter("EVENT_STARTER_GOLD_PACK", 1);
        }

        if (eventTag.equals("EVENT_CASH_SUPPLY")) {
            setActivePackAfter("EVENT_STARTER_CASH_PACK", 1);
        }

        // Checked on every expiry; once the area 2 event is active or expired, triggerEvent makes
        // repeat calls do nothing.
        if(isExpired("EVENT_SUPER_SAVER_PACK") && isExpired("EVENT_CHAMPION")){
            triggerEvent("EVENT__GAME_OVER_AREA_2");
        }
        // Reuses the origin from the last rebuild, so the row stays where the screen placed it.
        rebuildSprites(startX, startY);
    }

    /**
     * Maps a pack id to its event tag by comparing it case-insensitively with each pack's key;
     * returns null when none matches.
     */
    public static String findKeyByPackId(String packkey) {
        Object[] keys = packsByKey.keys();
        for (int i = 0; i < keys.length; i++) {
            TimedEvent event = (TimedEvent) packsByKey.get(((String) keys[i]));
            if (event.key.equalsIgnoreCase(packkey)) {
                return ((String) keys[i]);
            }
        }
        return null;
    }

    /**
     * Returns the first active pack with a real end time, skipping packs marked -999; null means
     * there is none.
     */
    public static TimedEvent findActivePack() {
        for (int i=0;i<activePacks.size();i++) {
            if (((TimedEvent) activePacks.get(i)).endTime != -999L) {
                return (TimedEvent) activePacks.get(i);
            }
        }
        return null;
    }


    /**
     * Lays out last-chance packs first, then active ones with showInStore, in one row starting at
     * startX and startY. Each sprite moves x by its first frame's width times its scale, so a
     * 200-pixel frame at scale 0.7 shifts the next sprite by 140.
     */
    public static GameSprite[] rebuildSprites(int startX, int startY) {
        try {
            PackManager.startX = startX;
            PackManager.startY = startY;

            ObjectList packs = new ObjectList();
            int xx = startX;
            if (lastChancePacks.size() > 0) {
                for (int i = 0; i < lastChancePacks.size(); i++) {
                    // Both frames use the same bitmap loaded from the pack key; the tag passed
                    // here is what other methods read back as the sprite's text.
                    GameSprite packSprite = (GameSprite.createScaledAnimation(((TimedEvent) lastChancePacks.get(i)).index, ((TimedEvent) lastChancePacks.get(i)).tag, xx, startY, new Bitmap[]{ItemAssets.loadBitmap(((TimedEvent) lastChancePacks.get(i)).key), ItemAssets.loadBitmap(((TimedEvent) lastChancePacks.get(i)).key)}, 0.7f, 0.7f));
                    packs.add(packSprite);
                    xx += (int) (packSprite.frames[0].getWidth() * packSprite.scale);
                }
            }
            if (activePacks.size() > 0) {
                for (int i = 0; i < activePacks.size(); i++) {
                    if (!((TimedEvent) activePacks.get(i)).showInStore) {
                        continue;
                    }
                    GameSprite packSprite = (GameSprite.createScaledAnimation(((TimedEvent) activePacks.get(i)).index, ((TimedEvent) activePacks.get(i)).tag, xx, startY, new Bitmap[]{ItemAssets.loadBitmap(((TimedEvent) activePacks.get(i)).key), ItemAssets.loadBitmap(((TimedEvent) activePacks.get(i)).key)}, 0.7f, 0.7f));
                    packs.add(packSprite);
                    xx += (int) (packSprite.frames[0].getWidth() * packSprite.scale);
                }
            }


            // Copied into an array that replaces packSprites, which drawing and touch handling
            // read.
            packSprites = new GameSprite[packs.size()];
            for (int i = 0; i < packs.size(); i++) {
                packSprites[i] = ((GameSprite) packs.get(i));
            }

            return packSprites;


        } catch (Exception e) {

            // Any failure while building resets the offers: shown flags clear, the active and
            // last-chance lists and their prefs are wiped, and no sprites remain. Queued and
            // expired packs are kept.
            ObjectCursor keys = packsByKey.keyIterator();
            while (keys.next()) {
                ((TimedEvent) packsByKey.get(keys.current())).shown = false;
            }
            lastChancePacks.clear();
            activePacks.clear();
            packSprites = new GameSprite[0];
            PrefsStore.remove("ACTIVE_PACK");
            PrefsStore.remove("LAST_CHANCE_PACK");
            return packSprites;
        }
    }

    /**
     * Label under a pack sprite: the time left for an active pack, and LAST CHANCE for any other
     * tag.
     */
    public static String getPackName(String key) {
        for (int i = 0; i < activePacks.size(); i++) {
            if (((TimedEvent) activePacks.get(i)).tag.equals(key)) {
                return ((TimedEvent) activePacks.get(i)).getTimeLeftText();
            }
        }

        return "LAST CHANCE";
    }

    /**
     * Same lookup as getPackName, with an Available prefix.
     */
    public static String getAvailableLabel(String key) {
        for (int i = 0; i < activePacks.size(); i++) {

            if (((TimedEvent) activePacks.get(i)).tag.equals(key)) {
                return "Available " +  ((TimedEvent) activePacks.get(i)).getTimeLeftText();
            }
        }

        return "LAST CHANCE";
    }

    /**
     * Clears shown on every pack, so showPendingPackDialog has nothing to open.
     */
    public static void resetPurchaseFlags() {

        ObjectCursor keys = packsByKey.keyIterator();
        while (keys.next()) {
            ((TimedEvent) packsByKey.get(keys.current())).shown = false;
        }
    }

    /**
     * Only toggles visibility; drawPackSprites skips the label of a hidden sprite.
     */
    public static void setSpritesHidden(boolean hidden) {
        if (packSprites == null) {
            return;
        }
        for (int i = 0; i < packSprites.length; i++) {
            GameSprite sprite = packSprites[i];
            if (sprite == null) {
                continue;
            }
            sprite.visible = !hidden;
        }
    }


    public static boolean isLastChancePack(String tag) {

        for (int i = 0; i < lastChancePacks.size(); i++) {
            if (((TimedEvent) lastChancePacks.get(i)).tag.equals(tag)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isExpired(String key) {
        // Compares against the shared TimedEvent instance from packsByKey.
        return expiredPacks.contains(packsByKey.get(key));
    }

    /**
     * Matches by the pack's item key, not its tag. Active matches are removed and last-chance
     * matches are expired through expirePack. Each match switches to the base screen and rebuilds
     * the row.
     */
    public static void consumePack(String eventKey) {
        for (int i = 0; i < activePacks.size(); i++) {
            if (((TimedEvent) activePacks.get(i)).key.equals(eventKey)) {
                removeActiveAt(i);
                ((GameScreen) GameManager.currentCanvas).switchToBaseScreen();
                rebuildSprites((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));

                // Steps back because the removal shifted the next pack into this slot.
                i--;
            }
        }


        for (int i = 0; i < lastChancePacks.size(); i++) {
            if (((TimedEvent) lastChancePacks.get(i)).key.equals(eventKey)) {
                expirePack(((TimedEvent) lastChancePacks.get(i)).tag);
                ((GameScreen) GameManager.currentCanvas).switchToBaseScreen();
                rebuildSprites((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));

                // expirePack removed this entry from lastChancePacks, so the same index is checked
                // again.
                i--;
            }
        }

    }

    /**
     * Draws only while some pack is on offer. Each label is centred horizontally on the sprite's x
     * at 0.9 scale, offset from its y by half its scaled height.
     */
    public static void drawPackSprites(PolygonSpriteBatch g) {
        try {
            if (activePacks.size() > 0 || lastChancePacks.size() > 0) {
                if (packSprites != null && packSprites.length > 0) {
                    for (GameSprite packSprite : packSprites) {
                        if (packSprite != null) {
                            packSprite.draw(g);
                            if (!packSprite.visible) {
                                continue;
                            }
                            font.drawScaled(g, getPackName(packSprite.text), (packSprite.getX()) - (font.measureWidth(getPackName(packSprite.text)) * 0.9f) / 2, packSprite.getY() + ((packSprite.frames[0].getHeight() * packSprite.scale) * 0.5f), 0.9f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only the x coordinate is kept; handleTouch compares horizontal travel only.
     */
    public static void setTouchX(int screenX, int screenY) {
        touchStartX = screenX;
    }

    public static void handleTouch(int screenX, int screenY) {
        try {
            // More than 15 pixels of horizontal travel counts as a drag: down at 100 and up at 116
            // is ignored, while up at 115 is a tap.
            if (Math.abs(screenX - touchStartX) > 15) {
                return;
            }
            if (tapDelay.isRunning()) {
                return;
            }

            // No pack can be opened while the pack screen itself is showing.
            if(((GameScreen)GameManager.currentCanvas).currentScreen instanceof GameScreen3){
                return;
            }
            if (packSprites != null && packSprites.length > 0) {
                for (GameSprite packSprite : packSprites) {
                    if (packSprite.containsPoint(screenX, screenY)) {
                        SoundManager.playSoundBasic(157, false);
                        if (GameScreen.sceneRenderer != null) {
                            // The renderer is set up with the tapped sprite's pack, found by using
                            // its text as the tag.
                            GameScreen.sceneRenderer.setupEntity((TimedEvent) packsByKey.get(packSprite.text));
                        }
                        tapDelay.start();
                        ((GameScreen) GameManager.currentCanvas).setScreen(GameScreen.sceneRenderer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes both the list entry and its ACTIVE_PACK prefs entry.
     */
    public static void removeActiveAt(int index) {
        removePackFromList(((TimedEvent) activePacks.get(index)), activePacks, "ACTIVE_PACK");
    }

    /**
     * Rebuilds the prefs string, keeping every entry that does not contain the tag as a substring,
     * then drops the event from the list.
     */
    public static void removePackFromList(TimedEvent event, ObjectList list, String prefsKey) {
        String storage = "";
        String[] packs = GeometryUtil.split(PrefsStore.getString(prefsKey, ""), ",");

        for (int i = 0; i < packs.length; i++) {
            if (!packs[i].contains(event.tag)) {
                storage += packs[i];
                if (i != packs.length - 1) {
                    storage += ",";
                }
            }
        }
        PrefsStore.putString(prefsKey, storage);
        list.remove(event);


    }

    public static void dequeuePack(TimedEvent event) {
        removePackFromList(event, queuedPacks, "QUEUED_PACK");
    }


    /**
     * Stores launchCount plus the offset under the tag with an _activePackAfter suffix; with
     * launchCount 5 and offset 1 the stored value is 6.
     */
    public static void setActivePackAfter(String eventTag, int numberOfSessionsToShowAfter) {
        PrefsStore.putString(eventTag + "_activePackAfter", "" + (GameContext.launchCount + numberOfSessionsToShowAfter));
    }

    /**
     * Appends tag|endTime to the prefs string and adds to the list only when no stored entry
     * already contains the tag. The early return leaves both unchanged, so a tag is never listed
     * twice.
     */
    public static void addPackToList(TimedEvent event, ObjectList list, String prefsKey) {
        String storage = PrefsStore.getString(prefsKey, "");
        if (!storage.equals("")) {
            storage += ",";
        }

        String[] packs = GeometryUtil.split(storage, ",");

        for (int i = 0; i < packs.length; i++) {
            if (packs[i].contains(event.tag)) {
                return; // pack is already activated
            }
        }

        storage += event.tag + "|" + event.endTime;
        PrefsStore.putString(prefsKey, storage);
        list.add(event);
    }

    //Show the first pending pack that has not expired.
    public static boolean showPendingPackDialog(GameScreen gameScreen) {
        // Order follows packsByKey's key iterator. The first match wins, and its flag is cleared
        // so it opens only once.
        ObjectCursor keys = packsByKey.keyIterator();
        while (keys.next()) {
            if (((TimedEvent) packsByKey.get(keys.current())).shown && !expiredPacks.contains(packsByKey.get(keys.current()))) {
                ((TimedEvent) packsByKey.get(keys.current())).shown = false;
                if (GameScreen.sceneRenderer == null) {
                    // Created the first time a pack needs it and reused afterwards.
                    GameScreen.sceneRenderer = new GameScreen3(2010, null, (GameScreen) GameManager.currentCanvas);
                }

                GameScreen.sceneRenderer.setupEntity((TimedEvent) packsByKey.get(keys.current()));
                // Starts the tap delay, so handleTouch ignores taps while this screen opens.
                tapDelay.start();
                gameScreen.setScreen(GameScreen.sceneRenderer);
                return true;
            }

        }

        return false;
    }

    /**
     * Starts the event's pack for its item's expiryTime in hours, unless it has run before or is
     * running; a pack like one already offered waits in the queue.
     */
    public static void triggerEvent(String event) {
        String url=GameController.bundleNameResponse;
        // A null packsByKey means load has not run, and the call is ignored.
        TimedEvent pack = packsByKey == null ? null : (TimedEvent) packsByKey.get(event);
        // Nothing happens for an unknown tag or for a pack that is already expired, active, in
        // last chance or queued.
        if (pack == null || isExpired(event) || activePacks.contains(pack) || lastChancePacks.contains(pack) || queuedPacks.contains(pack)) return;
        pack.startTime = PlatformService2.getCurrentTimeMillis();
        // End time is now plus expiryTime hours in milliseconds: an expiryTime of 24 gives
        // 86,400,000 ms.
        pack.endTime = pack.startTime + (long) (ShopManager.getItem(pack.key).expiryTime * 3600000L);
        // Set for queued packs too, so showPendingPackDialog may open them.
        pack.shown = true;
        if (isDuplicate(pack)) {
            addPackToList(pack, queuedPacks, "QUEUED_PACK");
        } else {
            activatePack(event);
        }
    }
}
