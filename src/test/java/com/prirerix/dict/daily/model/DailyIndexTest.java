package com.prirerix.dict.daily.model;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily idiom steps through the list one per day from the milestone, and wraps around.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyIndexTest {

    /**
     * Local time; months are zero-based, like the Calendar constants passed in. Seconds and
     * milliseconds keep the current time's values.
     */
    static long day(int year, int month, int date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theIndexCountsDaysFromTheMilestone() {
        DailyWordProvider provider = DailyWordProvider.getInstance();
        assertEquals(0, provider.computeIndex(day(2018, Calendar.AUGUST, 8, 9)));
        // One o'clock on the next day already gives 1: the count goes by calendar day, not by full
        // 24 hours from the milestone's 9 o'clock.
        assertEquals(1, provider.computeIndex(day(2018, Calendar.AUGUST, 9, 1)));
        // Thirteen days after the milestone gives 3, because the index wraps with the length of
        // the list.
        assertEquals(3, provider.computeIndex(day(2018, Calendar.AUGUST, 21, 12)));
        // Before the milestone the first idiom is shown.
        assertEquals(0, provider.computeIndex(day(2018, Calendar.JANUARY, 1, 12)));
        // The word after the last wraps to the first.
        assertEquals(provider.getWord(0), provider.getWord(10));
    }
}
