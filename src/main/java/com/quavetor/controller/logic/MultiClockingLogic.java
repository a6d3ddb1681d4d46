/*
 * Keeps one ClockingLogic child per PTP domain key of the MultiPtp map, in the order the domains
 * were added. The domain handler and subdomain scheme are read once in the constructor and handed
 * to every child. On addition, the child gets the domain's master-device list and clocking status.
 * On removal, both are cleared to null and the child is dropped from the bookkeeping, so
 * getChildLogics stops returning it.
 */
package com.quavetor.controller.logic;

import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.ptp.MasterDevicesList;
import com.quavetor.ptp.MultiPtp;
import com.quavetor.ptp.NetworkClockingStatus;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableMap;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The MultiClockingLogic handles clocking changes. It monitors the entries of
 * the MultiPtp map and creates a ClockingLogic child for each added entry,
 * detaching it again when the entry is removed.
 * 
 */
public class MultiClockingLogic extends AbstractLogic implements IObserver {
    /**
     * Queried each time a domain is added, for whether the active domain is managed.
     */
    private IDanteDomainHandler mHandler;
    private IPullupSubdomainScheme mScheme;

    private MultiPtp mMultiPtp;
    /**
     * Keys in order of addition; getChildLogics takes both its count and its order from this list.
     */
    private ArrayList mKeys;
    /**
     * Key to its ClockingLogic child.
     */
    private Map mMap;

    /**
     * Constructor.
     * 
     * @param parent The parent logic.
     * @param model The client model.
     */
    public MultiClockingLogic(AbstractLogic parent, ILogicModel model) {
        super(parent, "MultiClockingLogic");

        mHandler = model.getDomainHandler();
        mScheme = model.getPullupSubdomainScheme();

        mMultiPtp = model.getMultiPtp();
        mMultiPtp.addObserver(this);

        mKeys = new ArrayList();
        mMap = new HashMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quavetor.util.IObserver#update(com.quavetor.util.IObservable,
     * java.lang.Object)
     */
    public void update(IObservable o, Object arg) {
        if (o == mMultiPtp) {
            IObservableMap.Update update = (IObservableMap.Update) arg;
            if (update.getType() == "added") {
                //
                // A PTP domain was added.
                //

                Object key = update.getKey();
                MasterDevicesList masterDevicesList = mMultiPtp.masterDevicesListForKey(key);
                NetworkClockingStatus networkClockingStatus = mMultiPtp.networkClockingStatusForKey(key);
                // The key is cast to String, so a non-String key throws ClassCastException; the
                // managed flag is read only once, here, at addition.
                ClockingLogic child = new ClockingLogic(this, (String) key, mScheme, mHandler.getActiveUuid().isManagedDomain());
                child.set(masterDevicesList, networkClockingStatus);
                mKeys.add(key);
                mMap.put(key, child);
            } else if (update.getType() == "removed") {
                //
                // A PTP domain was removed.
                //

                Object key = update.getKey();
                mKeys.remove(key);
                ClockingLogic child = (ClockingLogic) mMap.remove(key);
                // A key never added gives a null child and a NullPointerException here.
                child.set(null, null);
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
        // Every key in mKeys needs an entry in mMap; for example, after adding domains A then B,
        // the result is [childA, childB].
        AbstractLogic[] children = new AbstractLogic[mKeys.size()];
        for (int i = 0; i < children.length; i++) {
            Object key = mKeys.get(i);
            AbstractLogic child = (AbstractLogic) mMap.get(key);
            children[i] = child;
        }
        return children;
    }
}
