package com.teamdev.jxbrowser.browser;

/**
 * Stands in for the browser engine's event observer, told of each event of the class it was
 * registered for.
 */
@FunctionalInterface
public interface Observer<E>
{
    void on(E event);
}
