/*
 * Identifies a flow by its source IP address and session id. The shared comparator orders by
 * address first, and by session id when addresses are equal, with null sorting first. Every sorted
 * flow list in this package uses it, which is what makes binary search by identity possible.
 */
package com.quavetor.aes67;

import com.quavetor.net.IpAddress;
import com.quavetor.router.model.ISubscribableIdentity;

import java.util.Comparator;

public interface IRtpFlowIdentity extends ISubscribableIdentity 
{
	IpAddress getSrcIpAddress();
	long      getSessionId();
	
    static Comparator<IRtpFlowIdentity> COMPARE_SRC_ADDR_SESSION_ID = new Comparator<>()
    {
		public int compare(IRtpFlowIdentity s1, IRtpFlowIdentity s2)
		{
			if (s1 == null && s2 == null)
			{
				return 0;
			}
			if (s1 == null)
			{
				return -1;
			}
			if (s2 == null)
			{
				return 1;
			}
			
			if (s1.getSrcIpAddress().equals(s2.getSrcIpAddress()))
			{
				return Long.valueOf(s1.getSessionId()).compareTo(Long.valueOf(s2.getSessionId()));
			}
			else
			{
				return s1.getSrcIpAddress().compareTo(s2.getSrcIpAddress());
			}
		}    	
	};
}
