package com.quavetor.conmon.quavetor;

/**
 * Representation of the {@link Messages#MSG_TYPE_NWK_IFSTATS} message.
 *
 */
public class IfStatsControl extends QuavetorMessage {

    /**
     * Boxed so it can stay null until setClearErrors is called; toString then prints
     * clearErrors=null.
     */
    private Boolean mClearErrors;

    /**
     * Create an IF stats control.
     *
     * @param version the version.
     * @param type the type.
     * @param congestionDelayUS the congestion delay.
     */
    public IfStatsControl(int version, int type, long congestionDelayUS) {
        super(version, type, congestionDelayUS);
    }

    /**
     * Set whether to clear the error stats.
     * @param clearErrors whether to clear the error stats.
     */
    public void setClearErrors(Boolean clearErrors) {
        // Passing null puts the field back into that unset state.
        mClearErrors = clearErrors;
    }

    /**
     * Whether to clear the error stats.
     * @return whether to clear the error stats.
     */
    public Boolean isClearErrors() {
        return mClearErrors;
    }

    /**
     * Returns a string representation of this object.
     *
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" clearErrors=").append(mClearErrors);
        return sb.toString();
    }
}
