/*
 * Supplies ModelBuilder's settings; every getter returns a fixed value, which is zero or false
 * except for the log file name, which is null.
 */
package com.quavetor.controller.model;

public class ModelBuilderConfig
{
    public int getLogLevel()
    {
        return 0;
    }

    public boolean isStdErrLogged()
    {
        return false;
    }

    public long getSelectTimeout()
    {
        return 0;
    }

    public int getMaxSelectables()
    {
        return 0;
    }

    public String getLogFilename()
    {
        return null;
    }
}
