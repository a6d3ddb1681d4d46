/*
 * Creates a domain handler; creation may fail with a QuavetorException.
 */
package com.quavetor.dante;

import com.quavetor.exception.QuavetorException;

public interface IDomainHandlerFactory
{
    public IDanteDomainHandler createDomainHandler() throws QuavetorException;
}
