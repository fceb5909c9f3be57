package app.utils;

import java.util.Calendar;

/**
 * Calendar-day arithmetic on times in milliseconds.
 */
public final class CalendarUtils {
    private CalendarUtils() {
    }

    /** Calendar days from the day of from to the day of to; negative when to is earlier. */
    public static int daysBetween(long from, long to) {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(to);
        // The end goes in as "now": from Monday to Wednesday gives 2, and Wednesday to Monday
        // gives -2.
        return AppUtils.daysBetween(end, from);
    }

    public static boolean isSameDay(long time, long other) {
        // Compares calendar days, not a 24-hour window.
        return daysBetween(time, other) == 0;
    }
}
