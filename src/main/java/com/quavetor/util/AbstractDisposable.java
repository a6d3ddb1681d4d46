package com.quavetor.util;

/**
 * Abstract IDisposable.
 */
public abstract class AbstractDisposable implements IDisposable
{
    //
    // IDisposable
    //

    /**
     * Defers to {@link #dispose()}.
     */
    protected void finalize() throws Throwable
    {
        // The finalizer calls dispose even if it was already called explicitly, so dispose must
        // tolerate a second call. The finally block still runs super.finalize if dispose throws.
        try {
            // Clean up.

            dispose();
        }
        finally {
            super.finalize();
        }
    }

}

/*
 * Details:
 * 
 *  THREADING
 *  The methods of this class are not synchronized. It is up to subclasses to ensure thread safety.
 */
