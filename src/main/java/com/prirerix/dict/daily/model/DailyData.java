/*
 * Gson model of the daily asset: a start-date string and the ordered word ids that the provider
 * cycles through.
 */
package com.prirerix.dict.daily.model;

import com.google.gson.annotations.SerializedName;

public class DailyData
{
    @SerializedName("milestone")
    String 	date;

    @SerializedName("array")
    int[]   words;

    int size()
    {
        return words == null ? 0 : words.length;
    }

    int get(int index)
    {
        return words[index];
    }
}
