/*
 * Interface for releasing resources; tryDispose disposes an object only if it implements it, and
 * passes over null.
 */
package com.quavetor.util;

public interface IDisposable {
    public void dispose();

    static void tryDispose(final Object maybeDisposable) {
        if (maybeDisposable instanceof IDisposable) {
            ((IDisposable)maybeDisposable).dispose();
        }
    }
}
