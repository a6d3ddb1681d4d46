/*
 * Keeps strings in a map that addString fills and that ResourceBundle lookups read through
 * handleGetObject and getKeys; adding a key again replaces its value.
 */
package com.quavetor.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A resource bundle whose strings are added in code.
 */
public class MutableResourceBundle extends ResourceBundle
{
    private final Map<String, Object> mContents = new HashMap<String, Object>();

    public MutableResourceBundle()
    {
    }

    public void addString(String key, String value)
    {
        mContents.put(key, value);
    }

    @Override
    protected Object handleGetObject(String key)
    {
        // An unknown key gives null, so ResourceBundle goes on to its parent bundle or throws
        // MissingResourceException.
        return mContents.get(key);
    }

    @Override
    public Enumeration<String> getKeys()
    {
        return Collections.enumeration(mContents.keySet());
    }
}
