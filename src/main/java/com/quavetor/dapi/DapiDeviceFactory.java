/*
 * Supplies devices and device features for the parent device factory. Devices are plain
 * DefaultDevice objects. The only constructor that takes a channel group scheme stores it, and
 * addFeature applies it to the router model of each device when feature 0 is added. The other
 * constructors leave the scheme null, so feature 0 is then added without one.
 */
package com.quavetor.dapi;

import com.quavetor.app.IApplication;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonFactory;
import com.quavetor.dante.AbstractDeviceFactory;
import com.quavetor.dante.DefaultDevice;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.Networks;
import com.quavetor.exception.QuavetorException;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.IRoutingComms;
import com.quavetor.router.IRoutingFactory;
import com.quavetor.router.model.DefaultRouterModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.Log;

public class DapiDeviceFactory extends AbstractDeviceFactory {

    /**
     * Stays null unless the six-argument constructor is used; addFeature checks it before use.
     */
    private IChannelGroupScheme mScheme;

    public DapiDeviceFactory(Log log,
                             IRoutingFactory routingFactory,
                             IRoutingComms routingComms,
                             IConmonFactory conmonFactory,
                             IConmonClient conmonClient) throws QuavetorException {
        super(routingFactory, routingComms, conmonFactory, conmonClient);
        mScheme = null;
    }

    public DapiDeviceFactory(Log log,
                             IRoutingFactory routingFactory,
                             IRoutingComms routingComms,
                             IConmonFactory conmonFactory,
                             IConmonClient conmonClient,
                             IChannelGroupScheme scheme) throws QuavetorException {
        super(routingFactory, routingComms, conmonFactory, conmonClient);
        mScheme = scheme;
    }

    public DapiDeviceFactory(IApplication application,
                             DapiFactory factory,
                             IRoutingComms routingComms,
                             IConmonClient conmonClient) throws QuavetorException {
        // The same DapiFactory serves as both the routing factory and the Conmon factory for the
        // parent.
        super(factory, routingComms, factory, conmonClient);
        mScheme = null;
    }

    @Override
    public String getName() {
        // The name is the fully qualified class name, so a subclass reports its own name.
        return this.getClass().getName();
    }

    @Override
    public IDevice createDevice(String name,
                                String defaultName,
                                Networks networks,
                                boolean adhoc,
                                boolean isLegacyEnrolled) {
        return new DefaultDevice(name, defaultName, networks, adhoc, isLegacyEnrolled);
    }

    @Override
    public void addFeature(IDevice device, int feature) {
        // feature 0 is the router model, which gets the channel group scheme when one is set
        if (feature == 0 && mScheme != null) {
            // The parent adds the feature first, so that getModel can return the model.
            super.addFeature(device, feature);
            IRouterModel model = (IRouterModel)device.getModel(feature);
            // Models that are not DefaultRouterModel are left without the scheme.
            if (model instanceof DefaultRouterModel) {
                ((DefaultRouterModel)model).setChannelGroupScheme(mScheme);
            }
        } else {
            super.addFeature(device, feature);
        }
    }
}
