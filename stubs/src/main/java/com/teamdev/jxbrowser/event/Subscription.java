package com.teamdev.jxbrowser.event;

/**
 * Stands in for the browser engine's event subscription: what registering an observer returns,
 * to take that observer off again.
 */
@FunctionalInterface
public interface Subscription
{
    void unsubscribe();
}
