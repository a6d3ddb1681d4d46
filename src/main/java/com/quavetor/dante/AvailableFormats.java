/*
 * Describes the encodings available at one sample rate, split into PCM values (up to
 * Format.ENCODING_PCM_MAX, 0x40) and non-PCM values above that, each side with a preferred native
 * entry. The constructors normalize their input into two private arrays, and the accessors return
 * single values by index. hasMatch and match compare two instances: the rates must be equal, then
 * non-PCM encodings are tried before PCM ones, and match returns the chosen encoding as a Format.
 * equals, hashCode and toString all cover the rate, both native values and both arrays in order.
 */
package com.quavetor.dante;

import java.util.Arrays;

public class AvailableFormats {
    
    /**
     * Result codes from hasMatch. The rate check runs first, so a rate mismatch is reported even
     * when the encodings overlap.
     */
    public static final int FORMAT_MATCHES = 0;
    public static final int FORMAT_MISMATCH_SAMPLE_RATE = 1;
    public static final int FORMAT_MISMATCH_ENCODINGS = 2;
    
    public static final boolean ASSERT_ON_ERRORS = false;
    
    /**
     * Sample rate. The array constructor stores 0 for any non-positive rate, while the explicit
     * constructor rejects such a rate.
     */
    private int mRate;
    /**
     * In the array constructor this is the first input entry, taken before any filtering, so it
     * may be PCM or non-PCM. match prefers it when the other side lists it as non-PCM.
     */
    private int mNativeEncoding;
    private int[] mNonPcmEncodings;
    /**
     * First PCM value found. 0 means none, and hasStandardEncoding relies on that.
     */
    private int mNativePcmEncoding;
    private int[] mPcmEncodings;    
    
    /**
     * Splits a mixed list in two passes. The first pass counts PCM and non-PCM entries so the
     * arrays can be sized exactly; the second fills them in input order. Negative values are
     * dropped and duplicates are kept. Example: {0x1001, 24, -1, 16} gives native 0x1001, non-PCM
     * {0x1001}, PCM {24, 16} and native PCM 24.
     */
    public AvailableFormats(int rate, int[] encodings) {
        if (rate <= 0) {
            rate = 0;
        }
        mRate = rate;
        
        // With no encodings, both native values stay 0 and both arrays are empty, so every
        // encoding lookup on this instance fails.
        if (encodings == null || encodings.length == 0) {
            // Zero-length sets are permitted.
            mNonPcmEncodings = new int[0];
            mPcmEncodings = new int[0];
            return;
        }
        
        mNativeEncoding = encodings[0];

        int np, nnp;
        np = nnp = 0;
        for (int i = 0; i < encodings.length; i++) {
            if (encodings[i] < 0) {
                continue;
            }
            if (encodings[i] <= Format.ENCODING_PCM_MAX) {
                // Only the first PCM entry becomes native; later ones are counted but do not
                // replace it.
                if (mNativePcmEncoding == 0) {
                    mNativePcmEncoding = encodings[i];
                }
                np++;
            } else {
                nnp++;
            }            
        }
        
        mNonPcmEncodings = new int[nnp];
        mPcmEncodings= new int[np];
        // The counters are reset so they can serve as write positions in the second pass.
        np = nnp = 0;
        for (int i = 0; i < encodings.length; i++) {
            if (encodings[i] < 0) {
                continue;
            }
            if (encodings[i] <= Format.ENCODING_PCM_MAX) {
                mPcmEncodings[np++] = encodings[i];
            } else {
                mNonPcmEncodings[nnp++] = encodings[i];
            }         
        }
    }

    /**
     * Takes lists that are already split and validates them. Every non-PCM value must be above
     * Format.ENCODING_PCM_MAX and every PCM value must lie between 1 and that maximum, otherwise
     * IllegalArgumentException is thrown. The native values are stored without checks. A null list
     * becomes an empty array; a non-null list is copied, so later changes to the caller's array do
     * not reach this object.
     */
    public AvailableFormats(int rate, int nativeEncoding, int[] nonPcmEncodings, int nativePcmEncoding,
                            int[] pcmEncodings) {
        if (rate <= 0) {
            throw new IllegalArgumentException("Invalid rate (" + rate + "): rates must be > 0");
        }
        mRate = rate;
        mNativeEncoding = nativeEncoding;
        mNativePcmEncoding = nativePcmEncoding;
        
        if (nonPcmEncodings == null) {
            mNonPcmEncodings = new int[0];
        } else {
            for (int i = 0; i < nonPcmEncodings.length; i++) {
                if (nonPcmEncodings[i] <= Format.ENCODING_PCM_MAX) {
                    throw new IllegalArgumentException("Invalid encoding (" + nonPcmEncodings[i] + "): encodings must be > 0");
                }
            }
            mNonPcmEncodings = new int[nonPcmEncodings.length];
            System.arraycopy(nonPcmEncodings, 0, mNonPcmEncodings, 0, mNonPcmEncodings.length);
        }
        
        if (pcmEncodings == null) {
            mPcmEncodings = new int[0];
        } else {
            for (int i = 0; i < pcmEncodings.length; i++) {
                if (pcmEncodings[i] <= 0 || pcmEncodings[i] > Format.ENCODING_PCM_MAX){
                    throw new IllegalArgumentException("Invalid encoding (" + pcmEncodings[i] + "): encodings must be > 0");
                }
            }
            mPcmEncodings = new int[pcmEncodings.length];
            System.arraycopy(pcmEncodings, 0, mPcmEncodings, 0, mPcmEncodings.length);
        }       
    }
    
    /**
     * Duplicates both arrays, so the new instance shares no arrays with the source. A null
     * argument throws NullPointerException.
     */
    public AvailableFormats(AvailableFormats formats) {
        mRate = formats.mRate;
        mNativeEncoding = formats.mNativeEncoding;
        mNativePcmEncoding = formats.mNativePcmEncoding;
        
        mNonPcmEncodings = new int[formats.mNonPcmEncodings.length];
        System.arraycopy(formats.mNonPcmEncodings, 0, mNonPcmEncodings, 0, mNonPcmEncodings.length);
        
        mPcmEncodings = new int[formats.mPcmEncodings.length];
        System.arraycopy(formats.mPcmEncodings, 0, mPcmEncodings, 0, mPcmEncodings.length);
    }
    
    public int getRate() {
        return mRate;
    }
    
    public int getNativeEncoding() {
        return mNativeEncoding;
    }
    
    public int numNonPcmEncodings() {
        return mNonPcmEncodings.length;
    }
    
    /**
     * eIndex must be between 0 and numNonPcmEncodings()-1, otherwise
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public int nonPcmEncodingAtIndex(int eIndex) {
        return mNonPcmEncodings[eIndex];
    }
    
    public int getNativePcmEncoding() {
        return mNativePcmEncoding;
    }
    
    public int numPcmEncodings() {
        return mPcmEncodings.length;
    }
    
    public int pcmEncodingAtIndex(int eIndex) {
        return mPcmEncodings[eIndex];
    }
    
    /**
     * Chooses the array by value. Anything above Format.ENCODING_PCM_MAX is looked up among
     * non-PCM entries; everything else, including 0 and negatives, is looked up among PCM entries.
     */
    public boolean hasEncoding(int encoding) {
        if (encoding > Format.ENCODING_PCM_MAX) {
            for (int i = 0; i < mNonPcmEncodings.length; i++) {
                if (mNonPcmEncodings[i] == encoding) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < mPcmEncodings.length; i++) {
                if (mPcmEncodings[i] == encoding) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * True if at least one element is present. Null or empty input gives false.
     */
    public boolean hasAnyEncoding(int[] encodings) {
        if (encodings == null) {
            return false;
        }
        
        for (int i = 0; i < encodings.length; i++) {
            if (hasEncoding(encodings[i])) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Equality of values within the same category is enough for FORMAT_MATCHES; native preferences
     * are ignored here.
     */
    public int hasMatch(AvailableFormats af) {
        if (mRate != af.mRate) {
            return FORMAT_MISMATCH_SAMPLE_RATE;
        }
        
        for (int i = 0; i < mNonPcmEncodings.length; i++) {
            for (int j = 0; j < af.mNonPcmEncodings.length; j++) {
                if (mNonPcmEncodings[i] == af.mNonPcmEncodings[j]) {
                    return FORMAT_MATCHES;
                }
            }
        }
        
        for (int i = 0; i < mPcmEncodings.length; i++) {
            for (int j = 0; j < af.mPcmEncodings.length; j++) {
                if (mPcmEncodings[i] == af.mPcmEncodings[j]) {
                    return FORMAT_MATCHES;
                }
            }
        }
        
        return FORMAT_MISMATCH_ENCODINGS;
    }
    
    /**
     * Picks a common Format in priority order. First comes this side's native encoding, if the
     * other side lists it as non-PCM. Next is the first shared non-PCM encoding in this side's
     * order, then the first shared PCM encoding. Returns null when the rates differ or nothing is
     * shared. Example: with native 0x1001 and non-PCM {0x1002, 0x1001} on both sides, the result
     * is 0x1001 even though 0x1002 is listed first.
     */
    public Format match(AvailableFormats af) {
        if (mRate != af.mRate) {
            // Can't handle sample rate conversion
            return null;
        }
        
        // Only the other side's non-PCM list is searched here. A PCM native value is therefore
        // found only later, by the PCM loop.
        for (int i = 0; i < af.mNonPcmEncodings.length; i++) {
            if (mNativeEncoding == af.mNonPcmEncodings[i]) {
                return new Format(mRate, mNativeEncoding);
            }
        }
        
        for (int i = 0; i < mNonPcmEncodings.length; i++) {
            for (int j = 0; j < af.mNonPcmEncodings.length; j++) {
                if (mNonPcmEncodings[i] == af.mNonPcmEncodings[j]) {
                    return new Format(mRate, mNonPcmEncodings[i]);
                }
            }
        }
        
        for (int i = 0; i < mPcmEncodings.length; i++) {
            for (int j = 0; j < af.mPcmEncodings.length; j++) {
                if (mPcmEncodings[i] == af.mPcmEncodings[j]) {
                    return new Format(mRate, mPcmEncodings[i]);
                }
            }
        }
       
        return null;
    }
    
    /**
     * True when a native PCM encoding is set, or when any non-PCM value is below 0x1000, which
     * Format.isCustomEncoding does not count as custom.
     */
    public boolean hasStandardEncoding() {
        if (mNativePcmEncoding > 0) {
            // PCM is assumed to be standard
            return true;
        }
        
        for (int i = 0; i < mNonPcmEncodings.length; i++) {
            if (!Format.isCustomEncoding(mNonPcmEncodings[i])) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Arrays are compared in order, so the same encodings listed in a different order are unequal,
     * and the native values must also agree. A null argument fails instanceof and gives false.
     */
    public boolean equals(Object o) {
        if (!(o instanceof AvailableFormats)) {
            return false;
        }
        AvailableFormats af = (AvailableFormats) o;
        
        if (mRate != af.mRate) {
            return false;
        }
        if (mNativeEncoding != af.mNativeEncoding) {
            return false;
        }
        if (mNativePcmEncoding != af.mNativePcmEncoding) {
            return false;
        }
        if (!Arrays.equals(mNonPcmEncodings, af.mNonPcmEncodings)) {
            return false;
        }
        if (!Arrays.equals(mPcmEncodings, af.mPcmEncodings)) {
            return false;
        }
        return true;
    }
    
    /**
     * Combines the same fields as equals with a 31-multiplier scheme, so equal instances produce
     * equal hashes.
     */
    public int hashCode() {
        int result = mRate;
        result = 31 * result + mNativeEncoding;
        result = 31 * result + mNativePcmEncoding;
        result = 31 * result + Arrays.hashCode(mNonPcmEncodings);
        result = 31 * result + Arrays.hashCode(mPcmEncodings);
        return result;
    }
    
    /**
     * Writes "rate@", then the non-PCM list and then the PCM list, each in brackets, starring
     * every entry equal to the relevant native value. Empty lists are omitted. Example: rate
     * 48000, native 0x1001, non-PCM {4097}, PCM {24,16} with native PCM 24 gives
     * 48000@[*4097][*24,16].
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mRate + "@");
        if (mNonPcmEncodings.length > 0) {
            buffer.append("[");
            for (int i = 0; i < mNonPcmEncodings.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                if (mNonPcmEncodings[i] == mNativeEncoding) {
                    buffer.append("*");
                }
                buffer.append(mNonPcmEncodings[i]);
            }
            buffer.append("]");
        }
        
        if (mPcmEncodings.length > 0) {
            buffer.append("[");
            for (int i = 0; i < mPcmEncodings.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                if (mPcmEncodings[i] == mNativePcmEncoding) {
                    buffer.append("*");
                }
                buffer.append(mPcmEncodings[i]);
            }
            buffer.append("]");
        }
        return buffer.toString();
    }
}
