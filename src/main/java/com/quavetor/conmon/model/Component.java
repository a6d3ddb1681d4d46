/*
 * Base for the model components: each keeps the parent and the integer index fixed by its
 * constructor, and each subclass implements copy to take its values from another component of its
 * kind.
 */
package com.quavetor.conmon.model;

@SuppressWarnings({"unused","WeakerAccess"})
abstract class Component implements IConmonModel.IComponent
{

    private final Object mParent;
    private int mIndex;
    
    public Component(Object parent, int index) {
        
        mParent = parent;
        mIndex = index;
    }

    public Component(Object parent, int index, int vendor) {
        mParent = parent;
        mIndex = index;      
    }

    /**
     * component index
     * @return
     */
    @Override
    public int getComponentIndex() {
        return mIndex;
    }


    /**
     * The parent of the component
     *
     * @return
     */
    @Override
    public Object getParent()
    {
        return mParent;
    }

    protected abstract void copy(IConmonModel.IComponent obj);
}
