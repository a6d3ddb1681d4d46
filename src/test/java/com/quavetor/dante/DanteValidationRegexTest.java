/*
 * Checks the device-name and channel-name patterns of DanteValidationRegex against names at and
 * past their limits. It also checks that an instance id written by the backend JsonDevice is read
 * back by the frontend JsonDevice after a trip through JSON text. Malformed id strings put into
 * that text must read as null rather than fail.
 */
package com.quavetor.dante;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.conmon.InstanceId;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonParser;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.util.Id64;

import org.junit.jupiter.api.Test;

class DanteValidationRegexTest
{
    @Test
    void deviceNamesAreLettersDigitsAndInnerHyphensUpTo31()
    {
        // One character and exactly 31 characters are both accepted, and hyphens are allowed
        // between other characters.
        for (String good : new String[] { "a", "Stage-Box-1", "a-1", "a".repeat(31) })
        {
            assertTrue(DanteValidationRegex.DEVICE_NAME_REGEX_C.matcher(good).matches(), good);
            // Only valid names are checked against the subscription pattern; it must accept at
            // least everything a device name may be.
            assertTrue(DanteValidationRegex.SUBSCRIPTION_DEVICE_NAME_REGEX_C.matcher(good).matches(), good);
        }
        // Rejected: empty, a hyphen at either end, a space, a dot, an at sign, and 32 characters.
        for (String bad : new String[] { "", "-a", "a-", "a b", "a.b", "a@b", "a".repeat(32) })
        {
            assertFalse(DanteValidationRegex.DEVICE_NAME_REGEX_C.matcher(bad).matches(), bad);
        }
    }

    @Test
    void channelNamesAreUpTo31CharactersWithoutAtOrControls()
    {
        // Spaces, digits only and parentheses are allowed in channel names, up to 31 characters.
        for (String good : new String[] { "01", "Mic 1", "Vox (L)", "x".repeat(31) })
        {
            assertTrue(DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(good).matches(), good);
        }
        // The at sign and control characters such as tab are refused, as are empty names and 32
        // characters.
        for (String bad : new String[] { "", "Mic@Stage", "Mic\t1", "x".repeat(32) })
        {
            assertFalse(DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(bad).matches(), bad);
        }
    }

    @Test
    void instanceIdWrittenByBackendIsReadByFrontend() throws Exception
    {
        com.quavetor.dante.backend.JsonDevice backend = new com.quavetor.dante.backend.JsonDevice(new JsonObject());
        backend.setInstanceId(new InstanceId(Id64.parseHex("001DC1FFFE0A0B0C"), 7));
        // Serialising and parsing again makes the frontend read from plain JSON text, not from the
        // backend's object.
        JsonObject text = JsonParser.parse(backend.getJsonElement().toString()).asObject();

        InstanceId read = new com.quavetor.dante.frontend.JsonDevice(text).getInstanceId();
        // The device id keeps all 16 hex digits in upper case, and the process id comes back
        // separately.
        assertEquals("001DC1FFFE0A0B0C", read.getDeviceId().toString());
        assertEquals(7, read.getProcessId());

        // The replacement strings show the device-id/process-id text form; this one has only 15
        // hex digits.
        text.put("instanceId", JsonUtil.toJson("001DC1FFFE0A0B0/7"));
        assertNull(new com.quavetor.dante.frontend.JsonDevice(text).getInstanceId());
        // Non-hex characters in the device id also make the frontend return null instead of an id.
        text.put("instanceId", JsonUtil.toJson("001DC1FFFE0A0BZZ/7"));
        assertNull(new com.quavetor.dante.frontend.JsonDevice(text).getInstanceId());
    }
}
