package com.quavetor.presets.legacy;

import com.quavetor.router.ISubscription;

/**
 * Preset for one rx channel: its name and an optional subscription, where null means none.
 */
public class LegacyRxChannelPreset extends AbstractLeafPreset
{
    private ISubscription mSubscription;
    private ISubscription mOldSubscription;

    /**
     * Adds itself to the parent's rx channel list, so callers need not keep the instance.
     */
    public LegacyRxChannelPreset(LegacyDevicePreset parent, String name, ISubscription subscription)
    {
        super(parent.getRxChannels(), name);
        mParent.addChild(this);
        mSubscription = subscription;
    }

    public ISubscription getSubscription()
    {
        return mSubscription;
    }

    /**
     * Flags a model change when the device's subscription differs from the preset's, and keeps the
     * device's one as the old subscription. Both null, or equal, leaves the flag as it was.
     */
    public void updateEffect(ISubscription subscription)
    {
        setApplicability("present");	// default

        // Case 1) The device contains a subscription and the preset has a different one
        if (mSubscription != null)
        {
            if (subscription != null)
            {
                if (!subscription.equals(mSubscription))
                {
                    mOldSubscription = subscription;
                    setWillChangeModel(true);
                }
            }

            // Case 2) The device does not contain a subscription and the preset has one
            else
            {
                setWillChangeModel(true);
            }
        }

        // Case 3) The preset is empty, but the existing state is not
        else if (subscription != null)
        {
            mOldSubscription = subscription;
            setWillChangeModel(true);
        }
    }

    public ISubscription getOldSubscription()
    {
        return mOldSubscription;
    }
}
