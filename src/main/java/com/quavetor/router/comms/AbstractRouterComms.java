/*
 * Drives a device's router-feature model from comms state changes. Once the base class accepts a
 * new state, an error resets the model, resolving in the adhoc domain loads adhoc addresses, and
 * going active sets up media comms and then capabilities and default name. Subclasses supply each
 * of these steps.
 */
package com.quavetor.router.comms;

import com.quavetor.dante.AbstractFeatureComms;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.router.IRoutingComms;

public abstract class AbstractRouterComms extends AbstractFeatureComms implements IRouterComms
{

    public AbstractRouterComms(IDevice model, IRoutingComms asyncComms)
    {
        super(model, asyncComms, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean setCommsState(int state)
    {
        if (!super.setCommsState(state))
        {
            // A rejected transition stops here, so neither the model nor media comms change.
            return false;
        }

        IRoutingComms routerComms;

        // change model fields
        switch (state)
        {
        case COMMS_STATE_ERROR:
            // Comms has gone away, so clear this device
            getModel().reset();
            break;
        case COMMS_STATE_RESOLVED:
            routerComms = (IRoutingComms) getAsyncComms();
            if (routerComms.getDomainUuid().equals(IDanteDomainConstants.DOMAIN_UUID_ADHOC))
            {
                updateModelAdhocAddresses();
            }
            break;
        case COMMS_STATE_ACTIVE:
            initMediaComms();
            updateModelCapabilities();
            updateModelDefaultName();
            break;
        }

        // media comms only live while in state 5
        if (state != COMMS_STATE_ACTIVE)
        {
            // Runs for every accepted state except active, so on error the model is reset before
            // media comms are cleared.
            clearMediaComms();
        }

        return true;
    }

    protected abstract void initMediaComms();

    protected abstract void clearMediaComms();

    //
    // Device model update
    //

    protected abstract void updateModelCapabilities();

    protected abstract void updateModelDefaultName();

    protected abstract void updateModelAdhocAddresses();
}
