/*
 * Creates and clears pullup health issues for devices as the scheme-filtered map sorts them into
 * groups. update subscribes to each group, remembering the "mismatch" and "unknown" groups. When a
 * device is added to one of those two groups, handleMismatch or handleUnknown builds an issue,
 * which is stored in the shared DefaultIssues under the device's name. When a device is added to
 * any other group, its existing issue is cleared. The constructor attaches a DeviceIssuesNotifier
 * to those issues.
 */
package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.ConmonUtils;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.conmon.PullupSubdomainSchemeFilteredDevices;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.health.DefaultIssues;
import com.quavetor.health.DeviceIssueKey;
import com.quavetor.health.DeviceIssuePullupError;
import com.quavetor.health.DeviceIssuesNotifier;
import com.quavetor.health.IIssue;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableMap;
import com.quavetor.util.IObserver;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The Logic that handles device included in the PullupSubdomainSchemeFilteredDevices .
 * 
 */
public class PullupSubdomainSchemeLogic extends AbstractLogic implements IObserver, IConmonConstants {
    /**
     * Filtered map whose keys name device groups; observed from construction onward.
     */
    private PullupSubdomainSchemeFilteredDevices mDevices;
    private ArrayList mKeys;
    private HashMap mMap;
    /**
     * Mismatch group, or null while its key is absent.
     */
    private IDevices mMismatches;
    private IDevices mUnknowns;
    private DefaultIssues mIssues;
    private DeviceIssuesNotifier mIssuesNotifier;

    /**
     * Constructor.
     * 
     * @param parent The parent logic.
     * @param model The client model.
     */
    public PullupSubdomainSchemeLogic(AbstractLogic parent, ILogicModel model) {
        super(parent, "PullupSubdomainSchemeLogic");

        mDevices = model.getPullupSubdomainSchemeFilteredDevices();
        mDevices.addObserver(this);

        mKeys = new ArrayList();
        mMap = new HashMap();
        mIssues = getApplication().getDefaultIssues();

        // The 4 passed here is also the second part of every DeviceIssueKey built in update.
        mIssuesNotifier = new DeviceIssuesNotifier(getApplication(), model.getPullupSubdomainScheme(), 4);
        mIssues.addObserver(mIssuesNotifier);

    }

    /**
     * If we have a device that as a mismatch pullup, then create an
     * appropriate issue.
     * 
     * @param device The device
     * @return The newly created issue.
     */
    private IIssue handleMismatch(IDevice device) {
        // Stays 0 and actual stays "" when the device cannot set pullups, so such a device is
        // judged against the scheme's subdomain name for pullup 0.
        int pullup = 0;
        IConmonModel model = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (model == null) {
            assert false;
            return null;
        }

        IConmonModel.IVersions versions = model.getVersions();
        if (versions == null) {
            return null;
        }

        String actual = "";
        if (versions.canSetSampleRatePullups()) {
            IConmonModel.ISampleRatePullup sampleRatePullup = (IConmonModel.ISampleRatePullup) model.componentAtIndex(COMPONENT_SAMPLE_RATE_PULLUPS);
            if (sampleRatePullup == null) {
                assert false;
                return null;
            }

            // The current pullup is narrowed to int before being compared with the scheme's
            // default.
            pullup = (int) sampleRatePullup.getCurrent();

            actual = ConmonUtils.getSubdomainName(device);
        }

        IPullupSubdomainScheme scheme = mDevices.getPullupSubdomainScheme();
        String expected = scheme.subdomainNameForPullup(pullup);
        // A device in the mismatch group is expected to differ from the scheme, so equality is
        // asserted against.
        if (SafeEquals.safeEquals(actual, expected)) {
            /** the devices subdomain matches that of the scheme.*/
            assert false;
            return null;
        }
        
        // Example: current pullup 2 with a default of 0 gives code 0 with substitutions [actual,
        // expected]; at the default pullup, only a subdomain name the scheme maps to a pullup of
        // zero or more gives code 1, and any other name returns null.
        if (pullup != scheme.getDefaultPullup()) {
            // Error on main pullup.
            List subst = Arrays.asList(new Object[] { actual, expected });
            return new DeviceIssuePullupError(device, 0, pullup, subst);
        } else {
            // Duplicate domain.

            long pullupWithSubdomainName = scheme.pullupForSubdomainName(actual);
            if (pullupWithSubdomainName >= 0) {
                List subst = Arrays.asList(new Object[] { actual });
                return new DeviceIssuePullupError(device, 1, pullup, subst);
            }
            return null;
        }
    }

    /**
     * If we have a device is unknown return an appropriate unknown.
     * 
     * @param device The device
     * @return The newly created issue.
     */
    private IIssue handleUnknown(IDevice device) {
        IConmonModel model = (IConmonModel) device.getModel(FEATURE_CONMON);
        if (model == null) {
            assert false;
            return null;
        }

        IConmonModel.ISampleRatePullup sampleRatePullup = (IConmonModel.ISampleRatePullup) model.componentAtIndex(COMPONENT_SAMPLE_RATE_PULLUPS);
        if (sampleRatePullup == null) {
            assert false;
            return null;
        }

        // Code 2 carries no substitution list, only the device's current pullup.
        return new DeviceIssuePullupError(device, 2, (int) sampleRatePullup.getCurrent(), null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quavetor.util.IObserver#update(com.quavetor.util.IObservable,
     * java.lang.Object)
     */
    public void update(IObservable o, Object arg) {
        if (o == mDevices) {
            IObservableMap.Update update = (IObservableMap.Update) arg;
            if (update.getType() == "added") {
                Object key = update.getKey();
                IDevices devices = mDevices.devicesForKey(key);
                mKeys.add(key);
                mMap.put(key, devices);
                // Subscribing here routes later device additions in this group to the IDevices
                // branch below.
                devices.addObserver(this);
                if (key == "mismatch") {
                    mMismatches = devices;
                } else if (key == "unknown") {
                    mUnknowns = devices;
                }
            } else if (update.getType() == "removed") {
                Object key = update.getKey();
                mKeys.remove(key);
                // If the key was never added, this yields null and the next call throws
                // NullPointerException.
                IDevices devices = (IDevices) mMap.remove(key);
                devices.removeObserver(this);
                if (key == "mismatch") {
                    mMismatches = null;
                } else if (key == "unknown") {
                    mUnknowns = null;
                }
            }
        }
        else if (o instanceof IDevices) {
            IDevices.Update update = (IDevices.Update) arg;
            if (update.getType() == "added") {
                if (o == mMismatches) {
                    IIssue issue = handleMismatch(update.getNewDevice());
                    // The result is stored even when the handler returned null.
                    mIssues.set(new DeviceIssueKey(update.getNewDevice().getName(), 4), issue);
                }
                else if (o == mUnknowns) {
                    IIssue issue = handleUnknown(update.getNewDevice());
                    mIssues.set(new DeviceIssueKey(update.getNewDevice().getName(), 4), issue);
                }
                else {
                    // Adding a device to any other group clears its issue, but only when one
                    // exists under this key.
                    DeviceIssueKey key = new DeviceIssueKey(update.getNewDevice().getName(), 4);
                    if (mIssues.doesIssueExists(key)) {
                       mIssues.set(key, null);
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quavetor.dante.logic.AbstractLogic#getAsyncComms()
     */
    protected IAsyncComms[] getAsyncComms() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quavetor.dante.logic.AbstractLogic#getRequestHandlers()
     */
    protected RequestHandler[] getRequestHandlers() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quavetor.dante.logic.AbstractLogic#getChildLogics()
     */
    protected AbstractLogic[] getChildLogics() {
        return null;
    }
}
