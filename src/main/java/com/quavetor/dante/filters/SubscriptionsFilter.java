/*
 * Matches a device by the subscription status of its receive channels, using four category
 * switches chosen at construction. For each receive channel, matches looks up its channel
 * connection and takes that connection's subscription target. It then asks SubscriptionConnections
 * for a summary status number and compares it against the enabled categories. The two connection
 * helpers are held by reference and may be null. The dependency arrays declare feature slot 0 with
 * two of its seven component flags set.
 */
package com.quavetor.dante.filters;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.router.ChannelConnections;
import com.quavetor.router.IChannelConnection;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ISubscribable;

/**
 *         A filter that matches against a device's subscription state.
 */
public class SubscriptionsFilter implements IDeviceFilter
{

    // Dependency array for this filter
    private boolean[] mDependentFeatures;
    private boolean[][] mDependentComponents;

    // Bit positions of the filter flags
    private static final int INDEX_SUBSCRIBED = 0;
    private static final int INDEX_UNSUBSCRIBED = 1;
    private static final int INDEX_UNRESOLVED = 2;

    // Filter flags
    public static final int FLAG_SUBSCRIBED = (1 << INDEX_SUBSCRIBED); // Has
                                                                       // subscriptions
    public static final int FLAG_UNSUBSCRIBED = (1 << INDEX_UNSUBSCRIBED);
    // Does not have subscriptions
    public static final int FLAG_UNRESOLVED = (1 << INDEX_UNRESOLVED);

    // Subscription classes we're looking for
    private boolean mHasNone;
    private boolean mHasSuccess;
    private boolean mHasWarning;
    private boolean mHasError;

    /**
     * Either helper may be null. Without ChannelConnections every target passed on is null;
     * without SubscriptionConnections every channel's status is taken as 0.
     */
    private ChannelConnections mChannelConnections;
    private SubscriptionConnections mSubscriptionConnections;

    public SubscriptionsFilter(ChannelConnections channelConnections, SubscriptionConnections subscriptionConnections, boolean hasNone, boolean hasSuccess,
            boolean hasWarning, boolean hasError)
    {
        mChannelConnections = channelConnections;
        mSubscriptionConnections = subscriptionConnections;
        mHasNone = hasNone;
        mHasSuccess = hasSuccess;
        mHasWarning = hasWarning;
        mHasError = hasError;

        mDependentFeatures = new boolean[4];
        mDependentComponents = new boolean[4][];
        mDependentComponents[0] = new boolean[7];
        mDependentFeatures[0] = true;
        mDependentComponents[0][5] = true; // RxChSubscriptions
        mDependentComponents[0][1] = true; // Tx Ch Friendly Names
    }

    @Override
    public String getName()
    {
        return "SubscriptionsFilter";
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public boolean matches(Object device)
    {
        IDevice model = (IDevice)device;

        if (null == model)
        {
            return false;
        }

        IRouterModel complexModel = (IRouterModel) model.getModel(IDanteConstants.FEATURE_ROUTER);
        if (null == complexModel)
        {
            return false;
        }

        // check if any Rx channel matches the categories we're looking for
        boolean allnone = true;
        IChannelList<IRxChannel> channels = complexModel.getRxChannels();
        for (int i = 0; i < channels.size(); i++)
        {
            IRxChannel rx = channels.get(i);

            // A missing helper, or a channel without a connection, gives a null subscription
            // target, which is still passed to getSummary.
            IChannelConnection channelConnection = mChannelConnections != null ? mChannelConnections.connectionFor(rx) : null;
            ISubscribable subscriptionTarget = channelConnection != null ? channelConnection.getSubscriptionTarget() : null;

            // With no SubscriptionConnections, every channel reads as status 0, so the device can
            // only match through mHasNone.
            int statusClass = mSubscriptionConnections != null ? mSubscriptionConnections.getSummary(rx, subscriptionTarget, false).intValue()
                    : 0;

            // If any have unresolved, then return early,
            // as there could be other subscriptions with other categories
            if (statusClass == 6)
            {
                return true;
            }

            // Status 0 leaves allnone untouched. Any other value marks the device as having
            // subscriptions, including values that none of the checks below accept. For example,
            // with only mHasWarning set, statuses 1 then 4 go: 1 fails the checks and clears
            // allnone, then 4 returns true.
            if (statusClass != 0)
            {
                allnone = false;
                if (mHasSuccess)
                {
                    if (statusClass == 1)
                    {
                        return true;
                    }
                }
                if (mHasWarning)
                {
                    if (statusClass == 4)
                    {
                        return true;
                    }
                }
                if (mHasError)
                {
                    if (statusClass == 5)
                    {
                        return true;
                    }
                }
            }
        }
        // If there were no subscriptions at all and our
        // filter widget includes that category, then return true
        if (allnone && mHasNone)
        {
            return true;
        }

        // Reached when some channel had a nonzero status that no enabled category accepted, or
        // when no channel had one and mHasNone is off. A device with no receive channels keeps
        // allnone true and so depends only on mHasNone.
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
