package com.quavetor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as text.
 */
public final class StackTrace
{
    private StackTrace()
    {
    }

    /**
     * The full trace, as printStackTrace writes it, causes included.
     */
    public static String toString(Throwable t)
    {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
