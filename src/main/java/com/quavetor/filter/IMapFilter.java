package com.quavetor.filter;

/**
 * IMapFilter provides a key that can be used for organizing and searching
 * the filtered objects in a structured data structure.
 */
public interface IMapFilter
{
    /**
     * Unlike IFilter, pass or fail is signalled by getKey returning null or a key.
     */
    public String getName();


    public String getDescription();


    /**
     * Getter for the key used by this filter to identify objects that pass through the filter.
     * 
     * @param o The object to be filtered.
     * @return The key the object passed through the filter. Null if it did not pass.
     */
    public Object getKey(Object o);
}
