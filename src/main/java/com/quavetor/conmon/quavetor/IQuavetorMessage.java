package com.quavetor.conmon.quavetor;

import com.quavetor.util.Version;

/**
 * The common accessors for every message in this package.
 */
public interface IQuavetorMessage {

    /** Returns the message version. */
    Version getVersion();

    /** Returns the message type. */
    int getType();

    /**
     * Returns the congestion delay in microseconds.
     */
    long getCongestionDelayUS();

}
