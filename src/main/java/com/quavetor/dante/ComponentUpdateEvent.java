/*
 * Mutable pair of a type string and a component number that set can refill so one instance can be
 * reused. toString prints a negative component as "-", so ("x", -1) becomes "x/-" and ("x", 3)
 * becomes "x/3".
 */
package com.quavetor.dante;

public class ComponentUpdateEvent implements IFeatureModel.IUpdate {
    private String mType;
    private int mComponent;
    public ComponentUpdateEvent() {}
    public ComponentUpdateEvent(String type, int component) {
        mType = type;
        mComponent = component;
    }
    public void set(String type, int component) {
        mType = type;
        mComponent = component;
    }
    /* (non-Javadoc)
     * @see com.quavetor.dante.IFeatureModel.IUpdate#getType()
     */
    @Override
    public String getType() {
        return mType;
    }
    /* (non-Javadoc)
     * @see com.quavetor.dante.IFeatureModel.IUpdate#getComponent()
     */
    @Override
    public int getComponent() {
        return mComponent;
    }
    @Override
    public String toString() {
        return mType + "/" + (mComponent >= 0 ? mComponent : "-");
    }
}
