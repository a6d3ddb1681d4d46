package com.quavetor.util;

/**
 * IObservable object.
 */

public interface IObservable
{
    //
    // IObservable
    //

    /**
     * Adds an observer to the observable.
     */

    public boolean addObserver(IObserver observer);

    /**
     * Checks if the observer exists.
     */

    public boolean hasObserver(IObserver observer);

    /**
     * Removes the observer from the observable.
     */

    public boolean removeObserver(IObserver observer);

}
