package com.quavetor.conmon.quavetor;

/**
 * Representation of the PortStatus structure in the  {@link Messages#MSG_TYPE_NWK_CORPORATE_STATUS}
 * message.
 *
 */
public class PortStatus {

    /**
     * Raw port state, set only in the constructor; toString prints it as a decimal integer.
     */
    private int mState;

    /**
     * Create a port status.
     * @param state the state.
     */
    public PortStatus(int state) {
        mState = state;
    }

    /**
     * Get the port state
     * @return the port state
     */
    public int getState() {
        return mState;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        return "PortStatus{" +
                "state=" + mState +
                '}';
    }
}
