package com.quavetor.conmon;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;

/**
 * Common utilities for CMC devices.
 */
public class ConmonUtils implements IConmonConstants {
	/**
	 * Get the subdomain name of a device. Returns null if there is none.
	 * 
	 * @param device
	 *            must be a CMC device
	 */
	public static String getSubdomainName(IDevice device) {
		// Gives null when the device has no model or no clock. It also gives null when subdomains
		// come from the pullups and that component is absent.
		String subdomainName = null;
		IConmonModel.IClock clock = null;
		IConmonModel mModel = (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON);

		if (mModel != null)
			clock = (IConmonModel.IClock) mModel.componentAtIndex(COMPONENT_CLOCKING);
		if (clock != null) {
			// When this is true, the clock's own subdomain name is never used.
			if (clock.pullupsHaveSubdomains()) {
				IConmonModel.ISampleRatePullup pullups = (IConmonModel.ISampleRatePullup) mModel
						.componentAtIndex(COMPONENT_SAMPLE_RATE_PULLUPS);
				if (pullups != null)
					subdomainName = pullups.getSubdomainName();
			} else
				subdomainName = clock.getSubdomainName();
		}
		return subdomainName;
	}

}
