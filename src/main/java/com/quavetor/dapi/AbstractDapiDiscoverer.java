/*
 * Base class for native service discovery: it creates a native discovery handle and registers the
 * instance in a static map keyed by that handle, so that static JNI callbacks can route
 * advertisement adds, replaces, removals and domain events back to it. setNetworks stops any
 * earlier native run, clears the advertisements and starts the native side again on the new
 * interfaces. After each add, removal or event, validate compares the device counts held in Java
 * with the native counts. dispose takes the instance out of the map and deletes the native handle,
 * after which callbacks for that handle are ignored.
 */
package com.quavetor.dapi;

import com.quavetor.DanteDapi;
import com.quavetor.app.IApplication;
import com.quavetor.dante.AbstractDiscoverer;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.Networks;
import com.quavetor.exception.QuavetorException;
import com.quavetor.select.DefaultSelectable;
import com.quavetor.select.ISelectable;
import com.quavetor.select.ISelectableValidator;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.IDisposable;
import com.quavetor.util.Log;

import java.awt.EventQueue;
import java.util.Hashtable;

public abstract class AbstractDapiDiscoverer extends AbstractDiscoverer implements ISelectableValidator, IDisposable
{
    /**
     * Loads the native library when the class initialises, before any of its native methods can be
     * called.
     */
    static
    {
        DanteDapi.loadLibrary();
    }

    /**
     * Discovery resolve timeout period in seconds
     */
    public static final int RESOLVE_TIMEOUT_SECS = 60;

    /**
     * How many sockets DNS-SD should create
     */
    public static final int MAX_SOCKETS = 128;

    /**
     * Discovery type codes passed to nCreateHandle to choose what the native handle discovers.
     */
    protected static final int DISCOVER_TYPE_ROUTER = 0;
    protected static final int DISCOVER_TYPE_CONMON = 1;
    protected static final int DISCOVER_TYPE_SAFE_MODE = 2;
    protected static final int DISCOVER_TYPE_UPGRADE_MODE = 3;
    protected static final int DISCOVER_TYPE_AES67_FLOW = 4;

    // forwarded events
    protected static final int EVENT_TYPE_DOMAIN_CHANGING = 0;
    /**
     * Event codes delivered through _onEvent: DOMAIN_CHANGING sets mChangingDomains and
     * DOMAIN_CHANGED clears it.
     */
    protected static final int EVENT_TYPE_DOMAIN_CHANGED = 1;

    // constructor specified members
    private long mHandle;
    /**
     * Built with this discoverer as its third argument, which implements ISelectableValidator; its
     * native selectable handle is given to nCreateHandle.
     */
    private DefaultSelectable mSelectable;

    // network and domain state
    private Networks mNetworks;
    /**
     * True from a domain-changing event until the matching domain-changed event; validate reports
     * success without checking while it is set.
     */
    private boolean mChangingDomains;

    /**
     * Lookup from native handle to instance for the static callbacks; a handle that is not found
     * (never registered, or already disposed) makes the callback do nothing.
     */
    private static Hashtable<Long, AbstractDapiDiscoverer> gDiscoverers = new Hashtable<Long, AbstractDapiDiscoverer>();

    /**
     * The selectable must be initialised before nCreateHandle because its handle is an argument; a
     * returned handle of 0 is not registered, so no callback can reach this instance.
     */
    protected AbstractDapiDiscoverer(String name, int discoverType, IApplication app) throws QuavetorException
    {
        super(name);

        setLog(app.getDebugLog());

        mSelectable = new DefaultSelectable(name, app.getSelect(), this);
        mSelectable.initialise();

        mHandle = nCreateHandle(app.getJniEnvironment().getEnvHandle(), mSelectable.getSelectableHandle(), discoverType);

        if (mHandle != 0) {
            gDiscoverers.put(mHandle, this);
        }
    }

    /**
     * Removing the handle from the map before deleting it stops later callbacks from reaching a
     * deleted handle; zeroing the fields makes a second dispose skip both steps.
     */
    @Override
    public void dispose()
    {
        if (mHandle != 0) {
            gDiscoverers.remove(mHandle);
            nDeleteHandle(mHandle);
            mHandle = 0;
        }

        if (mSelectable != null) {
            mSelectable.dispose();
            mSelectable = null;
        }

        mDisposable.dispose();
    }

    private DefaultDisposable mDisposable = new DefaultDisposable(this);

    @Override
    public void setNetworks(Networks networks) throws QuavetorException
    {
        // Stops only a run that actually had networks, and drops every advertisement, so none from
        // the old interfaces remain.
        if (mNetworks != null && mNetworks.numNetworks() > 0) {
            log(Log.DEBUG, this, "JNI: calling nStop()");
            nStop(mHandle);
            log(Log.DEBUG, this, "JNI: called nStop()");
            removeAll();
            mNetworks = null;
        }

        mNetworks = networks;

        if (mNetworks != null && mNetworks.numNetworks() > 0) {

            // Caps the list at three networks, but only when assertions are enabled.
            assert (mNetworks.numNetworks() <= 3);

            // Position i holds the interface index of network i; for example, two networks give a
            // two-element array.
            int[] indexes = new int[mNetworks.numNetworks()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = mNetworks.interfaceIndexForNetwork(i);
            }

            log(Log.DEBUG, this, "JNI: calling nStart()");
            nStart(mHandle, MAX_SOCKETS, indexes, mNetworks.interfaceEnabledBitMask(), RESOLVE_TIMEOUT_SECS);
            log(Log.DEBUG, this, "JNI: called nStart()");
        }

        // fire a reset change event
        fireChanges("reset", null, null);
    }

    public Networks getNetworks()
    {
        return mNetworks;
    }

    public boolean isChangingDomains()
    {
        return mChangingDomains;
    }

    /**
     * Asks the native side on every call rather than caching; a null result is treated as ad-hoc
     * by isAdhocDiscoverer and matches neither branch in validate.
     */
    public DanteDomainUuid getDomainUuid()
    {
        DanteDomainUuid domainId = nGetDomainUuid(mHandle);
        return domainId;
    }

    protected int countNativeDevicesOnNetwork(int network)
    {
        return nCountNativeDevicesOnNetwork(mHandle, network);
    }

    protected int countNativeDevices()
    {
        return nCountNativeDevices(mHandle);
    }

    public void reconfirmDevice(String deviceName)
    {
        nReconfirmDevice(mHandle, deviceName);
    }

    public void reresolveDevice(String deviceName)
    {
        nReresolveDevice(mHandle, deviceName);
    }

    public void setAdhocDomain()
    {
        // Switches to legacy enrolment before telling the native side to move into the ad-hoc
        // domain.
        setLegacyEnrolmentDiscoverer(true);
        nSetDomainUuid(mHandle, IDanteDomainConstants.DOMAIN_UUID_ADHOC);
    }

    public void setLegacyBrowse(boolean enable)
    {
        nSetLegacyBrowse(mHandle, enable);
    }

    @Override
    public boolean isAdhocDiscoverer()
    {
        // no domain, the ad-hoc domain or the none domain all count as ad-hoc
        DanteDomainUuid domainId = getDomainUuid();
        return domainId == null || IDanteDomainConstants.DOMAIN_UUID_ADHOC.equals(domainId) || IDanteDomainConstants.DOMAIN_UUID_NONE.equals(domainId);
    }

    private void removeAdvertisement(String serviceName, int interfaceIndex)
    {
        // the interface index is only logged; removal is by service name
        log(Log.DEBUG, this, "Removing " + serviceName + "/" + interfaceIndex);
        removeAdvertisement(serviceName);
    }

    private void onEvent(int eventType)
    {
        // Event types other than the two domain codes leave the state unchanged.
        if (eventType == EVENT_TYPE_DOMAIN_CHANGING) {
            mChangingDomains = true;
        }
        else if (eventType == EVENT_TYPE_DOMAIN_CHANGED) {
            mChangingDomains = false;
        }
    }

    /**
     * JNI callback : add advertisement
     */
    protected static void _addAdvertisement(long handle, IAdvertisement advertisement)
    {
        // The callback must arrive on the AWT event dispatch thread; this is only checked when
        // assertions are enabled.
        assert EventQueue.isDispatchThread();

        AbstractDapiDiscoverer discoverer = gDiscoverers.get(handle);
        if (discoverer != null) {
            discoverer.addAdvertisement(advertisement);
            // Rechecks the counts after every added advertisement; the selectable argument is not
            // used by validate, so null is passed.
            discoverer.validate(null);
        }
    }

    /**
     * JNI callback : replace advertisement
     */
    protected static void _replaceAdvertisement(long handle, IAdvertisement advertisement)
    {
        // Unlike add and remove, a replacement triggers no thread assertion and no validation.
        AbstractDapiDiscoverer discoverer = gDiscoverers.get(handle);
        if (discoverer != null) {
            discoverer.replaceAdvertisement(advertisement);
        }
    }

    /**
     * JNI callback : remove advertisement
     */
    protected static void _removeAdvertisement(long handle, String serviceName, int interfaceIndex)
    {
        assert EventQueue.isDispatchThread();

        AbstractDapiDiscoverer discoverer = gDiscoverers.get(handle);
        if (discoverer != null) {
            discoverer.removeAdvertisement(serviceName, interfaceIndex);
            discoverer.validate(null);
        }
    }

    /**
     * JNI callback : on event
     */
    protected static void _onEvent(long handle, int eventType)
    {
        assert EventQueue.isDispatchThread();

        AbstractDapiDiscoverer discoverer = gDiscoverers.get(handle);
        if (discoverer != null) {
            discoverer.onEvent(eventType);
            discoverer.validate(null);
        }
    }

    // checks that the Java and native device counts agree
    @Override
    public boolean validate(ISelectable selectable)
    {
        if (isChangingDomains()) {
            // skip validation while domains are changing
            return true;
        }

        DanteDomainUuid domainUuid = getDomainUuid();

        // Ad-hoc domain: counts are compared per network; for example, network 0 with 5 native
        // devices and 4 advertisements fails the assertion, logs an error and returns false.
        if (IDanteDomainConstants.DOMAIN_UUID_ADHOC.equals(domainUuid)) {
            Networks networks = getNetworks();

            if (networks != null) {
                for (int n = 0; n < networks.numNetworks(); n++) {
                    int numNativeDevices = countNativeDevicesOnNetwork(n);
                    int numJavaDevices = numAdvertisements(n);

                    if (numJavaDevices != numNativeDevices) {
                        assert false;
                        log(Log.ERROR, this, "Unmanaged Validation failed: numNativeDevices=" + numNativeDevices + " but numJavaDevices=" + numJavaDevices);
                        return false;
                    }
                }
            }

        }
        else if (IDanteDomainConstants.DOMAIN_UUID_NONE.equals(domainUuid)) {
            // No domain: total counts are compared across all networks at once.
            int numNativeDevices = countNativeDevices();
            int numJavaDevices = numAdvertisements();

            if (numJavaDevices != numNativeDevices) {
                assert false;
                log(Log.ERROR, this, "Domain Validation failed: numNativeDevices=" + numNativeDevices + " but num java channels=" + numJavaDevices);
                return false;
            }
        }

        // Any other domain, including a null domain, is not checked and passes.
        return true;
    }

    public void rediscover()
    {
        nRediscover(mHandle);
    }

    // native 
    private static native long nCreateHandle(long envHandle, long selectableHandle, int discoverType);
    private static native void nDeleteHandle(long handle);
    private static native DanteDomainUuid nGetDomainUuid(long handle);
    private static native void nStart(long handle, int maxResolveSockets, int[] interfaceIndexes, long interfaceEnabledBitmask, int resolveTimeoutSecs);
    private static native void nStop(long handle);
    private static native int nCountNativeDevicesOnNetwork(long handle, int network);
    private static native int nCountNativeDevices(long handle);
    private static native void nReconfirmDevice(long handle, String deviceName);
    private static native void nReresolveDevice(long handle, String deviceName);
    private static native void nSetDomainUuid(long handle, DanteDomainUuid domainUuid);
    private static native void nSetLegacyBrowse(long handle, boolean bVal);
    private static native void nRediscover(long handle);
}
