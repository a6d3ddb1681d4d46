package com.quavetor.controller;

/**
 * An event raised by the Domain Handler controller.
 */
public class DdhControllerEvent
{
    /** The user has logged out. */
    public static final int EVENT_TYPE_LOGOUT = 0;
    /** The connection with the Domain Manager was lost. */
    public static final int EVENT_TYPE_CONNECTION_LOST = 1;
    /** The connection with the Domain Manager was lost and the controller is attempting to reconnect. */
    public static final int EVENT_TYPE_RECONNECTING = 2;
    /** The controller re-established the connection to the Domain Manager after a loss of connection. */
    public static final int EVENT_TYPE_RECONNECTED = 3;

    /**
     * Holds one of the EVENT_TYPE_ constants. The constructor does not check it, so any int
     * reaches listeners unchanged.
     */
    private DdhController mSource;
    private int mType;
    
    /**
     * Constructor.
     * 
     * @param source Source of the event, the Domain Handler controller.
     * @param type Type of event.
     */
    public DdhControllerEvent(DdhController source, int type)
    {
        mSource = source;
        mType = type;
    }
    
    /**
     * Get the source of the event, the Domain Handler controller.
     * @return The source of the event, the Domain Handler controller.
     */
    public DdhController getSource()
    {
        // Typed as DdhController rather than Object, so listeners can call back into the
        // controller without a cast.
        return mSource;
    }
    
    /**
     * Get the type of event.
     * @return The type of event, one of the EVENT_TYPE_ constants.
     */
    public int getType()
    {
        return mType;
    }
}
