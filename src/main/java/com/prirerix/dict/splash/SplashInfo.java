/*
 * Holds one splash entry that Gson fills from JSON: a name, a date string and an image URL, the
 * URL read from the key "splash".
 */
package com.prirerix.dict.splash;

import com.google.gson.annotations.SerializedName;
import com.prirerix.pudding.model.Item;

public class SplashInfo extends Item
{
    @SerializedName("name")
    String name;
    @SerializedName("date")
    String date;
    @SerializedName("splash")
    String splashUrl;

    protected SplashInfo()
    {
        super(null);
    }

    public String getName()
    {
        return name;
    }

    public String getDate()
    {
        return date;
    }

    public String getSplashUrl()
    {
        return splashUrl;
    }


}
