package com.quavetor.urlencode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encoding as the web's encodeURIComponent does it: UTF-8, leaving letters, digits and
 * - _ . ! ~ * ' ( ) as they are.
 */
public final class URLEncode
{
    private URLEncode()
    {
    }

    public static String encodeURIComponent(String s) throws UnsupportedEncodingException
    {
        // URLEncoder encodes for forms: a space becomes '+' and ! ' ( ) ~ are escaped.
        return URLEncoder.encode(s, "UTF-8")
                .replace("+", "%20")
                .replace("%21", "!")
                .replace("%27", "'")
                .replace("%28", "(")
                .replace("%29", ")")
                .replace("%7E", "~");
    }
}
