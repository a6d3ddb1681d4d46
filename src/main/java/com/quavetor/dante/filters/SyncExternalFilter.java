/*
 * Matches a device by whether it uses an external clock source, against a bitmask of accepted
 * states. matches first calls hasExtClockCapability, which reads version information from the
 * device's conmon feature model. Devices without that capability fall under FLAG_UNKNOWN. Capable
 * devices are then split by hasExtClockEnabled, which reads the clocking component of the same
 * model and counts any source value above 0 as enabled. Both helpers return false when the model
 * or the piece they need is missing.
 */
package com.quavetor.dante.filters;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;

/**
 *         A filter that matches against a sync external state
 */
public class SyncExternalFilter implements IDeviceFilter
{

    private static final int INDEX_ENABLED = 0;
    private static final int INDEX_DISABLED = 1;
    private static final int INDEX_UNKNOWN = 2;

    // Filter flags
    public static final int FLAG_ENABLED = (1 << INDEX_ENABLED); // enabled
    public static final int FLAG_DISABLED = (1 << INDEX_DISABLED); // disabled
    public static final int FLAG_UNKNOWN = (1 << INDEX_UNKNOWN); // unknown

    /**
     * matches tests the bits one at a time, so OR-ed values work as well as single flags. For
     * example, FLAG_ENABLED | FLAG_DISABLED is 3, which accepts every capable device and rejects
     * incapable ones.
     */
    private int mFlags;

    // Dependency array for this filter
    private boolean[] mDependentFeatures;
    private boolean[][] mDependentComponents;

    /**
     * @param flags
     *            One of the flags above to filter by
     */
    public SyncExternalFilter(int flags)
    {
        mFlags = flags;

        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        mDependentComponents[1] = new boolean[21];
        mDependentFeatures[1] = true;
        mDependentComponents[1][0] = true;
        mDependentComponents[1][2] = true;
    }

    @Override
    public String getName()
    {
        return "SyncExternalFilter";
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    /**
     * The instanceof test also returns false for a null feature model, so a device without conmon
     * data counts as incapable.
     */
    boolean hasExtClockCapability(IDevice model)
    {
        IFeatureModel conmonFeature = model.getModel(IDanteConstants.FEATURE_CONMON);
        if ((conmonFeature instanceof IConmonModel) == false)
        {
            return false;
        }
        IConmonModel conmon = (IConmonModel)conmonFeature;

        IConmonModel.IVersions versions = conmon.getVersions();
        if (versions == null)
        {
            return false;
        }

        return versions.hasExtWordClock();
    }

    boolean hasExtClockEnabled(IDevice model)
    {
        IFeatureModel conmonFeature = model.getModel(IDanteConstants.FEATURE_CONMON);
        if ((conmonFeature instanceof IConmonModel) == false)
        {
            return false;
        }
        IConmonModel conmon = (IConmonModel)conmonFeature;

        // A missing or non-IClock component counts as disabled, not unknown, because matches only
        // calls this after capability is confirmed.
        IConmonModel.IComponent component = conmon.componentAtIndex(IConmonConstants.COMPONENT_CLOCKING);
        if (!(component instanceof IConmonModel.IClock))
        {
            return false;
        }
        IConmonModel.IClock clock = (IConmonModel.IClock)component;

        // A source of 0 or below reads as disabled. For example, source 1 makes a capable device
        // match only when FLAG_ENABLED (value 1) is set.
        return clock.getSource() > 0;

    }

    @Override
    public boolean matches(Object device)
    {
        IDevice model = (IDevice)device;

        if (null != model)
        {
            if (!hasExtClockCapability(model))
            {
                return ((mFlags & FLAG_UNKNOWN) != 0);
            }
            else if (hasExtClockEnabled(model))
            {
                return ((mFlags & FLAG_ENABLED) != 0);
            }
            else
            {
                return ((mFlags & FLAG_DISABLED) != 0);
            }
        }

        // A null device matches nothing, whatever the flags.
        return false;
    }

    @Override
    public boolean[] getDependentFeatures()
    {
        return mDependentFeatures;
    }

    @Override
    public boolean[][] getDependentComponents()
    {
        return mDependentComponents;
    }

}
