/*
 * Converts an RtpSubscription to and from a single-line text form. The form is rtp: followed by
 * src, session, slot and dests fields separated by semicolons, with destination host:port pairs
 * joined by a vertical bar. For example, session 42, slot 3 and two destinations become
 * rtp:src=S;session=42;slot=3;dests=H1:P1|H2:P2. deserialize rebuilds the flow identity,
 * destination list and slot from those keys.
 */
package com.quavetor.gui.router;

import com.quavetor.aes67.RtpDestinationAddresses;
import com.quavetor.aes67.RtpFlowIdentity;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class RtpSubscriptionSerializer {
	public static String serialize(RtpSubscription sub) {
		StringBuilder sb = new StringBuilder();
		sb.append("rtp:");
		
		// Append Flow ID
		sb.append("src=").append(sub.getFlowId().getSrcIpAddress()).append(";");
		sb.append("session=").append(sub.getFlowId().getSessionId()).append(";");
		
		// Append Slot ID
		sb.append("slot=").append(sub.getSlotId()).append(";");
		
		// Append Destination Addresses
		String dests = sub.getDestAddrs().getAddresses().stream()
				.map(addr -> addr.getHost() + ":" + addr.getPort())
				.collect(Collectors.joining("|"));
		sb.append("dests=").append(dests);
		
		return sb.toString();
	}
	
	public static RtpSubscription deserialize(String serialized) throws ParseException {
		if (!serialized.startsWith("rtp:")) {
			throw new IllegalArgumentException("Invalid RTP format");
		}
		
		// Remove prefix
		serialized = serialized.substring(4);
		
		// Parse key-value pairs
		Map<String, String> map = new HashMap<>();
		for (String part : serialized.split(";")) {
			// The limit of 2 keeps any further equals signs inside the value; segments without one
			// are skipped, and a repeated key keeps its last value.
			String[] keyValue = part.split("=", 2);
			if (keyValue.length == 2) {
				map.put(keyValue[0], keyValue[1]);
			}
		}
		
		// Parse components
		IpAddress srcIp = IpAddress.parse(map.get("src"));
		// Keys are looked up by name, so field order does not matter; a missing session or slot
		// key passes null here, and the parse method throws NumberFormatException.
		long sessionId = Long.parseLong(map.get("session"));
		int slot = Integer.parseInt(map.get("slot"));
		
		// Parse destinations
		String[] destParts = map.get("dests").split("\\|");
		// A missing dests key makes the split above throw NullPointerException before this stream
		// runs.
		IpSocketAddress[] destAddresses = Arrays.stream(destParts)
				.map(dest -> {
			return IpSocketAddress.parse(dest);
		}).toArray(IpSocketAddress[]::new);
		
		// Create objects
		RtpFlowIdentity flowId = new RtpFlowIdentity(sessionId, srcIp);
		RtpDestinationAddresses destAddrs = new RtpDestinationAddresses(destAddresses);
		
		return new RtpSubscription(slot, flowId, destAddrs);
	}
}
