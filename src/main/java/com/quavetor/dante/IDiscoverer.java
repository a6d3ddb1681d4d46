/*
 * Declares a discoverer of advertisements: it is given a filter and networks, keeps an indexed
 * list of advertisements that can be looked up by name, and can reconfirm one. Flags tell whether
 * it serves legacy enrolment or ad hoc discovery. Observers receive the nested Update for each
 * browse, add, replace, remove or reset.
 */
package com.quavetor.dante;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.IObservable;
import com.quavetor.util.IUpdateConstants;

public interface IDiscoverer extends IObservable, IUpdateConstants
{
    /**
     * Event type for a browse, which carries no advertisements; Update.set and toString compare it
     * by reference.
     */
    public static final String UPDATE_TYPE_BROWSE = "browse";
    
    public void setFilter(String filter);
    public void setNetworks(Networks networks) throws QuavetorException;
    public int numAdvertisements();
    public IAdvertisement advertisementAtIndex(int i);
    public IAdvertisement advertisementWithName(String name);
    public void reconfirm(IAdvertisement advertisement);
    public boolean isLegacyEnrolmentDiscoverer();
    public boolean isAdhocDiscoverer();

    /**
     * Event object describing one change to the discovered advertisements.
     */
    public static class Update
    {
        private String mType;
        private IAdvertisement mOldAdvertisement;
        private IAdvertisement mNewAdvertisement;

        public void set(String type, IAdvertisement oldAdvertisement, IAdvertisement newAdvertisement)
        {
            mType = type;
            mOldAdvertisement = oldAdvertisement;
            mNewAdvertisement = newAdvertisement;
            
            // Types are compared with ==, so only this constant and the literal strings match.
            // "browse" and "reset" carry no advertisements, "added" only a new one, "removed" only
            // an old one, and "replaced" two different ones. These checks are asserts.
            if (mType == UPDATE_TYPE_BROWSE)
            {
                assert (mOldAdvertisement == null);
                assert (mNewAdvertisement == null);
            }
            else if (mType == "added")
            {
                assert (mOldAdvertisement == null);
                assert (mNewAdvertisement != null);
            }
            else if (mType == "replaced")
            {
                assert (mOldAdvertisement != null);
                assert (mNewAdvertisement != null);
                assert (mOldAdvertisement != mNewAdvertisement);
            }
            else if (mType == "removed")
            {
                assert (mOldAdvertisement != null);
                assert (mNewAdvertisement == null);
            }
            else if (mType == "reset")
            {
                assert (mOldAdvertisement == null);
                assert (mNewAdvertisement == null);
            }
            else
            {
                assert (false);
            }
        }

        public String getType()
        {
            return mType;
        }

        public IAdvertisement getOldAdvertisement()
        {
            return mOldAdvertisement;
        }

        public IAdvertisement getNewAdvertisement()
        {
            return mNewAdvertisement;
        }

        @Override
        public String toString()
        {
            // Each branch reads only the advertisements its type guarantees, so no branch
            // dereferences a null reference.
            if (mType == UPDATE_TYPE_BROWSE)
            {
                return mType + " ";
            }
            
            if (mType == "added")
            {
                // Prints the type, the interface bit mask, then the service name, each separated
                // by a single space.
                return mType + " " + mNewAdvertisement.getInterfaceBitMask() + " " + mNewAdvertisement.getServiceName();
            }
            
            if (mType == "replaced")
            {
                return mType + " " + mOldAdvertisement.getInterfaceBitMask() + " " + mOldAdvertisement.getServiceName() + "->" + mNewAdvertisement.getServiceName();
            }
            
            if (mType == "removed")
            {
                return mType + mOldAdvertisement.getInterfaceBitMask() + " " + mOldAdvertisement.getServiceName();
            }
            
            if (mType == "reset")
            {
                return mType;
            }
                
            // Any type outside the known set prints as "?".
            return "?";
        }
    }
}
