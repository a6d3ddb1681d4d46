package com.quavetor.dnt;

public interface IHeapFileElement
{
    /**
     * Gets a string that identifies the type of this element.
     * 
     * @return The name of this element.
     */
    public String getElementName();


    /**
     * Gets the offset of the beginning of this element from the start of the DNT file.
     * 
     * @return The offset of this element.
     */
    public int getElementOffset();


    /**
     * Gets the length of this element as written in the DNT file.
     * 
     * @return The length of this element in bytes.
     */
    public int getElementLength();


    /**
     * Gets the lines that describe the contents of this element.
     * For example, a string element might list the actual contents of the string.
     * 
     * <p>The full param tells whether the full element description should be returned
     * or a short summary.
     * 
     * @param full true to return the full description, false to return a short summary.
     * @return The full or simplified description of this element, one String per line.
     */
    public String[] getLines(boolean full);
}
