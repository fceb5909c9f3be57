package com.prirerix.pudding.format;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A time in milliseconds as shown in lists: the hour today, the date this year, else the full date.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // The year is compared first because DAY_OF_YEAR repeats every year. A time on today's
        // day-of-year last year shows yyyy-MM-dd.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        // Uses the default locale and time zone, like the calendars above. A new formatter is made
        // on each call because SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
