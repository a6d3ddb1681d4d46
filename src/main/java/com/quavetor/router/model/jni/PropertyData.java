/*
 * Holds a validity flag next to an untyped Object value, both assigned only in the constructor and
 * read back through getters.
 */
package com.quavetor.router.model.jni;

public class PropertyData
{
    private boolean mValid;
    private Object mValue;

    public PropertyData(boolean valid, Object value)
    {
        mValid = valid;
        mValue = value;
    }

    public boolean isValid()
    {
        return mValid;
    }

    public Object getValue()
    {
        return mValue;
    }
}
