package com.github.anrwatchdog;

/**
 * One entry of the event log: its title (b) and when it was logged.
 */
public class EventLoggerEvent {
    public final long time;
    public final String b;

    public EventLoggerEvent(String title) {
        // Wall-clock milliseconds since the epoch, not the uptime clock the watchdog measures
        // with.
        time = System.currentTimeMillis();
        b = title;
    }

    @Override
    public String toString() {
        return time + " " + b;
    }
}
