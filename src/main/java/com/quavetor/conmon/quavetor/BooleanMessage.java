package com.quavetor.conmon.quavetor;

/**
 * QuavetorMessage carrying a single boolean, such as the reply to message type 256 (routing
 * ready).
 */
public class BooleanMessage extends QuavetorMessage {

    private boolean mValue;

    public BooleanMessage(int version,
                          int type,
                          long congestionDelayUS,
                          boolean value) {
        super(version,
              type,
              congestionDelayUS);
        mValue = value;
    }

    public boolean getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return super.toString() + " value=" + mValue;
    }
}
