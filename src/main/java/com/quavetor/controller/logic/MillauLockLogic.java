/*
 * Raises a notification when a device seen in one of the "Locked" or "Unlocked" groups of the
 * lockable-devices map later turns up in the other group. The constructor subscribes to the map,
 * and update handles two kinds of events. Key additions and removals subscribe to or drop each
 * group's IDevices and keep mLocked and mUnLocked pointing at those groups. Device additions to a
 * group drive the notifications. Two name lists record which group each device was last seen in,
 * so a first sighting is silent and only a later move between groups notifies.
 */
package com.quavetor.controller.logic;

import com.quavetor.app.INotifications;
import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.MillauLockableDevices;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.logic.AbstractLogic;
import com.quavetor.dante.logic.ILogicModel;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableMap;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Logic that handles device included in the Millau filtered devices.
 * 
 */
public class MillauLockLogic extends AbstractLogic implements IObserver, IConmonConstants {
    /**
     * Map whose keys name device groups; observed from construction onward.
     */
    private MillauLockableDevices mDevices;
    private INotifications mNotifications;
    /**
     * Keys of the subscribed groups, in the order they were added.
     */
    private ArrayList mKeys;
    /**
     * Names of devices last recorded in the locked group; if one of them is then added to the
     * unlocked group, an unlocked notification is raised.
     */
    private ArrayList mLockedNotificationDevices = new ArrayList();
    /**
     * Names of devices last recorded in the unlocked group; if one of them is then added to the
     * locked group, a locked notification is raised.
     */
    private ArrayList mUnLockedNotificationDevices = new ArrayList();
    /**
     * Group key to its IDevices, so removal unsubscribes the same instance that was subscribed.
     */
    private HashMap mMap;
    /**
     * Locked group, or null while its key is absent; update compares the event source against it.
     */
    private IDevices mLocked;
    private IDevices mUnLocked;

    /**
     * Constructor.
     * 
     * @param parent The parent logic.
     * @param model The client model.
     */
    public MillauLockLogic(AbstractLogic parent, ILogicModel model) {
        super(parent, "MillauLockLogic");

        mDevices = model.getMillauLockableDevices();
        mDevices.addObserver(this);

        mNotifications = getApplication().getNotifications();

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
                if (key == "Locked") {
                    mLocked = devices;
                }
                else if (key == "Unlocked") {
                    mUnLocked = devices;
                }
            } else if (update.getType() == "removed") {
                Object key = update.getKey();
                mKeys.remove(key);
                // If the key was never added, this yields null and the next call throws
                // NullPointerException.
                IDevices devices = (IDevices) mMap.remove(key);
                devices.removeObserver(this);
                if (key == "Locked") {
                    mLocked = null;
                }
                else if (key == "Unlocked") {
                    mUnLocked = null;
                }
            }
        }
        else if (o instanceof IDevices) {
            IDevices.Update update = (IDevices.Update) arg;
            IDevice device = update.getNewDevice();

            if (update.getType() == "added") {
                // Trace: device "A" first added to Locked is only recorded there; when A is later
                // added to Unlocked, this branch notifies and moves A's name to the unlocked list,
                // so a return to Locked notifies again.
                if (mLockedNotificationDevices.isEmpty() == false && mLockedNotificationDevices.contains(device.getName())) {
                    if (o == mUnLocked) {
                        // The lambda fills in the description, with the device name formatted in,
                        // and the short description from the bundle it is given.
                        mNotifications.addNotification(
                            device,
                            3,
                            9,
                            (bundle, notification) -> {
                                notification.setDescription(new String[] {MessageFormat.format(ResourceBundleUtils.getString(
                                    bundle,
                                    "events.millauLockLogic.unlocked.description"),
                                    notification.getDeviceName())});
                                notification.setShortDescription(ResourceBundleUtils.getString(bundle,
                                    "events.millauLockLogic.unlocked.shortDescription"));
                            },
                            device.getName());
                        // Swapping the name between the lists arms the opposite notification for
                        // the device's next move.
                        mUnLockedNotificationDevices.add(device.getName());
                        mLockedNotificationDevices.remove(device.getName());
                    }
                } else if (mUnLockedNotificationDevices.isEmpty() == false && mUnLockedNotificationDevices.contains(device.getName())) {
                    if (o == mLocked) {
                        mNotifications.addNotification(
                            device,
                            3,
                            9,
                            (bundle, notification) -> {
                                notification.setDescription(new String[] {MessageFormat.format(ResourceBundleUtils.getString(
                                    bundle,
                                    "events.millauLockLogic.locked.description"),
                                    notification.getDeviceName())});
                                notification.setShortDescription(ResourceBundleUtils.getString(bundle,
                                    "events.millauLockLogic.locked.shortDescription"));
                            },
                            device.getName());
                        mLockedNotificationDevices.add(device.getName());
                        mUnLockedNotificationDevices.remove(device.getName());
                    }
                } else if (o == mUnLocked) {
                    mUnLockedNotificationDevices.add(device.getName());
                } else if (o == mLocked) {
                    mLockedNotificationDevices.add(device.getName());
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
