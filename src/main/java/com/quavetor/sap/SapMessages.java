/*
 * Builds and reads SAP packets made of a flag byte, an authentication length byte, a 16-bit
 * message ID hash, the originating IPv4 or IPv6 address, a NUL-terminated MIME type and a UTF-8
 * payload. createAnnouncement and createDeletion both go through createSapPacket, differing only
 * in the message-type flag; that method always writes "application/sdp" and no authentication
 * data. parse walks the same layout back into a ParsedSapMessage. The remaining static helpers
 * each call parse and turn its IllegalArgumentException into a fallback value, and no state is
 * kept between calls.
 */
package com.quavetor.sap;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class SapMessages {

    private static final String MIME_SDP = "application/sdp";

    /**
     * The version sits in the top three bits of the flag byte, so version 1 becomes 0x20. The flag
     * constants below are bit positions, not masks, and are always used as 1 << position; for
     * example FLAG_A gives 0x10.
     */
    private static final int V_SHIFT = 5;
    private static final int FLAG_A = 4;
    private static final int FLAG_R = 3;
    private static final int FLAG_T = 2;
    private static final int FLAG_E = 1;
    private static final int FLAG_C = 0;

    public static class ParsedSapMessage {
        public final int version;
        public final boolean ipv6;
        public final boolean reserved;
        public final boolean messageType;
        public final boolean encrypted;
        public final boolean compressed;
        public final int authLength;
        public final int messageIdHash;
        public final byte[] originatingSource;
        public final String mimeType;
        public final String payload;

        public ParsedSapMessage(int version, boolean ipv6, boolean reserved,
                                  boolean messageType, boolean encrypted, boolean compressed,
                                  int authLength, int messageIdHash, byte[] originatingSource,
                                  String mimeType, String payload) {
            this.version = version;
            this.ipv6 = ipv6;
            this.reserved = reserved;
            this.messageType = messageType;
            this.encrypted = encrypted;
            this.compressed = compressed;
            this.authLength = authLength;
            this.messageIdHash = messageIdHash;
            // Cloning keeps later changes to the caller's array from showing through; a null array
            // fails here with a NullPointerException.
            this.originatingSource = originatingSource.clone();
            this.mimeType = mimeType;
            this.payload = payload;
        }

        @Override
        public String toString() {
            // The message type is shown as "deletion" or "announcement", and payloadLength counts
            // decoded chars, not wire bytes.
            return String.format("SapMessage{version=%d, ipv6=%s, messageType=%s, messageIdHash=%d, " +
                               "originatingSource=%s, mimeType='%s', payloadLength=%d}",
                               version, ipv6, messageType ? "deletion" : "announcement",
                               messageIdHash, Arrays.toString(originatingSource), mimeType, payload.length());
        }

        public boolean isDeletion() {
            return messageType;
        }

        public Object getPayload() {
            return payload;
        }

        public Integer getMessageId() {
            return messageIdHash;
        }

        public InetAddress getSourceAddress() throws UnknownHostException {
            return InetAddress.getByAddress(originatingSource);
        }

        public String getMimeType() {
            return mimeType;
        }

        public boolean isIpv6Address() {
            return ipv6;
        }
    }

    public static byte[] createAnnouncement(int messageId, List<String> sdpLines, InetAddress sourceAddress) {
        return createSapPacket(messageId, sdpLines, sourceAddress, false);
    }

    public static byte[] createDeletion(int messageId, List<String> sdpLines, InetAddress sourceAddress) {
        return createSapPacket(messageId, sdpLines, sourceAddress, true);
    }

    private static byte[] createSapPacket(int messageId, List<String> sdpLines, InetAddress sourceAddress, boolean isDeletion) {
        // The ID is written with putShort, so it must fit in unsigned 16 bits; 65535 goes out as
        // 0xFFFF and parse reads it back as 65535 through its & 0xFFFF mask.
        if (messageId < 0 || messageId > 0xFFFF) {
            throw new IllegalArgumentException("Message ID must be between 0 and 65535");
        }
        if (sdpLines == null || sdpLines.isEmpty()) {
            throw new IllegalArgumentException("SDP lines cannot be null or empty");
        }
        if (sourceAddress == null) {
            throw new IllegalArgumentException("Source address cannot be null");
        }

        // Lines are joined with CRLF and a final CRLF is added only if missing, so ["v=0", "s=x"]
        // becomes "v=0\r\ns=x\r\n".
        String sdpContent = String.join("\r\n", sdpLines);
        if (!sdpContent.endsWith("\r\n")) {
            sdpContent += "\r\n";
        }

        byte[] sdpBytes = sdpContent.getBytes(StandardCharsets.UTF_8);
        byte[] mimeBytes = MIME_SDP.getBytes(StandardCharsets.US_ASCII);
        byte[] sourceBytes = sourceAddress.getAddress();

        if (sourceBytes.length != 4 && sourceBytes.length != 16) {
            throw new IllegalArgumentException("Only IPv4 and IPv6 addresses are supported");
        }
        
        // Four header bytes, the address, the MIME type, its NUL and the SDP; with IPv4 that is 4
        // + 4 + 15 + 1 = 24 bytes plus the SDP. The buffer is filled exactly, so array() returns
        // the whole packet with no trailing zeros.
        int packetSize = 4 + sourceBytes.length + mimeBytes.length + 1 + sdpBytes.length;
        ByteBuffer buffer = ByteBuffer.allocate(packetSize);


        // Version 1 is 0x20; IPv6 adds 0x10 and deletion adds 0x04, so an IPv6 deletion starts
        // with 0x34.
        int flags = (1 << V_SHIFT);
        
        if (sourceAddress.getAddress().length == 16) {
            flags |= (1 << FLAG_A);
        }
        
        if (isDeletion) {
            flags |= (1 << FLAG_T);
        }

        buffer.put((byte) flags);

        // An authentication length of zero means no authentication words follow the address.
        buffer.put((byte) 0);

        buffer.putShort((short) messageId);

        buffer.put(sourceBytes);

        buffer.put(mimeBytes);
        buffer.put((byte) 0);

        buffer.put(sdpBytes);
        
        return buffer.array();
    }
    
    public static ParsedSapMessage parse(byte[] messageBytes) {
        // Eight bytes cover the four header bytes plus an IPv4 address; the longer IPv6 case is
        // checked once the A flag is known.
        if (messageBytes == null || messageBytes.length < 8) {
            throw new IllegalArgumentException("SAP message too short (minimum 8 bytes required)");
        }
        
        ByteBuffer buffer = ByteBuffer.wrap(messageBytes);
        
        // Masking with 0xFF undoes sign extension so bit tests see the raw byte.
        int flags = buffer.get() & 0xFF;
        
        int version = (flags >> V_SHIFT) & 0x07;
        boolean ipv6 = (flags & (1 << FLAG_A)) != 0;
        boolean reserved = (flags & (1 << FLAG_R)) != 0;
        boolean messageType = (flags & (1 << FLAG_T)) != 0;
        boolean encrypted = (flags & (1 << FLAG_E)) != 0;
        boolean compressed = (flags & (1 << FLAG_C)) != 0;
        
        int authLength = buffer.get() & 0xFF;
        
        int messageIdHash = buffer.getShort() & 0xFFFF;
        
        // Only a top-three-bit value of 1 is accepted, and this runs after the whole header has
        // been read.
        if (version != 1) {
            throw new IllegalArgumentException("Unsupported SAP version: " + version);
        }
        
        // The address size comes from the A flag alone, not from the packet length.
        int addressLength = ipv6 ? 16 : 4;
        if (buffer.remaining() < addressLength) {
            throw new IllegalArgumentException("Message too short for source address");
        }
        
        byte[] originatingSource = new byte[addressLength];
        buffer.get(originatingSource);
        
        // The length counts 32-bit words, so a value of 2 skips 8 bytes; the data is skipped,
        // never checked.
        if (authLength > 0) {
            if (buffer.remaining() < authLength * 4) {
                throw new IllegalArgumentException("Message too short for authentication data");
            }
            buffer.position(buffer.position() + authLength * 4);
        }
        
        // The MIME type runs up to a NUL byte. Without one it takes the rest of the message and
        // the payload is empty. The type is optional: a payload starting with "v=0" is SDP.
        int pos = buffer.position();
        boolean noType = buffer.remaining() >= 3 && messageBytes[pos] == 'v'
                && messageBytes[pos + 1] == '=' && messageBytes[pos + 2] == '0';
        StringBuilder mimeBuilder = new StringBuilder();
        while (!noType && buffer.hasRemaining()) {
            byte b = buffer.get();
            if (b == 0) {
                break;
            }
            mimeBuilder.append((char) b);
        }
        // When the type is implied, the buffer has not moved, so the payload keeps its leading
        // "v=0".
        String mimeType = noType ? MIME_SDP : mimeBuilder.toString();
        
        byte[] payloadBytes = new byte[buffer.remaining()];
        buffer.get(payloadBytes);
        // Decoding replaces malformed UTF-8 sequences with replacement characters rather than
        // failing.
        String payload = new String(payloadBytes, StandardCharsets.UTF_8);

        return new ParsedSapMessage(version, ipv6, reserved, messageType, encrypted, compressed,
                                  authLength, messageIdHash, originatingSource, mimeType, payload);
    }
    
    /**
     * Returns true exactly when parse returns without an IllegalArgumentException.
     */
    public static boolean isValidSapMessage(byte[] messageBytes) {
        try {
            parse(messageBytes);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    public static String extractSdpContent(byte[] messageBytes) {
        try {
            ParsedSapMessage parsed = parse(messageBytes);
            // Only an exact "application/sdp" match passes, which includes packets whose type was
            // implied by a leading "v=0".
            if (!MIME_SDP.equals(parsed.mimeType)) {
                return null;
            }
            return parsed.payload;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    /**
     * -1 cannot clash with a real ID, since parsed IDs always lie between 0 and 65535.
     */
    public static int getMessageId(byte[] messageBytes) {
        try {
            ParsedSapMessage parsed = parse(messageBytes);
            return parsed.messageIdHash;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
    
    /**
     * false stands both for an announcement and for bytes that do not parse.
     */
    public static boolean isDeletionMessage(byte[] messageBytes) {
        try {
            ParsedSapMessage parsed = parse(messageBytes);
            return parsed.messageType;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
