package com.quavetor.select;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.AbstractSchedulable;
import com.quavetor.util.Log;

import java.awt.EventQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs select() on its own thread and hands each result to the dispatcher for process(). The
 * semaphore makes the two strictly alternate, so a new select never starts before the previous one
 * was processed.
 */
public class SchedulableSelect extends AbstractSchedulable implements Log.ISource
{
    public static final boolean DEBUG = false;

    private Select mSelect;
    private long mNextTimeoutMs;
    private long mMaxTimeoutMs;
    private Log mLog;
    private SelectThread mThread;
    private volatile boolean mRunning;
    private Lock mLock;
    private Semaphore mSemaphore;

    /**
     * This is the select thread that performs the select().
     */
    private class SelectThread extends Thread
    {
        public void run()
        {
            Thread.currentThread().setName("Select");

            while (true)
            {
                mLock.lock();
                try
                {
                    // Checked under the lock, so once stop() has returned no new select starts.
                    if (!mRunning)
                    {
                        // Clearing mThread under the lock is what allows start() to create a new
                        // thread after this one exits.
                        mThread = null;
                        break;
                    }

                    try
                    {
                        // The lock is held for the whole select, so doTask() and stop() wait until
                        // it returns, which is at most mNextTimeoutMs.
                        mSelect.select(mNextTimeoutMs);
                    }
                    catch (QuavetorException ae)
                    {
                        mLog.logThrowable(Log.ERROR, SchedulableSelect.this, "Error selecting", ae);
                        // A select error ends the thread without scheduling processing. mThread
                        // stays set, so start() throws until it is cleared.
                        mRunning = false;
                        return;
                    }
                }
                finally
                {
                    mLock.unlock();
                }

                // Must wait for the Select Manager to process this, then fire
                // it off again.
                scheduleForProcessing();
                // Wait for doTask() to release a permit. The one-second poll lets the thread
                // notice stop() even if the dispatcher never runs the task. Interrupts are
                // ignored.
                while (mRunning)
                {
                    try
                    {
                        if (mSemaphore.tryAcquire(1000, TimeUnit.MILLISECONDS))
                        {
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    public SchedulableSelect(Log log, Select select, long maxTimeout, IEventDispatcher dispatcher, IThrowableHandler tHandler)
    {
        super(dispatcher, tHandler);

        mLog = log;
        mLock = new ReentrantLock();
        mSelect = select;
        mMaxTimeoutMs = maxTimeout;
        // Starts with zero permits, so every wait blocks until a matching doTask() releases one.
        mSemaphore = new Semaphore(0, false);
    }

    /**
     * Starts the manager. After this, select must not be called by any external code. 
     */
    public void start()
    {
        // start, stop and isRunning belong on the event dispatch thread; this is only checked when
        // assertions are enabled.
        assert EventQueue.isDispatchThread();

        mLock.lock();
        try
        {
            if (mThread != null)
            {
                throw new IllegalStateException();
            }

            // The thread checks mRunning on entry, so it must be set before starting it
            mRunning = true;
            // The first select uses the maximum timeout. Later selects use the value returned by
            // process().
            mNextTimeoutMs = mMaxTimeoutMs;
            mThread = new SelectThread();
            mThread.start();
        }
        finally
        {
            mLock.unlock();
        }
    }
    
    /**
     * @return
     */
    public boolean isRunning()
    {
        assert EventQueue.isDispatchThread();
        
        return mRunning;
    }

    /**
     * Stops the manager. After this method, there will be no more select 
     * dispatched.
     */
    public void stop()
    {
        assert EventQueue.isDispatchThread();

        mLock.lock();
        try
        {
            // Because the thread re-checks the flag under this lock, no new select starts once
            // this returns. A doTask() that is already scheduled can still run.
            mRunning = false;
        }
        finally
        {
            mLock.unlock();
        }
    }

    //
    // Implementation of parent class
    //

    @Override
    public String getLogSourceName()
    {
        return "SelectProcessor"; 
    }

    // This is run in the dispatching thread
    @Override
    public void doTask()
    {
        // Runs on the dispatcher after each select. The permit is released only after unlocking,
        // and only then can the select thread start its next cycle.
        mLock.lock();
        try
        {
            mNextTimeoutMs = mSelect.process(mMaxTimeoutMs);
            mSelect.validate();
        }
        finally
        {
            mLock.unlock();
        }

        // Allow the Select thread to continue
        mSemaphore.release();
    }
}
