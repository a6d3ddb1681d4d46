/*
 * Wraps a native runtime object built from the JNI environment's API handle and a selectable
 * registered with the given Select. The static factory returns null instead of an instance when
 * that API handle is zero, so callers must check the result. dispose releases the native object
 * first, then the selectable, then the DefaultDisposable helper.
 */
package com.quavetor.runtime;

import com.quavetor.exception.QuavetorException;
import com.quavetor.jni.JniEnvironment;
import com.quavetor.select.DefaultSelectable;
import com.quavetor.select.Select;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.IDisposable;

public class DanteRuntime implements IDisposable
{
    public static DanteRuntime create(JniEnvironment env, Select select) throws QuavetorException
    {
        if (env.getDapiHandle() == 0)
        {
            return null;
        }

        return new DanteRuntime(env, select);
    }

    private DanteRuntime(JniEnvironment env, Select select) throws QuavetorException
    {
        mEnv = env;
        mSelectable = new DefaultSelectable("DanteRuntime", select);
        // The selectable is initialised here, before create() reads its selectable handle and
        // passes it to nCreate.
        mSelectable.initialise();

        create();
    }

    public void dispose()
    {
        // Zero marks the native object as already deleted, so a second call to dispose skips
        // nDelete, just as the null check below skips a second dispose of the selectable.
        if (mHandle != 0)
        {
            nDelete(mHandle);
            mHandle = 0;
        }

        if (mSelectable != null)
        {
            mSelectable.dispose();
            mSelectable = null;
        }

        mDisposable.dispose();
    }

    private void create()
    {
        mHandle = nCreate(mEnv.getDapiHandle(), mSelectable.getSelectableHandle());
    }

    private JniEnvironment mEnv;
    private DefaultSelectable mSelectable;
    private DefaultDisposable mDisposable = new DefaultDisposable(this);

    /**
     * Pointer to the native object returned by nCreate; zero means it is absent or already
     * released.
     */
    private long mHandle;
    private static native long nCreate(long dapiHandle, long selectableHandle);
    private static native void nDelete(long handle);
}
