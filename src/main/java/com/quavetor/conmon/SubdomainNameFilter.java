package com.quavetor.conmon;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDeviceMapFilter;

/**
 * Subdomain name device map filter, classifies devices according to their
 * subdomain name.
 */

public class SubdomainNameFilter implements IDeviceMapFilter, IDanteConstants, IConmonConstants
{

// Object

   public SubdomainNameFilter()
   {
      // Only clock component 2 of model 1 is marked as a dependency, matching what getKey reads.
      mDependentComponents[1] = new boolean[21];
      mDependentFeatures[1] = true;
      mDependentComponents[1][2] = true;
   }

   // implementation of IDeviceMapFilter

//  properties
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
      return "SubdomainNameFilter";
   }

   // get the description of this filter
   public String getDescription()
   {
      return "SubdomainName";
   }

   // get key for device
   public Object getKey(Object item)
   {
      // The key is the clock's subdomain name. A missing device, model or clock also yields null,
      // so such devices get the same key as a clock reporting a null name.
      IDevice device = (IDevice) item;
      if (device != null)
      {
         IConmonModel conmonModel = (IConmonModel) device.getModel(FEATURE_CONMON);
         if (conmonModel != null)
         {
            IConmonModel.IClock clock = (IConmonModel.IClock) conmonModel.componentAtIndex(COMPONENT_CLOCKING);
            if (clock != null)
            {
               return clock.getSubdomainName();
            }
         }
      }
      return null;
   }

   public String toString()
   {
      return getDescription();
   }

   // instance vars 
   private final boolean[] mDependentFeatures = new boolean[4];
   private final boolean[][] mDependentComponents = new boolean[4][];
}
