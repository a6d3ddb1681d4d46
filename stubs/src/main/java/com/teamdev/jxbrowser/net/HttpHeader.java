package com.teamdev.jxbrowser.net;

/**
 * Stands in for the browser engine's HTTP header, one name and value of an intercepted request's
 * answer.
 */
public final class HttpHeader
{
    public static HttpHeader of(String name, String value)
    {
        return new HttpHeader(name, value);
    }

    private HttpHeader(String name, String value)
    {
        mName = name;
        mValue = value;
    }

    final String mName;
    final String mValue;
}
