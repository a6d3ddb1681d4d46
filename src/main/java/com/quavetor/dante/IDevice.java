/*
 * Declares the device model used across the package: a device's networks, its features (each with
 * advertisements, a model, comms and stats), its names, instance id, inferred info and mode flags.
 * Devices are observable and also report issues. The nested Update is the event object for changes
 * to one device's features, advertisements or inferred info.
 */
package com.quavetor.dante;

import com.quavetor.conmon.InstanceId;
import com.quavetor.health.IIssueSource;
import com.quavetor.util.IObservable;
import com.quavetor.util.SafeEquals;

import java.util.Comparator;

public interface IDevice extends IIssueSource, IObservable
{
    /**
     * Orders devices by their names through SafeEquals.safeCompareIgnoreCase, for use with sorts
     * or sorted collections.
     */
    public static final Comparator<IDevice> COMPARE_LOWERCASE_NAME = new Comparator<IDevice>()
    {
        @Override
        public int compare(IDevice o1, IDevice o2)
        {
            return SafeEquals.safeCompareIgnoreCase(o1.getName(), o2.getName());
        }
    };
    
    /**
     * The only targets Update.set accepts. Update.set compares them with ==, so callers must pass
     * these constants and not equal text built at runtime.
     */
    public static final String UPDATE_TARGET_FEATURE = "Feature";
    public static final String UPDATE_TARGET_ADVERTISEMENT = "Advertisement";
    public static final String UPDATE_TARGET_INFERRED = "Inferred";

    public Networks getNetworks();

    public boolean hasAnyFeatures();
    public boolean hasFeature(int feature);
    public int numAdvertisements(int feature);
    public IDeviceAdvertisement advertisementForFeature(int feature);

    public IFeatureModel getModel(int feature);
    public IFeatureComms getComms(int feature);
    public IFeatureStats getStats(int feature);

    public String getName();
    public String getDefaultName();

    public InstanceId getInstanceId();
    public IInferredInfo getInferredInfo();
    public void setInferredInfo(IInferredInfo info);

    public boolean isAdhoc();
    public boolean isLegacyEnrolled();
    public boolean isVirtual();
    
    /**
     * Describes one change to a device: which part changed (target), how (type) and which feature,
     * or -1 when no feature applies.
     */
    public static class Update
    {
        private String mTarget;
        private String mType;
        private int mFeature;

        /**
         * The checks below are asserts, so they run only when assertions are enabled. Feature
         * changes need a feature from 0 to 3 and type "added" or "removed". Advertisement changes
         * also allow "replaced". Inferred-info changes need feature -1.
         */
        protected void set(String target, String type, int feature)
        {
            mTarget = target;
            mType = type;
            mFeature = feature;
            
            if (mTarget == UPDATE_TARGET_FEATURE)
            {
                assert (mFeature >= 0);
                assert (mFeature >= 0 && mFeature < 4);
                assert (mType == "added" || mType == "removed");
            }
            else if (mTarget == UPDATE_TARGET_ADVERTISEMENT)
            {
                assert (mFeature >= 0);
                assert (mFeature >= 0 && mFeature < 4);
                assert (mType == "added" || mType == "replaced" || mType == "removed");
            }
            else if (mTarget == UPDATE_TARGET_INFERRED)
            {
                // Inferred info is not tied to a feature
                assert (mFeature == -1);
                assert (mType == "added" || mType == "replaced" || mType == "removed");
            }
            else
            {
                // Reached for any target other than the three constants, including one with equal
                // text that is a different String object.
                assert (false);
            }
        }

        public String getTarget()
        {
            return mTarget;
        }

        public String getType()
        {
            return mType;
        }

        public int getFeature()
        {
            return mFeature;
        }

        @Override
        public String toString()
        {
            return "type=" + mType + " feature=" + mFeature;
        }
    }

}
