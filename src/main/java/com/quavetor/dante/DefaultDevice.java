/*
 * Concrete device that builds feature models and stats for feature 0 (router classes) and feature
 * 1 (conmon classes), and returns null for any other feature. One constructor sets properties
 * directly. The other copies properties from another device, then for each feature 0 to 3 that the
 * other device has, it calls addFeature and copies the model contents when both models have
 * matching types.
 */
package com.quavetor.dante;

import com.quavetor.conmon.DefaultConmonStats;
import com.quavetor.conmon.model.DefaultConmonModel;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.router.DefaultRouterStats;
import com.quavetor.router.model.DefaultRouterModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.Id64;

public class DefaultDevice extends AbstractDevice {

    /**
     * Construct a new default device.
     */
    public DefaultDevice(String name, String defaultName, Networks networks, boolean adhoc,
            boolean isLegacyEnrolled) {
        super();
        setName(name);
        setDefaultName(defaultName);
        setAdhoc(adhoc);
        setLegacyEnrolled(isLegacyEnrolled);
        setModelId(new Id64(""));
        setNetworks(networks);
    }

    /**
     * "Re-constitute" an AbstractDevice, but make it the concrete class.
     */
    public DefaultDevice(IDevice other) {
        super();
        copyPropertiesFrom(other);
        // Covers only features 0 to 3. getModel is read again after addFeature and checked for
        // null, since createModel gives no model for features 2 and 3.
        for (int feature = 0; feature < 4; feature++) {
            IFeatureModel otherModel = other.getModel(feature);
            if (otherModel != null) {
                addFeature(feature, null);
                IFeatureModel myModel = getModel(feature);
                if (myModel != null)
                    copyModelFrom(feature, otherModel, myModel);
            }
        }
    }

    /**
     * Copy Model
     */
    private void copyModelFrom(int feature, IFeatureModel otherModel, IFeatureModel myModel) {
        switch (feature) {
        case 0:
            // Contents are copied only when both sides have the expected types. Otherwise the
            // model keeps whatever state it had after addFeature.
            if (myModel instanceof DefaultRouterModel && otherModel instanceof IRouterModel)
                ((DefaultRouterModel) myModel).copyFrom((IRouterModel) otherModel);
            break;
        case 1:
            if (myModel instanceof DefaultConmonModel && otherModel instanceof IConmonModel)
                ((DefaultConmonModel) myModel).copyFrom((IConmonModel) otherModel);
            break;
        case 2:
        case 3:
        default:
            break;
        }
    }

    /**
     * @see com.quavetor.dante.AbstractDevice#createModel(int)
     */
    @Override
    protected IFeatureModel createModel(int feature) {
        // Features 2, 3 and any other value get no model.
        switch (feature) {
        case 0:
            return new DefaultRouterModel(this);
        case 1:
            return new DefaultConmonModel(this);
        case 2:
        case 3:
        default:
            return null;
        }
    }

    /**
     * @see com.quavetor.dante.AbstractDevice#createStats(int)
     */
    @Override
    protected IFeatureStats createStats(int feature) {
        // Mirrors createModel, so only features 0 and 1 get stats objects.
        switch (feature) {
        case 0:
            return new DefaultRouterStats(this);
        case 1:
            return new DefaultConmonStats(this);
        case 2:
        case 3:
        default:
            return null;
        }
    }
}
