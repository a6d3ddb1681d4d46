/*
 * Keeps a list of observers that each receive (source, argument) on notifyObservers. Notification
 * walks a snapshot array, so adding or removing observers inside a callback does not disturb the
 * loop. Removed observers are skipped through the mChanged flag and a membership check, and a
 * counter warns about nested notification.
 */
package com.quavetor.util;

import java.util.ArrayList;

public class DefaultObservable implements IObservable {
    
    private ArrayList mObservers = new ArrayList();
    /**
     * Zero means no limit; going past a positive limit is only flagged by an assertion.
     */
    private int mMaxObservers;
    /**
     * Depth of notifyObservers calls now running; a value above 1 means an observer set off
     * another notification.
     */
    public int mFiring;
    /**
     * Set by add and remove and cleared when a notification starts; while it stays false, the loop
     * can skip the membership check.
     */
    private boolean mChanged;
    /**
     * Passed to observers as the source; it defaults to this object but can name an owning object.
     */
    private IObservable mSource = this;
    
    
    /**
     * Constructor
     */
    public DefaultObservable() {
    }
    
    
    public DefaultObservable(
            IObservable source)
    {
        this();
        mSource = source;
    }
    
    public DefaultObservable(
            int maxObservers)
    {
        this();
        mMaxObservers = maxObservers;
    }
    
    
    @Override
    public boolean addObserver(
            IObserver o)
    {
        // A duplicate observer is rejected with false and never added twice.
        if (mObservers.contains(o)) {
            assert false;
            return false;
        }
        if (mMaxObservers > 0 && mObservers.size() >= mMaxObservers) {
            assert false;
        }
        mObservers.add(o);
        mChanged = true;
        return true;
    }
    
    
    @Override
    public boolean hasObserver(
            IObserver o)
    {
        return mObservers.contains(o);
    }
    
    
    @Override
    public boolean removeObserver(
            IObserver o)
    {
        if (!mObservers.remove(o)) {
            assert false;
            return false;
        }
        mChanged = true;
        return true;
    }
    
    
    public void notifyObservers(
            Object arg)
    {
        mFiring++;
        if (mFiring > 1) {
            System.err.println("WARNING: reentrancy detected in " + getClass().getName() + ".notifyObservers()");
        }
        try {
            if (mObservers.size() > 0) {
                mChanged = false;
                IObserver[] observers = null;
                observers = (IObserver[])mObservers.toArray(new IObserver[mObservers.size()]);
                for (int i = 0; i < observers.length; i++) {
                    // Each observer is checked against the live list only when the list changed
                    // during this pass. If observer A removes B, B is skipped; an observer added
                    // during the pass waits for the next notification.
                    if (mChanged && !mObservers.contains(observers[i])) {
                        // observer was removed during this notification, so skip it
                    }
                    else {
                        observers[i].update(mSource, arg);
                    }
                }
                mChanged = false;
            }
        }
        finally {
            // Kept in finally so that an observer's exception does not leave the counter raised
            // and set off false reentrancy warnings later.
            mFiring--;
        }
    }
}
