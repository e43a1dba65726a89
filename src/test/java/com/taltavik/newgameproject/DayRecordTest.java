package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.PlatformService2;
import app.common.PrefsStore;
import app.game.PlayerProgress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/** Each new day the menu offers the next day's reward of the week; day 7 starts a new week. */
@RunWith(RobolectricTestRunner.class)
public class DayRecordTest {

    @Test
    public void aNewDayOffersTheNextClaimOfTheWeek() {
        GameStart.begin();
        PlayerProgress.loadProgress();
        assertTrue(DayRecord.flagDirty);
        // With no record, day 1 is index 0.
        assertEquals(0, DayRecord.firstEmptyDayIndex());
        DayRecord.markDay(1);
        // A second load on the same day keeps it claimed.
        PlayerProgress.loadProgress();
        assertFalse(DayRecord.flagDirty);
        for (int day = 2; day <= 7; day++) {
            // Moving the last access date back one day makes the next load see a new day.
            PrefsStore.putString("LAST_DATE_APP_ACCESSED", PlatformService2.getYesterdayDateString());
            PlayerProgress.loadProgress();
            assertTrue(DayRecord.flagDirty);
            assertEquals(day - 1, DayRecord.firstEmptyDayIndex());
            DayRecord.markDay(day);
        }
        // Marking day 7 resets all seven days for a new week.
        assertEquals("0000000", PrefsStore.getString("RECORD_OF_DAYS", null));
    }
}
