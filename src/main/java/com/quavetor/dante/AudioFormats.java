/*
 * Holds a sample rate and two encoding lists split at 64: values 1 to 64 go in the PCM list and
 * values above 64 go in the non-PCM list, and each kind has its own native value. The array
 * constructor sorts one mixed array into both lists, while the explicit constructor checks each
 * list and copies it. hasEncoding uses the same 64 threshold to pick which list to search.
 * hasMatch and match compare against another instance by checking the rate first, then the non-PCM
 * lists, then the PCM lists. equals and hashCode cover all five fields.
 */
package com.quavetor.dante;

import java.util.Arrays;

/**
 * Immutable class to specify available audio formats for an audio channel.
 * Combines the sample rate with lists of non-pcm and pcm encoding values
 * and the channel's "native" encoding of each kind.
 */
public class AudioFormats implements IAvailableAudioFormats {
    
    /**
     * Becomes 0 when the array constructor gets a rate of zero or below, while the explicit
     * constructor rejects such a rate.
     */
    private int mRate;
    /**
     * The array constructor stores encodings[0] here as given, whatever its range, and match,
     * equals and toString use it.
     */
    private int mNativeEncoding;
    private int[] mNonPcmEncodings;
    
    /**
     * Zero means no native PCM value, and hasStandardEncoding and hasVisibleEncoding accept any
     * positive value here.
     */
    private int mNativePcmEncoding;
    private int[] mPcmEncodings;
    
    /**
     * Example: {100, 24, -1, 16, 200} gives native 100, PCM [24, 16] with native PCM 24, and
     * non-PCM [100, 200], and the -1 is dropped. A null or empty array leaves both lists empty and
     * both native values 0.
     */
    public AudioFormats(int rate, int[] encodings) {
        if (rate <= 0)
            rate = 0;
        mRate = rate;
        if (encodings == null || encodings.length == 0) {
            mNonPcmEncodings = new int[0];
            mPcmEncodings = new int[0];
            return;
        }
        
        mNativeEncoding = encodings[0];
        // The first pass only counts, so that both arrays can be sized exactly before the second
        // pass fills them.
        int np = 0, nnp = 0;
        for (int i = 0; i < encodings.length; i++) {
            // Negative values are skipped in both passes, so the counts and the writes stay equal
            // in number.
            if (encodings[i] < 0)
                continue;
            if (encodings[i] <= 64) {
                // The first PCM value in input order becomes the native PCM encoding.
                if (mNativePcmEncoding == 0)
                    mNativePcmEncoding = encodings[i];
                np++;
            }
            else {
                nnp++;
            }
        }
        mNonPcmEncodings = new int[nnp];
        mPcmEncodings = new int[np];
        
        // The counters are reused as write indices, so both loops must apply the same filter or
        // the array writes go out of bounds.
        np = 0; nnp = 0;
        for (int i = 0; i < encodings.length; i++) {
            if (encodings[i] < 0)
                continue;
            if (encodings[i] <= 64) 
                mPcmEncodings[np++] = encodings[i];
            else
                mNonPcmEncodings[nnp++] = encodings[i];
        }
    }

    /**
     * The rate must be positive, every non-PCM entry must be above 64 and every PCM entry must be
     * 1 to 64, or IllegalArgumentException is thrown. The two native values are stored without
     * checks, and a null list becomes an empty one.
     */
    public AudioFormats(
            int rate,
            int nativeEncoding, 
            int[] nonPcmEncodings, 
            int nativePcmEncoding, 
            int[] pcmEncodings) {
        
        if (rate <= 0)
            throw new IllegalArgumentException("Invalid rate (" + rate + "): rates must be > 0");

        mRate = rate;
        mNativeEncoding = nativeEncoding;
        mNativePcmEncoding = nativePcmEncoding;
        
        if (nonPcmEncodings == null) {
            mNonPcmEncodings = new int[0];
        }
        else {
            for (int i = 0; i < nonPcmEncodings.length; i++) {
                if (nonPcmEncodings[i] <= 64) 
                    throw new IllegalArgumentException("Invalid encoding (" + nonPcmEncodings[i] + "): encodings must be > 0");
            }
            mNonPcmEncodings = new int[nonPcmEncodings.length];
            // Later changes to the caller's array do not reach this instance.
            System.arraycopy(nonPcmEncodings, 0, mNonPcmEncodings, 0, mNonPcmEncodings.length);
        }

        if (pcmEncodings == null) {
            mPcmEncodings = new int[0];
        }
        else {
            for (int i = 0; i < pcmEncodings.length; i++) {
                if (pcmEncodings[i] <= 0 || pcmEncodings[i] > 64) 
                    throw new IllegalArgumentException("Invalid encoding (" + pcmEncodings[i] + "): encodings must be > 0");
            }
            mPcmEncodings = new int[pcmEncodings.length];
            System.arraycopy(pcmEncodings, 0, mPcmEncodings, 0, mPcmEncodings.length);
        }
        
    }
    /* (non-Javadoc)
     * @see com.quavetor.dante.IAvailableAudioFormats#getRate()
     */
    @Override
    public int getRate() {
        return mRate;
    }
    
    // non-pcm encodings
    
    public int getNativeEncoding() {
        return mNativeEncoding;
    }
    
    /* (non-Javadoc)
     * @see com.quavetor.dante.IAvailableAudioFormats#numNonPcmEncodings()
     */
    @Override
    public int numNonPcmEncodings() {
        return mNonPcmEncodings.length;
    }
    /* (non-Javadoc)
     * @see com.quavetor.dante.IAvailableAudioFormats#nonPcmEncodingAtIndex(int)
     */
    @Override
    public int nonPcmEncodingAtIndex(int eIndex) {
        // The index is not range-checked here, so a bad index throws
        // ArrayIndexOutOfBoundsException.
        return mNonPcmEncodings[eIndex];
    }
    
    // PCM encodings
    
    public int getNativePcmEncoding() {
        return mNativePcmEncoding;
    }
    /* (non-Javadoc)
     * @see com.quavetor.dante.IAvailableAudioFormats#numPcmEncodings()
     */
    @Override
    public int numPcmEncodings() {
        return mPcmEncodings.length;
    }
    /* (non-Javadoc)
     * @see com.quavetor.dante.IAvailableAudioFormats#pcmEncodingAtIndex(int)
     */
    @Override
    public int pcmEncodingAtIndex(int eIndex) {
        return mPcmEncodings[eIndex];
    }
     
    
    /**
     * For example, 24 is looked up only in the PCM list and 100 only in the non-PCM list. Negative
     * values search the PCM list, which never holds them, so they return false.
     */
    public boolean hasEncoding(int encoding) {
        if (encoding > 64) {
            for (int i = 0; i < mNonPcmEncodings.length; i++) {
                if (mNonPcmEncodings[i] == encoding)
                    return true;
            }
        }
        else {
            for (int i = 0; i < mPcmEncodings.length; i++) {
                if (mPcmEncodings[i] == encoding)
                    return true;
            }
        }
        return false;
    }

    /**
     * A null array gives false, and the method returns true at the first supported value.
     */
    public boolean hasAnyEncoding(int[] encodings) {
        if (encodings == null)
            return false;
        for (int i = 0; i < encodings.length; i++) {
            if (hasEncoding(encodings[i]))
                return true;
        }
        return false;
    }

    /**
     * Returns 0 if in complete agreement; 1 if sample rates do not match; 2 if encoding does not match; 3 if passed a UNKNOWN
     * @see com.quavetor.dante.IAvailableAudioFormats#hasMatch(com.quavetor.dante.IAvailableFormats)
     */
    @Override
    public int hasMatch(IAvailableFormats format) {
        // A null argument also returns 3, because instanceof is false for null.
        if (!(format instanceof AudioFormats)) 
            return 3;
        AudioFormats af = (AudioFormats) format;
        // A rate mismatch is reported before any encoding is compared.
        if (mRate != af.mRate)
            return 1;
        
        // A single shared value in either list gives 0. For example, PCM [24] against PCM [16, 24]
        // returns 0, and 2 comes back only when nothing is shared.
        for (int i = 0; i < mNonPcmEncodings.length; i++) {
            for (int j = 0; j < af.mNonPcmEncodings.length; j++) {
                if (mNonPcmEncodings[i] == af.mNonPcmEncodings[j])
                    return 0;
            }
        }
        
        for (int i = 0; i < mPcmEncodings.length; i++) {
            for (int j = 0; j < af.mPcmEncodings.length; j++) {
                if (mPcmEncodings[i] == af.mPcmEncodings[j])
                    return 0;
            }
        }
        return 2;
    }
    
    /**
     * Lightweight intersection of formats.  Prefers this native encoding if the other
     * supports it, otherwise looks for the first match.
     * @return the first sample rate and encoding in the intersection of the two or null.
     */
    public AudioFormat match(AudioFormats af) {
        // af must not be null. Example: with native 100 and non-PCM [100, 200] here, and [200,
        // 100] in af, this returns 100 because the native check runs first. Without that check,
        // this instance's list order decides. PCM lists are compared only when the non-PCM lists
        // share nothing, and the native PCM value is not used.
        if (mRate != af.mRate) 
            return null;
        for (int i = 0; i < af.mNonPcmEncodings.length; i++) {
            if (mNativeEncoding == af.mNonPcmEncodings[i])
                return new AudioFormat(mRate, mNativeEncoding);
        }
        for (int i = 0; i < mNonPcmEncodings.length; i++) {
            for (int j = 0; j < af.mNonPcmEncodings.length; j++) {
                if (mNonPcmEncodings[i] == af.mNonPcmEncodings[j])
                    return new AudioFormat(mRate, mNonPcmEncodings[i]);
            }
        }
        for (int i = 0; i < mPcmEncodings.length; i++) {
            for (int j = 0; j < af.mPcmEncodings.length; j++) {
                if (mPcmEncodings[i] == af.mPcmEncodings[j])
                    return new AudioFormat(mRate, mPcmEncodings[i]);
            }
        }
        return null;
    }

    /**
     * Returns false when the native PCM value is 0 and every non-PCM entry counts as custom by
     * AudioFormat.isCustomEncoding, which includes the case of empty lists.
     */
    public boolean hasStandardEncoding() {
        if (mNativePcmEncoding > 0)
            return true;
        for (int i = 0; i < mNonPcmEncodings.length; i++) {
            if (!AudioFormat.isCustomEncoding(mNonPcmEncodings[i]))
                return true;
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.quavetor.dante.IAvailableAudioFormats#hasVisibleEncoding()
     */
    @Override
    public boolean hasVisibleEncoding() {
        // Same shape as hasStandardEncoding, but the non-PCM test uses
        // AudioFormat.isVisibleEncoding.
        if (mNativePcmEncoding > 0)
            return true;
        for (int i = 0; i < mNonPcmEncodings.length; i++) {
            if (AudioFormat.isVisibleEncoding(mNonPcmEncodings[i]))
                return true;
        }
        return false;
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioFormats))
            return false;
        AudioFormats af = (AudioFormats)o;
        if (mRate != af.mRate)
            return false;
        // Native values count toward equality, so identical lists with different native choices
        // are unequal. Arrays.equals is positional, so list order matters too.
        if (mNativeEncoding != af.mNativeEncoding)
            return false;
        if (mNativePcmEncoding != af.mNativePcmEncoding)
            return false;
        if (!Arrays.equals(mNonPcmEncodings, af.mNonPcmEncodings))
            return false;
        if (!Arrays.equals(mPcmEncodings, af.mPcmEncodings))
            return false;
        return true;
    }
    
    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal instances hash alike.
        int result = mRate;
        result = 31 * result + mNativeEncoding;
        result = 31 * result + mNativePcmEncoding;
        result = 31 * result + Arrays.hashCode(mNonPcmEncodings);
        result = 31 * result + Arrays.hashCode(mPcmEncodings);
        return result;
    }
    
    @Override
    public String toString() {
        // Example: rate 48000, non-PCM [100, 200] with native 100, and PCM [24] with native 24
        // gives "48000@[*100,200][*24]". An empty list prints no brackets.
        StringBuffer buffer = new StringBuffer();
        buffer.append(mRate + "@");
        if (mNonPcmEncodings.length > 0) {
            buffer.append("[");
            for (int i = 0; i < mNonPcmEncodings.length; i++) {
                if (i > 0)
                    buffer.append(",");
                // Every entry equal to the native value gets a star, so duplicate entries are each
                // marked.
                if (mNonPcmEncodings[i] == mNativeEncoding)
                    buffer.append("*");
                buffer.append(mNonPcmEncodings[i]);
            }
            buffer.append("]");
        }
        if (mPcmEncodings.length > 0) {
            buffer.append("[");
            for (int i = 0; i < mPcmEncodings.length; i++) {
                if (i > 0)
                    buffer.append(",");
                if (mPcmEncodings[i] == mNativePcmEncoding)
                    buffer.append("*");
                buffer.append(mPcmEncodings[i]);
            }
            buffer.append("]");
        }
        return buffer.toString();
    }

    public static final boolean ASSERT_ON_ERRORS = false;
}
