package com.quavetor.conmon.quavetor;

/**
 * Representation of MSG_TYPE_NWK_PT_DSR_IFSTATS message.
 *
 */
public class IfStats {

    /**
     * The counters are set only in the constructor and there are no setters, so an instance does
     * not change after creation.
     */
    private long mTxUtilisation;
    private long mRxUtilisation;
    private long mTxErrors;
    private long mRxErrors;

    /**
     * Create an IF stats.
     *
     * @param txUtilisation the tx utilisation.
     * @param rxUtilisation the rx utilisation.
     * @param txErrors the tx errors.
     * @param rxErrors the rx errors.
     */
    public IfStats(long txUtilisation, long rxUtilisation, long txErrors, long rxErrors) {
        mTxUtilisation = txUtilisation;
        mRxUtilisation = rxUtilisation;
        mTxErrors = txErrors;
        mRxErrors = rxErrors;
    }

    /**
     * The transmit utilisation.
     * @return the transmit utilisation.
     */
    public long getTxUtilisation() {
        return mTxUtilisation;
    }

    /**
     * The receive utilisation.
     * @return the receive utilisation.
     */
    public long getRxUtilisation() {
        return mRxUtilisation;
    }

    /**
     * The transmit errors.
     * @return the transmit errors.
     */
    public long getTxErrors() {
        return mTxErrors;
    }

    /**
     * The receive errors.
     * @return  the receive errors.
     */
    public long getRxErrors() {
        return mRxErrors;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object.
     */
    public String toString() {
        // Prints the raw values with no unit conversion, e.g. IfStats{txUtilisation=10,
        // rxUtilisation=0, txErrors=0, rxErrors=2}.
        return "IfStats{" +
                "txUtilisation=" + mTxUtilisation +
                ", rxUtilisation=" + mRxUtilisation +
                ", txErrors=" + mTxErrors +
                ", rxErrors=" + mRxErrors +
                '}';
    }
}
