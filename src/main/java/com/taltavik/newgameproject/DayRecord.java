/*
 * Keeps a week of daily claims as a seven-character string of '0' and '1' flags, plus the date it
 * was last written, and persists both through PrefsStore. load restores them and raises flagDirty
 * when the stored date is not today. markDay sets one flag and saves. Marking the seventh day
 * clears the week instead.
 */
package com.taltavik.newgameproject;

import app.common.PlatformService2;
import app.common.PrefsStore;

public class DayRecord {
    public static boolean flagDirty = false;
    public static String record = "";
    public static String lastDate = "";
    public boolean active = false;
    public static void init() {

    }

    /**
     * Reads the 7-day record back; a day with no claim yet sets flagDirty, so the menu shows the
     * reward panel.
     */
    public static void load() {
        record = PrefsStore.getString("RECORD_OF_DAYS", "");
        lastDate = PrefsStore.getString("LAST_DATE_APP_ACCESSED", "");
        // Any stored record that is not exactly seven characters, including the empty default on
        // first run, becomes "0000000".
        if (record.length() != 7) resetRecord();
        flagDirty = !lastDate.equals(PlatformService2.getTodayDateString2());
    }

    public static int firstEmptyDayIndex() {
        // For example, "1100000" gives 2, the third day. It gives -1 once all seven days are '1'.
        return record.indexOf('0');
    }

    public static void resetRecord(){
        record = "";
        for (int i = 0; i < 7; i++) {
            record += "0";
        }
    }
    public static void saveRecord(){
        resetRecord();
        lastDate = PlatformService2.getTodayDateString2();
        PrefsStore.putString("RECORD_OF_DAYS", record);
        PrefsStore.putString("LAST_DATE_APP_ACCESSED", lastDate);
    }
    /**
     * day is 1-based. A value outside 1..7 changes no flag, but prefs are still rewritten.
     */
    public static void markDay(int day){
        PrefsStore.getString("LAST_DATE_APP_ACCESSED", PlatformService2.getTodayDateString2());
        char[] dayRecord = record.toCharArray();
        for (int i = 0; i < 7; i++) {
            if(day -1 == i){
                dayRecord[i] = '1';
            }
        }
        record = new String(dayRecord);
        // Finishing day 7 clears the record back to "0000000" and stores it with today's date.
        if(day == 7){
            saveRecord();
        }else {
            PrefsStore.putString("RECORD_OF_DAYS", record);
            PrefsStore.putString("LAST_DATE_APP_ACCESSED", PlatformService2.getTodayDateString2());
        }
    }
}
