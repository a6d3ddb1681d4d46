package com.quavetor.router;

import com.quavetor.util.ImmutableStringList;

/**
 * Utility class that implements helper methods for IStatusInfo interface
 *
 * @param <ContextType> Context parameter passed to getBriefDesc() and getFullDesc()
 */
abstract class AbstractStatusInfo<ContextType> implements IStatusInfo<ContextType> {
    protected final String mName;

    public String getName() {
        return mName;
    }

    public AbstractStatusInfo(String name) {
        mName = name;
    }

    /**
     * By default this returns a one-line list holding only the brief description. Subclasses
     * override it to give more lines.
     */
    @Override
    public ImmutableStringList getFullDesc(ContextType context) {
        return new ImmutableStringList(new String[] { getBriefDesc(context) });
    }
}
