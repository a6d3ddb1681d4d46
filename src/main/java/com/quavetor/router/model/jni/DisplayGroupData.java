/*
 * Holds a display group's integer id and its label, both set only in the constructor and read back
 * through getters.
 */
package com.quavetor.router.model.jni;

public class DisplayGroupData
{
    private int mId;
    private String mLabel;

    public DisplayGroupData(int id, String label)
    {
        mId = id;
        mLabel = label;
    }

    public int getId()
    {
        return mId;
    }

    public String getLabel()
    {
        return mLabel;
    }
}
