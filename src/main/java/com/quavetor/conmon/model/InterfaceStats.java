/*
 * Per-interface traffic statistics: utilisation figures and cumulative error counters set from
 * outside, plus a stored baseline for each direction. The reset methods move a baseline up to the
 * current count, and the since-reset getters subtract it. Errors can then be shown relative to the
 * last reset without changing the raw counters.
 */
package com.quavetor.conmon.model;

public class InterfaceStats implements IConmonModel.IInterfacesStats.IInterfaceStats {
    private long mTxUtilisation;
    private long mRxUtilisation;
    private long mTxErrors;
    private long mRxErrors;
    /**
     * Baselines start at zero, so before any reset the since-reset counts equal the raw counts.
     */
    private long mStartTxErrors = 0;
    private long mStartRxErrors = 0;

    @Override
    public long getTxUtilisation() {
        return mTxUtilisation;
    }

    @Override
    public long getRxUtilisation() {
        return mRxUtilisation;
    }

    @Override
    public long getTxErrors() {
        return mTxErrors;
    }

    @Override
    public long getRxErrors() {
        return mRxErrors;
    }

    @Override
    public long getTxErrorsSinceReset() {
        // Example: 15 errors with a baseline of 10 gives 5; the result is negative if setTxErrors
        // later supplies a count below the baseline.
        return mTxErrors - getStartTxErrors();
    }

    @Override
    public long getRxErrorsSinceReset() {
        return mRxErrors - getStartRxErrors();
    }

    @Override
    public void resetRxErrors(){
        // Afterwards the baseline equals the current count, so getRxErrorsSinceReset returns 0
        // until setRxErrors changes the count.
        if(getStartRxErrors() != getRxErrors()) {
            setStartRxErrors(getRxErrors());
        }
    }

    @Override
    public void resetTxErrors(){
        if(getStartTxErrors() != getTxErrors()) {
            setStartTxErrors(getTxErrors());
        }
    }

    public void setTxUtilisation( long txUtilisation ) {
        mTxUtilisation = txUtilisation;
    }

    public void setRxUtilisation( long rxUtilisation ) {
        mRxUtilisation = rxUtilisation;
    }

    public void setTxErrors( long txErrors ) {
        mTxErrors = txErrors;
    }

    public void setRxErrors( long rxErrors ) {
        mRxErrors = rxErrors;
    }

    @Override
    public long getStartTxErrors() {
        return mStartTxErrors;
    }

    public void setStartTxErrors(long startTxErrors) {
        mStartTxErrors = startTxErrors;
    }

    @Override
    public long getStartRxErrors() {
        return mStartRxErrors;
    }

    public void setStartRxErrors(long startRxErrors) {
        mStartRxErrors = startRxErrors;
    }
}
