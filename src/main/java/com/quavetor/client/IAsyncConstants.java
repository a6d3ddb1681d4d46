package com.quavetor.client;

/**
 * CONNECTION_STATE_NAMES is indexed by these values, so each value must equal its name's position.
 * For example, CONNECTION_STATE_CONNECTED (2) maps to "Connected".
 */
public interface IAsyncConstants
{
    /** Disconnected state. */
    public static final int CONNECTION_STATE_DISCONNECTED = 0;

    /** Connecting state. */
    public static final int CONNECTION_STATE_CONNECTING = 1;

    /** Connected state. */
    public static final int CONNECTION_STATE_CONNECTED = 2;

    /** Disconnecting state. */
    public static final int CONNECTION_STATE_DISCONNECTING = 3;

    /** Reconnect pending state. */
    public static final int CONNECTION_STATE_RECONNECT_PENDING = 4;

    /** String values for connection state values.  */
    public static final String[] CONNECTION_STATE_NAMES = {"Disconnected", "Connecting", "Connected", "Disconnecting",
        "Reconnect Pending"};
}
