package com.quavetor.select;

/**
 * Something that can be registered with a Select.
 */
public interface ISelectable
{
    /**
     * Returns the name of the selectable. 
     * @return
     */
    public String getSelectableName();
    
    /**
     * Retrieves the native selectable handle. This is passed to the native Select on registration.
     * @return
     */
    public long getSelectableHandle();
    
    
    /**
     * Returns the ISelectableValidator of this selectable, or null if none.
     * @return
     */
    public ISelectableValidator getValidator();
}
