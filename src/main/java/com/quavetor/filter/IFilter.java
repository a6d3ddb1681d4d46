/*
 * Named, described predicate deciding whether any given object matches.
 */
package com.quavetor.filter;

public interface IFilter
{
    public String getName();
    
    
    public String getDescription();
    
    
    public boolean matches(Object o);
}
