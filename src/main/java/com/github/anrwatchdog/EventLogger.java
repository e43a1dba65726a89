package com.github.anrwatchdog;

import app.common.ObjectList;

/**
 * Breadcrumb log of app and ad events, attached to ANR reports. It keeps the latest MAX_EVENTS.
 */
public abstract class EventLogger {
    public static final int MAX_EVENTS = 128;
    /**
     * Every method here holds the class lock while it uses this list.
     */
    public static ObjectList events = new ObjectList();

    /** Logs one event. */
    public static synchronized void e(String title) {
        // Drops the oldest entry first, so the log never grows past MAX_EVENTS.
        if (events.size() >= MAX_EVENTS) events.removeAt(0);
        events.add(new EventLoggerEvent(title));
    }

    /** Clears the log. */
    public static synchronized void d() {
        events.clear();
    }

    /** A copy of the log, oldest first. */
    public static synchronized ObjectList c() {
        return new ObjectList(events);
    }
}
