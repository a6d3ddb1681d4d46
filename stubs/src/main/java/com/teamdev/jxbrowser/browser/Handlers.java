package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.event.Subscription;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for what the browser engine's browser and navigation share: the callbacks set on them,
 * one per callback type, and one observer per event class (a later one replaces the earlier).
 */
abstract class Handlers
{
    public <C> void set(Class<C> type, C callback)
    {
        mCallbacks.put(type, callback);
    }

    public void remove(Class<?> type)
    {
        mCallbacks.remove(type);
    }

    // The subscription takes the observer off unless a later one has replaced it.
    public <E> Subscription on(Class<E> type, Observer<E> observer)
    {
        mObservers.put(type, observer);
        return () -> mObservers.remove(type, observer);
    }

    <C> C callback(Class<C> type)
    {
        return type.cast(mCallbacks.get(type));
    }

    @SuppressWarnings("unchecked")
    <E> void fire(E event)
    {
        Observer<E> observer = (Observer<E>) mObservers.get(event.getClass());
        if (observer != null)
        {
            observer.on(event);
        }
    }

    private final Map<Class<?>, Object> mCallbacks = new ConcurrentHashMap<>();
    private final Map<Class<?>, Observer<?>> mObservers = new ConcurrentHashMap<>();
}
