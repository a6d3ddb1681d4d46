/*
 * Records whether dispose has run and prints a message when it runs again. On finalization it
 * reports objects that were never disposed and disposes them.
 */
package com.quavetor.util;

public class DefaultDisposable implements IDisposable {

    private static final boolean DEBUG = false;

    /**
     * Package-private and read through isDisposed; set by dispose and never cleared.
     */
    boolean mDisposed;

    private IDisposable mParent;

    public DefaultDisposable() {
        this(null);
    }

    public DefaultDisposable(IDisposable parent) {
        mDisposed = false;
        mParent = parent;
    }


    /**
     * Names the parent's class when there is one, so messages point at the object that holds this
     * one.
     */
    private String getClassName() {
        return mParent != null ? mParent.getClass().toString() : getClass().toString();
    }

    @Override
    public void dispose() {
        if (mDisposed) System.out.println("Additional dispose detected: " + getClassName() + " was disposed more than once.");
        mDisposed = true;
    }


    @Override
    protected void finalize() throws Throwable {
        if (!mDisposed) {
            System.out.println("Leak Detected: Finalised " + getClassName() + " without disposing first.");

            // The parent's dispose should reach this object's dispose; if it does not, the check
            // below prints an error and disposes this object directly.
            if (mParent != null) {
                mParent.dispose();

                if (!mDisposed) {
                    System.out.println("Error detected: Parent (" + getClassName() + ") did not dispose the default dispoable.");
                    dispose();
                }
            } else {
                dispose();
            }
        }
    }


    public boolean isDisposed() {
        return mDisposed;
    }
}
