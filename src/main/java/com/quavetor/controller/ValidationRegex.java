package com.quavetor.controller;

import java.util.regex.Pattern;

/**
 * Patterns for text typed or read as addresses, ports and host names. Numbers take no leading
 * zeros.
 */
public final class ValidationRegex
{
    private ValidationRegex()
    {
    }

    private static final String UINT8 = "(?:[0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])";
    private static final String UINT16 =
            "(?:[0-9]|[1-9][0-9]{1,3}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])";
    // One host name label: letters, digits and '-', not starting or ending with '-'.
    private static final String HOSTNAME_LABEL = "[a-zA-Z0-9](?:[a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?";

    /** Dotted quad, each octet 0-255. */
    public static final Pattern IP_V4_PATTERN = Pattern.compile("^(?:" + UINT8 + "\\.){3}" + UINT8 + "$");

    /** Decimal 0-255. */
    public static final Pattern UINT8_PATTERN = Pattern.compile("^" + UINT8 + "$");

    /** Decimal 0-65535. */
    public static final Pattern UINT16_PATTERN = Pattern.compile("^" + UINT16 + "$");

    /** Dot-separated host name labels, at most 253 characters; a dotted IPv4 address matches too. */
    public static final Pattern HOSTNAME_PATTERN =
            Pattern.compile("^(?=.{1,253}$)" + HOSTNAME_LABEL + "(?:\\." + HOSTNAME_LABEL + ")*$");
}
