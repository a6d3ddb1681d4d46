/*
 * Declares the observable per-feature model of one device, with access to its comms and stats and
 * a reset. Its updates name the changed component.
 */
package com.quavetor.dante;

import com.quavetor.util.IObservable;

public interface IFeatureModel extends IDanteConstants, IObservable
{
    /**
     * Update type for a component change; the component number comes from IUpdate.getComponent.
     */
    public static final String UPDATE_COMPONENT = "component";

    public IDevice getDevice();
    public int getFeature();

    public IFeatureComms getComms();
    public IFeatureStats getStats();

    public void reset();
    
    public interface IUpdate
    {
        public String getType();
        public int getComponent();
    }
}
