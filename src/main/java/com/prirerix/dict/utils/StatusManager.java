/*
 * An eagerly created singleton reached through getInstance. Its setEnabled takes a flag and
 * changes no state.
 */
package com.prirerix.dict.utils;

public class StatusManager
{
    private static final StatusManager instance = new StatusManager();

    private StatusManager()
    {

    }

    public void setEnabled(boolean enabled)
    {

    }

    public static StatusManager getInstance()
    {
        return instance;
    }
}
