/*
 * Keeps a snapshot of the host's network interfaces and tells observers when it changes. The
 * constructor takes the first snapshot. start arms a relative timer whose timerFired re-reads the
 * interfaces, compares new with old in checkInterfaces and re-arms itself. resetImmediately runs
 * one such read-and-compare on demand. Lookups by name, EUI-48 address or loopback search the
 * current snapshot, returning null when it is missing or the search throws. Observers receive one
 * shared Update whose type is rewritten before each notification.
 */
package com.quavetor.net;

import com.quavetor.exception.QuavetorException;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.SchedulableTimers;
import com.quavetor.util.DefaultObservable;

public class DefaultNetworkInterfaceManager extends DefaultObservable 
    implements INetworkInterfaceManager, ISchedulableTimerHandler
{
    private static final long INTERFACE_POLL_TIMEOUT = 2000; //2s
    
    public static class Update implements INetworkInterfaceManager.IUpdate
    {
        private String mType;
        
        private void set(String type)
        {
            mType = type;
        }
        
        public String getType()
        {
            return mType;
        }
    }

    /**
     * One instance is reused for every notification, so a later change overwrites the type an
     * observer saw earlier.
     */
    private Update mUpdate = new Update();
    private SchedulableTimers mTimers;
    private ISchedulableTimer mTimer;
    private NetworkInterface[] mInterfaces;
    
    public DefaultNetworkInterfaceManager(
            SchedulableTimers timers)
    {
        mTimers = timers;
        // The first snapshot is taken here so lookups work before start; polling does not begin
        // until start.
        updateNetworkInterfaces();
    }
    
    /*
     * INetworkInterfaceManager
     */
    
    public void start()
    {
        // Prevents arming a second timer when start is called twice; with no timers supplied,
        // nothing ever polls.
        if (mTimer == null && mTimers != null) {
            mTimer = mTimers.createRelativeTimer(this, INTERFACE_POLL_TIMEOUT, "UpdateTimer");
        }
    }
    
    public void stop()
    {
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing mTimer also stops a timerFired that is already running from re-arming,
            // because it re-arms only when the firing timer is still mTimer.
            mTimer = null;
        }
    }
    
    public void resetImmediately()
    {
        // Order matters: the snapshot is replaced first and the previous one returned, so the
        // comparison sees old and new together.
        NetworkInterface[] oldInterfaces = updateNetworkInterfaces();
        checkInterfaces(oldInterfaces);
    }
    
    public NetworkInterface[] getNetworkInterfaces()
    {
        return mInterfaces;
    }
    
    private NetworkInterface[] updateNetworkInterfaces()
    {
        NetworkInterface[] oldInterfaces = mInterfaces;
        
        try {
            mInterfaces = NetworkInterfaces.getInterfaces();
        } 
        catch (QuavetorException e) {
            // A failed read leaves the snapshot null, which makes both this and the next
            // comparison return early. Example: snapshot A, failed read, then snapshot B compares
            // A with null and then null with B, so nothing is reported.
            mInterfaces = null;
        }
        
        return oldInterfaces;
    }

    public NetworkInterface getLoopbackInterface()
    {
        if (mInterfaces != null) {
            try {
                return NetworkInterface.getLoopbackInterface(mInterfaces);
            } 
            catch (QuavetorException e) {}
        }
        
        return null;
    }    
    
    public NetworkInterface interfaceWithAddress(Eui48 address)
    {
        if (mInterfaces != null) {
            try {
                return NetworkInterface.interfaceWithAddress(address, mInterfaces);
            } 
            catch (QuavetorException e) {}
        }
        
        return null;
    }
    
    public NetworkInterface interfaceWithName(String name)
    {
        if (mInterfaces != null) {
            try {
                return NetworkInterface.interfaceWithName(name, mInterfaces);
            } 
            catch (QuavetorException e) {}
        }
        
        return null;
    }
    
    public NetworkInterface interfaceWithNameAndAddress(String name, Eui48 address)
    {
        if (mInterfaces != null) {
            try {
                return NetworkInterface.interfaceWithNameAndAddress(name, address, mInterfaces);
            } 
            catch (QuavetorException e) {}
        }
        
        return null;
    }

    public void timerFired(ISchedulableTimer timer)
    {
        NetworkInterface[] oldInterfaces = updateNetworkInterfaces();
        checkInterfaces(oldInterfaces);
        // Re-arms only for the timer this manager still owns; after stop, mTimer is null and
        // polling ends.
        if (mTimer == timer) {
            mTimer = mTimers.createRelativeTimer(this, INTERFACE_POLL_TIMEOUT, "UpdateTimer");
        }
    }

    
    private void checkInterfaces(NetworkInterface[] oldInterfaces)
    {
        // Nothing is compared when either snapshot is missing.
        if (oldInterfaces == null || mInterfaces == null) {
            return;
        }
        
        boolean updated = false;
        
        String type = null;
        
        // A count change is classified only by its direction: going from 3 interfaces to 2 gives
        // INTERFACE_REMOVED, even if a remaining interface also changed its address.
        if (mInterfaces.length != oldInterfaces.length) {
            updated = true;
            if (oldInterfaces.length > mInterfaces.length) {
                type = IUpdate.INTERFACE_REMOVED;
            } 
            else {
                type = IUpdate.INTERFACE_ADDED;
            }
        }
        
        if (!updated) {
            // With equal counts, interfaces are paired by name. An IP change is checked before the
            // link state, and the first difference found is the only one reported. The break ends
            // the inner loop and !updated ends the outer one. An interface whose name has no match
            // in the old snapshot is not compared.
            for (int i = 0; i < mInterfaces.length && !updated; i++) {
                NetworkInterface ni = mInterfaces[i];
                for (int j = 0; j < oldInterfaces.length; j++) {
                    NetworkInterface oa = oldInterfaces[j];
                    if (oa.getName().equals(ni.getName())) {
                        if (!oa.getIpAddress().equals(ni.getIpAddress())) {
                            updated = true;
                            type = IUpdate.IP_ADDRESS_CHANGED;
                            break;
                        }
                        if (oa.isLinkUp() != ni.isLinkUp()) {
                            updated = true;
                            type = IUpdate.LINK_STATE_CHANGED;
                            break;
                        }
                    }
                }
            }
        }
        
        if (updated) {
            mUpdate.set(type);
            notifyObservers(mUpdate);
        }


    }
    
    public int numInterfaces()
    {
        // Zero also when the last read failed and the snapshot is null.
        return (mInterfaces != null) ? mInterfaces.length : 0;
    }
}
