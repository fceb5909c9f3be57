/*
 * Passes errors to Log.e only while debug is true. debug starts as false, so by default logError
 * writes nothing.
 */
package com.prirerix.dict.utils;

import android.util.Log;

public class Logger
{
    private static boolean debug = false;

    public static void logError(String tag, String text, Throwable error)
    {
        if (debug)
        {
            Log.e(tag, text, error);
        }
    }
}
