package com.quavetor.conmon;

import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.MapFilteredDevices;

/**
 * Wrap Pullup Subdomain scheme device map filter with a MapFilteredDevices,
 * classifies devices according to their pull-up subdomain status.
 */
public class PullupSubdomainSchemeFilteredDevices extends MapFilteredDevices
{
   public PullupSubdomainSchemeFilteredDevices(IPullupSubdomainScheme scheme, IDanteDomainHandler handler)
   {
      // The filter built here is what the cast in getPullupSubdomainScheme depends on.
      super(new PullupSubdomainSchemeFilter(scheme, handler));
   }

   public IPullupSubdomainScheme getPullupSubdomainScheme()
   {
      return ((PullupSubdomainSchemeFilter) getFilter()).getPullupSubdomainScheme();
   }
}
