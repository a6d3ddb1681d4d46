package com.quavetor.conmon;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceMapFilter;
import com.quavetor.util.SafeEquals;

/**
 * Pullup subdomain scheme device map filter, classifies devices according to
 * their PullupSubdomainScheme status.
 */

public class PullupSubdomainSchemeFilter implements IDeviceMapFilter, IDanteConstants, IConmonConstants
{

// various kinds of classification mismatch
   public static final String OK = "ok";
   public static final String MISMATCH = "mismatch";
   public static final String UNKNOWN = "unknown";

// Object

   public PullupSubdomainSchemeFilter(
      IPullupSubdomainScheme scheme,
      IDanteDomainHandler handler)
   {
      // Both the scheme and the handler are dereferenced on every getKey call, so neither may be
      // null.
      mScheme = scheme;
      mDomainHandler = handler;
      // Slot 1 matches the model read through getModel(1). Components 2 and 7 are the clock and
      // pullup that getKey reads, so they are marked as dependencies.
      mDependentComponents[1] = new boolean[21];
      mDependentFeatures[1] = true;
      mDependentComponents[1][0] = true;
      mDependentComponents[1][2] = true;
      mDependentComponents[1][7] = true;
   }

   public IPullupSubdomainScheme getPullupSubdomainScheme()
   {
      return mScheme;
   }

   // implementation of IDeviceMapFilter

// properties 
   public boolean[] getDependentFeatures()
   {
      return mDependentFeatures;
   }

   public boolean[][] getDependentComponents()
   {
      return mDependentComponents;
   }

// methods
   // get the name of this filter
   public String getName()
   {
      return "PullupSubdomainSchemeFilter";
   }

   // get the description of this filter
   public String getDescription()
   {
      return "PullupSubdomainScheme";
   }

   // get key for device
   public Object getKey(Object item)
   {
      IDevice device = (IDevice) item;
      // A device that cannot set pullups keeps pullup 0, so it only passes if the scheme lists 0
      // among its pullups.
      int pullup = 0;
      String subdomainName = null;
      // A missing device, model, versions, pullup or clock classifies the device as OK rather than
      // failing.
      if (device == null)
      {
         // no device, no problem
         return OK;
      }
      IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
      if (conmonModel == null)
      {
         // no CM, no problem
         return OK;
      }
      IConmonModel.IVersions versions = conmonModel.getVersions();
      if (versions == null)
      {
         // no versions, no problem
         return OK;
      }
      if (versions.canSetSampleRatePullups())
      {
         IConmonModel.ISampleRatePullup pullups = (IConmonModel.ISampleRatePullup) conmonModel.componentAtIndex(COMPONENT_SAMPLE_RATE_PULLUPS);
         if (pullups == null)
         {
            // no pullup, no problem
            return OK;
         }
         pullup = (int) pullups.getCurrent();
      }
      // The clock is only checked for presence here. The subdomain name itself comes from
      // ConmonUtils.
      IConmonModel.IClock clock = (IConmonModel.IClock) conmonModel.componentAtIndex(COMPONENT_CLOCKING);
      if (clock == null)
      {
         // no clock, no problem
         return OK;
      }
      subdomainName = ConmonUtils.getSubdomainName(device);
      boolean found = false;
      long allPullups[] = mScheme.getPullups();
      // return UNKNOWN if current pullup is not one of the scheme's pullups
      for (int i = 0; i < allPullups.length; i++)
      {
         if (allPullups[i] == pullup)
         {
            found = true;
            break;
         }
      }
      // A pullup outside the scheme gives UNKNOWN before the managed-domain check is reached.
      if (!found)
      {
         return UNKNOWN;
      }
      // don't check for subdomain mismatch in managed domain
      if (mDomainHandler.getActiveUuid().isManagedDomain())
      {
         return OK;
      }
      // check for subdomain mismatch
      String okSubdomainName = mScheme.subdomainNameForPullup(pullup);
      if (!SafeEquals.safeEquals(subdomainName, okSubdomainName))
      {
         return MISMATCH;
      }
      return OK;
   }

   public String toString()
   {
      return getDescription();
   }

   // instance vars
   private IPullupSubdomainScheme mScheme;
   private IDanteDomainHandler mDomainHandler;
   private final boolean[] mDependentFeatures = new boolean[4];
   private final boolean[][] mDependentComponents = new boolean[4][];
}
