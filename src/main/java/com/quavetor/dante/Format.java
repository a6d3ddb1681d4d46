package com.quavetor.dante;

/**
 * Class for defining a format.
 *
 */
public class Format {

    // PCM: bit depth of 64 and lower
    public static final int ENCODING_UNDEFINED = 0x00;
    public static final int ENCODING_PCM8 = 0x08;
    public static final int ENCODING_PCM16 = 0x10;
    public static final int ENCODING_PCM20 = 0x14;
    public static final int ENCODING_PCM24 = 0x18;
    public static final int ENCODING_PCM32 = 0x20;
    public static final int ENCODING_PCM64 = 0x40;

    // Maximum PCM encoding value.
    public static final int ENCODING_PCM_MAX = 0x40;

    /**
     * Float encodings sit just above ENCODING_PCM_MAX, so the PCM and non-PCM split treats them as
     * non-PCM.
     */
    public static final int ENCODING_IEEE754_32 = 0x41;
    public static final int ENCODING_IEEE754_64 = 0x42;

    private int mRate;
    private int mEncoding;

    /**
     * Determines whether the encoding is a custom encoding.
     * @param encoding: Encoding to check for.
     */
    public static boolean isCustomEncoding(int encoding) {
        // Custom encodings are the values from 0x1000 upward.
        return encoding >= 0x1000;
    }

    /**
     * Returns number of bytes per sample for known encodings, 0 for unknown
     * encodings.
     *
     * @param encoding: Encoding to examine.
     */    
    public static int bytesPerSample(int encoding) {
        // For 0x1000 to 0x1FFF the byte count is one plus bits 8 to 11, so 0x1200 gives 3. Custom
        // values from 0x2000 upward fall through to the switch and give 0, as does PCM20.
        if ((encoding & 0xF000) == 0x1000) {
            return 1 + ((encoding & 0xF00) >> 8);
        } else {
            switch (encoding) {
                case ENCODING_PCM8:
                    return 1;
                case ENCODING_PCM16:
                    return 2;
                case ENCODING_PCM24:
                    return 3;
                case ENCODING_PCM32:
                    return 4;
                case ENCODING_PCM64:
                    return 8;
                case ENCODING_IEEE754_32:
                    return 4;
                case ENCODING_IEEE754_64:
                    return 8;
                default:
                    return 0;
            }
        }
    }

    /**
     * Instantiates a format. Rejects negative values.
     *
     * @param rate: Sample rate for the format.
     * @param encoding: Encoding for the format.
     */
    public Format(int rate, int encoding) {
        // Zero passes for both rate and encoding; only negatives throw.
        if (encoding < 0) {
            throw new IllegalArgumentException("Invalid encoding (" + encoding + "): encodings must be > 0");
        }
        if (rate < 0) {
            throw new IllegalArgumentException("Invalid rate (" + rate + "): rates must be > 0");
        }

        mRate = rate;
        mEncoding = encoding;
    }

    /**
     * Creates a copy of a format.
     *
     * @param  format Format to copy.
     */
    public Format(Format format) {
        mRate = format.mRate;
        mEncoding = format.mEncoding;
    }

    /**
     * Returns the sample rate for this format.
     */
    public int getRate() {
        return mRate;
    }

    /**
     * Returns the encoding for this format.
     */
    public int getEncoding() {
        return mEncoding;
    }

    /**
     * Compare two format objects for equality.
     *
     * @param o: Format to compare against.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Format)) {
            return false;
        }
        Format f = (Format) o;

        return mRate == f.mRate && mEncoding == f.mEncoding;
    }

    public int hashCode() {
        return 31 * mRate + mEncoding;
    }

    public String toString() {
        // Encoding first, then rate: 24-bit PCM at 48000 prints "24@48000", the reverse of the
        // rate-first order in AvailableFormats.
        return mEncoding + "@" + mRate;
    }
}
