/*
 * Exposes a parsed file as a described, index-addressable sequence of elements.
 */
package com.quavetor.dnt;

public interface IHeapFile
{
    public String getDescription();
    
    public int numElements();
    
    public IHeapFileElement elementAtIndex(int i);
}
