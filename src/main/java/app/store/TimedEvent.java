/*
 * Time-limited store event identified by key and tag, with start and end times and a sequential
 * index. Whether it was shown after view is read from preferences under its tag.
 */
package app.store;

import app.common.PlatformService2;
import app.common.PrefsStore;

public class TimedEvent {
    public String key;
    public long endTime;
    public int index;
    public boolean shown;
    public boolean shownAfterView;
    public long startTime;
    public String tag;
    public boolean showInStore = true;
    public static int nextIndex;

    static {
        TimedEvent.nextIndex = 1200;
    }

    public TimedEvent(String key, long startTime, String tag) {
        super();
        this.endTime = -999;
        this.key = key;
        this.startTime = startTime;
        this.tag = tag;
        // Indices come from a shared counter starting at 1200, so each event created in a run gets
        // a distinct, increasing index.
        this.index = TimedEvent.nextIndex++;
        this.shownAfterView = Boolean.parseBoolean(PrefsStore.getString("shownAfterViewGmply_" + this.tag, "false"));
    }

    // Alternates the separator on every other frame to produce a blinking effect.
    public String getTimeLeftText() {
        // Remaining time is endTime minus now; on odd frames the colon becomes a space, so "1h:5m"
        // shows as "1h 5m".
        if (PackManager.resetDelay.getFrameCount() % 2 == 0) {
            return app.store.TimeFormat.formatHoursMinutesShort((this.endTime - PlatformService2.getTimeMillis()));
        }

        return app.store.TimeFormat.formatHoursMinutesShort((this.endTime - PlatformService2.getTimeMillis())).replaceAll(":", " ");
    }
}
