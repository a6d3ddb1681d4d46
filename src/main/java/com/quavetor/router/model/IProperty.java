package com.quavetor.router.model;

/**
 * An interface to a Property abstraction
 * 
 */
public interface IProperty
{
    /**
     * @return the property name
     */
    String getName();

    /**
     * @return the property value
     */
    Object getValue();

    /**
     * @return the parent
     */
    IRouterModel getParent();

    /**
     * @return the active status
     */
    boolean isActive();
}
