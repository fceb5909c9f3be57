package com.prirerix.dict.daily.model;

import d.d.b.x.c_2;

public class DailyData
{
    @c_2("milestone")
    String 	date;

    @c_2("array")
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
