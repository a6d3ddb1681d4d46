/*
 * Holds receive-side audio flow settings as plain mutable fields. The slot list starts null, and
 * sample rate and encoding start at 0 until set.
 */
package com.quavetor.router;

import java.util.List;

public abstract class AbstractAudioRxFlowConfig implements IRxFlowConfig {
    private List<int[]> mSlots;
    private int mSampleRate = 0;
    private int mEncoding = 0;

    public List<int[]> getSlots() {
        return mSlots;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getEncoding() {
        return mEncoding;
    }

    public void setEncoding(int encoding) {
        this.mEncoding = encoding;
    }

    /**
     * The list is stored by reference, so changes the caller makes afterwards show through
     * getSlots.
     */
    public void setSlots(List<int[]> slots) {
        mSlots = slots;
    }
}
