package com.quavetor.dante;

import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for observing the feature models, stats and advertisements of a set of devices.
 */
//-------------------------------------------------------------------------------------

public abstract class AbstractDevicesObserver implements IObserver, IDanteConstants
{
    /**
     * Creates an observer which observes no features or components until configured.
     */
    //---------------------------------------------------------------------------------
    public AbstractDevicesObserver()
    //---------------------------------------------------------------------------------
    {
        // Component flags are sized only for features 0 and 1 (indices 0..6 and 0..20). Features 2
        // and 3 keep the zero-length rows from the field initializer, so they accept no component
        // index.
        mComponents[0] = new boolean[7];
        mComponents[1] = new boolean[21];

        mStats[0] = new boolean[4];
        mStats[1] = new boolean[1];

        // Per-feature maps from device name to feature model. Only slots 0 and 1 are created here;
        // slots 2 and 3 stay null.
        mDeviceFeatureModels = new HashMap[4];
        mDeviceFeatureModels[0] = new HashMap();
        mDeviceFeatureModels[1] = new HashMap();

        mDeviceFeatureStats = new HashMap[4];
        mDeviceFeatureStats[0] = new HashMap();
        mDeviceFeatureStats[1] = new HashMap();
    }

    /**
     * Creates an observer which is interested in the given feature models and components.
     * 
     * @param observeFeatureModels
     * @param observeComponents
     */
    //---------------------------------------------------------------------------------
    public AbstractDevicesObserver(boolean observeFeatureModels[], boolean observeComponents[][])
    //---------------------------------------------------------------------------------
    {
        // this() must run first so the flag arrays and maps exist before the given flags are
        // applied.
        this();

        // Order matters here. observeComponents runs after observeFeatureModels and turns on the
        // model flag of any feature that has an observed component, so a false entry in
        // observeFeatureModels is overridden for that feature.
        observeFeatureModels(observeFeatureModels);
        observeComponents(observeComponents);
    }

    /**
     * Sets the devices observed.
     * 
     * All devices of the previously observed devices are removed first.
     * The given devices is observed and all of its devices are added.
     * 
     * @param devices
     */
    //---------------------------------------------------------------------------------
    public void setDevices(IDevices devices)
    //---------------------------------------------------------------------------------
    {
        // Every device of the old set gets onDeviceRemoved before this observer unsubscribes.
        // Subclasses therefore see one remove for each earlier add.
        if (mDevices != null)
        {
            for (int i = 0; i < mDevices.numDevices(); i++)
                onDeviceRemoved(mDevices.deviceAtIndex(i));

            mDevices.removeObserver(this);
        }

        mDevices = devices;

        if (mDevices != null)
        {
            // This observer subscribes before the current devices are replayed, so each existing
            // device goes through the same onDeviceAdded path as a later "added" update.
            mDevices.addObserver(this);

            for (int i = 0; i < mDevices.numDevices(); i++)
                onDeviceAdded(mDevices.deviceAtIndex(i));
        }
    }

    /**
     * Returns the observed devices.
     * 
     * @return the observed devices.
     */
    //---------------------------------------------------------------------------------
    public IDevices getDevices()
    //---------------------------------------------------------------------------------
    {
        return mDevices;
    }

    /**
     * Sets observation of a feature advertisement.
     * 
     * Changing the observed components is only allowed if there is no observed context.
     * 
     * @param feature
     */
    //---------------------------------------------------------------------------------
    public void observeFeatureAdvertisement(int feature)
    //---------------------------------------------------------------------------------
    {
        // The observation flags are frozen while a device set is attached. Call setDevices(null)
        // before changing them. The feature must be 0..3.
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed components while devices is non-null");

        mFeatureAdvertisements[feature] = true;
    }

    /**
     * Sets observation of a given feature model.
     * 
     * Changing the observed components is only allowed if there is no observed context.
     * 
     * @param feature
     */
    //---------------------------------------------------------------------------------
    public void observeFeatureModel(int feature)
    //---------------------------------------------------------------------------------
    {
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed components while devices is non-null");

        mFeatureModels[feature] = true;
    }

    /**
     * Sets observation of a given feature stats.
     * 
     * Changing the observed components is only allowed if there is no observed context.
     * 
     * @param feature
     */
    //---------------------------------------------------------------------------------
    public void observeFeatureStats(int feature)
    //---------------------------------------------------------------------------------
    {
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed components while devices is non-null");

        mFeatureStats[feature] = true;
    }

    /**
     * Sets observation of all feature models in an array.
     * 
     * Changing the observed components is only allowed if there is no observed context.
     * 
     * @param values
     */
    //---------------------------------------------------------------------------------
    public void observeFeatureModels(boolean values[])
    //---------------------------------------------------------------------------------
    {
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed components while devices is non-null");

        // Copies exactly 4 entries. values must have at least 4 elements; a shorter array throws
        // IndexOutOfBoundsException and null throws NullPointerException.
        if (mFeatureModels != null)
            System.arraycopy(values, 0, mFeatureModels, 0, 4);
    }

    /**
     * Sets observation of a given component.
     * 
     * Changing the observed components is only allowed if there is no observed context.
     * 
     * @param feature
     * @param component
     */
    //---------------------------------------------------------------------------------
    public void observeComponent(int feature, int component)
    //---------------------------------------------------------------------------------
    {
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed components while devices is non-null");

        // Observing a component also turns on its feature model. updateFeatureModel drops every
        // update for a feature whose model flag is false.
        mFeatureModels[feature] = true;
        mComponents[feature][component] = true;
    }

    /**
     * Sets observation of an array of components for a given feature.
     * 
     * Changing the observed components is only allowed if there is no observed context.
     * 
     * @param feature
     * @param values
     */
    //---------------------------------------------------------------------------------
    public void observeComponents(int feature, boolean values[])
    //---------------------------------------------------------------------------------
    {
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed components while devices is non-null");

        // A null row changes nothing. Only true entries are applied, so this never clears a flag
        // that is already set.
        if (values != null)
        {
            for (int c = 0; c < values.length; c++)
            {
                if (values[c])
                    observeComponent(feature, c);
            }
        }
    }

    /**
     * Disables observation of all feature-specific models and component indices.
     * 
     * Changing the observed components is only allowed if there is no observed context.
     */
    //---------------------------------------------------------------------------------
    public void clearAllFeatureComponents()
    //---------------------------------------------------------------------------------
    {
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed components while devices is non-null");

        // Clears only model and component flags. Stats, feature stats and advertisement flags are
        // left as they are.
        for (int f = 0; f < 4; f++)
        {
            if (mFeatureModels != null && mFeatureModels[f] == true)
                mFeatureModels[f] = false;

            if (mComponents != null)
            {
                for (int c = 0; c < mComponents[f].length; c++)
                {
                    if (mComponents[f][c])
                        mComponents[f][c] = false;
                }
            }
        }
    }

    /**
     * Sets observation of feature models and components by enabling them in an array.
     * 
     * Changing the observed components is only allowed if there is no observed context.
     * 
     * @param values
     */
    //---------------------------------------------------------------------------------
    public void observeComponents(boolean values[][])
    //---------------------------------------------------------------------------------
    {
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed components while devices is non-null");

        if (values != null)
        {
            // values must have at least 4 rows; a null row is skipped.
            for (int f = 0; f < 4; f++)
                observeComponents(f, values[f]);
        }
    }

    /**
     * Sets observation of a given stat attribute.
     * 
     * Changing the observed stats is only allowed if there is no observed context.
     * 
     * @param feature
     * @param stat
     */
    //---------------------------------------------------------------------------------
    public void observeStat(int feature, int stat)
    //---------------------------------------------------------------------------------
    {
        if (mDevices != null)
            throw new IllegalStateException("Cannot change observed stats while devices is non-null");

        // Valid stat indices are 0..3 for feature 0 and 0 for feature 1. Features 2 and 3 accept
        // none.
        mFeatureStats[feature] = true;
        mStats[feature][stat] = true;
    }

    /**
     * Called when a component is added to a feature model. Override to do something on component add.
     * 
     * @param featureModel
     *            The model to which the component is added.
     * @param component
     *            The index of the component added.
     */
    //---------------------------------------------------------------------------------
    public void onComponentAdded(IFeatureModel featureModel, int component)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Called when a component in a feature model is updated. Override to do something.
     * 
     * @param featureModel
     *            The model in which the component is updated.
     * @param component
     *            The index of the component updated.
     */
    //---------------------------------------------------------------------------------
    public void onComponentUpdated(IFeatureModel featureModel, int component)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Called when a component is removed from a feature model. Override to do something on component remove.
     * 
     * @param featureModel
     *            The model from which the component is removed.
     * @param component
     *            The index of the component removed.
     */
    //---------------------------------------------------------------------------------
    public void onComponentRemoved(IFeatureModel featureModel, int component)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Called when the capabilities of the router model have been updated. Override to do something.
     * 
     * @param routerModel
     *            The router model whose capabilities have been updated.
     */
    //---------------------------------------------------------------------------------
    public void onRouterCapabilitiesChanged(IRouterModel routerModel)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Called when the address of a router model changes. Override to do something.
     * 
     * @param routerModel
     *            The router model whose address has changed.
     */
    //---------------------------------------------------------------------------------
    public void onRouterAddressChanged(IRouterModel routerModel)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Called when a stats attribute has changed.
     * Override to do something.
     * 
     * @param stats
     *            The stats whose attribute is updated.
     * @param stat
     *            The index of the attribute updated.
     */
    //---------------------------------------------------------------------------------
    public void onStatUpdated(IFeatureStats stats, int stat)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Adds a feature model to our list of feature models.
     * 
     * The feature model is added if the feature is observed.
     * 
     * @param featureModel
     */
    //---------------------------------------------------------------------------------
    protected void onFeatureModelAdded(IFeatureModel featureModel)
    //---------------------------------------------------------------------------------
    {
        // Models are keyed by device name, so a second model for the same name replaces the first
        // in the map. Only observed features get this observer attached.
        if (mFeatureModels[featureModel.getFeature()])
        {
            mDeviceFeatureModels[featureModel.getFeature()].put(featureModel.getDevice().getName(), featureModel);
            featureModel.addObserver(this);
        }
    }

    /**
     * Removes a feature model from our list of feature models.
     * 
     * The feature model is removed if the feature is observed.
     * 
     * @param device
     * @param feature
     */
    //---------------------------------------------------------------------------------
    protected void onFeatureModelRemoved(IDevice device, int feature)
    //---------------------------------------------------------------------------------
    {
        if (mFeatureModels[feature])
        {
            // The model is looked up by device name. A removal for a model that was never added
            // trips the assertion; with assertions off it is ignored.
            IFeatureModel featureModel = (IFeatureModel) mDeviceFeatureModels[feature].remove(device.getName());

            if (featureModel != null)
                featureModel.removeObserver(this);
            else
                assert (false);
        }

    }

    /**
     * Adds a feature model stats to our list of feature models stats.
     * 
     * The feature model stats are added if the feature stats is observed.
     * 
     * @param deviceFeatureStats
     */
    //---------------------------------------------------------------------------------
    protected void onFeatureStatsAdded(IFeatureStats deviceFeatureStats)
    //---------------------------------------------------------------------------------
    {
        // Keyed by device name, like the feature models. Stats for unobserved features are neither
        // stored nor observed.
        if (mFeatureStats[deviceFeatureStats.getFeature()])
        {
            mDeviceFeatureStats[deviceFeatureStats.getFeature()]
                    .put(deviceFeatureStats.getDevice().getName(), deviceFeatureStats);
            deviceFeatureStats.addObserver(this);
        }
    }

    /**
     * Removes feature model stats from our list of feature models stats.
     * 
     * The feature model stats are removed if the feature stats is observed.
     * 
     * @param device
     * @param feature
     */
    //---------------------------------------------------------------------------------
    protected void onFeatureStatsRemoved(IDevice device, int feature)
    //---------------------------------------------------------------------------------
    {
        if (mFeatureStats[feature])
        {
            // A removal for stats that were never added trips the assertion; with assertions off
            // it is ignored.
            IFeatureStats featureStats = (IFeatureStats) mDeviceFeatureStats[feature].remove(device.getName());

            if (featureStats != null)
                featureStats.removeObserver(this);
            else
                assert (false);
        }
    }

    /**
     * Called when a feature advertisement is added to a device.
     * Override to do something.
     * 
     * @param device
     *            The device to which the feature advertisement was added.
     * @param feature
     *            The index of the advertisement added.
     */
    //---------------------------------------------------------------------------------
    public void onFeatureAdvertisementAdded(IDevice device, int feature)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Called when a feature advertisement is replaced for a device.
     * Override to do something.
     * 
     * @param device
     *            The device for which the feature advertisement was replaced.
     * @param feature
     *            The index of the advertisement replaced.
     */
    //---------------------------------------------------------------------------------
    public void onFeatureAdvertisementReplaced(IDevice device, int feature)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Called when a feature advertisement is removed from a device.
     * Override to do something.
     * 
     * @param device
     *            The device from which the feature advertisement was removed.
     * @param feature
     *            The index of the advertisement removed.
     */
    //---------------------------------------------------------------------------------
    public void onFeatureAdvertisementRemoved(IDevice device, int feature)
    //---------------------------------------------------------------------------------
    {
    }

    /**
     * Handles feature model, stats and advertisement updates.
     * 
     * Called when a device is updated.
     * 
     * @param device
     * @param arg
     */
    //---------------------------------------------------------------------------------
    private void updateDevice(IDevice device, IDevice.Update arg)
    //---------------------------------------------------------------------------------
    {
        // Handles two kinds of device update: a feature being added or removed, and a feature
        // advertisement changing.
        if (arg.getTarget() == "Feature")
        {
            int feature = arg.getFeature();

            if (arg.getType() == "added")
            {
                if (mFeatureModels[feature])
                    onFeatureModelAdded(device.getModel(feature));

                if (mFeatureStats[feature])
                    onFeatureStatsAdded(device.getStats(feature));
            }
            else if (arg.getType() == "removed")
            {
                // Removal runs in the reverse order of addition: stats are dropped before the
                // model.
                if (mFeatureStats[feature])
                    onFeatureStatsRemoved(device, feature);

                if (mFeatureModels[feature])
                    onFeatureModelRemoved(device, feature);
            }
            else
                assert (false);
        }
        else if (arg.getTarget() == "Advertisement")
        {
            int feature = arg.getFeature();

            // Advertisement callbacks fire only for features whose advertisement flag is set in
            // mFeatureAdvertisements.
            if (arg.getType() == "added")
            {
                if (mFeatureAdvertisements[feature])
                    onFeatureAdvertisementAdded(device, feature);
            }
            else if (arg.getType() == "replaced")
            {
                if (mFeatureAdvertisements[feature])
                    onFeatureAdvertisementReplaced(device, feature);
            }
            else if (arg.getType() == "removed")
            {
                if (mFeatureAdvertisements[feature])
                    onFeatureAdvertisementRemoved(device, feature);
            }
        }
    }

    /**
     * Adds the given device. Called when the device is added to devices.
     * 
     * The device is observed and its feature models and stats are added.
     * 
     * @param device
     */
    //---------------------------------------------------------------------------------
    protected void onDeviceAdded(IDevice device)
    //---------------------------------------------------------------------------------
    {
        // A device must not be added twice. The check runs only when assertions are enabled.
        assert (mObservedDevices.contains(device) == false);
        mObservedDevices.add(device);
        device.addObserver(this);

        // Walks features 0..3. A missing model or stats (null) is skipped.
        for (int f = 0; f < 4; f++)
        {
            IFeatureModel featureModel = device.getModel(f);
            IFeatureStats featureStats = device.getStats(f);

            if (featureModel != null)
                onFeatureModelAdded(featureModel);

            if (featureStats != null)
                onFeatureStatsAdded(featureStats);
        }
    }

    /**
     * Removes the given device. Called when the device is removed from devices.
     * 
     * Removes the device feature models and stats from our lists and stops observing the device.
     * 
     * @param device
     */
    //---------------------------------------------------------------------------------
    protected void onDeviceRemoved(IDevice device)
    //---------------------------------------------------------------------------------
    {
        // Uses the models and stats the device reports at removal time to decide what to drop. The
        // device must still report whatever was added for it.
        for (int f = 0; f < 4; f++)
        {
            IFeatureModel featureModel = device.getModel(f);
            IFeatureStats featureStats = device.getStats(f);

            if (featureModel != null)
                onFeatureModelRemoved(device, f);

            if (featureStats != null)
                onFeatureStatsRemoved(device, f);
        }

        // The device is unsubscribed only after its models and stats are dropped.
        device.removeObserver(this);
        assert (mObservedDevices.contains(device));
        mObservedDevices.remove(device);
    }

    /**
     * Handles device updates.
     * 
     * Called when devices in the observed devices is updated due to a device being added, replaced or
     * removed, or the devices being reset.
     * 
     * @param arg
     */
    //---------------------------------------------------------------------------------
    private void updateDevices(IDevices.Update arg)
    //---------------------------------------------------------------------------------
    {
        // A "replaced" device update is not expected here; assertions reject it.
        if (arg.getType() == "added")
            onDeviceAdded(arg.getNewDevice());
        else if (arg.getType() == "replaced")
            assert (false);
        else if (arg.getType() == "removed")
            onDeviceRemoved(arg.getOldDevice());
        else if (arg.getType() == "reset")
        {
            // Drains the devices tracked by this observer rather than re-reading mDevices. Each
            // call removes one entry, taken from the end of the list, so the loop ends.
            while (mObservedDevices.size() > 0)
                onDeviceRemoved((IDevice) mObservedDevices.get(mObservedDevices.size() - 1));
        }
        else
            assert (false);
    }

    /**
     * Update called by IObservable.
     * 
     * Calls the appropriate updateXXX method based on the parameters.
     * 
     * @param from
     * @param arg
     */
    //---------------------------------------------------------------------------------
    // === IObserver ===================================================================
    @Override
    public void update(IObservable from, Object arg)
    //---------------------------------------------------------------------------------
    {
        // The device set is matched by identity before the instanceof tests. arg must be the
        // update type of its source, otherwise the cast throws ClassCastException. Other sources
        // are ignored.
        if (from == mDevices)
            updateDevices((IDevices.Update) arg);
        else if (from instanceof IDevice)
            updateDevice((IDevice) from, (IDevice.Update) arg);
        else if (from instanceof IFeatureModel)
            updateFeatureModel((IFeatureModel) from, (IFeatureModel.IUpdate) arg);
        else if (from instanceof IFeatureStats)
            updateFeatureStats((IFeatureStats) from, (IFeatureStats.IUpdate) arg);
    }

    /**
     * Updated when a feature model for a device is changed.
     * 
     * @param featureModel
     * @param update
     */
    //---------------------------------------------------------------------------------
    protected void updateFeatureModel(IFeatureModel featureModel, IFeatureModel.IUpdate update)
    //---------------------------------------------------------------------------------
    {
        String type = update.getType();
        int feature = featureModel.getFeature();
        int component = update.getComponent();

        // Updates for a feature whose model is not observed are dropped before any component
        // check.
        if (mFeatureModels[feature] == false)
            return;

        if (type == "added")
        {
            // component must be within mComponents[feature] (0..6 for feature 0, 0..20 for feature
            // 1).
            if (mComponents[feature][component])
                onComponentAdded(featureModel, component);
        }
        else if (type == "replaced")
        {
            assert (false);
        }
        else if (type == "removed")
        {
            if (mComponents[feature][component])
                onComponentRemoved(featureModel, component);
        }
        else if (feature == 0 && type == "capabilities")
            onRouterCapabilitiesChanged((IRouterModel) featureModel);
        else if (feature == 0 && type == "address")
            onRouterAddressChanged((IRouterModel) featureModel);
        else if (type == "component")
        {
            if (mComponents[feature][component])
                onComponentUpdated(featureModel, component);
        }
    }

    /**
     * Updated when feature stats for a device is changed.
     * 
     * @param deviceFeatureStats
     * @param arg
     */
    //---------------------------------------------------------------------------------
    protected void updateFeatureStats(IFeatureStats deviceFeatureStats, IFeatureStats.IUpdate arg)
    //---------------------------------------------------------------------------------
    {
        int feature = deviceFeatureStats.getFeature();
        int stat = arg.getStat();

        // A stat update is delivered only when the feature stats flag is also set. observeStat
        // sets that flag.
        if (mFeatureStats[feature] == false)
            return;

        if (mStats[feature][stat])
            onStatUpdated(deviceFeatureStats, stat);
    }

    /**
     * Devices currently observed, in the order they were added.
     */
    private ArrayList mObservedDevices = new ArrayList();
    private IDevices mDevices;
    private boolean mFeatureAdvertisements[] = new boolean[4];
    private boolean mFeatureModels[] = new boolean[4];
    private boolean mFeatureStats[] = new boolean[4];
    private boolean mComponents[][] = new boolean[4][0];
    private boolean mStats[][] = new boolean[4][0];

    private HashMap[] mDeviceFeatureModels;
    private HashMap[] mDeviceFeatureStats;
}
