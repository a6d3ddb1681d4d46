package com.quavetor.router.model;

/**
 * An interface to a Display Group abstraction
 */
public interface IDisplayGroup
{
    /**
     * @return the id
     */
    int getId();

    /**
     * @return the name
     */
    String getLabel();

    /**
     * @return the parent
     */
    IRouterModel getParent();
}
