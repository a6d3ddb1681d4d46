/*
 * Declares the node kinds of a tree of channels available for routing: devices, transmit channel
 * groups, transmit channel slots, AES67 flows and AES67 flow slots, all extending INode from
 * IQuavetorTree. Names are held as CaseInsensitiveString. Device, group, channel and AES67 flow
 * nodes each offer isCompatibleRx, which rates compatibility with a receiving router model as an
 * int.
 */
package com.quavetor.router;

import com.quavetor.aes67.IRtpDestinationAddresses;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDevice;
import com.quavetor.net.Subnet;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.tree.IQuavetorTree;
import com.quavetor.util.CaseInsensitiveString;

public interface IAvailableChannelsTree extends IQuavetorTree {
	
	static interface IAES67FlowNode extends INode {
		public CaseInsensitiveString getName();
		public CaseInsensitiveString getOriginName();
		public int getPtpV2ClockDomain();
		public IRtpFlowIdentity getFlowId(); 
		public IRtpDestinationAddresses getDestAddresses();
		public IAvailableFormats getAvailableFormats();
		public int getMediaType();
		
		/**
		 * Answers as an int for the given receiving router model; the meaning of each value is
		 * left to implementations.
		 */
		int isCompatibleRx(IRouterModel router);
	}
	
	/**
	 * Node representing the availability of a particular AES67 flow slot
	 * of a particular AES67 channel type.
	 */
	static interface IAES67FlowSlotNode extends INode {
		public CaseInsensitiveString getName();
	    public int getSlotId();
	    public int getMediaType();
	}
	
	static interface IDeviceNode extends INode {
		CaseInsensitiveString getName();
		CaseInsensitiveString getClockSubdomainName();
		boolean isLocked();
		boolean isLegacyEnrolled();
		Subnet getPrimarySubnet();
		boolean isVirtual();

		int isCompatibleRx(IRouterModel router);

		/**
		 * Gives access to the underlying device object alongside the summary values above.
		 */
		IDevice getDevice();
	}
	
	static interface ITxChannelGroupNode extends INode {
		public CaseInsensitiveString getName();
		public CaseInsensitiveString getDeviceName();
		
		int isCompatibleRx(IRouterModel router);
	}
	
	/**
	 * Node representing the availability of a particular slot of a particular
	 * channel group.
	 */
	static interface ITxChannelNode extends INode {
		public CaseInsensitiveString getName();
		public CaseInsensitiveString getDeviceName();
	    public int getId();
	    public int getMediaType();
	    public boolean isAvailable();
	    
	    int isCompatibleRx(IRouterModel router);

	    ITxChannel getTxChannel();
	}
}
