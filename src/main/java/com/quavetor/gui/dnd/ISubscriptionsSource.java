/*
 * Lets a component hand out its subscriptions, grouped in lists under integer keys.
 */
package com.quavetor.gui.dnd;

import com.quavetor.router.ISubscription;

import java.util.List;
import java.util.Map;

public interface ISubscriptionsSource {	
	public Map<Integer, List<ISubscription>> getSubscriptions();	
}
