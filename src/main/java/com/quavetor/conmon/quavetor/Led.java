package com.quavetor.conmon.quavetor;

/**
 * Representation of Led structure in the {@link Messages#MSG_TYPE_NWK_LED_STATUS} message.
 *
 */
public class Led {

    /**
     * Type, colour and state are raw integers set only in the constructor, so a Led does not
     * change after creation.
     */
    private int mType;
    private int mColour;
    private int mState;

    /**
     * Create an LED.
     * @param type the type.
     * @param colour the colour.
     * @param state the state.
     */
    public Led(int type, int colour, int state) {
        mType = type;
        mColour = colour;
        mState = state;
    }

    /**
     * The type.
     * @return the type.
     */
    public int getType() {
        return mType;
    }

    /**
     * The colour.
     * @return the colour.
     */
    public int getColour() {
        return mColour;
    }

    /**
     * The state
     * @return the state.
     */
    public int getState() {
        return mState;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        // Prints the raw integers, e.g. Led{type=1, colour=2, state=0}.
        return "Led{" +
                "type=" + mType +
                ", colour=" + mColour +
                ", state=" + mState +
                '}';
    }
}
