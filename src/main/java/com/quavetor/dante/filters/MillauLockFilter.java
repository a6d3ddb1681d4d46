/*
 * Matches a device by its lock state against a bitmask of accepted states. For each non-null
 * device, matches uses DeviceUtils to pick exactly one of three cases: no lock support, locked, or
 * unlocked. It then tests the matching flag bit. Only feature slot 1 is declared as a dependency,
 * with one component flag set.
 */
package com.quavetor.dante.filters;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;

/**
 *         A filter that matches against a device's lock state
 */
public class MillauLockFilter implements IDeviceFilter, IDanteConstants, IConmonConstants
{

    boolean mIsLocked;

    // Dependency array for this filter
    private final boolean[] mDependentFeatures;
    private final boolean[][] mDependentComponents;

    // Bit positions of the filter flags
    private static final int INDEX_LOCKED = 0;
    private static final int INDEX_UNLOCKED = 1;
    private static final int INDEX_UNKNOWN = 2;

    // Filter flags
    public static final int FLAG_LOCKED = (1 << INDEX_LOCKED); // locked
    public static final int FLAG_UNLOCKED = (1 << INDEX_UNLOCKED); // unlocked
    public static final int FLAG_UNKNOWN = (1 << INDEX_UNKNOWN); // unknown

    /**
     * Holds any OR of the FLAG_ bits, whose values are 1, 2 and 4. For example, FLAG_LOCKED |
     * FLAG_UNKNOWN is 5, which accepts locked devices and devices without lock support but rejects
     * unlocked ones.
     */
    private int mFlags;

    /**
     * @param flags
     *            The combination of flags above to filter by
     */
    public MillauLockFilter(int flags)
    {
        mFlags = flags;
        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        // Row 1 holds 21 component flags, while rows 0, 2 and 3 stay null.
        mDependentComponents[1] = new boolean[21];
        mDependentFeatures[1] = true;
        mDependentComponents[1][18] = true;
    }

    @Override
    public String getName()
    {
        return "MillauLockFilter";
    }

    @Override
    public String getDescription()
    {
        return null;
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

    @Override
    public boolean matches(Object device)
    {
        IDevice model = (IDevice)device;

        if (null != model)
        {
            // Lock support is checked first, so a device without it falls under FLAG_UNKNOWN and
            // isLocked is never asked about it.
            if (!DeviceUtils.hasMillauLock(model))
            {
                return ((mFlags & FLAG_UNKNOWN) != 0);
            }
            else if (DeviceUtils.isLocked(model))
            {
                return ((mFlags & FLAG_LOCKED) != 0);
            }
            else
            {
                return ((mFlags & FLAG_UNLOCKED) != 0);
            }
        }

        // A null device matches nothing, even when every flag is set.
        return false;
    }

}
