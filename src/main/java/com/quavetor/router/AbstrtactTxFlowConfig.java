/*
 * Base for transmit flow configs, holding a name and a slot array set by the constructor or by
 * later setters.
 */
package com.quavetor.router;

public abstract class AbstrtactTxFlowConfig implements ITxFlowConfig {
    private String mName;
    private int[] mSlots;

    public AbstrtactTxFlowConfig(String mName, int[] mSlots) {
        this.mName = mName;
        this.mSlots = mSlots;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public int[] getSlots() {
        // Returns the stored array itself, so edits by the caller change this config's slots.
        return mSlots;
    }

    public void setSlots(int[] mSlots) {
        this.mSlots = mSlots;
    }
}
