/*
 * Coalesces repeated requests for work into one run of doTask on the dispatcher.
 * scheduleForProcessing sets a flag and hands a runnable to the dispatcher only when no run is
 * pending. The run clears the flag, calls doTask under the object's lock, and passes any throwable
 * to the handler. Because the flag is cleared before doTask, a request made during doTask
 * schedules one more run.
 */
package com.quavetor.util;

import com.quavetor.select.IEventDispatcher;

import java.awt.EventQueue;

public abstract class AbstractSchedulable implements Log.ISource {
    
    
    // -------------------------------------------------------------------------------------
    // Inner classes
    
    public interface IThrowableHandler {
        public void handleThrowable(
                AbstractSchedulable source,
                Throwable t);
    }
    
    
    /**
     * Logs the failure at error level with the failing schedulable as the source.
     */
    public static class DefaultThrowableHandler implements IThrowableHandler {
        private Log mLog;
        
        public DefaultThrowableHandler(Log log) {
            mLog = log;
        }
        
        @Override
        public void handleThrowable(
                AbstractSchedulable source,
                Throwable t) {
            mLog.logThrowable(Log.ERROR, source, "Error processing schedulable", t);
        }
    }
    
    
    // -------------------------------------------------------------------------------------
    // Instance variables (PRIVATE)
    
    private IThrowableHandler mThrowableHandler;
    /**
     * True from the moment a run is handed to the dispatcher until that run starts, which blocks
     * queuing a second run.
     */
    private boolean mScheduled;
    /**
     * True only while doTask runs.
     */
    private boolean mProcessing;
    private IEventDispatcher mDispatcher;

    
    // -------------------------------------------------------------------------------------
    // Constructor (PUBLIC) and initialisation methods
    
    public AbstractSchedulable(
            IEventDispatcher dispatcher,
            IThrowableHandler throwableHandler)
    {
        mDispatcher = dispatcher;
        mThrowableHandler = throwableHandler;
    }
    
    
    // -------------------------------------------------------------------------------------
    // Other methods (PUBLIC)
    
    public abstract void doTask();

    
    // -------------------------------------------------------------------------------------
    // Other methods (PROTECTED)
    
    protected void scheduleForProcessing() {
        synchronized (this) {
            // When assertions are on, this allows a request during doTask only from the event
            // dispatch thread, which is the thread the run asserts it is on.
            assert EventQueue.isDispatchThread() || !mProcessing;
            if (!mScheduled) {
                mScheduled = true;
                mDispatcher.scheduleDispatch(() -> { _run(); });
            }
        }
    }
    
    
    // -------------------------------------------------------------------------------------
    // Other methods (PRIVATE)
    
    private final void _run() {
        synchronized (this) {
            assert EventQueue.isDispatchThread();
            assert !mProcessing;
            assert mScheduled;
            // Cleared before doTask so that doTask can request another run; calling
            // scheduleForProcessing inside doTask queues exactly one follow-up.
            mScheduled = false;
            mProcessing = true;
            try {
                doTask();
            }
            catch (Throwable t) {
                // With no handler the throwable is dropped; with a handler, its stack trace is
                // printed first.
                if (mThrowableHandler != null) {
                    t.printStackTrace();
                    mThrowableHandler.handleThrowable(this, t);
                }
            }
            // Reset after the catch, so it is cleared even when doTask throws.
            mProcessing = false;
        }
    }
}
