package com.teamdev.jxbrowser.engine;

/**
 * Stands in for the browser engine's failure to unpack its renderer binaries. The stand-in has no
 * binaries, so it never throws this; callers catch it around {@link Engine#newInstance}.
 */
public class ChromiumBinariesDeliveryException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
}
