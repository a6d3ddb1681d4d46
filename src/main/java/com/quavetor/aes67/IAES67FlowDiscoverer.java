/*
 * A discoverer that can be told to reconfirm the AES67 flow at an index.
 */
package com.quavetor.aes67;

import com.quavetor.dante.IDiscoverer;

public interface IAES67FlowDiscoverer extends IDiscoverer {

	public void reconfirmAES67Flow(int index);
}
