/*
 * Converts between durations and display text. It parses day-hour-minute-second strings into
 * milliseconds and formats milliseconds or seconds as labels, colon lists or clock text. Only
 * formatMinutes and the two clock formats zero-pad; the others skip leading zero units.
 */
package app.store;

import app.common.PlatformService2;

import java.util.Calendar;

public class TimeFormat {
    public TimeFormat() {
        super();
    }

    /**
     * Keeps whole minutes only, drops leftover seconds and pads values below 10: 125 gives "02
     * mins". Negative input gives null.
     */
    public static String formatMinutes(int seconds) {
        if (seconds < 0) {
            return null;
        }

        String minutesText = (seconds / 60) < 10 ? "0" + (seconds / 60) + "" + "" : "" + (seconds / 60) + "";
        return minutesText + " mins";
    }

    // Parses durations such as "1D 2H 3M 4S" into milliseconds; the day part is optional.
    public static long parseDuration(String text) {
        // The H, M and S markers are required. Without a D, dayIndex stays -1, so the hour number
        // starts at index 0. Example: "1D 2H 3M 4S" is 86400 + 7200 + 180 + 4 = 93784 seconds,
        // returned as 93784000.
        String compact = text.replace(" ", "");
        int dayIndex = compact.indexOf("D");
        int hourIndex = compact.indexOf("H");
        int minuteIndex = compact.indexOf("M");
        int secondIndex = compact.indexOf("S");
        float days = (float) 0;
        if (dayIndex != -1) {
            days = Float.parseFloat(compact.substring(0, dayIndex));
        }

        return (long) ((days * 24f * 3600f
                + Float.parseFloat(compact.substring(dayIndex + 1, hourIndex)) * 3600f
                + Float.parseFloat(compact.substring(hourIndex + 1, minuteIndex)) * 60f
                + Float.parseFloat(compact.substring(minuteIndex + 1, secondIndex))) * 1000f);
    }

    public static float toSeconds(long millis) {
        // Integer division happens before the float conversion, so 1999 ms gives 1.0.
        return ((float) (millis / 1000L));
    }

    /**
     * Shows the two largest units starting at the first non-zero one, or a single unit below a
     * minute. Example: 93784000 ms is 93784 s, which is 26 hours, 3 minutes and 4 seconds. The 26
     * hours split into 1 day and 2 hours, giving "1D: 2H".
     */
    public static String formatDaysHours(long millis) {
        int totalSeconds = ((int) (millis / 1000L));
        int hours = totalSeconds / 3600;
        int hourSeconds = hours * 3600;
        int minutes = (totalSeconds - hourSeconds) / 60;
        int seconds = totalSeconds - (hourSeconds + (minutes * 60));
        int days = hours / 24;
        hours -= days * 24;
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds == 0) {
                        return "INSTANT";
                    }
                    else {
                        return seconds + "S";
                    }
                }

                return minutes + "M: " + seconds + "S";
            }

            return hours + "H: " + minutes + "M";
        }

        return days + "D: " + hours + "H";
    }

    /**
     * Hours are not split into days, so 93784000 ms gives "26h:3m".
     */
    public static String formatHoursMinutesShort(long millis) {
        int totalSeconds = ((int) (millis / 1000L));
        int hours = totalSeconds / 3600;
        int hourSeconds = hours * 3600;
        int minutes = (totalSeconds - hourSeconds) / 60;
        int seconds = totalSeconds - (hourSeconds + (minutes * 60));
        if (hours == 0) {
            if (minutes == 0) {
                if (seconds == 0) {
                    return "Instant";
                }
                else {
                    return seconds + "s";
                }
            }

            return minutes + "m:" + seconds + "s";
        }

        return hours + "h:" + minutes + "m";
    }

    /**
     * Shows every unit from the largest non-zero one down to seconds: 93784000 ms gives
     * "1D:2H:3M:4S", and 65000 ms gives "1M:5S".
     */
    public static String formatFull(long millis) {
        int totalSeconds = ((int) (millis / 1000L));
        int hours = totalSeconds / 3600;
        int hourSeconds = hours * 3600;
        int minutes = (totalSeconds - hourSeconds) / 60;
        int seconds = totalSeconds - (hourSeconds + (minutes * 60));
        int days = hours / 24;
        hours -= days * 24;
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds == 0) {
                        return "Instant";
                    }
                    else {
                        return seconds + "S";
                    }
                }

                return minutes + "M:" + seconds + "S";
            }

            return hours + "H:" + minutes + "M:" + seconds + "S";
        }

        return days + "D:" + hours + "H:" + minutes + "M:" + seconds + "S";
    }

    /**
     * Uses the same units as formatFull but without letters or padding, so 65000 ms gives "1:5"
     * and zero gives "0".
     */
    public static String formatColon(long millis) {
        int totalSeconds = ((int) (millis / 1000L));
        int hours = totalSeconds / 3600;
        int hourSeconds = hours * 3600;
        int minutes = (totalSeconds - hourSeconds) / 60;
        int seconds = totalSeconds - (hourSeconds + (minutes * 60));
        int days = hours / 24;
        hours -= days * 24;
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds == 0) {
                        return "0";
                    }
                    else {
                        return "" + seconds;
                    }
                }

                return minutes + ":" + seconds;
            }

            return hours + ":" + minutes + ":" + seconds;
        }

        return days + ":" + hours + ":" + minutes + ":" + seconds;
    }

    /**
     * Minutes are not capped at 60 and are padded only below 10: 3725 seconds gives "62 : 05", and
     * 65 gives "01 : 05".
     */
    public static String formatClockSpaced(int totalSeconds) {
        if (totalSeconds < 0) {
            return null;
        }
        else {
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60;
            String minutesPrefix = minutes < 10 ? "0" + "" : "";
            String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
            return minutesPrefix + minutes + " : " + secondsText;
        }
    }

    /**
     * Same as formatClockSpaced without spaces around the colon, so 65 seconds gives "01:05".
     */
    public static String formatClock(int totalSeconds) {
        if (totalSeconds < 0) {
            return null;
        }
        else {
            int seconds = totalSeconds % 60;
            int minutes = totalSeconds / 60;
            String minutesPrefix = minutes < 10 ? "0" + "" : "";
            String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
            return minutesPrefix + minutes + ":" + secondsText;
        }
    }

    public static String timeUntilNextMidnight() {
        long now = PlatformService2.getCurrentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Fields 5, 11, 12 and 13 are Calendar's DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND, so
        // this moves to tomorrow at 00:00:00. Milliseconds are kept, which makes the gap a whole
        // number of seconds.
        calendar.add(5, 1);
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        return TimeFormat.formatFull(calendar.getTimeInMillis() - now);
    }
}
