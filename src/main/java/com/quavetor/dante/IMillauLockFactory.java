/*
 * Creates a lock client under the given name; creation may fail with a QuavetorException.
 */
package com.quavetor.dante;

import com.quavetor.exception.QuavetorException;

public interface IMillauLockFactory
{
    public IMillauLockClient createMillauLockClient(String name) throws QuavetorException;
}
