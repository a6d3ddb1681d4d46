/*
 * Builds the HTML tooltip for a receive channel's subscription from a list of text lines, each
 * section switched on by GenerateTooltipOptions. generateTooltipLines adds, in order, a header
 * naming the receive channel and its source, a status line with any extra description lines, and a
 * media processing error and lock warning. When a Dante subscription has no transmit object, it
 * also adds a missing-channel message. generateTooltip joins the lines with "<br>" inside "<html>"
 * tags, or returns null when there are none.
 */
package com.quavetor.gui.router;

import com.quavetor.aes67.IRtpFlow;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.MediaProcessingStatus;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ISubscribable;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.ImmutableStringList;
import com.quavetor.util.ResourceBundleUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

public class SubscriptionTooltipRenderer {
	
	/**
	 * Codes returned by getLockStatus, which generateMediaProcessingStatus maps to lock warnings;
	 * the neither-locked code adds no line.
	 */
	public static final int STATUS_NEITHER_LOCKED = 1000;
	public static final int STATUS_INVALID_TX_LOCKED = 1001;
	public static final int STATUS_INVALID_RX_LOCKED = 1002;
	public static final int STATUS_INVALID_SELF_LOCKED = 1003;
	public static final int STATUS_INVALID_BOTH_LOCKED = 1004;
	
	/**
	 * Each flag turns one section on; the no-argument constructor turns all three on, and the
	 * signal flag is also passed on as the status section's showExternalStatus argument.
	 */
	public static class GenerateTooltipOptions {
		
		private boolean mHeader;
		private boolean mSubStatus;
		private boolean mSignal;
		
		public GenerateTooltipOptions() {
			this(true, true, true);
		}
		
		public GenerateTooltipOptions(boolean header, boolean subStatus, boolean signal) {
			mHeader = header;
			mSubStatus = subStatus;
			mSignal = signal;
		}
		
		public boolean isHeader() {
			return mHeader;
		}

		public boolean isSubStatus() {
			return mSubStatus;
		}

		public boolean isSignal() {
			return mSignal;
		}
	}

	public static String generateTooltip(final IRxChannel rxChannel, final ISubscribable tx, final SubscriptionConnections subscriptionConnections, final ResourceBundle bundle) {
		return generateTooltip(rxChannel, tx, subscriptionConnections, bundle, new GenerateTooltipOptions());
	}
	
	public static List<String> generateTooltipLines(final IRxChannel rxChannel, final ISubscribable tx, final ResourceBundle bundle, final SubscriptionConnections subscriptionConnections, final GenerateTooltipOptions options) {
		final LinkedList<String> toolTipLines = new LinkedList<String>();
		
		if (options.isHeader()) {
			toolTipLines.add(generateTooltipTxRxDescription(rxChannel));
		}

		if (options.isSubStatus()) {
			generateTooltipSubscriptionStatus(toolTipLines, rxChannel, tx, subscriptionConnections, bundle, options.isSignal());
		} 
			 
		if (options.isSignal()) {
			generateMediaProcessingStatus(toolTipLines, rxChannel, tx, bundle);
		}
		
		// The missing-channel message needs all five tests: a Dante subscription, non-null
		// connections, a summary of exactly 1, a receive status other than 4 or a device without
		// the rename fix, and no transmit object.
		if (rxChannel.getSubscription() instanceof DanteSubscription
				&& subscriptionConnections != null
				&& subscriptionConnections.getSummary(rxChannel, rxChannel.getSubscriptionStatus(subscriptionConnections), false).intValue() == 1
				&& (rxChannel.getSubscriptionStatus() != 4 || !DeviceUtils.hasSelfSubTxChannelRenameFix(rxChannel.getDevice()))
				&& tx == null)
        {
            // The bundle text is split on "<br/>" so each part becomes its own line, which
            // generateTooltip later joins again with "<br>".
            toolTipLines.addAll(Arrays.asList(ResourceBundleUtils.getString(bundle, "device.main.channelTable.errors.txChannelMissing").split("<br/>")));
        }
        
        return toolTipLines;
	}
	
	/**
	 * For example, all three options set to false and the missing-channel test failing give an
	 * empty list, so the result is null.
	 */
	public static String generateTooltip(final IRxChannel rxChannel, final ISubscribable tx, final SubscriptionConnections subscriptionConnections, final ResourceBundle bundle, final GenerateTooltipOptions options) {
		final List<String> toolTipLines = generateTooltipLines(rxChannel, tx, bundle, subscriptionConnections, options);
		
		if (toolTipLines.size() > 0) {
			return "<html>" + toolTipLines.stream().collect(Collectors.joining("<br>")) + "</html>";
		} else {
			return null;
		}
	}
	
	private static void generateTooltipSubscriptionStatus(final LinkedList<String> toolTipLines, final IRxChannel rxChannel, final ISubscribable tx, final SubscriptionConnections subscriptionConnections, final ResourceBundle bundle
			, final boolean showExternalStatus) {
		// A non-channel transmit object, such as an RTP flow, leaves txChannel and txDevice null,
		// and the encrypted suffix below is then skipped.
		final ITxChannel txChannel = tx instanceof ITxChannel ? (ITxChannel) tx : null;
		final IDevice txDevice = txChannel != null ? txChannel.getParent().getParent().getDevice() : null;

		int subscriptionStatus = rxChannel.getSubscriptionStatus(subscriptionConnections);
		ImmutableStringList desc = SubscriptionStatus.getDescString(bundle, subscriptionStatus, rxChannel, txChannel, showExternalStatus);
		
		// With a locked transmit device, statuses 21 and 96 replace the generic description with
		// their own text split on "|"; every other status keeps the description from
		// SubscriptionStatus.
		if(tx != null && DeviceUtils.isLocked(txDevice)) {
			switch (subscriptionStatus) {
				case 21:
					desc = new ImmutableStringList(ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.txFail.desc.tooltip").split("\\|"));
					break;
				case 96:
					desc = new ImmutableStringList(ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.txAccessControlDenied.desc.tooltip").split("\\|"));
					break;
			}
		}

		final StringBuilder sb = new StringBuilder();
		// Element 0 follows the label on the status line, and the loop at the end adds elements 1
		// onward as separate lines, so desc must have at least one element.
		final String status = desc.get(0);
		
		if (tx instanceof IRtpFlow) {
			sb.append(ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionStatusRtp.desc.tooltip") + ": ");
		} else {
			sb.append(ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.subscriptionStatus.desc.tooltip") + ": ");
		}
		
		sb.append(status);
		
		// The encrypted suffix is checked only for a transmit channel with status 9 or 10, and
		// subscriptionConnections is dereferenced here without a null test.
		if (txChannel != null && (subscriptionStatus == 9 || subscriptionStatus == 10)) {
			 if (subscriptionConnections.isRxFlowAesCtr256Encrypted(rxChannel)) {
				 sb.append(", " + ResourceBundleUtils.getString(bundle, "device.status.subscription.encrypted.tooltip"));
			 }
		}
		
		toolTipLines.add(sb.toString()); 

		for (int i = 1; i < desc.length() ; i++) {
			toolTipLines.add(desc.get(i));
		}
	}
	
	/**
	 * Adds at most two lines: a failure brief when the receive channel's media processing status
	 * is a failure, then one lock warning; a self-locked result shares the RX-locked text.
	 */
	private static void generateMediaProcessingStatus(final LinkedList<String> toolTipLines, final IRxChannel rxChannel, final ISubscribable tx, final ResourceBundle bundle) {
		final ITxChannel txChannel = tx instanceof ITxChannel ? (ITxChannel) tx : null;
		final int rxMediaProcessingStatus = rxChannel.getMediaProcessingStatus();
		
		if (MediaProcessingStatus.isFailure(rxMediaProcessingStatus)) {
			toolTipLines.add(ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.mediaProcessingError.desc.tooltip") + ": " + MediaProcessingStatus.getBriefString(rxChannel));
		}
		
		int lockStatus = getLockStatus(rxChannel, txChannel);
		 
		if (lockStatus == STATUS_INVALID_BOTH_LOCKED) {
			toolTipLines.add(ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.cannotChangeLockedBoth.desc.tooltip"));
		} else if (lockStatus == STATUS_INVALID_RX_LOCKED || lockStatus == STATUS_INVALID_SELF_LOCKED) {
			toolTipLines.add(ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.cannotChangeLockedRX.desc.tooltip"));
		} else if (lockStatus == STATUS_INVALID_TX_LOCKED) {
			toolTipLines.add(ResourceBundleUtils.getString(bundle, "controller.status.subscription.grid.cannotChangeLockedTX.desc.tooltip"));
		}
	}
	
	private static String generateTooltipTxRxDescription(final IRxChannel rxChannel) {
		final StringBuilder sb = new StringBuilder();
		sb.append(getFullName(rxChannel));
		
		final ISubscription subscription = rxChannel.getSubscription();
		if (subscription != null) {
			// The arrow is written as an HTML entity because the whole tooltip is rendered as
			// HTML, where it shows as "<-".
			sb.append(" &lt;- ");

			sb.append(subscription.toFriendlyString(rxChannel.getDeviceName(), false));
		}
		
		return sb.toString();
	}	

	private static String getFullName(final IRxChannel rxChannel) {
		return rxChannel.getName() + "@" + rxChannel.getParent().getParent().getDevice().getName();
	}
	
	/**
	 * The order matters: the self test runs before the receive lock is read. A locked shared
	 * device gives 1003, a locked TX with an unlocked RX gives 1001, and two locked devices give
	 * 1004. A non-channel tx makes txLocked false, so only the RX state counts.
	 */
	private static int getLockStatus(final IRxChannel rxChannel, final ISubscribable tx) {
		final ITxChannel txChannel = tx instanceof ITxChannel ? (ITxChannel) tx : null;
		
		final IDevice rxDevice = rxChannel != null ? rxChannel.getParent().getParent().getDevice() : null;
		final IDevice txDevice = txChannel != null ? txChannel.getParent().getParent().getDevice() : null;
		
		final boolean txLocked = txDevice != null && DeviceUtils.isLocked(txDevice);
		
		if (txLocked && rxDevice == txDevice) {
			// The devices are the same, and it is locked.  Self-subscription so we don't even care what the RX device lock state is.
			return STATUS_INVALID_SELF_LOCKED;
		}
		
		final boolean rxLocked = rxDevice != null && DeviceUtils.isLocked(rxDevice);

		if (txLocked && !rxLocked) {
			return STATUS_INVALID_TX_LOCKED;
		} else if (!txLocked && rxLocked) {
			return STATUS_INVALID_RX_LOCKED;
		}
		
		return txLocked && rxLocked ? STATUS_INVALID_BOTH_LOCKED : STATUS_NEITHER_LOCKED;
	}
}
