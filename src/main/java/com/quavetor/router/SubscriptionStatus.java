/*
 * Turns integer subscription status codes into display text along two paths. The localized path
 * builds resource bundle keys from getLocalizationKey and formats the pattern it finds. The
 * built-in English path looks up an IStatusInfo record in STATUS_INFO, which the static block
 * fills once. Both paths treat two groups of codes specially: the NOT_READY codes defer to
 * ExternalStatus for the matching channel, and NO_DATA names the RX channel's media type.
 * getDerivedStatus can turn a connected code into NO_DATA from connection counts, and
 * isConnectedStatus tests for the three connected codes. Every member is static, and the map is
 * written only during class initialization.
 */
package com.quavetor.router;

import com.quavetor.Pair;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.ImmutableStringList;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Maps numeric subscription status codes to localized strings, to built-in English text and to
 * derived states. Codes come in groups: the core states, then template, subscription mode, access,
 * encryption and flow data groups, then two flag bits and NO_DATA.
 */
public class SubscriptionStatus
{
	/**
	 * The first group runs from 0 to 39 and has no constant for 6 or for 11 to 13. Those values,
	 * like any other unlisted number, give "unknown" from getLocalizationKey and null from getName
	 * and from both built-in text methods.
	 */
	public static final int NONE = 0;
	public static final int UNRESOLVED = 1;
	public static final int RESOLVED = 2;
	public static final int RESOLVE_FAIL = 3;
	public static final int SUBSCRIBE_SELF = 4;
	public static final int RESOLVED_NONE = 5;
	public static final int IDLE = 7;
	public static final int IN_PROGRESS = 8;
	public static final int DYNAMIC = 9;
	public static final int STATIC = 10;
	public static final int MANUAL = 14;
	public static final int NO_CONNECTION = 15;
	public static final int CHANNEL_FORMAT = 16;
	public static final int BUNDLE_FORMAT = 17;
	public static final int NO_RX = 18;
	public static final int RX_FAIL = 19;
	public static final int NO_TX = 20;
	public static final int TX_FAIL = 21;
	public static final int QOS_FAIL_RX = 22;
	public static final int QOS_FAIL_TX = 23;
	public static final int TX_REJECTED_ADDR = 24;
	public static final int INVALID_MSG = 25;
	public static final int CHANNEL_LATENCY = 26;
	public static final int CLOCK_DOMAIN = 27;
	public static final int UNSUPPORTED = 28;
	public static final int RX_LINK_DOWN = 29;
	public static final int TX_LINK_DOWN = 30;
	public static final int DYNAMIC_PROTOCOL = 31;
	public static final int INVALID_CHANNEL = 32;
	public static final int TX_SCHEDULER_FAILURE = 33;
	public static final int SUBSCRIBE_SELF_POLICY = 34;
	public static final int TX_NOT_READY = 35;
	public static final int RX_NOT_READY = 36;
	public static final int TX_FANOUT_LIMIT_REACHED = 37;
	public static final int TX_CHANNEL_ENCRYPTED = 38;
	public static final int TX_RESPONSE_UNEXPECTED = 39;

	// Multicast
	public static final int TEMPLATE_MISMATCH_DEVICE = 64;
	public static final int TEMPLATE_MISMATCH_FORMAT = 65;
	public static final int TEMPLATE_MISSING_CHANNEL = 66;
	public static final int TEMPLATE_MISMATCH_CONFIG = 67;
	public static final int TEMPLATE_FULL = 68;

	// Subscription Modes
	public static final int RX_UNSUPPORTED_SUB_MODE = 69;
	public static final int TX_UNSUPPORTED_SUB_MODE = 70;

	// Device access
	public static final int TX_ACCESS_CONTROL_DENIED = 96;
	public static final int TX_ACCESS_CONTROL_PENDING = 97;
	
	// HDCP
	public static final int HDCP_NEGOTIATION_ERROR = 112;
	public static final int RX_ENCRYPTION_UNSUPPORTED = 113;
	public static final int RX_TRANSPORT_UNSUPPORTED = 114;

	// Flow data protocol
	public static final int FLOW_DATA_STATUS_ERROR = 0x80;
	/**
	 * 0x80 and 0x81 are 128 and 129, just above the highest encryption code, 114.
	 */
	public static final int FLOW_DATA_STATUS_PENDING = 0x81;

	/**
	 * 255 is the highest plain code and stays below both flag bits.
	 */
	public static final int SYSTEM_FAIL = 255;

	// flags
	public static final int FLAG_NO_ADVERT = 0x00000100;
	/**
	 * 0x100 and 0x200 are bits 8 and 9, clear of every plain code up to 255. A value that combines
	 * a code with a flag, such as RESOLVED | FLAG_NO_ADVERT = 258, matches no case in
	 * getLocalizationKey, so it gives "unknown". It matches no STATUS_INFO key either, so getName
	 * gives null.
	 */
	public static final int FLAG_NO_DBCP = 0x00000200;

	/**
	 * NO_DATA (0x10000) lies above every other code and flag here, so it cannot clash with them.
	 * Here it is only produced by getDerivedStatus.
	 */
	public static final int NO_DATA = 0x10000;
	
	/**
	 * Lists every constant above, flags included. A new constant must also be added here, in
	 * getLocalizationKey and in STATUS_INFO.
	 */
	public static int values[] = new int[] { NONE, UNRESOLVED, RESOLVED, RESOLVE_FAIL, SUBSCRIBE_SELF, RESOLVED_NONE, IDLE, IN_PROGRESS, DYNAMIC, STATIC, MANUAL, NO_CONNECTION, CHANNEL_FORMAT, BUNDLE_FORMAT, NO_RX, RX_FAIL, NO_TX, TX_FAIL, QOS_FAIL_RX, QOS_FAIL_TX, TX_REJECTED_ADDR, INVALID_MSG, CHANNEL_LATENCY, CLOCK_DOMAIN, UNSUPPORTED,
	    RX_LINK_DOWN, TX_LINK_DOWN, DYNAMIC_PROTOCOL, INVALID_CHANNEL, TX_SCHEDULER_FAILURE, SUBSCRIBE_SELF_POLICY, TX_NOT_READY, RX_NOT_READY, TX_FANOUT_LIMIT_REACHED, TX_CHANNEL_ENCRYPTED, TX_RESPONSE_UNEXPECTED, TEMPLATE_MISMATCH_DEVICE, TEMPLATE_MISMATCH_FORMAT, TEMPLATE_MISSING_CHANNEL,
	    TEMPLATE_MISMATCH_CONFIG, TEMPLATE_FULL, RX_UNSUPPORTED_SUB_MODE, TX_UNSUPPORTED_SUB_MODE, TX_ACCESS_CONTROL_DENIED, TX_ACCESS_CONTROL_PENDING, HDCP_NEGOTIATION_ERROR, RX_ENCRYPTION_UNSUPPORTED, RX_TRANSPORT_UNSUPPORTED, FLOW_DATA_STATUS_ERROR, FLOW_DATA_STATUS_PENDING, SYSTEM_FAIL,
	    FLAG_NO_ADVERT, FLAG_NO_DBCP, NO_DATA };
	
	/**
	 * Returns the fragment used to build resource bundle keys, such as
	 * "device.status.subscription.<key>.tooltip". Renaming a fragment breaks the lookup for that
	 * code in every bundle. Codes with no case return "unknown".
	 */
	public static String getLocalizationKey( int subStatus )
	{
		// Cases are matched by value, so their order here does not matter. Every entry in values
		// has a case, so only numbers outside that array reach the final return.
		switch ( subStatus )
		{
		case NONE:
			return "none";
		case UNRESOLVED:
			return "unresolved";
		case RESOLVED:
			return "resolved";
		case RESOLVED_NONE:
			return "resolvedNone";
		case RESOLVE_FAIL:
			return "resolveFail";
		case IDLE:
			return "idle";
		case IN_PROGRESS:
			return "inProgress";
		case FLAG_NO_ADVERT:
			return "flagNoAdvert";
		case FLAG_NO_DBCP:
			return "flagNoDbcp";
		case TEMPLATE_MISMATCH_DEVICE:
			return "templateMismatchDevice";
		case TEMPLATE_MISMATCH_FORMAT:
			return "templateMismatchFormat";
		case TEMPLATE_MISSING_CHANNEL:
			return "templateMissingChannel";
		case TEMPLATE_MISMATCH_CONFIG:
			return "templateMismatchConfig";
		case TEMPLATE_FULL:
			return "templateFull";
		case HDCP_NEGOTIATION_ERROR:
			return "hdcpNegotiationError";
		case RX_ENCRYPTION_UNSUPPORTED:
			return "rxEncryptionUnsupported";
		case RX_TRANSPORT_UNSUPPORTED:
			return "rxTransportUnsupported";
		case FLOW_DATA_STATUS_ERROR:
			return "flowDataStatusError";
		case FLOW_DATA_STATUS_PENDING:
			return "flowDataStatusPending";
		case NO_DATA:
			return "noData";
		case MANUAL:
			return "manual";
		case DYNAMIC:
			return "dynamic";
		case STATIC:
			return "static";
		case NO_CONNECTION:
			return "noConnection";
		case CHANNEL_FORMAT:
			return "channelFormat";
		case BUNDLE_FORMAT:
			return "bundleFormat";
		case QOS_FAIL_RX:
			return "qosFailRx";
		case QOS_FAIL_TX:
			return "qosFailTx";
		case INVALID_MSG:
			return "invalidMsg";
		case CHANNEL_LATENCY:
			return "channelLatency";
		case SUBSCRIBE_SELF:
			return "subscribeSelf";
		case TX_REJECTED_ADDR:
			return "txRejectedAddr";
		case TX_SCHEDULER_FAILURE:
			return "txSchedulerFailure";
		case RX_FAIL:
			return "rxFail";
		case NO_TX:
			return "noTx";
		case TX_FAIL:
			return "txFail";
		case CLOCK_DOMAIN:
			return "clockDomain";
		case SUBSCRIBE_SELF_POLICY:
			return "subscribeSelfPolicy";
		case SYSTEM_FAIL:
			return "systemFail";
		case RX_UNSUPPORTED_SUB_MODE:
			return "rxUnsupportedSubMode";
		case TX_UNSUPPORTED_SUB_MODE:
			return "txUnsupportedSubMode";
		case NO_RX:
			return "noRx";
		case TX_NOT_READY:
			return "txNotReady";
		case RX_NOT_READY:
			return "rxNotReady";
		case TX_FANOUT_LIMIT_REACHED:
			return "txFanoutLimitReached";
		case TX_CHANNEL_ENCRYPTED:
			return "txChannelEncrypted";
		case RX_LINK_DOWN:
			return "rxLinkDown";
		case TX_LINK_DOWN:
			return "txLinkDown";
		case UNSUPPORTED:
			return "unsupported";
		case TX_RESPONSE_UNEXPECTED:
			return "txResponseUnexpected";
		case TX_ACCESS_CONTROL_DENIED:
			return "txAccessControlDenied";
		case TX_ACCESS_CONTROL_PENDING:
			return "txAccessControlPending";
		case INVALID_CHANNEL:
			return "invalidChannel";
		case DYNAMIC_PROTOCOL:
			return "dynamicProtocol";
		}

		// The fallback still yields a usable fragment, so callers build keys such as
		// "device.status.subscription.unknown.tooltip" rather than failing.
		return "unknown";
	}

	/**
	 * Returns the registered name, or null for codes with no STATUS_INFO entry. The two flag bits
	 * have no entry.
	 */
	public static String getName( int subStatus )
	{
		// The int is boxed to an Integer for the lookup, and the map compares keys by value, so
		// any code with the same number finds the same record.
		IStatusInfo<Pair<IRxChannel, ITxChannel>> record = STATUS_INFO.get( subStatus );
		// Unregistered codes, such as the flags, the gaps or combined values, give null here
		// rather than an exception.
		return record==null?null:record.getName();
	}
	
	/**
	 * Localized short text. The pattern comes from the bundle, with null as the default when the
	 * key is missing. The NOT_READY codes use the external status of the channel when it is
	 * present, and otherwise fall back to the pattern.
	 */
	public static String getBriefString( ResourceBundle rb, int subStatus, IRxChannel rxChannel, ITxChannel txChannel)
	{
		// The key is built before the switch for every code. For RESOLVED (2) it is
		// "device.status.subscription.resolved.tooltip". Because the default is null, a key
		// missing from the bundle makes this method return null for the plain codes.
		String pattern = ResourceBundleUtils.getString( rb, "device.status.subscription." + getLocalizationKey( subStatus ) + ".tooltip", null );

		switch ( subStatus )
		{
		case TX_NOT_READY:
			if ( txChannel!=null )
			{
				// This calls the ExternalStatus overload that takes no bundle, whereas
				// getDescString passes rb to its ExternalStatus call.
				return ExternalStatus.getBriefString( txChannel );
			}
			// With no TX channel, control leaves the switch and the bundle pattern for txNotReady
			// is returned unchanged.
			break;
		case RX_NOT_READY:
			if ( rxChannel!=null )
			{
				return ExternalStatus.getBriefString(rxChannel);
			}
			break;
		// The NO_DATA pattern takes one argument, {0}, filled with the lower-cased media name.
		// With no RX channel, media type 0 is used.
		case NO_DATA:

			// Media type 0 is the fallback when no RX channel is given, so a media name is always
			// looked up.
			int mediaType = 0;
			if ( rxChannel!=null )
			{
				mediaType = rxChannel.getMediaType();
			}
			// MessageFormat treats an apostrophe as a quote character, so bundle text for the
			// noData key needs a doubled apostrophe to show a single one. For example, if the
			// pattern is "No {0} data" and the media name is "Audio", the result is "No audio
			// data".
			pattern = MessageFormat.format( pattern, IDanteMediaConstants.getMediaName( rb, mediaType ).toLowerCase() );
			break;
		}

		// Codes with no case reach this line and return the raw bundle text, or null when the key
		// was missing.
		return pattern;
	}

	/**
	 * Built-in English short text, not localized. Returns null for codes that are not registered.
	 */
	public static String getBriefString( int subStatus, IRxChannel rxChannel, ITxChannel txChannel)
	{
		IStatusInfo<Pair<IRxChannel, ITxChannel>> record = STATUS_INFO.get( subStatus );
		// A new Pair is built on every call, so the context passed to getBriefDesc is never null
		// here, although either channel inside it may be.
		return record==null?null:record.getBriefDesc(new Pair<IRxChannel, ITxChannel>(rxChannel, txChannel));
	}

	/**
	 * Localized long text, one list entry per line. Note that this uses the "controller." key
	 * prefix, not the "device." prefix used by getBriefString.
	 */
	public static ImmutableStringList getDescString( ResourceBundle rb, int subStatus, IRxChannel rxChannel, ITxChannel txChannel, boolean showExternalStatus )
	{
		// For NO_DATA the key becomes "controller.status.subscription.noData.desc.tooltip".
		// Callers must keep the controller and device key families separate in the bundles.
		String pattern = ResourceBundleUtils.getString( rb, "controller.status.subscription." + getLocalizationKey( subStatus ) + ".desc.tooltip", null );
		switch ( subStatus )
		{
		// The external status is used only when the caller asks for it and a TX channel is given.
		// Otherwise a fixed rxTable key is used, not the pattern.
		case TX_NOT_READY:
			// Both arms of this case return, so control never falls through into RX_NOT_READY.
			// With showExternalStatus false, the result does not depend on the channel at all.
			if ( showExternalStatus && ( txChannel!=null ) )
			{
				return new ImmutableStringList( new String[] { ExternalStatus.getBriefString( rb, txChannel ) } );
			}
			else
			{
				// This fixed key sits under the device prefix and uses the two-argument getString,
				// unlike the lookup at the top of the method.
				return new ImmutableStringList( new String[] { ResourceBundleUtils.getString( rb, "device.status.subscription.rxTable.txNotReady.tooltip" ) } );
			}

		case RX_NOT_READY:
			// This mirrors TX_NOT_READY: only the RX channel is consulted, and the TX argument is
			// ignored for this code.
			if ( showExternalStatus && ( rxChannel!=null ) )
			{
				return new ImmutableStringList( new String[] { ExternalStatus.getBriefString( rb, rxChannel ) } );
			}
			else
			{
				return new ImmutableStringList( new String[] { ResourceBundleUtils.getString( rb, "device.status.subscription.rxTable.rxNotReady.tooltip" ) } );
			}
		case NO_DATA:
			// Media type 0 is used when there is no RX channel, as in the brief localized text.
			int mediaType = 0;
			if ( rxChannel!=null )
			{
				mediaType = rxChannel.getMediaType();
			}
			pattern = MessageFormat.format( pattern, IDanteMediaConstants.getMediaName( rb, mediaType ).toLowerCase() );
			// After formatting, NO_DATA joins the shared return below, so its text is split into
			// lines too. split takes a regular expression, which is why the pipe is escaped. An
			// unescaped "|" would match the empty string and split between every character.
			break;
		}

		// Bundle text uses '|' as a line separator. For example, "Resolved|channel found" becomes
		// two entries.
		return new ImmutableStringList( pattern==null?null:pattern.split( "\\|" ) );
	}

	/**
	 * Built-in English long text. Returns null for codes that are not registered.
	 */
	public static ImmutableStringList getDescString( int subStatus, IRxChannel rxChannel, ITxChannel txChannel )
	{
		IStatusInfo<Pair<IRxChannel, ITxChannel>> record = STATUS_INFO.get( subStatus );
		// Any line structure comes from the registered record's getFullDesc, not from '|'
		// splitting. DefaultStatusInfo entries receive their lines as a String array in the static
		// block.
		return record==null?null:record.getFullDesc(new Pair<IRxChannel, ITxChannel>(rxChannel, txChannel));
	}

	/**
	 * Only DYNAMIC, STATIC and MANUAL count as connected. NO_DATA does not count, even though
	 * getDerivedStatus derives it from these three.
	 */
	public static boolean isConnectedStatus( int subStatus )
	{
		// SUBSCRIBE_SELF, whose long text reads "Connected (self)", is not counted as connected
		// here.
		return ( subStatus==DYNAMIC ) || ( subStatus==STATIC ) || ( subStatus==MANUAL );
	}

	/**
	 * A connected status whose receiver has connections but whose transmitter reports none is
	 * shown as NO_DATA. For example, STATIC with rx=2 and tx=0 gives NO_DATA, while rx=2 and tx=1
	 * stays STATIC. All other codes pass through unchanged.
	 */
	public static int getDerivedStatus( int subStatus, byte rxConnections, byte txConnections )
	{
		// MANUAL falls into the shared test, and when the test fails, control leaves the switch
		// without a break. Codes such as IN_PROGRESS with rx=2 and tx=0 stay IN_PROGRESS.
		switch ( subStatus )
		{
		case DYNAMIC:
		case STATIC:
		case MANUAL:
			// The counts are signed bytes, so rxConnections>0 holds only for 1 to 127.
			if ( ( rxConnections>0 ) && ( txConnections==0 ) )
			{
				// txConnections must be exactly zero. A negative value such as -1 keeps the
				// connected code, for example STATIC with rx=2 and tx=-1 stays STATIC.
				return NO_DATA;
			}
		}

		// Every input that does not meet the NO_DATA test is returned unchanged, including NO_DATA
		// itself and unknown numbers.
		return subStatus;
	}

	// all subscription status info
	private static final Map<Integer, IStatusInfo<Pair<IRxChannel, ITxChannel>>> STATUS_INFO = new HashMap<Integer, IStatusInfo<Pair<IRxChannel, ITxChannel>>>();

	/**
	 * Registers one entry per status code, flags excepted. Simple codes take a fixed name, short
	 * text and long text lines. The others override getBriefDesc to build text from the channel
	 * pair.
	 */
	static
	{
		// Each DefaultStatusInfo takes a name, a short text and the long text lines, in that
		// order. Keys are unique across the block, so no put replaces an earlier one.
		STATUS_INFO.put( NONE, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "NONE", "none", new String[] { "No subscription for this channel" } ) );
		STATUS_INFO.put( UNRESOLVED, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "UNRESOLVED", "Subscription unresolved", new String[] { "Unresolved", "cannot find this channel on the network" } ) );
		STATUS_INFO.put( RESOLVED, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "RESOLVED", "Subscription resolved", new String[] { "Resolved", "channel found; preparing to create flow" } ) );
		// RESOLVED_NONE registers the name "UNRESOLVED", the same as code 1. getName therefore
		// returns "UNRESOLVED" for both 1 and 5, and a name cannot be mapped back to a single
		// code.
		STATUS_INFO.put( RESOLVED_NONE, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "UNRESOLVED", "Unresolved: channel not present", new String[] { "Unresolved", "this channel is not present on the network" } ) );
		STATUS_INFO.put( RESOLVE_FAIL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "RESOLVE_FAIL", "Can't resolve subscription", new String[] { "Resolve failed", "received an unexpected error when trying to resolve this channel" } ) );

		STATUS_INFO.put( SUBSCRIBE_SELF, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "SUBSCRIBE_SELF", "Subscribed to own signal", new String[] { "Connected (self)" } ) );
		STATUS_INFO.put( IDLE, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "IDLE", "Subscription idle", new String[] { "Flow creation idle", "Insufficient information to create flow" } ) );
		STATUS_INFO.put( IN_PROGRESS, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "IN_PROGRESS", "Subscription in progress", new String[] { "Flow creation in progress", "communicating with transmitter to create flow" } ) );
		// The three connected codes differ in their text: DYNAMIC reads unicast, STATIC reads
		// multicast and MANUAL reads manually configured. getDerivedStatus may replace any of them
		// with NO_DATA.
		STATUS_INFO.put( DYNAMIC, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "DYNAMIC", "Connected (Unicast)", new String[] { "Connected (unicast)" } ) );
		STATUS_INFO.put( STATIC, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "STATIC", "Connected (Multicast)", new String[] { "Connected (multicast)" } ) );
		STATUS_INFO.put( MANUAL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "MANUAL", "Manually Configured", new String[] { "Manually Configured" } ) );
		STATUS_INFO.put( NO_CONNECTION, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "NO_CONNECTION", "No connection", new String[] { "No connection", "could not communicate with transmitter" } ) );
		STATUS_INFO.put( CHANNEL_FORMAT, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "CHANNEL_FORMAT", "Incorrect channel format", new String[] { "Incorrect channel format", "source and destination channels do not match" } ) );
		STATUS_INFO.put( BUNDLE_FORMAT, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "BUNDLE_FORMAT", "Incorrect flow format", new String[] { "Incorrect multicast flow format", "flow format incompatible with receiver" } ) );
		STATUS_INFO.put( NO_RX, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "NO_RX", "No Receive flows", new String[] { "No more flows (RX)", "receiver cannot support any more flows",
		    "Is receiver subscribed to too many different devices?" } ) );
		STATUS_INFO.put( RX_FAIL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "RX_FAIL", "Receive failure", new String[] { "Receiver setup failed", "unexpected error on receiver" } ) );
		STATUS_INFO.put( NO_TX, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "NO_TX", "No Transmit flows", new String[] { "No more flows (TX)", "transmitter cannot support any more flows",
		    "Reduce fan out by unsubscribing receivers or switching to multicast." } ) );
		STATUS_INFO.put( TX_FAIL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_FAIL", "Transmit failure", new String[] { "Transmitter setup failed", "unexpected error on transmitter" } ) );
		STATUS_INFO.put( QOS_FAIL_RX, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "QOS_FAIL_RX", "Receive bandwidth exceeded", new String[] { "Receive bandwidth exceeded", "receiver can't reliably support any more inbound flows",
		    "Reduce number of subscriptions or look for excessive multicast." } ) );
		STATUS_INFO.put( QOS_FAIL_TX, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "QOS_FAIL_TX", "Transmit bandwidth exceeded", new String[] { "Transmit bandwidth exceeded",
		    "transmitter can't reliably support any more outbound flows", "Reduce fan out by unsubscribing receivers or switching to multicast." } ) );
		STATUS_INFO.put( TX_REJECTED_ADDR, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_REJECTED_ADDR", "Subscription address rejected by transmitter", new String[] { "Transmitter rejected address",
		    "transmitter can't talk to receiver's address", "Check for address change on transmitter or receiver." } ) );
		STATUS_INFO.put( INVALID_MSG, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "INVALID_MSG", "Subscription message rejected by transmitter", new String[] { "Transmitter rejected message",
		    "transmitter can't understand receiver's request" } ) );
		STATUS_INFO.put( CHANNEL_LATENCY, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "CHANNEL_LATENCY", "No suitable channel latency", new String[] { "Incorrect channel latencies",
		    "source demands more latency than the receiver has available" } ) );

		STATUS_INFO.put( CLOCK_DOMAIN, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "CLOCK_DOMAIN", "Mismatched clock domains", new String[] { "Mismatched clock domains",
		    "The transmitter and receiver are not part of the same clock domain" } ) );

		STATUS_INFO.put( UNSUPPORTED, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "UNSUPPORTED", "Unsupported feature", new String[] { "Unsupported feature",
		    "The subscription cannot be completed as it requires features that are not supported on this device" } ) );

		STATUS_INFO.put( RX_LINK_DOWN, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "RX_LINK_DOWN", "RX link down", new String[] { "RX link down", "The subscription cannot be completed as RX link is down" } ) );

		STATUS_INFO.put( TX_LINK_DOWN, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_LINK_DOWN", "TX link down", new String[] { "TX link down", "The subscription cannot be completed as TX link is down" } ) );

		STATUS_INFO.put( DYNAMIC_PROTOCOL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "DYNAMIC_PROTOCOL", "Dynamic Protocol", new String[] { "Dynamic Protocol", "Dynamic Protocol" } ) );
		STATUS_INFO.put( INVALID_CHANNEL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "INVALID_CHANNEL", "Invalid Channel", new String[] { "Invalid Channel", "the subscription cannot be completed as channel is invalid" } ) );

		STATUS_INFO.put( TEMPLATE_MISMATCH_DEVICE, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TEMPLATE_MISMATCH_DEVICE", "The receive channel's subscription does not match the templates TX device", new String[] { "Template mismatch (device)" } ) );
		STATUS_INFO.put( TEMPLATE_MISMATCH_FORMAT, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TEMPLATE_MISMATCH_FORMAT", "The receive channel's available audio formats do not match the template's audio format", new String[] { "Template mismatch (format)" } ) );

		STATUS_INFO.put( TEMPLATE_MISSING_CHANNEL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TEMPLATE_MISSING_CHANNEL", "The receive channel's subscription is not a part of the given multicast template", new String[] { "Template missing channel" } ) );
		STATUS_INFO.put( TEMPLATE_MISMATCH_CONFIG, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TEMPLATE_MISMATCH_CONFIG", "The receive channel's resolved information conflicts with the multicast templates resolved information", new String[] { "Template mismatch (config)" } ) );
		STATUS_INFO.put( TEMPLATE_FULL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TEMPLATE_FULL", "The receive channel's template is already full", new String[] { "Template full" } ) );
		STATUS_INFO.put( SYSTEM_FAIL, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "SYSTEM_FAIL", "System failure", new String[] { "Incorrect multicast flow format", "flow format incompatible with receiver" } ) );

		STATUS_INFO.put( TX_SCHEDULER_FAILURE, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_SCHEDULER_FAILURE", "TX Scheduler failure", new String[] { "TX Scheduler failure", "This is most often caused by a receiver with  < 1ms unicast latency subscribing to a transmitter on a 100MB connection" } ) );
		STATUS_INFO.put( SUBSCRIBE_SELF_POLICY, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "SUBSCRIBE_SELF_POLICY", "Subscription to own signal disallowed by device", new String[] { "Policy failure for subscription to self", "The device does not support local subscriptions for the given transmit and receive channels." } ) );

		// The brief text comes from the TX channel's external status, with a fixed English line
		// when no TX channel is given.
		STATUS_INFO.put( TX_NOT_READY, new AbstractStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_NOT_READY" )
		{
			// Only getBriefDesc is overridden here. The long text comes from AbstractStatusInfo,
			// which receives nothing but the name.
			@Override
			public String getBriefDesc( Pair<IRxChannel, ITxChannel> context )
			{
				// The TX channel is the second element of the pair. getBriefString(int, ...)
				// builds the pair as (rx, tx).
				ITxChannel txChannel = context.getSecond();
				if ( txChannel!=null )
				{
					return ExternalStatus.getBriefString( txChannel );
				}
				else
				{
					// This English fallback appears only on the built-in path. The localized path
					// uses the bundle instead.
					return "There is an external issue with TX";
				}
			}
		} );

		// Same as TX_NOT_READY, but uses the RX channel.
		STATUS_INFO.put( RX_NOT_READY, new AbstractStatusInfo<Pair<IRxChannel, ITxChannel>>( "RX_NOT_READY" )
		{
			@Override
			public String getBriefDesc( Pair<IRxChannel, ITxChannel> context )
			{
				// The RX channel is the first element of the pair, so this reads getFirst where
				// TX_NOT_READY reads getSecond.
				IRxChannel rxChannel = context.getFirst();
				if ( rxChannel!=null )
				{
					return ExternalStatus.getBriefString( rxChannel );
				}
				else
				{
					return "There is an external issue with RX";
				}
			}
		} );

		// This code and the two after it ignore the context and always return a fixed sentence.
		STATUS_INFO.put( TX_FANOUT_LIMIT_REACHED, new AbstractStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_FANOUT_LIMIT_REACHED" )
		{
			@Override
			public String getBriefDesc( Pair<IRxChannel, ITxChannel> context )
			{
				return "TX device cannot support additional unicast flows";
			}
		} );

		STATUS_INFO.put( TX_CHANNEL_ENCRYPTED, new AbstractStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_CHANNEL_ENCRYPTED" )
		{
			@Override
			public String getBriefDesc( Pair<IRxChannel, ITxChannel> context )
			{
				return "RX device does not support the signal encryption";
			}
		} );

		STATUS_INFO.put( TX_RESPONSE_UNEXPECTED, new AbstractStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_RESPONSE_UNEXPECTED" )
		{
			@Override
			public String getBriefDesc( Pair<IRxChannel, ITxChannel> context )
			{
				return "Unexpected response from TX device";
			}
		} );

		// Access control and subscription mode entries take ordinary name, short text and line
		// arguments, like the core codes.
		STATUS_INFO.put( TX_ACCESS_CONTROL_DENIED, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_ACCESS_CONTROL_DENIED", "TX Access control denied", new String[] { "TX device refused the subscription",
		    "The TX device may not allow the subscription because it is locked." } ) );
		STATUS_INFO.put( TX_ACCESS_CONTROL_PENDING, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_ACCESS_CONTROL_PENDING", "TX Access control pending", new String[] { "Access control is pending",
		    "The TX device is awaiting authorisation for the subscription." } ) );
		
		STATUS_INFO.put( HDCP_NEGOTIATION_ERROR, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "HDCP_NEGOTIATION_ERROR", "HDCP Negotiation Error", new String[] { "An error occurred during HDCP key negotiation." } ) );
		STATUS_INFO.put( RX_ENCRYPTION_UNSUPPORTED, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "RX_ENCRYPTION_UNSUPPORTED", "RX encryption unsupported", new String[] { "TX requires encryption but RX does not support any of the requested encryption schemes." } ) );
		STATUS_INFO.put( RX_TRANSPORT_UNSUPPORTED, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "RX_TRANSPORT_UNSUPPORTED", "RX transport unsupported", new String[] { "TX requires a transport protocol but RX does not support it." } ) );
		
		STATUS_INFO.put( FLOW_DATA_STATUS_ERROR, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "FLOW_DATA_STATUS_ERROR", "Flow Data Status Error", new String[] { "One or more flow data statuses resolved to an error" } ) );
		STATUS_INFO.put( FLOW_DATA_STATUS_PENDING, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "FLOW_DATA_STATUS_PENDING", "Flow Data Status Pending", new String[] { "Waiting on one or more flow data statuses to be resolved" } ) );

		STATUS_INFO.put( RX_UNSUPPORTED_SUB_MODE, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "RX_UNSUPPORTED_SUB_MODE", "RX Unsupported Subscription Mode", new String[] { "Unsupported subscription mode on RX", "The RX device does not support a compatible subscription mode." } ) );
		STATUS_INFO.put( TX_UNSUPPORTED_SUB_MODE, new DefaultStatusInfo<Pair<IRxChannel, ITxChannel>>( "TX_UNSUPPORTED_SUB_MODE", "TX Unsupported Subscription Mode", new String[] { "Unsupported subscription mode on TX", "The TX device does not support a compatible subscription mode." } ) );

		// Requires a non-null RX channel in the context. Its media type indexes DANTE_MEDIA_NAMES
		// directly, so it must be a valid index into that array.
		STATUS_INFO.put( NO_DATA, new AbstractStatusInfo<Pair<IRxChannel, ITxChannel>>( "NO_DATA" )
		{
			@Override
			public String getBriefDesc( Pair<IRxChannel, ITxChannel> context )
			{
				// Unlike the localized path, there is no media type 0 fallback and no bundle
				// lookup. The name is read straight from the array.
				StringBuilder res = new StringBuilder();

				IRxChannel rxChannel = context.getFirst();
				int mediaType = rxChannel.getMediaType();
				// If the array entry is "Audio", the result is "No audio data.", with the name
				// lower-cased.
				res.append( "No " ).append( IDanteMediaConstants.DANTE_MEDIA_NAMES[mediaType].toLowerCase() ).append( " data." );
				return res.toString();
			}
		} );

	}

	// get all known subscription status names
	public static String[] getSubscriptionStatusNames()
	{
		// Each registered code contributes one name, so "UNRESOLVED" appears twice, and the flags
		// contribute none.
		ArrayList<String> names = new ArrayList<String>();
		Set<Integer> keys = STATUS_INFO.keySet();
		// Iteration follows the HashMap's own order, not the registration order or the numeric
		// order of the codes.
		for ( Integer i : keys )
		{
			IStatusInfo<Pair<IRxChannel, ITxChannel>> value = STATUS_INFO.get( i );
			names.add( value.getName() );
		}
		// Passing an empty array lets toArray allocate a String array of the right size.
		return names.toArray( new String[0] );
	}
}
