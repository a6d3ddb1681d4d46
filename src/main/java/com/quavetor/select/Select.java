package com.quavetor.select;

import com.quavetor.Util;
import com.quavetor.exception.QuavetorException;
import com.quavetor.exception.NoBuffersException;
import com.quavetor.util.CallIntervalTracker;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.HighWatermarkFilter;
import com.quavetor.util.Log;

import java.awt.EventQueue;
import java.util.ArrayList;

/**
 * Wraps a native select over a set of registered selectables.
 * 
 * The state cycles Ready -> Select -> Pending -> Process -> Ready, with an optional
 * Validate step from Ready. Registrations made while not Ready are deferred until
 * processing completes.
 */
public class Select extends DefaultDisposable
{
    /**
     * Transitions: select() goes Ready, Select, Pending; process() goes Pending, Process, Ready;
     * validate() goes Ready, Validate, Ready. A call made in any other state throws
     * IllegalStateException.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_SELECT = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_PROCESS = 3;
    public static final int STATE_VALIDATE = 4;
    /**
     * Indexed by the STATE_ constants, so the order must match their values.
     */
    public static final String[] STATE_NAMES = new String[] { "Ready", "Select", "Pending", "Process",
            "Validate" };

    public static final boolean DEBUG = false;

    // Maximum selectables
    private final int mMaxSelectables;
    // The Select C structure handle
    private long mHandle;
    // All selectables that this select monitors
    private ArrayList<ISelectable> mSelectables;

    private int mState;
    private ArrayList<ISelectable> mRegisterSelectables;
    private ArrayList<ISelectable> mDeregisterSelectables;
    private long mEnvHandle;
    // Used to warn when the interval between selects reaches a high watermark
    private CallIntervalTracker mTracker;
    /**
     * Ticking starts from the second select, so the time from construction to the first select is
     * not measured as a process delay.
     */
    private boolean mFirstProcess = true;

    static
    {
        // Loads the native library before any native method of this class can be called.
        Util.loadLibrary();
    }

    public Select(long envHandle, int maxSelectables)
    {
        this(envHandle, maxSelectables, null);
    }
    
    /**
     * Constructor
     * @param envHandle
     * @param maxSelectables
     * @param log if not null, warnings will be logged via this log if the Select 
     * isn't processed quickly enough
     */
    public Select(long envHandle, int maxSelectables, Log log)
    {
        mEnvHandle = envHandle;
        mMaxSelectables = maxSelectables;
        mHandle = nNewSelect(envHandle, maxSelectables);
        // There are no sockets currently using this select
        mSelectables = new ArrayList<>();
        mRegisterSelectables = new ArrayList<>();
        mDeregisterSelectables = new ArrayList<>();
        mState = STATE_READY;
        
        if (log != null)
        {
            // Only created when a log is given. Warnings go out at the error level with the interval in
            // milliseconds.
            HighWatermarkFilter<Long> filter = new HighWatermarkFilter<>(
                    time -> log.log(Log.ERROR, null, "Select (" + Select.this.toString() + ") process delay reaches high watermark: " + time + "ms"));
            mTracker = new CallIntervalTracker(filter::accept);
        }
    }

    /**
     * Releases the native allocation
     */
    @Override
    public void dispose()
    {
        // After disposal the handle is 0 and the native select no longer exists.
        nDeleteSelect(mHandle);
        mHandle = 0;
        super.dispose();
    }

    public long getEnvHandle()
    {
        return mEnvHandle;
    }
    
    /**
     * @return a copy of the current selectables.
     */
    public ISelectable[] getSelectables()
    {
        // The array is sized exactly, and changing it does not change the registered set.
        return mSelectables.toArray(new ISelectable[mSelectables.size()]);
    }

    /**
     * Returns the list of sockets currently being monitored by the select
     * @return
     */
    public int[] getSockets()
    {
        return nGetSockets(mHandle);
    }

    /**
     * This blocks in the native select for up to the timeout period.
     *
     * @param timeoutMs
     *            - the timeout on the select,
     *            set to 0 to not block
     * @return the result of the native select, or 0 if it was not called or failed.
     * @throws QuavetorException 
     */
    public int select(long timeoutMs) throws QuavetorException
    {
        // Must run off the event dispatch thread because it can block for up to timeoutMs, while
        // process() runs on that thread.
        assert !EventQueue.isDispatchThread();

        return selectNow(timeoutMs);
    }
    
    private int selectNow(long timeoutMs) throws QuavetorException
    {
        int selectResult = 0;
        
        // Check and transition happen in one synchronized block so two concurrent calls cannot
        // both leave Ready. The native call runs outside the monitor, so register and deregister
        // calls during it are deferred rather than blocked.
        synchronized (this)
        {
            if (mState != STATE_READY)
            {
                throw new IllegalStateException();
            }
            mState = STATE_SELECT;
        }

        try
        {
            if (!mFirstProcess && mTracker != null)
            {
                // Tick before select() called in order to catch the time spent between here and libs processing
                mTracker.tick();
            }
            mFirstProcess = false;
            
            // Only call the native select when a timeout is given
            if (timeoutMs > 0)
            {
                selectResult = nSelect(mHandle, timeoutMs);
            }
        }
        catch (Exception e)
        {
            // A native exception is printed and swallowed, and the result stays 0.
            System.err.println(System.currentTimeMillis() + ": nSelect: exception " + e.toString());
        }
        finally
        {
            // Always reach Pending, even after a failure, so process() can run and the state never
            // stays at Select.
            synchronized (this)
            {
                mState = STATE_PENDING;
            }
        }
        
        return selectResult;
    }

    /**
     * This triggers processing the select internal buffer and distribution back to the
     * appropriate sockets.
     */
    public long process(long maxTimeoutMs)
    {
        assert EventQueue.isDispatchThread();

        return processNow(maxTimeoutMs);
    }
    
    private long processNow(long maxTimeoutMs)
    {
        // If nProcess throws, the caller gets maxTimeoutMs as the next timeout.
        long nextTimeoutMs = maxTimeoutMs;
        
        synchronized (this)
        {
            if (mState != STATE_PENDING)
            {
                throw new IllegalStateException();
            }
            mState = STATE_PROCESS;
        }

        try
        {
            nextTimeoutMs = nProcess(mHandle, maxTimeoutMs);
        }
        catch (Exception e)
        {
            System.err.println(System.currentTimeMillis() + ": nProcess: exception " + e.toString());
            e.printStackTrace();
        }

        // We must do this synchronously after the callbacks have all been processed.
        synchronized (this)
        {
            // Back to ready first so the deferred (de)registrations are applied directly
            mState = STATE_READY;
            // Deregistrations go first, freeing the places the capacity check counted on.
            // Registration re-enters this monitor. A deferred selectable that no longer fits is
            // left unregistered, and its NoBuffersException is not propagated.
            if (mDeregisterSelectables.size() > 0)
            {
                for (int i = 0; i < mDeregisterSelectables.size(); i++)
                {
                    ISelectable s = mDeregisterSelectables.get(i);
                    deregisterSelectable(s);
                }
                mDeregisterSelectables.clear();
            }
            if (mRegisterSelectables.size() > 0)
            {
                for (int i = 0; i < mRegisterSelectables.size(); i++)
                {
                    try
                    {
                        ISelectable s = mRegisterSelectables.get(i);
                        registerSelectable(s);
                    }
                    catch (NoBuffersException nbe)
                    {
                    }
                }
                mRegisterSelectables.clear();
            }
        }
        
        return nextTimeoutMs;
    }

    /**
     * Performs the periodic validation step
     */
    public void validate()
    {
        synchronized (this)
        {
            if (mState != STATE_READY)
            {
                throw new IllegalStateException();
            }
            mState = STATE_VALIDATE;
        }
        // Registrations deferred while in Validate are applied only at the next process().
        synchronized (this)
        {
            mState = STATE_READY;
        }
    }

    /**
     * Registers a Selectable with the select. This passes in the selectable handle
     * to the native code.
     * 
     * If this is called while the Select is not ready, the registration is deferred until
     * processing is complete.
     * 
     * @param s
     * @throws NoBuffersException 
     */
    public void registerSelectable(ISelectable s) throws NoBuffersException
    {
        synchronized (this)
        {
            // While not Ready, changes are queued. Queuing the opposite operation cancels a
            // pending one, so the two queues never hold the same selectable.
            if (mState != STATE_READY)
            {
                // Select executing. We don't want to register while it is calling
                // callees back...
                if (mDeregisterSelectables.contains(s))
                {
                    mDeregisterSelectables.remove(s);
                }
                else if (!mSelectables.contains(s) && !mRegisterSelectables.contains(s))
                {
                    // Capacity counts the registered selectables plus queued registrations minus
                    // queued deregistrations. For example, with max 4, 3 registered, 1 queued in
                    // and 1 queued out, the count is 3, so this one is accepted.
                    if (mSelectables.size() + mRegisterSelectables.size() - 
                            mDeregisterSelectables.size() == mMaxSelectables)
                    {
                        throw new NoBuffersException("No more selectable buffers!");
                    }
                    mRegisterSelectables.add(s);
                }
            }
            else
            {
                // Don't allow a duplicate of an already registered Selectable
                if (mSelectables.contains(s))
                {
                    // Registering an already registered selectable is a silent no-op.
                    return;
                }

                if (mSelectables.size() == mMaxSelectables)
                {
                    throw new NoBuffersException("No more selectable buffers! (max=" + mMaxSelectables + ")");
                }

                // The native registration comes first, so if it throws, the list is left
                // unchanged.
                nRegister(mHandle, s.getSelectableHandle());
                mSelectables.add(s);
            }
        }
    }

    /**
     * Deregisters a Selectable with the select. This passes in the selectable handle to the
     * native code. If this is called while the Select is not ready, the deregistration is
     * deferred until processing is complete.
     * 
     * @param s
     */
    public void deregisterSelectable(ISelectable s)
    {
        synchronized (this)
        {
            if (mState != STATE_READY)
            {
                // Select executing. We don't want to deregister while it is calling
                // callees back...
                if (mRegisterSelectables.contains(s))
                {
                    mRegisterSelectables.remove(s);
                }
                else if (!mDeregisterSelectables.contains(s))
                {
                    // Deregistering a selectable that was never registered is ignored.
                    if (mSelectables.contains(s))
                    {
                        mDeregisterSelectables.add(s);
                    }
                }
            }
            else
            {
                if (mSelectables.contains(s))
                {
                    nDeregister(mHandle, s.getSelectableHandle());

                    // Remove from the list
                    mSelectables.remove(s);
                }
            }
        }
    }
    
    //
    // Native implementation
    //

    private static native long nNewSelect(long envHandle, int qtySelectables);

    private static native int[] nGetSockets(long handle);

    private static native void nDeleteSelect(long selectHandle);

    private static native void nRegister(long selectHandle, long selectableHandle);

    private static native void nDeregister(long selectHandle, long selectableHandle);
    /**
     * The native select call.
     */
    private static native int nSelect(long selectHandle, long timeoutMs);

    /**
     * Processes the pending callbacks of the selectables.
     * 
     * @return the timeout to use for the next select
     */
    private static native long nProcess(long selectHandle, long timeoutMs);
}
