/*
 * Filter that observers can register with or leave; both calls report a boolean.
 */
package com.quavetor.filter;

import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

public interface IMutableFilter extends IFilter, IObservable
{
    public boolean addObserver(IObserver observer);


    public boolean removeObserver(IObserver observer);
}
