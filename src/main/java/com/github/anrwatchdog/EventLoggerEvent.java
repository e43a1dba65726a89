/*
 * Takes the wall-clock time in milliseconds since the epoch at construction. toString prints that
 * raw number before the title, so time 1000 and title "ad shown" give "1000 ad shown".
 */
package com.github.anrwatchdog;

/**
 * One entry of the event log: its title and when it was logged.
 */
public class EventLoggerEvent {
    public final long time;
    public final String title;

    public EventLoggerEvent(String title) {
        time = System.currentTimeMillis();
        this.title = title;
    }

    @Override
    public String toString() {
        return time + " " + title;
    }
}
