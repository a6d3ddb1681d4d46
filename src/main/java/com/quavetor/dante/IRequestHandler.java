/*
 * Declares an observable request tracker that reports its state, an error, a result code and any
 * send exception, with a reset. The int codes index the name arrays.
 */
package com.quavetor.dante;

import com.quavetor.util.IObservable;

public interface IRequestHandler extends IObservable
{
    public static final int REQUEST_STATE_NONE = 0;
    public static final int REQUEST_STATE_SENDING = 1;
    public static final int REQUEST_STATE_AWAITING_RESOURCES = 2;
    public static final int REQUEST_STATE_AWAITING_COMPLETION = 3;
    public static final int REQUEST_STATE_AWAITING_FURTHER_REPLY = 4;
    public static final int REQUEST_STATE_INCOMPLETE = 5;
    public static final int REQUEST_STATE_COMPLETE = 6;
    public static final int NUM_REQUEST_STATES = 7;
    
    /**
     * Indexed by the REQUEST_STATE_ constants, with seven entries to match NUM_REQUEST_STATES. For
     * example, state 3 gives "Awaiting Completion".
     */
    public static final String REQUEST_STATE_NAMES[] = 
    {
        "None",
        "Sending",
        "Awaiting Resources",
        "Awaiting Completion",
        "Awaiting Further Reply",
        "Incomplete",
        "Complete",
    };

    public static final int REQUEST_ERROR_NONE = 0;
    public static final int REQUEST_ERROR_REQUEST_TIMEOUT = 1;
    public static final int REQUEST_ERROR_REPLY_TIMEOUT = 2;
    public static final int REQUEST_ERROR_SEND_EXCEPTION = 3;
    public static final int REQUEST_ERROR_REQUEST_RESULT = 4;
    public static final int REQUEST_ERROR_NO_COMMS = 5;

    /**
     * Indexed by the REQUEST_ERROR_ constants 0 to 5. For example, REQUEST_ERROR_NO_COMMS (5)
     * gives "No Comms".
     */
    public static final String REQUEST_ERROR_NAMES[] = 
    {
        "None",
        "Request Timeout",
        "Reply Timeout",
        "Send Exception",
        "Request Result",
        "No Comms",
    };

    public void reset();

    public int getRequestState();
    public int getError();
    public int getRequestResult();
    public Exception getSendException();
}
