/*
 * Keeps a bounded list of timestamped titles. Every method synchronizes on the class, so log,
 * clear and copy never interleave across threads. When the list is full, log drops the oldest
 * entry before adding, so it never holds more than MAX_EVENTS.
 */
package com.github.anrwatchdog;

import app.common.ObjectList;

/**
 * Breadcrumb log of app and ad events, attached to ANR reports. It keeps the latest MAX_EVENTS.
 */
public abstract class EventLogger {
    public static final int MAX_EVENTS = 128;
    public static ObjectList events = new ObjectList();

    /** Logs one event. */
    public static synchronized void log(String title) {
        if (events.size() >= MAX_EVENTS) events.removeAt(0);
        events.add(new EventLoggerEvent(title));
    }

    /** Clears the log. */
    public static synchronized void clear() {
        events.clear();
    }

    /** A copy of the log, oldest first. */
    public static synchronized ObjectList copy() {
        return new ObjectList(events);
    }
}
