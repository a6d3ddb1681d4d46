/*
 * Static helpers for DNT parsing: big-endian integer, version, 64-bit id and NUL-terminated string
 * readers over a byte array, plus lookups that turn device codes and partition ids into display
 * names. None of the readers checks bounds, so callers must make sure the bytes they read exist;
 * parse does this by validating lengths first.
 */
package com.quavetor.dnt;

import com.quavetor.util.Id64;
import com.quavetor.util.Version;

public class DntUtils implements IDntConstants
{
    /**
     * Maps a header device code to a display name; codes 9 and 10 share one name, and any unlisted
     * code gives "???".
     */
    public static String getDeviceCodeString(int devcode)
    {
        switch (devcode)
        {
        case 0:
            return "Unknown";

        case 1:
            return "DCM";

        case 2:
            return "DLM";

        case 3:
            return "Brooklyn";

        case 4:
            return "MY16";

        case 5:
            return "Wilson";

        case 6:
            return "London";

        case 7:
            return "CAP";

        case 8:
            return "CAP6";

        case 9:
        case 10:
            return "Brooklyn-II";
        }

        return "???";
    }

    /**
     * Maps a partition id to its short name; id 9 is the cap1 partition that Dnt loads and
     * decodes. Unknown ids give "???".
     */
    public static String getPartIdString(int partId)
    {
        switch (partId)
        {
        case 0:
            return "all";

        case 1:
            return "image";

        case 2:
            return "fpga";

        case 3:
            return "cap";

        case 4:
            return "config";

        case 5:
            return "temp";

        case 6:
            return "boot";

        case 7:
            return "fpga96";

        case 8:
            return "psk";

        case 9:
            return "cap1";

        case 10:
            return "env";

        case 11:
            return "usr";

        case 12:
            return "fpgar3";

        case 13:
            return "safe";

        case 14:
            return "macro";

        case 15:
            return "layout";

        case 16:
            return "resv";

        }

        return "???";
    }

    public static final int parseU16(byte[] bytes, int offset)
    {
        int b1 = bytes[offset + 0] & 0xFF;
        int b2 = bytes[offset + 1] & 0xFF;

        // Big-endian: bytes 01 02 give 1 * 256 + 2 = 258.
        return b1 * 256 + b2;
    }

    public static final long parseU32(byte[] bytes, int offset)
    {
        int b1 = bytes[offset + 0] & 0xFF;
        int b2 = bytes[offset + 1] & 0xFF;
        int b3 = bytes[offset + 2] & 0xFF;
        int b4 = bytes[offset + 3] & 0xFF;

        // Returns a long so that values with the top bit set stay positive: bytes FF FF FF FF give
        // 4294967295, not -1.
        return (((b1 * 256L + b2) * 256L + b3) * 256L + b4);
    }

    public static final Version parseVersion8888(byte[] bytes, int offset)
    {
        int[] values = new int[4];

        values[0] = bytes[offset + 0] & 0xFF;
        values[1] = bytes[offset + 1] & 0xFF;
        values[2] = bytes[offset + 2] & 0xFF;
        values[3] = bytes[offset + 3] & 0xFF;

        return new Version(values);
    }

    public static final Version parseVersion8816(byte[] bytes, int offset)
    {
        int[] values = new int[4];

        values[0] = bytes[offset + 0] & 0xFF;
        values[1] = bytes[offset + 1] & 0xFF;
        values[2] = bytes[offset + 2] & 0xFF;
        values[3] = bytes[offset + 3] & 0xFF;

        // The first two bytes are separate components and the last two form one 16-bit big-endian
        // component: bytes 01 02 01 05 give 1, 2 and 261.
        return new Version(values[0], values[1], values[2] * 256 + values[3]);
    }

    public static final Id64 parseId64(byte[] bytes, int offset)
    {
        byte[] id = new byte[8];

        System.arraycopy(bytes, offset, id, 0, 8);

        return new Id64(id);
    }

    /**
     * Reads up to maxLen bytes, stopping early at the first zero byte, and decodes them with the
     * platform default charset.
     */
    public static final String parseString(byte[] bytes, int offset, int maxLen)
    {
        int len = 0;

        while (len < maxLen && bytes[offset + len] != 0)
        {
            len++;
        }

        return new String(bytes, offset, len);
    }
}
