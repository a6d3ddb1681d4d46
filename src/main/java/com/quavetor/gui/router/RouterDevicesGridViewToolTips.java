/*
 * Static helpers that build tooltip text for the routing grid, covering both the tree headers and
 * the cells where a transmitter row meets a receiver column. The device headers put health issues
 * first, then the device name with an encryption note in a managed Dante domain. Each cell helper
 * compares gridValue by reference against RouterDevicesUtils constants and returns null for any
 * value it does not handle. A cell whose receiver is already subscribed is passed to
 * SubscriptionTooltipRenderer. Otherwise the receiver channel's subscribability and lock codes are
 * turned into resource-bundle messages. Several results are HTML so Swing can show several lines.
 */
package com.quavetor.gui.router;

import com.quavetor.aes67.IRtpDestinationAddresses;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.health.DeviceIssueDescriber;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssueDescriber;
import com.quavetor.health.IIssues;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class RouterDevicesGridViewToolTips
{
	
	/**
	 * Shared by both device header methods to turn a single issue into its title.
	 */
	private static final IIssueDescriber sIssuesDescriber = new DeviceIssueDescriber();
	
	/*
	 * TX Tree
	 */
	
	public static String txTreeDevice(RouterDevicesGridModel.Device d,
	                                  DanteDomainUuid activeDomainUuid,
	                                  IIssues issues,
	                                  ResourceBundle bundle)
	{
		final IDevice device = d.getDevice();
		
		// A null array means no issues; an empty array also falls through to the name text below.
		final IIssue deviceIssues[] = issues.issuesForSource(d.getDevice());
		
		if (deviceIssues != null) {
			// Two or more issues give one generic multiple-issues message rather than listing
			// them.
			if (deviceIssues.length > 1) {
				return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.multipleIssues.desc.tooltip");
			} else if (deviceIssues.length == 1) {
				return sIssuesDescriber.getTitle(bundle, deviceIssues[0]);
			}
		}
		
		
		// The encryption note is appended only in a managed domain and only for a device that
		// supports encryption, giving "Name : <note>"; every other case shows the bare name.
		if (activeDomainUuid.isManagedDomain() && DeviceUtils.isEncryptionSupported(d.getDevice())) {
			return device.getName() + " : " + ResourceBundleUtils.getString(bundle, "controller.status.subscription.txChannelsMayRequireEncryption.desc.tooltip");
		} else {
			return device.getName();
		}
		
	}
	
	public static String txTreeAES67Flow(RouterDevicesGridModel.AES67flow flow,
			   							 IIssues issues,
	                                     ResourceBundle bundle)
	{
		// Collected as separate lines and joined with <br> at the end.
		List<String> toolTipLines = new LinkedList<>();

		toolTipLines.add("<B>" + ResourceBundleUtils.getString(bundle, "device.main.channelTable.rtpFlow.label") + "</B>");

		IRtpFlow rtpFlow = flow.getFlow();
		toolTipLines.add(rtpFlow.getFlowName());

		IRtpFlowIdentity flowId = rtpFlow.getFlowId();
		String originUserName = rtpFlow.getOriginName();
		// The source-address line is added only when the flow has an origin name; the value shown
		// is the flow id's source IP.
		if ( originUserName != null ) {
			toolTipLines.add(MessageFormat.format(ResourceBundleUtils.getString(bundle, "device.main.channelTable.rtpFlow.sourceAddress.label"),
			                                      flowId.getSrcIpAddress().toString()));
		}

		// Masking with Long.MAX_VALUE clears the sign bit so the id always prints as non-negative,
		// e.g. a session id of -1 prints as 9223372036854775807.
		toolTipLines.add(MessageFormat.format(ResourceBundleUtils.getString(bundle, "device.main.channelTable.rtpFlow.sessionId.label"),
	                                          Long.toString(flowId.getSessionId() & Long.MAX_VALUE)));

		int v2ClockDomain = rtpFlow.getPtpV2ClockDomain();
		// PTP v2 domain numbers fit in one byte, so only 0..255 is shown as a number; anything
		// else, such as -1, shows the localised "unknown" text.
		if ( (v2ClockDomain >= 0) && (v2ClockDomain <= 255) ) {
			toolTipLines.add(MessageFormat.format(ResourceBundleUtils.getString(bundle, "device.main.channelTable.rtpFlow.clockDomain.label"), 
			                                      Integer.valueOf(v2ClockDomain).toString())); 
		} else {
			toolTipLines.add(MessageFormat.format(ResourceBundleUtils.getString(bundle, "device.main.channelTable.rtpFlow.clockDomain.label"), 
			                                      ResourceBundleUtils.getString(bundle, "unknown"))); 
		}
		
		IRtpDestinationAddresses destAddresses = rtpFlow.getDestAddresses();
		int numberOfAddresses = destAddresses.getNumAddresses();
		
		// Address 0 is read unconditionally as the primary destination.
		toolTipLines.add(MessageFormat.format(ResourceBundleUtils.getString(bundle, "device.main.channelTable.rtpFlow.primaryDestination.label"), 
		                                      destAddresses.getAddress(0).toString()));
		
		// A secondary destination line is added only when the flow has two or more addresses.
		if (numberOfAddresses > 1) {
			toolTipLines.add(MessageFormat.format(ResourceBundleUtils.getString(bundle, "device.main.channelTable.rtpFlow.secondaryDestination.label"), 
			                                      destAddresses.getAddress(1).toString()));
		} 
		
		// Three lines a, b and c become "<html>a<br>b<br>c</html>".
		return "<html>" + toolTipLines.stream().collect(Collectors.joining("<br>")) + "</html>";
        		
	}
		
	public static String txTreeChannel(RouterDevicesGridModel.TxChannel channel,
	                                   ResourceBundle bundle) 
	{
		
        // The flag is read straight from the channel's field.
        if ( channel.mRequiresEncryption ) {
        	return channel.getFullName() + " : " + ResourceBundleUtils.getString(bundle, "controller.status.subscription.txChannelRequiresEncryption.desc.tooltip");	
        } else {
        	return channel.getFullName();
        }
	}
	
	/*
	 * RX Tree device and channel
	 */
	
	public static String rxTreeDevice(RouterDevicesGridModel.Device device,
	                                  DanteDomainUuid activeDomainUuid,
	                                  IIssues issues,
	                                  ResourceBundle bundle) 
	{
		
	    IDevice dev = device.getDevice();
		final IIssue deviceIssues[] = issues.issuesForSource(device.getDevice());
		
		// Issues take priority exactly as in txTreeDevice.
		if (deviceIssues != null) {
			if (deviceIssues.length > 1) {
				return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.multipleIssues.desc.tooltip");
			} else if (deviceIssues.length == 1) {
				return sIssuesDescriber.getTitle(bundle, deviceIssues[0]);
			}
		}

		// Unlike the transmitter header, a receiver in a managed domain is always annotated,
		// saying either that it supports encryption or that it does not.
		if (activeDomainUuid.isManagedDomain()) {
			if (DeviceUtils.isEncryptionSupported(device.getDevice())) {
				return dev.getName() + " : " + ResourceBundleUtils.getString(bundle, "controller.status.subscription.rxDeviceSupportsEncryption.desc.tooltip");
			} else {
				return dev.getName() + " : " + ResourceBundleUtils.getString(bundle, "controller.status.subscription.rxDeviceDoesNotSupportEncryption.desc.tooltip");			
			}
		}
		
		return dev.getName();
	
	}
	
	

	public static String rxTreeChannel(RouterDevicesGridModel.RxChannel channel,
	                                   ResourceBundle bundle) 
	{
		
	    IRxChannel rx = channel.getRxChannel();
	    ISubscription rxsubscription = rx.getSubscription();
	    // A subscribed receiver gets an HTML tooltip of the form "channel <- source"; an
	    // unsubscribed one gets its plain full name.
	    if (rxsubscription != null) {
	        if (rxsubscription instanceof RtpSubscription) {
	        }
	        StringBuilder sb = new StringBuilder("<html>");
	        sb.append(channel.getFullName()).append(" <- ");
	        // The source text is built by the subscription from the receiving device's name.
	        sb.append(rxsubscription.toFriendlyString(channel.getDeviceName(), true));
	        sb.append("</html>");
	        return sb.toString();
	    }
	    return channel.getFullName();
	}
		
	
	
	/*
	 * Mixed Tree Cells
	 */
	
	public static String cellDeviceDevice(RouterDevicesGridModel.Device txDevice, RouterDevicesGridModel.Device rxDevice, Object gridValue, 
			ResourceBundle bundle) {
		
		// Only the self-routing error value yields text; every other device-to-device value gives
		// null.
		if (gridValue == RouterDevicesUtils.ROUTER_ROUTER_SELF_ERROR) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
		}
		return null;
	}
	
	public static String cellAES67FlowDevice(final RouterDevicesGridModel.AES67flow txFlow, 
						                     final RouterDevicesGridModel.Device rxDevice, 
									         Object gridValue,
									         ResourceBundle bundle) 
	{
	    if (gridValue == RouterDevicesUtils.AES67FLOW_ROUTER_SELF) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
		}
		return null;
	}
	
	public static String cellAES67FlowChannel(final RouterDevicesGridModel.AES67flow txFlow, 
									          final RouterDevicesGridModel.RxChannel rxChannel, 
									          Object gridValue,
									          SubscriptionConnections subscriptionConnections,
									          ResourceBundle bundle) 
	{
	    // The self case is checked first; any value other than the two handled here returns null.
	    if (gridValue == RouterDevicesUtils.AES67FLOW_CHANNEL_SELF) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
		}
		if (gridValue == RouterDevicesUtils.AES67FLOW_CHANNEL) {
			// For a subscribed receiver, the flow slot is found from the receiver's media type and
			// the subscription's slot id.
			if (rxChannel.isSubscribedTo(txFlow)) {
			    final ISubscription sub = rxChannel.mSubscription;
			    final RouterDevicesGridModel.RtpflowSlot slot = txFlow.getSlotWithId(rxChannel.getMediaType(), ((RtpSubscription)sub).getSlotId());
			    
			    // No matching slot falls through to the receiver channel's header text, as does an
			    // unsubscribed receiver.
			    if ( slot != null ) {
			        return SubscriptionTooltipRenderer.generateTooltip(rxChannel.getRxChannel(), slot.getSubscribable(), subscriptionConnections, bundle);
			    }
			}
			return rxTreeChannel(rxChannel, bundle);
		} 
		return null;
	}
	
	public static String cellChannelDevice(final RouterDevicesGridModel.TxChannel txChannel, final RouterDevicesGridModel.Device rxDevice, Object gridValue, 
			ResourceBundle bundle) {
		
		// Self-routing and disabled cells each get their own message; other values return null.
		if (gridValue == RouterDevicesUtils.CHANNEL_ROUTER_SELF_ERROR) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
		} else if (gridValue == RouterDevicesUtils.CHANNEL_ROUTER_DISABLED) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.disabled.desc.tooltip");
        }
		return null;

	}
	
	public static String cellDeviceChannel(final RouterDevicesGridModel.Device txDevice, 
								           final RouterDevicesGridModel.RxChannel rxChannel, 
								           Object gridValue, 
								           SubscriptionConnections subscriptionConnections,
							               ResourceBundle bundle) 
							               {
		
	    if (gridValue == RouterDevicesUtils.ROUTER_CHANNEL_SELF_ERROR) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
		} else if (gridValue == RouterDevicesUtils.ROUTER_CHANNEL_OTHER || gridValue == RouterDevicesUtils.ROUTER_CHANNEL_SELF_OK) {
		   
	        final RouterDevicesGridModel.RxChannel rxc = rxChannel;
	        final RouterDevicesGridModel.Device txce = txDevice;
	        
	        final ISubscription sub = rxc.mSubscription;
	        
	        // Only a Dante subscription to this transmitter device goes to the subscription
	        // renderer.
	        if (sub != null && sub instanceof DanteSubscription && rxc.isSubscribedTo(txce)) {
	            final RouterDevicesGridModel.TxChannel txc = txce.getTxChannelWithName(rxc.getMediaType(), ((DanteSubscription) sub).getChannel());
	            
	            // If no transmit channel matches the subscribed name, the renderer is still
	            // called, with null as the source.
	            return SubscriptionTooltipRenderer.generateTooltip(rxc.getRxChannel(),txc != null ? txc.getSubscribable() : null,  subscriptionConnections,
	                                                               bundle);
	        }
			// Any other subscription state shows the receiver channel's header text.
			return rxTreeChannel(rxChannel, bundle);
		} 
		return null;
	}
	
	public static String cellDeviceChannelGroup(final RouterDevicesGridModel.Device txDevice, 
									            final RouterDevicesGridModel.RxChannelGroup rxChannelGroup, 
									            Object gridValue, ResourceBundle bundle) {
		if (gridValue == RouterDevicesUtils.ROUTER_CHANNEL_GROUP_SELF_ERROR) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
		}
		return null;

	}
	
	public static String cellChannelGroupChannel( final RouterDevicesGridModel.ChannelGroup channelGroup,
									              final RouterDevicesGridModel.RxChannel rxChannel, 
									              Object gridValue, 
									              SubscriptionConnections subscriptionConnections,
							                      ResourceBundle bundle) 
	{
		if (gridValue == RouterDevicesUtils.CHANNEL_GROUP_CHANNEL) {
		    final RouterDevicesGridModel.RxChannel rxc = rxChannel;
	        // The cast requires a transmit-side group; any other ChannelGroup subtype throws
	        // ClassCastException.
	        final RouterDevicesGridModel.TxChannelGroup txr = (RouterDevicesGridModel.TxChannelGroup) channelGroup;
	        
            final ISubscription sub = rxc.mSubscription;
		    
		    // The subscription is checked against the group's device, and then the named channel
		    // is looked up within this group.
		    if (sub != null && sub instanceof DanteSubscription && rxc.isSubscribedTo(txr.getDevice())) {
		        final RouterDevicesGridModel.TxChannel txc = txr.getTxChannelWithName(rxc.getMediaType(), ((DanteSubscription) sub).getChannel());
		        
		        // Unlike the device-to-channel case, a missing transmit channel falls back to the
		        // receiver header text instead of calling the renderer with null.
		        if ( txc != null ) {
		            return SubscriptionTooltipRenderer.generateTooltip(rxc.getRxChannel(), txc.getTxChannel(), subscriptionConnections, bundle);    
		        }
		    }
		    
			return rxTreeChannel(rxChannel, bundle);
		} 
		return null;

	}
	
	public static String cellChannelGroupChannelGroup( final RouterDevicesGridModel.ChannelGroup channelGroup1,
              RouterDevicesGridModel.ChannelGroup channelGroup2, 
              Object gridValue, ResourceBundle bundle) {
		// Only the self-routing error value yields text; others return null.
		if (gridValue == RouterDevicesUtils.CHANNEL_GROUP_CHANNEL_GROUP_SELF_ERROR) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
		}
		return null;

	}
	
	public static String cellChannelGroupDevice(final RouterDevicesGridModel.ChannelGroup channelGroup, final RouterDevicesGridModel.Device rxDevice, Object gridValue, 
			ResourceBundle bundle) {
		if (gridValue == RouterDevicesUtils.CHANNEL_GROUP_ROUTER_SELF_ERROR) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
		}
		return null;

	}
	
	public static String cellChannelChannel(final RouterDevicesGridModel.TxChannel txChannel, final RouterDevicesGridModel.RxChannel rxChannel, 
			                                Object gridValue, 
			                                SubscriptionConnections subscriptionConnections,
			                                ResourceBundle bundle) 
	{
		// Channel and AES67 slot cells share the same logic through the Subscribable base type.
		return cellSubscribableChannel(txChannel, rxChannel, gridValue, subscriptionConnections, bundle);
	}
	
	public static String cellAES67FlowSlotChannel(final RouterDevicesGridModel.RtpflowSlot txFlowSlot, final RouterDevicesGridModel.RxChannel rxChannel, 
           Object gridValue, 
           SubscriptionConnections subscriptionConnections,
           ResourceBundle bundle) 
	{
	    return cellSubscribableChannel(txFlowSlot, rxChannel, gridValue, subscriptionConnections, bundle);
	}
	
	
	public static String cellSubscribableChannel(final RouterDevicesGridModel.Subscribable subscribable, final RouterDevicesGridModel.RxChannel rxChannel, 
	                                             Object gridValue, 
	                                             SubscriptionConnections subscriptionConnections,
	                                             ResourceBundle bundle) 
	{
		// Self and disabled values are answered before any subscription check, so they win even
		// for a subscribed pair.
		if (gridValue == RouterDevicesUtils.CHANNEL_CHANNEL_SELF_ERROR) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.self.desc.tooltip");
        } else 	if (gridValue == RouterDevicesUtils.CHANNEL_CHANNEL_DISABLED) {
			return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.disabled.desc.tooltip");
		}
		
	    // An existing subscription to this exact source shows the full subscription tooltip.
	    if (rxChannel.isSubscribedTo(subscribable)) {
	        return SubscriptionTooltipRenderer.generateTooltip(rxChannel.getRxChannel(), subscribable.getSubscribable(), subscriptionConnections,
			                                                   bundle);			
		} else {
       
			// The code says whether the receiver could subscribe to this source.
			final int isSubscribable = rxChannel.canSubscribeTo(subscribable);
		
			// 0 means the subscription is possible; check the lock status instead
			if ( isSubscribable == 0) {
		
			    // Each known lock code maps to its own locked message: 1004, then 1002 or 1003
			    // together, then 1001; any other value, such as 0, gives plain "rx <- tx" text.
			    final int lockStatus = rxChannel.getLockStatus(subscribable); 
			
			    if ( lockStatus == 1004) {
			        return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.cannotChangeLockedBoth.desc.tooltip");
			    } else if ( lockStatus == 1002 || lockStatus == 1003) {
			        return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.cannotChangeLockedTX.desc.tooltip");
			    } else if ( lockStatus == 1001) {
			        return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.cannotChangeLockedTXUnsucessfull.desc.tooltip");
			    } else {
			        return rxChannel.getFullName() + " <- " + subscribable.getFullName();
			    }
		
			} else {
			    // Codes 2 to 12 each select a specific reason message; the order of the checks
			    // does not matter because each compares a distinct value.
			    if ( isSubscribable == 3) {
			        return ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidSampleRate.desc.tooltip");
			    } else    if ( isSubscribable == 2 ) { 
			        return  ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidNoData.desc.tooltip");
			
			    } else    if ( isSubscribable == 5 ){
			        return  ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidClockDomain.desc.tooltip");

			    } else    if ( isSubscribable == 4 ) {
			        return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidEncodings.desc.tooltip");
			    } else    if ( isSubscribable == 7 ) {
			        return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidSubnetForLegacyDevice.desc.tooltip");
			    } else    if ( isSubscribable == 6 ) {
			        return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidSubnetForEnrolledDevice.desc.tooltip");
			    } else    if ( isSubscribable == 8 ) {
			        return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidDomainCapability.desc.tooltip");
			    } else    if ( isSubscribable == 9 ) {
			        return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidVirtualToLegacy.desc.tooltip");
			    } else    if ( isSubscribable == 10 ) {
			        return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidRtpNotSupported.desc.tooltip");
			    } else    if ( isSubscribable == 11 ) {
			        return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidMediaType.desc.tooltip");
			    } else    if ( isSubscribable == 12 ) {
			        return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidFormat.desc.tooltip");
			    }
		
	            // Every other non-zero code, for example 1, 13 or a negative value, gets the
	            // default invalid-subscription message.
	            return   ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionInvalidDefault.desc.tooltip");
			}
       
		}
	}	
}
