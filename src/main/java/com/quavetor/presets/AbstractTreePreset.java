/*
 * Preset that keeps its children in a list created on the first addChild. Until then it reports no
 * children, a null child and index -1.
 */
package com.quavetor.presets;

import java.util.ArrayList;

public abstract class AbstractTreePreset extends AbstractPreset {

    protected AbstractTreePreset(AbstractPreset parent, String name)
    {
        super(parent, name);
    }

    protected void addChild(IPreset child)
    {
        if (mChildren == null)
        {
            mChildren = new ArrayList<IPreset>();
        }
        mChildren.add(child);
    }

    public int getNumChildren()
    {
        if (mChildren != null)
        {
            return mChildren.size();
        }
        else
        {
            return 0;
        }
    }

    public IPreset getChild(int index)
    {
        if (mChildren != null)
        {
            // Once the list exists, an index outside its size throws IndexOutOfBoundsException
            // instead of returning null.
            return (IPreset) mChildren.get(index);
        }
        else
        {
            return null;
        }
    }

    public int getChildIndex(IPreset child)
    {
        if (mChildren != null)
        {
            // indexOf matches by equals and gives -1 for an absent child.
            return mChildren.indexOf(child);
        }
        else
        {
            return -1;
        }
    }

    private ArrayList mChildren;
}
