package com.quavetor.dapi;

import com.quavetor.app.IApplication;
import com.quavetor.dante.DanteDomainCapabilities;
import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.exception.QuavetorException;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.select.DefaultSelectable;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.SafeEquals;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Implementation of the IDanteDomainHandler interface for the Domain API.
 * It delegates to native code and provides notifications of any
 * changes of state on the Domain API model.
 */
public class DapiDomainHandler extends DefaultObservable implements IDanteDomainHandler
{
    /**
     * Native handle from nCreate. 0 means no native handler exists, and nDelete resets it to 0 so
     * the native side is freed only once.
     */
    private long mHandle;
    private DefaultSelectable mSelectable;
    private int mOnEventFlags;
    private int mOnEventErrorCode;
    private int mState;     // current model of the domain state
    private DanteDomainInfo mAvailableDomains[];
    private DanteDomainUuid mActiveUuid;
    private DanteDomainCapabilities mDomainCapabilities;
    private String mUser;           // current model of the client's user

    // Address used to reset the handler to a disconnected state.
    private static final String RESET_HOSTNAME = "";
    private static final int RESET_PORT = 8443;
    /**
     * Maps native handles to Java instances so the static _onEvent callback can route an event to
     * its handler.
     */
    private static HashMap<Long, DapiDomainHandler> sHandlesMap = new HashMap<Long, DapiDomainHandler>();
    private static IDanteDomainHandler sDomainHandler = null;

    /**
     * Returns the single shared handler, created on the first call. Later calls ignore their app
     * argument.
     */
    public static IDanteDomainHandler get(IApplication app) throws QuavetorException
    {
        if (sDomainHandler == null) {
            sDomainHandler = new DapiDomainHandler(app);
        }
        return sDomainHandler;
    }

    private DapiDomainHandler(IApplication app) throws QuavetorException
    {
        // The selectable must be initialised before nCreate, because its handle is passed to the
        // native side.
        mSelectable = new DefaultSelectable("DapiDomainHandler", app.getSelect());
        mSelectable.initialise();

        mHandle = nCreate(app.getJniEnvironment().getDapiHandle(), mSelectable.getSelectableHandle());
        // A handle of 0 is not registered, so native callbacks for it are dropped by _onEvent.
        if (mHandle != 0) {
            sHandlesMap.put(mHandle, this);
        }
        // Starting at 0 means any non-zero native state sets the state-changed bit on the first
        // refresh.
        mState = 0;
        // An empty array, not null, so numDomains and the Arrays.equals comparison in updateFields
        // work before the first refresh.
        mAvailableDomains = new DanteDomainInfo[0];

        // Loads the current native state, domains, active uuid and capabilities into the cached
        // fields before the reset below.
        updateFields(false);

        // Start out disconnected.
        resetToDisconnected();
    }

    /**
     * Set the DdmAddress to the reset address ("", 8443).
     */
    public void resetToDisconnected()
    {
        // Pushes RESET_HOSTNAME and RESET_PORT through setDdmAddress, so observers are notified
        // like any other address change.
        HostnamePortAddress resetAddress = new HostnamePortAddress(RESET_HOSTNAME, RESET_PORT);
        setDdmAddress(resetAddress);
    }

    public void nDelete()
    {
        // Later calls do nothing, because the handle has already been set to 0.
        if (mHandle != 0) {
            nDelete(mHandle);
            mHandle = 0;
        }
    }

    /**
     * @return the state of the domain handler.
     */
    @Override
    public int getState()
    {
        return mState;
    }

    /**
     * @return the number of domains that are available for connection
     */
    @Override
    public int numDomains()
    {
        // Counts from the cached list, as of the last updateFields, not from a fresh native query.
        return mAvailableDomains.length;
    }

    /**
     * Retrieves the domain at a given index
     * @param i
     *          The index of the domain to retrieve
     * @return the domain at the given index
     */
    @Override
    public DanteDomainInfo domainAtIndex(int i)
    {
        // An index outside 0..numDomains()-1 throws ArrayIndexOutOfBoundsException.
        return mAvailableDomains[i];
    }

    /**
     * Retrieves the domain with the provided uuid
     * @param domainUuid
     * @return the domain info of the domain with the given uuid, or null if there is no domain that matches
     */
    @Override
    public DanteDomainInfo domainWithUuid(DanteDomainUuid domainUuid)
    {
        // DOMAIN_UUID_NONE never matches a domain, even if a listed domain carries that uuid; it
        // always yields null.
        if (mAvailableDomains != null && !domainUuid.equals(IDanteDomainConstants.DOMAIN_UUID_NONE)) {
            for (int i = 0; i < mAvailableDomains.length; i++) {
                if (mAvailableDomains[i].getUuid().equals(domainUuid)) {
                    return mAvailableDomains[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the uuid of the domain which is currently active
     * @return the uuid of the domain which is currently active
     */
    @Override
    public DanteDomainUuid getActiveUuid()
    {
        return mActiveUuid;
    }

    @Override
    public int getEventErrorCode()
    {
        return mOnEventErrorCode;
    }

    @Override
    public int getEventFlags()
    {
        return mOnEventFlags;
    }

    /**************************************************************************
     *               Start domain discovery for the domain manager            *
     **************************************************************************/
    @Override
    public void startDiscovery(int networkInterfaceIdx)
    {
        // The cached fields are refreshed right after the native call, so observers see any state
        // change it caused.
        nStartDiscovery(mHandle, networkInterfaceIdx);
        updateFields(true);
    }

    /**************************************************************************
     *               Stop domain discovery for the domain manager             *
     **************************************************************************/
    @Override
    public void stopDiscovery()
    {
        nStopDiscovery(mHandle);
        updateFields(true);
        // Resetting the address runs updateFields again, so one stopDiscovery can raise two
        // notifications.
        this.resetToDisconnected();
    }
    /**************************************************************************
     * Allows the user to set the address of the domain manager they wish to  *
     * connect to                                                             *
     **************************************************************************/
    @Override
    public void setDdmAddress(HostnamePortAddress addr)
    {
        // A null address is ignored: no native call is made and observers are not notified.
        if (addr != null) {
            nSetDdmAddress(mHandle, addr.getHostname(), addr.getPort());
            updateFields(true);
        }
    }

    /**************************************************************************
     *      Makes an identify call into the domain manager                    *
     **************************************************************************/
    @Override
    public int identify()
    {
        int ret = nIdentify(mHandle);
        // A non-zero native result is returned as is, without refreshing the cached fields or
        // notifying observers.
        if (ret != 0) {
            return ret;
        }
        updateFields(true);
        return 0;
    }

    /**************************************************************************
     *                     Getter for the identity of a domain manager        *
     **************************************************************************/
    @Override
    public String getIdentity()
    {
        // Read straight from native code on each call, not from the cached fields.
        return nGetIdentity(mHandle);
    }

    /**************************************************************************
     *                    Getter for the certificate verification source      *
     **************************************************************************/
    @Override
    public int getVerifySource()
    {
        return nGetVerifySource(mHandle);
    }

    /**************************************************************************
     *              Allows the user to connect to a domain                    *
     * manager with a username and password                                   *
     **************************************************************************/
    @Override
    public int loginWithPassword(final String username, final String password)
    {
        int ret = nConnect(mHandle, username, password);
        // On failure the cached state is left alone. On success, refreshing the fields publishes
        // the new connection state.
        if (ret != 0) {
            return ret;
        }
        updateFields(true);
        return 0;
    }

    /**************************************************************************
     *              Allows the user to connect to a domain manager            *
     * with a token                                                           *
     **************************************************************************/
    @Override
    public int loginWithToken(final String token)
    {
        int ret = nLoginWithToken(mHandle, token);
        if (ret != 0) {
            return ret;
        }
        updateFields(true);
        return 0;
    }


    @Override
    public void disconnect()
    {
        nDisconnect(mHandle);
        updateFields(true);
    }

    /**************************************************************************
    * Sets the domain currently being used for controllable request actions   *
    **************************************************************************/
    @Override
    public void setActiveDomain(DanteDomainUuid domainUuid)
    {
        nSetActiveDomain(mHandle, domainUuid);
        updateFields(true);
    }

    @Override
    public HostnamePortAddress getDdmAddress()
    {
        return nGetDdmAddress(mHandle);
    }

    @Override
    public int getDevicePort()
    {
        // Checks the cached mState from the last updateFields. In any other state 8000 is returned
        // without calling native code.
        if (mState == STATE_CONNECTED) {
            return nGetDevicePort(mHandle);
        }

        // TODO: there should be a constant here instead of an arbitrary value
        return 8000;
    }

    @Override
    public String getGraphQlUrl()
    {
        // Like the other connection details below, this returns null unless the cached state is 6.
        if (mState == STATE_CONNECTED) {
            return nGetGraphQlUrl(mHandle);
        }
        return null;
    }

    @Override
    public String getGraphQlApiKey()
    {
        if (mState == STATE_CONNECTED) {
            return nGetGraphQlApiKey(mHandle);
        }
        return null;
    }

    @Override
    public String getEnrolmentFqdnUrl()
    {
        if (mState == STATE_CONNECTED) {
            return nGetEnrolmentFqdnUrl(mHandle);
        }
        return null;
    }

    @Override
    public String getEnrolmentFqdnIpAddress()
    {
        if (mState == STATE_CONNECTED) {
            return nGetEnrolmentFqdnIpAddress(mHandle);
        }
        return null;
    }

    @Override
    public String getEnrolmentIpAddress()
    {
        if (mState == STATE_CONNECTED) {
            return nGetEnrolmentIpAddress(mHandle);
        }
        return null;
    }

    @Override
    public String getWebLoginUrl()
    {
        // Unlike the getters above, any cached state of 4 or higher is enough here.
        if (mState >= STATE_IDENTIFIED) {
            return nGetWebLoginUrl(mHandle);
        }
        return null;
    }

    @Override
    public int getLastError()
    {
        return nGetLastError(mHandle);
    }

    @Override
    public DanteDomainCapabilities getActiveDomainCapabilities()
    {
        // Throws IllegalArgumentException while the last refresh reported no capabilities, so
        // callers never receive null.
        if (mDomainCapabilities == null) {
            throw new IllegalArgumentException();
        }

        return mDomainCapabilities;
    }

    /**************************************************************************
     *               The callback from native code                            *
     **************************************************************************/
    private static void _onEvent(long handle, int eventFlags, int errorCode)
    {
        // Called from native code with the handle given by nCreate. Handles not in sHandlesMap are
        // ignored.
        DapiDomainHandler handler = sHandlesMap.get(handle);
        if (handler == null) {
            return;
        }
        handler.onEvent(eventFlags, errorCode);
    }

    private void clearEvent()
    {
        mOnEventFlags = 0;
        mOnEventErrorCode = 0;
    }


    /**************************************************************************
     *               Updates the internal flags and notifies all observers    *
     **************************************************************************/
    private void onEvent(int eventFlags, int errorCode)
    {
        // These values can be read through getEventFlags and getEventErrorCode only while
        // updateFields notifies observers. If no cached field changed, no observer sees them.
        mOnEventFlags = eventFlags;
        mOnEventErrorCode = errorCode;

        updateFields(true);
        // Clearing after the notification keeps an earlier event's flags from leaking into later
        // notifications raised by API calls.
        clearEvent();
    }

    /**************************************************************************
     *               Updates the internal fields and notifies all observers   *
     **************************************************************************/
    private boolean updateFields(boolean notify)
    {
        // All four values are read first, then compared, so one notification covers every change
        // found in this pass.
        int newState = nGetState(mHandle);
        DanteDomainInfo[] newDomains = nGetAvailableDomains(mHandle);
        DanteDomainUuid newActive = nGetActiveDomain(mHandle);
        DanteDomainCapabilities newCapabilities = nGetActiveDomainCapabilities(mHandle);
        int flags = 0;

        if (!SafeEquals.safeEquals(mState, newState)) {
            mState = newState;
            // Change bits: 1 state, 2 active uuid, 4 domain list, 8 capabilities. If state and
            // domains change, observers receive 5.
            flags |= CHANGE_FLAG__STATE;
        }
        if (!SafeEquals.safeEquals(mActiveUuid, newActive)) {
            mActiveUuid = newActive;
            flags |= CHANGE_FLAG__CURRENT_DOMAIN;
        }
        // The domain arrays are compared element by element, so a new array with equal contents
        // raises no notification.
        if (!Arrays.equals(mAvailableDomains, newDomains)) {
            mAvailableDomains = newDomains;
            flags |= CHANGE_FLAG__AVAILABLE_DOMAINS;
        }
        if (!SafeEquals.safeEquals(mDomainCapabilities, newCapabilities)) {
            mDomainCapabilities = newCapabilities;
            flags |= CHANGE_FLAG__DOMAIN_CAPABILITIES;
        }
        // Observers are notified only when something changed; the return value tells callers
        // whether that happened.
        if (flags != 0) {
            notifyObservers(flags);
            return true;
        }
        return false;
    }

    @Override
    public String getUser()
    {
        return mUser;
    }

    @Override
    public void setUser(String user)
    {
        // The user is held only in Java and never passed to native code. It has its own change
        // bit, 0x10, apart from those set in updateFields.
        int flags = 0;

        if (!SafeEquals.safeEquals(user, mUser)) {
            mUser = user;
            flags |= CHANGE_FLAG__USER;
        }
        if (flags != 0) {
            notifyObservers(flags);
        }
    }

    // Native methods
    private static native long nCreate(long dapi, long selectable);
    private static native void nDelete(long handle);
    private static native int nGetState(long handle);
    private static native DanteDomainInfo[] nGetAvailableDomains(long handle);
    private static native DanteDomainUuid nGetActiveDomain(long handle);
    private static native int nGetLastError(long handle);
    private static native void nStartDiscovery(long handle, int networkInterfaceIdx);
    private static native void nStopDiscovery(long handle);
    private static native void nSetDdmAddress(long handle, String address, int port);
    private static native HostnamePortAddress nGetDdmAddress(long handle);
    private static native int nGetDevicePort(long handle);
    private static native String nGetGraphQlUrl(long handle);
    private static native String nGetGraphQlApiKey(long handle);
    private static native String nGetEnrolmentFqdnUrl(long handle);
    private static native String nGetEnrolmentFqdnIpAddress(long handle);
    private static native String nGetEnrolmentIpAddress(long handle);
    private static native String nGetWebLoginUrl(long handle);
    private static native int nIdentify(long handle);
    private static native String nGetIdentity(long handle);
    private static native int nGetVerifySource(long handle);
    private static native int nConnect(long handle, String username, String password);
    private static native int nLoginWithToken(long handle, String token);
    private static native void nDisconnect(long handle);
    private static native void nSetActiveDomain(long handle, DanteDomainUuid domainUuid);
    private static native DanteDomainCapabilities nGetActiveDomainCapabilities(long handle);

} // class DapiDomainHandler
