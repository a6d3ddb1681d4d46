/*
 * Turns changes in a master-devices list and a network clocking status into user notifications.
 * set() attaches this object as an observer to both sources, and update() branches on which source
 * fired and then on the update's type and status. Each notification gets its text later, from a
 * callback that reads resource-bundle strings and puts the getPrefix() subdomain text in front.
 * For each network's master and for the grandmaster, the first "added" update only records
 * discovery; later additions raise a notification. External and preferred additions scan both
 * lists for a conflict. The class supplies no async comms, request handlers or child logics to its
 * AbstractLogic parent.
 */
package com.quavetor.controller.logic;

import com.quavetor.app.INotifications;
import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.ptp.MasterDevicesList;
import com.quavetor.ptp.NetworkClockingStatus;
import com.quavetor.ptp.PtpUtils;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Each instance serves one subdomain and only reports events that come through the observables
 * handed to set().
 */
public class ClockingLogic extends AbstractLogic implements IObserver, IDanteConstants
{
    //=========================================================================================================
    // Members
    //=========================================================================================================

    private INotifications mNotifications;
    
    /**
     * Used only by getPrefix() to describe the subdomain when the domain is not managed.
     */
    private IPullupSubdomainScheme mScheme;
    private boolean mIsManagedDomain;

    /**
     * A null value turns off every clocking-status notification in update(); master-device
     * notifications still fire.
     */
    private String mSubdomainName;

    private MasterDevicesList mMasterDevices;
    /**
     * One discovery flag per network, indexed by the update's network number, so that number must
     * be 0 or 1 to stay inside this array and match NETWORK_NAMES.
     */
    private boolean[] mMasterDiscovered;

    private NetworkClockingStatus mClockingStatus;
    /**
     * Set on the first grandmaster "added" update, so that first sighting produces no
     * notification.
     */
    private boolean mGrandmasterDiscovered;

    //=========================================================================================================
    // Constructors
    //=========================================================================================================

    public ClockingLogic(AbstractLogic parent, String subdomainName, IPullupSubdomainScheme scheme, boolean isManagedDomain)
    {
        // The logic name includes the subdomain; a null subdomain gives "ClockingLogic(null)"
        // through string concatenation.
        super(parent, "ClockingLogic(" + subdomainName + ")");
        mSubdomainName = subdomainName;
        
        // Both flags start false, so the first master added on each network is silent.
        mMasterDiscovered = new boolean[2];
        mGrandmasterDiscovered = false;
        // The notifications service is looked up once and reused for every event.
        mNotifications = getApplication().getNotifications();
        mScheme = scheme;
        mIsManagedDomain = isManagedDomain;
    }

    //=========================================================================================================
    // Public methods
    //=========================================================================================================
    
    public void set(MasterDevicesList masterDevices, NetworkClockingStatus networkClockingStatus)
    {
        // Detaches from the previous sources before replacing them, so an old list or status can
        // no longer call update() on this object.
        if (mMasterDevices != null)
        {
            mMasterDevices.removeObserver(this);
        }
        if (mClockingStatus != null)
        {
            mClockingStatus.removeObserver(this);
        }

        mMasterDevices = masterDevices;
        mClockingStatus = networkClockingStatus;

        // Either argument may be null; calling set(null, null) detaches from everything and leaves
        // update() ignoring all callers.
        if (mMasterDevices != null)
        {
            mMasterDevices.addObserver(this);
        }
        if (mClockingStatus != null)
        {
            mClockingStatus.addObserver(this);
        }
    }

    //=========================================================================================================
    // Private methods
    //=========================================================================================================

    private String getPrefix()
    {
        // In managed mode the prefix is always empty, whatever the scheme says.
        if (mIsManagedDomain)
        {
            return ""; // Notifications don't have the redundant subdomain info in Managed mode
        }

        String desc = PtpUtils.describe(mScheme, mSubdomainName, " ");
        // A null or empty description gives an empty prefix, so messages don't start with a stray
        // space.
        if (desc == null || desc.length() == 0)
        {
            return "";
        }
        
        // The trailing space lets callers concatenate the prefix straight onto the message, e.g. a
        // description "X" gives "X " + text.
        return desc + " ";
    }

    //=========================================================================================================
    // IObserver Members
    //=========================================================================================================

    @Override
    public void update(IObservable o, Object arg)
    {
        // Sources are matched by identity against the current fields, so updates from observables
        // set() has since replaced fall through and are ignored.
        if (o == mMasterDevices)
        {
            // The argument from the master list is expected to be a MasterDevicesList.Update; any
            // other type throws ClassCastException here.
            MasterDevicesList.Update update = (MasterDevicesList.Update)arg;

            if (update.getType() == "added")
            {
                // A notification is raised only when a master was already seen on this network;
                // the first one just sets the flag below.
                if (mMasterDiscovered[update.getNetwork()])
                {
                    // The prefix and network name are captured now, at event time, in a final list
                    // that the deferred callback reads.
                    final List<String> arguments = Arrays.asList(getPrefix(), NETWORK_NAMES[update.getNetwork()]);
                    mNotifications.addNotification(
                        null,
                        2,
                        2,
                        (bundle, notification) ->
                        {
                            // The pattern is formatted with the network name as argument 0 and the
                            // notification's device name as argument 1, then the prefix is put in
                            // front.
                            notification.setDescription(new String[]{arguments.get(0) + MessageFormat.format(
                                    ResourceBundleUtils.getString(bundle, "events.clockLocking.masterDevice.updateAdded.description"),
                                    arguments.get(1),
                                    notification.getDeviceName())});
                            notification.setShortDescription(ResourceBundleUtils.getString(bundle, "events.clockLocking.masterDevice.updateAdded.shortDescription"));
                        },
                        update.getDevice().getName());
                }
                // Set after the check, so the flag records discovery without suppressing any later
                // additions.
                mMasterDiscovered[update.getNetwork()] = true;
            }
            else if (update.getType() == "removed")
            {
                // Removals always notify and leave the discovery flag set, so a master that comes
                // back is reported as added.
                final List<String> arguments = Arrays.asList(getPrefix(), NETWORK_NAMES[update.getNetwork()]);
                mNotifications.addNotification(
                    null,
                    4,
                    2,
                    (bundle, notification) ->
                    {
                        notification.setDescription(new String[]{arguments.get(0) + MessageFormat.format(ResourceBundleUtils.getString(
                                    bundle,
                                    "events.clockLocking.masterDevice.updateRemoved.description"),
                                    arguments.get(1),
                                    notification.getDeviceName())});
                        // The short text is the resource string with the network name appended
                        // directly, with no separator added here.
                        notification.setShortDescription(ResourceBundleUtils.getString(bundle,
                                    "events.clockLocking.masterDevice.updateRemoved.shortDescription") + arguments.get(1));
                    },
                    update.getDevice().getName());
            }
            else
            {
                // An unknown update type is caught only when assertions are enabled; otherwise it
                // is ignored.
                assert(false);
            }
        }
        else if (o == mClockingStatus)
        {
            // The check comes before the argument is cast, so with no subdomain nothing from the
            // clocking status is ever processed.
            if (mSubdomainName == null)
            {
                return; // no notifications without a subdomain
            }
            NetworkClockingStatus.Update update = (NetworkClockingStatus.Update)arg;
            if (update.getStatus() == "Grandmaster")
            {
                if (update.getType() == "added")
                {
                    // As with masters, the first grandmaster sighting is silent and only later
                    // ones notify.
                    if (mGrandmasterDiscovered)
                    {
                        NetworkClockingStatus.Grandmaster gm = update.getGrandmaster();
                        // With a known device the notification is tied to it and named by it;
                        // otherwise no device is attached and the grandmaster UUID string serves
                        // as the name.
                        if (gm.getDevice() != null)
                        {
                            final List<String> arguments = Arrays.asList(getPrefix());
                            mNotifications.addNotification(
                                gm.getDevice(),
                                3,
                                2,
                                (bundle, notification) ->
                                {
                                    notification.setDescription(new String[]{arguments.get(0) + MessageFormat.format(ResourceBundleUtils.getString(
                                                bundle,
                                                "events.clockLocking.clocking.updateAdded.device.description"),
                                                notification.getDeviceName())});
                                    // Here the prefix goes after the short description, separated
                                    // by a space, and at the front of the long one.
                                    notification.setShortDescription(ResourceBundleUtils.getString(bundle,
                                                "events.clockLocking.clocking.updateAdded.device.shortDescription") + " " + arguments.get(0));
                                },
                                gm.getDevice().getName());
                        }
                        else
                        {
                            final List<String> arguments = Arrays.asList(getPrefix());
                            mNotifications.addNotification(
                                null,
                                3,
                                2,
                                (bundle, notification) ->
                                {
                                    notification.setDescription(new String[]{arguments.get(0) + MessageFormat.format(ResourceBundleUtils.getString(
                                                bundle,
                                                "events.clockLocking.clocking.updateAdded.noDevice.description"),
                                                notification.getDeviceName())});
                                    notification.setShortDescription(ResourceBundleUtils.getString(bundle,
                                                "events.clockLocking.clocking.updateAdded.noDevice.shortDescription") + " " + arguments.get(0));
                                },
                                gm.getUuid().toString());
                        }
                    }
                    // Updated after the branch, so the first "added" event only sets it.
                    mGrandmasterDiscovered = true;
                }
                else if (update.getType() == "removed")
                {
                    // Grandmaster removals always notify, whether or not one was discovered, and
                    // split on device presence the same way additions do.
                    NetworkClockingStatus.Grandmaster gm = update.getGrandmaster();
                    if (gm.getDevice() != null)
                    {
                        final List<String> arguments = Arrays.asList(getPrefix());
                        mNotifications.addNotification(
                            gm.getDevice(),
                            4,
                            2,
                            (bundle, notification) ->
                            {
                                notification.setDescription(new String[]{arguments.get(0) + MessageFormat.format(ResourceBundleUtils.getString(
                                            bundle,
                                            "events.clockLocking.clocking.updateRemoved.device.description"),
                                            notification.getDeviceName())});
                                notification.setShortDescription(ResourceBundleUtils.getString(bundle,
                                            "events.clockLocking.clocking.updateRemoved.device.shortDescription") + " " + arguments.get(0));
                            },
                            gm.getDevice().getName());
                    }
                    else
                    {
                        final List<String> arguments = Arrays.asList(getPrefix());
                        mNotifications.addNotification(
                            null,
                            4,
                            2,
                            (bundle, notification) ->
                            {
                                notification.setDescription(new String[]{arguments.get(0) + MessageFormat.format(ResourceBundleUtils.getString(
                                            bundle,
                                            "events.clockLocking.clocking.updateRemoved.noDevice.description"),
                                            notification.getDeviceName())});
                                notification.setShortDescription(ResourceBundleUtils.getString(bundle,
                                            "events.clockLocking.clocking.updateRemoved.noDevice.shortDescription") + " " + arguments.get(0));
                            },
                            gm.getUuid().toString());
                    }
                }
            }
            else if (update.getStatus() == "External")
            {
                if (update.getType() == "added")
                {
                    // Fires only while the external count is exactly two, so a third or later
                    // external does not repeat this warning.
                    if (mClockingStatus.numExternals() == 2)
                    {
                        final List<String> arguments = Arrays.asList(getPrefix());
                        mNotifications.addNotification(
                            null,
                            3,
                            2,
                            (bundle, notification) ->
                            {
                                // This notification has no device and a null name, so its text
                                // takes no formatted device argument.
                                notification.setDescription(new String[]{arguments.get(0) + ResourceBundleUtils.getString(
                                            bundle,
                                            "events.clockLocking.external.updateAdded.multiple.description")});
                                notification.setShortDescription(ResourceBundleUtils.getString(
                                            bundle,
                                            "events.clockLocking.external.updateAdded.multiple.description"));
                            },
                            null);
                    }
                    // The conflict scan runs on every external addition, whatever the count.
                    checkExternalPreferredConflict();
                }
            }
            else if (update.getStatus() == "Preferred")
            {
                if (update.getType() == "added")
                {
                    // Adding a preferred entry can also create a conflict with externals already
                    // present, so it runs the same scan.
                    checkExternalPreferredConflict();
                }
            }
        }
    }

    /**
     * Checks every preferred entry against every external and notifies once for each pair that
     * differs. With preferreds {A} and externals {A, B}, only B is reported. With preferreds {A,
     * C} and externals {B}, B is reported twice. If either list is empty, nothing is reported.
     */
    private void checkExternalPreferredConflict()
    {
        for (int p = 0; p < mClockingStatus.numPreferreds(); p++)
        {
            IDevice preferred = mClockingStatus.preferredAtIndex(p);
            for (int e = 0; e < mClockingStatus.numExternals(); e++)
            {
                IDevice external = mClockingStatus.externalAtIndex(e);
                // The comparison is by reference, so two different objects for the same device
                // count as a conflict.
                if (external != preferred)
                {
                    final List<String> arguments = Arrays.asList(getPrefix());
                    mNotifications.addNotification(
                        external,
                        3,
                        2,
                        (bundle, notification) ->
                        {
                            notification.setDescription(new String[]{arguments.get(0) + MessageFormat.format(ResourceBundleUtils.getString(
                                    bundle,
                                    "events.clockLocking.external.conflict.description"),
                                    notification.getDeviceName())});
                            notification.setShortDescription(ResourceBundleUtils.getString(
                                    bundle,
                                    "events.clockLocking.external.conflict.shortDescription"));
                        },
                        external.getName());
                }
            }
        }
    }

    //=========================================================================================================
    // AbstractLogic Members
    //=========================================================================================================

    @Override
    protected IAsyncComms[] getAsyncComms()
    {
        // Null here and in the two overrides below means this logic contributes no comms, handlers
        // or children.
        return null;
    }

    @Override
    protected RequestHandler[] getRequestHandlers()
    {
        return null;
    }

    @Override
    protected AbstractLogic[] getChildLogics()
    {
        return null;
    }
}
