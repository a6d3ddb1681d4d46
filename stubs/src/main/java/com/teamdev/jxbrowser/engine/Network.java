package com.teamdev.jxbrowser.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the browser engine's network settings. The stand-in keeps no cookies, so the
 * cookie callbacks set here are held and never asked.
 */
public final class Network
{
    Network()
    {
    }

    public <C> void set(Class<C> type, C callback)
    {
        mCallbacks.put(type, callback);
    }

    private final Map<Class<?>, Object> mCallbacks = new HashMap<>();
}
