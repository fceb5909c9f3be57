/*
 * Maps the current day to a word id. A single lazily created instance reads the asset into data
 * once and parses its start date once. It then counts whole days from that start to now and takes
 * the count modulo the array length to pick a slot. Neither cached field is reset after it is
 * filled.
 */
package com.prirerix.dict.daily.model;

import app.utils.CalendarUtils;
import app.utils.JsonUtils;

import com.calvera.cidian.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyWordProvider
{
    private static DailyWordProvider instance;

    public static DailyWordProvider getInstance()
    {
        if (instance == null)
            instance = new DailyWordProvider();

        return instance;
    }

    private DailyWordProvider()
    {
    }

    DailyData   data;
    Date        date;

    public int getWord(int index)
    {
        DailyData data = getData();
        // Wraps any index into range, so tomorrow's index + 1 past the last slot returns slot 0.
        int i = index % data.size();
        return data.get(i);
    }

    int computeIndex(long time)
    {
        DailyData data = getData();

        Date start = getDate();
        int days = CalendarUtils.daysBetween(start.getTime(), time);
        // Times before the start date count as day 0. Example: 10 days after the start with 7
        // words gives 10 % 7 = 3.
        if (days < 0) days = 0;

        // Needs a non-empty word array; with size 0 the modulo throws ArithmeticException.
        return Math.abs(days % data.size());
    }

    DailyData getData()
    {
        if (data != null)
            return data;

        final String DAILY_ASSET = "daily/daily_ds.json";
        data = JsonUtils.readJsonFromAssets(
                App.getInstance(),
                DAILY_ASSET,
                DailyData.class
        );
        return data;
    }

    // 获取起始时间
    Date getDate()
    {
        if (date != null)
            return date;

        // 获取起始时间
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        DailyData data = getData();
        try {
            date = format.parse(data.date);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        // Falls back to a fixed timestamp, and then to the current time, so date is never null
        // past this point.
        if (date == null) {
            try {
                date = format.parse("2018-08-08 08:08:08");
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (date == null)    {
            date = new Date(System.currentTimeMillis());
        }

        return date;
    }

    public int getTodayIndex()
    {
        long now = System.currentTimeMillis();
        int index = computeIndex(now);
        // Returns the word id stored at today's slot, not the slot number.
        return getWord(index);
    }

    public int getTomorrowIndex()
    {
        long now = System.currentTimeMillis();
        int index = computeIndex(now);
        return getWord(index + 1);
    }
}
