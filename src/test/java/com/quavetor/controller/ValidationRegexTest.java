/*
 * Checks the SDP parser's reading of a multicast session description and its rejection of bad
 * values. It also checks three ValidationRegex patterns for IPv4 addresses, 16-bit port numbers
 * and host names. Pattern checks use matches(), so each pattern must cover the whole string.
 */
package com.quavetor.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.sdp.SdpDocument;

import org.junit.jupiter.api.Test;

class ValidationRegexTest
{
    /**
     * A minimal multicast session: the origin line carries a unicast address, the connection line
     * a multicast address with /32 after it, and the media line port 5004.
     */
    private static final String MULTICAST_SDP = "v=0\n"
            + "o=- 1311738121 1311738121 IN IP4 192.168.1.10\n"
            + "s=Stage 1\n"
            + "c=IN IP4 239.69.1.2/32\n"
            + "t=0 0\n"
            + "m=audio 5004 RTP/AVP 97\n"
            + "a=rtpmap:97 L24/48000/2\n";

    @Test
    void multicastSdpIsReadWithAddressTtlAndPortChecked() throws Exception
    {
        SdpDocument sdp = new SdpDocument(MULTICAST_SDP);
        // The connection address comes back as four int octets, with the /32 suffix read as the
        // TTL.
        assertArrayEquals(new int[] { 239, 69, 1, 2 }, sdp.getConnection().baseMulticastAddress);
        assertEquals(32, sdp.getConnection().ttl);
        assertEquals(5004, sdp.getMediaDescriptors().get(0).media.port);

        // Each bad origin address is swapped in: an octet above 255, an octet with a leading zero,
        // and only three octets.
        for (String bad : new String[] { "192.168.1.256", "192.168.01.10", "192.168.1" })
        {
            assertThrows(SdpDocument.SdpException.class,
                    () -> new SdpDocument(MULTICAST_SDP.replace("192.168.1.10", bad)), bad);
        }
        // A TTL of 256 is rejected, so the accepted range stops at 255.
        assertThrows(SdpDocument.SdpException.class, () -> new SdpDocument(MULTICAST_SDP.replace("/32", "/256")));
        // 5004 appears only on the media line, so this puts 65536, one past the 16-bit maximum,
        // into the port alone.
        assertThrows(SdpDocument.SdpException.class, () -> new SdpDocument(MULTICAST_SDP.replace("5004", "65536")));
    }

    @Test
    void multicastFlowAddressAndPortAsThePaneChecksThem()
    {
        assertTrue(ValidationRegex.IP_V4_PATTERN.matcher("239.255.0.1").matches());
        assertTrue(ValidationRegex.IP_V4_PATTERN.matcher("0.0.0.0").matches());
        assertFalse(ValidationRegex.IP_V4_PATTERN.matcher("239.255.0.").matches());
        assertFalse(ValidationRegex.IP_V4_PATTERN.matcher("239.255.0.1.2").matches());
        // A leading space fails because matches() needs the whole input to match, not a part of
        // it.
        assertFalse(ValidationRegex.IP_V4_PATTERN.matcher(" 239.255.0.1").matches());

        assertTrue(ValidationRegex.UINT16_PATTERN.matcher("0").matches());
        assertTrue(ValidationRegex.UINT16_PATTERN.matcher("65535").matches());
        assertFalse(ValidationRegex.UINT16_PATTERN.matcher("65536").matches());
        assertFalse(ValidationRegex.UINT16_PATTERN.matcher("-1").matches());
        // A leading zero is rejected even though 08000 would fit in 16 bits, as are a sign and the
        // empty string.
        assertFalse(ValidationRegex.UINT16_PATTERN.matcher("08000").matches());
        assertFalse(ValidationRegex.UINT16_PATTERN.matcher("").matches());
    }

    @Test
    void endpointHostIsAHostNameOrDottedAddress()
    {
        // Single labels, dotted names, hyphens inside a label and a dotted address are all
        // accepted.
        for (String good : new String[] { "ddm", "ddm.studio.local", "ddm-1.studio.local", "10.0.0.1" })
        {
            assertTrue(ValidationRegex.HOSTNAME_PATTERN.matcher(good).matches(), good);
        }
        // Rejected in order: empty input, a hyphen at the start or end of a label, an empty label,
        // a trailing dot, a space and an underscore.
        for (String bad : new String[] { "", "-ddm.local", "ddm-.local", "ddm..local", "ddm.local.", "ddm local", "ddm_1" })
        {
            assertFalse(ValidationRegex.HOSTNAME_PATTERN.matcher(bad).matches(), bad);
        }
    }
}
