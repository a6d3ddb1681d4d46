package com.quavetor.router.model;

/**
 * An interface to a Component abstraction
 * 
 */
public interface IComponent
{
    /**
     * @return the component index
     */
    int getIndex();

    /**
     * @return the user label name of the component
     */
    String getName();

    /**
     * @return the max number of elements available for this component
     */
    int maxElements();
    
    /**
     * @param index
     *            the element index
     * @return {@link IRxChannel} or {@link ITxChannel} depending on the
     *         component type, or null if not found
     */
    IElement elementAtIndex(int index);
    
    /**
     * @param id
     *            the element id
     * @return {@link IRxChannel} or {@link ITxChannel} depending on the
     *         component type, or null if not found
     */
    IElement elementWithId(int id);
    
    /**
     * Returns the element index of the specified element
     * @param element the element
     * @return the index, or -1 if not found
     */
    int getElementIndex(IElement element);
}
