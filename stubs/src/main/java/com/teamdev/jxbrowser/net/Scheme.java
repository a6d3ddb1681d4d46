package com.teamdev.jxbrowser.net;

/**
 * Stands in for the browser engine's url schemes, to which request interceptors are bound.
 */
public final class Scheme
{
    public static final Scheme HTTP = new Scheme("http");

    private Scheme(String name)
    {
        mName = name;
    }

    // The scheme as it starts a url, e.g. "http".
    @Override
    public String toString()
    {
        return mName;
    }

    private final String mName;
}
