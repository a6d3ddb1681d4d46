/*
 * Lets a component accept dropped subscriptions keyed by integer and report whether it took them.
 */
package com.quavetor.gui.dnd;

import com.quavetor.router.ISubscription;

import java.util.List;
import java.util.Map;

public interface ISubscriptionsSink {	
	public boolean putSubscriptions(Map<Integer, List<ISubscription>> subscriptions);	
}
