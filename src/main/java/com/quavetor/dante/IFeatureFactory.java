/*
 * Builds the model, comms and stats objects for a numbered feature of a device. Only the comms
 * object takes an asynchronous channel. Connect then takes all three, so they must be created
 * before it is called.
 */
package com.quavetor.dante;

import com.quavetor.client.IAsyncComms;

public interface IFeatureFactory {
    public IFeatureModel createFeatureModel(IDevice device, int feature);
    public IFeatureComms createFeatureComms(IDevice device, int feature, IAsyncComms asyncComms);
    public IFeatureStats createFeatureStats(IDevice device, int  feature);

    public void connect(int           feature,
                               IFeatureModel featureModel,
                               IFeatureComms featureComms,
                               IFeatureStats featureStats);
}
