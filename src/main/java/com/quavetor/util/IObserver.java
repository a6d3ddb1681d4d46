package com.quavetor.util;

/**
 * Observer of an observable.
 */

public interface IObserver
{
    //
    // IObserver
    //

    /**
     * An observable has updated.
     */

    public void update(IObservable observable, Object value);

}
