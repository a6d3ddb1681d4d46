package com.quavetor.dante;

import java.util.regex.Pattern;

/**
 * Compiled patterns for names and identifiers of devices and channels.
 */
public final class DanteValidationRegex
{
    private DanteValidationRegex()
    {
    }

    /**
     * 1 to 31 letters, digits and '-', starting and ending with a letter or digit.
     */
    public static final Pattern DEVICE_NAME_REGEX_C =
            Pattern.compile("^[a-zA-Z0-9](?:(?:[a-zA-Z0-9\\-]{0,29}[a-zA-Z0-9]$)|$)");

    /**
     * The device part of a subscription ("channel@device"), which follows the device-name rule.
     */
    public static final Pattern SUBSCRIPTION_DEVICE_NAME_REGEX_C = DEVICE_NAME_REGEX_C;

    /**
     * 1 to 31 characters, none of them '@' (which joins channel and device in a subscription) or a
     * control character. A name's buffer also holds the terminator (IDanteConstants.NAME_LENGTH).
     */
    public static final Pattern CHANNEL_NAME_REGEX_C = Pattern.compile("^[^@\\p{Cntrl}]{1,31}$");

    /** Exactly 16 hex digits, as Id64.parseHex takes. */
    public static final Pattern ID64_REGEX_C = Pattern.compile("^[0-9A-Fa-f]{16}$");

    /** Three decimal fields, such as "4.2.1". */
    public static final Pattern VERSION3_REGEX_C = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+$");
}
