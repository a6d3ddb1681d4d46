package com.quavetor.util;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of a list that shows as its label. It equals any list with the same elements.
 */
public class LabelledList<T> extends AbstractList<T>
{
    private final String mLabel;
    private final List<? extends T> mItems;

    public LabelledList(String label, List<? extends T> items)
    {
        mLabel = label;
        mItems = items;
    }

    @Override
    public T get(int index)
    {
        return mItems.get(index);
    }

    @Override
    public int size()
    {
        return mItems.size();
    }

    @Override
    public String toString()
    {
        return mLabel;
    }
}
