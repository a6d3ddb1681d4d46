package com.quavetor.select;

import com.quavetor.exception.NoBuffersException;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.IDisposable;
import com.quavetor.util.Log;

/**
 * A selectable backed by a native selectable handle, registered with a Select
 * while initialised.
 */
public class DefaultSelectable implements ISelectable, Log.ISource, IDisposable
{
    // Select to which this selectable belongs
    private Select mSelect;
    // Name
    private String mSelectableName;
    // Selectable C structure handle
    private long mSelectableHandle;
    // Selectable validator
    private ISelectableValidator mSelectableValidator;

    /**
     * Constructor
     */
    public DefaultSelectable(String selectableName, Select select)
    {
        this(selectableName, select, null);
    }
    
    /**
     * Constructor
     * @param selectableName
     * @param select
     * @param validator
     */
    public DefaultSelectable(String selectableName, Select select, ISelectableValidator validator)
    {
        mSelectableName = selectableName;
        mSelect = select;
        mSelectableValidator = validator;
    }

    // Disposable implementation
    private DefaultDisposable mDisposable = new DefaultDisposable(this);

    @Override
    public void dispose()
    {
        // Terminate first so the selectable is deregistered and its native handle freed before the
        // disposable is marked disposed.
        terminate();
        mDisposable.dispose();
    }
    
    /* (non-Javadoc)
     * @see com.quavetor.select.ISelectable#getSelectableName()
     */
    @Override
    public String getSelectableName()
    {
        return mSelectableName;
    }

    /**
     * This constructs the native selectable and registers this selectable with the select.
     * 
     * @throws NoBuffersException
     */
    public void initialise() throws NoBuffersException
    {
        // A non-zero handle means initialised, so a second initialise() without terminate() is
        // rejected instead of replacing a live native handle.
        if (mSelectableHandle != 0)
        {
            throw new IllegalStateException();
        }
        // The handle must exist before registering, because registration passes
        // getSelectableHandle() to the native select. If registration throws NoBuffersException
        // the handle stays set, so terminate() is needed before another initialise().
        mSelectableHandle = nNewHandle(mSelect.getEnvHandle(), mSelectableName);
        // Register this selectable
        mSelect.registerSelectable(this);
    }

    /**
     * This destroys the native selectable deregistering this selectable from the select first.
     */
    public void terminate()
    {
        // Zero means not initialised, which makes terminate() safe to repeat, for example from
        // dispose() after an explicit terminate().
        if (mSelectableHandle != 0)
        {
            // Deregister this selectable
            mSelect.deregisterSelectable(this);
            // Deregistration comes first because it hands this handle to the native select.
            nDeleteHandle(mSelectableHandle);
            mSelectableHandle = 0;
        }
    }
    
    // ISelectable implementation
    
    @Override
    public long getSelectableHandle()
    {
        return mSelectableHandle;
    }

    @Override
    public ISelectableValidator getValidator()
    {
        return mSelectableValidator;
    }
    
    // ISource implementation
    
    @Override
    public String getLogSourceName()
    {
        return mSelectableName;
    }

    //
    // Native implementations
    //
    
    private static native long nNewHandle(long envHandle, String name);
    private static native int[] nGetSockets(long selectableHandle);
    private static native void nDeleteHandle(long selectableHandle);
}
