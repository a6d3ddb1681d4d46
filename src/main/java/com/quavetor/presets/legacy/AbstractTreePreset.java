/*
 * Base for preset nodes whose children are added one at a time through addChild and read back by
 * position, with the child list created on the first add.
 */
package com.quavetor.presets.legacy;

import java.util.ArrayList;

public abstract class AbstractTreePreset extends AbstractPreset {
    private ArrayList mChildren;

    protected AbstractTreePreset(AbstractPreset parent, String name) {
        super(parent, name);
    }

    @Override
    protected void addChild(IPreset child) {
        // Until the first child is added, the list is null, which the three readers below treat as
        // zero children.
        if (mChildren == null) {
            mChildren = new ArrayList();
        }
        mChildren.add(child);
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.IPreset#getNumChildren()
     */
    @Override
    public int getNumChildren() {
        if (mChildren != null) {
            return mChildren.size();
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.IPreset#getChild(int)
     */
    @Override
    public IPreset getChild(int index) {
        if (mChildren != null) {
            // An index outside 0 to size-1 makes the list throw IndexOutOfBoundsException.
            return (IPreset) mChildren.get(index);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.IPreset#getChildIndex(com.quavetor.presets.legacy.IPreset)
     */
    @Override
    public int getChildIndex(IPreset child) {
        if (mChildren != null) {
            return mChildren.indexOf(child);
        }
        return -1;
    }

}
