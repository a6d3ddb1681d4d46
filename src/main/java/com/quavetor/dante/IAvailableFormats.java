/*
 * Format sets compare themselves against a target set through hasMatch and report whether any
 * encoding is visible.
 */
package com.quavetor.dante;

public interface IAvailableFormats extends IFormat {

    /**
     * Codes zero to four are named for a match and for mismatches of sample rate, encodings, media
     * type or other.
     */
    int FORMAT_MATCHES = 0;
    int FORMAT_MISMATCH_SAMPLE_RATE = 1;
    int FORMAT_MISMATCH_ENCODINGS = 2;
    int FORMAT_MISMATCH_MEDIA_TYPE = 3;
    int FORMAT_MISMATCH_OTHER = 4;

    int hasMatch(IAvailableFormats targetformats);

    boolean hasVisibleEncoding();
}
